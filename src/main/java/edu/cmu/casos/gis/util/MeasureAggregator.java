package edu.cmu.casos.gis.util;

/**
 * For each method of measure aggregation, provide an enum entry that can be used
 * to apply the aggregation method.
 */
public enum MeasureAggregator {

	/**
	 * Adds all values; the sum of no values is zero.
	 */
	SUM {
		@Override
		public double computeAggregateValue(double[] values) {
			// An empty array gives 0.0, and any NaN value makes the sum NaN.
			double sum = 0.0;
			for (double value : values) {
				sum += value;
			}
			return sum;
		}
	};

	/**
	 * Each constant supplies its own rule.
	 */
	public abstract double computeAggregateValue(double[] values);
}
