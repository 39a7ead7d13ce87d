/*
 * Paints a blue comment edge: paint returns early when the edge misses the canvas, otherwise reads
 * the endpoints' draw positions, picks a line width from controller settings, and passes these
 * with a size taken from the target node to EdgeRenderer.paintCommentEdge.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Graphics;

public class CommentEdge extends TGEdge {

	public CommentEdge(TGNode f, TGNode t, float value, float display_weight,
			VisualizerController controller) {
		super(f, t, value, display_weight, controller);
		super.setColor(Color.blue);
	}
	
	/**
	 * Same as the first constructor, but typed for a CommentNode source.
	 */
	public CommentEdge(CommentNode f, TGNode t, float value, float display_weight,
			VisualizerController controller) {
		super(f, t, value, display_weight, controller);
		super.setColor(Color.blue);
	}
	
	/**
	 * Constant, independent of value and display weight.
	 */
	public double getRigidity() {
		return 0.01;
    }	

	public void paint(Graphics g, TouchgraphCanvas tgPanel) {
		if (!intersects(tgPanel.getSize())) {
			return;
		}

		// Set to appropriate color			
		Color c = getCurrentColor();
		int x1 = (int)from.getDrawX();
    	int y1 = (int)from.getDrawY();
    	int x2 = (int)to.getDrawX();
    	int y2 = (int)to.getDrawY();
    	boolean selfEdge = to == from;    	
    	
    	VisualizerController controller = this.controller;
    	float weight;
        float display_weight = this.display_weight;
        // Size passed on is the average of half the target's width and height: 40 by 20 gives
        // (20+10)/2 = 15.
        int width = to.getWidth();
        int height = to.getHeight();
        width = width/2;  // Adjust for radius
        height = height/2;
    	// Hidden weights use the controller's shared edge width; shown weights use this edge's
    	// display weight.
    	if (!controller.getShowEdgeWeights()) {
			// Don't show edge weights     	    
            weight = controller.getEdgeWidth();
        } else {
            // Show edge weights
            weight = display_weight;
        }
        
        EdgeRenderer.paintCommentEdge(g, c, x1, y1, x2, y2, selfEdge, controller, weight, (width+height)/2);
		
	}
	
}
