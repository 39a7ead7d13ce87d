package edu.cmu.casos.gis.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A generic aggregator.
 * 
 * @param <T>
 *            the object type to be aggregated
 */
public abstract class Aggregator<T> {
	/**
	 * Appends the given value to the aggregated value to be computed.
	 * 
	 * @param value
	 */
	public abstract void appendValue(T value);

	/**
	 * Computes and returns the aggregated value.
	 */
	public abstract T computeAggregateValue();

	/**
	 * Returns an aggregated value of the given objects.
	 * 
	 * @param objectsToAggregate
	 * @return the aggregated value
	 */
	public T computeAggregateValue(List<T> objectsToAggregate) {
		// Values go on top of whatever this instance already holds, so reusing an instance mixes
		// inputs.
		for (T object : objectsToAggregate) {
			this.appendValue(object);
		}
		return this.computeAggregateValue();
	}

	/**
	 * Each call to newAggregator gives a fresh instance, so every aggregation starts empty.
	 */
	public enum Type {
		/**
		 * See {@link Mean}.
		 */
		Mean {
			@Override
			public Aggregator newAggregator() {
				return new Mean();
			}
		},
		/**
		 * See {@link Mode}.
		 */
		Mode {
			@Override
			public Aggregator newAggregator() {
				return new Mode<>();
			}
		},
		/**
		 * See {@link Median}.
		 */
		Median {
			@Override
			public Aggregator newAggregator() {
				return new Median<>();
			}
		},
		/**
		 * See {@link Sum}.
		 */
		Sum {
			@Override
			public Aggregator newAggregator() {
				return new Sum();
			}
		};

		/**
		 * @return a new instance of the aggregator corresponding to this type
		 */
		public abstract Aggregator newAggregator();
	};

	/**
	 * 
	 * Aggregates a list of values by computing the sum. The sum of an empty
	 * list of values is zero.
	 */
	public static class Sum extends Aggregator<Number> {

		private double sum = 0.0;

		@Override
		public void appendValue(Number value) {
			if (value == null)
				return;
			sum += value.doubleValue();
		}

		@Override
		public Number computeAggregateValue() {
			return sum;
		}
	}

	/**
	 * Aggregates a list of values by sorting them and selecting the middle
	 * value. For an even number of values the upper of the two middle values
	 * is returned. The given list is sorted in place, and <code>null</code>
	 * values appended one by one are ignored.
	 * 
	 * @param <K>
	 */
	public static class Median<K extends Comparable<K>> extends Aggregator<K> {

		private ArrayList<K> list = new ArrayList<K>();

		@Override
		public K computeAggregateValue(List<K> objectsToAggregate) {
			Collections.sort(objectsToAggregate);
			return objectsToAggregate.get(objectsToAggregate.size() / 2);
		}

		@Override
		public void appendValue(K value) {
			if (value == null)
				return;
			list.add(value);
		}

		@Override
		public K computeAggregateValue() {
			// An empty list returns null.
			if (list.isEmpty())
				return null;
			Collections.sort(list);
			return list.get(list.size() / 2);
		}
	}

	/**
	 * Aggregates a list of values by computing the mean. The order of the
	 * values is irrelevant. The mean of an empty list of values is zero.
	 * Values that are <code>null</code> count towards the number of values but
	 * add nothing to the sum.
	 */
	public static class Mean extends Aggregator<Number> {

		private double sum = 0.0;

		private int count = 0;

		@Override
		public void appendValue(Number value) {
			// The count goes up before the null check, so nulls pull the mean down. Appending 4
			// and null gives 4/2 = 2.
			count++;
			if (value == null)
				return;
			sum += value.doubleValue();
		}

		@Override
		public Number computeAggregateValue() {
			// Returning 0.0 avoids 0/0 for empty input.
			if (count == 0)
				return 0.0;
			return sum / (double) count;
		}
	}

	/**
	 * Aggregates a list of values by computing the mode. The order of the
	 * values is irrelevant. <code>null</code> values are <b>not considered</b>.
	 * If there is a tie, any one of the values with the maximum count is
	 * returned.
	 * 
	 * @param <K>
	 */
	public static class Mode<K> extends Aggregator<K> {

		/**
		 * Counting depends on the keys' equals and hashCode.
		 */
		private HashMap<K, Integer> typeMap = new HashMap<K, Integer>();

		@Override
		public void appendValue(K value) {
			// we exclude null values
			if (value == null)
				return;
			Integer count = typeMap.get(value);
			if (count == null) {
				count = 0;
			}
			typeMap.put(value, count + 1);
		}

		@Override
		public K computeAggregateValue() {
			K aggregate = null;
			// Starting below any real count means the first key is always taken. Ties go to
			// whichever key the HashMap iterates first, and an empty map returns null.
			int maxCount = -1;
			for (Iterator<K> keyIterator = typeMap.keySet().iterator(); keyIterator
					.hasNext();) {
				K label = keyIterator.next();
				int count = typeMap.get(label);
				if (count > maxCount) {
					maxCount = count;
					aggregate = label;
				}
			}
			return aggregate;
		}

	}
}
