/*
 * Read-only list that shows several lists end to end. init records each nonempty sublist under its
 * starting index in startMap and computes size once, so later resizing of a sublist is not
 * reflected. get finds the sublist with the greatest start at or below the index.
 */
package edu.cmu.casos.util;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

public class ListConcatenation<T> extends AbstractList<T> {
	
	List<List<T>> subLists;
	TreeMap<Integer, List<T>> startMap;
	int size;
	
	private void init() {
		size = 0;
		startMap = new TreeMap<Integer, List<T>>();
		for (List<T> subList : subLists) {
			// Skipping empty lists keeps every start key unique to a list that actually holds the
			// index.
			if (subList.size() == 0) continue;
			startMap.put(size, subList);
			size += subList.size();
		}
	}
	
	public ListConcatenation(List<T>... lists) {
		subLists = Arrays.asList(lists);
		init();
	}
	
	public ListConcatenation(List<List<T>> subLists) {
		this.subLists = subLists;
		init();
	}

	@Override
	public T get(int index) {
		if (index < 0 ||
				index >= size)
			throw new NoSuchElementException();
		// lowerEntry(index+1) is the greatest start ≤ index; with sublist sizes 2 and 3 the starts
		// are 0 and 2, so index 3 maps to the second list at offset 1.
		Map.Entry<Integer, List<T>> subListEntry = startMap.lowerEntry(index+1);
		List<T> subList = subListEntry.getValue();
		int offset = subListEntry.getKey();
		return subList.get(index - offset);
	}

	@Override
	public int size() {
		return size;
	}

}
