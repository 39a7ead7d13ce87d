package edu.cmu.casos.measures.incremental;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sparse implementation of a graph using LinkedHashMap.
 *
 * @param <T> The type of values.
 */
public class GenericIncrementalUnimodalGraph<T> {

    protected int nodes;

    // [i] -> map[j] -> value
    protected final List<LinkedHashMap<Integer, T>> adjacencyListMap =
            new ArrayList<LinkedHashMap<Integer, T>>();

    /**
     * Returned for rows that are still null, so callers can iterate without null checks; callers
     * must not modify it.
     */
    protected final Set<Map.Entry<Integer, T>> EMPTY_ENTRY_SET
            = new HashSet<Map.Entry<Integer, T>>();
    protected final Set<Integer> EMPTY_INDEX_SET = new HashSet<Integer>();

    /**
     * Value reported for absent edges. Stored edges never equal it, because setEdge clears instead
     * of storing it.
     */
    private T missingValue = null;

    private T diagonalValue = null;

    /**
     * Constructor for GenericIncrementalUnimodalGraph.
     */
    public GenericIncrementalUnimodalGraph() {
        nodes = 0;
    }

    /**
     * Constructor for GenericIncrementalUnimodalGraph.
     *
     * @param n The number of nodes.
     */
    public GenericIncrementalUnimodalGraph(int n) {
        this.nodes = n;
        for (int i = 0; i < n; i++) {
            adjacencyListMap.add(null);
        }
    }

    /**
     * Getter for missing value.
     *
     * @return missing value
     */
    public T getMissingValue() {
        return missingValue;
    }

    /**
     * Setter for missing value.
     *
     * @param missingValue the missing values
     */
    public void setMissingValue(T missingValue) {
        this.missingValue = missingValue;
    }

    /**
     * Getter for diagonal value.
     *
     * @return diagonal value
     */
    public T getDiagonalValue() {
        return diagonalValue;
    }

    /**
     * Setter for diagonal value.
     *
     * @param diagonalValue the diagonal values
     */
    public void setDiagonalValue(T diagonalValue) {
        this.diagonalValue = diagonalValue;
    }

    /**
     * Add a node.
     */
    public void addNode() {
        nodes++;
        adjacencyListMap.add(null);
    }

    /**
     * Getter for size of nodes.
     *
     * @return number of nodes
     */
    public int size() {
        return nodes;
    }

    /**
     * Resize the nodes of GenericIncrementalUnimodalGraph.
     *
     * @param size new number of nodes
     */
    public void resize(int size) {
        this.nodes = 0;
        adjacencyListMap.clear();
        for (int i = 0; i < size; i++) {
            addNode();
        }
    }

    /**
     * Setter for the edge value between two nodes.
     *
     * @param nodeA First node.
     * @param nodeB Second node.
     * @param value Edge value.
     */
    public void setEdge(int nodeA, int nodeB, T value) {
        if (nodeA == nodeB) {
            return;
        }
        // Setting the missing value removes the entry rather than storing it, keeping rows sparse.
        if (value == getMissingValue() || value.equals(getMissingValue())) {
            clearEdge(nodeA, nodeB);
        } else {
            LinkedHashMap<Integer, T> row = adjacencyListMap.get(nodeA);
            if (row == null) {
                row = new LinkedHashMap<Integer, T>();
                adjacencyListMap.set(nodeA, row);
            }
            row.put(nodeB, value);
        }
    }

    /**
     * Removes the edge between two nodes.
     *
     * @param nodeA First node.
     * @param nodeB Second node.
     */
    public void clearEdge(int nodeA, int nodeB) {
        LinkedHashMap<Integer, T> row = adjacencyListMap.get(nodeA);
        if (row == null) {
            return;
        }
        // Boxing nodeB makes remove match by key instead of calling the List-style index overload.
        row.remove(Integer.valueOf(nodeB));
    }

    /**
     * Removes all edges.
     */
    public void clearAllEdges() {
        // Rows are emptied but kept, so later edges reuse the existing maps.
        for (LinkedHashMap<Integer, T> row : adjacencyListMap) {
            if (row != null) {
                row.clear();
            }
        }
    }

    /**
     * Check if two nodes are adjacent or not.
     *
     * @param nodeA First node.
     * @param nodeB Second node.
     * @return True if two nodes are adjacent.
     */
    public boolean isEdge(int nodeA, int nodeB) {
        // Compares references, so an equal but separately boxed value counts as an edge. The
        // diagonal counts as an edge unless it equals the missing value.
        return getEdge(nodeA, nodeB) != getMissingValue();
    }

    /**
     * Getter for edge value between two nodes.
     *
     * @param nodeA First node.
     * @param nodeB Second node.
     * @return Value of edge.
     */
    public T getEdge(int nodeA, int nodeB) {
        if (nodeA == nodeB) {
            return getDiagonalValue();
        }
        LinkedHashMap<Integer, T> row = adjacencyListMap.get(nodeA);
        if (row == null) {
            return missingValue;
        }
        T value = row.get(nodeB);
        // A stored null cannot occur through setEdge, so null here means "no entry".
        return value == null ? missingValue : value;
    }

    /**
     * Getter for the set of adjacent nodes as entry set.
     *
     * @param nodeA Given node.
     * @return Set of adjacent nodes.
     */
    public Set<Map.Entry<Integer, T>> getAdjacentNodes(int nodeA) {
        LinkedHashMap<Integer, T> row = adjacencyListMap.get(nodeA);
        if (row == null) {
            return EMPTY_ENTRY_SET;
        }
        return row.entrySet();
    }

    /**
     * Utility function to print matrix.
     */
    public void print() {
        // One builder is reused for every row; it is reset at the start of each row.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nodes; i++) {
            sb.setLength(0);
            for (int j = 0; j < nodes; j++) {
                T value = getEdge(i, j);
                // Missing entries print as 0 so the output is a full tab-separated n x n matrix.
                if (value == getMissingValue()) {
                    sb.append('0');
                } else {
                    sb.append(String.valueOf(value));
                }
                if (j < nodes - 1) {
                    sb.append('\t');
                }
            }
            System.out.println(sb.toString());
        }
    }
}
