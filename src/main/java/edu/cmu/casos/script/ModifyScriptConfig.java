package edu.cmu.casos.script;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rewrites a script file before it runs: the text and output directories and the encoding of its
 * Settings, and the file attributes of its steps that name a file of a settings folder.
 */
public class ModifyScriptConfig {
	private static final Logger logger = Logger.getLogger(ModifyScriptConfig.class);
	private String fileName;
	private Document document;

	public ModifyScriptConfig(String fileName) {
		this.fileName = fileName;
		try {
			// If parsing fails, the error is logged and document stays null, so the other methods
			// would then throw NullPointerException.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
		} catch (Exception e) {
			logger.error("Could not read " + fileName, e);
		}
	}

	/**
	 * Sets textDirectory, tempWorkspace (the output) and textEncoding of the Settings AutoMap tag.
	 */
	public void modifyDirectorySettings(String textDirectory, String outputDirectory, String encoding) {
		// Every Settings element is changed, not only the first. With none present, the document
		// is left as it was.
		NodeList nodes = document.getElementsByTagName(GlobalEventManager.SETTINGS_NODE_CHILD);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element settings = (Element) nodes.item(i);
			settings.setAttribute("textDirectory", textDirectory);
			settings.setAttribute(GlobalEventManager.TEMP_WORKSPACE_ATTRIBUTE, outputDirectory);
			settings.setAttribute("textEncoding", encoding);
		}
	}

	/**
	 * Points every attribute whose file name matches a file of the settings folder at that file.
	 */
	public void readSettingsDirectory(String settingsDirectory) {
		// listFiles gives null when the folder is missing or unreadable, and the script is then
		// left unchanged.
		File[] files = new File(settingsDirectory).listFiles();
		if (files == null) {
			return;
		}
		NodeList nodes = document.getElementsByTagName("*");
		for (int i = 0; i < nodes.getLength(); i++) {
			NamedNodeMap attributes = nodes.item(i).getAttributes();
			for (int a = 0; a < attributes.getLength(); a++) {
				Node attribute = attributes.item(a);
				for (File file : files) {
					// Matching uses the last path component only, so "a/b/x.txt" and "x.txt" both
					// take the path of a settings file named x.txt. Subfolders are never matched.
					if (file.isFile() && new File(attribute.getNodeValue()).getName().equals(file.getName())) {
						attribute.setNodeValue(file.getPath());
					}
				}
			}
		}
	}

	public void saveXMLDocument() {
		try {
			// Writes back over the same file the constructor read.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(new File(fileName)));
		} catch (Exception e) {
			logger.error("Could not write " + fileName, e);
		}
	}
}
