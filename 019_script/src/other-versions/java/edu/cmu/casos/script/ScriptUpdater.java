/*
 * Merges the user's script config into the parsed default config and writes the result back to the
 * user file. updateScriptConfig parses both files into the static documents and reads each version
 * attribute through getVersion. It calls GlobalEventManager.exit(0) when the default version is
 * missing or not a number, and it merges and saves only when the user version is missing or not a
 * number. The merge walks both trees by element name, passing matching leaf elements to
 * setUserAttributesOfAToB and adding user-only leaf tags accepted by isUserTag into
 * defaultDocument, which is then saved.
 */
package edu.cmu.casos.script;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Script Updater - This class ensures that the default tags
 * are added to the user script config file.
 */
public class ScriptUpdater {
	
	/**
	 * Shared with the merge helpers, which write into defaultDocument before it is saved as the
	 * user file; both fields are reset at the start of each update call.
	 */
	private static Document defaultDocument = null;
	private static Document userDocument = null;
	
	public static void updateScriptConfig(File defaultScriptConfig, File userScriptConfig) {
		boolean update = false;
		Double defaultVersionNumber = null;
		Double userVersionNumber = null;
		String defaultVersion = null;
		String userVersion = null;
		
		defaultDocument = null;
		userDocument = null;
		
		// Both files are parsed in one try, so a failure on the default file leaves userDocument
		// null as well; errors are only printed, and a null document yields a null version below.
		try {
			// Do not resolve external entities in config files
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			defaultDocument = documentBuilderFactory.newDocumentBuilder().parse(defaultScriptConfig);
			userDocument = documentBuilderFactory.newDocumentBuilder().parse(userScriptConfig);
		}
		catch(ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch(SAXException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}		

		defaultVersion = getVersion(defaultDocument);
		userVersion = getVersion(userDocument);

		// A missing version in the default config ends the run, while the same problem in the user
		// file only forces a rewrite.
		if(defaultVersion == null) {
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
					"Error: No version found in default script config file.", "Script Runner", JOptionPane.ERROR_MESSAGE, null);
			GlobalEventManager.exit(0);
		}
		
		if(userVersion == null) {
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
					"Error: No version found in user script config file.", "Script Runner", JOptionPane.WARNING_MESSAGE, null);
			update = true;
		}
		
		try {
			// Example: a version attribute of "1.5" parses to 1.5, while "abc" throws
			// NumberFormatException.
			defaultVersionNumber = new Double(defaultVersion);
		}
		catch(NumberFormatException e) {
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
					"Error: Invalid version for default script config file.", "Script Runner", JOptionPane.ERROR_MESSAGE, null);
			GlobalEventManager.exit(0);
		}
		
		if(userVersion != null) {
			try {
				userVersionNumber = new Double(userVersion);
			}
			catch(NumberFormatException e) {
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
						"Error: Invalid version for user script config file.", "Script Runner", JOptionPane.WARNING_MESSAGE, null);
				update = true;
				userVersionNumber = null;
			}
		}
		
		// update is set only when the user version is absent or not a number, and in both cases
		// userVersionNumber is null; a user file with a numeric version is left untouched whatever
		// that number is.
		if(update) {
			if(userVersionNumber != null) {
				if(userVersionNumber >= defaultVersionNumber) {
					return;
				}
			}
			// If the user file could not be parsed, the default document is saved unchanged over
			// the user file.
			if(userDocument != null)
				addUserDefinedConfig(defaultDocument.getDocumentElement(), userDocument.getDocumentElement());
			ScriptConfigGUI.saveConfigFile(userScriptConfig, defaultDocument);
		}
	}
	
	
	/**
	 * Called with the default root first and the user root second; the arguments are swapped back
	 * for the helper, so it receives the user root as userNode. Nothing is merged when the two
	 * root names differ.
	 */
	private static void addUserDefinedConfig(Node tempUserNode, Node tempDefaultNode) {
		if(tempDefaultNode.getNodeName().equals(tempUserNode.getNodeName()))
			addUserDefinedConfigHelper(tempDefaultNode, tempUserNode);
	}
	
	/**
	 * For each element child of userNode, every same-named element child of defaultNode is
	 * visited, not just the first. If both nodes have children, the pair is merged recursively. If
	 * both are leaves, setUserAttributesOfAToB gets the default node, then the user node. A pair
	 * where only one side has children is left alone.
	 */
	private static void addUserDefinedConfigHelper(Node userNode, Node defaultNode) {
		boolean notFound = true;
		
		int counter = -1;
		int loopCounter = -1;
		
		Node tempDefaultNode = null;
		Node tempUserNode = null;
		
		NodeList tempDefaultNodeList = null;
		NodeList tempUserNodeList = null;
		
		tempDefaultNodeList = defaultNode.getChildNodes();
		tempUserNodeList = userNode.getChildNodes();
		
		for(counter = 0; counter < tempUserNodeList.getLength(); counter++) {
			notFound = true;
			tempUserNode = tempUserNodeList.item(counter);
			if(!tempUserNode.getNodeName().equals("#text")
					&& !tempUserNode.getNodeName().equals("#comment")) {
				for(loopCounter = 0; loopCounter < tempDefaultNodeList.getLength(); loopCounter++) {
					tempDefaultNode = tempDefaultNodeList.item(loopCounter);
					if(!tempDefaultNode.getNodeName().equals("#text")
							&& !tempDefaultNode.getNodeName().equals("#comment")
							&& tempUserNode.getNodeName().equals(tempDefaultNode.getNodeName())) {
						notFound = false;
						if(tempUserNode.getChildNodes().getLength() > 0
								&& tempDefaultNode.getChildNodes().getLength() > 0)
						  addUserDefinedConfigHelper(tempUserNode, tempDefaultNode);
						else if(tempUserNode.getChildNodes().getLength() == 0
								&& tempDefaultNode.getChildNodes().getLength() == 0)
					    ScriptConfigNodeLib.setUserAttributesOfAToB(tempDefaultNode, tempUserNode);
					}
				}
				// A user element with no same-named default sibling is added only if it is a leaf,
				// isUserTag accepts its name, and the last default child scanned is childless. It
				// goes under that child's parent, which is defaultNode.
				if(notFound) {
					if(tempUserNode.getChildNodes().getLength() == 0
							&& tempDefaultNode.getChildNodes().getLength() == 0
							&& ScriptConfigNodeLib.isUserTag(tempUserNode.getNodeName())) {
						ScriptConfigNodeLib.addNodeToDocument(tempUserNode, tempDefaultNode.getParentNode(), defaultDocument);
					}
				}
			}
		}		
	}
	
	private static String getVersion(Document scriptConfigDocument) {
		Node tempAttributeNode = null;
		Node tempNode = null;
		
		NodeList tempNodeList = null;
		
		// Returns null for a null document, a root not named ROOT_NAME, a root with no TAG_VERSION
		// child, or a first TAG_VERSION child that lacks the version attribute. Only the first
		// such child is consulted.
		if(scriptConfigDocument == null)
			return null;
		tempNode = scriptConfigDocument.getDocumentElement();
		if(!tempNode.getNodeName().equals(GlobalEventManager.ROOT_NAME))
			return null;
		
		tempNodeList = tempNode.getChildNodes();
		
		for(int counter = 0; counter < tempNodeList.getLength(); counter++) {
			tempNode = tempNodeList.item(counter);
			
			if(tempNode.getNodeName().equals(GlobalEventManager.TAG_VERSION)) {
				tempAttributeNode = ScriptConfigNodeLib.getAttributeNode(GlobalEventManager.TAG_ATTRIBUTE_VERSION, tempNode);
				if(tempAttributeNode == null)
					return null;
				else
					return tempAttributeNode.getNodeValue();
			}
		}
		
		return null;
	}
}
