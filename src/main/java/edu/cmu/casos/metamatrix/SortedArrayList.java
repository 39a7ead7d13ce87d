package edu.cmu.casos.metamatrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * An ArrayList that enforces a sort order.  This is for sorted Array search and is NOT a general sorted collection
 * @param <T>
 */
public class SortedArrayList<T> extends ArrayList<T> {

    private Comparator<T> comparator = null;

    /**
     * Construct a sorted array list.  Please note that a status of true will be returned if an elment is
     * replaced by add(T e).  If an arbitrary ordering is required where duplicate and/or identical entries are required
     * it is recommended to use the default comparator (which orders by hashcode)
     * @param size
     * @param comparator
     */
    public SortedArrayList(int size, Comparator<T> comparator) {
        super(size);
        this.comparator = comparator;
    }

    /**
     * Constructs a sorted array list that orders by hashcode.
     * @param size
     */
    public SortedArrayList(int size) {
        // Default ordering by hashCode; two distinct elements with equal hash codes count as the
        // same slot, so adding one replaces the other.
        this(size, (Comparator<T>)new Comparator<T>() {
           @Override
		public int compare(T o1, T o2) {
               return Integer.compare(o1.hashCode(), o2.hashCode());
           }
        });
    }

    public SortedArrayList() {
        this(10);
    }

    /**
     * @param comparator the comparator to set
     */
    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public boolean add(T el) {
        // Relies on the list already being sorted by the current comparator; changing the
        // comparator after elements are added makes later searches unreliable.
        int idx = Collections.binarySearch(this, el, comparator);
        if (idx >= 0) {
            // An element that compares equal replaces the existing one instead of being inserted,
            // so no duplicates are kept under the comparator.
            super.set(idx, el);
        } else {
            //+1 past our insert point
            //-1 since zero based
            super.add(-idx-1, el);
        }

        // Returns true even when an existing entry was replaced.
        return true;
    }

    /**
     * Find the index of the element in the list
     * @param el
     * @return the index of the element, or null if it is not present
     */
    public Integer find(T el) {
        int idx = Collections.binarySearch(this, el, comparator);
        // Returns null rather than -1, so callers must test for null before unboxing.
        return idx >= 0 ? idx : null;
    }

    @Override
    public boolean addAll(Collection<? extends T> el) {
        for (T t : el) {
            add(t);
        }
        return true;
    }

    @Override
    public void add(int pos, T el) {
        // Inserting at a given position would break the sort order, so positional inserts are
        // refused.
        throw new UnsupportedOperationException();
    }

    @Override
    public T set(int pos, T el) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(Object o) {
        Integer pos = find((T)o);
        if (pos != null) {
            // Calls remove by index; passing the Integer itself would call remove(Object) and
            // recurse into this method.
            super.remove(pos.intValue());
            return true;
        }
        return false;
    }

    /**
     * @param args
     */
    public static void main(String[] args) {
        SortedArrayList<Integer> sl = new SortedArrayList<Integer>();
        sl.add(5);
        sl.add(-1);
        sl.add(7);
        System.out.println(sl);
        sl.add(3);
        System.out.println(sl);
        sl.clear();
        System.out.println(sl);
        sl.add(9);
        sl.add(9);
        System.out.println(sl);
    }
}
