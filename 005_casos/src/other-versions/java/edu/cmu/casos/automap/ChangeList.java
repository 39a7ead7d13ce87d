package edu.cmu.casos.automap;

import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.Source;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * A class for handling the MetaMatrix derived from a ChangeList.
 * 
 */
public class ChangeList {

	/**
	 * Property names stored on every nodeset of the change list MetaMatrix; the tag strings are
	 * the property identity keys, so renaming one makes it unreadable in files saved before the
	 * rename.
	 */
	private enum NodeProperty {
		CURRENT_NODE_TYPE ("Current Node Type"),
		NEW_NODE_TYPE ("New Node Type"),
		ACTION ("Action"),
		CURRENT_NODE_CLASS ("Source Node Class"),
		NODE_CLASS ("Node Class");

		String tag = null;
		NodeProperty (String tag) {
			this.tag = tag;
		}

		@Override
		public String toString () {
			return tag;
		}

	}

	/**
	 * Backing MetaMatrix, replaced wholesale by loadFromDynetml and setMetaMatrix.
	 */
	private MetaMatrix obj;
	/**
	 * Set by every add and by loading, cleared only by saving or setDirty.
	 */
	private boolean dirty;
	/**
	 * When non-null, every node fetched or created through getOrCreateNode is tagged with this
	 * source.
	 */
	private Source currentSource;
	
	public ChangeList () {
		this.obj = new MetaMatrix("Changelist MetaMatrix");
		this.dirty = false;
	}

	public void setCurrentSource(Source source) {
		this.currentSource = source;
	}

	/**
	 * Processes a ChangeListLine and adds it as an edge between the current node and the new node.
	 */
	public boolean add (ChangeListLine line) throws Exception {
		// Marked dirty before any validation, so a line that throws still leaves the list dirty
		// and may already have created nodes or edges.
		this.dirty = true;
		
		OrgNode sourceNode = this.getOrCreateSourceNode(line); //TODO must throw multivalue error if multiple Class values for same current node
		// Split rows skip type recording so that repeated split rows for one current node do not
		// pile up type values.
		if (!line.isSplit()) {
			setCurrentNodeType(sourceNode, line.getCurrentNodeType()); // If a normal row, set the current node type.
			setNewNodeType(sourceNode, line.getNewNodeType()); // If a normal row, set the new node type.
		}

		OrgNode targetNode = null;
		// The target node is only created for rows whose name, class or nodeset differ; an
		// unchanged row leaves targetNode null.
		if (this.isMergeEdgeLine(line)) {
			// Only add target node if this row creates a merge edge
			targetNode = getOrCreateTargetNode(line);
			// ensure that source node does not equal target node
			if (sourceNode != targetNode) {
				setNewNodeType(targetNode,line.getNewNodeType()); // Set the node type of the new node
				addMergeEdge(sourceNode, targetNode);
			}
		}

		// The action is checked after nodes and edges are created, so a rejected Add or Split line
		// has already altered the MetaMatrix.
		ChangeListAction action = line.getAction();
		switch (action) {
		case ADD:
			// NOTE an Add action must have a node to add, and not have a merge target
			if (targetNode != null) {
				throw new Exception("An Add action line cannot also be a merge action (i.e. define a New node).");
			}
			setNodeAdd(sourceNode);
			break;
		case SPLIT:
			// NOTE a Split action must define a target node (the node to split into)
			if (targetNode == null) {
				throw new Exception("A Split action line must define a New node (i.e. the node to split into)");
			}
			setNodeSplit(sourceNode);
			break;
		case DELETE:
			// Delete marks both ends so that a renamed-and-deleted row removes the node under
			// either name.
			setNodeDeleted(sourceNode);
			if (targetNode != null) {
				setNodeDeleted(targetNode);
			}
			break;
		default:
			break;
		}

		return true;
	}

	public boolean addNormalized (ChangeListLine line) throws Exception {
		this.dirty = true;
		
		// Handle Add and Split specially according to their border cases.
		// Otherwise just normalize
		ChangeListAction action = line.getAction();
		
		
		// Add and Split never go through normalization because they either forbid or require a
		// separate target.
		if (action == ChangeListAction.ADD) { // ADD just handle normally
			return add (line);
		}
		else if (action == ChangeListAction.SPLIT) { // SPLIT handle normally
			return add (line);
		}
		
		// Neither ADD nor SPLIT. Just normalize.
		// MERGE and DELETE and NONE
		// Normalize means that currentNode for ChangeListLine is the same
		// as the node gotten from the particular id PAIR either (current or new).
		// When encountering a row that represents a reference to a pre-existing Node
		// then the current node must be replaced with that pre-existing node.
		
		OrgNode currentNode = getOrCreateSourceNode(line);
		// Unlike add, this always creates the target node, even when the row does not change name,
		// class or nodeset.
		OrgNode targetNode = getOrCreateTargetNode(line);
		
		// A node already marked Split falls back to plain add, keeping split and merge
		// traceability apart.
		if (isSplitNode (currentNode) || isSplitNode (targetNode)) {
			// A node cannot be involved in both a split and a merge traceability.
			
			// Add it normally.
			return add (line);
		}
		
		// Normalize
		if (ChangelistUtils.isSinkNode(currentNode) && ChangelistUtils.isSinkNode(targetNode)) {
			// Apply action from current to target for "metadata" away from traceability to source

			if (isMergeEdgeLine(line)) {
				// Move the merge edges incident to currentNode onto targetNode
				for (Edge mergeEdge: currentNode.getIncidentEdges()) {
					// Each incoming merge edge is removed and re-created so it points at the new
					// sink; this mutates the node's incident edges while iterating them.
					mergeEdge.getGraph().removeEdge(mergeEdge);
					addMergeEdge(mergeEdge.getSourceNode(), targetNode);
				}
				addMergeEdge(currentNode, targetNode);
			}
			
			// Deleting marks both nodes, as in add.
			if(line.getAction() == ChangeListAction.DELETE){
				 setNodeDeleted(currentNode);
				 setNodeDeleted(targetNode);
			}
			
			// NOTE Metadata must come last in case it leads to a Node Class conflict
			setNodeClass(targetNode, line.getNewMetaOntology().asNodesetType()); //TODO is this ok when is no current node class?
			// Cleared first so the target carries only this row's new type rather than
			// accumulating conflicting values.
			clearNewNodeType(targetNode);
			setNewNodeType(targetNode,line.getNewNodeType());
		} 
		else { // Not both sink nodes.
			// Just add it normally.
			return add(line);
		}

		// Reached only on the normalized path; all other paths return the result of add.
		return true;
	}

	/**
	 * A row is a merge when any of node name, node class or nodeset name differs between its
	 * current and new columns.
	 */
	protected boolean isMergeEdgeLine (ChangeListLine line) {
		// Merge edge defined by a changed node name
		if (line.isChange(ChangeListColumn.CURRENT_NODE_NAME, ChangeListColumn.NEW_NODE_NAME)) {
			return true;
		}
		// Merge edge defined by a changed node class
		if (line.isChange(ChangeListColumn.CURRENT_NODE_CLASS, ChangeListColumn.NEW_NODE_CLASS)) {
			return true;
		}
		// Merge edge defined by a changed nodeset name
		if (line.isChange(ChangeListColumn.CURRENT_NODESET_NAME, ChangeListColumn.NEW_NODESET_NAME)) {
			return true;
		}
		// Line does not define a merge edge.
		return false;
	}

	protected OrgNode getOrCreateSourceNode (ChangeListLine line) {
		return getOrCreateNode (
									line.getCurrentMetaOntology().asNodesetType(), 
									line.getCurrentNodesetId(), 
									line.getCurrentNodeId());
	}

	protected OrgNode getOrCreateTargetNode (ChangeListLine line) {
		return getOrCreateNode (
									line.getNewMetaOntology().asNodesetType(), 
									line.getNewNodesetId(),
									line.getNewNodeId());
	}

	public void loadFromDynetml (File file) throws Exception {
		this.clear();
		this.obj = MetaMatrixFactory.readFile(file.getAbsolutePath());
		this.dirty = true;
	}

	public void saveToDynetml (File file) throws Exception {
		this.obj.writeToFile(file);
		this.dirty = false;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean b) {
		this.dirty = b;
	}

	/**
	 * An empty nodesetId falls back to the type's name, so "" and the type name refer to the same
	 * nodeset. A null nodesetId throws NullPointerException before the name check.
	 */
	public OrgNode getOrCreateNode (NodesetType nodesetType, String nodesetId, String nodeName)  throws IllegalArgumentException {
		if (nodesetId.isEmpty()) {
			nodesetId = nodesetType.toString();
		}
		if (nodeName == null || nodeName.isEmpty()) {
			throw new IllegalArgumentException ("Node Name cannot be null or empty.");
		}
		Nodeset nodeset = getOrCreateNodeset (nodesetType, nodesetId);
		OrgNode orgNode = nodeset.getOrCreateNode(nodeName);
		// Repeated calls for the same node add the current source again each time.
		if (currentSource != null) {
			orgNode.addSource(currentSource);
		}
		return orgNode;
	}

	public void removeNode (OrgNode node) {
		obj.removeNode(node);
	}

	public OrgNode getNode (NodesetType nodesetType, String nodesetId, String nodeName)  throws IllegalArgumentException {
		if (nodeName == null || nodeName.isEmpty()) {
			throw new IllegalArgumentException ("Node Name cannot be null or empty.");
		}
		// Unlike getOrCreateNode, this never creates a nodeset; a missing nodeset yields null
		// rather than an exception.
		if (nodesetId.isEmpty()) {
			nodesetId = nodesetType.toString();
		}
		Nodeset nodeset = obj.getNodeset(nodesetId);
		if (nodeset == null) {
			return null;
		} else if (nodeset.getNodesetType() != nodesetType) {
			throw new IllegalArgumentException ("A nodeset with id = " + nodesetId + " already exists with a different class than " + nodesetType);
		}
		return nodeset.getNode(nodeName);
	}

	public void addMergeEdge(OrgNode sourceNode, OrgNode targetNode) {
		if (sourceNode == null) {
			throw new IllegalArgumentException ("Merge edge must have a non-null source node");
		}
		if (targetNode == null) {
			throw new IllegalArgumentException ("Merge edge must have a non-null target node");
		}
		// Self-loops are rejected here, so only edges built elsewhere, such as loaded files, can
		// be self-loops.
		if (sourceNode == targetNode) {
			throw new IllegalArgumentException ("Merge edge source and target nodes must be different");
		}
		Graph graph = getOrCreateMergeGraph (sourceNode, targetNode);
		graph.createEdge (sourceNode, targetNode);
	}

	public void clear () {
		this.obj.clear();
	}

	public List<Edge> getMergeEdges() {
		// Every edge in the MetaMatrix is treated as a merge edge.
		return this.obj.getAllEdgesList();
	}

	public List<OrgNode> getAllNodesList() {
		return this.getMetaMatrix().getAllNodesList();
	}

	public Set<OrgNode> getDeleteNodes() throws Exception {
		Set<OrgNode> nodes = new HashSet<OrgNode>();
		for (OrgNode node: this.obj.getAllNodesList()) {
			if (isDeleteNode (node)) {
				nodes.add (node);
			}
		}
		return nodes;
	}

	public Set<OrgNode> getAddNodes() throws Exception {
		Set<OrgNode> nodes = new HashSet<OrgNode> ();
		for (OrgNode node: this.obj.getAllNodesList()) {
			if (isAddNode (node)) {
				nodes.add (node);
			}
		}
		return nodes;
	}

	public Set<OrgNode> getSplitNodes() throws Exception {
		Set<OrgNode> nodes = new HashSet<OrgNode> ();
		for (OrgNode node: this.obj.getAllNodesList()) {
			if (isSplitNode (node)) {
				nodes.add (node);
			}
		}
		return nodes;
	}

	/**
	 * DANGER Only call this after all changelist lines have been processed and translated to
	 * a naive ChangeList MetaMatrix. Do not call in between translations.
	 * 
	 * @return all nodes without any incident non-self-loop edges (i.e. no merge edges come in nor out);
	 *  	  such nodes may still carry actions via the action node property
	 */
	public List<OrgNode> getIsolateNodes () {
		// Make a set of all nodes, then remove all nodes incident to an edge
		Set<OrgNode> isolates = new HashSet<OrgNode> ();
		isolates.addAll(getAllNodesList());

		for (Edge edge: getMergeEdges()) {
			// For any non-self loop edge, remove both the source and target from the set
			if (!(edge.isSelfLoop())) {
				isolates.remove (edge.getSourceNode());
				isolates.remove (edge.getTargetNode());
			}
		}
		return new ArrayList<OrgNode>(isolates);
	}

	public static ChangeListAction getNodeAction (OrgNode node) {
		String actionString = getNodeProperty(node, NodeProperty.ACTION);
		// Reads only the first stored value, upper-cased, and needs the full enum name such as
		// "DELETE"; a one-letter value makes valueOf throw.
		return actionString == null? ChangeListAction.NONE : ChangeListAction.valueOf(actionString);
	}

	public static String getNodeActionString (OrgNode node) {
		return getNodePropertyMulti (node, NodeProperty.ACTION);
	}

	public static void setNodeAction (OrgNode node, ChangeListAction action) {
		// NONE is never stored, so a node without the property means NONE.
		if (action != ChangeListAction.NONE) {
			// Adds rather than replaces, so a node can collect several actions.
			addNodeProperty (node, NodeProperty.ACTION, action.name());
		}
	}

	public static void clearNodeAction (OrgNode node) {
		clearNodeProperty (node, NodeProperty.ACTION);
	}

	public static boolean hasMultipleNodeActions (OrgNode node) {
		Property property = node.getProperty(NodeProperty.ACTION.toString());
		return property != null && property.getValues().size() > 1;
	}

	/**
	 * Gets the node class values of the node as an upper case, comma separated string,
	 * or null if the node has none.
	 */
	public static String getNodeClassString (OrgNode node) {
		return getNodePropertyMulti (node, NodeProperty.NODE_CLASS);
	}

	/**
	 * Adds the type as a new node class. Indicative that the
	 * node has multiple classes.
	 */
	public static void addNodeClass (OrgNode node, NodesetType type) {
		// Appends a value; setNodeClass replaces all values with one.
		addNodeProperty (node, NodeProperty.NODE_CLASS, type.getName());
	}

	public static void setNodeClass (OrgNode node, NodesetType type) {
		setNodeProperty (node, NodeProperty.NODE_CLASS, type.getName());
	}

	public static String getCurrentNodeClassString (OrgNode node) {
		return getNodePropertyMulti (node, NodeProperty.CURRENT_NODE_CLASS);
	}

	public static void addCurrentNodeClass (OrgNode node, NodesetType type) {
		addNodeProperty (node, NodeProperty.CURRENT_NODE_CLASS, type.getName());
	}

	public static void setCurrentNodeClass (OrgNode node, NodesetType type) {
		setNodeProperty (node, NodeProperty.CURRENT_NODE_CLASS, type.getName());
	}

	public static NodesetType getNodeClass (OrgNode node) {
		Property property = node.getProperty(NodeProperty.NODE_CLASS.toString());
		// Parses only the first value when several classes are stored.
		return property == null? null : NodesetType.parse(property.getValue());
	}

	public static boolean hasMultipleNodeClasses (OrgNode node) {
		Property property = node.getProperty(NodeProperty.NODE_CLASS.toString());
		return property != null && property.getValues().size() > 1;
	}

	public static Set<NodesetType> getAllNodeClass (OrgNode node) {
		Property property = node.getProperty(NodeProperty.NODE_CLASS.toString());
		if (property == null) {
			return null;
		}
		Set<NodesetType> nodetypes = new HashSet<NodesetType> ();
		for (String value: property.getValues()) {
			nodetypes.add(NodesetType.parse(value));
		}
		return nodetypes;
	}

	public static String getCurrentNodeTypeString (OrgNode node) {
		return getNodeTypeString (node, NodeProperty.CURRENT_NODE_TYPE);
	}
	
	public static String getNewNodeTypeString (OrgNode node) {
		return getNodeTypeString (node, NodeProperty.NEW_NODE_TYPE);
	}

	public static boolean hasMultipleNewNodeTypes (OrgNode node) {
		Property property = node.getProperty(NodeProperty.NEW_NODE_TYPE.toString());
		return property != null && property.getValues().size() > 1;
	}
	
	public static boolean hasMultipleCurrentNodeTypes (OrgNode node) {
		Property property = node.getProperty(NodeProperty.CURRENT_NODE_TYPE.toString());
		return property != null && property.getValues().size() > 1;
	}

	public static boolean isDeleteNode (OrgNode node) throws Exception {
		return hasNodeAction (node, ChangeListAction.DELETE);
	}

	public static void setNodeDeleted (OrgNode node) {
		setNodeAction (node, ChangeListAction.DELETE);
	}

	public static void clearNodeDeleted (OrgNode node) {
		clearNodeProperty (node, NodeProperty.ACTION, ChangeListAction.DELETE.name());
	}

	public static boolean isAddNode (OrgNode node) throws Exception {
		// Throws when the node has more than one action, unlike isDeleteNode and isSplitNode,
		// which accept any mix.
		return (ChangeListAction.ADD == getNodeActionOrThrowMultipleException (node));
	}

	public static void setNodeAdd (OrgNode node) {
		setNodeAction (node, ChangeListAction.ADD);
	}

	public static void clearNodeAdd (OrgNode node) {
		clearNodeProperty (node, NodeProperty.ACTION, ChangeListAction.ADD.name());
	}

	public static boolean isSplitNode (OrgNode node) {
		return hasNodeAction (node, ChangeListAction.SPLIT);
	}

	public static void setNodeSplit (OrgNode node) {
		setNodeAction (node, ChangeListAction.SPLIT);
	}

	public static void clearNodeSplit (OrgNode node) {
		clearNodeProperty (node, NodeProperty.ACTION, ChangeListAction.SPLIT.name());
	}

	public MetaMatrix getMetaMatrix () {
		return this.obj;
	}

	public void setMetaMatrix (MetaMatrix obj) {
		this.obj = obj;
	}

	protected Nodeset getOrCreateNodeset (NodesetType nodesetType, String nodesetId)  throws IllegalArgumentException {
		// check if key exists, if so we can ignore the type parameter, hence creation flag
		boolean createFlag = obj.getNodeClass(nodesetId) == null;
		Nodeset nodeset = obj.getOrCreateNodeClass(nodesetId, nodesetType.toString());
		if (nodeset == null) {
			throw new IllegalArgumentException ("A nodeset with id = " + nodesetId + " already exists with a different class than " + nodesetType);
		}

		if (createFlag) {
			try {
				// Registers every NodeProperty as a category text identity so the property
				// accessors below can find it by name.
				for (NodeProperty property : NodeProperty.values()) {
					nodeset.getOrCreateIdentity(property.toString(), Type.CATEGORY_TEXT, false);
				}
			} catch (Exception e) {
				// Failures are only printed; the nodeset is still returned without some
				// identities.
				e.printStackTrace();
			}
		}

		return nodeset;
	}

	public Graph getOrCreateMergeGraph (OrgNode sourceNode, OrgNode targetNode) throws IllegalArgumentException {
		// One merge network per ordered pair of nodesets, with an id such as "agent x agent".
		String networkId = sourceNode.getContainer().getId() + " x " + targetNode.getContainer().getId();
		Graph network = obj.getOrCreateNetwork(networkId, sourceNode.getContainer(), targetNode.getContainer());
		if (network == null) {
			throw new IllegalArgumentException ("Could not create a merge graph for the nodes: " 
							+ sourceNode.getId() + " to "  + targetNode.getId());
		}
		return network;
	}

	/**
	 * Gets the single ChangeListAction for this node. Throws an exception if multiple actions exist.
	 */
	private static ChangeListAction getNodeActionOrThrowMultipleException (OrgNode node) throws Exception {
		Property property = node.getProperty(NodeProperty.ACTION.toString());
		if (property == null) {
			// Nothing, i.e. NONE.
			return ChangeListAction.NONE;
		}

		List<String> actionValues = property.getValues(); // *could return any of AMDS

		if (actionValues.isEmpty()) {
			// Nothing, i.e. NONE.
			return ChangeListAction.NONE;
		} else if (actionValues.size() > 1) {
			throw new Exception ("Node " + node + " has multiple ChangeListAction values.");
		} 
		
		// Only the first letter is matched, so "Delete", "d" and "DELETE" all give DELETE; an
		// empty value gives null.
		ChangeListAction action = ChangeListAction.valueOfFromFirstLetter(actionValues.get(0));
		return action;
	}

	private static boolean hasNodeAction (OrgNode node, ChangeListAction action) {
		Property property = node.getProperty(NodeProperty.ACTION.toString());
		if (property == null) {
			return false;
		}
		List<String> actionValues = property.getValues(); // *could return any of AMDS
		// If empty then nothing is true, if not empty then something must be true hence loop
		for (String value: actionValues) {
			if (action == ChangeListAction.valueOfFromFirstLetter(value)) { //AMDS
				return true;
			}
		}
		return false;
	}

	private static String getNodeProperty (OrgNode node, NodeProperty property) {
		if (node == null) {
			throw new IllegalArgumentException ("Node to " + property.name() + " cannot be null");
		}
		IPropertyIdentity id = node.getPropertyIdentityContainer().getPropertyIdentity(property.toString());
		Property nodeProperty = node.getProperty(id);
		// Single value upper-cased; null when the node lacks the property.
		return nodeProperty == null? null : nodeProperty.getValue().toUpperCase();
	}

	private static String getNodePropertyMulti (OrgNode node, NodeProperty property) {
		if (node == null) {
			throw new IllegalArgumentException ("Node to " + property.name() + " cannot be null");
		}
		IPropertyIdentity id = node.getPropertyIdentityContainer().getPropertyIdentity(property.toString());
		Property nodeProperty = node.getProperty(id);
		String value = null;
		if (nodeProperty != null) {
			// Joins values in stored order, e.g. "add" and "delete" give "ADD, DELETE".
			for (String actualValue: nodeProperty.getValues()) {
				if (value == null) {
					value = actualValue.toUpperCase();
				} else {
					value += (", " + actualValue.toUpperCase());
				}
			}
		}
		return value;
	}

	private static void addNodeProperty (OrgNode node, NodeProperty property, String value) {
		if (node == null) {
			throw new IllegalArgumentException ("Node to " + property.name() + " cannot be null");
		}
		node.addProperty(node.getPropertyIdentityContainer().getPropertyIdentity(property.toString()), value);
	}

	private static void setNodeProperty (OrgNode node, NodeProperty property, String value) {
		if (node == null) {
			throw new IllegalArgumentException ("Node to " + property.name() + " cannot be null");
		}
		IPropertyIdentity identity = node.getPropertyIdentityContainer().getPropertyIdentity(property.toString());
		Property actualProperty = node.getProperty(identity);
		if (actualProperty != null) {
			// Existing values are cleared in place, then the new value is added, leaving exactly
			// one value.
			actualProperty.clearValues();
		}
		node.addProperty(identity, value);
	}

	private static boolean isNodeProperty (OrgNode node, NodeProperty property) {
		if (node == null) {
			throw new IllegalArgumentException ("Node to " + property.name() + " cannot be null");
		}
		return node.getProperty(node.getPropertyIdentityContainer().getPropertyIdentity(property.toString()))
								!= null;
	}

	private static void clearNodeProperty (OrgNode node, NodeProperty property) {
		if (node == null) {
			throw new IllegalArgumentException ("Node to " + property.name() + " cannot be null");
		}
		// Removes the whole property with every value, unlike the three-argument form, which
		// removes one value.
		node.removeProperty(property.toString());
	}

	private static void clearNodeProperty (OrgNode node, NodeProperty property, String value) {
		if (node == null) {
			throw new IllegalArgumentException ("Node to " + property.name() + " cannot be null");
		}
		Property property_ = node.getProperty(node.getPropertyIdentityContainer().getPropertyIdentity(property.toString()));
		if (property_ != null) {
			property_.removeValue(value);
		}
	}

	private static void setNodeType (OrgNode node, NodeProperty property, MetaType type) {
		// Stored in lower case as the full enum name, e.g. "agent".
		String typeString = type == null ? null : type.name().toLowerCase();// TODO change to use just first letter

		try {
			IPropertyIdentity propertyIdentity = node.getPropertyIdentityContainer().getPropertyIdentity(property.toString());
			// Null and NONE are skipped, so absence of the property stands for NONE.
			if (type != null && type != MetaType.NONE) {
				node.addProperty(propertyIdentity, typeString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * WARNING Do not set an invalid value such as NODE.
	 */
	protected static void setCurrentNodeType (OrgNode node, MetaType type) {
		setNodeType (node, NodeProperty.CURRENT_NODE_TYPE, type);
	}
	
	public static void setNewNodeType (OrgNode node, MetaType type) {
		setNodeType (node, NodeProperty.NEW_NODE_TYPE, type);
	}
	
	public static void clearNewNodeType (OrgNode node) {
		clearNodeProperty (node, NodeProperty.NEW_NODE_TYPE);
	}

	private static String getNodeTypeString (OrgNode node, NodeProperty property) {
		Property nodeProperty = node.getProperty(property.toString());
		if (nodeProperty == null) {
			return null;
		}
		// More than one stored value is reported as CONFLICTED instead of picking one.
		return  nodeProperty.size() > 1? MetaType.CONFLICTED.toString():nodeProperty.getValue(); // all lower case
	}
	
	public static MetaType getNewNodeType (OrgNode node) {
		return getNodeType (node, NodeProperty.NEW_NODE_TYPE);
	}
	
	private static MetaType getNodeType (OrgNode node, NodeProperty property) {
		Property nodeProperty = node.getProperty(property.toString());
		if (nodeProperty == null) {
			return MetaType.NONE;
		}
		String actionStr = nodeProperty.getValue();
		// Parses only the first value, so a conflicted node still returns one type here.
		return MetaType.parseByFirstLetter(actionStr);
	}

	public boolean isEmpty () {
		// Empty means no nodes; a list with nodesets or edges but no nodes still counts as empty.
		return obj.getAllNodesList().isEmpty();
	}
}
