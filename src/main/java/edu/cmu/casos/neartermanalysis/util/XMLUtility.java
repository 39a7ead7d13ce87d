package edu.cmu.casos.neartermanalysis.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for reading the near-term analysis XML files.
 */
public class XMLUtility {

	/**
	 * Returns the first element below the given node, in document order, whose name is the given
	 * name, or null if there is none.
	 */
	public static Node searchNode(Node parent, String name) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
				return child;
			// Depth first: a match among a child's descendants is returned before later siblings.
			// The parent itself is never tested.
			Node found = searchNode(child, name);
			if (found != null)
				return found;
		}
		return null;
	}
}
