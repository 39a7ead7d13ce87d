/*
 * Represents one node inside a Nodeset, with an id, an optional title and properties inherited
 * from MeasureContainer. Its id is renamed through the container so the nodeset's lookup map
 * follows. Its title can be replaced by the value of the nodeset's display-attribute property.
 * Neighbours and edges are fetched from the owning MetaMatrix, and equality and ordering combine
 * the container and the node id.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.INode;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class OrgNode extends MeasureContainer implements  Comparable<OrgNode>, INode {
	private String id;
	private String title;

	private final Nodeset containerNodeset;
	/**
	 * Holds edges recorded through addNeighbor; getIncidentEdges adds them to the edges found in
	 * the MetaMatrix.
	 */
	private final Set<Edge> incidentEdges = new HashSet<Edge> ();

	public OrgNode(String id, String title, Nodeset containerNodeset) {
		this.id = id;
		this.title = title;
		this.containerNodeset = containerNodeset;
	}

	/**
	 * Property values are copied against the new container's property identities, so the copy fits
	 * the nodeset that will hold it.
	 */
	public OrgNode(OrgNode node, Nodeset newContainer) {
		this(node.getId(), node.getTitle(), newContainer);
		copyProperties(newContainer.getNodePropertyIdentityContainer(), node);
	}

	@Override
	public Nodeset getContainer() {
		return containerNodeset;
	}

	@Override
	public MetaMatrix getMetaMatrix() {
		return containerNodeset.getMetaMatrix();
	}

	@Override
	public String toString() {
		return getTitle();
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * The container is updated first. If it refuses because the new id is taken, the node keeps
	 * its old id and false is returned.
	 */
	public boolean setId(String id) {
		if (!getContainer().renameNode(this, this.id, id)) {
			return false;
		}

		this.id = id;
		return true;
	}

	/**
	 * When the nodeset sets a display attribute, the title is that property's value, or "N/A" if
	 * this node lacks the property; otherwise getRealTitle is used.
	 */
	@Override
	public String getTitle() {
		String attributeValue = containerNodeset.getNodeDisplayAttribute();

		if (attributeValue != null && attributeValue.length() > 0) {
			Property prop = getProperty(attributeValue);
			if (prop != null) {
				return prop.getValue();
			} else {
				return "N/A";
			}
		}

		return getRealTitle();
	}

	public String getRealTitle() {
		// A null or empty title falls back to the id.
		if (title == null || title.length() == 0) {
			return id;
		}

		return title;
	}

	/**
	 * When a display attribute is set and this node has that property, the property's value is
	 * written instead and no change event fires here. Otherwise the stored title changes and an
	 * event fires.
	 */
	@Override
	public void setTitle(String title) {
		String attributeValue = containerNodeset.getNodeDisplayAttribute();
		if (attributeValue != null && attributeValue.length() > 0) {
			Property prop = getProperty(attributeValue);
			if (prop != null) {
				prop.setValue(title);
				return;
			}
		}

		this.title = title;
		fireChangeEvent();
	}

	/* ---- Comparable<OrgNode> implementation ---- */
	@Override
	public int compareTo(OrgNode other) {
		// Orders first by container id and then by node id.
		int cmp = getContainer().compareTo(other.getContainer());
		if (cmp == 0) {
			cmp = getId().compareTo(other.getId());
		}
		return cmp;
	}

	/**
	 * Ids compare case-sensitively here, while Nodeset lookups ignore case and surrounding spaces.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		try {
			INode other = (INode)o;
			if (!getContainer().equals(other.getContainer())) {
				return false;
			}
			return getId().equals(other.getId());
		} catch (ClassCastException t) {
			return false;
		}
	}
	
	@Override
	public Property addProperty(String name, String type, String value) {
		// Marks the node dirty before storing the property.
		setDirtyBit();
		return super.addProperty(name, type, value);
	}

	/* Methods for network */
	public void addNeighbor(Edge edge){
		incidentEdges.add(edge);
	}

	public Set<OrgNode> getNeighborNodes(){
		Set<OrgNode> neighborNodes = getMetaMatrix().getNeighborNodes(this, MetaMatrix.Direction.BOTH);
		return neighborNodes;
	}

	public Set<OrgNode> getNeighborNodesFromIncomingEdge() {
		Set<OrgNode> neighborNodes = getMetaMatrix().getNeighborNodes(this, MetaMatrix.Direction.IN);
		return neighborNodes;
	}

	public Set<OrgNode> getNeighborNodesFromOutgoingEdge() {
		Set<OrgNode> neighborNodes = getMetaMatrix().getNeighborNodes(this, MetaMatrix.Direction.OUT);
		return neighborNodes;
	}

	public Collection<Edge> getIncidentEdges() {
		Collection<Edge> edgeList = getMetaMatrix().getIncidentEdges(this, MetaMatrix.Direction.BOTH);
		// Adds the locally recorded edges to the collection returned by the MetaMatrix.
		edgeList.addAll(this.incidentEdges);
		return edgeList;
	}

	public Collection<Edge> getIncomingEdges() {
		return getMetaMatrix().getIncidentEdges(this, MetaMatrix.Direction.IN);
	}

	public Collection<Edge> getOutgoingEdges() {
		return getMetaMatrix().getIncidentEdges(this, MetaMatrix.Direction.OUT);
	}
	
	@Override
	public PropertyIdentityContainer getPropertyIdentityContainer() {
		return getContainer().getNodePropertyIdentityContainer();
	}

	/**
	 * Retrieves a unique key identifying this node in the metamatrix, 
	 * a combination of the container ID and the node ID.
	 * @param node the node
	 * @return String key
	 */
	public static String getNodeKey(OrgNode node) {
		// For example, node "alice" in nodeset "agent" gives "agent::alice".
		return node.getContainer().getId() + "::" + node.getId();
	}
}
