package edu.cmu.casos.measures.incremental;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of edges represented as separate source / target lists.
 */
class Edges {

    private List<Integer> source;
    private List<Integer> target;

    /**
     * Constructor for Edges.
     *
     * @param size capacity of lists
     */
    Edges(int size) {
        source = new ArrayList<Integer>(size);
        target = new ArrayList<Integer>(size);
    }

    /**
     * Adder for edge source and target.
     *
     * @param source the edge source node
     * @param target the edge target node
     */
    void add(int source, int target) {
        this.source.add(source);
        this.target.add(target);
    }

    /**
     * Getter for number of edges.
     *
     * @return number of edges
     */
    int size() {
        return source.size();
    }

    /**
     * Getter for edge source.
     *
     * @param i the index of edge
     * @return i-th source
     */
    int getSource(int i) {
        return source.get(i);
    }

    /**
     * Getter for edge target.
     *
     * @param i the index of edge
     * @return i-th target
     */
    int getTarget(int i) {
        return target.get(i);
    }

    /**
     * Clear the edge set.
     */
    void clear() {
        source.clear();
        target.clear();
    }

    /**
     * Check Edges is empty or not.
     *
     * @return true means Edges is empty, otherwise false
     */
    public boolean isEmpty() {
        return size() == 0;
    }
}
