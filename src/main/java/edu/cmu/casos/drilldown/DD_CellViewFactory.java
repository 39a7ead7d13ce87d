package edu.cmu.casos.drilldown;

import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.VertexView;

/**
 * This class defines a new default cell view factory for the drill down
 * tool.  It is necessary in order to provide instructions on how to create
 * vertex and edge views.
 */
public class DD_CellViewFactory extends DefaultCellViewFactory
{
	/**
	 * Constructs a DD_JGraphVertexView for a cell.
	 */
	protected VertexView createVertexView(Object v)
	{
		// Every vertex must be a DD_JGraphNode, or this cast throws ClassCastException. Edges use
		// the plain EdgeView.
		return new DD_JGraphVertexView((DD_JGraphNode)v);
	}
	
	/**
	 * Creates an EdgeView for an edge.
	 */
	protected EdgeView createEdgeView(Object e)
	{
		return new EdgeView(e);
	}
}
