package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Static helpers that edit or inspect change list nodes through their edges.
 */
public class ChangelistUtils {
    /**
     * Returns the edges of the change list's meta matrix that have both
     * endpoints in the set of 'nodes'
     */
    public static List<Edge> getIncidentEdges(ChangeList changeList, Set<OrgNode> nodes) {
        List<Edge> edges = new ArrayList<Edge>();

        // Scans every edge of the meta matrix, so the cost grows with total edge count, not with
        // the size of 'nodes'.
        for (Edge edge : changeList.getMetaMatrix().getAllEdges()) {

            if (!nodes.contains(edge.getSourceNode()) || !nodes.contains(edge.getTargetNode())) {
                continue;
            }

            edges.add(edge);
        }
        return edges;
    }

    /**
     * Note that this will not convert split nodes so make sure to add the
     * proper change list entries
     */
    public static OrgNode convertToSinkNode(OrgNode node) {
        // remove the outgoing edges of non-split nodes
        if (!ChangeList.isSplitNode(node)) {
            // Split nodes keep their outgoing edges. Each edge is removed from its own graph.
            for (Edge e : node.getOutgoingEdges()) {
                e.getGraph().removeEdge(e);
            }
        }

        return node;
    }

    /**
     * @param node
     * @return the input OrgNode
     */
    public static OrgNode convertToIsolateNode(OrgNode node) {
        // find the incidence edges that are in the network to delete and then delete them
        // this will make the old node noop
        for (Edge e : node.getIncidentEdges()) {
            // Removes both incoming and outgoing edges. The node itself stays in its nodeset.
            e.getGraph().removeEdge(e);
        }
        return node;
    }

    public static int getOutDegree(OrgNode node) {
        return node.getNeighborNodesFromOutgoingEdge().size();
    }

    public static boolean isSinkNode(OrgNode node) {
        // A split node counts as a sink even when it still has outgoing edges.
        return getOutDegree(node) == 0 || ChangeList.isSplitNode(node);
    }

    public static boolean isNoOperation(OrgNode node) {
        // A node is a no-op only with no action, no meta type and no incident edges.
        return ChangeList.getNodeAction(node) == ChangeListAction.NONE && ChangeList.getNodeType(node) == AutomapConstants.MetaType.NONE && node.getIncidentEdges().isEmpty();
    }
}
