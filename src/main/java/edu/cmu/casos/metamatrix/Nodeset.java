package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentity;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;
import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleDataType;
import edu.cmu.casos.metamatrix.largescale.LargeScaleLabelMap;
import edu.cmu.casos.metamatrix.largescale.LargeScaleMeasure;
import edu.cmu.casos.metamatrix.largescale.LargeScaleMeasureMap;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;
import edu.cmu.casos.metamatrix.largescale.LargeScalePropertyMap;
import edu.cmu.casos.metamatrix.largescale.LargeScaleSources;
import edu.cmu.casos.metamatrix.largescale.LargeScaleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Represents a nodeset. 
 * 
 */

public class Nodeset extends MeasureContainer implements Comparable<Nodeset>, INodeset, IMeasureIdentityContainer {
	
	/**
	 * Default node title property identity
	 * <p>
	 * Using this identity, a user can preserve node label data for nodes.
	 */
	public static final IPropertyIdentity DEFAULT_NODE_TITLE_PROPERTY_IDENTITY = new PropertyIdentity("Node Label", Type.TEXT, true);
	
	/**
	 * Current node title property identity
	 * <p>
	 * When the value of this identity for a nodeset gets changed, it indicates
	 * the nodeset property to be used to get the node label. If the value is
	 * not assigned, the actual node id will be used the node label.
	 */
	private static final IPropertyIdentity CURRENT_NODE_TITLE_PROPERTY_IDENTITY = new PropertyIdentity("Node Title Property", Type.CATEGORY_TEXT, true);

	public static final String MISSING_NODE_TITLE = "N/A";

	private final MetaMatrix metaMatrix;

	private String id;

	private NodesetType type;

	/**
	 * Map which holds the node ids and their index for this nodeset.
	 */
	private final LargeScaleLabelMap nodeIdMap = new LargeScaleLabelMap(LargeScaleDataType.STRING);

	// nodeProperties and nodeMeasures store the nodeset-node data values.
	private LargeScalePropertyMap nodeProperties = new LargeScalePropertyMap();

	private LargeScaleMeasureMap nodeMeasures = new LargeScaleMeasureMap();

	private LargeScaleSources nodeSources = new LargeScaleSources();

	/**
	 * The array of nodes in this nodeset.
	 */
	private ArrayList<String> nodeIds = new ArrayList<String>();

	/**
	 * Constructor for nodeset.
	 * 
	 * @param id
	 *            the nodeset id
	 * @param type
	 *            the nodeset type
	 * @param metaMatrix
	 *            the MetaMatrix parent container
	 */
	Nodeset(String id, NodesetType type, MetaMatrix metaMatrix) {
		if (id == null) {
			throw new RuntimeException("Nodeset id cannot be null");
		}
		if (metaMatrix == null) {
			throw new RuntimeException("Nodeset container cannot be null");
		}
		this.metaMatrix = metaMatrix;
		// Node ids are kept as strings, starting with room for 10 and a load factor of 0.75.
		nodeIdMap.initialize(LargeScaleDataType.STRING, 10, 0.75f);

		this.id = id;
		this.type = type;
	}

	/**
	 * Creates a copy of the nodeset with a new name.
	 * 
	 * @param metaMatrix
	 *            the container to receive the copied nodeset
	 * @param nodeset
	 *            the nodeset to copy
	 * @param name
	 *            the new name for this nodeset
	 */
	Nodeset(Nodeset nodeset, String name, MetaMatrix metaMatrix) {
		super(nodeset, metaMatrix);
		this.metaMatrix = metaMatrix;
		this.id = name;
		this.type = nodeset.getNodesetType();
		// The copy takes its own node id map, id list, properties and measures from the source, so
		// later changes to one do not reach the other.
		nodeIdMap.initialize(nodeset.nodeIdMap);
		this.nodeIds = new ArrayList<String>(nodeset.nodeIds);
		this.nodeMeasures = new LargeScaleMeasureMap(nodeset.nodeMeasures);
		this.nodeProperties = new LargeScalePropertyMap(nodeset.nodeProperties);
		// Sources are copied only when there is a target container to resolve them against;
		// otherwise the copy starts with empty sources.
		if (metaMatrix != null) {
			this.nodeSources = new LargeScaleSources(nodeset.nodeSources, metaMatrix);
		}
	}

	public Nodeset(String id, NodesetType type) {
		if (id == null) {
			throw new RuntimeException("Nodeset id cannot be null");
		}
		this.metaMatrix = null;
		nodeIdMap.initialize(LargeScaleDataType.STRING, 10, 0.75f);
		this.id = id;
		this.type = type;
	}

	public MetaMatrix getMetaMatrix() {
		return this.metaMatrix;
	}

	public MetaMatrix getContainer() {
		return this.metaMatrix;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type.getName();
	}

	public NodesetType getNodesetType() {
		return type;
	}

	public NodesetInfo getInfo() {
		return new NodesetInfo(getId(), getNodesetType());
	}

	// ///////////////////////// Nodeset level operations

	public void setType(String type) {
		setType(NodesetType.parse(type));
	}

	public void setType(NodesetType type) {
		if (type != this.type) {
			this.type = type;
			fireChangeEvent();
		}
	}

	public Iterable<OrgNode> getNodes() {
		return NodesetNodeIterator.createIterable(this);
	}

	/**
	 * A copy of the nodes in nodeset order.
	 */
	public List<OrgNode> getNodeList() {
		List<OrgNode> list = new ArrayList<OrgNode>(size());
		for (OrgNode node : getNodes()) {
			list.add(node);
		}
		return list;
	}

	public OrgNode createNode(String nodeId) {
		return createNode(nodeId, null);
	}

	/** @return the ids of the nodes, in node order */
	public List<String> getIDSet() {
		final List<String> idList = new ArrayList<String>();
		for (OrgNode node : getNodes()) {
			idList.add(node.getId());
		}
		return idList;
	}

		public OrgNode getOrCreateNode(String nodeId) {
		return getOrCreateNode(nodeId, null);
	}

	public OrgNode getOrCreateNode(String nodeId, String title) {
		OrgNode node = getNode(nodeId);
		if (node == null) {
			node = createNode(nodeId, title);
		}
		return node;
	}

	public OrgNode createNode(String nodeId, String title) {
		OrgNode node = new OrgNode(nodeId, this);

		// A null return means the id was not added, for instance because it already exists or the
		// size limit was reached.
		if (this.addNode(node)) {
			// Add title if not same as node id
			if (!nodeId.equals(title)) {
				setNodeTitle(nodeId, title);
			}
			return node;
		} else {
			return null;
		}
	}

	public OrgNode copyNode(OrgNode node) {
		if (copyNode(node.getContainer(), node.getId())) {
			return getNode(node.getId());
		}
		return null;
	}

	public OrgNode getOrCopyNode(OrgNode node) {
		OrgNode copyNode = getNode(node.getId());
		if (copyNode == null) {
			copyNode = copyNode(node);
		}
		return copyNode;
	}

	public boolean copyNode(Nodeset source, String nodeId) {
		// The node is added before any values are copied because every setter below looks up its
		// index in this nodeset.
		if (!addNode(nodeId)) {
			return false;
		}

		int indexS = source.getNodeIndex(nodeId);

		// An id missing from the source still leaves the new empty node added and returns true.
		if (indexS >= 0) {
			if ((getMetaMatrix() != null)) {
				// Sources are copied only when this nodeset has a container, because they are
				// resolved by id against that container's source identities; sources it does not
				// know are dropped.
				Collection<ISource> sources = source.nodeSources.getSources(indexS);

				for (ISource iSource : sources) {
					ISourceIdentity sourceIdentity = getMetaMatrix().getSourceIdentity(iSource.getId());
					if (sourceIdentity != null) {
						addNodeSource(nodeId, sourceIdentity);
					}
				}

			}

			// Add Properties
			for (LargeScaleProperty prop : source.getNodeProperties().getProperties()) {
				if (prop.hasValue(indexS)) {
					// A failure on one property is printed and the copy goes on with the next
					// property.
					try {
						getOrCreatePropertyIdentity(prop.getIdentity().getId(), prop.getIdentity().getType(), prop.getIdentity()
								.isSingleValued());
						setNodePropertyValues(nodeId, prop.getIdentity().getId(), prop.getStringValues(indexS));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return true;
	}

	public boolean copyNodeProperty(LargeScaleProperty lsp) {

		// Check if id not already use
		if (getNodeProperty(lsp.getIdentity().getId()) != null) {
			return false;
		}

		// Quick check to verify same size
		if (lsp.size() != this.size()) {
			return false;
		}

		LargeScaleProperty newProp = nodeProperties.copyProperty(lsp);
		if (newProp == null) {
			return false;
		}
		return true;
	}

	/**
	 * Removes a collection of nodes from this nodeset
	 * 
	 * @param nodeIds
	 *            the node ids to remove from this nodeset
	 * @return true if the nodes removed successfully, false otherwise
	 */
	public boolean removeNodes(Collection<String> nodeIds) {
		try {
			// As with adding, removal with a container is routed through it; removal counts as
			// successful only if at least one node was removed.
			if (getMetaMatrix() != null) {
				return getMetaMatrix().removeNodes(getId(), nodeIds) > 0;
			} else {
				return removeNodesInternal(nodeIds).length > 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Removes a node from this nodeset
	 * 
	 * @param nodeId
	 *            the node id to remove from this nodeset
	 * @return true if the node removed successfully, false otherwise
	 */
	public boolean removeNode(String nodeId) {
		return removeNodes(Arrays.asList(nodeId));
	}

	public boolean removeNode(INode node) {
		if (node == null) {
			return false;
		}
		return removeNode(node.getId());
	}

	public boolean addNode(INode node) {
		return addNode(node.getId());
	}

	public boolean addNode(String nodeId) {
		return addNodes(Arrays.asList(nodeId)) == 1;
	}

	/**
	 * Adds a list of nodes to the end of the nodelist.
	 * 
	 * @param nodeIds
	 *            the node ids to add to this nodeset
	 * @return the number of added nodes
	 */
	public int addNodes(Collection<String> nodeIds) {
		if ((nodeIds == null) || (nodeIds.size() == 0)) {
			return 0;
		}

		/* Limit for number of nodes */
		if ((MetaMatrixConstants.NODESET_SIZE_LIMIT > 0) && ((this.size() + nodeIds.size()) > MetaMatrixConstants.NODESET_SIZE_LIMIT)) {
			System.err.println("Nodes could not be added to nodeset " + getId()
					+ " because it contains the maximum number of nodes allowed in this version.");
			return 0;
		}

		// With a parent container the add goes through it so the container can keep its own state
		// in step; only a standalone nodeset updates itself directly.
		if (getMetaMatrix() != null) {
			return getMetaMatrix().addNodes(getId(), nodeIds);
		} else {
			return addNodesInternal(nodeIds);
		}
	}

	/**
	 * Gets the node stored at a position in the nodeset.
	 * 
	 * @param index
	 *            the node index in the nodeset
	 * @return the node identified by <code>index</code> or null if this operation failed
	 */
	public OrgNode getNode(int index) {
		// Out-of-range indices return null rather than throwing.
		if ((index < 0) || (index >= this.size())) {
			return null;
		} else {
			return new OrgNode(nodeIds.get(index), this);
		}
	}

	/**
	 * Gets the node stored in this nodeset that matches a node id
	 * 
	 * @param nodeId
	 *            the node id to match
	 * @return the node matching <code>nodeId</code> or null if this operation failed
	 */
	public OrgNode getNode(String nodeId) {
		if (nodeIdMap.getIndexOnly(nodeId) >= 0) {
			return new OrgNode(nodeId, this);
		}
		return null;
	}

	/**
	 * Returns the number of nodes in this nodeset
	 * <p>
	 * 
	 * @return the number of nodes in this nodeset
	 */
	public int size() {
		return nodeIdMap.size();
	}

	/**
	 * Returns the string representation of the Nodeset instance
	 * 
	 * @return the string representation of the Nodeset instance
	 */
	@Override
	public String toString() {
		return getId();
	}

	/**
	 * Gets the sorted list of all property names for this nodeset.
	 * <p>
	 * 
	 * @return the list of property names for this nodeset
	 */
	public List<String> getNodePropertyNames() {
		List<String> names = new ArrayList<String>();
		for (IPropertyIdentity identity : this.nodeProperties.getPropertyIdentities()) {
			names.add(identity.getId());
		}
		Collections.sort(names);
		return names;
	}

	public Set<String> getNodePropertyNames(Type type) {
		Set<String> names = new TreeSet<String>();
		for (IPropertyIdentity identity : getNodePropertyIdentities(type)) {
			names.add(identity.getId());
		}
		return names;
	}

	public Collection<IPropertyIdentity> getNodePropertyIdentities(Type type) {
		List<IPropertyIdentity> list = new ArrayList<IPropertyIdentity>();
		for (IPropertyIdentity identity : getPropertyIdentities()) {
			if (identity.getType() == type) {
				list.add(identity);
			}
		}
		return list;
	}

	/**
	 * Resizes the nodeset to the specified size.
	 * 
	 * @param size
	 *            the size to set the nodeset to
	 */
	public void resize(int size) {
		if (size < 0) {
			return; // Invalid size
		}

		if (size <= size()) {
			/* Shrinking nodeset */
			while (size() > size) {
				removeNode(nodeIds.get(size() - 1));
			}
		} else {
			/* Increase size by adding generated, unused node ids */
			int currSize = this.size();
			List<String> nodeList = new ArrayList<String>(size);
			int i = 1;
			// Generated ids take the form nodesetId_1, nodesetId_2 and so on, skipping any already
			// present; the counter keeps rising until enough unused ids are collected, so on
			// nodeset "A" holding "A_1", growing from 1 to 3 adds "A_2" and "A_3".
			while ((nodeList.size() + currSize) < size) {
				String nodeId = getId() + "_" + (i++);
				if (!containsNode(nodeId)) {
					nodeList.add(nodeId);
				}
			}
			// The new ids go through addNodes, so the size limit applies and the nodeset may stay
			// smaller than requested.
			addNodes(nodeList);
		}
	}

	/**
	 * Gets the size of the nodeset.
	 * <p>
	 * 
	 * @return the size of the nodeset
	 */
	public int getSize() {
		return size();
	}

	/**
	 * Removes all nodes from the nodeset.
	 */
	public void clearNodes() {
		// The clear event fires before the removal and the change event after it.
		fireClearEvent();
		removeNodes(getNodeIds());
		fireChangeEvent();
	}

	/**
	 * Determines whether this nodeset contains a node.
	 * <p>
	 * 
	 * @param node
	 *            the node
	 * @return true if the nodeset contains the node, false otherwise
	 */
	public boolean containsNode(OrgNode node) {
		return nodeIdMap.contains(node.getId());
	}

	/**
	 * Determines whether this nodeset contains a node with the specified node id.
	 * <p>
	 * 
	 * @param nodeId
	 *            the node id to match in the nodeset
	 * @return true if the nodeset contains a node with the specified node id, false otherwise
	 */
	public boolean containsNode(String nodeId) {
		return nodeIdMap.contains(nodeId);
	}

	// //////////////////////////////////////////////////////////////////
	// ///////////// Simple getters/setters
	// //////////////////////////////////////////////////////////////////
	public boolean setId(String name) {
		if (getMetaMatrix() != null) {
			return this.getMetaMatrix().changeNodesetId(getId(), name);
		} else {
			return setIdInternal(name);
		}
	}

	boolean setIdInternal(String name) {
		// A null or unchanged name leaves the id as is and fires no event.
		if ((name == null) || getId().equals(name)) {
			return false;
		}
		this.id = name;
		fireChangeEvent();
		return true;
	}

	/**
	 * Returns true if the node id was changed
	 */
	public boolean changeNodeId(String oldId, String newId) {
		if (getMetaMatrix() != null) {
			return this.getMetaMatrix().changeNodeId(this, oldId, newId);
		} else {
			return changeNodeIdInternal(oldId, newId);
		}
	}

	boolean changeNodeIdInternal(String oldId, String newId) {
		int index = getNodeIndex(oldId);
		if (index >= 0) {
			// nodeIds is updated only when the map accepted the rename, so both keep the same id
			// at the same index; the index does not change, so properties and measures stay
			// attached to the node.
			if (nodeIdMap.replace(oldId, newId)) {
				nodeIds.set(index, newId);
				fireChangeEvent();
				return true;
			}
		}
		return false;
	}

	public String getNodeTitlePropertyId() {
		return getPropertyValue(CURRENT_NODE_TITLE_PROPERTY_IDENTITY.getId());
	}

	public void setNodeTitlePropertyId(String propertyId) {
		String currentTitlePropertyName = getNodeTitlePropertyId();
		// Title property names are compared ignoring case, so changing only the case is not a
		// change and fires no event.
		if ((currentTitlePropertyName == null) && (propertyId == null)) {
			return;
		}
		if ((currentTitlePropertyName != null) && (propertyId != null)
				&& (currentTitlePropertyName.equalsIgnoreCase(propertyId))) {
			return;
		}

		// A null id removes the setting, which makes getNodeTitle fall back to node ids.
		if (propertyId == null) {
			removeProperty(CURRENT_NODE_TITLE_PROPERTY_IDENTITY);
		} else {
			getOrCreateProperty(CURRENT_NODE_TITLE_PROPERTY_IDENTITY).setValue(propertyId);
		}
		fireChangeEvent();
	}

	// ////////////////////////////////////////////////////////////////
	// // Other inherited methods from Object Class
	// ////////////////////////////////////////////////////////////////

	@Override
	public boolean equals(Object obj) {
		// Equality casts any INodeset to Nodeset, and compares ids ignoring case.
		if (obj instanceof INodeset) {
			return compareTo((Nodeset) obj) == 0;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Ids are hashed ignoring case, matching equals.
		return MetaMatrixUtils.hashCodeIgnoreCase(getId());
	}

	/**
	 * Compares the two objects based on the nodeset name which is case-insensitive.
	 * 
	 * @param nodeset
	 *            the nodeset to compare to
	 * @return a negative integer, zero, or a positive integer when this string is lexicographically less than, equal to, or
	 *         greater than the passed nodeset.
	 */
	public int compareTo(Nodeset nodeset) {
		return MetaMatrixUtils.compareIgnoreCase(getId(), nodeset.getId());
	}

	// //////////////////////////////////////////////////////////////////
	// ///////////// Node related internal methods - listed alphabetically
	// //////////////////////////////////////////////////////////////////

	int addNodesInternal(Collection<String> nodeNames) {
		List<String> list = new ArrayList<String>(nodeNames.size());

		/* If it was previously in the map, it would have a different index */
		for (String nodeName : nodeNames) {
			// getIndex assigns the next free index to an unseen id, so an id is new only when its
			// index equals the current size; an id already present, or repeated within nodeNames,
			// gets a lower index and is skipped. Because size() grows with each accepted id, a
			// batch of two new ids gets indices 3 and 4 on a nodeset of size 3.
			if (size() == nodeIdMap.getIndex(nodeName)) {
				list.add(nodeName);
			}
		}
		if (list.isEmpty()) {
			return 0;
		}

		// nodeIds, nodeProperties and nodeMeasures must stay in step with nodeIdMap, since every
		// per-node value is addressed by the index the map assigned; only the accepted ids are
		// appended, in the same order they were indexed.
		nodeIds.addAll(list);

		int count = list.size();

		// Properties and measures grow by the number of accepted ids only, so their length keeps
		// matching size().
		nodeProperties.incrementSize(count);
		nodeMeasures.incrementSize(count);

		return count;
	}

	int[] removeNodesInternal(Collection<String> nodeNames) {

		// The same removed indices drive every parallel store, so positions stay aligned after
		// removal; nodeSources is first grown to one slot per node so that every index is in range.
		nodeSources.ensureValidIndex(nodeIds.size() - 1);
		int[] removedIndices = nodeIdMap.removeStringLabels(nodeNames);
		LargeScaleUtils.removePositions(nodeIds, removedIndices);
		nodeProperties.removeIndices(removedIndices);
		nodeMeasures.removeValues(removedIndices);
		nodeSources.removeIndices(removedIndices);
		return removedIndices;
	}

	// //////////////////////////////////////////////////////////////////
	// ///////////// Identity related methods
	// //////////////////////////////////////////////////////////////////

	/**
	 * Adds a new IPropertyIdentity to this nodeset.
	 * <p>
	 * 
	 * @param pi
	 *            the IPropertyIdentity to add
	 * @return the IPropertyIdentity
	 */
	public IPropertyIdentity addPropertyIdentity(IPropertyIdentity pi) {
		IPropertyIdentity propertyIdentity = this.nodeProperties.getPropertyIdentityContainer().addPropertyIdentity(pi);
		fireChangeEvent();
		return propertyIdentity;
	}

	/**
	 * Removes all IPropertyIdentity objects from this nodeset.
	 * <p>
	 */
	public void clearPropertyIdentities() {
		nodeProperties.clear();
		fireChangeEvent();
	}

	/**
	 * Gets the Collection of IPropertyIdentity contained by the nodeset.
	 * <p>
	 * 
	 * @return the collection of IPropertyIdentity
	 */
	public Collection<IPropertyIdentity> getPropertyIdentities() {
		return this.nodeProperties.getPropertyIdentities();
	}

	/**
	 * Gets the IPropertyIdentity contained by this nodeset that matches the IPropertyIdentity name.
	 * <p>
	 * 
	 * @param name
	 *            the IPropertyIdentity name to match
	 * @return the IPropertyIdentity matching the IPropertyIdentity name if found, null otherwise
	 */
	public IPropertyIdentity getPropertyIdentity(String name) {
		return this.nodeProperties.getPropertyIdentityContainer().getPropertyIdentity(name);
	}

	/**
	 * Removes the IPropertyIdentity contained in this nodeset that matches the IPropertyIdentity name.
	 * <p>
	 * 
	 * @param propertyId
	 *            the IPropertyIdentity name to match
	 * @return the removed property identity
	 */
	public IPropertyIdentity removePropertyIdentity(String propertyId) {
		IPropertyIdentity propertyIdentity = this.nodeProperties.removePropertyIdentity(propertyId);
		if (propertyIdentity != null) {
			// If the removed property was the current title property, the title setting is cleared
			// too so titles revert to node ids.
			if (propertyId.equalsIgnoreCase(getNodeTitlePropertyId())) {
				removeProperty(CURRENT_NODE_TITLE_PROPERTY_IDENTITY);
			}

			fireChangeEvent();
		}
		return propertyIdentity;
	}

	public IPropertyIdentity getOrCreatePropertyIdentity(String name, IPropertyIdentity.Type type, boolean singleValued)
			throws Exception {
		setDirtyBit();
		return this.nodeProperties.getPropertyIdentityContainer().getOrCreatePropertyIdentity(name, type, singleValued);
	}

	public IPropertyIdentity changePropertyIdentity(String oldName, String newName, IPropertyIdentity.Type type,
			boolean singleValued) throws Exception {
		setDirtyBit();
		return this.nodeProperties.changePropertyIdentity(oldName, newName, type, singleValued);
	}

	
	public LargeScalePropertyMap getNodeProperties() {
		return nodeProperties;
	}

	// ///////////////////// Node related methods /////////////////

	/**
	 * Returns a negative index if not found
	 */
	public int getNodeIndex(String id) {
		return nodeIdMap.getIndexOnly(id);
	}

	public String getNodeId(int index) {
		return nodeIds.get(index);
	}

	public List<String> getNodeIds() {
		return Collections.unmodifiableList(nodeIds);
	}

	public void addNodePropertyValue(String id, String property, String value) {
		int index = getNodeIndex(id);
		if (index >= 0) {
			// Create property if necessary
			IPropertyIdentity propId = this.getPropertyIdentity(property);
			if (propId != null) {
				try {
					setDirtyBit();
					nodeProperties.getOrCreateProperty(propId, size()).addValue(index, value);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public List<String> getNodePropertyValues(String id, String property) {
		int index = getNodeIndex(id);
		List<String> l = null;
		if (index >= 0) {
			try {
				LargeScaleProperty lsp = nodeProperties.getProperty(property);
				if (lsp != null) {
					l = lsp.getStringValues(index);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// An empty value list is reported as null, the same as a missing node or property.
		return ((l != null) && (!l.isEmpty())) ? l : null;
	}

	public LargeScaleProperty getNodeProperty(String property) {
		return nodeProperties.getProperty(property);
	}

	public LargeScaleProperty getOrCreateNodeProperty(String propertyName, Type propertyType, boolean singleValued)
			throws Exception {
		setDirtyBit();
		return nodeProperties.getOrCreateProperty(propertyName, propertyType, singleValued, this.size());
	}

	public LargeScaleProperty getOrCreateNodeProperty(IPropertyIdentity propertyIdentity) throws Exception {
		setDirtyBit();
		return nodeProperties.getOrCreateProperty(propertyIdentity.getId(), propertyIdentity.getType(),
				propertyIdentity.isSingleValued(), this.size());
	}

	public String getNodePropertyValue(String id, String property) {
		List<String> values = getNodePropertyValues(id, property);
		return ((values != null) && (!values.isEmpty())) ? values.get(0) : null;
	}

	public boolean setNodePropertyValues(String id, String property, Collection<String> values) {
		int index = getNodeIndex(id);
		if (index >= 0) {
			try {
				IPropertyIdentity propId = nodeProperties.getPropertyIdentityContainer().getPropertyIdentity(property);
				if (propId != null) {
					setDirtyBit();
					LargeScaleProperty lsp = nodeProperties.getOrCreateProperty(propId, size());
					// Existing values at the node are cleared first, so the call replaces rather
					// than appends; a null collection just clears them.
					lsp.clearValues(index);
					if (values != null) {
						for (String val : values) {
							lsp.addValue(index, val);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Both setters always return false, whether or not a value was written.
		return false;
	}

	public boolean setNodePropertyValue(String id, String property, float value) {
		int index = getNodeIndex(id);
		if (index >= 0) {
			try {
				IPropertyIdentity propId = nodeProperties.getPropertyIdentityContainer().getPropertyIdentity(property);
				if (propId != null) {
					setDirtyBit();
					LargeScaleProperty lsp = nodeProperties.getOrCreateProperty(propId, size());
					lsp.clearValues(index);
					lsp.addNumberValue(index, value);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	public void setNodeTitle(String id, String title) {
		int index = getNodeIndex(id);
		if (index >= 0) {
			// A title made only of whitespace counts as empty.
			boolean empty = (title == null || title.trim().isEmpty());

			try {
				LargeScaleProperty lsp = this.getNodeProperty(DEFAULT_NODE_TITLE_PROPERTY_IDENTITY.getId());
				// The title property is created only for a non-empty title; creating it also makes
				// it the current title property.
				if (lsp == null) {
					if (!empty) {
						setDirtyBit();
						// Add title property
						LargeScaleProperty titleLSP = getOrCreateNodeProperty(DEFAULT_NODE_TITLE_PROPERTY_IDENTITY);
						titleLSP.setTextValue(index, title);
						setNodeTitlePropertyId(DEFAULT_NODE_TITLE_PROPERTY_IDENTITY.getId());
					}
				} else {
					setDirtyBit();
					// An empty title clears the stored value, so getNodeTitle then returns
					// MISSING_NODE_TITLE for that node while a title property is set.
					if (empty) {
						lsp.clearValues(index);
					} else {
						lsp.setTextValue(index, title);
					}
				}

				if (isEnableEvents()) {
					fireChangeEvent(new OrgNode(id, this));
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public String getNodeTitle(String nodeId) {
		String titlePropertyId = getNodeTitlePropertyId();
		// With no title property set the node id is the title; with one set, a node without a
		// value gets MISSING_NODE_TITLE.
		if (titlePropertyId == null) {
			return nodeId;
		} else {
			String propValue = getNodePropertyValue(nodeId, titlePropertyId);
			return propValue == null ? MISSING_NODE_TITLE : propValue;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.cmu.casos.metamatrix.interfaces.IMeasureIdentityContainer#getOrCreateMeasureIdentity(java.lang.String,
	 * java.util.List, java.util.Map)
	 */
	public IMeasureIdentity getOrCreateMeasureIdentity(String id, List<IDynamicMetaNetworkElement> dynamicElements,
			Map<String, String> staticElements) {
		return nodeMeasures.getMeasureIdentityContainer().getOrCreateMeasureIdentity(id, dynamicElements, staticElements);
	}

	public boolean removeMeasureIdentity(IMeasureIdentity identity) {
		return nodeMeasures.getMeasureIdentityContainer().removeMeasureIdentity(identity);
	}

	public Collection<IMeasureIdentity> getMeasureIdentities() {
		return nodeMeasures.getMeasureIdentities();
	}

	public void clearMeasureIdentities() {
		nodeMeasures.getMeasureIdentityContainer().clearMeasureIdentities();
	}

	/** Gets the information for a specified measure */
	public LargeScaleMeasure getNodeMeasure(IMeasureIdentity identity) {
		for (LargeScaleMeasure measure : nodeMeasures.getMeasures()) {
			if (measure.getIdentity().equals(identity)) {
				return measure;
			}
		}

		return null;
	}

	/** Sets the measure value for a node */
	public LargeScaleMeasure setNodeMeasureValue(String nodeId, IMeasureIdentity identity, float value) {
		int index = getNodeIndex(nodeId);
		if ((index >= 0) && (identity != null)) {
			try {
				LargeScaleMeasure lsm = nodeMeasures.getOrCreateMeasure(identity);
				lsm.setValue(index, value);
				return lsm;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/** Returns the specified value for a measure or null if not found */
	public Float getNodeMeasureValue(String nodeId, IMeasureIdentity identity) {
		int index = getNodeIndex(nodeId);
		if ((index >= 0) && (identity != null)) {
			try {
				// Reading a value creates the measure if it does not yet exist.
				return nodeMeasures.getOrCreateMeasure(identity).getValue(index);
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public Collection<ISource> getNodeSources(String nodeId) {
		int index = getNodeIndex(nodeId);
		if (index >= 0) {
			return this.nodeSources.getSources(index);
		}
		// An unknown node id gives null rather than an empty collection.
		return null;
	}

	public void addNodeSource(String nodeId, ISource source) {
		int index = getNodeIndex(nodeId);
		if (index >= 0) {
			nodeSources.addSource(index, source);
		}
	}

	public void removeNodeSource(String nodeId, ISource source) {
		int index = getNodeIndex(nodeId);
		if (index >= 0) {
			nodeSources.removeSource(index, source);
		}
	}

	public void clearNodeSources(String nodeId) {
		int index = getNodeIndex(nodeId);
		if (index >= 0) {
			nodeSources.clearValues(index);
		}
	}

	/**
	 * Compress the variable storage to their current size
	 */
	public void trimToSize() {
		nodeIds.trimToSize();
		nodeProperties.trimToSize();
		nodeMeasures.trimToSize();
	}

}
