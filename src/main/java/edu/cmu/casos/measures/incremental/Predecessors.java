/*
 * Stores pairs of an integer index and a double value in two parallel lists; add and clear always
 * change both lists together, so position i in either list belongs to the same pair.
 */
package edu.cmu.casos.measures.incremental;

import java.util.ArrayList;
import java.util.List;

class Predecessors {
    private List<Integer> index;
    private List<Double> value;

    Predecessors(int size) {
        index = new ArrayList<Integer>(size);
        value = new ArrayList<Double>(size);
    }

    void add(int i, double v) {
        index.add(i);
        value.add(v);
    }

    int size() {
        return index.size();
    }

    int getIndex(int i) {
        return index.get(i);
    }

    double getValue(int i) {
        return value.get(i);
    }

    void clear() {
        index.clear();
        value.clear();
    }
}
