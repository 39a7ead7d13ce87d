package edu.cmu.casos.measures.incremental;

/**
 * Disjoint set data structure.
 */
public class DisjointSets {

    /**
     * Number of cells; valid ids run from 0 to size - 1.
     */
    private int size;
    /**
     * parent[i] == i marks i as the root (representative) of its set.
     */
    private int[] parent;
    /**
     * Upper bound on tree height, only meaningful at roots; used to keep trees shallow.
     */
    private int[] rank;

    /**
     * Constructor for disjoint sets.
     *
     * @param size The number of cells.
     */
    public DisjointSets(int size) {
        initialize(size);
    }

    /**
     * Check two instances are equal.
     *
     * @param other another instance
     * @return Whether all cells match
     */
    public boolean equals(DisjointSets other) {

        if (other == null) {
            return false;
        }
        if (other.size != size) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            // getSet compresses paths on both instances, so this comparison changes internal
            // parent links but not set membership.
            if (other.getSet(i) != getSet(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Initialize disjoint sets.
     *
     * @param inputSize The number of cells.
     */
    public void initialize(int inputSize) {
        size = inputSize;
        parent = new int[size];
        rank = new int[size];

        for (int i = 0; i < size; i++) {
            parent[i] = i;
            rank[i] = 0;
        }
    }

    /**
     * Getter for size.
     *
     * @return The size attribute.
     */
    public int getSize() {
        return size;
    }

    /**
     * Perform a union of two sets.
     *
     * @param child1 The child in the first set.
     * @param child2 The child in the second set.
     */
    public void unionSets(int child1, int child2) {
        int parent1 = getSet(child1);
        int parent2 = getSet(child2);
        if (parent1 == parent2) {
            return;
        } else if (rank[child1] < rank[child2]) {
            parent[parent1] = parent2;
        } else if (rank[child1] > rank[child2]) {
            parent[parent2] = parent1;
        } else {
            parent[parent2] = parent1;
            rank[parent1]++;
        }
    }

    /**
     * Getter for parent of a cell.
     *
     * @param id The cell id.
     * @return The parent of that cell.
     */
    public int getSet(int id) {
        while (parent[id] != id) {
            // Relinking before advancing skips one level per step, e.g. chain 3->2->1->0 becomes
            // 3->1 and ends at 0.
            parent[id] = parent[parent[id]]; // Path compression
            id = parent[id];
        }
        return id;
    }
}
