package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A second node that shares the ID of the node it reflects and draws with that node's renderer at
 * its own position. Color and circle counter are delegated to the reflected node.
 */
public class MirrorNode extends TGNode {

	private TGNode nodeReflection;
	private OrgNode keyNode;

	public MirrorNode(VisualizerController controller, TGNode nodeReflection) {
		super(nodeReflection.getID(), controller);
		this.nodeReflection = nodeReflection;
		oraNode = getOrgNode();
	}
	
	@Override
	public void paint(Graphics g, TouchgraphCanvas tgPanel) {
		this.tgPanel = tgPanel;
		nodeReflection.getRenderer().paint(g, (int) getDrawX(), (int) getDrawY());
		// Hit coordinates are copied back from the reflected node after its renderer paints, so
		// both nodes report the same Ix/Iy.
		getNodeRenderingData().setIx(nodeReflection.getNodeRenderingData().getIx());
		getNodeRenderingData().setIy(nodeReflection.getNodeRenderingData().getIy());
	}

	@Override
	public OrgNode getOrgNode() {
		if(keyNode == null) {
			OrgNode orgNode = nodeReflection.getOrgNode();
			// The key node is built lazily, once, with the source id plus " copy", so it stays
			// distinct from the reflected node's OrgNode. Its id is not in the nodeset, which holds
			// the node properties, so it carries none.
			keyNode = new OrgNode(orgNode.getId() + " copy", orgNode.getTitle(), orgNode.getContainer());
		}
		return keyNode;
	}
	@Override
	public Color getColor() {
		return nodeReflection.getColor();
	}
	@Override
	public int getCircleCounter() {
		return nodeReflection.getCircleCounter();
	}
	@Override
	public void setCircleCounter(int i) {
		nodeReflection.setCircleCounter(i);
	}
	/**
	 * Brightness and size changes are ignored here; the reflected node owns them.
	 */
	@Override
	public void resetBrightness() {
	}
	@Override
	public void resetSizeOffset() {
	}
	@Override
	public void darken() {
	}
	@Override
	public void brighten() {
	}

	

}
