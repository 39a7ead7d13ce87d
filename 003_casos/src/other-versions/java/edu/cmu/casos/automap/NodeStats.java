/*
 * Counts how many merge edges of a change list point out of and into each node. It then asks
 * ChangeListValidator for the status of each listed node from those two counts. Statuses are
 * stored per node, and merge- and split-conflicted nodes are also collected into sets, so the
 * getters only read tables filled in the constructor.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NodeStats {
	
	final Map<OrgNode,Integer> inDegreeMap = new HashMap<>();
	final Map<OrgNode,Integer> outDegreeMap = new HashMap<>();
    private final Map<OrgNode,ChangeListValidator.NodeStatus> resultMap = new HashMap<>();
    private final Set<OrgNode> mergeConflictedNodes = new HashSet<>();
    private final Set<OrgNode> splitConflictedNodes = new HashSet<>();

    public NodeStats(ChangeList changeList) throws Exception {
		// Degrees here are edge counts, not weights: each merge edge adds 1 at each end whatever
		// its value.
		for (Edge edge: changeList.getMergeEdges()) {
			OrgNode source = edge.getSourceNode();
			Integer outDegree = outDegreeMap.get(source);
			outDegreeMap.put(source, (outDegree == null) ? 1 : outDegree + 1);
			OrgNode target = edge.getTargetNode();
			Integer inDegree = inDegreeMap.get(target);
			inDegreeMap.put(target, (inDegree == null) ? 1 : inDegree+ 1);
		}

        // figure out status
        for (OrgNode node: changeList.getAllNodesList()) {
            // A node that appears in no merge edge gets 0 for both counts.
            Integer inDegree = inDegreeMap.get(node);
            Integer outDegree = outDegreeMap.get(node);
            ChangeListValidator.NodeStatus nodeStatus = ChangeListValidator.computeNodeStatus(
                    node,
                    (inDegree == null) ? 0 : inDegree,
                    (outDegree == null) ? 0 : outDegree);
            resultMap.put(node, nodeStatus);

            if (ChangeListValidator.NodeStatus.MERGE_CONFLICTED == nodeStatus) {
                mergeConflictedNodes.add(node);
            } else if (ChangeListValidator.NodeStatus.SPLIT_CONFLICTED == nodeStatus) {
                splitConflictedNodes.add(node);
            }
        }

	}
	
	public Integer getInDegree(OrgNode node) {
		Integer degree = inDegreeMap.get(node);
		return (degree == null) ? 0 : degree;
	}
	
	public Integer getOutDegree(OrgNode node) {
		Integer degree = outDegreeMap.get(node);
		return (degree == null) ? 0 : degree;
	}

    /**
     * Returns null for a node that was not in the change list's node list.
     */
    public ChangeListValidator.NodeStatus getStatus(OrgNode node) {
        return resultMap.get(node);
    }

    /**
     * Scans every stored status, so the list follows the HashMap's iteration order rather than the
     * change list's order.
     */
    public List<OrgNode> getAllNodesWithStatus(ChangeListValidator.NodeStatus status) {
        List<OrgNode> nodes = new ArrayList<>();
        for (Map.Entry<OrgNode, ChangeListValidator.NodeStatus> entry : resultMap.entrySet()) {
            if (entry.getValue() != status) {
                continue;
            }
            nodes.add(entry.getKey());
        }
        return nodes;
    }

    public List<OrgNode> getSinkNodes() {
        return getAllNodesWithStatus(ChangeListValidator.NodeStatus.SINK);
    }

    public List<OrgNode> getIsolateNodes() {
        return getAllNodesWithStatus(ChangeListValidator.NodeStatus.ISOLATE);
    }

    /**
     * Returns the internal set itself, so changes made by the caller show in later calls.
     */
    public Set<OrgNode> getMergeConflictedNodes() {
        return mergeConflictedNodes;
    }

    public Set<OrgNode> getSplitConflictedNodes() {
        return splitConflictedNodes;
    }

    /**
     * Reads the out-degree count directly, not the stored status. Any node without outgoing merge
     * edges, including one not in the change list, counts as a sink.
     */
    public boolean isSinkNode(OrgNode node) {
        return getOutDegree(node) == 0;
    }
}
