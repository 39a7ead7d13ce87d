package edu.cmu.casos.script;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * ScriptUpdater compares an old script configuration file to a new one.
 *
 */
public class ScriptUpdater {

	//Logger
	private final static Logger logger = Logger.getLogger(ScriptUpdater.class);

	//An empty default script config document.
	private static Document defaultDocument = null;

	//An empty user script config document.
	private static Document userDocument = null;

	/**
	 * Creates the defaultDocument and userDocument objects then checks
	 * if the user script config is out of date. If it is out of date, its
	 * updated.
	 *
	 * @param defaultScriptConfig - A reference to the default script config file (in the program files directory).
	 * @param userScriptConfig - A reference to the user script config file (in the user's application data directory).
	 */
	public static void updateScriptConfig(File defaultScriptConfig, File userScriptConfig){
		boolean update = false;
		Double defaultVersionNumber = null, userVersionNumber = null;
		String defaultVersion = null, userVersion = null;
		// Both documents are static and cleared on every call, so a failed parse below leaves them
		// null rather than holding a previous call's documents.
		defaultDocument = null;
		userDocument = null;

		//Create defaultDocument and userDocument objects.
		try{
			// Each file gets a fresh builder. Parse errors are only logged, so execution always
			// continues to the version checks.
			defaultDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(defaultScriptConfig);
			userDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(userScriptConfig);
		}
		catch(ParserConfigurationException e){
			logger.error("Error occurred.", e);
		}
		catch(SAXException e){
			logger.error("Error occurred.", e);
		}
		catch(IOException e){
			logger.error("Error occurred.", e);
		}

		if(defaultDocument == null || userDocument == null){
			return;
		}

		//Get version values.
		defaultVersion = getVersion(defaultDocument);
		userVersion = getVersion(userDocument);

		if(defaultVersion == null){
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner,"Warning: No version found in default script config file.", "Script Runner", JOptionPane.WARNING_MESSAGE, null);
			update = true;
		}
		if(userVersion == null){
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner,"Warning: No version found in user script config file.", "Script Runner", JOptionPane.WARNING_MESSAGE, null);
			update = true;
		}
		// A non-numeric version such as "1.a" lands in the catch and forces an update.
		try{
			defaultVersionNumber = defaultVersion == null ? null : new Double(defaultVersion);
		}
		catch(NumberFormatException e){
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner,"Warning: Invalid version for default script config file.", "Script Runner", JOptionPane.WARNING_MESSAGE, null);
			update = true;
			defaultVersionNumber = null;
		}
		if(userVersion != null){
			try{
				userVersionNumber = new Double(userVersion);
			}
			catch(NumberFormatException e){
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner,"Error: Invalid version for user script config file.", "Script Runner", JOptionPane.WARNING_MESSAGE, null);
				update = true;
				userVersionNumber = null;
			}
		}
		// Versions compare as numbers, not strings. For example, "1.10" parses to 1.1 and so
		// counts as older than "1.2".
		if(userVersionNumber != null && defaultVersionNumber != null && defaultVersionNumber.doubleValue() > userVersionNumber.doubleValue()){
			update = true;
		}

		// A user version equal to or above the default's suppresses the merge, even when a warning
		// above set update.
		if(update && !(userVersionNumber != null && defaultVersionNumber != null && userVersionNumber >= defaultVersionNumber)){
			//Add user defined information to the default.
			addUserDefinedConfig(defaultDocument.getDocumentElement(), userDocument.getDocumentElement());
			// The merged default document overwrites the user file, so user values survive only
			// where the merge copied them in.
			ScriptConfigGUI.saveConfigFile(userScriptConfig, defaultDocument);
		}
	}

	/**
	 * This recursive method finds the user defined tags in the user document and adds them to the default.
	 *
	 * @param tempUserNode - A tag in the user document.
	 * @param tempDefaultNode - The matching tag to the tag in the user document.
	 */
	private static void addUserDefinedConfig(Node tempUserNode, Node tempDefaultNode){
		//Both nodes have the same name.
		if(tempDefaultNode.getNodeName().equals(tempUserNode.getNodeName())){

			addUserDefinedConfigHelper(tempDefaultNode, tempUserNode);

		}
	}

	/**
	 * This helper method finds the user defined tags in the user document and adds them to the default.
	 *
	 * @param userNode - A tag in the user document.
	 * @param defaultNode - The matching tag to the tag in the user document.
	 */
	private static void addUserDefinedConfigHelper(Node userNode, Node defaultNode){
		//Two possibilities:
		//	1) The user node has more children than the default node.
		//	2) The default node has more children than the user node.

		boolean notFound = true;
		// Matching is by tag name only. Each element child of the first node is compared with
		// every element child of the second, and all same-named children are visited, not just the
		// first.
		int counter = -1, loopCounter = -1;
		Node tempDefaultNode = null, tempUserNode = null;
		NodeList tempDefaultNodeList = null, tempUserNodeList = null;

		//Get the node lists from the sub nodes.
		tempDefaultNodeList = defaultNode.getChildNodes();
		tempUserNodeList = userNode.getChildNodes();

		for(counter = 0; counter < tempUserNodeList.getLength(); counter++){
			notFound = true;
			tempUserNode = tempUserNodeList.item(counter);
			//Only interested in tag names.
			if(!tempUserNode.getNodeName().equals("#text") && !tempUserNode.getNodeName().equals("#comment")){
				for(loopCounter = 0; loopCounter < tempDefaultNodeList.getLength(); loopCounter++){
					tempDefaultNode = tempDefaultNodeList.item(loopCounter);
					//Only interested in tag names.
					if(!tempDefaultNode.getNodeName().equals("#text") && !tempDefaultNode.getNodeName().equals("#comment")){
						if(tempUserNode.getNodeName().equals(tempDefaultNode.getNodeName())){
							notFound = false;
							// Recursion happens only when both sides have children. Leaf pairs
							// copy user attributes, and a pair where only one side has children is
							// skipped.
							if(tempUserNode.getChildNodes().getLength() > 0 && tempDefaultNode.getChildNodes().getLength() > 0){
								//Recursively check through the sub nodes.
								addUserDefinedConfigHelper(tempUserNode, tempDefaultNode);
							}
							else if(tempUserNode.getChildNodes().getLength() == 0 && tempDefaultNode.getChildNodes().getLength() == 0){
								//Base case. Set userAttributes from user node to default equivalent.
								ScriptConfigNodeLib.setUserAttributesOfAToB(tempDefaultNode, tempUserNode);
							}
						}
					}
				}
				// tempDefaultNode here is the last child scanned by the inner loop. An unmatched
				// user leaf tag is therefore added under that child's parent, the node at this
				// level.
				if(notFound && tempUserNode.getChildNodes().getLength() == 0 && tempDefaultNode.getChildNodes().getLength() == 0 && ScriptConfigNodeLib.isUserTag(tempUserNode.getNodeName())){
					//Add the user tag.
					ScriptConfigNodeLib.addNodeToDocument(tempUserNode, tempDefaultNode.getParentNode(), defaultDocument);
				}
			}
		}
	}

	/**
	 * This method gets the version from the document.
	 *
	 * @param scriptConfigDocument - Script config document object
	 * @return The string value of the version.
	 */
	private static String getVersion(Document scriptConfigDocument){
		Node tempAttributeNode = null, tempNode = null;
		NodeList tempNodeList = null;

		// Only a version tag directly under the root is read. The first such tag decides, and it
		// yields null if it lacks the version attribute.
		tempNode = scriptConfigDocument.getDocumentElement();

		//Document does not start with the root node. Invalid script config file.
		if(!tempNode.getNodeName().equals(GlobalEventManager.ROOT_NAME)){
			return null;
		}

		//Information needed is directly under the root node.
		tempNodeList = tempNode.getChildNodes();

		for(int counter = 0; counter < tempNodeList.getLength(); counter++){
			tempNode = tempNodeList.item(counter);

			//If tag is a version tag.
			if(tempNode.getNodeName().equals(GlobalEventManager.TAG_VERSION)){
				tempAttributeNode = ScriptConfigNodeLib.getAttributeNode(GlobalEventManager.TAG_ATTRIBUTE_VERSION, tempNode);
				if(tempAttributeNode == null){
					return null;
				}
				return tempAttributeNode.getNodeValue();
			}
		}
		//No version information found.
		return null;

	}
}
