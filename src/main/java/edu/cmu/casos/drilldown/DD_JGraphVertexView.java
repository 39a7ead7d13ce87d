package edu.cmu.casos.drilldown;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;

import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.VertexView;

/**
 * Provides a default implementation of a VertexView for a DD_JGraphNode.
 */
public class DD_JGraphVertexView extends VertexView
{
	DD_JGraphNode cell;
	
	private Object problemNode;

	/**
	 * Creates an instance of this class
	 * 
	 * @param cell The JGraphNode to create the view for.
	 */
	public DD_JGraphVertexView(DD_JGraphNode cell)
	{
		super(cell);
		this.cell = cell;
		problemNode	= cell.getUserObject();
		// New views always start with the thin border.
		this.setNormalBorder();
	}
	
	/**
	 * Updates this view.
	 */
	public void update(GraphLayoutCache cache)
	{
		super.update(cache);
	}
	
	/**
	 * Sets the border of a node to thin.
	 */
	public void setNormalBorder()
	{
		this.setBorder(1);
	}
	
	/**
	 * Sets the border of a node to thick.
	 */
	public void setBoldBorder()
	{
		this.setBorder(3);
	}
	
	/**
	 * Sets the border size of a node.
	 * 
	 * @param thickness The thickness of the border to set to.
	 */
	private void setBorder(int thickness)
	{
		// A black line of the given thickness, plus 2 pixels of empty padding inside it. A normal
		// border is therefore 1 + 2 = 3 pixels per side, and a bold one is 3 + 2 = 5.
		GraphConstants.setBorder(this.getAttributes(), BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.BLACK, thickness),
				BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		GraphConstants.setBorderColor(this.getAttributes(), Color.BLACK);
	}
	
	/**
	 * Sets the auto size, bounds, background, opaque, and editable for a node.
	 * 
	 * @param x The x-position of a node.
	 * @param y The y-position of a node.
	 * @param cell The node to initialize.
	 */
	public static void initView(int x, int y, DD_JGraphNode cell)
	{
		GraphConstants.setAutoSize(cell.getAttributes(), true);
		// Zero width and height, together with auto size, let the size come from the node's
		// content.
		GraphConstants.setBounds(cell.getAttributes(), new Rectangle2D.Double(x, y, 0, 0));
		GraphConstants.setBackground(cell.getAttributes(), Color.WHITE);
		GraphConstants.setOpaque(cell.getAttributes(), true);
		GraphConstants.setEditable(cell.getAttributes(), false);
	}
}
