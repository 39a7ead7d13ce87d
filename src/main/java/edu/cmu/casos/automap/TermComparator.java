package edu.cmu.casos.automap;

import java.util.Comparator;

/**
 * Orders NumberofWords objects by descending length.
 */

class TermComparator implements Comparator {
	/**
	 * Compare the length of 2 strings
	 * @param o1 Object of type NumberofWords
	 * @param o2 Object of type NumberofWords
	 * @return an int that is negative/positive/zero if the length of the first
	 *         is greater/lesser/same as the length of the second.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		//casting a Object as NumberofWords object and accessing the method
		int x = ((NumberofWords) o1).getLength();
		int y = ((NumberofWords) o2).getLength();
		
		// Longer terms sort first; equal lengths compare as 0, so a stable sort keeps their
		// incoming order.
		if (x > y)
			return -1;
		else if (x < y)
			return 1;
		else
			return 0;
	}
}
