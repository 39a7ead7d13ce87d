/*
 * Holds three mutable flags for a graph's links (directed, self-loops allowed, weighted), all true
 * by default, with isSymmetric and isBinary as the negations of directed and weighted.
 */
package edu.cmu.casos.metamatrix;

/**
 * Utility class for manipulating graph edge conditions.
 */
public class GraphEdgeTraits {
    public boolean directed;
    public boolean allowSelfLoops;
    public boolean weighted;

    public GraphEdgeTraits() {
        directed = true;
        allowSelfLoops = true;
        weighted = true;
    }

    public boolean isSymmetric() {
        return !directed;
    }

    /**
     * Copies all three flags into a new instance, so later changes to the copy leave this one
     * untouched.
     */
    @Override
    public GraphEdgeTraits clone() {
        GraphEdgeTraits clone = new GraphEdgeTraits();
        clone.directed = this.directed;
        clone.allowSelfLoops = this.allowSelfLoops;
        clone.weighted = weighted;
        return clone;
    }

    public boolean isBinary() {
        return !weighted;
    }
}
