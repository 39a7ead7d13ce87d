/* Stand-in for the University of Maryland treemap library (edu.umd.cs.treemap), which no registry
 * serves: only the members the block map calls, doing the real squarified layout. */
package edu.umd.cs.treemap.experiment;

import java.util.Arrays;

import edu.umd.cs.treemap.TreeModel;

/** A flat tree of count leaves whose sizes are the given array. */
public class BalancedTree extends TreeModel {
	public BalancedTree(double[] sizes, int count, int depth) {
		this.sizes = sizes;
		this.count = count;
	}

	/** An array of count sizes, each set to size. */
	public static double[] makeArray(int count, int size) {
		double[] a = new double[count];
		Arrays.fill(a, size);
		return a;
	}
}
