/*
 * Matches a row pair when x's value in the indexed column is in xRange and y's value is in yRange.
 * Rows too short to have that column never match.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.matchquery;

import java.util.Set;

public class RangePredicate extends Predicate<String[]>
{
	private int index;
	private Set<String> xRange;
	private Set<String> yRange;

	public RangePredicate(int index, Set<String> xRange, Set<String> yRange)
	{
		this.index = index;
		this.xRange = xRange;
		this.yRange = yRange;
	}


	public boolean evaluate(String[] x, String[] y)
	{
		if (index >= x.length || index >= y.length) return false;
		return (xRange.contains(x[index]) && yRange.contains(y[index]));
	}

	public boolean isSymmetric()
	{
		// Symmetric when both sets hold the same values: for example, {a, b} and {b, a} are
		// symmetric, but {a, b} and {a} are not.
		return (xRange.containsAll(yRange) && xRange.size() == yRange.size());
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}
}
