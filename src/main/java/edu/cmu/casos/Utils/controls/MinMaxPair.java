/*
 * Mutable int range holder; the constructor takes min first, then max.
 */
package edu.cmu.casos.Utils.controls;

public class MinMaxPair{
	public int max;
	public int min;
	
	public MinMaxPair(int min, int max) {
		this.max = max;
		this.min = min;
	}

}
