/*
 * Represents one node inside a Nodeset, keeping its id, an optional title, its property values and
 * a set of extra edges. Renaming is checked and rekeyed by the owning nodeset before the node's
 * own id changes. The displayed title depends on the nodeset's display attribute. Property
 * identities come from the containing nodeset, and neighbor and edge queries are passed on to that
 * nodeset's MetaMatrix.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This class represents an individual node of a nodeset.
 * 
 */
public class OrgNode extends MeasureContainer implements Comparable<OrgNode>, INode {

	// not updated on renaming, but only at instantiation
	private final Nodeset containerNodeset;
	/**
	 * Edges registered through addNeighbor; getIncidentEdges adds them to the edges the MetaMatrix
	 * reports, and as a HashSet it collapses repeated adds of an equal Edge.
	 */
	private final Set<Edge> incidentEdges = new HashSet<Edge>();


	public OrgNode(final String id, final String realTitle, final Nodeset nodeset) {
		this.id = id;
		// This is a reference comparison: passing the very same string object for id and realTitle
		// stores no title, so getRealTitle falls back to the id, while an equal but distinct
		// string is stored as the title.
		this.title = id == realTitle ? null : realTitle;
		containerNodeset = nodeset;
	}
	
	/**
	 * Copy constructor; copies the id, title and property values into the given nodeset's identities.
	 * The copy is not added to the nodeset.
	 */
	public OrgNode(OrgNode other, Nodeset nodeset) {
		// When the other node has a null or empty title, getRealTitle returns its id object
		// itself, so the reference check above stores a null title in the copy as well.
		this(other.getId(), other.getRealTitle(), nodeset);
		// Values are rebuilt against the target nodeset's property identities, found or created by
		// id, type and single-valuedness, not against the source node's identities.
		copyProperties(nodeset, other);
	}
	
	@Override public Nodeset getContainer() {
		return containerNodeset;
	}

	@Override public MetaMatrix getMetaMatrix() {
		return containerNodeset.getMetaMatrix();
	}


	@Override public String toString() {
		return getTitle();
	}


	private String id;

	// null means the id is used as title

	private String title;

	@Override public String getId() {
		return id;
	}

	public boolean setId(final String id) {
		// The nodeset rekeys its lookup map first, and the field changes only on success, so an id
		// already used by another node leaves this node unchanged; an id that differs only in case
		// or surrounding whitespace from the current one always succeeds.
		boolean b = getContainer().renameNode(this, id);
		if (b) {
			this.id = id;
		}
		return b;
	}

	@Override public String getTitle() {
		if (containerNodeset == null) {
			return getRealTitle();
		}
		// Title resolution runs in this order: without a display attribute, the real title; with
		// "Node ID", the raw id; otherwise the value of the property named by the attribute, or
		// "N/A" when this node lacks it, e.g. attribute "Gender" with no such property gives
		// "N/A".
		String attr = containerNodeset.getNodeDisplayAttribute();
		if (attr == null || attr.length() <= 0) {
			return getRealTitle();
		}
		else {
            if (Nodeset.DISPLAY_ATTRIBUTE_VALUE_NODE_NAME.equals(attr)) {
                return id;
			}
            else {
				final Property p = getProperty(attr);
	            return p == null ? "N/A" : p.getValue();
			}
		}
			
	}
	
	public String getRealTitle() {
		// An empty stored title counts as absent, so both null and "" resolve to the id.
		return title == null || title.length() == 0 ? id : title;
	}
	public boolean isTitleNull() {
		return title == null;
	}
	public void setTitleNull() {
		title = null;
	}
	@Override public void setTitle(String title) {
		String attr = containerNodeset.getNodeDisplayAttribute();
		// When the display attribute names a property this node has, the new title is written into
		// that property and no change event fires here; otherwise the plain title field is set.
		if (attr != null && attr.length() > 0) {
			Property p = getProperty(attr);
			if (p != null) {
	            p.setValue(title);
	            return;
			}
		}
		this.title = title;
		fireChangeEvent();
	}


        
    @Override public Property addProperty(final String name, final String type, final String value) {
    	// Marks the node dirty before the value is stored, for both addProperty overloads.
    	setDirtyBit();
        return super.addProperty(name, type, value);
    }

    @Override public Property addProperty(final String name, final String type, final String value, final boolean singleValued) {
    	setDirtyBit();
        return super.addProperty(name, type, value, singleValued);
    }

    
	/**
	 * Orders by nodeset id first, then by node id, so nodes of one nodeset sort together.
	 */
	@Override public int compareTo(final OrgNode o) {
		// ascending by nodeset
		int rc = getContainer().compareTo(o.getContainer());
		if (rc == 0) {
			// ascending by id
			rc = getId().compareTo(o.getId());
		}
		return rc;
	}

	
	/**
	 *
	 * @param other
	 * @return true if this node has the same ID and container ID.
	 *
	 */
	@Override public boolean equals(final Object other) {
		if (other == null) {
			return false;
		}
		try {
			INode o = (INode)other;
			// Containers are compared with Nodeset.equals, which compares only ids, so two nodes
			// with equal ids in same-named nodesets are equal even across different metamatrices.
			if (!getContainer().equals(o.getContainer())) {
				return false;
			}
			return getId().equals(o.getId());
		}
		catch (ClassCastException cce) {
			return false;
		}
	}
	
	public void addNeighbor(Edge edge) {
		incidentEdges.add(edge);
	}

	public Set<OrgNode> getNeighborNodes() {
		return getMetaMatrix().getNeighborNodes(this, MetaMatrix.Direction.BOTH);
	}

	public Set<OrgNode> getNeighborNodesFromIncomingEdge() {
		return getMetaMatrix().getNeighborNodes(this, MetaMatrix.Direction.IN);
	}

	public Set<OrgNode> getNeighborNodesFromOutgoingEdge() {
		return getMetaMatrix().getNeighborNodes(this, MetaMatrix.Direction.OUT);
	}


	
	public Collection<Edge> getIncidentEdges() {
		// The MetaMatrix result is extended in place with the locally registered edges, so
		// duplicates are removed only if that collection is a set.
		Collection<Edge> incident = getMetaMatrix().getIncidentEdges(this, MetaMatrix.Direction.BOTH);
		incident.addAll(incidentEdges);
		return incident;
	}

	/**
	 * Convenience method to get all the edges incoming to this node
	 * @return all edges that incoming, irrespective of graph
	 */
	public Collection<Edge> getIncomingEdges() {
		return getMetaMatrix().getIncidentEdges(this, MetaMatrix.Direction.IN);
	}


	public Collection<Edge> getOutgoingEdges() {
		return getMetaMatrix().getIncidentEdges(this, MetaMatrix.Direction.OUT);
	}

	@Override public IPropertyIdentityContainer getPropertyIdentityContainer() {
		return getContainer();
	}
	
	public static String getNodeKey(final OrgNode node) {
		// Produces keys such as "agent::a1", joining the nodeset id and node id with "::".
		return node.getContainer().getId() + "::" + node.getId();
	}

}
