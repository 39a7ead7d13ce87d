package edu.cmu.casos.gui;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a script for the script engine (edu.cmu.casos.script.Main): its Settings, and one
 * element per task in the task's section; with filtering, the engine first filters and
 * sentence-splits the texts (intermediate="n"). runScript runs the saved script.
 */
public class CallScript {
	private String fileName;
	private Document doc;
	private Element settings;

	public CallScript(String fileName, boolean filter) throws Exception {
		this.fileName = fileName;
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("Script"));
		Element s = section("Settings");
		settings = doc.createElement("AutoMap");
		s.appendChild(settings);
		settings.setAttribute("intermediate", filter ? "n" : "y");
	}

	/**
	 * Finds the first element with this tag anywhere in the document, or else creates it under the
	 * root. So each section appears once and its tasks collect in the order added.
	 */
	private Element section(String name) {
		if (doc.getElementsByTagName(name).getLength() > 0) {
			return (Element) doc.getElementsByTagName(name).item(0);
		}
		Element e = doc.createElement(name);
		doc.getDocumentElement().appendChild(e);
		return e;
	}

	public void setTextDirectory(String dir) {
		settings.setAttribute("textDirectory", dir);
	}

	public void setTextDirection(String direction) {
		settings.setAttribute("textDirection", direction);
	}

	public void setTextEncoding(String encoding) {
		settings.setAttribute("textEncoding", encoding);
	}

	/**
	 * task becomes the element tag, so it must be a valid XML name; createElement throws
	 * otherwise.
	 */
	public void addTask(String taskType, String task, HashMap<String, String> attributes) {
		Element e = doc.createElement(task);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			e.setAttribute(a.getKey(), a.getValue());
		}
		section(taskType).appendChild(e);
	}

	public void saveXMLDocument() throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		// Indentation only; the encoding stays at the transformer's default.
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(doc), new StreamResult(new File(fileName)));
	}

	/** Runs the saved script in the script engine; returns whether it ended with status 0. */
	public boolean runScript() {
		return ProceduresMenu.runTool("edu.cmu.casos.script.Main", fileName);
	}
}
