package edu.cmu.casos.script;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * ScriptConfigNodeLib is meant to deal with Document Objects
 * and Element or Node Objects.
 * 
 * It offers helper functions that compare, copy and query the attributes
 * of plain Node objects.
 **/
public class ScriptConfigNodeLib
{
	private static final Logger logger = Logger.getLogger(ScriptConfigNodeLib.class);
	
	/**
	 * nodesEqual checks if two nodes have the same name and if every attribute
	 * of the first node is also present, with the same value, in the second node.
	 * @param nodeA the node whose attributes are looked for.
	 * @param nodeB the node that is searched for matching attributes.
	 * @return true if the names match and all attributes of nodeA are found in nodeB.
	 * 
	 **/
	public static boolean nodesEqual(Node nodeA, Node nodeB)
	{
		int counter = -1;
		int loopCounter = -1;
		NamedNodeMap attributesA = null;
		NamedNodeMap attributesB = null;
		Node attributeA = null;
		Node attributeB = null;
		
		// Names are compared exactly, including any namespace prefix and case.
		if (!nodeA.getNodeName().equals(nodeB.getNodeName()))
			return false;
		
		// getAttributes returns null for nodes that are not elements, so both nodes are expected
		// to be elements or the loops throw.
		attributesA = nodeA.getAttributes();
		attributesB = nodeB.getAttributes();
		
		// The check is one-way: extra attributes on nodeB are ignored, so nodesEqual(a, b) can be
		// true while nodesEqual(b, a) is false. A nodeA with no attributes matches any nodeB of
		// the same name.
		for (counter = 0; counter < attributesA.getLength(); counter++)
		{
			attributeA = attributesA.item(counter);
			for (loopCounter = 0; loopCounter < attributesB.getLength(); loopCounter++)
			{
				attributeB = attributesB.item(loopCounter);
				if (attributeA.getNodeName().equals(attributeB.getNodeName()) && 
						attributeA.getNodeValue().equals(attributeB.getNodeValue()))
					break;
			}
			// The inner loop runs to the end only when no attribute of nodeB matched both name and
			// value, so that one attribute of nodeA is missing and the nodes differ.
			if (loopCounter == attributesB.getLength())
				return false;	
		}
		
		return true;
	}
	
	/**
	 * addNodeToDocument creates a new element in the given document with the name
	 * and attributes of the given node, and appends it to the parent node.
	 **/
	public static void addNodeToDocument(Node node, Node parentNode, Document document)
	{
		Element element = null;
		NamedNodeMap namedNodeMap = null;
		Node attributeNode = null;
		
		namedNodeMap = node.getAttributes();
		
		// The element is created by the target document rather than imported, so nodes from
		// another document can be copied; children and text are not copied.
		element = document.createElement(node.getNodeName());
		
		for (int counter = 0; counter < namedNodeMap.getLength(); counter++)
		{
			attributeNode = namedNodeMap.item(counter);
			
			element.setAttribute(attributeNode.getNodeName(), attributeNode.getNodeValue());			
		}
		
		parentNode.appendChild(element);
	}
	
	/**
	 * hasAttribute checks if a node has a specific attribute.
	 * @param node - checks if the node has a specific attribute.
	 * @param attributeName The name of the attribute we are looking for.
	 * @return true if the node has such an attribute with this name.
	 * 
	 **/
	public static boolean hasAttribute(Node node, String attributeName)
	{
		NamedNodeMap namedNodeMap = null;
		Node attributeNode = null;
		
		namedNodeMap = node.getAttributes();
		
		for (int counter = 0; counter < namedNodeMap.getLength(); counter++)
		{
			attributeNode = namedNodeMap.item(counter);
			if (attributeNode.getNodeName().equals(attributeName))
				return true;			
		}
		
		return false;
	}
	
	/**
	 * setAttributeOfAToB
	 * Sets the attribute with a specific name of a Node to be the value of 
	 * attribute with the same name of another node.  
	 * @return true if both nodes have an attribute by the name given.
	 **/
	public static boolean setAttributeOfAToB(String attributeName, Node nodeA, Node nodeB)
	{
		Node attributeNodeA = null;
		Node attributeNodeB = null;
		
		attributeNodeA = getAttributeNode(attributeName, nodeA);
		if (attributeNodeA == null)
			return false;
		
		attributeNodeB = getAttributeNode(attributeName, nodeB);
		if (attributeNodeB == null)
			return false;
		
		// Only an existing attribute of nodeA is changed; if either node lacks it nothing is
		// created and false is returned.
		attributeNodeA.setNodeValue(attributeNodeB.getNodeValue());
		
		return true;
	}
	
	/**
	 * getAttributeNode 
	 * Gets the attribute's node object of an attribute with a specific name from a Node Object.
	 * @param attributeName the name of the attribute we are looking for
	 * @param node the node we are looking in for an attribute node
	 * @return the attribute node, or null if there is none with that name
	 **/
	
	public static Node getAttributeNode(String attributeName, Node node)
	{
		//check that the node has the attribute we want
		
		NamedNodeMap namedNodeMap = node.getAttributes();
		
		Node attributeNode = null;
		
		for (int counter = 0; counter < namedNodeMap.getLength(); counter++)
		{
			attributeNode = namedNodeMap.item(counter);
			if (attributeNode.getNodeName().equals(attributeName))
				return attributeNode;			
		}
		
		return null;
	}
	
	/**
	 * setUserAttributesOfAToB sets node A's attributes listed in
	 * GlobalEventManager.USER_ATTRIBUTES to node B's values.
	 * Leaves other attributes unaffected.
	 **/
	public static void setUserAttributesOfAToB(Node nodeA, Node nodeB)
	{
		for (int counter = 0; counter < GlobalEventManager.USER_ATTRIBUTES.length; counter++)
		{
			// The result is ignored, so names missing on either node are skipped silently and the
			// rest still get copied.
			setAttributeOfAToB(GlobalEventManager.USER_ATTRIBUTES[counter], nodeA, nodeB);
		}		
	}
	
	/**
	 * isUserTag checks if a tag name matches one of the patterns
	 * in GlobalEventManager.USER_TAGS.
	 **/
	public static boolean isUserTag(String tagName)
	{
		for (int counter = 0; counter < GlobalEventManager.USER_TAGS.length; counter++)
		{
			// Pattern.matches must match the whole tag name, not a part of it, and recompiles the
			// pattern on every call.
			if (Pattern.matches(GlobalEventManager.USER_TAGS[counter], tagName))
				return true;
		}
			
		return false;
	}
}
