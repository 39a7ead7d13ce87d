package edu.cmu.casos.visualizer.touchgraph;

import java.awt.Graphics;

/**
 * Paints on the TouchgraphCanvas: before the edges, after the edges, and after everything else.
 */
public interface TGPaintListener {
    /**
     * What is painted here lies under the edges.
     */
    public void paintFirst(Graphics g);

    public void paintAfterEdges(Graphics g);

    public void paintLast(Graphics g);
}
