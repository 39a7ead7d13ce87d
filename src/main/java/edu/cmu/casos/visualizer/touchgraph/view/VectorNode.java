/*
 * Draws a node as a small dot instead of a full shape. The constructor colors it blue and builds a
 * "large" renderer, but paint ignores both and fills a dot in the canvas font color taken through
 * the stored controller.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Graphics;

public class VectorNode extends TGNode {
	
	private VisualizerController controller;
	
	public VectorNode(String ID, String label, String type, VisualizerController controller) {
		super(ID, label, type, controller);
		this.setColor(Color.blue);
		this.setColor(Color.blue);
		this.renderer = NodeRendererFactory.createRenderer("large", this, this.nodeType, this.tgPanel);
		this.setColor(Color.blue);
		this.setColor(Color.blue);
		this.controller = controller;
	}
	
	/**
	 * Does nothing, so the requested drawing type never changes how this node is painted.
	 */
	public void setNodeDrawingType(String type) {
		
	}
	
	public int compareTo( Object o1)
	{
	  // Always -1, whatever the argument, including another VectorNode.
	  return -1;
	  
	}	
	
	//Draws a small dot instead of the full node
	public void paint(Graphics g, TouchgraphCanvas tgPanel) 
	{
		int x = this.getNodeRenderingData().drawx();
		int y = this.getNodeRenderingData().drawy();
		// The color comes from the controller's panel, not from the tgPanel argument.
		g.setColor(controller.getTgPanel().getFontColor());
		// A 5x5 oval from (x-2, y-2) covers x-2 to x+2, centring the dot on (x, y).
		g.fillOval(x-2, y-2, 5, 5);
	}
	

}
