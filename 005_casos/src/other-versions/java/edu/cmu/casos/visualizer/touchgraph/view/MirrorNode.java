/*
 * Stands in for another node. It paints by asking the reflected node's renderer to draw at the
 * mirror's own position, then copies that node's Ix and Iy back into its own rendering data. Color
 * and circle counter are read from and written to the reflected node, brightness and size-offset
 * calls do nothing, and its org node is a copy of the reflected node's org node with " copy"
 * appended to the id.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Graphics;

public class MirrorNode extends TGNode 
{
	private TGNode nodeReflection;
	private OrgNode keyNode;
	
	public MirrorNode( VisualizerController controller, TGNode node ) 
	{
		super( node.getID(), controller );
		this.nodeReflection = node;
		// Must follow the assignment above, because getOrgNode reads nodeReflection to build the
		// copy at construction time.
		oraNode = this.getOrgNode();
	}

	@Override
	public void paint( Graphics g, TouchgraphCanvas tgPanel )
	{
		this.tgPanel = tgPanel;
		nodeReflection.getRenderer().paint( g, (int)this.getDrawX(), (int)this.getDrawY() );
		// Ix and Iy are taken from the reflected node after its renderer has painted.
		this.getNodeRenderingData().setIx( nodeReflection.getNodeRenderingData().getIx() );
		this.getNodeRenderingData().setIy( nodeReflection.getNodeRenderingData().getIy() );
	}	 
	
	/**
	 * These no-ops keep the mirror's appearance tied to the reflected node.
	 */
	@Override
	public void resetBrightness() { }
	
	@Override 
	public void resetSizeOffset() { }
	
	@Override
	public void darken() { }
	
	@Override
	public void brighten() { }
	
	@Override
	public OrgNode getOrgNode() 
	{
		if (this.keyNode == null)
		{
			// Built once on first use; later calls return the same object even if the reflected
			// node's org node changes.
			this.keyNode = new OrgNode( nodeReflection.getOrgNode().getId() + " copy", nodeReflection.getOrgNode().getTitle(), nodeReflection.getOrgNode().getContainer() );
			this.keyNode.copyProperties( nodeReflection.getOrgNode().getContainer(), nodeReflection.getOrgNode() ); //copies properties from the reflected node
		}
		return keyNode;
	}
	
	@Override
	public Color getColor() 
	{
		return nodeReflection.getColor();
	}
	
	@Override
	public int getCircleCounter()
	{
		return nodeReflection.getCircleCounter();
	}
	
	@Override
	public void setCircleCounter( int count )
	{
		// Writes through to the reflected node, so the mirror and its source share one counter.
		nodeReflection.setCircleCounter( count );
	}
}
