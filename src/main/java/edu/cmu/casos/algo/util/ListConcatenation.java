/*
 * Joins several lists into one read-only view, mapping each non-empty sublist's start offset to it
 * so get finds the owner with one floor lookup.
 */
package edu.cmu.casos.algo.util;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

public class ListConcatenation<T> extends AbstractList<T> {
    List<List<T>> subLists;

    TreeMap<Integer, List<T> > startMap;

    int size;

    private void init() {
        size = 0;
        startMap = new TreeMap<Integer, List<T>>();
        for (List<T> sublist : subLists) {
            // An empty sublist would share its start with the next one and overwrite that map
            // entry.
            if (sublist.size() == 0) continue;
            startMap.put(size, sublist);
            size += sublist.size();
        }
    }

    public ListConcatenation(List<T>... items) {
        subLists = Arrays.asList(items);
        init();
    }

    public ListConcatenation(List<List<T>> lists) {
        subLists = lists;
        init();
    }

    @Override
    public T get(int index) {
        if (index < 0 || index >= size) {
            throw new NoSuchElementException();
        }
        // Finds the greatest start at or below index: with sizes 2 and 3, index 3 gives start 2
        // and inner index 1.
        Map.Entry<Integer, List<T>> entry = startMap.lowerEntry(index + 1);
        List<T> subList = entry.getValue();
        int innerIndex = index - entry.getKey();
        return subList.get(innerIndex);
    }

    @Override
    public int size() {
        return size;
    }
}
