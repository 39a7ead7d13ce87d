/*
 * Holds the nodes found in one table cell as three parallel lists, where index i of every list
 * describes the same node. add and clear always change all three together, so the lists keep equal
 * length.
 */
package edu.cmu.casos.dataimport.table.data;

import edu.cmu.casos.metamatrix.NodesetType;

import java.util.ArrayList;
import java.util.List;

public class TableImportReaderNodes {
    final List<String> nodesetIds = new ArrayList<>();
    final List<NodesetType> nodesetTypes = new ArrayList<>();
    final List<String> nodeIds = new ArrayList<>();

    public void clear() {
        nodeIds.clear();
        nodesetIds.clear();
        nodesetTypes.clear();
    }

    public void add(String nodesetId, NodesetType nodesetType, String nodeId) {
        nodesetIds.add(nodesetId);
        nodesetTypes.add(nodesetType);
        nodeIds.add(nodeId);
    }

    public int size() {
        return nodeIds.size();
    }

    /**
     * Each index must be below size(); all three getters use it on their own list.
     */
    public String getNodesetId(int i) { return nodesetIds.get(i); }

    public NodesetType getNodesetType(int i) { return nodesetTypes.get(i); }

    public String getNodeId(int i) { return nodeIds.get(i); }
}
