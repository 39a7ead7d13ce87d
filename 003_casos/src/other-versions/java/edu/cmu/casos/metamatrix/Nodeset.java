package edu.cmu.casos.metamatrix;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.Utils.ToolTipProvider;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.interfaces.INodeClass;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class represents a group of nodes that are assumed to adhere to one of the
 * node types.
 * A nodeset is similar to a class in the standard OO world
 * 
 */
public class Nodeset extends MeasureContainer implements Comparable<Nodeset>, ToolTipProvider, INodeClass<OrgNode> {

	/**
	 * Name of the nodeset property that holds the display attribute. OrgNode.getTitle reads it to
	 * pick which text to show as a node's title.
	 */
	public static final String DISPLAY_ATTRIBUTE = "Display Attribute";
	/**
	 * When the display attribute has this value, OrgNode.getTitle returns the node id instead of a
	 * property value.
	 */
	public static final String DISPLAY_ATTRIBUTE_VALUE_NODE_NAME = "Node ID";
	/**
	 * Passing this null value to setNodeDisplayAttribute removes the property, so titles fall back
	 * to each node's real title.
	 */
	public static final String DISPLAY_ATTRIBUTE_VALUE_NODE_TITLE = null; 

	/**
	 * Keeps insertion order and index positions. It must hold the same nodes as nodeMap, so every
	 * add, remove and clear touches both.
	 */
	private final List<OrgNode> nodeList = new ArrayList<OrgNode>();
	/**
	 * Keys are trimmed, ASCII-lowercased ids (see getNodemapId). For example, "Bob" and " bob "
	 * map to the same key and cannot coexist.
	 */
	private final HashMap<String, OrgNode> nodeMap = new HashMap<String, OrgNode>();
	private PropertyIdentityContainer nodePropertyIdentityContainer = new PropertyIdentityContainer();

	private MetaMatrix metaMatrix;
	private String id;
	private OrganizationFactory.NodesetType type;


	public Nodeset(final String id, final String type, MetaMatrix metaMatrix) {
		this.metaMatrix = metaMatrix;
		setId(id);
		setType(type);
	}
	/**
	 * Deep copy constructor.
	 * Does NOT copy nodes.
	 */
	public Nodeset(final Nodeset other, MetaMatrix metaMatrix) {
		// copy property identities...
		this.metaMatrix = metaMatrix;
		// Only the property identities are copied. The new nodeset starts with no nodes.
		this.nodePropertyIdentityContainer = new PropertyIdentityContainer(other.nodePropertyIdentityContainer);
		
		setId(other.getId());
		setType(other.getType());
	}
	
	@Override public MetaMatrix getMetaMatrix() {
		return metaMatrix;
	}

	@Override public MetaMatrix getContainer() {
		return metaMatrix;
	}


	@Override public String getId() {
		return this.id;
	}

	@Override public String getType() {
		return type.getName();
	}

	public OrganizationFactory.NodesetType getNodesetType() {
		return type;
	}

	public void setType(String type) {
		OrganizationFactory.NodesetType t = OrganizationFactory.NodesetType.parse(type);
		// Fires a change event only on the first assignment or when the parsed type differs.
		if (this.type == null || (t != this.type)) {
			this.type = t;
			fireChangeEvent();
		}
	}

	@Override public List<OrgNode> getNodeList() {
		return nodeList;
	}

	public OrgNode createNode(final String id) {
		return createNode(id, null);
	}


	/**
	 * @param id
	 * @return the node with the corresponding ID
	 */
	@Override public OrgNode getOrCreateNode(final String id) {
		return getOrCreateNode(id, null);
	}

	/**
	 * @param id
	 * @param realTitle
	 * @return the node with the corresponding ID
	 */
	public OrgNode getOrCreateNode(final String id, final String realTitle) {
		OrgNode node;
		node = getNode(id);
		if (node == null) {
			node = createNode(id,realTitle);
		}
		return node;
	}

	public OrgNode createNode(final String id, final String realTitle) {
		final OrgNode node = new OrgNode(id, realTitle, this);
		// Returns null when addNode refuses the node, that is, on a duplicate key or when the node
		// cap is reached.
		return addNode(node) ? node : null;
	}

	/**
	 * Creates a set of new nodes with the given IDs unless there is already a node for an ID
	 * @param ids A list of IDs to create
	 * @param strict If false, any IDs that already exist will be skipped and addition will continue.
	 * If true and an ID is duplicated or already has a node, nothing is created and the method returns false.
	 * @return False if strict and a node could not be created, otherwise true.
	 */
	public boolean createNodes(final List<String> ids, boolean strict) {
		// Strict mode rejects the whole list before creating anything if an id repeats in the list
		// (ignoring case and surrounding whitespace) or already has a node.
		if (strict) {
			final Set<String> s = new HashSet<String>();
			for (String id : ids) {
				final String key = id == null ? null : getNodemapId(id);
				if (s.contains(key)) {
					return false;
				}
				s.add(key);
				if (getNode(id) != null) {
					return false;
				}
			}
		}
		for (String id : ids) {
			// In non-strict mode a refused id is skipped and creation continues with the next id.
			if (null == createNode(id) && strict) {
				return false;
			}
		}
		return true;
	}

	public OrgNode copyNode(OrgNode node) {
		OrgNode copied = new OrgNode(node, this);
		if (!addNode(copied)) {
			copied = null;
		}
		return copied;
	}

	public boolean removeNode(String nodeId) {
		return removeNode(getNodeFromMap(nodeId));
	}

	@Override public boolean removeNode(OrgNode node) {
		// Removal from the list decides whether the node belonged here. Only after that are the
		// map and the edges touched.
		if (! nodeList.remove(node)) {
			return false;	// it wasn't there to begin with
		}
		removeNodeFromMap(node.getId());
		for (Graph g : metaMatrix.getGraphList()) {
			if (g.getSourceNodeClass() == this ||
					g.getTargetNodeClass() == this) {
				// Edges are collected into a separate list before removeEdge is called, so the
				// graph's edge collections are not iterated while they change.
				List<Edge> edgeList = new ArrayList<Edge>();
				edgeList.addAll(g.getIncomingEdges(node));
				edgeList.addAll(g.getOutgoingEdges(node));
				for (Edge e : edgeList) {
					g.removeEdge(e);
				}
			}
		}
		// The remove event fires only after all edges touching the node are gone.
		fireRemoveEvent(node);
		return true;
	}

	@Override public boolean addNode(OrgNode node) {
		return insertNode(nodeList.size(),node);
	}
	
	public boolean insertNode(final int index, final OrgNode node) {
		// In the trial build a nodeset holds at most 1000 nodes. The 1001st insert is refused.
		if (OraConstants.IS_TRIAL_VERSION && (nodeList.size() >= 1000)) {
			trace.err("Node with id " + node.getId() + " could not be created due to " + getId() + " already containing the maximum number of nodes allowed in this version.");
			return false;	// can't add more nodes if this is a trial version.
		}
		
		// The duplicate check goes through the map, so it ignores case and surrounding whitespace.
		final OrgNode existingNode = getNode(node.getId());
		if (null != existingNode) {
			trace.err("Node with id " + node.getId() + " already exists in the nodeset as node " + 
					existingNode.getId() + ": ignored");
			return false;	// can't have 2 nodes with the same id in a class
		}

		// Both the list and the map are updated before the add event fires, so listeners can
		// already look the node up.
		nodeList.add(index, node);
		addNodeToMap(node.getId(), node);
		fireAddEvent(node);
		return true;
	}

	public OrgNode getNode(int index) {
		return nodeList.get(index);
	}

	/**
	 * Convenience method
	 * @param id
	 * @return the node with the given ID, or null
	 */
	@Override public OrgNode getNode(String id) {
		return getNodeFromMap(id);
	}

	public int size() {
		return nodeList.size();
	}

	@Override public String toString() {
		return getId() + " : size " + getSize();
	}

	

	public void setMetaMatrix(MetaMatrix metaMatrix) {
		this.metaMatrix = metaMatrix;
	}

	/**
	 * The names are in ascending order
	 * @return The names of all properties of this nodeset
	 */
	public List<String> getPropertyNames() {
		final ArrayList<String> list = new ArrayList<String>(nodePropertyIdentityContainer.getPropertyNames());
		Collections.sort(list);
		return list;
	}

	public ArrayList<String> getMeasureNames() {
		final HashSet<String> names = new HashSet<String>();
		for (OrgNode node : nodeList) {
			if (node.getNewMeasureList() != null)
				for (NewMeasure m : node.getNewMeasureList()) 
					names.add(m.getId());
		}

		return new ArrayList<String>(names);
	}

	public void resize(final int newSize) {
		if (newSize < 0) {
			return;
		}
		if (newSize <= nodeList.size()) {
			// shrinking
			List<OrgNode> removedNodes = new ArrayList<OrgNode>(nodeList.subList(newSize, nodeList.size()));
			for (OrgNode node : removedNodes) {
				removeNode(node.getId());
			}		
		}
		else {
			// growing
			for (int i=nodeList.size(); i<newSize; i++) {
				// New nodes are named <nodesetId>_<n>. For example, growing "agent" from size 2 to
				// 4 creates agent_3 and agent_4. A name that is already taken is skipped, so the
				// nodeset can end up smaller than newSize.
				createNode(getId() + "_" + (i+1), getId() + "_" + (i+1));
			
			}
		}
	}

        /**
         *
         * @return the number of nodes in this nodeset.
         */
	public int getSize() {
        
		return nodeList.size();
	}

        /**
         * Implements a Tool Tip Provider
         * @return Tool tip text to put up.
         */
	@Override public String getToolTipText() {
            return "<html><b>Nodeset:</b> " + getId() +
                    "<br>Class: " + getType() +
                    "<br>Size: " +  getSize();
	}


	@Override public void clearNodes() {
		// The clear event fires while the nodes are still present, and the change event fires
		// after they are gone.
		fireClearEvent();
		nodeList.clear();
		nodeMap.clear();
		fireChangeEvent();
	}
	
	public boolean containsNode(OrgNode node) {
		// This checks values in the map, so the match uses OrgNode.equals (same container and same
		// id), not identity.
		return nodeMap.containsValue(node);
	}  

	/**
	 * Does not change the ID if it is the same as the current one.
	 * @param id
	 */
	public void setId(String id) {
		if (getId() == null || !getId().equals(id)) {
			this.id = id;
			fireChangeEvent();
		}
	}

	public List<String> getIDSet() {
		final List<String> idList = new ArrayList<String>();
		for (OrgNode node : nodeList) {
			idList.add(node.getId());
		}
		return idList;
	}

	public boolean renameNode(final OrgNode node, final String newNodeId) {
		boolean success = false;
		// A change only in case or surrounding whitespace keeps the same key and is always
		// accepted. Any other new id must not already be used by a node. Only the map is re-keyed.
		// The list position is unchanged, and OrgNode.setId assigns the id field afterwards.
		if (getNodemapId(node.getId()).equals(getNodemapId(newNodeId))) {
			success = true;
		}
		else {
			if (getNode(newNodeId) == null) {
				success = true;
			}
		}
		if (success) {
			removeNodeFromMap(node.getId());
			addNodeToMap(newNodeId, node);
			node.fireChangeEvent();
		}
		return success;
	}

	public String getNodeDisplayAttribute() {
		final Property p = getProperty(DISPLAY_ATTRIBUTE);
		return p == null ? null : p.getValue();
	}

	public void setNodeDisplayAttribute(String attr) {
		final String p = getNodeDisplayAttribute();
		boolean b = false;
		// The comparison ignores case, and a null attr removes the property. A change event fires
		// only when the value actually changes.
		if (p == null) {
			if (attr == null) { // no change
                return;
			}
			else {
                b = true;
			}
		}
		else {
            if (attr != null) {
                if (p.equalsIgnoreCase(attr)) {
                     return;
				}
				else {
                    b = true;
				}
			}
			else {
                b = true;
			}
		}
		if (b)	{
            if (attr == null) {
                super.removeProperty(DISPLAY_ATTRIBUTE);
			}
            else {
            	final Property prop = getProperty(DISPLAY_ATTRIBUTE);
                if (prop == null) {
                    addProperty(DISPLAY_ATTRIBUTE, "String", attr);
				}
				else {
                    prop.setValue(attr);
				}
			}
			fireChangeEvent();
		}
	}
        
        @Override public int compareTo(Nodeset o) {
            return getId().compareTo(o.getId());
        }


    /**
     * @return equals of the nodeset is not dependent on its container, since in
     * some case we may use nodesets not in a containing metamatrix
     */
    @Override public boolean equals(final Object o) {
    	if (o == null) {
    		return false;
    	}
    	try {
    		INodeClass nc = (INodeClass<OrgNode>)o;
    		return getId().equals(nc.getId());
    	}
    	catch (ClassCastException cce) {
    		return false;
    	}
    }

    @Override public int hashCode() {
    	return getId().hashCode();
    }

	// This is the node key for a map of node, where key is using case-insentive comparator
	private String getNodemapId(final String id) {
		// The id must not be null, because trim would throw. Only getNodeFromMap guards against
		// null.
		return AsciiLowercase.toLowerCase(id.trim());
	}

	private void addNodeToMap(String id, OrgNode node) {
		nodeMap.put(getNodemapId(id), node);
	}

	private OrgNode getNodeFromMap(String id) {
		return id == null ? null : nodeMap.get(getNodemapId(id));
	}

	private OrgNode removeNodeFromMap(final String id) {
		return nodeMap.remove(getNodemapId(id));
	}

	@Override public IPropertyIdentity addPropertyIdentity(IPropertyIdentity pid) {
		return nodePropertyIdentityContainer.addPropertyIdentity(pid);
	}

	@Override public void clearPropertyIdentities() {
		// Node values are cleared before the identities they refer to are removed.
		for (OrgNode node : nodeList) {
			node.clearProperties();
		}
		nodePropertyIdentityContainer.clearPropertyIdentities();
		fireChangeEvent();
	}

	@Override public Collection<IPropertyIdentity> getPropertyIdentities() {
		return nodePropertyIdentityContainer.getPropertyIdentities();
	}

	@Override public IPropertyIdentity getPropertyIdentity(final String id){
        return nodePropertyIdentityContainer.getPropertyIdentity(id);
    }
    
    @Override public IPropertyIdentity removePropertyIdentity(final String id) {
		// Each node's value is removed by id first, because nodes resolve ids through this
		// container's identities, which are removed next.
		for (OrgNode node : nodeList) {
			node.removeProperty(id);
		}
		final IPropertyIdentity pid = nodePropertyIdentityContainer.removePropertyIdentity(id); 
		this.fireChangeEvent();
		return pid;
	}

	@Override public IPropertyIdentity getOrCreateIdentity(String id, IPropertyIdentity.Type type, boolean singleValued) throws Exception {
		return nodePropertyIdentityContainer.getOrCreateIdentity(id, type, singleValued);
	}
	@Override public IPropertyIdentity renamePropertyIdentity(final String oldId, final String newId) throws Exception {
		return nodePropertyIdentityContainer.renamePropertyIdentity(oldId, newId);
	}
	public Set<String> getPropertyNames(IPropertyIdentity.Type type) {
		return nodePropertyIdentityContainer.getPropertyNames(type);
	}
}
