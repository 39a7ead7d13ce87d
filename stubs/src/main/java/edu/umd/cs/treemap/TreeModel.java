/* Stand-in for the University of Maryland treemap library (edu.umd.cs.treemap), which no registry
 * serves: only the members the block map calls, doing the real squarified layout. */
package edu.umd.cs.treemap;

/** The sizes of the items a treemap shows; the array is read each time the map is laid out. */
public class TreeModel {
	protected double[] sizes = new double[0];
	protected int count;

	public double[] getSizes() {
		return sizes;
	}

	public int getCount() {
		return Math.min(count, sizes.length);
	}
}
