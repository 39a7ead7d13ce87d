package edu.cmu.casos.measures.incremental;

import java.util.Map;
import java.util.Set;

/**
 * IncrementalUnimodalGraph implements a directed graph with double edge weights,
 * where a missing edge is marked with <code>Double.MAX_VALUE</code> and the
 * adjacency (i.e., row or column) sums can be computed from the stored edges.

 * The implementation is based on an adjacency list (i.e., each row is stored as a sequence,
 * in this case a set, of the existing edges).
 * See <code>GenericIncrementalUnimodalGraph</code> for details.
 */
public class IncrementalUnimodalGraph extends GenericIncrementalUnimodalGraph<Double> {

    /**
     * Create an empty graph (i.e., with no nodes, no edges).
     */
    public IncrementalUnimodalGraph() {
        this(0);
    }

    /**
     * Create an edge weighted graph with the specified number of nodes and no edges.
     *
     * @param nodes The number of nodes in the graph, where nodes are enumerated from 0 to
     *              nodes - 1.
     */
    public IncrementalUnimodalGraph(int nodes) {
        super();

        this.nodes = nodes;
        // Missing edges are marked with Double.MAX_VALUE, the diagonal is zero
        setMissingValue(Double.MAX_VALUE);
        setDiagonalValue(0.0);
        // One null slot per node keeps adjacencyListMap indexed by node id; each null stands for a
        // node with no edges yet.
        for (int i = 0; i < nodes; i++) {
            adjacencyListMap.add(null);
        }
    }

    // Cannot use setEdge to increase the weight of an edge because we have to
    // add the old edge weight to the new one and check if we have a valid edge weight.
    public void incrementEdge(int source, int target, double weightToAdd) throws Exception {
        // Adding zero leaves the weight unchanged, and self-loops are skipped because the diagonal
        // is held at the fixed value 0.0.
        if ((weightToAdd  == 0) || (source == target)) {
            return;
        }
        Double weight = getEdge(source, target);
        // A missing edge reads as Double.MAX_VALUE, so the increment starts from zero; adding to
        // the marker would give a weight near MAX_VALUE.
        if (weight == Double.MAX_VALUE) {
            setEdge(source, target, weightToAdd);
        } else {
            setEdge(source, target, weight + weightToAdd);
        }
    }

    /**
     * Recompute Adjacency Sum from scratch.
     *
     * @param node Node (i.e., row or column)
     * @return the sum of all <code>node</code>'s cell values of <code>node</code>'s row
     * or column.
     */
    public double getAdjacencySum(int node) {
        double sum = 0.0;
        Set<Map.Entry<Integer, Double>> adjacentNodes = getAdjacentNodes(node);
        // A node with no stored edges yields null here, and its sum is then 0.0.
        if (adjacentNodes != null) {
            for (Map.Entry<Integer, Double> entry : adjacentNodes) {
                sum += entry.getValue();
            }
        }
        return sum;
    }

    /**
     * Sums 1/weight over stored edges; for weights 2 and 4 this gives 0.75. A zero weight would
     * add infinity.
     */
    public double getAdjacencyInverseSum(int node) {
        double sum = 0.0;
        Set<Map.Entry<Integer, Double>> adjacentNodes = getAdjacentNodes(node);
        if (adjacentNodes != null) {
            for (Map.Entry<Integer, Double> entry : adjacentNodes) {
                sum += 1 / entry.getValue();
            }
        }
        return sum;
    }

}
