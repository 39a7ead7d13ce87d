package edu.cmu.casos.script;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes a copy of a script whose Settings read another text directory.
 * Arguments: [new text directory] [script file] [output script file].
 */
public class UpdateTextset {
	public static void main(String[] args) {
		try {
			// args[1] is read in full before args[2] is written, so both may name the same file.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[1]));
			NodeList nodes = document.getElementsByTagName(GlobalEventManager.SETTINGS_NODE_CHILD);
			for (int i = 0; i < nodes.getLength(); i++) {
				((Element) nodes.item(i)).setAttribute("textDirectory", args[0]);
			}
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(new File(args[2])));
		} catch (Exception e) {
			// A failure before the write, including missing arguments, leaves no output file.
			e.printStackTrace();
		}
	}
}
