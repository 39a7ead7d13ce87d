/*
 * Weighted random choice over values. addLikelihood records each value's weight and adds it to the
 * running total zSum. It also stores the total reached before that value as the start of the
 * value's interval in partitionMap. draw picks a uniform point in [0, zSum) and returns the value
 * whose interval start is the greatest key below that point. The table also tracks the values tied
 * for the highest weight.
 */
package edu.cmu.casos.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class LikelihoodTable<ValueType> {
	Random random = new Random();
	double zSum = 0;
	SortedMap<Double,ValueType> partitionMap =
		new TreeMap<Double,ValueType>();
	Map<ValueType,Double> likelihoodMap = 
		new HashMap<ValueType,Double>();
	List<ValueType> maxLikelihoodValues = new ArrayList<ValueType>();
	/**
	 * Starting at -Double.MAX_VALUE makes the first added likelihood, even a negative one, the
	 * maximum.
	 */
	double maxLikelihood = -Double.MAX_VALUE;
	public String toString() {
		return likelihoodMap.toString();
	}
	public LikelihoodTable() {
	}
	public LikelihoodTable(long seed) {
		this();
		random.setSeed(seed);
	}
	public void addLikelihood(ValueType vt, Double likelihood) {
		// Example: adding a with 2 and then b with 3 gives keys 0→a and 2→b, with zSum 5. A value
		// added with weight 0 shares its key with the next value, which overwrites it here.
		partitionMap.put(zSum,vt);
		likelihoodMap.put(vt, likelihood);
		if (likelihood > maxLikelihood) {
			maxLikelihood = likelihood;
			maxLikelihoodValues.clear();
		}
		// A new maximum has already cleared the list, so the list holds only values equal to the
		// highest weight seen so far.
		if (likelihood == maxLikelihood) maxLikelihoodValues.add(vt);
		zSum += likelihood;
	}
	public List<ValueType> getMaxLikelihoodValues() {
		return maxLikelihoodValues;
	}
	public double getLikelihood(ValueType vt) {
		if (likelihoodMap.containsKey(vt)) return likelihoodMap.get(vt);
		return 0;
	}
	public double getZ() {
		return zSum;
	}
	public double localProbability(ValueType vt) {
		Double d = likelihoodMap.get(vt);
		if (d == null) return 0.0;
		return d / zSum;
	}
	public Set<ValueType> nonzeroValues() {
		return likelihoodMap.keySet();
	}
	public ValueType draw() {
		double r = random.nextDouble() * zSum;
		// headMap is strictly below r, so r = 0 gives an empty head and the first key's value is
		// returned. With r = 3.1 in the example above, the head is {0, 2} and b is returned. An
		// empty table fails at firstKey.
		SortedMap<Double, ValueType> head = partitionMap.headMap(r);
		if (head.size() == 0) return partitionMap.get(partitionMap.firstKey());
		return head.get(head.lastKey());
	}
}
