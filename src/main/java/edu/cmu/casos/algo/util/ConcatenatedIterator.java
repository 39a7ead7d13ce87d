package edu.cmu.casos.algo.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates over several iterators in turn, as if they were one.
 */
public class ConcatenatedIterator<T> implements Iterator<T> {
    /**
     * The list is iterated once, from construction on.
     */
    private final Iterator<Iterator<T>> iterators;
    private Iterator<T> current;

    public ConcatenatedIterator(List<Iterator<T>> iterators) {
        this.iterators = iterators.iterator();
    }

    public boolean hasNext() {
        // Empty iterators are skipped until one with elements is found or none is left.
        while ((current == null || !current.hasNext()) && iterators.hasNext()) {
            current = iterators.next();
        }
        // current stays null only when the list held no iterators.
        return current != null && current.hasNext();
    }

    public T next() {
        // hasNext also moves past empty iterators, so next never reads from an exhausted one.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return current.next();
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
