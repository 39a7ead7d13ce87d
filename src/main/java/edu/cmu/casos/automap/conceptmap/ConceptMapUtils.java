/*
 * Static helpers over concept map graphs. They pick the edges whose two ends are both in a node
 * set, and they strip a node's outgoing edges or all of its edges. They also measure in-degree and
 * out-degree by the size of the neighbor collections, and test a node for a property with more
 * than one value. Edges are removed through each edge's own graph, and the node stays in its
 * nodeset.
 */
package edu.cmu.casos.automap.conceptmap;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConceptMapUtils {

    /**
     * An edge is kept only when both its source and its target are in nodeSet; having one endpoint
     * inside is not enough.
     */
    public static List<Edge> getIncidentEdges(ConceptMap map, Set<OrgNode> nodeSet) {
        List<Edge> edgeList = new ArrayList();

        for (Edge edge : map.getMetaMatrix().getAllEdges()) {
            if (!nodeSet.contains(edge.getSourceNode()) || !nodeSet.contains(edge.getTargetNode())) {
                continue;
            }
            edgeList.add(edge);
        }
        return edgeList;
    }

    /**
     * Converts a non-sink node to a sink node by removing its outgoing edge(s).
     */
    public static OrgNode convertToSinkNode(final OrgNode node) {
        // Only the edges go; the node remains in the map and is returned so calls can be chained.
        for (Edge edge : node.getOutgoingEdges()) {
            edge.getGraph().removeEdge(edge);
        }
        return node;
    }

    /**
     * Converts a node into an isolate by removing all its incident edges.
     */
    public static OrgNode convertToIsolateNode(final OrgNode node) {
        for (Edge edge : node.getIncidentEdges()) {
            edge.getGraph().removeEdge(edge);
        }
        return node;
    }

    /**
     * Degree here is the size of the neighbor collection reached over outgoing edges, not a count
     * of edges.
     */
    public static int getOutDegree(final OrgNode node) {
        return node.getNeighborNodesFromOutgoingEdge().size();
    }

    public static int getInDegree(final OrgNode node) {
        return node.getNeighborNodesFromIncomingEdge().size();
    }

    /**
     * A node counts as a sink when it has no neighbors over outgoing edges.
     */
    public static boolean isSinkNode(final OrgNode node) {
        return getOutDegree(node) == 0;
    }

    /**
     * False when the node has no property under the concept property's id; true only when that
     * property holds two or more values.
     */
    public static boolean hasMultiplePropertyValues(IConceptProperty conceptProperty, IPropertyContainer node) {
        IProperty property = node.getProperty(conceptProperty.getId());

        if (property == null) {
            return false;
        }
        return property.getValues().size() > 1;
    }
}
