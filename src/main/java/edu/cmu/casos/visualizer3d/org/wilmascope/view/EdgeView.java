package edu.cmu.casos.visualizer3d.org.wilmascope.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * The drawing of an edge on the graph canvas: a straight line in the edge's colour.
 */
public class EdgeView {
    private GraphCanvas canvas;
    /**
     * New edges are grey and visible.
     */
    private Color colour = Color.GRAY;
    private boolean visible = true;

    public void setCanvas(GraphCanvas canvas) {
        this.canvas = canvas;
    }

    public Color getColour() {
        return colour;
    }

    public void setColour(Color colour) {
        this.colour = colour;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Shows the edge's current state. */
    public void draw() {
        // Repaints the whole canvas; before setCanvas this does nothing.
        if (canvas != null) canvas.repaint();
    }

    /** Draws the edge from (x1, y1) to (x2, y2) on the canvas. */
    public void paint(Graphics2D g, double x1, double y1, double x2, double y2) {
        // Subclasses that override paint without calling it must set the colour themselves, as
        // BendyEdgeView does.
        g.setColor(colour);
        g.draw(new Line2D.Double(x1, y1, x2, y2));
    }
}
