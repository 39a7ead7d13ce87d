/*
 * Merges the element tree of a plugin XML file into a configuration XML file and writes the
 * configuration back. loadPlugin parses both files into static Documents. addPluginNodes then
 * checks that the roots match, and addPluginNodesHelper walks the plugin tree, descending into
 * same-named config elements and adding plugin leaves the config lacks. checkNumberOfChildren
 * guards each level so that sibling plugin elements are either all containers or all empty. The
 * helper relies on loadPlugin having set the static configDocument first.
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

public class PluginLoader 
{
	/**
	 * Tri-state used by checkNumberOfChildren: nothing seen yet, siblings that have child nodes,
	 * or siblings that have none.
	 */
	private static final int HAS_CHILDREN_NEUTRAL= 0;
    private static final int HAS_CHILDREN_TRUE	= 1;
    private static final int HAS_CHILDREN_FALSE	= 2;
    private static Document pluginDocument = null;
    private static Document configDocument = null;
   
    public PluginLoader() {
        super();
    }
	
	public static boolean loadPlugin(File pluginFile, File configFile)
	{
		boolean successful = false;
		if(pluginFile != null && pluginFile.exists() && pluginFile.isFile() )
		{
			if (configFile != null && configFile.exists() && configFile.isFile() ) 
			{
				// Cleared first so that a parse failure in this call cannot leave documents from
				// an earlier call in place.
				pluginDocument = null;
				configDocument = null;
				try {
				    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				    // External entities are not resolved
				    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				    pluginDocument = factory.newDocumentBuilder().parse(pluginFile);
				    configDocument = factory.newDocumentBuilder().parse(configFile);
				}
				catch (ParserConfigurationException e) {
				    e.printStackTrace();
				}
				catch (SAXException e) {
				    e.printStackTrace();
				}
				catch (IOException e) {
				    e.printStackTrace();
				}
				// Parse exceptions are only printed, and a null document here is how they become a
				// false result.
				if (pluginDocument == null || configDocument == null) {
				    return false;
				}
				successful = addPluginNodes(pluginDocument.getDocumentElement(),configDocument.getDocumentElement());
				// The config document goes to ScriptConfigGUI.saveConfigFile even when the merge
				// returned false, so elements added before the failure are included.
				ScriptConfigGUI.saveConfigFile(configFile, configDocument);
			}
			else
			{
			    JOptionPane.showMessageDialog(null,"Configuration file doesn't exist." + configFile.getPath(), "Script Runner Error", JOptionPane.WARNING_MESSAGE);
			}
		}
		else
		{
		    JOptionPane.showMessageDialog(null,"Plugin file doesn't exist." + (pluginFile != null ? pluginFile.getPath() : ""), "Script Runner Error", JOptionPane.WARNING_MESSAGE);
		}
    	
		return successful;
	}


	
	private static boolean addPluginNodes(Node pluginNode, Node configNode) 
	{
		// Both root element names must be equal and both roots must have child nodes; otherwise
		// nothing is merged.
		if(pluginNode.getNodeName().equals(configNode.getNodeName()) && pluginNode.getChildNodes().getLength()>0 && configNode.getChildNodes().getLength() > 0 )
		{
			return addPluginNodesHelper(pluginNode, configNode);
		}
		else
		{
			return false;
		}
	}

    private static boolean addPluginNodesHelper(Node pluginNode, Node configNode) {
	boolean notFound = true;
	int counter =0;
	int loopCounter = 0;
	Node tempPluginNode = null;
	Node tempConfigNode = null;
	NodeList tempPluginNodeList=null;
	NodeList tempConfigNodeList=null;
	
	tempPluginNodeList = pluginNode.getChildNodes();
	tempConfigNodeList = configNode.getChildNodes();
	// A level whose plugin elements mix containers with empty elements rejects the whole merge.
	if(!checkNumberOfChildren(tempPluginNodeList))
	{
		return false;
	}
	for(counter=0; counter<tempPluginNodeList.getLength(); counter ++)
	{
	    notFound = true;
		tempPluginNode = tempPluginNodeList.item(counter);
		
		if(!tempPluginNode.getNodeName().equals("#text")&&!tempPluginNode.getNodeName().equals("#comment"))
		{
		    loopCounter = 0;
		    // Scans every config child for this plugin element's name. A matching pair of
		    // containers is merged recursively and the scan continues, so each same-named config
		    // element gets the plugin's children. A matching pair of empty elements ends the scan.
		    // A container matched with an empty element, or the reverse, is passed over.
		    while(true)
		    {
			if(loopCounter < tempConfigNodeList.getLength())
			{
				tempConfigNode = tempConfigNodeList.item(loopCounter);
				if(	!tempConfigNode.getNodeName().equals("#text") && 
					!tempConfigNode.getNodeName().equals("#comment") &&
					tempPluginNode.getNodeName().equals(tempConfigNode.getNodeName())	)
				{
					notFound = false;
					
					if(tempPluginNode.getChildNodes().getLength()>0 && tempConfigNode.getChildNodes().getLength()>0)
					{
						if(!addPluginNodesHelper(tempPluginNode, tempConfigNode))
						{
							return false;
						}
						loopCounter++;
					}
					else if(tempPluginNode.getChildNodes().getLength()==0 && tempConfigNode.getChildNodes().getLength()==0)
					{
						break;
					}
					else
					{
					    loopCounter++;
					}
				}
				else
				{
				    loopCounter++;
				}
			}
			else
			{
			    break;
			}
		    }
		    
		    // With no name match, tempConfigNode is the last config child scanned. The plugin
		    // element goes to ScriptConfigNodeLib.addNodeToDocument under that child's parent only
		    // if both nodes have no child nodes at all. Even whitespace text counts as a child, so
		    // any other case fails the merge.
		    if(notFound)
		    {
			if(tempPluginNode.getChildNodes().getLength()==0 && tempConfigNode.getChildNodes().getLength()==0 )
			{
				ScriptConfigNodeLib.addNodeToDocument(tempPluginNode, tempConfigNode.getParentNode(), configDocument);
				
			}
			else
			{
				return false;
			}
		    }
		}
	}
	return true;
    }

    private static boolean checkNumberOfChildren(NodeList nodeList) 
    {
	int hasChildren = HAS_CHILDREN_NEUTRAL;
	int numberOfChildNodes = -1;
	Node tempNode = null;
	
	for(int counter=0; counter < nodeList.getLength(); counter++)
	{
		tempNode = nodeList.item(counter);
		// Text, comments and the version tag are ignored. For example, child A with two nodes sets
		// TRUE; child B with none then reaches the else branch and returns false. An empty list
		// returns true.
		if(!tempNode.getNodeName().equals("#text") && !tempNode.getNodeName().equals("#comment") && !tempNode.getNodeName().equals(GlobalEventManager.TAG_VERSION))
		{
			numberOfChildNodes = tempNode.getChildNodes().getLength();
			if(numberOfChildNodes>0)
			{
			    if(hasChildren==HAS_CHILDREN_NEUTRAL)
			    {
				hasChildren = HAS_CHILDREN_TRUE;
			    }
			    else if(hasChildren==HAS_CHILDREN_FALSE)
			    {
				return false;
			    }
			}
			else
			{
			    if(hasChildren==HAS_CHILDREN_NEUTRAL)
			    {
				hasChildren = HAS_CHILDREN_FALSE;
			    }
			    else if(hasChildren==HAS_CHILDREN_TRUE)
			    {
				return false;
			    }
			}	
		}
	}	
	return true;
    }
	
}
