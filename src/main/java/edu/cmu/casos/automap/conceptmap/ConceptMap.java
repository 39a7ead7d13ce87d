/*
 * Presents a MetaMatrix as a concept map in which nodes are grouped into nodesets and every edge
 * in the matrix is treated as a merge edge. Nodes are found or created by nodeset type, nodeset id
 * and node id. An empty nodeset id stands for the type's own string form, and a clash with an
 * existing nodeset of another type becomes an IllegalArgumentException. Merge edges live in
 * networks named after the two endpoints' nodesets, created on demand. Isolate and sink queries
 * scan all edges each time. A dirty flag is set on load and cleared on a successful save, and
 * currentSource, when set, tags each node passed out by getOrCreateNode.
 */
package edu.cmu.casos.automap.conceptmap;

import edu.cmu.casos.automap.NodeInfo;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.ISource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A concept map backed by a MetaMatrix.
 *
 */
public class ConceptMap implements IConceptMap {
    /**
     * loadFromDynetml replaces this matrix outright, so a reference obtained earlier from
     * getMetaMatrix keeps pointing at the old one.
     */
    protected MetaMatrix obj = new MetaMatrix("MetaMatrix");
    // Whether the concept map has been modified since it was last loaded or saved.
    protected boolean dirty = false;
    private ISource currentSource;

    /**
     * Constructor.
     */
    public ConceptMap() {
        this.obj.setEnableEvents(false);
    }

    /*************************************
     * Build-up and import/export methods.
     *************************************/

    @Override
    public void loadFromDynetml(File dynetmlFile) throws Exception {
        // Clears the old matrix before it is swapped out.
        clear();

        obj = DynetmlImporter.readFileAsMetaMatrix(dynetmlFile.getAbsolutePath());
        // A freshly loaded map counts as dirty until saveToDynetml succeeds.
        dirty = true;
    }

    @Override
    public void saveToDynetml(File file) throws Exception {
        obj.writeToFile(file);

        // Reached only if writeToFile did not throw, so a failed save leaves the map dirty.
        this.dirty = false;
    }

    /**
     * From now on the source is added to every node returned by getOrCreateNode; null stops the
     * tagging.
     */
    public void setCurrentSource(ISource source) {
        this.currentSource = source;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isEmpty() {
        return IteratorUtils.isEmpty(obj.getAllNodes());
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /*************************************
     * Construction and access methods.
     *************************************/

    @Override
    public MetaMatrix getMetaMatrix() {
        return this.obj;
    }

    @Override
    public OrgNode getOrCreateNode(NodesetType nodesetType, String nodesetId, String nodeId)
        throws IllegalArgumentException {

        // An empty nodeset id falls back to the type's string form, the same rule getNode uses, so
        // both methods resolve to the same nodeset.
        if (nodesetId.isEmpty()) {
            nodesetId = nodesetType.toString();
        }
        if (nodeId == null || nodeId.isEmpty()) {
            throw new IllegalArgumentException("Node ID cannot be null or empty.");
        }

        Nodeset nodeset = getOrCreateNodeset(nodesetType, nodesetId);
        OrgNode node = nodeset.getOrCreateNode(nodeId);

        // The source is added on every call, including calls that return a node that already
        // existed.
        if (currentSource != null) {
            node.addSource(currentSource);
        }

        return node;
    }

    @Override
    public void removeNode(OrgNode node) {
        obj.removeNode(node);
    }

    public void removeNodes(List<OrgNode> nodeList) {
        obj.removeNodes(nodeList);
    }

    public void removeEdge(Edge edge) {
        edge.getGraph().removeEdge(edge);
    }

    @Override
    public OrgNode getNode(NodeInfo info) throws IllegalArgumentException {
        return getNode(info.nodesetType, info.nodesetId, info.id);
    }

    /**
     * Returns the node in the ConceptMap specified by id, or null, if the node is not
     * in the map.
     */
    @Override
    public OrgNode getNode(NodesetType nodeType, String nodesetId, String id) throws IllegalArgumentException {

        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("Node ID cannot be null or empty.");
        }
        if (nodesetId.isEmpty()) {
            nodesetId = nodeType.toString();
        }
        Nodeset nodeset = obj.getNodeset(nodesetId);

        // A missing nodeset yields null instead of being created, so lookups never change the
        // matrix.
        if (nodeset == null) {
            return null;
        }
        else if (nodeset.getNodesetType() != nodeType) {
            throw new IllegalArgumentException("A nodeset with id = " + nodesetId + " already exists with a different class than " + nodeType);
        }

        return nodeset.getNode(id);
    }

    @Override
    public void addMergeEdge(OrgNode fromNode, OrgNode toNode) {
        if (fromNode == null) {
            throw new IllegalArgumentException("Merge edge must have a non-null source node");
        }
        if (toNode == null) {
            throw new IllegalArgumentException("Merge edge must have a non-null target node");
        }
        // Self-loops are refused here; the isolate and sink scans ignore self-loops as well.
        if (fromNode == toNode) {
            throw new IllegalArgumentException("Merge edge source and target nodes must be different");
        }

        // The network is chosen from the two endpoints' nodesets, so all merge edges between one
        // pair of nodesets share a graph.
        Graph merge = getOrCreateMergeGraph(fromNode, toNode);

        merge.createEdge(fromNode, toNode);
    }

    @Override
    public void clear() {
        obj.clear();
    }

    @Override
    public Iterable<Edge> getMergeEdges() {
        // Returns every edge in the matrix, not only those added through addMergeEdge.
        return obj.getAllEdges();
    }

    public int getMergeEdgeCount() {
        return obj.getEdgeCount();
    }

    @Override
    public Iterable<OrgNode> getAllNodes() {
        return obj.getAllNodes();
    }

    public int getAllNodeCount() {
        return obj.getNodeCount();
    }

    @Override
    public List<OrgNode> getIsolateNodes() {
        // Starts from every node and removes both ends of each edge that is not a self-loop. With
        // edges A→B and C→C, A and B are removed and C is left as an isolate.
        Set<OrgNode> isolateNodes = new HashSet();

        IteratorUtils.addAll(isolateNodes, getAllNodes());

        for (final Edge edge : getMergeEdges()) {
            OrgNode sourceNode = edge.getSourceNode();
            OrgNode targetNode = edge.getTargetNode();

            if (!edge.isSelfLoop()) {
                isolateNodes.remove(sourceNode);
                isolateNodes.remove(targetNode);
            }
        }
        return new ArrayList<>(isolateNodes);
    }

    /**
     * Finds nodes with out degree = 0 or nodes with no outgoing edges.
     */
    @Override
    public List<OrgNode> getSinkNodes() {
        // The same scan, but only sources are removed: with edge A→B, node B stays a sink, and so
        // does any node whose only edges are self-loops.
        Set<OrgNode> sinkNodes = new HashSet();

        IteratorUtils.addAll(sinkNodes, this.getAllNodes());

        for (Edge edge : getMergeEdges()) {
            OrgNode sourceNode = edge.getSourceNode();

            if (!edge.isSelfLoop()) {
                sinkNodes.remove(sourceNode);
            }
        }
        return new ArrayList<>(sinkNodes);
    }

    public List<String> getNodesetPropertIds() {
        return getMetaMatrix().getNodesetPropertyNames();
    }

    /****************
     * Helper methods
     ****************/

    protected Nodeset getOrCreateNodeset(NodesetType nodesetType, String nodesetId) throws IllegalArgumentException {
        boolean newNodeset = (this.obj.getNodeset(nodesetId) == null);
        Nodeset nodeset = obj.getOrCreateNodeset(nodesetId, nodesetType.toString());

        // A null nodeset is taken to mean the id is already used by a nodeset of another type.
        if (nodeset == null) {
            throw new IllegalArgumentException("A nodeset with id = " + nodesetId + " already exists with a different class than " + nodesetType);
        }
        return nodeset;
    }

    /**
     * Returns the network between the nodesets of the two nodes, creating it if needed.
     */
    @Override
    public Graph getOrCreateMergeGraph(final OrgNode fromNode, final OrgNode toNode)
        throws IllegalArgumentException {
        // The network id is "<from nodeset id> x <to nodeset id>", so edges from nodeset a to b go
        // to "a x b", and edges from b to a go to a separate "b x a" network.
        Graph network = obj.getOrCreateNetwork(
            fromNode.getContainer().getId() + " x " + toNode.getContainer().getId(),
            fromNode.getContainer(), toNode.getContainer());

        if (network == null) {
            throw new IllegalArgumentException("Could not create a merge graph for the nodes: " +
                                               fromNode.getId() + " to " + toNode.getId());
        }
        return network;
    }

    /**
     * Searches every nodeset for the id. It returns null, not an empty list, when no nodeset has
     * it; otherwise the list has one node for each nodeset that does.
     */
    public List<OrgNode> getNodes(final String nodeId) {
        List<OrgNode> list = null;

        for (Nodeset nodeset : obj.getNodesets()) {
            OrgNode node = nodeset.getNode(nodeId);

            if (node != null) {
                if (list == null) {
                    list = new ArrayList();
                }
                list.add(node);
            }
        }
        return list;
    }
}
