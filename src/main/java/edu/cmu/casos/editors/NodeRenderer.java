/*
 * Renders JTree cells for a DOM-backed tree, picking an icon from each element's name and leaving
 * non-element values to the default renderer.
 */
package edu.cmu.casos.editors;

import org.w3c.dom.Element;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

@SuppressWarnings("serial")
class NodeRenderer extends
DefaultTreeCellRenderer
{
	/**
	 * Class constructor
	 */
	public NodeRenderer() {
	}
	/**
	 * Shows the node text with an icon chosen by the element name.
	 */
	public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean sel,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus)
	{
		// Only DOM elements are wrapped and given a name-based icon; anything else gets
		// default rendering.
		if (value instanceof Element){
			// Wrapping the Element in an XMLNode before calling super means the label text comes
			// from the wrapper rather than the raw Element; super also sets the default icon and
			// selection colors, which the name check below then overrides.
			XMLNode node = new XMLNode((Element) value);
			super.getTreeCellRendererComponent(tree, node, sel,
					expanded, leaf, row, hasFocus);
			String nodeName = node.getEName();
			// With a null name the default icon set by super stays; names match
			// case-insensitively, so NODESET and nodeset both get nodeclass.gif.
			if(nodeName != null){
				if (nodeName.equalsIgnoreCase("documents")) {
					super.setIcon(new ImageIcon(viewXML.icons+"documents.png"));
				}
				else if (nodeName.equalsIgnoreCase("document")) {
					super.setIcon(new ImageIcon(viewXML.icons+"document.png"));
				}
				else if (nodeName.equalsIgnoreCase("properties")) {
					super.setIcon(new ImageIcon(viewXML.icons+"properties.png"));
				}
				else if (nodeName.equalsIgnoreCase("property")) {
					super.setIcon(new ImageIcon(viewXML.icons+"property.png"));
				}
				else if (nodeName.equalsIgnoreCase("nodeset")) {
					super.setIcon(new ImageIcon(viewXML.icons+"nodeclass.gif"));
				}
				else if (nodeName.equalsIgnoreCase("nodes")) {
					super.setIcon(new ImageIcon(viewXML.icons+"nodes.gif"));
				}
				else if (nodeName.equalsIgnoreCase("node")) {
					super.setIcon(new ImageIcon(viewXML.icons+"node.png"));
				}
				else if (nodeName.equalsIgnoreCase("networks")) {
					super.setIcon(new ImageIcon(viewXML.icons+"networks.gif"));
				}
				else if (nodeName.equalsIgnoreCase("graph")) {
					super.setIcon(new ImageIcon(viewXML.icons+"graph.png"));
				}
				else if (nodeName.equalsIgnoreCase("edge")) {
					super.setIcon(new ImageIcon(viewXML.icons+"link.gif"));
				}
				else if (nodeName.equalsIgnoreCase("MetaMatrix")) {
					super.setIcon(new ImageIcon(viewXML.icons+"MetaNetwork.gif"));
				}
				else if (nodeName.equalsIgnoreCase("DynamicNetwork")) {
					super.setIcon(new ImageIcon(viewXML.icons+"DynamicNetwork.gif"));
				}
				else {
					// Any other named element falls back to a generic icon.
					super.setIcon(new ImageIcon(viewXML.icons+"other.png"));
				}
			}
		}//end of check for Element
		else{
			super.getTreeCellRendererComponent(tree, value, sel,
					expanded, leaf, row, hasFocus);
		}
        // The same renderer component is returned for every cell, as Swing tree renderers expect,
        // so each call must set its icon afresh.
        return this;
	}
}
