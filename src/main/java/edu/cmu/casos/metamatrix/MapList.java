package edu.cmu.casos.metamatrix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Map from a key to the list of values put under it, in the order the keys were first put.
 */
public class MapList<K, V> {

	private final Map<K, List<V>> map = new LinkedHashMap<K, List<V>>();

	public void put(K key, V value) {
		get(key).add(value);
	}

	public void put(K key, List<V> values) {
		get(key).addAll(values);
	}

	/**
	 * The live list of the key's values, made empty on first use.
	 */
	public List<V> get(K key) {
		// Looking a key up stores an empty list for it, so a bare get adds the key to keySet and
		// entrySet.
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
		}
		return list;
	}

	public Set<K> keySet() {
		return map.keySet();
	}

	public Set<Map.Entry<K, List<V>>> entrySet() {
		return map.entrySet();
	}

	/**
	 * All values of all keys, key by key.
	 */
	public List<V> values() {
		// A new list on each call: changing it leaves the map as it is.
		List<V> all = new ArrayList<V>();
		for (List<V> list : map.values()) all.addAll(list);
		return all;
	}

	public void clear() {
		map.clear();
	}
}
