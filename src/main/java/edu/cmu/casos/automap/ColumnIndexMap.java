/*
 * Gives each column name a position in the order names are added, matching names without regard to
 * case. It can also turn the mapping back into a header array.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.automap.conceptmap.StandardProperty;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Maps column names to integers
 */
public class ColumnIndexMap {
    // Match column names case-insensitive
    private final Map<String, Integer> map = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Empty names are skipped and take no index, so [id, , name] maps id to 0 and name to 1, not
     * 2. A repeated name, in any case, makes add throw.
     */
    public void initialize(String[] columnHeader) throws Exception {
        clear();
        for (String string : columnHeader) {
            if (!string.isEmpty()) {
                add(string);
            }
        }
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        this.map.clear();
    }

    public Set<String> getKeySet() {
        return map.keySet();
    }

    /**
     * Entries iterate in case-insensitive alphabetical order, so each key is placed by its stored
     * index rather than by iteration order.
     */
    public String[] createColumnHeader() {
        String[] header = new String[this.size()];
        for (Map.Entry<String, Integer> entry : this.map.entrySet()) {
            header[entry.getValue()] = entry.getKey();
        }
        return header;
    }

    /**
     * Add an explicit column define the index.
     * USE with care INSERTING UNDEFINED column keys could lead to problems.
     */
    public void add(String key) throws Exception {
        if (this.map.containsKey(key)) {
            throw new Exception("Thesaurus column index map already contains a column with name: " + key);
        }
        // The new index is the current size, which keeps the indices at 0 to size-1 with no gaps.
        this.map.put(key, this.map.size());
    }

    public void unionAll(Collection<String> collection) {
        for (String key : collection) {
            // Keys already present in any case are skipped here, so add does not throw for them.
            if (!this.map.containsKey(key)) {
                try {
                    this.add(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public boolean contains(String key) {
        return this.map.containsKey(key);
    }


    /**
     * return the column position for the given column else -1.
     */
    public Integer getIndex(String key) {
        Integer value = map.get(key);
        return value == null ? -1 : value;
    }

    /**
     * return the column position for the given column else null.
     */
    public Integer getIndexOrNull(String key) {
        return map.get(key);
    }

    public Set<Map.Entry<String, Integer>> getEntrySet() {
        return this.map.entrySet();
    }

    public Integer getIndexOrNull(StandardProperty property) {
        // Returns the index of the first key, in case-insensitive alphabetical order, that the
        // property accepts.
        for (Map.Entry<String, Integer> entry : getEntrySet()) {
            if (property.isMatchingId(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
