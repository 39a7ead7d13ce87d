/*
 * Builds a change list as a meta-matrix. Each ChangeListLine becomes a source node, keyed by its
 * current nodeset and id. When the line renames a node or changes its class or nodeset, it also
 * becomes a target node linked to the source by a merge edge. The line's intended node type,
 * current node type and action are stored on the nodes as category-text properties. Static helpers
 * read, add and clear these properties and report conflicts when a property holds several values.
 * add applies a line as written, while addNormalized first collapses merges between sink nodes by
 * moving the source's incident edges onto the target.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.automap.conceptmap.ConceptMap;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChangeList extends ConceptMap
{

    /**
     * Applies one line and always returns true; an invalid Split or Add combination is reported by
     * throwing instead. Type properties are written before the action is checked, so a line that
     * throws here has already changed the source node, and possibly the target.
     */
    public boolean add(ChangeListLine inLine) throws Exception {
        dirty = true;
        OrgNode sourceNode = getOrCreateSourceNode(inLine);

        // A split source keeps its own type, because the intended type belongs to the node it
        // splits into.
        if (!inLine.isSplit()) {
            setNodeType(sourceNode, inLine.getNewNodeType());
        }

        OrgNode targetNode = null;
        if (isMergeEdgeLine(inLine)) {
            targetNode = getOrCreateTargetNode(inLine);

            // Both ends can resolve to the same node, for example when only the case differs and
            // getOrCreateNode returns the existing node. A merge edge from a node to itself is not
            // added.
            if (sourceNode != targetNode) {
                setNodeType(targetNode, inLine.getNewNodeType());
                addMergeEdge(sourceNode, targetNode);
            }

        } else if (inLine.isChange(ChangeListColumn.CURRENT_NODE_TYPE, ChangeListColumn.NEW_NODE_TYPE)) {
            setCurrentNodeType(sourceNode, inLine.getCurrentNodeType());
        }


        switch (inLine.getAction()) {
            case DELETE:
                setNodeDeleted(sourceNode);
                // Deleting a merged pair marks both ends, so the node being merged into is deleted
                // as well.
                if (targetNode != null) {
                    setNodeDeleted(targetNode);
                }
                break;

            case SPLIT:
                if (targetNode == null) {
                    throw new Exception("A Split action line must define a New node (i.e. the node to split into)");
                }
                setNodeSplit(sourceNode);
                break;

            case ADD:
                if (targetNode != null) {
                    throw new Exception("An Add action line cannot also be a merge action (i.e. define a New node).");
                }
                setNodeAdd(sourceNode);
                break;

        }

        return true;
    }

    /**
     * Collapses merge chains only when neither end is a split node and both are sink nodes. In
     * every other case it falls back to add. The target node is created even for lines that are
     * not merges, because the sink and split checks need it.
     */
    public boolean addNormalized(ChangeListLine inLine) throws Exception {
        dirty = true;
        ChangeListAction action = inLine.getAction();
        if (action == ChangeListAction.ADD) {
            return add(inLine);
        }
        if (action == ChangeListAction.SPLIT) {
            return add(inLine);
        }

        OrgNode sourceNode = getOrCreateSourceNode(inLine);
        OrgNode targetNode = getOrCreateTargetNode(inLine);
        if (isSplitNode(sourceNode) || isSplitNode(targetNode)) {
            return add(inLine);
        }

        if (ChangelistUtils.isSinkNode(sourceNode) && ChangelistUtils.isSinkNode(targetNode)) {
            if (isMergeEdgeLine(inLine)) {
                // Each edge arriving at or leaving the source is removed, and a merge edge is
                // added from that edge's source node to the new target. Given A→B and a line
                // merging B into C, this yields A→C plus B→C.
                for (Edge edge : sourceNode.getIncidentEdges()) {
                    edge.getGraph().removeEdge(edge);
                    addMergeEdge(edge.getSourceNode(), targetNode);
                }
                addMergeEdge(sourceNode, targetNode);
            }

            if (inLine.getAction() == ChangeListAction.DELETE) {
                setNodeDeleted(sourceNode);
                setNodeDeleted(targetNode);
            }

            // Clearing first replaces any earlier type on the target, whereas add only appends a
            // value and can leave the node CONFLICTED.
            clearNodeType(targetNode);
            setNodeType(targetNode, inLine.getNewNodeType());
        } else {
            return add(inLine);
        }
        return true;
    }

    /**
     * A line counts as a merge when any identity column differs. An id change that only alters
     * ASCII case, such as "Acme" to "acme", does not count, but the same id moved to another
     * nodeset or class does.
     */
    protected boolean isMergeEdgeLine(ChangeListLine inLine) {
        if (!MetaMatrixUtils.equalsIgnoreAsciiCase(inLine.getCurrentNodeId(), inLine.getNewNodeId())) {
            return true;
        }

        if (inLine.isChange(ChangeListColumn.CURRENT_NODE_CLASS, ChangeListColumn.NEW_NODE_CLASS)) {
            return true;
        }

        if (inLine.isChange(ChangeListColumn.CURRENT_NODESET_ID, ChangeListColumn.NEW_NODESET_ID)) {
            return true;
        }

        return false;
    }

    protected OrgNode getOrCreateSourceNode(ChangeListLine inLine) {
        return getOrCreateNode(inLine.getCurrentMetaOntology().asNodesetType(),
                inLine.getCurrentNodesetId(),
                inLine.getCurrentNodeId());
    }

    protected OrgNode getOrCreateTargetNode(ChangeListLine inLine) {
        OrgNode t = getOrCreateNode(inLine.getNewMetaOntology().asNodesetType(),
                inLine.getNewNodesetId(),
                inLine.getNewNodeId());
        // After lookup or creation, the id is set to the line's new id exactly as written. This
        // holds even when an existing node was returned.
        t.setId(inLine.getNewNodeId());
        return t;
    }

    @Override
    public void loadFromDynetml(File inInputFile) throws Exception {
        // The existing contents are cleared before the imported meta-matrix replaces them. The
        // load still marks the list dirty.
        clear();
        obj = DynetmlImporter.readFileAsMetaMatrix(inInputFile.getAbsolutePath());
        dirty = true;
    }

    @Override
    public void saveToDynetml(File inOutputFile) throws Exception {
        obj.writeToFile(inOutputFile);
        // The flag is reset only after writeToFile returns, so a failed write leaves the list
        // dirty.
        dirty = false;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public MetaMatrix getMetaMatrix() {
        return obj;
    }

    public void setMetaMatrix(MetaMatrix obj) {
        this.obj = obj;
    }

    /**
     * A node is included when any of its action values is DELETE, even if it also carries other
     * actions.
     */
    public Set<OrgNode> getDeleteNodes() throws Exception{
        Set<OrgNode> deletedNodes = new HashSet<OrgNode>();
        for (OrgNode node : obj.getAllNodes()) {
            if (isDeleteNode(node)) {
                deletedNodes.add(node);
            }
        }
        return deletedNodes;
    }

    /**
     * Unlike the delete and split scans, this throws as soon as any node in the meta-matrix has
     * more than one action value.
     */
    public Set<OrgNode> getAddNodes() throws Exception {
        Set<OrgNode> addedNodes = new HashSet<OrgNode>();
        for (OrgNode node : obj.getAllNodes()) {
            if (isAddNode(node)) {
                addedNodes.add(node);
            }
        }
        return addedNodes;
    }

    public Set<OrgNode> getSplitNodes() throws Exception {
        Set<OrgNode> splitNodes = new HashSet<OrgNode>();
        for (OrgNode node : obj.getAllNodes()) {
            if (isSplitNode(node)) {
                splitNodes.add(node);
            }
        }
        return splitNodes;
    }

    /**
     * Reads only the first action value, upper-cased, and converts it with the enum's exact-name
     * valueOf. A value that is not a full action name therefore throws IllegalArgumentException. A
     * node with no action property gives NONE.
     */
    public static ChangeListAction getNodeAction(OrgNode node) {
        String prop = getNodeProperty(node, NodeProperty.ACTION);
        if (prop == null) {
            return ChangeListAction.NONE;
        }

        return ChangeListAction.valueOf(prop);
    }

    /**
     * Joins every action value, upper-cased, with ", ", for example "DELETE, SPLIT". Returns null
     * when the node has no action property.
     */
    public static String getNodeActionString(OrgNode node) {
        return getNodePropertyMulti(node, NodeProperty.ACTION);
    }

    /**
     * NONE is never stored, so passing it leaves existing actions untouched. Use clearNodeAction
     * to remove them.
     */
    public static void setNodeAction(OrgNode node, ChangeListAction action) {
        if (action != ChangeListAction.NONE) {
            addNodeProperty(node, NodeProperty.ACTION, action.name());
        }
    }

    public static void clearNodeAction(OrgNode node) {
        clearNodeProperty(node, NodeProperty.ACTION);
    }

    public static boolean hasMultipleNodeActions(OrgNode node) {
        IProperty prop = node.getProperty(NodeProperty.ACTION.toString());
        return prop != null && prop.getValues().size() > 1;
    }

    public static String getCurrentNodeTypeString(OrgNode node) {
        return getNodeTypeString(node, NodeProperty.CURRENT_NODE_TYPE);
    }

    public static String getNodeTypeString(OrgNode node) {
        return getNodeTypeString(node, NodeProperty.NODE_TYPE);
    }

    public static boolean hasMultipleNodeTypes(OrgNode node) {
        IProperty prop = node.getProperty(NodeProperty.NODE_TYPE.toString());
        return prop != null && prop.getValues().size() > 1;
    }

    public static boolean hasMultipleCurrentNodeTypes(OrgNode node) {
        IProperty prop = node.getProperty(NodeProperty.CURRENT_NODE_TYPE.toString());
        return prop != null && prop.getValues().size() > 1;
    }

    public static boolean isDeleteNode(OrgNode node) {
        return hasNodeAction(node, ChangeListAction.DELETE);
    }

    public static void setNodeDeleted(OrgNode node) {
        setNodeAction(node, ChangeListAction.DELETE);
    }

    /**
     * Removes only the DELETE value, so any other action on the node survives.
     */
    public static void clearNodeDeleted(OrgNode node) {
        clearNodeProperty(node, NodeProperty.ACTION, ChangeListAction.DELETE.name());
    }

    public static boolean isAddNode(OrgNode node) throws Exception {
        return ChangeListAction.ADD == getNodeActionOrThrowMultipleException(node);
    }

    public static void setNodeAdd(OrgNode node) {
        setNodeAction(node, ChangeListAction.ADD);
    }

    public static void clearNodeAdd(OrgNode node) {
        clearNodeProperty(node, NodeProperty.ACTION, ChangeListAction.ADD.name());
    }

    public static boolean isSplitNode(OrgNode node) {
        return hasNodeAction(node, ChangeListAction.SPLIT);
    }

    public static void setNodeSplit(OrgNode node) {
        setNodeAction(node, ChangeListAction.SPLIT);
    }

    public static void clearNodeSplit(OrgNode node) {
        clearNodeProperty(node, NodeProperty.ACTION, ChangeListAction.SPLIT.name());
    }

    @Override
    protected Nodeset getOrCreateNodeset(NodesetType nodesetType, String inNodesetId) throws IllegalArgumentException {
        // Existence is checked before the get-or-create call, because afterwards the nodeset would
        // always be found.
        boolean created = obj.getNodeset(inNodesetId) == null;
        Nodeset nodeSet = obj.getOrCreateNodeset(inNodesetId, nodesetType.toString());
        // A null result is treated as an id clash: the id already exists with a different nodeset
        // class.
        if (nodeSet == null) {
            throw new IllegalArgumentException("A nodeset with id = " + inNodesetId + " already exists with a different class than " + nodesetType);
        }

        // Only a newly created nodeset gets identities for every NodeProperty. A failure is
        // printed and ignored, and NodeProperty.addValue still creates missing identities on
        // demand.
        if (created) {
            try {
                for ( NodeProperty prop : NodeProperty.values()) {
                    prop.getOrCreateIdentity(nodeSet);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return nodeSet;
    }

    /**
     * Returns NONE when the property is missing or empty. It throws rather than choosing one value
     * when several actions are present. A single value is matched by its first letter.
     */
    private static ChangeListAction getNodeActionOrThrowMultipleException(OrgNode node) throws Exception {
        IProperty prop = node.getProperty(NodeProperty.ACTION.toString());
        if (prop == null) {
            return ChangeListAction.NONE;
        }
        List<String> vals = prop.getValues();
        if (vals.isEmpty()) {
            return ChangeListAction.NONE;
        }
        if (vals.size() > 1) {
            throw new Exception("Node " + node + " has multiple ChangeListAction values.");
        }
        return ChangeListAction.valueOfFromFirstLetter(vals.get(0));
    }

    /**
     * Matches each stored value by first letter and returns true on the first value equal to the
     * requested action.
     */
    private static boolean hasNodeAction(OrgNode node, ChangeListAction action) {
        IProperty prop = node.getProperty(NodeProperty.ACTION.toString());
        if (prop == null) {
            return false;
        }
        List<String> vals = prop.getValues();
        if (vals.isEmpty()) {
            return false;
        }
        for (String v : vals) {
            if (action == ChangeListAction.valueOfFromFirstLetter(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rejects a null node. Returns the first value upper-cased, or null when the property is
     * missing or has no value.
     */
    private static String getNodeProperty(OrgNode node, NodeProperty prop) {
        if (node == null) {
            throw new IllegalArgumentException("Node to " + prop.name() + " cannot be null");
        }
        IProperty p = node.getProperty(node.getPropertyIdentityContainer().getPropertyIdentity(prop.toString()));
        String val = p == null ? null : p.getValue();
        return val == null ? val : val.toUpperCase();
    }

    private static String getNodePropertyMulti(OrgNode node, NodeProperty prop) {
        if (node == null) {
            throw new IllegalArgumentException("Node to " + prop.name() + " cannot be null");
        }
        IProperty p = node.getProperty(node.getPropertyIdentityContainer().getPropertyIdentity(prop.toString()));
        String val = null;
        if (p != null) {
            for (String s : p.getValues()) {
                if (val == null) {
                    val = s.toUpperCase();
                } else {
                    val += ", " + s.toUpperCase();
                }
            }
        }
        return val;
    }

    private static void addNodeProperty(OrgNode node, NodeProperty prop, String val) {
        if (node == null) {
            throw new IllegalArgumentException("Node to " + prop.name() + " cannot be null");
        }
        prop.addValue(node, val);
    }

    private static void clearNodeProperty(OrgNode node, NodeProperty prop) {
        if (node == null) {
            throw new IllegalArgumentException("Node to " + prop.name() + " cannot be null");
        }
        node.removeProperty(prop.toString());
    }

    /**
     * Removes just the given value and leaves the property and its other values in place. It does
     * nothing when the property is absent.
     */
    private static void clearNodeProperty(OrgNode node, NodeProperty prop, String val) {
        if (node == null) {
            throw new IllegalArgumentException("Node to " + prop.name() + " cannot be null");
        }
        IProperty p = node.getProperty(node.getPropertyIdentityContainer().getPropertyIdentity(prop.toString()));
        if (p != null) {
            p.removeValue(val);
        }
    }

    /**
     * The enum name is stored lower-cased, for example AGENT as "agent". Null and NONE write
     * nothing, so they never erase an earlier type. Errors are printed and swallowed.
     */
    private static void setNodeType(OrgNode node, NodeProperty prop, MetaType type) {
        String propVal = type == null ? null : type.name().toLowerCase();
        try {
            IPropertyIdentity p = node.getPropertyIdentityContainer().getPropertyIdentity(prop.toString());
            if (type != null && type != MetaType.NONE) {
                node.addProperty(p, propVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static void setCurrentNodeType(OrgNode node, MetaType type) {
        setNodeType(node, NodeProperty.CURRENT_NODE_TYPE, type);
    }

    public static void setNodeType(OrgNode node, MetaType type) {
        setNodeType(node, NodeProperty.NODE_TYPE, type);
    }

    public static void clearNodeType(OrgNode node) {
        clearNodeProperty(node, NodeProperty.NODE_TYPE);
    }

    private static String getNodeTypeString(OrgNode node, NodeProperty prop) {
        return AutomapUtilities.getNodeTypeString(node, prop.toString());
    }

    public static MetaType getCurrentNodeType(OrgNode node) {
        return getNodeType(node, NodeProperty.CURRENT_NODE_TYPE);
    }

    public static MetaType getNodeType(OrgNode node) {
        return getNodeType(node, NodeProperty.NODE_TYPE);
    }

    /**
     * A missing property gives NONE. Two or more values, such as "agent" and "location", give
     * CONFLICTED. A single value is parsed by its first letter.
     */
    private static MetaType getNodeType(OrgNode node, NodeProperty prop) {
        IProperty p = node.getProperty(prop.toString());
        if (p == null) {
            return MetaType.NONE;
        }
        if (p.getValues().size() > 1) {
            return MetaType.CONFLICTED;
        }
        return MetaType.parseByFirstLetter(p.getValue());
    }

    /**
     * A node's class is the type string of the nodeset that contains it.
     */
    public static String getNodeClassString(OrgNode node) {
        return node.getContainer().getType();
    }

    public static Nodeset getNodeClass(OrgNode node) {
        return node.getContainer();
    }

    public static boolean hasMultipleNodeClasses(OrgNode node) {
        return false;
    }

    /**
     * The nodeset is looked up here by the incoming nodeset's id, so a nodeset from another
     * meta-matrix can be passed in. An unknown id gives an empty list. Otherwise the method
     * returns the out-neighbours of a node built from the given value and the matching nodeset,
     * which are the nodes that value's merge edges point to.
     */
    public Collection<OrgNode> getTargetNodes(Nodeset incomingColumn, String value) {

        Nodeset column =  getMetaMatrix().getNodeset( incomingColumn.getId() );
        if (column == null)
            return new ArrayList<OrgNode> ();

        return getMetaMatrix().getNeighborNodes(new OrgNode(value, column), MetaMatrix.Direction.OUT);
    }

    /**
     * The node properties a change list stores. Each tag is the property name written on nodes and
     * looked up by name in the helpers above.
     */
    private static enum NodeProperty {
        CURRENT_NODE_TYPE("Current Node Type", IPropertyIdentity.Type.CATEGORY_TEXT),
        NODE_TYPE("Node Type", IPropertyIdentity.Type.CATEGORY_TEXT),
        ACTION("Action", IPropertyIdentity.Type.CATEGORY_TEXT),;

        String tag;
        IPropertyIdentity.Type type;

        NodeProperty(String tag, IPropertyIdentity.Type type) {
            this.tag = tag;
            this.type = type;
        }

        @Override
        public String toString() {
            return tag;
        }

        public void getOrCreateIdentity(Nodeset nodeset) throws Exception {
            nodeset.getOrCreatePropertyIdentity(tag, type, false);
        }

        /**
         * The identity is created on the node's own nodeset if missing, so nodes in nodesets not
         * made through getOrCreateNodeset still accept values. The value is written as a
         * one-element list, and errors are printed and swallowed.
         */
        public void addValue(OrgNode node, String inVal) {
            try {
                IPropertyIdentity p = node.getContainer().getOrCreatePropertyIdentity(tag, type, false);
                node.getContainer().setNodePropertyValues(node.getId(), p.getId(), Arrays.asList(inVal));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
