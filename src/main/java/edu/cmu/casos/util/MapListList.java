/*
 * HashMap from a key to a list of lists. This put overloads the inherited one: it appends the
 * given list to the key's lists, creating them on first use, and returns that list of lists.
 */
package edu.cmu.casos.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapListList<Key,T> extends HashMap<Key,List<List<T>>> {
	public Object put(Key key, List<T> listT) {
		List<List<T>> r = super.get(key);
		if (r == null) r = new ArrayList<List<T>>();
		r.add(listT);
		super.put(key, r);
		return r;
	}

}
