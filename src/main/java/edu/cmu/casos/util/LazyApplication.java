/*
 * Read-only list view that calls evaluate on the backing element at every get, with no caching, so
 * its size and contents follow later changes to inList.
 */
package edu.cmu.casos.util;

import java.util.AbstractList;
import java.util.List;

public abstract class LazyApplication<I, O> extends AbstractList<O> {
	List<I> inList;
	public abstract O evaluate(I in);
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
