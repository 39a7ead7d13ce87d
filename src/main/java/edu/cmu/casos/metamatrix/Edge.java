package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Objects;

/**
 * Edge object based on the structure of the metamatrix.
 */
public class Edge extends MetaMatrixElement implements ILink, Comparable<Edge> {
    private final OrgNode sourceNode;
    private final OrgNode targetNode;
    private final Graph graph;
    private Properties properties;

    /**
     * Both endpoints stay null with this constructor. getId, getSourceId, getTargetId and
     * isSelfLoop all need endpoints.
     */
    public Edge(Graph graph) {
        this.graph = graph;
        sourceNode = null;
        targetNode = null;
    }

    public Edge(Graph graph, OrgNode sourceNode, OrgNode targetNode) {
        this.graph = graph;
        this.sourceNode = sourceNode;
        this.targetNode = targetNode;
    }

    /**
     * Creates edge from graph row/column indices. Rather than storing the
     * edge as two indices at the Graph level, we create a node pair on construction.
     * @param graph
     * @param sourceIndex
     * @param targetIndex
     */
    Edge(Graph graph, int sourceIndex, int targetIndex) {
        // The indices are positions in the graph's source and target nodesets. They are resolved
        // to nodes once, here.
        this.graph = graph;
        this.sourceNode = graph.getSourceNodeset().getNode(sourceIndex);
        this.targetNode = graph.getTargetNodeset().getNode(targetIndex);
    }

    @Override
    public Graph getContainer() {
        return graph;
    }

    public Graph getGraph() {
        return graph;
    }

    @Override
    public OrgNode getSourceNode() {
        return sourceNode;
    }

    @Override
    public OrgNode getTargetNode() {
        return targetNode;
    }

    @Override
    public MetaMatrix getMetaMatrix() {
        return graph.getMetaMatrix();
    }

    @Override
    public String getId() {
        // Built from the endpoint ids, e.g. "a->b". Edges in different graphs can share this id.
        return sourceNode.getId() + "->" + targetNode.getId();
    }

    @Override
    public String getSourceId() {
        return sourceNode.getId();
    }

    @Override
    public String getTargetId() {
        return targetNode.getId();
    }

    @Override
    public float getValue() {
        // With no graph to ask, the edge counts as present with weight 1.
        if (graph == null) {
            return 1.0f;
        }

        // Note: the graph may not be weighted, but we still must check the
        // value to determine if the edge is present.
        //
        Float linkValue = graph.getLinkValue(sourceNode, targetNode);
        // No stored value means the edge is absent, reported as weight 0.
        if (linkValue == null) {
            return 0.0f;
        }

        // In an unweighted graph any stored link reads as 1, whatever value was stored.
        return graph.isWeighted() ? linkValue : 1.0f;
    }

    @Override
    public DynamicOperation setValue(float value) {
        return graph.setLinkValue(sourceNode, targetNode, value);
    }

    public void setValue(String value) {
        setValue(parseWeight(value));
    }

    /**
     * Adds an attribute value to this edge object; the holder is created on first use.
     */
    public Property addProperty(IPropertyIdentity identity, String value) {
        if (properties == null) properties = new Properties(new PropertyIdentityContainer());
        return properties.add(identity, value);
    }

    public Property getProperty(String propertyId) {
        return properties == null ? null : properties.getProperty(propertyId);
    }

    /**
     * Converts edge weight to string.
     **/
    public String getValueString() {
        return String.valueOf(getValue());
    }

    public boolean isSelfLoop() {
        return sourceNode.equals(targetNode);
    }

    @Override
    public String toString() {
        return "<link source=\"" + sourceNode
                  + "\" target=\"" + targetNode
                  + "\" value=\"" + getValue() + "\"/>";
    }

    /**
     * Numeric text is parsed as a float, e.g. "2.5" gives 2.5. Otherwise "true" (any case) gives 1
     * and any other text, such as "yes", gives 0.
     */
    public static float parseWeight(String weightStr) {
        float weight = 0.0f;

        // First try numeric
        try {
            // If input is a valid number, we are done.
            weight = Float.valueOf(weightStr);
        }
        catch (NumberFormatException ex) {
            // Otherwise treat "true" as present and anything else as absent.
            boolean present = Boolean.valueOf(weightStr);
            weight = (present ? 1.0f : 0.0f);
        }

        return weight;
    }

    @Override
    public boolean equals(Object other) {
        // Equality follows compareTo: same graph id, source node and target node. The weight is
        // ignored.
        if (other instanceof Edge) {
            Edge edge = (Edge)other;
            return (compareTo(edge) == 0);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(graph, sourceNode, targetNode);
    }

    @Override
    public int compareTo(Edge other) {
        // Edges are ordered by graph id (null allowed), then source node, then target node.
        int diff = MetaMatrixUtils.compareToAllowNull(this.graph==null?null:graph.getId(), other.graph==null?null:other.graph.getId());
        if (diff == 0) {
            diff = getSourceNode().compareTo(other.getSourceNode());
            if (diff == 0) {
                diff = getTargetNode().compareTo(other.getTargetNode());
            }
        }
        return diff;
    }

    @Override
    public boolean contains(INode node) {
        return getSourceNode().equals(node) || getTargetNode().equals(node);
    }

    @Override
    public OrgNode getAlter(INode node) {
        // For a self-loop this returns the same node.
        if (getSourceNode().equals(node)) {
            return getTargetNode();
        } else if (getTargetNode().equals(node)) {
            return getSourceNode();
        } else {
            return null;
        }
    }
}
