package edu.cmu.casos.util;

import gnu.trove.map.hash.THashMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Maintains a list of unique items, assigning an unique index to each item. The index to item association can be
 * retrieved with {@link #get} and {@link #putOrGet(Object)}.
 *
 *
 * @param <Key> Type of the object contained in the map's keys.
 */
public class IndexMap<Key> {

    /**
     * Indexes run 0..size()-1 in the order keys were first put, because each new key gets the size
     * before insertion.
     */
    private final Map<Key, Integer> map;

    public IndexMap() {
        this.map = new THashMap<>();
    }

    public IndexMap(Collection<Key> keys) {
        this();
        this.put(keys);
    }

    /**
     * The given map is used directly. Its values are not checked, so new keys still get size(),
     * which collides with existing values unless those are exactly 0..n-1.
     */
    public IndexMap(Map<Key, Integer> keyMap) {
        this.map = keyMap;
    }

    public void clear() {
        this.map.clear();
    }

    public void put(Iterable<Key> keys) {
        for (Key k : keys) {
            put(k);
        }
    }

    public void put(Key[] array) {
        for (Key i : array) {
            put(i);
        }
    }

    /**
     * Returns true if <code>key</code> is a new key added to the map. Returns false if <code>key</code> was not added.
     *
     * @param key
     * @return Returns true if <code>key</code> is a new key added to the map. Returns false if <code>key</code> was not added.
     */

    public boolean put(Key key) {
        Integer val = map.get(key);
        if (val == null) {
            // The first key gets 0 and the second gets 1. Nothing is removed, so an index is never
            // reused.
            map.put(key, map.size());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Puts and returns the index of the given <code>key</code> if it was not already in the map, returns the index of the
     * given <code>key</code> otherwise.
     *
     * @param key
     * @return Puts and returns the index of the given <code>key</code> if it was not already in the map, returns
     * the index of the given <code>key</code> otherwise.
     */
    public int putOrGet(Key key) {
        Integer val = map.get(key);
        if (val == null) {
            val = map.size();
            map.put(key, val);
        }

        return val;
    }


    /**
     * Unlike putOrGet, a key that is already present is an error here.
     */
    public Integer putNew(Key key) throws Exception {
        Integer val = map.get(key);
        if (val != null) {
            throw new Exception("Key already exists: " + key);
        }
        val = map.size();
        map.put(key, val);
        return val;
    }

    /**
     * Returns the index for the given <code>key</code> otherwise null.
     *
     * @param key
     * @return Returns the index for the given <code>key</code> otherwise null.
     */
    public Integer getIndex(Key key) {
        return map.get(key);
    }

    /**
     * Gets the index for the given {@code key}.
     *
     * @param key
     * @return Gets the index for the given {@code key}.
     * @throws Exception if key does not exist in the map.
     */
    public int get(Key key) throws Exception {
        Integer val = map.get(key);
        if (val == null) {
            throw new Exception("Key does not exist " + key);
        }

        return val;
    }

    public boolean containsKey(Key key) {
        return getIndex(key) != null;
    }

    /**
     * A view of the backing map. Removing through it leaves a gap, and a later put then repeats an
     * existing index.
     */
    public Set<Key> keySet() {
        return map.keySet();
    }

    /**
     * See {@link Map#entrySet()}
     *
     * @return See {@link Map#entrySet()}
     */
    public Set<Map.Entry<Key, Integer>> entrySet() {
        return this.map.entrySet();
    }

    /**
     * See {@link Map#size()}
     *
     * @return See {@link Map#size()}
     */
    public int size() {
        return this.map.size();
    }

}
