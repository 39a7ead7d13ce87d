/*
 * Keeps a running count, sum, sum of squares, min, max and binary flag, so mean, variance and
 * range come out without storing values. Two instances merge by adding their totals.
 */
package edu.cmu.casos.measures.incremental;

public class IncrementalStatistics {
	protected long len;
	protected double min;
	protected double max;
	protected double sum;
	protected double sumOfSquares;
	protected boolean binary;

	public IncrementalStatistics() {
		clear();
	}


	public IncrementalStatistics(long len, double min, double max, double sum, double sumOfSquares, boolean binary) {
		this.len = len;
		this.min = min;
		this.max = max;
		this.sum = sum;
		this.sumOfSquares = sumOfSquares;
		this.binary = binary;
	}
	
	public IncrementalStatistics(float[] values) {
		this();
		for (int i=0; i<values.length; ++i) {
			add(values[i]);
		}
	}
	public IncrementalStatistics(double[] values) {
		this();
		for (int i=0; i<values.length; ++i) {
			add(values[i]);
		}
	}
	public IncrementalStatistics(int[] values) {
		this();
		for (int i=0; i<values.length; ++i) {
			add(values[i]);
		}
	}

	/**
	 * The binary flag stays true only while every value is exactly 0 or 1; an empty accumulator
	 * counts as binary.
	 */
	public void add(double value) {
		++len;
		sum += value;
		sumOfSquares += value*value;
		if (value < min) {
			min = value;
		}
		if (value > max) {
			max = value;
		}
		if (value != 0 && value != 1) {
			binary = false;
		}
	}



	/**
	 * Merging an empty instance leaves min and max untouched, since its sentinels cannot beat real
	 * values.
	 */
	public void add(IncrementalStatistics statistics) {
		len += statistics.len;
		sum += statistics.sum;
		sumOfSquares += statistics.sumOfSquares;
		if (statistics.min < min) {
			min = statistics.min;
		}
		if (statistics.max > max) {
			max = statistics.max;
		}
		if (! statistics.binary) {
			binary = false;
		}
	}	
	public void clear() {
		len = 0;
		sumOfSquares = 0;
		sum = 0;

		// These sentinels make the first value added replace both min and max; getMin and getMax
		// return 0 while empty.
		min = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
		binary = true;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o == null  ||  o.getClass() != getClass())
			return false;
		IncrementalStatistics statistics = (IncrementalStatistics)o;
		// A tolerance of 0 means every field must match exactly.
		double d = 0.0;
		if (len != statistics.len)
			return false;
		if (binary != statistics.binary)
			return false;
		if (Math.abs(min - statistics.min) > d)
			return false;
		if (Math.abs(max - statistics.max) > d)
			return false;
		if (Math.abs(sum - statistics.sum) > d)
			return false;
		if (Math.abs(sumOfSquares - statistics.sumOfSquares) > d)
			return false;
		return true;
	}


	/**
	 * Are the values all binary (0 or 1).
	 */
	public boolean isBinary() {
		return binary;
	}

	/**
	 * Are any values non-binary (not 0 or 1).
	 */
	public boolean isWeighted() {
		return ! isBinary();
	}

	public long getCount() {
		return (int) len;
	}

	public double getSum() {
		return sum;
	}

	public double getAverage() {
		return len>0 ? sum/len : 0;
	}

	/**
	 * The mathematical variance
	 */
	public double getVariance()	{
		if (len==0) return 0;
		// Population variance: for values 1 and 3, (2·10 − 16)/4 = 1. A negative result from
		// rounding is clamped to 0.
		double d = (len*sumOfSquares-sum*sum)/(len*len);
		return d>0 ? d : 0;
	}

	public double getSumOfSquares() {
		return sumOfSquares;
	}

	/**
	 * The standard deviation
	 */
	public double getStandardDev() {
		return getVariance()==0 ? 0 : Math.sqrt(getVariance());
	}

	public double getMin() {
		return len>0 ? min : 0.0;
	}		

	public double getMax() {
		return len>0 ? max : 0.0;
	}

	
}
