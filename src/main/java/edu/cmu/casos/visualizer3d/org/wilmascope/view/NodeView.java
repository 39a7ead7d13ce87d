package edu.cmu.casos.visualizer3d.org.wilmascope.view;

/**
 * The drawing of a node on the graph canvas.
 */
public class NodeView {
    private final GraphCanvas canvas;

    public NodeView(GraphCanvas canvas) {
        this.canvas = canvas;
    }

    /** Shows the node's current state. */
    public void draw() {
        // Repaints the whole canvas; the canvas draws all nodes together.
        canvas.repaint();
    }
}
