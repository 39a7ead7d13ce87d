/*
 * Holds one node list per column of a query's schema, indexed by the column header's ordinal.
 * initialize sizes the cache to the schema with empty slots, clear empties the slots while keeping
 * the size, and get and set ignore invalid columns. initialize must run before set, and an ordinal
 * at or beyond the schema size makes the list access throw.
 */
package edu.cmu.casos.dataimport.table.execute;

import edu.cmu.casos.dataimport.table.script.TableImportScript.Column;
import edu.cmu.casos.dataimport.table.script.TableImportScript.Query;
import edu.cmu.casos.metamatrix.interfaces.INode;

import java.util.ArrayList;
import java.util.List;

public class ColumnNodeCache {

    private List<List<INode>> cache = new ArrayList<List<INode>>();

    public void initialize(Query query) {
        cache.clear();
        for (int index = 0; index < query.schema.size(); index++) {
            // A null slot means nothing is cached for that column yet.
            cache.add(null);
        }
    }

    public void clear() {
        for (int index = 0; index < cache.size(); index++) {
            cache.set(index, null);
        }
    }

    /**
     * @param column
     * @return the list of nodes for the column
     */
    public List<INode> get(Column column) {
        if (!column.isValid()) {
            // An invalid column gives null, the same as an empty slot.
            return null;
        }
        return cache.get(column.getHeader().getOrdinal());
    }

    public boolean set(Column column, List<INode> valueList) {
        if (!column.isValid()) {
            // Returns false and stores nothing for an invalid column, so callers can tell whether
            // the list was cached.
            return false;
        }
        cache.set(column.getHeader().getOrdinal(), valueList);
        return true;
    }

}
