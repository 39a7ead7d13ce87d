/*
 * Extends OrgNode with member nodes and edges plus the matrix they came from. getSubMetaMatrix
 * hands all three to PopUpBuilder.createCopyMatrix to build a matrix from just those members.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.touchgraph.interaction.PopUpBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * This class extends OrgNode to contain a list of nodes and edges that belong to this OrgNode.
 */
public class VisualizerOrgNode extends OrgNode {
    /**
     * Both lists are created on the first add. For a node with no members, the getters return null
     * rather than an empty list.
     */
    private List<OrgNode> containedNodes;
    private List<Edge> containedEdges;

    private MetaMatrix sourceMatrix;

    public VisualizerOrgNode(String id, String label, Nodeset nodeset) {
        super(id, label, nodeset);
    }

    public void addContainedNode(OrgNode node) {
        if(this.containedNodes==null)
            this.containedNodes = new ArrayList<OrgNode>();
        // No duplicate check: adding the same node twice stores it twice.
        containedNodes.add(node);
    }

    public void addContainedEdge(Edge edge) {
        if(this.containedEdges==null)
            this.containedEdges = new ArrayList<Edge>();
        containedEdges.add(edge);
    }

    /**
     * Returns the live list, so changes made by a caller alter this node's members.
     */
    public List<Edge> getContainedEdges() {
        return this.containedEdges;
    }

    public List<OrgNode> getContainedNodes() {
        return this.containedNodes;
    }

    public void setSourceMatrix(MetaMatrix matrix) {
        this.sourceMatrix = matrix;
    }

    public MetaMatrix getSourceMatrix() {
        return this.sourceMatrix;
    }

    public MetaMatrix getSubMetaMatrix() {
        // Passes the fields as they stand, including null when nothing was added or
        // setSourceMatrix was never called.
        return PopUpBuilder.createCopyMatrix(sourceMatrix, containedNodes, containedEdges);
    }
}
