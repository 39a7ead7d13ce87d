/*
 * Pairs a row nodeset and a column nodeset with a graph sized nRows by nCols, and removes nodes
 * from all three together. rows and cols are read from the nodesets, so the nodesets and the graph
 * must shrink in step for row indexes to stay matched.
 */
package edu.cmu.casos.measures.largescale;

import edu.cmu.casos.metamatrix.largescale.LargeScaleGraph;
import edu.cmu.casos.metamatrix.largescale.LargeScaleNodeset;

import java.util.BitSet;

public class  LargeScaleBimodalGraph {
    private LargeScaleNodeset sourceNodeset;
    private LargeScaleNodeset targetNodeset;
    private LargeScaleGraph graph;

    public LargeScaleBimodalGraph(int nRows, int nCols) {
        this.sourceNodeset = new LargeScaleNodeset(nRows);
        this.targetNodeset = new LargeScaleNodeset(nCols);
        this.graph = new LargeScaleGraph(nRows, nCols, true);
    }

    public LargeScaleNodeset getSourceNodeset() {
        return sourceNodeset;
    }

    public LargeScaleNodeset getTargetNodeset() {
        return targetNodeset;
    }

    public LargeScaleGraph getGraph() {
        return graph;
    }

    /**
     * The same id arrays go to the nodesets and the graph, so the nodesets and the graph lose the
     * same rows and columns.
     */
    public void removeNodes(int[] rowIds, int[] colIds) throws Exception {
        sourceNodeset.removeNodes(rowIds);
        targetNodeset.removeNodes(colIds);
        graph.removeNodes(rowIds, colIds);
    }

    public int rows() {
        return sourceNodeset.size();
    }

    public int cols() {
        return targetNodeset.size();
    }

    /**
     * A row is marked when its edge count (if unweight) or its edge weight sum is below outDegree;
     * for example, with unweight and outDegree 2, rows with zero or one edge are marked.
     */
    public int removeRowsBelowOutDegree(boolean unweight, int outDegree) throws Exception {
        BitSet removeMask = new BitSet(rows());
        for (int row = 0; row < rows(); row++) {
            double degree = unweight ? graph.getEdgeCount(row): graph.getEdgeSum(row);
            if (degree < outDegree) {
                removeMask.set(row);
            }
        }

        int rowBefore = rows();
        // One mask drives both removals, so graph rows and source nodes stay aligned.
        graph.removeRowNodes(removeMask);
        sourceNodeset.removeNodes(removeMask);

        // Returns the graph's row count after removal minus the count before.
        return graph.rows() - rowBefore;
    }

}
