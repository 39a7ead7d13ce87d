package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMeasure;
import edu.cmu.casos.metamatrix.interfaces.IMeasureContainer;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentity;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.interfaces.ISourceContainer;
import edu.cmu.casos.metamatrix.largescale.LargeScaleMeasure;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * An OrgNode is a node within a nodeset.
 */
public class OrgNode extends MetaMatrixElement implements Comparable<OrgNode>, IMetaMatrixPropertyElement, INode,
		IMeasureContainer, ISourceContainer {

	/**
	 * Only the id and the owning nodeset are held here. The title, properties, measures and
	 * sources are kept in the nodeset and looked up by this id or by the node's index in the
	 * nodeset.
	 */
	private String id;
	private final Nodeset nodeset;

	public OrgNode(final String id, final Nodeset nodeset) {
		this.id = id;
		this.nodeset = nodeset;
	}

	public OrgNode(final String id, final String title, final Nodeset nodeset) {
		this.id = id;
		this.nodeset = nodeset;
		// setTitle writes into the nodeset under the id, so both fields must be assigned first.
		this.setTitle(title);
	}

	@Override
    public Nodeset getContainer() {
		return nodeset;
	}

	@Override
	public MetaMatrix getMetaMatrix() {
		return nodeset.getMetaMatrix();
	}

	@Override
	public String toString() {
		// Shows the title, not the id.
		return getTitle();
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Sets the node's id, which is ignored if the id conflicts with another node id in the nodeset
	 * 
	 * @param id the new identifier for this node
	 * @return true if the identifier is changed successfully
	 */
	public boolean setId(String id) {
		// The nodeset decides whether the rename is accepted. The local id changes only after it
		// agrees, so this node and its nodeset stay keyed by the same id.
		if (getContainer().changeNodeId(this.id, id)) {
			this.id = id;
			return true;
		}
		return false;
	}

	@Override
    public String getTitle() {
		// Read from the nodeset on every call, using the current id.
		return nodeset.getNodeTitle(id);
	}

	@Override
	public void setTitle(String title) {
		nodeset.setNodeTitle(id, title);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof OrgNode) {
			// Equal when compareTo gives 0, meaning the same nodeset order and ids that match
			// ignoring case.
			return compareTo((OrgNode) obj) == 0;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Ids are hashed ignoring case, matching equals.
		return Objects.hash(getContainer(),
				MetaMatrixUtils.hashCodeIgnoreCase(id));
	}

	@Override
	public int compareTo(OrgNode other) {
		// Nodes are ordered by nodeset first, then by id ignoring case.
		int result = getContainer().compareTo(other.getContainer());
		if (result == 0) {
			result = getId().compareToIgnoreCase(other.getId());
		}
		return result;
	}

	/**
	 * returns a set of neighbors originating from incoming or outgoing edges
	 * 
	 * @return a set of neighbor nodes
	 */
	public Set<OrgNode> getNeighborNodes() {
		return getMetaMatrix().getNeighborNodes(this, MetaMatrix.Direction.BOTH);
	}

	/**
	 * returns a set of neighbors originating from incoming edges
	 * 
	 * @return a set of neighbor nodes
	 */
	public Set<OrgNode> getNeighborNodesFromIncomingEdge() {
		return getMetaMatrix().getNeighborNodes(this, MetaMatrix.Direction.IN);
	}

	/**
	 * returns a set of neighbors originating from outgoing edges
	 * 
	 * @return a set of neighbor nodes
	 */
	public Set<OrgNode> getNeighborNodesFromOutgoingEdge() {
		return getMetaMatrix().getNeighborNodes(this, MetaMatrix.Direction.OUT);
	}

	/**
	 * @return - an unsorted collection of incident edges
	 */
	public Collection<Edge> getIncidentEdges() {
		return getMetaMatrix().getIncidentEdges(this, MetaMatrix.Direction.BOTH);
	}

	/**
	 * @return - an unsorted collection of incoming edges
	 */
	public Collection<Edge> getIncomingEdges() {
		return getMetaMatrix().getIncidentEdges(this, MetaMatrix.Direction.IN);
	}

	/**
	 * @return - an unsorted collection of outgoing edges
	 */
	public Collection<Edge> getOutgoingEdges() {
		return getMetaMatrix().getIncidentEdges(this, MetaMatrix.Direction.OUT);
	}

	/**
	 * An unique string representation key of node to be used in a hashmap
	 * 
	 * @param node
	 * @return a key
	 */
	public static String getNodeKey(final OrgNode node) {
		// A node "a1" in nodeset "Agent" gives "Agent::a1".
		return node.getContainer().getId() + "::" + node.getId();
	}

	public void addNeighbor(Edge edge) {
	}

	/*
	 * Property Interface
	 */

	@Override
	public IPropertyIdentityContainer getPropertyIdentityContainer() {
		// Property identities are those of the owning nodeset, shared by all its nodes.
		return getContainer();
	}

	/*
	 * Special Property handling methods specific to the Node
	 */

	public IProperty addProperty(String nodePropertyId, IPropertyIdentity.Type type, String value) {
		// Always asks for a multi-valued property, so each call appends a value rather than
		// replacing one.
		IProperty nodeProperty = getOrCreateProperty(nodePropertyId, type, false);
		nodeProperty.addValue(value);
		return nodeProperty;
	}

	/**
	 * Add a property with the type given by its name (see {@link IPropertyIdentity.Type#fromString}).
	 */
	public IProperty addProperty(String nodePropertyId, String typeName, String value) {
		return addProperty(nodePropertyId, IPropertyIdentity.Type.fromString(typeName), value);
	}

	/**
	 * Gets a property value. If the property does not yet exist, this will auto-create the specified property.
	 */
	@Override
	public IProperty getOrCreateProperty(String propertyId, IPropertyIdentity.Type type, boolean singleValued) {
		int index = nodeset.getNodeIndex(id);
		// A node whose id is not in the nodeset gets null, and nothing is created.
		if (index < 0) {
			return null;
		} else {
			try {
				LargeScaleProperty property = nodeset.getNodeProperties().getOrCreateProperty(propertyId, type,
						singleValued, nodeset.size());
				return new NodePropertyImpl(nodeset, id, property);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	@Override
	public IProperty getOrCreateProperty(IPropertyIdentity identity) {
		int index = nodeset.getNodeIndex(id);
		if (index < 0) {
			return null;
		} else {
			try {
				LargeScaleProperty property = nodeset.getNodeProperties().getOrCreateProperty(identity.getId(),
						identity.getType(), identity.isSingleValued(), nodeset.size());
				return new NodePropertyImpl(nodeset, id, property);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	@Override
	public IProperty addProperty(IPropertyIdentity identity, String value) {
		IProperty nodeProperty = getOrCreateProperty(identity);
		// Skips the add when the node is not in the nodeset or creation failed.
		if (nodeProperty != null) {
			nodeProperty.addValue(value);
		}
		return nodeProperty;
	}

	@Override
	public IProperty getProperty(IPropertyIdentity identity) {
		return getProperty(identity.getId());
	}

	@Override
	public IProperty getProperty(String propertyId) {
		int index = nodeset.getNodeIndex(id);
		if (index >= 0) {
			LargeScaleProperty property = nodeset.getNodeProperties().getProperty(propertyId);
			// A property counts for this node only when it has a value at this node's index.
			// Otherwise the result is null.
			if (property != null && property.hasValue(index))
				return new NodePropertyImpl(nodeset, id, property);
		}
		return null;
	}

	@Override
	public String getPropertyValue(String propertyId) {
		int index = nodeset.getNodeIndex(id);
		if (index >= 0) {
			List<String> propertyValues = getPropertyValues(propertyId);
			if (propertyValues != null && !propertyValues.isEmpty()) {
				// Only the first value is returned. The result is null when there are no values.
				return propertyValues.get(0);
			}
		}
		return null;
	}

	@Override
	public List<String> getPropertyValues(String propertyId) {
		int index = nodeset.getNodeIndex(id);
		if (index >= 0) {
			try {
				LargeScaleProperty property = nodeset.getNodeProperties().getProperty(propertyId);
				if (property == null) {
					return null;
				}
				return property.getStringValues(index);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	@Override
	public Collection<? extends IProperty> getProperties() {
		List<IProperty> result = new ArrayList<IProperty>();
		int index = nodeset.getNodeIndex(id);
		if (index >= 0) {
			Collection<LargeScaleProperty> properties = nodeset.getNodeProperties().getProperties();
			for (LargeScaleProperty property : properties) {
				if (property.hasValue(index)) {
					result.add(new NodePropertyImpl(nodeset, id, property));
				}
			}
		}
		return result;
	}

	@Override
	public IProperty removeProperty(IPropertyIdentity identity) {
		return removeProperty(identity.getId());
	}

	@Override
	public IProperty removeProperty(String propertyId) {
		int index = nodeset.getNodeIndex(id);
		if (index >= 0) {
			LargeScaleProperty property = nodeset.getNodeProperties().getProperty(propertyId);
			if (property != null) {
				property.clearValues(index);
			}
		}
		// Always returns null, whether or not any values were cleared.
		return null;
	}

	@Override
	public void clearProperties() {
		int index = nodeset.getNodeIndex(id);
		if (index >= 0) {
			Collection<LargeScaleProperty> properties = nodeset.getNodeProperties().getProperties();
			for (LargeScaleProperty property : properties) {
				property.clearValues(index);
			}
		}
	}

	@Override
	public boolean hasProperties() {
		int index = nodeset.getNodeIndex(id);
		if (index >= 0) {
			Collection<LargeScaleProperty> properties = nodeset.getNodeProperties().getProperties();
			for (LargeScaleProperty property : properties) {
				// A property counts only when it has at least one value for this node.
				List<String> values = property.getStringValues(index);
				if (values != null && !values.isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	public void copyProperties(OrgNode sourceNode) {
		for (IProperty property : sourceNode.getProperties()) {
			// Uses the source's identity, so id, type and single-valued flag carry over. Values
			// are appended to any already present.
			IProperty targetProperty = getOrCreateProperty(property.getIdentity());

			for (String value : property.getValues()) {
				targetProperty.addValue(value);
			}
		}
	}

	/*
	 * Source Container Interface
	 */

	@Override
	public ISource getSource(String id) {
		// The parameter shadows the field, so the node's own id is this.id.
		Collection<? extends ISource> sources = nodeset.getNodeSources(this.id);
		if (sources != null) {
			for (ISource source : sources) {
				// Source ids match ignoring case. A null collection is treated as having no
				// sources.
				if (source.getId().equalsIgnoreCase(id)) {
					return source;
				}
			}
		}
		return null;
	}

	@Override
	public void addSource(ISource source) {
		nodeset.addNodeSource(id, source);
	}

	@Override
	public void removeSource(ISource source) {
		nodeset.removeNodeSource(id, source);
	}

	@Override
	public void clearSources() {
		nodeset.clearNodeSources(id);
	}

	@Override
	public Collection<? extends ISource> getSources() {
		return nodeset.getNodeSources(id);
	}

	@Override
	public boolean hasSources() {
		Collection<? extends ISource> sources = nodeset.getNodeSources(id);
		return sources != null && !sources.isEmpty();
	}

	@Override
	public int getSourceCount() {
		Collection<? extends ISource> result = nodeset.getNodeSources(id);
		// A null collection counts as zero sources.
		return result == null ? 0 : result.size();
	}

	/**
	 * MEASURE CONTAINER INTERFACE
	 */

	@Override
	public IMeasureIdentityContainer getMeasureIdentityContainer() {
		// Measure identities belong to the nodeset and are shared by all its nodes.
		return nodeset;
	}

	/**
	 * @param identity - the measurement identity
	 * @param value - the measurement to assign
	 * @return the node measurement value, or null if the measurement identity is not recognized
	 */
	@Override
	public IMeasure addMeasure(IMeasureIdentity identity, float value) {
		LargeScaleMeasure measureValue = nodeset.setNodeMeasureValue(id, identity, value);
		return measureValue != null ? new NodeMeasureImpl(nodeset, id, measureValue) : null;
	}

	/**
	 * Sets the value of a measure
	 * @param name - the name of the measure
	 * @param value - the value of the measure
	 * @return the node measurement value, or null if the measurement identity is not recognized
	 */
	@Override
	public IMeasure addMeasure(String name, float value) {
		// The target defaults to the whole meta matrix, with no property map.
		return addMeasure(name, getMetaMatrix(), null, value);
	}

	/**
	 * Adds a measure for this element
	 * @param name - the name of the measure
	 * @param target - the target of the measure
	 * @param propertyMap - the property associations for the measure
	 * @param value = the value of the measure
	 * @return the node measurement value, or null if the measurement identity is not recognized
	 */
	@Override
	public IMeasure addMeasure(String name, IDynamicMetaNetworkElement target, Map<String, String> propertyMap,
			float value) {

		// A single target is wrapped in a one-element list. A null target passes null.
		IMeasureIdentity identity = nodeset.getOrCreateMeasureIdentity(name, target == null ? null
				: Arrays.asList(new IDynamicMetaNetworkElement[] { target }), propertyMap);
		if (identity != null) {
			LargeScaleMeasure measureValue = nodeset.setNodeMeasureValue(id, identity, value);
			return measureValue != null ? new NodeMeasureImpl(nodeset, id, measureValue) : null;
		} else {
			return null;
		}
	}

	@Override
	public IMeasure getMeasure(String name) {
		int idx = nodeset.getNodeIndex(id);
		if (idx >= 0) {
			Collection<IMeasureIdentity> measureIdentities = getMeasureIdentityContainer().getMeasureIdentities();
			for (IMeasureIdentity identity : measureIdentities) {
				// Names match ignoring case. The first matching identity that has a value for this
				// node is returned.
				if (identity.getId().equalsIgnoreCase(name)) {
					LargeScaleMeasure measure = nodeset.getNodeMeasure(identity);
					// Float.MAX_VALUE marks "no value for this node", so such measures are
					// skipped.
					if (measure != null && measure.getValue(idx) != Float.MAX_VALUE) {
						return new NodeMeasureImpl(nodeset, id, measure);
					}
				}
			}
		}
		return null;
	}

	@Override
	public Collection<IMeasure> getMeasures() {

		List<IMeasure> result = new ArrayList<IMeasure>();
		int idx = nodeset.getNodeIndex(id);
		if (idx >= 0) {
			Collection<IMeasureIdentity> measureIds = getMeasureIdentityContainer().getMeasureIdentities();
			for (IMeasureIdentity measureId : measureIds) {
				LargeScaleMeasure measure = nodeset.getNodeMeasure(measureId);
				if (measure != null && measure.getValue(idx) != Float.MAX_VALUE) {
					result.add(new NodeMeasureImpl(nodeset, id, measure));
				}
			}
		}
		return result;
	}

	@Override
	public boolean removeMeasure(IMeasureIdentity identity) {
		int nodeIndex = nodeset.getNodeIndex(id);
		if (nodeIndex >= 0) {
			LargeScaleMeasure measure = nodeset.getNodeMeasure(identity);
			if (measure != null) {
				float oldValue = measure.clearValue(nodeIndex);
				// Returns true only when a real value was cleared, meaning the old value was not
				// the Float.MAX_VALUE marker.
				return Float.MAX_VALUE != oldValue;
			}
		}
		return false;
	}

}
