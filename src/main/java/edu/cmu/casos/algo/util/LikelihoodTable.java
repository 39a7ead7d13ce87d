/*
 * Collects unnormalized likelihoods per value with their running sum, the values tied at the
 * maximum, and a cumulative partition that draw samples proportionally.
 */
package edu.cmu.casos.algo.util;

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
    double total = 0;

    SortedMap<Double, ValueType> partitionMap = new TreeMap<Double,ValueType>();
    Map<ValueType, Double> likelihoodMap = new HashMap<ValueType,Double>();
    List<ValueType> maxLikelihoodValues = new ArrayList<ValueType>();
    double maxLikelihood = - Double.MAX_VALUE;

    public String toString() {
        return likelihoodMap.toString();
    }

    public LikelihoodTable() {}

    public LikelihoodTable(long randomSeed) {
        this();
        random.setSeed(randomSeed);
    }

    /**
     * Each value is keyed at the total before its own likelihood, owning the span up to the next
     * key: A with 2 then B with 3 gives keys 0 and 2, total 5.
     */
    public void addLikelihood(ValueType v, Double likelihood) {
        partitionMap.put(total, v);
        likelihoodMap.put(v, likelihood);
        // A new maximum empties the tie list, and the equality test below then re-adds this value.
        if (likelihood > maxLikelihood) {
            maxLikelihood = likelihood;
            maxLikelihoodValues.clear();
        }
        if (likelihood == maxLikelihood) {
            maxLikelihoodValues.add(v);
        }
        total += likelihood;
    }

    public List<ValueType> getMaxLikelihoodValues() {
        return maxLikelihoodValues;
    }

    public double getLikelihood(ValueType v) {
        if (likelihoodMap.containsKey(v)) {
            return likelihoodMap.get(v);
        }
        return 0.0;
    }

    public double getZ() {
        return total;
    }

    public double localProbability(ValueType v) {
        Double prob = likelihoodMap.get(v);
        if (prob == null) {
            return 0.0;
        } else {
            return prob / total;
        }
    }

    public Set<ValueType> nonzeroValues() {
        return likelihoodMap.keySet();
    }

    public ValueType draw() {
        // headMap keeps keys below location, so its last key starts the owning span: location 3.1
        // picks B, while location 0 leaves it empty and returns the first value.
        double location = random.nextDouble() * total;
        SortedMap tail = partitionMap.headMap(location);
        if (tail.size() == 0) {
            return partitionMap.get(partitionMap.firstKey());
        } else {
            return (ValueType) tail.get(tail.lastKey());
        }
    }
}
