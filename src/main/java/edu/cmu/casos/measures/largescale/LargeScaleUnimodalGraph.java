package edu.cmu.casos.measures.largescale;

import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.measures.incremental.DisjointSets;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.largescale.LargeScaleGraph;
import edu.cmu.casos.metamatrix.largescale.LargeScaleNodeset;

import java.util.BitSet;

/**
 * A single-nodeset graph whose rows and columns are the same nodes, so node removals must apply to
 * both axes together.
 */
public class LargeScaleUnimodalGraph {

    // Member Data *********************************************************************

    private LargeScaleNodeset nodeset;
    private LargeScaleGraph graph;
    private GraphEdgeTraits graphEdgeTraits;

    // Constructor *********************************************************************

    public LargeScaleUnimodalGraph(int nodeCount, boolean isDirectionInferred) {
        this.nodeset = new LargeScaleNodeset(nodeCount);
        this.graph = new LargeScaleGraph(nodeCount, nodeCount, isDirectionInferred);
    }

    // Public Methods ******************************************************************

    public LargeScaleNodeset getNodeset() { return nodeset; }
    public LargeScaleGraph getGraph() { return graph; }

    public GraphEdgeTraits getGraphEdgeTraits() {
        return graphEdgeTraits;
    }

    public void setGraphEdgeTraits(GraphEdgeTraits graphEdgeTraits) {
        // A copy is stored so later changes to the caller's traits object do not alter this graph.
        this.graphEdgeTraits = graphEdgeTraits.clone();
    }

    /**
     * Removes the given nodes from the unimodal graph in both the nodeset and graph.
     * @param removalSet the nodes that are to be removed
     * @throws Exception
     */
    public void removeNodes(int[] removalSet) throws Exception {
        // The nodeset and both graph axes are updated with the same set so node indexes stay
        // aligned.
        nodeset.removeNodes(removalSet);
        graph.removeNodes(removalSet, removalSet);
    }

    public int size() {
        return nodeset.size();
    }

    /**
     * Symmetric graphs store each undirected edge twice, so the count is halved before dividing by
     * the maximum possible edge count.
     */
    public double density() {
        double edgeCount = graph.getEdgeCount();
        if (getGraphEdgeTraits().isSymmetric()) {
            edgeCount /= 2.0;
        }
        return edgeCount / GraphMeasures.maximumEdgeCount(true, getGraphEdgeTraits(), graph.rows(), graph.cols());
    }

    public int removeNodesBelowDegree(final DegreeType degreeType, boolean isWeighted, int threshold) throws Exception {
        BitSet bitSet = new BitSet(size());

        // Degrees are computed before any removal, so a node is judged only on its degree in the
        // current graph, not after neighbours are removed.
        final float []degreeTable = LargeScaleMeasures.getDegree(graph, true, getGraphEdgeTraits(), isWeighted, degreeType);
        for (int n = 0; n < degreeTable.length; n++) {
            // Nodes with degree strictly less than the threshold are removed; a threshold of 1
            // removes isolates.
            if (degreeTable[n] < threshold) {
                bitSet.set(n);
            }
        }
        graph.removeNodes(bitSet, bitSet);
        nodeset.removeNodes(bitSet);
        return bitSet.cardinality();
    }

    public int removeIsolates() throws Exception {
        return removeNodesBelowDegree(DegreeType.TOTAL, false, 1);
    }

    // returns the number of connected components
    // isolated nodes are considered components of size 1
    public int getComponentCount() {
        // Union-find over node indexes; every edge merges its endpoints into one set.
        final DisjointSets disjointSets = new DisjointSets(size());

        getGraph().forEachEdge(new LargeScaleGraph.IForEachEdge() {
            @Override
            public boolean edge(int x, int y, float value) {
                disjointSets.unionSets(x, y);
                return true;
            }
        });

        // the number of bits in the bitSet is equal to the number of components
        BitSet bitSet = new BitSet(size());
        // Distinct representatives equal distinct components, so an edgeless graph of n nodes
        // yields n.
        for (int i = 0; i < size(); i++) {
            // each node belongs to a set that can be identified by representative set index
            bitSet.set(disjointSets.getSet(i));
        }
        return bitSet.cardinality();
    }

    public void clear() {
        nodeset.clear();
        graph.clear();
    }
}
