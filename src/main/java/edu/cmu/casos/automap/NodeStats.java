/*
 * Classifies each node of a concept map by the merge edges that leave and enter it. The
 * constructor counts out-degree per edge source and in-degree per edge target. It then gives every
 * node from getAllNodes a NodeStatus and also files merge- and split-conflicted nodes into their
 * own sets. All results are fixed at construction; the getters only read these maps and treat a
 * missing entry as degree zero.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.automap.conceptmap.ConceptMap;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gathers node statistics.
 */

public class NodeStats {
    /**
     * Holds only nodes that have at least one incoming merge edge; nodes with none have no key
     * here.
     */
    final Map<OrgNode, Integer> inDegreeMap = new HashMap<OrgNode, Integer>();
    final Map<OrgNode, Integer> outDegreeMap = new HashMap<OrgNode, Integer>();
    private final Map<OrgNode, NodeStatus> resultMap = new HashMap<OrgNode, NodeStatus>();
    private final Set<OrgNode> mergeConflictedNodes = new HashSet<OrgNode>();
    private final Set<OrgNode> splitConflictedNodes = new HashSet<OrgNode>();

    public NodeStats(ConceptMap concepts) {
        for (Edge par : concepts.getMergeEdges()) {
            OrgNode source = par.getSourceNode();
            Integer outDegree = outDegreeMap.get(source);
            outDegreeMap.put(source, outDegree == null ? 1 : outDegree + 1);
            OrgNode target = par.getTargetNode();
            Integer inDegree = inDegreeMap.get(target);
            inDegreeMap.put(target, inDegree == null ? 1 : inDegree + 1);
        }
        for (OrgNode node : concepts.getAllNodes()) {
            Integer inDegree = inDegreeMap.get(node);
            Integer outDegree = outDegreeMap.get(node);
            // A missing degree becomes 0, so a node with no merge edges at all reaches compute as
            // (0, 0).
            NodeStatus status = compute(node, inDegree == null ? 0 : inDegree, outDegree == null ? 0 : outDegree);
            resultMap.put(node, status);
            // Other statuses are kept only in resultMap.
            switch (status) {
                case MERGE_CONFLICTED:
                    mergeConflictedNodes.add(node);
                    break;
                case SPLIT_CONFLICTED:
                    splitConflictedNodes.add(node);
                    break;
            }
        }
    }

    /**
     * Split nodes become SPLIT_CONFLICTED when they have any outgoing edge and ISOLATE otherwise,
     * whatever their in-degree. For other nodes: out-degree above 1 gives MERGE_CONFLICTED; out 1
     * and in 0 gives SOURCE; out 1 and in 2 gives ON_PATH; out 0 and in above 0 gives SINK; out 0
     * and in 0 gives ISOLATE.
     */
    private NodeStatus compute(OrgNode node, int inDegree, int outDegree) {
        NodeStatus status = NodeStatus.ISOLATE;
        if (ChangeList.isSplitNode(node)) {
            if (outDegree > 0) {
                status = NodeStatus.SPLIT_CONFLICTED;
            }
        } else if (outDegree > 1) {
            status = NodeStatus.MERGE_CONFLICTED;
        } else if (outDegree == 1) {
            if (inDegree == 0) {
                status = NodeStatus.SOURCE;
            } else {
                status = NodeStatus.ON_PATH;
            }
        } else {
            if (inDegree > 0) {
                status = NodeStatus.SINK;
            }
        }
        return status;
    }

    public Integer getInDegree(OrgNode node) {
        Integer value = inDegreeMap.get(node);
        return value == null ? 0 : value;
    }

    public Integer getOutDegree(OrgNode node) {
        Integer value = outDegreeMap.get(node);
        return value == null ? 0 : value;
    }

    public NodeStatus getStatus(OrgNode node) {
        // Returns null for any node that getAllNodes did not supply.
        return resultMap.get(node);
    }

    /**
     * Linear scan of every classified node. The list order follows HashMap iteration.
     */
    public List<OrgNode> getAllNodesWithStatus(NodeStatus status) {
        List<OrgNode> nodeList = new ArrayList<>();
        for (Map.Entry<OrgNode, NodeStatus> entry : resultMap.entrySet()) {
            if (entry.getValue() == status) {
                nodeList.add(entry.getKey());
            }
        }
        return nodeList;
    }

    public List<OrgNode> getSinkNodes() {
        return getAllNodesWithStatus(NodeStatus.SINK);
    }

    public List<OrgNode> getIsolateNodes() {
        return getAllNodesWithStatus(NodeStatus.ISOLATE);
    }

    public Set<OrgNode> getMergeConflictedNodes() {
        // Returns the internal set itself, so changes made by a caller show up in this object.
        return mergeConflictedNodes;
    }

    public Set<OrgNode> getSplitConflictedNodes() {
        return splitConflictedNodes;
    }

    public boolean isSinkNode(OrgNode node) {
        // Tests only out-degree, so it is also true for isolates and for split nodes without
        // outgoing edges, unlike the SINK status.
        return getOutDegree(node) == 0;
    }

    public boolean isIsolateNode(OrgNode node) {
        return (getOutDegree(node) == 0 && getInDegree(node) == 0);
    }
}
