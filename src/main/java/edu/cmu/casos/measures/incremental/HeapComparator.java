package edu.cmu.casos.measures.incremental;

import java.util.Comparator;

/**
 * Comparator for comparing distances of nodes to a destination.
 */
class HeapComparator implements Comparator<Integer> {

    /**
     * Distances closer than this compare as equal, which hides float rounding in summed paths.
     */
    private double EPSILON = 1E-6;
    private IncrementalUnimodalGraph distanceGraph;
    private Integer z;

    /**
     * Constructor for HeapComparator.
     */
    public HeapComparator() {
    }

    /**
     * Setter for distance graph.
     *
     * @param distanceGraph The distance graph.
     */
    public void setDistanceGraph(IncrementalUnimodalGraph distanceGraph) {
        this.distanceGraph = distanceGraph;
    }
    
    /**
     * Setter for z.
     *
     * @param z The destination node.
     */
    public void setZ(Integer z) {
        this.z = z;
    }
    
    /**
     * Comparison by values.
     *
     * @param a First value.
     * @param b Second value.
     * @return Whether two values are equal.
     */
    private boolean isEqual(double a, double b) {
        // The exact check first makes identical values, including two infinities, equal, since
        // their difference would be NaN.
        if (a == b) {
            return true;
        }
        return Math.abs(a - b) < EPSILON;
    }

    /**
     * Compare nodes by their distance to z.
     *
     * @param node1 to compare
     * @param node2 to compare
     * @return 1 when node1 is farther than node2, -1 when closer, 0 when about equal
     */
    @Override
    public int compare(Integer node1, Integer node2) {
        double d1 = distanceGraph.getEdge(node1, z);
        double d2 = distanceGraph.getEdge(node2, z);
        if (isEqual(d1, d2)) {
            return 0;
        }
        return d1 > d2 ? 1 : -1;
    }
}
