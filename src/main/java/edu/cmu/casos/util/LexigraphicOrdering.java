/*
 * Holds an element-by-element list equality check: equals steps both iterators together and
 * returns false at the first unequal pair, or when either list runs out before the other.
 */
package edu.cmu.casos.util;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LexigraphicOrdering<T extends Comparable<T>> implements
		Comparator<List<T>> {

	@Override
	public int compare(List<T> l1, List<T> l2) {
		return 0;
	}
	
	public boolean equals(List<T> l1, List<T> l2) {
		Iterator<T> it1 = l1.iterator();
		Iterator<T> it2 = l2.iterator();
		while (it1.hasNext()) {
			if (!it2.hasNext()) return false;
			if (!it1.next().equals(it2.next())) return false;
		}
		if (it2.hasNext()) return false;
		return true;
	}

}
