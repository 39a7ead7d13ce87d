/*
 * Matches a pair of rows when the cell at one column index of the first row is in xRange and the
 * cell at that index of the second row is in yRange.
 */
package edu.cmu.casos.OraUI.importdatawizard.matchQuery;

import java.util.Set;

public class RangePredicate extends Predicate<String[]> {
	private int index;
	private Set<String> xRange;
	private Set<String> yRange;

	public RangePredicate(int index, Set<String> xRange, Set<String> yRange) {
		this.index = index;
		this.xRange = xRange;
		this.yRange = yRange;
	}

	@Override
	public boolean evaluate(String[] x, String[] y) {
		// A row too short to have the index never matches.
		if (index < x.length && index < y.length) {
			return xRange.contains(x[index]) && yRange.contains(y[index]);
		} else {
			return false;
		}
	}

	@Override
	public boolean isSymmetric() {
		// Equal size together with containment means both sets hold the same values, so swapping
		// the two rows cannot change the result.
		return (xRange.containsAll(yRange) && xRange.size() == yRange.size());
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
