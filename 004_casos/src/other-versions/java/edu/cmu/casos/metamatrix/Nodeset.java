/*
 * Holds one class of nodes for a MetaMatrix. It keeps an insertion-ordered list of OrgNode and a
 * map keyed by a trimmed, lower-cased id, so lookups ignore case and surrounding spaces while the
 * list keeps its order. Every addition goes through insertNode, which checks the map, updates list
 * and map together and then fires an add event. Removal undoes both and also strips the node's
 * edges from each graph of the owning MetaMatrix whose source or target class is this one.
 * Property identities shared by all nodes live in a separate container, and the property-identity
 * methods delegate to it. Equality, hashing and ordering depend only on the id.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.Utils.ToolTipProvider;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.interfaces.INodeClass;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Nodeset extends MeasureContainer implements
        Comparable<Nodeset>, ToolTipProvider, INodeClass<OrgNode>  {
    // display attribute
    public static String DISPLAY_ATTRIBUTE = "Display Attribute";
    /**
     * Name of the node property used as each node's title; null or empty means nodes show their
     * own title. setNodeDisplayAttribute and addProperty keep it in step with the
     * DISPLAY_ATTRIBUTE property.
     */
    private String nodeDisplayAttribute = null;
    
    private MetaMatrix metaMatrix;
    private String id;
    private OrganizationFactory.NodesetType type;
    /**
     * Gives insertion order and index access; insertNode, removeNode and clearNodes change it
     * together with nodeMap.
     */
    private final List<OrgNode> nodeList = new ArrayList<OrgNode> ();
    private final HashMap<String, OrgNode> nodeMap = new HashMap<String, OrgNode> (); // normalized id to OrgNode map
    // note: this represents all the properties of the nodes in this class.
    private PropertyIdentityContainer nodePropertyIdentityContainer = new PropertyIdentityContainer();

    public Nodeset(String id, String type, MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
        setId(id);
        setType(type);
    }
    
    /**
     * Copies only the id, the type and a new container built from the previous nodeset's property
     * identities. The node list starts empty, so nodes must be added afterwards, for example with
     * copyNode.
     */
    public Nodeset(Nodeset previousNodeset, MetaMatrix metaMatrix) {
    	this.metaMatrix = metaMatrix;
    	this.nodePropertyIdentityContainer = new PropertyIdentityContainer(previousNodeset.getNodePropertyIdentityContainer());
    	
    	setId(previousNodeset.getId());
    	setType(previousNodeset.getType());
    }

    @Override
    public MetaMatrix getMetaMatrix() {
        return metaMatrix;
    }

    @Override
    public MetaMatrix getContainer() {
        return metaMatrix;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getType() {
        return type.getName();
    }
    
	public OrganizationFactory.NodesetType getNodesetType() {
		return type;
	}

    /**
     * Names are parsed ignoring case against the enum display names, so an unrecognised name
     * becomes Unknown. The change event fires on the first call, while type is still null, and
     * afterwards only when the parsed type differs.
     */
    public void setType(String type) {
        OrganizationFactory.NodesetType theType = OrganizationFactory.NodesetType.parse(type);
        if (this.type == null || theType != this.type) {
            this.type = theType;
            fireChangeEvent();
        }
    }

    /**
     * Returns the live list, so changing it directly bypasses nodeMap and the add and remove
     * events.
     */
    @Override
    public List<OrgNode> getNodeList() {
        return nodeList;
    }

    public PropertyIdentityContainer getNodePropertyIdentityContainer() {
        return nodePropertyIdentityContainer;
    }

    public OrgNode createNode(String id) {
        return createNode(id, null);
    }

    /**
     * When no node matches after normalization, the identity becomes both id and title; asking for
     * "Alice " returns an existing "alice" instead.
     */
    @Override
    public OrgNode getOrCreateNode(String nodeIdentity) {
        // todo - might want to change this to use some query attribute.
        OrgNode node = getNode(nodeIdentity);
        if (node == null) {
           node = createNode(nodeIdentity, nodeIdentity);
        }
        return node;
    }

    public OrgNode getOrCreateNode(String id, String title) {
        OrgNode node = getNode(id);
        if (node == null) {
            node = createNode(id, title);
        }
        return node;
    }

    /**
     * Returns null and leaves the nodeset unchanged when insertNode refuses a duplicate id.
     */
    public OrgNode createNode(String id, String title) {
        OrgNode node = new OrgNode(id, title, this);

        if (addNode(node)) {
            return node;
        }

        return null;
    }

    /**
     * With requireAllValid, the whole list is checked before anything is created. A repeat inside
     * ids (e.g. "Bob" and "bob ") or an id already present returns false with no node added.
     * Without it, duplicates are logged and skipped, and the result is always true.
     */
    public boolean createNodes(List<String> ids, boolean requireAllValid) {
        if (requireAllValid) {
            Set<String> seenIds = new HashSet<String> ();
            for (String id : ids) {
                String key = id == null ? null : getNodemapId(id);
                if (seenIds.contains(key)) {
                    return false;
                } else {
                    seenIds.add(key);
                }
                if (getNode(id) != null) {
                    return false;
                }
            }
        }

        for (String id : ids) {
            OrgNode node = createNode(id);
            if (node == null && requireAllValid) {
                return false;
            }
        }

        return true;
    }

    /**
     * The copy keeps the source node's id, title and properties, and the method returns null if
     * that id is already taken in this nodeset.
     */
    public OrgNode copyNode(OrgNode node) {
        OrgNode newNode = new OrgNode(node, this);
        if (!addNode(newNode)) {
            newNode = null;
        }
        
        return newNode;
    }

    /**
     * An unknown id maps to null, which nodeList.remove does not find, so the call returns false.
     */
    public boolean removeNode(String id) {
        return removeNode(getNodeFromMap(id));
    }
    
	@Override
    public boolean removeNode(OrgNode node) {
        if(!this.nodeList.remove(node))
            return false;

        // The map entry is removed by the node's current id, which renameNode keeps equal to the
        // map key.
        removeNodeFromMap(node.getId());
        // also remove any relations involving this node in graphs that use this node class
        for(Graph graph : metaMatrix.getGraphList()) {
            if(graph.getSourceNodeClass() == this || graph.getTargetNodeClass() == this) {
                List<Edge> edgesToRemove = new ArrayList<Edge>();
                edgesToRemove.addAll(graph.getIncomingEdges(node));
                edgesToRemove.addAll(graph.getOutgoingEdges(node));
                for (Edge edge : edgesToRemove) {
                    graph.removeEdge(edge);
                }
            }
        }
        return true;
    }

    @Override
    public boolean addNode(OrgNode node) {
        return insertNode(nodeList.size(), node);
    }
    
    /**
     * The duplicate test uses the normalized id. The index must lie between 0 and size()
     * inclusive, as ArrayList.add requires. The add event fires only after both list and map hold
     * the node, so listeners can already look it up.
     */
    public boolean insertNode(int index, OrgNode node) {
        if (getNode(node.getId()) != null) {
            trace.err("Node with id " + node.getId() + " already exists in the node class " + getId() + ": ignored");
            return false;
        }

        this.nodeList.add(index, node);
        addNodeToMap(node.getId(), node);
        fireAddEvent(node);

        return true;
    }

    /**
     * Positional access into the insertion-ordered list; throws for an index outside 0..size()-1.
     */
    public OrgNode getNode(int index) {
        return nodeList.get(index);
    }

    @Override
    public OrgNode getNode(String id) {
        return getNodeFromMap(id);
    }

    public int size() {
        return nodeList.size();
    }
    
    @Override
    public String toString() {
        return getId() + " : size " + getSize();
    }

    public void setMetaMatrix(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
    }

    /**
     * Returns a sorted copy of the names, so callers may change it freely.
     */
    public List<String> getPropertyNames() {
        ArrayList<String> propertyNames = new ArrayList<String> (getNodePropertyIdentityContainer().getPropertyNames());
        Collections.sort(propertyNames);
        return propertyNames;
    }

    /**
     * Returns the distinct ids of measures found on any node, in no fixed order because they pass
     * through a HashSet. Nodes with a null measure list are skipped.
     */
    public ArrayList<String> getMeasureNames() {
        HashSet<String> measureNames = new HashSet<String>();
        for(OrgNode nc : nodeList) {
        	if(nc.getNewMeasureList()!=null)
        		for(NewMeasure newMeasure : nc.getNewMeasureList()) {
        			measureNames.add(newMeasure.getId());
        		}
        }
        return new ArrayList<String>(measureNames);
    }

    /**
     * Negative sizes are ignored. Shrinking removes nodes from the end; the tail is copied first
     * because removeNode changes nodeList while the loop runs. Growing names each new node after
     * the nodeset id and its 1-based position: nodeset "agent" with 2 nodes resized to 4 gets
     * "agent_3" and "agent_4". A generated id that already exists is skipped, and the list then
     * ends shorter.
     */
    public void resize(int size) {
        if (size < 0) {
            return;
        }

        if (size <= nodeList.size()) {
            for (OrgNode node : new ArrayList<OrgNode> (nodeList.subList(size, nodeList.size()))) {
                removeNode(node.getId());
            }
        } else {
            for (int i = nodeList.size(); i < size; i++) {
                createNode(getId() + "_" + (i+1), getId() + "_" + (i+1));
            }
        }
    }

    public int getSize() {
        return nodeList.size();
    }

    @Override
    public String getToolTipText() {
        return "<html>"
                + "<b>Node class:</b> " + getId() + "<br>"
                + "Type: " + getType() + "<br>"
                + "Size: " + getSize();
    }

    /**
     * Listeners are notified before the list and map are emptied, so they still see the nodes
     * being cleared. Edges in graphs are left as they are, unlike in removeNode.
     */
    @Override
    public void clearNodes() {
        fireClearEvent();
        nodeList.clear();
        nodeMap.clear();
    }

    /**
     * Searches the map's values using OrgNode.equals, a scan over all nodes rather than a lookup
     * by id.
     */
    public boolean containsNode(OrgNode node) {
        return nodeMap.containsValue(node);
    }

    /**
     * Fires a change event only when the id actually changes, or on the first call while id is
     * still null.
     */
    public void setId(String id) {
        if(getId() == null || !getId().equals(id)) {
            this.id = id;
			fireChangeEvent();
        }
    }

    /**
     * Any exception from the rename is printed and swallowed, and in that case no change event
     * fires.
     */
    public void renameNodeProperty(String oldPropertyName, String newPropertyName) {
    	try {
			getNodePropertyIdentityContainer().renameProperty(oldPropertyName, newPropertyName);
			fireChangeEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * The value is removed from every node before the identity itself is dropped from the shared
     * container.
     */
    public void deleteNodeProperty(String propertyName) {
        for (OrgNode node  : nodeList) {
            node.removeProperty(propertyName);
        }
        getNodePropertyIdentityContainer().removePropertyIdentity(propertyName);
        fireChangeEvent();
    }

    public List<String> getIDSet() {
        List<String> ids = new ArrayList<String>();
        for (OrgNode node1 : nodeList) {
            ids.add(node1.getId());
        }
        return ids;
    }

    @Override
    public int compareTo(Nodeset other) {
        return getId().compareTo(other.getId());
    }

    /**
     * OrgNode.setId calls this before it stores the new id. Only the map key moves; the node keeps
     * its list position. The check uses the normalized id, so a rename that only changes case or
     * surrounding spaces finds the node itself and returns false.
     */
    public boolean renameNode(OrgNode node, String oldId, String newId) {
        if(getNode(newId) != null) {
            return false;
        }
        removeNodeFromMap(oldId);
        addNodeToMap(newId, node);
        node.fireChangeEvent();
        return true;
    }

    public String getNodeDisplayAttribute() {
        return nodeDisplayAttribute;
    }

    /**
     * Stores the attribute both as a nodeset property named DISPLAY_ATTRIBUTE and in
     * nodeDisplayAttribute, which OrgNode.getTitle and setTitle read.
     */
    public void setNodeDisplayAttribute(String displayAttribue) {
        Property displayProp = getProperty(DISPLAY_ATTRIBUTE);
        if(displayProp == null) {
            addProperty(DISPLAY_ATTRIBUTE, "String", displayAttribue);
        } else {
            displayProp.setValue(displayAttribue);
        }
        nodeDisplayAttribute = displayAttribue;
    }

    /**
     * Any INodeClass with the same id counts as equal, which matches hashCode and compareTo, both
     * of which also use only the id. An object that is not an INodeClass is rejected through the
     * caught ClassCastException.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        try {
            INodeClass other = (INodeClass)o;
            return this.getId().equals(other.getId());
        } catch (ClassCastException t) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

	/**
	 * Besides storing the property, this sets nodeDisplayAttribute when the name matches
	 * DISPLAY_ATTRIBUTE ignoring case, so a display attribute added as a plain property takes
	 * effect. It then fires a change event.
	 */
	@Override
	public Property addProperty(String name, String type, String value) {
		Property prop = super.addProperty(name, type, value);
		if(name.equalsIgnoreCase(DISPLAY_ATTRIBUTE)){
			this.nodeDisplayAttribute = value;
		}
		fireChangeEvent();
		
		return prop;
	}
    
    // node ids are looked up case-insensitively and ignoring surrounding whitespace
    private String getNodemapId(String nodeId) {
    	// For example, "  Alice " and "alice" share the key "alice". A null id would throw here,
    	// so getNodeFromMap checks for null first.
    	return nodeId.trim().toLowerCase();
    }
    
    private void addNodeToMap(String id, OrgNode node) {
    	nodeMap.put(getNodemapId(id), node);
    }
    
    private OrgNode getNodeFromMap(String id) {
    	return id == null ? null : nodeMap.get(getNodemapId(id));
    }
    
    private OrgNode removeNodeFromMap(String id) {
    	return nodeMap.remove(getNodemapId(id));
    }


	/* ---- IPropertyIdentityContainer implementation ---- */

	@Override
	public IPropertyIdentity addPropertyIdentity(IPropertyIdentity propertyIdentity) {
		// Property-identity calls act on nodePropertyIdentityContainer, the same container that
		// OrgNode.getPropertyIdentityContainer returns for every node in this nodeset.
		return this.nodePropertyIdentityContainer.addPropertyIdentity(propertyIdentity);
	}

	@Override
	public void clearPropertyIdentities() {
		this.nodePropertyIdentityContainer.clearPropertyIdentities();
	}

	@Override
	public Collection<IPropertyIdentity> getPropertyIdentities() {
		return nodePropertyIdentityContainer.getPropertyIdentities();
	}

	@Override
	public IPropertyIdentity getPropertyIdentity(String propertyName) {
		return nodePropertyIdentityContainer.getPropertyIdentity(propertyName);
	}

	@Override
	public IPropertyIdentity removePropertyIdentity(String propertyName) {
		return nodePropertyIdentityContainer.removePropertyIdentity(propertyName);
	}
	
	@Override
	public IPropertyIdentity getOrCreateIdentity(String propertyName, IPropertyIdentity.Type propertyType, boolean isSingleValued) throws Exception {
		return nodePropertyIdentityContainer.getOrCreateIdentity(propertyName, propertyType, isSingleValued);
	}
}
