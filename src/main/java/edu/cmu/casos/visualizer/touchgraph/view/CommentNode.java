/*
 * Defines a red node drawn with the "large" renderer that ignores drawing-type changes, never
 * counts as pendant, and always compares as less than any other object.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;

import java.awt.Color;

public class CommentNode extends TGNode {

	public CommentNode(String nodeID, String name, String nodeType,
			VisualizerController controller) {
		super(nodeID, name, nodeType, controller);
		setColor(Color.red);
		setBackgroundColor(Color.red);
		
		renderer = NodeRendererFactory.createRenderer("large", this, nodeType, tgPanel);

		setColor(Color.red);
		setBackgroundColor(Color.red);
	}

	public void setNodeDrawingType(String type) {
		// do nothing
	}
	
	public boolean isPendant() {
		return false;
	}
		
	/**
	 * Returns -1 even when o is this node.
	 */
	public int compareTo(Object o) {
		return -1;
	}    


}
