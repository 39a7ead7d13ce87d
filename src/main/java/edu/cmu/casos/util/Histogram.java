/*
 * Counts occurrences of keys in a Trove object-to-int map, with a separate counter for blank
 * entries that never enters the map. Every count change goes through add, so a new key starts at
 * the amount given. Readers either walk the map unordered via foreachEntry, or call entries, which
 * uses the stored key class to return sorted keys with frequencies in matching positions.
 */
package edu.cmu.casos.util;

import edu.cmu.casos.metamatrix.AlphanumStringComparator;

import gnu.trove.map.hash.TObjectIntHashMap;
import gnu.trove.procedure.TObjectIntProcedure;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Histogram<Key> {
    public static interface IForEach<Key> {
        void entry(Key token, int freq);
    }

    /**
     * Needed only by entries, to create a Key[] of the right runtime type for map.keys.
     */
    private final Class<Key> keyClass;

    public Histogram(Class<Key> keyClass) {
        this.keyClass = keyClass;
    }

    private final TObjectIntHashMap<Key> map = new TObjectIntHashMap<Key>();

    public void clear() {
        map.clear();
        blankCount = 0;
    }

    public void foreachEntry(final IForEach<Key> foreach) {
        map.forEachEntry(new TObjectIntProcedure<Key>() {
            // Returning true tells Trove to keep iterating, so every entry reaches the callback.
            public boolean execute(Key key, int value) {
                foreach.entry(key, value);
                return true;
            }
        });
    }

    public void increment(Collection<Key> coll) {
        if (coll != null) {
            for (Key k : coll) {
                increment(k);
            }
        }
    }

    private int blankCount = 0;

    public void incrementBlank() {
        blankCount++;
    }

    public int getBlankCount() {
        return blankCount;
    }

    public int increment(Key token) {
        return add(token, 1);
    }

    public int add(Key token, int amount) {
        // Adds amount to an existing count, or stores amount for a new key, and returns the
        // resulting count; e.g. add(k,3) then add(k,-1) leaves 2, and decrement on an unseen key
        // stores -1.
        return map.adjustOrPutValue(token, amount, amount);
    }

    public void decrement(Key token) {
        this.add(token, -1);
    }

    public void put(Key k, Integer value) {
        map.put(k, value);
    }

    public int getCount(Key token) {
        Integer i = map.get(token);
        return i == null ? 0 : i;
    }

    /**
     * Sums the map values only, so blanks counted by incrementBlank are excluded.
     */
    public int getTotalCount() {
        int sum = 0;
        for (int i : getCounts()) {
            sum += i;
        }
        return sum;
    }

    public List<Key> getKeys() {
        final List<Key> keys = new ArrayList<Key>(map.size());
        foreachEntry(new IForEach<Key>() {
            @Override
            public void entry(Key v, int i) {
                keys.add(v);
            }
        });

        return keys;

    }

    public int[] getCounts() {
        return map.values();
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        foreachEntry(new IForEach<Key>() {
            @Override
            public void entry(Key s, int i) {
                stringBuilder.append(s + " : " + i);
                stringBuilder.append("\r\n");
            }
        });
        return stringBuilder.toString();
    }

    public int getKeyCount() {
        return map.size();
    }

    public static class Entries<Key> {
        public Key[] keys;
        public int[] frequencies;

        public void foreach(IForEach<Key> forEach) {
            for (int i = 0; i < keys.length; i++) {
                forEach.entry(keys[i], frequencies[i]);
            }
        }

        public int size() {
            return keys == null ? 0 : keys.length;
        }

    }

    public Entries<Key> entries() {
        Entries<Key> ret = new Entries<Key>();
        Object karray = Array.newInstance(keyClass, this.getKeyCount());
        ret.keys = map.keys((Key[]) karray);
        // Non-String keys are sorted by natural order and must be Comparable; e.g. counts {3:1,
        // 1:4} give keys [1, 3] and frequencies [4, 1].
        if (keyClass.equals(String.class)) {
            String[] strArray = (String[]) ret.keys;
            Arrays.sort(strArray, new AlphanumStringComparator());
        } else {
            Arrays.sort((Object[]) ret.keys);
        }
        ret.frequencies = new int[ret.keys.length];
        for (int i = 0; i < ret.keys.length; i++)
            ret.frequencies[i] = map.get(ret.keys[i]);
        return ret;
    }
}
