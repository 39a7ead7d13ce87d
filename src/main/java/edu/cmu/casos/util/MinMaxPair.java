/*
 * Mutable holder for an int min and max; the constructor does not check that min ≤ max.
 */
package edu.cmu.casos.util;

public class MinMaxPair {
	public int min, max;
	public MinMaxPair(int min, int max) {
		this.min = min;
		this.max = max;
	}
}
