package edu.cmu.casos.util;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Map;

/**
 * Gives each node id (or any other name) a column index in the order the names are put.
 */
public class NodeIndexMap extends IndexMap<String> {

    public NodeIndexMap() {
    }

    /**
     * Ids are indexed in the nodeset's order. A repeated id keeps its first index.
     */
    public NodeIndexMap(Nodeset nodeset) {
        for (OrgNode node : nodeset.getNodes()) {
            put(node.getId());
        }
    }

    /**
     * The names in index order.
     */
    public String[] getKeyStringArray() {
        // Depends on the indexes being exactly 0..size()-1. A value outside that range throws
        // ArrayIndexOutOfBoundsException.
        String[] keys = new String[size()];
        for (Map.Entry<String, Integer> entry : entrySet()) {
            keys[entry.getValue()] = entry.getKey();
        }
        return keys;
    }
}
