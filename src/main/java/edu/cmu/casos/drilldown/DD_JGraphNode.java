package edu.cmu.casos.drilldown;

import org.jgraph.graph.DefaultGraphCell;

/**
 * Provides an implementation of a JGraph node.
 */
public class DD_JGraphNode extends DefaultGraphCell {

	/**
	 * Create an instance of DD_JGraphNode.
	 * 
	 * @param userObject The object represented by the node. 
	 * @param x The x-position of the node.
	 * @param y The y-position of the node.
	 */
	public DD_JGraphNode(Object userObject, int x, int y) 
	{
		super(userObject);
		// Adds the port that edges attach to, then sets the display defaults at (x, y).
		this.addPort();
		DD_JGraphVertexView.initView(x, y, this);
	}
}
