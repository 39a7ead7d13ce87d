package edu.cmu.casos.metamatrix;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A utility class for iterating over the edges of a graph as {@link Edge} objects.
 *
 */
public class GraphEdgeIterator implements Iterator<Edge> {
    /**
     * Walks rows in ascending order, and within each row the target indices in the order
     * getTargetIndices returns them.
     */
    private final Graph graph;
    private int sourceIndex;
    private int nextTarget;
    private int[] targets;

    /**
     * Creates an iterator for the graph.
     * @param graph
     */
    public GraphEdgeIterator(Graph graph) {
        this.graph = graph;
        // Starting at -1 makes the first advance land on row 0, target 0.
        sourceIndex = -1;
        nextTarget = -1;
        targets = null;
        advance();
    }

    private void advance() {
        nextTarget++;
        // Rows with no targets are skipped. On exhaustion, nextTarget equals targets.length, or
        // targets stays null if there are no rows, so hasNext is false.
        while ((targets == null) || (nextTarget==targets.length)) {
            sourceIndex++;
            if (sourceIndex >= graph.getRowCount()) {
                break;
            }
            targets = graph.getTargetIndices(sourceIndex);
            nextTarget = 0;
        }
    }

    @Override
    public boolean hasNext() {
        return (targets!=null) && (nextTarget < targets.length);
    }

    @Override
    public Edge next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        Edge nextEdge = new Edge(graph, sourceIndex, targets[nextTarget]);
        advance();
        return nextEdge;
    }

    /**
     * Creates an iterable for the specified graph.
     * @param graph
     * @return
     */
    public static Iterable<Edge> createIterable(final Graph graph) {
        // Each call to iterator() starts a new walk from row 0.
        return new Iterable<Edge>() {
            @Override
            public Iterator<Edge> iterator() {
                return new GraphEdgeIterator(graph);
            }
        };
    }
}
