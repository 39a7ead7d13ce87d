package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Node which mirrors a reflection of another node.
 * Meant to match all behavior of the reflection node for the most part.
 */
public class MirrorNode extends TGNode {
	private TGNode nodeReflection;
	private OrgNode keyNode;

	/**
	 * Shares the reflection's ID. Colour, circle counter and painting all go to the reflected
	 * node.
	 */
	public MirrorNode(VisualizerController controller, TGNode reflection) {
		super(reflection.getID(), controller);
		this.nodeReflection = reflection;
		// Calling getOrgNode here builds the copied OrgNode during construction.
		oraNode = getOrgNode();
	}

	/**
	 * The copy is built on the first call and then reused. Its id gets " copy" appended so it
	 * differs from the reflected OrgNode's id.
	 */
	public OrgNode getOrgNode() {
		if (keyNode == null) {
			//----------------------------------------------------------
			// Copy the OrgNode
			//----------------------------------------------------------
			keyNode = new OrgNode(nodeReflection.getOrgNode().getId()+" copy", nodeReflection.getOrgNode().getTitle(), 
									nodeReflection.getOrgNode().getContainer());
			keyNode.copyProperties(nodeReflection.getOrgNode().getContainer().getNodePropertyIdentityContainer(), nodeReflection.getOrgNode());
		}
		return keyNode;
	}

	public Color getColor() {
		return nodeReflection.getColor();
	}

	public int getCircleCounter() {
		return nodeReflection.getCircleCounter();
	}

	public void paint(Graphics g, TouchgraphCanvas wl) {
		this.tgPanel = wl;
		// don't need to paint edges or do other superclass initialize
		nodeReflection.getRenderer().paint(g, (int) getDrawX(), (int) getDrawY());

	}

	// brightness changes are ignored on the mirror
	public void darken() { /*do nothing*/ };
	public void brighten() { /*do nothing*/ };
	public void resetBrightness() { /*do nothing*/ };

	// the size offset is not reset on the mirror
	public void resetSizeOffset() {  };

	/**
	 * Setting the counter on a mirror changes the reflected node's counter.
	 */
	public void setCircleCounter(int i) {
		nodeReflection.setCircleCounter(i);
	}
}
