/*
 * Counts nodes per nodeset type and per meta type. compute rebuilds both maps, seeding a zero
 * Count for each canonical nodeset type and for each meta type, then increments one entry of each
 * map per node. pruneZeros can then drop empty entries. The getters return sorted lists, so
 * compute must run before them.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A Count-based frequency calculator of the types of node map spec. nodesets and node types
 * e.g., GENERIC v. SPECIFIC.
 */
public class NodeTypeStats {

    final EnumMap<NodesetType, Count<NodesetType>> nodesetTypeFrequencyMap = new EnumMap<>(NodesetType.class);
    final EnumMap<AutomapConstants.MetaType, Count<AutomapConstants.MetaType>> nodeTypeFrequencyMap = new EnumMap<>(AutomapConstants.MetaType.class);

    public void compute(Collection<OrgNode> nodes) {
        nodesetTypeFrequencyMap.clear();
        nodeTypeFrequencyMap.clear();
        // Only canonical nodeset types are seeded; nodes whose container type is Unknown are
        // skipped below.
        for (NodesetType type: NodesetType.getCanonicalTypes()) {
            nodesetTypeFrequencyMap.put(type, new Count<NodesetType>(type));
        }
        for (AutomapConstants.MetaType type: AutomapConstants.MetaType.values()) {
            nodeTypeFrequencyMap.put(type, new Count<AutomapConstants.MetaType>(type));
        }
        for (OrgNode node: nodes) {
            if (node.getContainer().getNodesetType() != NodesetType.Unknown) {
                nodesetTypeFrequencyMap.get(node.getContainer().getNodesetType()).increment();
            }
            // Every MetaType value is seeded above, so the meta type of each node finds an entry
            // to increment.
            nodeTypeFrequencyMap.get(ChangeList.getNodeType(node)).increment();
        }
    }

    /**
     * Removes entries whose count is 0 from both maps, so reported lists show only types that
     * occur.
     */
    public void pruneZeros() {
        for (Map.Entry<AutomapConstants.MetaType, Count<AutomapConstants.MetaType>> entry: nodeTypeFrequencyMap.entrySet()) {
            if (entry.getValue().count == 0) {
                nodeTypeFrequencyMap.remove(entry.getKey());
            }
        }
        for (Map.Entry<NodesetType, Count<NodesetType>> entry: nodesetTypeFrequencyMap.entrySet()) {
            if (entry.getValue().count == 0) {
                nodesetTypeFrequencyMap.remove(entry.getKey());
            }
        }
    }


    public List<Count<NodesetType>> getNodesetTypeFrequencies() {
        List<Count<NodesetType>> result = new ArrayList<>(nodesetTypeFrequencyMap.values());
        // A null comparator sorts by the natural ordering that Count itself defines.
        result.sort(null);
        return result;
    }
    /**
     * Only GENERIC and SPECIFIC are reported. After pruneZeros, either entry may be missing, and
     * is then skipped.
     */
    public List<Count<AutomapConstants.MetaType>> getNodeTypeFrequencies() {
        List<Count<AutomapConstants.MetaType>> result = new ArrayList<>();
        if (nodeTypeFrequencyMap.containsKey(AutomapConstants.MetaType.GENERIC))
            result.add(nodeTypeFrequencyMap.get(AutomapConstants.MetaType.GENERIC));
        if (nodeTypeFrequencyMap.containsKey(AutomapConstants.MetaType.SPECIFIC))
            result.add(nodeTypeFrequencyMap.get(AutomapConstants.MetaType.SPECIFIC));
        result.sort(null);
        return result;
    }
}
