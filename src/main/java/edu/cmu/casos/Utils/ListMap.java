package edu.cmu.casos.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A map from each key to the list of the values put under it, in the order they were put; get
 * returns that list, or null for a key never put.
 */
public class ListMap extends LinkedHashMap<Object, Object> {
    /**
     * Unlike Map.put, this returns the key's whole list after the add, never a replaced value.
     */
    @Override
    public Object put(Object key, Object value) {
        List<Object> values = (List<Object>) get(key);
        if (values == null) {
            values = new ArrayList<Object>();
            // super.put stores the new list directly, skipping this override.
            super.put(key, values);
        }
        values.add(value);
        return values;
    }
}
