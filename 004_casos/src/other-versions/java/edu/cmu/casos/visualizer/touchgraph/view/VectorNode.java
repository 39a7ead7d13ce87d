/*
 * Defines a node that paint draws as a 5 by 5 dot in the canvas font color, centered on its draw
 * position, instead of through its renderer.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Graphics;

public class VectorNode extends TGNode {
    private VisualizerController controller;

    public VectorNode(String id, String label, String type, VisualizerController controller) {
        super(id, label, type, controller);
        setColor(Color.blue);
        setBackgroundColor(Color.blue);
        // The large renderer is created between two identical colour settings; the second pair
        // sets blue again after the renderer is built.
        renderer = NodeRendererFactory.createRenderer("large", this, nodeType, tgPanel);
        setColor(Color.blue);
        setBackgroundColor(Color.blue);
        this.controller = controller;
    }

    public int compareTo(Object n) {
        // Always -1, so an ordering never treats this node as equal to or greater than another.
        return -1;
    }

    /**
     * Ignores requests to change the drawing type.
     */
    public void setNodeDrawingType(String t) {
    }

    public void paint(Graphics g, TouchgraphCanvas tgPanel) {
        // Takes the color from the controller's panel, not from the panel argument.
        g.setColor(this.controller.getTgPanel().getFontColor());
        g.fillOval(getNodeRenderingData().drawx() - 2, getNodeRenderingData().drawy() - 2, 5, 5);
    }
}
