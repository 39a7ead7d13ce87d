package edu.cmu.casos.visualizer.touchgraph;

/**
 * Told by the TouchgraphCanvas when the graph has moved or has been reset.
 */
public interface GraphListener {
    /**
     * Neither call carries details of the change.
     */
    public void graphMoved();

    public void graphReset();
}
