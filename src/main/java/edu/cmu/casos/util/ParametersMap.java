package edu.cmu.casos.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named parameters for a computation, kept in the order they were put. The native computations read
 * them as a flat array of key and value strings (see {@link #toStringArray()}).
 */
public class ParametersMap<Key> extends LinkedHashMap<Key, Object> {

    public boolean has(Key key) {
        return containsKey(key);
    }

    public boolean getBoolean(Key key, boolean defaultValue) {
        Object value = get(key);
        // Only "true", in any case, gives true. Any other present value gives false, not the
        // default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }

    /**
     * Key, value, key, value ... as strings, in put order.
     */
    public String[] toStringArray() {
        // For example, {a=1, b=true} gives ["a","1","b","true"]. A null key or value becomes
        // "null", and the length is always even.
        List<String> params = new ArrayList<String>();
        for (Map.Entry<Key, Object> entry : entrySet()) {
            params.add(String.valueOf(entry.getKey()));
            params.add(String.valueOf(entry.getValue()));
        }
        return params.toArray(new String[0]);
    }
}
