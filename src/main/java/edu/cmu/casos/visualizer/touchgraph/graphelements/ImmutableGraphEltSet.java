package edu.cmu.casos.visualizer.touchgraph.graphelements;

/**
 * Read-only view of a set of nodes and edges, such as the visible part of the graph.
 */
public interface ImmutableGraphEltSet {
    public int nodeCount();

    /**
     * The set is visited through callbacks; this view offers no changes.
     */
    public void forAllNodes(TGForEachNode fen);

    public void forAllEdges(TGForEachEdge fee);
}
