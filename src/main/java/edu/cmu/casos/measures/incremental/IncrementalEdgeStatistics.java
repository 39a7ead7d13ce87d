package edu.cmu.casos.measures.incremental;

/**
 * Pairing of normal edges and diagonal edges.
 */
public class IncrementalEdgeStatistics {

    final IncrementalStatistics nonDiagonal;
    final IncrementalStatistics diagonal;

    /**
     * Default constructor for IncrementalEdgeStatistics.
     */
    public IncrementalEdgeStatistics() {
        // Starts with two independent, empty accumulators.
        this(new IncrementalStatistics(), new IncrementalStatistics());
    }

    /**
     * Constructor for IncrementalEdgeStatistics.
     *
     * @param nonDiagonal IncrementalStatistics of non-diagonal edge.
     * @param diagonal    IncrementalStatistics of diagonal edge.
     */
    public IncrementalEdgeStatistics(IncrementalStatistics nonDiagonal,
                                     IncrementalStatistics diagonal) {
        this.nonDiagonal = nonDiagonal;
        this.diagonal = diagonal;
    }

    /**
     * Add other edge statistics into these.
     *
     * @param edgeStatistics IncrementalEdgeStatistics to add.
     */
    public void add(IncrementalEdgeStatistics edgeStatistics) {
        nonDiagonal.add(edgeStatistics.nonDiagonal);
        diagonal.add(edgeStatistics.diagonal);
    }

    /**
     * Getter for non-diagonal edge.
     *
     * @return nonDiagonal IncrementalStatistics
     */
    public IncrementalStatistics getNonDiagonal() {
        return nonDiagonal;
    }

    /**
     * Getter for diagonal edge.
     *
     * @return diagonal IncrementalStatistics
     */
    public IncrementalStatistics getDiagonal() {
        return diagonal;
    }

    /**
     * Get statistics of all edges.
     *
     * @return IncrementalStatistics
     */
    public IncrementalStatistics getAll() {
        IncrementalStatistics statistics = new IncrementalStatistics();
        statistics.add(nonDiagonal);
        statistics.add(diagonal);
        return statistics;
    }
}
