/*
 * Draws an edge as a vector through EdgeRenderer.paintVector, always in the panel's font color,
 * with no curves, loops, labels or custom colors. The line width is the controller edge width, or
 * the display weight when edge weights are shown.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Graphics;

public class VectorEdge extends TGEdge {

    public VectorEdge(TGNode f, TGNode t, float v, float w, VisualizerController controller) {
        super(f, t, v, w, controller);
    }

    public VectorEdge(TGNode f, TGNode t, VisualizerController controller) {
        // Value and display weight both default to 1.
        super(f, t, 1f, 1f, controller);
    }

    public double getRigidity() {
        return 1f;
    }

    public void paint(Graphics g, TouchgraphCanvas tgPanel) {
        if (!this.intersects(tgPanel.getSize())) {
            return;
        }

        getCurrentColor();

        VisualizerController controller = this.controller;

        float w = display_weight;

        int x0 = (int) from.getDrawX(), y0 = (int) from.getDrawY(),
                x1 = (int) to.getDrawX(), y1 = (int) to.getDrawY();

        //Total possible node body size
        int twidth = to.getWidth();
        int theight = to.getHeight();
        // Half the target node's size, averaged for the renderer.
        int ox = twidth / 2;
        int oy = theight / 2;
       
        float lineWidth;
        if(!controller.getShowEdgeWeights()){
        	lineWidth = controller.getEdgeWidth();
        } else {
        	lineWidth = w;
        }
        EdgeRenderer.paintVector(g, this.controller.getTgPanel().getFontColor(), x0, y0, x1, y1, controller, lineWidth, (ox + oy) / 2);        
    }
}
