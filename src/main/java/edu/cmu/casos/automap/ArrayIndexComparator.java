package edu.cmu.casos.automap;

import java.util.Comparator;

/**
 * Orders the indexes of an array by the values they point at, ascending.
 */
public class ArrayIndexComparator<T extends Comparable<T>> implements Comparator<Integer> {

	/**
	 * Held by reference: changing the array changes the ordering.
	 */
	private final T[] array;

	public ArrayIndexComparator(T[] array) {
		this.array = array;
	}

	public Integer[] createIndexArray() {
		Integer[] indexes = new Integer[array.length];
		for (int i = 0; i < array.length; i++)
			indexes[i] = i;
		return indexes;
	}

	public int compare(Integer index1, Integer index2) {
		// Sorting createIndexArray() with this gives {1,2,0} for {"c","a","b"}.
		return array[index1].compareTo(array[index2]);
	}
}
