/*
 * Edge for the drill down graph carrying a user object, drawn without an arrowhead, with its label
 * along the line, and neither selectable nor detachable from its ends.
 */
package edu.cmu.casos.drilldown;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphConstants;

/**
 * Provides an implementation of a JGraph edge.
 */
public class DD_JGraphEdge extends DefaultEdge {

	public DD_JGraphEdge(Object userObject) 
	{
		super(userObject);
		GraphConstants.setLineEnd(this.getAttributes(), GraphConstants.ARROW_NONE);
		GraphConstants.setEndFill(this.getAttributes(), false);
		GraphConstants.setDisconnectable(this.getAttributes(), false);
		GraphConstants.setSelectable(this.getAttributes(), false);
		GraphConstants.setLabelAlongEdge(this.getAttributes(), true);
	}
	
	/**
	 * Returns the user object passed to the constructor, unless it has since been replaced.
	 */
	public Object getProblemEdge()
	{
		return getUserObject();
	}
}
