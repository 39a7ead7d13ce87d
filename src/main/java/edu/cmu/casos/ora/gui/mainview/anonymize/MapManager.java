/*
 * Keeps a list of maps from original to anonymized strings, each tagged with a nodeset type and an
 * optional id, and reads and writes them as comma-separated tables. Lookups compare type and id
 * without regard to case. get(Nodeset) tries an exact type and id match, then the first map of
 * that type, and finally creates a new map, so it never returns null. load adds to the maps
 * already held rather than replacing them. NodesetMap keeps a set of the values put into it so
 * containsValue answers without scanning the map.
 */
package edu.cmu.casos.ora.gui.mainview.anonymize;

import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapManager
{
    /**
     * Searched in order by every lookup, so the first matching map wins; save also writes maps in
     * this order.
     */
    private ArrayList<NodesetMap> collection = new ArrayList<NodesetMap>();

    /**
     * Returns the live list, so callers see later additions.
     */
    public List<NodesetMap> getAll()
    {
        return collection;
    }

    public void clear()
    {
        collection.clear();
    }

    /**
     * Example: with only a map for type "agent" and id "A1", asking for a nodeset of type agent
     * with id "A2" finds no exact match, so A2 shares A1's map; with no agent map at all, a new
     * one tagged A2 is appended.
     */
    public NodesetMap get(Nodeset nodeset)
    {
        NodesetMap map = get(nodeset.getType(), nodeset.getId());
        if (map != null) {
            return map;
        }
        map = getByType(nodeset.getType());
        if (map != null) {
            return map;
        }
        return create(nodeset.getType(), nodeset.getId());

    }

    /**
     * Throws on the first row that does not have four columns; maps and entries added from earlier
     * rows remain.
     */
    public void load(String path, boolean hasHeaderRow) throws Exception
    {
        ITableReader reader = TableReaderFactory.create(path, ',');
        reader.setHasHeaderRow(hasHeaderRow);
        reader.getHeadersAndAdvanceToFirstDataRow();
        while (reader.advance())
        {
            String[] row = reader.getRow();
            if (row.length != 4) {
                throw new Exception("Anonymized data row must contain four (4) columns.");
            }
            String nodesetType = row[0];
            String nodesetId = row[1];
            if (nodesetType == null) {
                throw new Exception("Anonymized data row must contain a Nodeset Class.");
            }
            NodesetMap map = null;
            if (nodesetId != null) {
                map = get(nodesetType, nodesetId);
            } else if (nodesetType != null) {
                map = getByType(nodesetType);
            }
            if (map == null) {
                map = create(nodesetType, nodesetId);
            }
            // A later row with the same original string overwrites the earlier anonymized value.
            map.put(row[2], row[3]);
        }
        reader.close();
    }

    /**
     * Each line holds the type, then the id when one is set, then the original and anonymized
     * strings.
     */
    public void save(String path) throws FileNotFoundException {
        PrintStream writer = new PrintStream(new File(path));
        writer.println("CLASS TYPE,CLASS ID,ORIGINAL,ANONYMIZED");
        for (NodesetMap nodesetMap : collection) {
            for (Map.Entry<String, String> entry : nodesetMap.getEntrySet()) {
                writer.print(nodesetMap.nodesetType);
                writer.print(',');
                if (nodesetMap.nodesetId != null) {
                    writer.print(nodesetMap.nodesetId);
                    writer.print(',');
                }
                writer.println(entry.getKey() + ',' + entry.getValue());
            }
        }
        writer.close();
    }

    /**
     * Maps without an id never match here; getByType is the lookup that can return them.
     */
    private NodesetMap get(String nodesetType, String nodesetId) {
        for (NodesetMap nodesetMap : collection) {
            if (nodesetMap.nodesetId != null &&
                nodesetMap.nodesetId.equalsIgnoreCase(nodesetId) &&
                nodesetMap.nodesetType.equalsIgnoreCase(nodesetType))
            {
                return nodesetMap;
            }
        }
        return null;
    }

    /**
     * Ignores the id, so it returns the first map of the type whatever id it carries.
     */
    private NodesetMap getByType(String nodesetType) {
        for (NodesetMap nodesetMap : collection) {
            if (nodesetMap.nodesetType != null && nodesetMap.nodesetType.equalsIgnoreCase(nodesetType)) {
                return nodesetMap;
            }
        }
        return null;
    }

    private NodesetMap create(String nodesetType) {
        return create(nodesetType, null);
    }

    /**
     * Appends without checking for an existing map with the same type and id.
     */
    private NodesetMap create(String nodesetType, String nodesetId) {
        NodesetMap map = new NodesetMap();
        map.nodesetId = nodesetId;
        map.nodesetType = nodesetType;
        collection.add(map);
        return map;
    }

    public static class NodesetMap
    {
        private String nodesetType;
        private String nodesetId;
        private Map<String,String> anonymizeMap = new HashMap<String,String>();
        /**
         * Holds the anonymized values, so containsValue checks values and not original keys.
         */
        private Set<String> values = new HashSet<String>();

        public String get(String key)
        {
            return anonymizeMap.get(key);
        }

        /**
         * The array is a snapshot of the keys in HashMap order, so later puts do not change it.
         */
        public Object[] getKeyList()
        {
            return anonymizeMap.keySet().toArray();
        }

        public boolean containsValue(String value) {
            return values.contains(value);
        }

        /**
         * Removes the old value from the value set before storing the new one, so after replacing
         * a→X with a→Y, containsValue("X") no longer finds X through this key.
         */
        public void replace(String key, String value)
        {
            String previousValue = anonymizeMap.get(key);
            if (previousValue != null)
                values.remove(previousValue);
            put(key, value);
        }

        /**
         * Overwriting a key this way leaves its old value in the value set.
         */
        public void put(String key, String value)
        {
            anonymizeMap.put(key, value);
            values.add(value);
        }

        public Set<Map.Entry<String, String>> getEntrySet()
        {
            return anonymizeMap.entrySet();
        }

        public int getSize()
        {
            return anonymizeMap.size();
        }

        public String getNodesetType() {
            return nodesetType;
        }

        public void setNodesetType(String nodesetType) {
            this.nodesetType = nodesetType;
        }

        public String getNodesetId() {
            return nodesetId;
        }

        public void setNodesetId(String nodesetId) {
            this.nodesetId = nodesetId;
        }
    }

}
