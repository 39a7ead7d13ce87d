/*
 * Presents a read-only list view that calls evaluate on the wrapped list's element at each get,
 * recomputing every time rather than storing results.
 */
package edu.cmu.casos.algo.util;

import java.util.AbstractList;
import java.util.List;

public abstract class LazyApplication<I,O> extends AbstractList<O> {
    List<I> inList;
    public abstract O evaluate(I i);

    public LazyApplication(List<I> inList) {
        this.inList = inList;
    }

    @Override
    public O get(int index) {
        return evaluate(inList.get(index));
    }

    @Override
    public int size() {
        return inList.size();
    }
}
