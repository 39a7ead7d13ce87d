/*
 * Keeps a change list inside a MetaMatrix, where each named node carries text properties for its
 * node type, its current node type and its action, and a merge edge joins an old node to the node
 * it becomes. Lines go in through add, which records them as given, or through addNormalized,
 * which may route existing merge edges on to the new node first. The static helpers read and write
 * the three properties, so other code can query nodes returned by getAllNodesList or the delete,
 * add and split sets. A source set with setCurrentSource before adding lines is attached to every
 * node fetched or created afterwards. The dirty flag is set by edits and loads and cleared by a
 * successful save.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.Source;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class provides basic interface to MetaMatrix
 * For manipulating the change list data
 *
 */
public class ChangeList {


    /**
     * Holds all nodesets, nodes and merge graphs of the change list; loadFromDynetml and
     * setMetaMatrix replace it as a whole.
     */
    private MetaMatrix metaMatrix = new MetaMatrix("Changelist MetaMatrix");
    /**
     * True after add, addNormalized or loadFromDynetml, and false after a successful
     * saveToDynetml; setDirty can also change it.
     */
    private boolean isDirty = false;
    /**
     * When not null, getOrCreateNode attaches this source to every node it returns, including
     * nodes that already existed.
     */
    private Source currentSource;

    public void setCurrentSource(Source source) {
        this.currentSource = source;
    }

    /**
     * Adds a change list line as-is to the changelist.
     *
     * @param line
     * @return true always, never false
     */
    public boolean add(ChangeListLine line) throws Exception {
        // The flag is set before any work, so it stays true even if a line is rejected by one of
        // the exceptions below.
        isDirty = true;
        OrgNode currentNode = getOrCreateSourceNode(line);
        // For split lines the new node type is not stored on the current node.
        if (!line.isSplit()) {
            setNodeType(currentNode, line.getNewNodeType());
        }
        OrgNode mergeNewNode = null;
        // When the line renames or moves the node, the target node gets the new type and a merge
        // edge from the current node. If the current and new names resolve to the same node, no
        // edge is added, because addMergeEdge rejects self edges.
        if (isMergeEdgeLine(line)) {
            mergeNewNode = getOrCreateTargetNode(line);
            if (currentNode != mergeNewNode) {
                setNodeType(mergeNewNode, line.getNewNodeType());
                addMergeEdge(currentNode, mergeNewNode);
            }
        } else if (line.isChange(ChangeListColumn.CURRENT_NODE_TYPE, ChangeListColumn.NEW_NODE_TYPE)) {
            setCurrentNodeType(currentNode, line.getCurrentNodeType());
        }
        // Runs after the edge step, so a DELETE line marks both ends of its merge, and a SPLIT or
        // ADD line can check whether a target was made. An ADD line that also names a new node
        // throws after the edge is already in the graph.
        switch (line.getAction()) {
            case DELETE:
                setNodeDeleted(currentNode);
                if (mergeNewNode != null) {
                    setNodeDeleted(mergeNewNode);
                }
                break;
            case SPLIT:
                // A split needs a target: with no name, class or nodeset change, mergeNewNode is
                // still null here.
                if (mergeNewNode == null) {
                    throw new Exception("A Split action line must define a New node (i.e. the node to split into)");
                }
                setNodeSplit(currentNode);
                break;
            case ADD:
                if (mergeNewNode != null) {
                    throw new Exception("An Add action line cannot also be a merge action (i.e. define a New node).");
                }
                setNodeAdd(currentNode);
                break;
            default:
        }
        return true;
    }

    /**
     * Adds a change list line as a normalized update entry to the changelist.
     * Add and split lines, and lines touching split or connected nodes, are added as-is.
     *
     * @param line
     * @return true always, never false
     */
    public boolean addNormalized(ChangeListLine line) throws Exception {
        isDirty = true;
        // Do not normalize add and split lines
        ChangeListAction action = line.getAction();
        // Add and split lines skip normalization entirely and go straight to add.
        if (action == ChangeListAction.ADD)
            return add(line);
        if (action == ChangeListAction.SPLIT)
            return add(line);

        // Both nodes are created here, before the checks below, so lines that fall through to add
        // reuse the same nodes.
        OrgNode currentNode = getOrCreateSourceNode(line);
        OrgNode newNode = getOrCreateTargetNode(line);

        // Do not normalize if touching a split node
        if (isSplitNode(currentNode) || isSplitNode(newNode))
            return add(line);

        // Don't need to normalize if the current and new node are not sinks (no connections)
        if (!ChangelistUtils.isSinkNode(currentNode) || !ChangelistUtils.isSinkNode(newNode))
            return add(line);

        // Normalize the line
        if (isMergeEdgeLine(line)) {
            // Reconnect current node
            for (Edge mergeEdge : currentNode.getIncidentEdges()) {
                // Each edge touching the current node is removed and replaced by an edge from that
                // edge's source node straight to the new node. After the loop, the current node is
                // itself linked to the new node.
                mergeEdge.getGraph().removeEdge(mergeEdge);
                addMergeEdge(mergeEdge.getSourceNode(), newNode);
            }
            addMergeEdge(currentNode, newNode);
        }
        // DELETES - mark both the current and the new node as deleted
        if (line.getAction() == ChangeListAction.DELETE) {
            setNodeDeleted(currentNode);
            setNodeDeleted(newNode);
        }

        // Clearing first leaves the new node with exactly one type value, the line's new type,
        // instead of adding to earlier values.
        clearNodeType(newNode);
        setNodeType(newNode, line.getNewNodeType());
        return true;
    }

    /**
     * A line counts as a merge when its current and new node name, node class or nodeset name
     * differ; any one difference is enough.
     */
    protected boolean isMergeEdgeLine(ChangeListLine line) {
        if (line.isChange(ChangeListColumn.CURRENT_NODE_NAME, ChangeListColumn.NEW_NODE_NAME))
            return true;
        if (line.isChange(ChangeListColumn.CURRENT_NODE_CLASS, ChangeListColumn.NEW_NODE_CLASS))
            return true;
        if (line.isChange(ChangeListColumn.CURRENT_NODESET_NAME, ChangeListColumn.NEW_NODESET_NAME))
            return true;
        return false;
    }

    protected OrgNode getOrCreateSourceNode(ChangeListLine line) {
        // Looks up or creates the node described by the line's current columns, using the current
        // meta-ontology as the nodeset type.
        return getOrCreateNode(line.getCurrentMetaOntology().asNodesetType(), line.getCurrentNodesetId(), line.getCurrentNodeId());
    }
    protected OrgNode getOrCreateTargetNode(ChangeListLine line) {
        // Looks up or creates the node described by the line's new columns.
        return getOrCreateNode(line.getNewMetaOntology().asNodesetType(), line.getNewNodesetId(), line.getNewNodeId());
    }

    /**
     * Loads an existing metamatrix dynetml file as the current changelist.
     * Clears any existing data.
     *
     * @param file
     */
    public void loadFromDynetml(File file) throws Exception {
        // Clears the old matrix before the file is read, so a failed read still leaves the change
        // list empty.
        clear();
        metaMatrix = MetaMatrixFactory.readFile(file.getAbsolutePath());
        // A freshly loaded list counts as unsaved.
        isDirty = true;
    }

    /**
     * Saves the current changelist to a dynetml file.
     *
     * @param file
     */
    public void saveToDynetml(File file) throws Exception {
        metaMatrix.writeToFile(file);
        // Reached only if writeToFile does not throw, so a failed save leaves the dirty flag set.
        isDirty = false;
    }

    public boolean isDirty() {
        return isDirty;
    }
    public void setDirty(boolean val) { isDirty = val; }

    public MetaMatrix getMetaMatrix() {
        return metaMatrix;
    }

    public void setMetaMatrix(MetaMatrix m) { this.metaMatrix = m; }

    // TODO: Temporary but do we need this getOrCreateNode which also updates the source?
    public OrgNode getOrCreateNode(OrganizationFactory.NodesetType nodesetType, String nodesetId, String nodeId) throws IllegalArgumentException {
        // An empty nodeset id falls back to the nodeset type's name, so nodes without an explicit
        // nodeset are grouped by their type.
        if (nodesetId.isEmpty()) {
            nodesetId = nodesetType.toString();
        }
        if (nodeId != null && !nodeId.isEmpty()) {
            // A new nodeset gets its property identities from getOrCreateNodeset before any node
            // is created in it.
            OrgNode orgNode = getOrCreateNodeset(nodesetType, nodesetId).getOrCreateNode(nodeId);
            if (currentSource != null) {
                orgNode.addSource(currentSource);
            }
            return orgNode;
        } else {
            throw new IllegalArgumentException("Node Name cannot be null or empty.");
        }
    }


    public void removeNode(OrgNode node) {
        metaMatrix.removeNode(node);
    }

    /**
     * Uses the NodeInfo fields as the nodeset type, nodeset id and node name.
     */
    public OrgNode getNode(NodeInfo nodeInfo)
            throws IllegalArgumentException {
        return getNode(nodeInfo.nodesetType, nodeInfo.nodesetId, nodeInfo.id);
    }

    /**
     * Finds a node without creating anything. It returns null when the nodeset or the node is
     * missing, and throws when the name is empty or the nodeset exists with another type.
     */
    public OrgNode getNode(OrganizationFactory.NodesetType nodesetType, String nodesetId, String name)
            throws IllegalArgumentException {
        if (name != null && !name.isEmpty()) {
            // Uses the same empty-id fallback as getOrCreateNode, so both methods resolve the same
            // nodeset.
            if (nodesetId.isEmpty()) {
                nodesetId = nodesetType.toString();
            }
            Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
            if (nodeset == null) {
                return null;
            }
            if (nodeset.getNodesetType() != nodesetType) {
                throw new IllegalArgumentException("A nodeset with id = " + nodesetId +
                        " already exists with a different class than " + nodesetType);
            }
            OrgNode nodesetNode = nodeset.getNode(name);
            return nodesetNode;
        } else {
            throw new IllegalArgumentException("Node Name cannot be null or empty.");
        }
    }

    /**
     * Checks both nodes are present and distinct, then adds a directed edge from source to target
     * in the graph for their two nodesets.
     */
    public void addMergeEdge(OrgNode source, OrgNode target) {
        if (source == null) {
            throw new IllegalArgumentException("Merge edge must have a non-null source node");
        }
        if (target == null) {
            throw new IllegalArgumentException("Merge edge must have a non-null target node");
        }
        if (source == target) {
            throw new IllegalArgumentException("Merge edge source and target nodes must be different");
        }

        Graph graph = getOrCreateMergeGraph(source, target);

        graph.createEdge(source, target);
    }

    public void clear() {
        metaMatrix.clear();
    }

    // TODO: Cleanup metamatrix and Organization dependency/relationships
    public List<Edge> getMergeEdges() {
        // Returns every edge in the matrix. Merge edges are the only edges this class creates, but
        // a loaded file may bring others.
        return metaMatrix.getAllEdgesList();
    }
    public List<OrgNode> getAllNodesList() {
        return getMetaMatrix().getAllNodesList();
    }

    public Set<OrgNode> getDeleteNodes() throws Exception {
        Set<OrgNode> nodes = new HashSet<>();
        for (OrgNode node : metaMatrix.getAllNodesList()) {
            if (isDeleteNode(node))
                nodes.add(node);
        }
        return nodes;
    }

    public Set<OrgNode> getAddNodes() throws Exception {
        Set<OrgNode> nodes = new HashSet<>();
        for (OrgNode node : metaMatrix.getAllNodesList()) {
            if (isAddNode(node))
                nodes.add(node);
        }
        return nodes;
    }

    public Set<OrgNode> getSplitNodes() throws Exception {
        Set<OrgNode> nodes = new HashSet<>();
        for (OrgNode node : metaMatrix.getAllNodesList()) {
            if (isSplitNode(node))
                nodes.add(node);
        }
        return nodes;
    }

    // TODO: Also need to check for other actions e.g. Add and Delete
    public List<OrgNode> getIsolateNodes() {
        // Starts with all nodes and removes each one that is an end of an edge between two
        // different nodes; a node whose only edge is a self loop still counts as isolated.
        Set<OrgNode> isolateNodes = new HashSet<>();
        isolateNodes.addAll(getAllNodesList());
        for (Edge mergeEdge: getMergeEdges()) {
            if (!mergeEdge.isSelfLoop()) {
                isolateNodes.remove(mergeEdge.getSourceNode());
                isolateNodes.remove(mergeEdge.getTargetNode());
            }
        }
        List<OrgNode> isolateList = new ArrayList<>(isolateNodes);
        return isolateList;
    }

    /**
     * Reads the Action property's value, upper-cased, and turns it into a ChangeListAction by
     * exact enum name. A node with no Action property yields NONE.
     */
    public static ChangeListAction getNodeAction(OrgNode node) {
        // TODO: Deal with multiple values
        String actionString = getNodeProperty(node, NodeProperty.ACTION);
        if (actionString == null) {
            return ChangeListAction.NONE;
        }
        return ChangeListAction.valueOf(actionString);
    }

    public static String getNodeActionString(OrgNode node) {
        // Joins every action value, upper-cased, with commas, such as "DELETE, SPLIT" for a node
        // marked with both; returns null if the property is absent.
        String actionString = getNodePropertyMulti(node, NodeProperty.ACTION);
        return actionString;
    }

    /**
     * NONE is never stored, so a node with no Action property reads back as NONE.
     */
    public static void setNodeAction(OrgNode node, ChangeListAction action) {
        if (action == ChangeListAction.NONE)
            return;
        // TODO: Deal with multiple values
        addNodeProperty(node, NodeProperty.ACTION, action.name());
    }

    public static void clearNodeAction(OrgNode node) {
        clearNodeProperty(node, NodeProperty.ACTION);
    }
    /**
     * Returns true when the Action property holds two or more values, such as DELETE and SPLIT on
     * one node.
     */
    public static boolean hasMultipleNodeActions(OrgNode node) {
        Property property = node.getProperty(NodeProperty.ACTION.toString());
        if (property == null) {
            return false;
        }
        List<String> values = property.getValues();
        if (values.size() > 1) {
            return true;
        }
        return false;
    }

    // TODO: Rename to getCurrentNodeTypeThrowMulti for consistency
    public static AutomapConstants.MetaType getCurrentNodeType(OrgNode node) {
        // Reads the type stored by setCurrentNodeType; a node without the property yields NONE.
        return getNodeType(node, NodeProperty.CURRENT_NODE_TYPE);
    }
    protected static void setCurrentNodeType(OrgNode node, AutomapConstants.MetaType type) {
        setNodeType(node,  NodeProperty.CURRENT_NODE_TYPE, type);
    }
    public static String getCurrentNodeTypeString(OrgNode node) {
        return getNodeTypeString(node, NodeProperty.CURRENT_NODE_TYPE);
    }

    // TODO: Rename to getNewNodeTypeThrowMulti for consistency
    public static AutomapConstants.MetaType getNodeType(OrgNode node) {
        return getNodeType(node, NodeProperty.NODE_TYPE);
    }
    /**
     * Appends to the Node Type property; calling it with two different types leaves the node
     * conflicted, as getNodeTypeString then reports.
     */
    public static void setNodeType(OrgNode node, AutomapConstants.MetaType type) {
        setNodeType(node,  NodeProperty.NODE_TYPE, type);
    }
    public static String getNodeTypeString(OrgNode node) {
        return getNodeTypeString(node, NodeProperty.NODE_TYPE);
    }
    public static void clearNodeType(OrgNode node) {
        clearNodeProperty(node,  NodeProperty.NODE_TYPE);
    }
    /**
     * Returns true when the Node Type property holds two or more values.
     */
    public static boolean hasMultipleNodeTypes(OrgNode node) {
        Property property = node.getProperty(NodeProperty.NODE_TYPE.toString());
        if (property == null) {
            return false;
        }
        List<String> values = property.getValues();
        if (values.size() > 1) {
            return true;
        }
        return false;
    }
    /**
     * Returns true when the Current Node Type property holds two or more values.
     */
    public static boolean hasMultipleCurrentNodeTypes(OrgNode node) {
        Property property = node.getProperty(NodeProperty.CURRENT_NODE_TYPE.toString());
        if (property == null) {
            return false;
        }
        List<String> values = property.getValues();
        if (values.size() > 1) {
            return true;
        }
        return false;
    }

    public static boolean isDeleteNode(OrgNode node) throws Exception {
        // Checks every action value, so a node that is also marked with another action still
        // counts as deleted.
        return hasNodeAction(node, ChangeListAction.DELETE);
    }
    // TODO: Rename setNodeDelete for consistency
    public static void setNodeDeleted(OrgNode node) {
        setNodeAction(node, ChangeListAction.DELETE);
    }
    public static void clearNodeDeleted(OrgNode node) {
        // Removes only the DELETE value and leaves any other action values on the node.
        clearNodeProperty(node, NodeProperty.ACTION, ChangeListAction.DELETE.name());
    }

    public static boolean isAddNode(OrgNode node) throws Exception {
        // Unlike the delete and split checks, this throws when the node has more than one action
        // value.
        return ChangeListAction.ADD == getNodeActionOrThrowMultipleException(node);
    }
    public static void setNodeAdd(OrgNode node) {
        setNodeAction(node, ChangeListAction.ADD);
    }
    public static void clearNodeAdd(OrgNode node) {
        clearNodeProperty(node, NodeProperty.ACTION, ChangeListAction.ADD.name());
    }

    public static boolean isSplitNode(OrgNode node) {
        // True if any action value on the node parses as SPLIT.
        return hasNodeAction(node, ChangeListAction.SPLIT);
    }
    public static void setNodeSplit(OrgNode node) {
        setNodeAction(node, ChangeListAction.SPLIT);
    }
    public static void clearNodeSplit(OrgNode node) {
        clearNodeProperty(node, NodeProperty.ACTION, ChangeListAction.SPLIT.name());
    }

    protected Nodeset getOrCreateNodeset(OrganizationFactory.NodesetType nodesetType, String nodesetId)
            throws IllegalArgumentException {

        // Checked before getOrCreateNodeClass runs, because after that call the nodeset always
        // exists.
        boolean isNew = (metaMatrix.getNodeClass(nodesetId) == null);
        Nodeset nodeset = metaMatrix.getOrCreateNodeClass(nodesetId, nodesetType.toString());
        // A null result is treated as an id clash: the id is already taken by a nodeset of another
        // type.
        if (nodeset == null) {
            throw new IllegalArgumentException("A nodeset with id = " + nodesetId +
                    " already exists with a different class than " + nodesetType);
        } else if (isNew) {
            // Create all the identities for a new nodeset
            try {
                // Each new nodeset gets a text identity for every NodeProperty tag, so later
                // lookups of these identities by name can find them. Errors are printed and the
                // nodeset is still returned.
                for (NodeProperty nodeProperty : NodeProperty.values()) {
                    nodeset.getOrCreateIdentity(nodeProperty.toString(), IPropertyIdentity.Type.CATEGORY_TEXT, false);
                }
            } catch (Exception e) {
                // TODO: Print a stacktrace?
                e.printStackTrace();
            }
        }
        return nodeset;
    }

    public Graph getOrCreateMergeGraph(OrgNode node1, OrgNode node2)
            throws IllegalArgumentException {

        // One graph exists per ordered pair of nodesets, named by both ids, such as "a x b" for
        // nodes in nodesets a and b; all merges from a to b share it.
        String graphName = node1.getContainer().getId() + " x " + node2.getContainer().getId();
        Graph graph = metaMatrix.getOrCreateNetwork(graphName, node1.getContainer(), node2.getContainer());
        if (graph == null) {
            throw new IllegalArgumentException("Could not create a merge graph for the nodes: " +
                    node1.getId() + " to " + node2.getId());
        } else {
            return graph;
        }
    }

    /**
     * Returns NONE for a missing or empty Action property and throws when there are several
     * values. A single value is parsed through ChangeListAction.valueOfFromFirstLetter.
     */
    private static ChangeListAction getNodeActionOrThrowMultipleException(OrgNode node) throws Exception {
        Property property = node.getProperty(NodeProperty.ACTION.toString());
        if (property == null) {
            return ChangeListAction.NONE;
        }
        List<String> values = property.getValues();
        if (values.isEmpty()) {
            return ChangeListAction.NONE;
        } else if (values.size() > 1) {
            throw new Exception("Node " + node + " has multiple ChangeListAction values.");
        } else {
            return ChangeListAction.valueOfFromFirstLetter(values.get(0));
        }
    }
    /**
     * Parses each action value in turn and stops at the first one that matches; a missing or empty
     * property gives false.
     */
    private static boolean hasNodeAction(OrgNode node, ChangeListAction checkAction) {
        Property property = node.getProperty(NodeProperty.ACTION.toString());
        if (property == null) {
            return false;
        }
        List<String> values = property.getValues();
        if (values.isEmpty()) {
            return false;
        } else {
            for (String actionString : values) {
                ChangeListAction parseAction = ChangeListAction.valueOfFromFirstLetter(actionString);
                if (checkAction == parseAction) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads one value of the property and upper-cases it; returns null if the node lacks the
     * property.
     */
    private static String getNodeProperty(OrgNode node, NodeProperty nodeProperty) {
        if (node == null) {
            throw new IllegalArgumentException("Node to " + nodeProperty.name() + " cannot be null");
        }
        Property property = node.getProperty(node.getPropertyIdentityContainer().getPropertyIdentity(nodeProperty.toString()));
        return property == null ? null : property.getValue().toUpperCase();
    }

    /**
     * Returns null when the property is absent. If the property exists but holds no values, the
     * loop never runs and the result is also null.
     */
    private static String getNodePropertyMulti(OrgNode node, NodeProperty nodeProperty) {
        if (node == null) {
            throw new IllegalArgumentException("Node to " + nodeProperty.name() + " cannot be null");
        }
        Property property = node.getProperty(node.getPropertyIdentityContainer().getPropertyIdentity(nodeProperty.toString()));
        if (property == null) {
            return null;
        }
        String propertyString = null;
        for (String value : property.getValues()) {
            if (propertyString == null)
                propertyString = value.toUpperCase();
            else
                propertyString += ", " + value.toUpperCase();
        }
        return propertyString;
    }

    /**
     * Looks up the identity by the enum tag on the node's property container and adds the value to
     * that identity.
     */
    private static void addNodeProperty(OrgNode node, NodeProperty nodeProperty, String value) {
        if (node == null) {
            throw new IllegalArgumentException("Node to " + nodeProperty.name() + " cannot be null");
        }
        IPropertyIdentity identity = node.getPropertyIdentityContainer().getPropertyIdentity(nodeProperty.toString());
        node.addProperty(identity, value);
    }

    /**
     * Removes the whole property, with every value it holds.
     */
    private static void clearNodeProperty(OrgNode node, NodeProperty nodeProperty) {
        if (node == null) {
            throw new IllegalArgumentException("Node to " + nodeProperty.name() + " cannot be null");
        }
        node.removeProperty(nodeProperty.toString());
    }

    /**
     * Removes one value and keeps the property with any other values; a missing property is
     * ignored.
     */
    private static void clearNodeProperty(OrgNode node, NodeProperty nodeProperty, String value) {
        if (node == null) {
            throw new IllegalArgumentException("Node to " + nodeProperty.name() + " cannot be null");
        }
        Property property = node.getProperty(node.getPropertyIdentityContainer().getPropertyIdentity(nodeProperty.toString()));
        if (property != null) {
            property.removeValue(value);
        }
    }

    /**
     * Stores the type name in lower case, such as "agent" for a type named AGENT. NONE is never
     * stored, and errors from the identity lookup or add are printed instead of thrown.
     */
    private static void setNodeType(OrgNode node, NodeProperty property, AutomapConstants.MetaType type) {
        // TODO: Clean up try/catch
        String typeString = type.name().toLowerCase();
        try {
            IPropertyIdentity identity = node.getPropertyIdentityContainer().getPropertyIdentity(property.toString());
            if (type == null || type == AutomapConstants.MetaType.NONE)
                return;
            node.addProperty(identity, typeString);

        } catch (Exception e) {
            // TODO: deal with error, or call super require throws?
            e.printStackTrace();
        }
    }

    private static String getNodeTypeString(OrgNode node, NodeProperty property) {
        Property prop = node.getProperty(property.toString());
        if (prop == null) {
            return null;
        }
        // Reports more than one value as the CONFLICTED type name instead of picking one.
        return prop.size() > 1 ? AutomapConstants.MetaType.CONFLICTED.toString() : prop.getValue();
    }

    private static AutomapConstants.MetaType getNodeType(OrgNode node, NodeProperty property) {
        Property prop = node.getProperty(property.toString());
        if (prop == null) {
            return AutomapConstants.MetaType.NONE;
        }
        // Parses the value by its first letter; a missing property gives NONE.
        return AutomapConstants.MetaType.parseByFirstLetter(prop.getValue());
    }

    /**
     * Property names used on every node. toString returns the tag, and that tag is the identity
     * name created for each new nodeset.
     */
    private enum NodeProperty {
        CURRENT_NODE_TYPE("Current Node Type"),
        NODE_TYPE("Node Type"),
        ACTION("Action")
        ;
        String tag;
        NodeProperty(String tag) {
            this.tag = tag;
        }
        @Override
        public String toString() {
            return tag;
        }
    }

    public boolean isEmpty() {
        // The list counts as empty when it has no nodes, even if a loaded file brought in edges.
        return metaMatrix.getAllNodesList().isEmpty();
    }

    public static String getNodeClassString(OrgNode node) {
        // A node's class is the type of the nodeset that contains it.
        return node.getContainer().getType();
    }
    public static Nodeset getNodeClass(OrgNode node) {
        return node.getContainer();
    }
    /**
     * Returns false for every node without looking at it.
     */
    public static boolean hasMultipleNodeClasses(OrgNode node) {
        // TODO: Fix so that node can be in more than one group?
        return false;
    }
}
