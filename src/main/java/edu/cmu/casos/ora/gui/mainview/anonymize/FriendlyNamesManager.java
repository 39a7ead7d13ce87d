/*
 * Keeps, for each nodeset type, an ordered list of distinct non-empty names and hands them out one
 * at a time through a per-type cursor. load fills the map from a comma-separated table of type and
 * name rows, save writes the same two-column layout back with a header, and reset rewinds every
 * cursor to the first name. FriendlyNames pairs a HashSet for duplicate checks with an ArrayList
 * that holds the order, and its cursor is an iterator over that list, so reset must follow any
 * change to the names before getNext is used again.
 */
package edu.cmu.casos.ora.gui.mainview.anonymize;

import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.NodesetType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendlyNamesManager
{
    /**
     * One FriendlyNames per type; create replaces any entry already stored for the type.
     */
    private final Map<NodesetType, FriendlyNames> collection = new HashMap<NodesetType, FriendlyNames>();

    /**
     * The map is emptied before reading, so a loaded file replaces the current names rather than
     * merging with them; rows read before a bad row stay in the map when the exception is thrown.
     */
    public void load(String path, boolean hasHeaderRow) throws Exception {
        ITableReader reader = TableReaderFactory.create(path, ',');
        reader.setHasHeaderRow(hasHeaderRow);
        collection.clear();
        reader.getHeadersAndAdvanceToFirstDataRow();
        while (reader.advance()) {
            String[] row = reader.getRow();
            if (row.length != 2) {
                throw new Exception("Friendly names row must contain two (2) columns.");
            }
            NodesetType nodesetType = NodesetType.parse(row[0]);
            if (nodesetType == null) {
                throw new Exception("Friendly names row must contain a Nodeset Class.");
            }
            FriendlyNames friendlyNames = collection.get(nodesetType);
            if (friendlyNames == null) {
                friendlyNames = create(nodesetType);
            }
            // add drops empty and repeated names, so two rows "Agent,Bob" leave Bob in the list
            // once.
            friendlyNames.add(row[1]);
        }
        reader.close();
        // Rewinds every cursor so getNext starts again from each type's first name.
        reset();
    }

    public void reset() {
        for (Map.Entry<NodesetType, FriendlyNames> entry : collection.entrySet()) {
            entry.getValue().reset();
        }
    }

    /**
     * Types are written in HashMap iteration order, so their order in the file is not fixed; names
     * within a type keep their list order.
     */
    public void save(String path) throws FileNotFoundException {
        PrintStream writer = new PrintStream(new File(path));
        writer.println("NODE TYPE,NAME");
        for (Map.Entry<NodesetType, FriendlyNames> entry : collection.entrySet()) {
            FriendlyNames names = entry.getValue();
            for (String name : names.getNameList()) {
                writer.print(entry.getKey().getName());
                writer.print(',');
                writer.println(name);
            }
        }
        writer.close();
    }

    /**
     * Empties each type's names but keeps the type entries, so getTypes still returns them
     * afterwards.
     */
    public void clear() {
        for (Map.Entry<NodesetType, FriendlyNames> entry : collection.entrySet()) {
            entry.getValue().clear();
        }
        reset();
    }

    /**
     * Also true when no type has been created at all.
     */
    public boolean isEmpty() {
        for (Map.Entry<NodesetType, FriendlyNames> entry : collection.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * HashMap.keySet is a view, so changes to the map show through it.
     */
    public Set<NodesetType> getTypes() {
        return collection.keySet();
    }

    /**
     * Returns null both for an unknown type and once that type's names are used up.
     */
    public String getNext(NodesetType nodesetType) {
        FriendlyNames names = collection.get(nodesetType);
        if (names == null) {
            return null;
        }
        return names.getNext();
    }

    public FriendlyNames getFriendlyNames(NodesetType nodesetType) {
        return collection.get(nodesetType);
    }

    public FriendlyNames create(NodesetType nodesetType) {
        FriendlyNames friendlyNames = new FriendlyNames();
        collection.put(nodesetType, friendlyNames);
        return friendlyNames;
    }

    /**
     * Collection of friendly names of one class.
     */
    public static class FriendlyNames
    {
        private final Set<String> nameSet = new HashSet<String>();
        private final List<String> nameList = new ArrayList<String>();
        /**
         * Created over nameList, so it walks names in insertion order.
         */
        private Iterator<String> iterator;

        FriendlyNames() {
            reset();
        }

        /**
         * Matching is case-sensitive, so "Bob" and "bob" are both kept.
         */
        void add(String name) {
            if (name != null && !nameSet.contains(name) && !name.isEmpty()) {
                nameSet.add(name);
                nameList.add(name);
            }
        }

        void addAll(Collection<? extends String> names)
        {
            for (String name : names) {
                add(name);
            }
        }

        void reset() {
            iterator = nameList.iterator();
        }

        void clear() {
            nameSet.clear();
            nameList.clear();
        }

        String getNext()
        {
            return iterator.hasNext() ? iterator.next() : null;
        }

        /**
         * Returns the internal list itself; adding to it directly would skip the duplicate check
         * in nameSet.
         */
        List<String> getNameList() {
            return nameList;
        }

        public boolean isEmpty() {
            return nameSet.isEmpty();
        }
    }

}
