/*
 * Counts occurrences per key in a HashMap and keeps a running total of all quantities added.
 */
package edu.cmu.casos.automap.reltypes.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Counter<K> implements Iterable<Map.Entry<K, Integer>> {
    private HashMap<K, Integer> counts;
    private int total = 0;

    public Counter() {
	counts = new HashMap<K, Integer>();
    }

    public HashMap<K, Integer> getCounts() {
	return counts;
    }

    public Set<K> keySet() {
	return counts.keySet();
    }

    /**
     * Returns the key's new count: inc(a, 2) then inc(a) returns 3 and leaves the total at 3. A
     * negative qty lowers both.
     */
    public int inc(K key, int qty) {
	int total = 0;
	if (counts.containsKey(key)) {
	    total = counts.get(key);
	}
	total += qty;
	counts.put(key, total);
	this.total += qty;
	return total;
    }

    public int inc(K key) {
	return inc(key, 1);
    }

    public void add(K t) {
	inc(t, 1);
    }

    public void put(K t) {
	inc(t, 1);
    }

    public int getTotalCounts() {
	return this.total;
    }

    @Override
    public Iterator<Map.Entry<K, Integer>> iterator() {
	return counts.entrySet().iterator();
    }
}
