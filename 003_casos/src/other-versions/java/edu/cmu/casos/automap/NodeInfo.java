/*
 * Plain holder for a node's nodeset id, nodeset type, id and meta type, filled from a node, a
 * nodeset, or a type and id. No constructor sets metaType, and the nodeset-only constructor leaves
 * id null.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;

/**
 * 
 * Stores basic node attributes
 * 
 */
public class NodeInfo {
	public String nodesetId;
	public OrganizationFactory.NodesetType nodesetType;
	public String id;
	public AutomapConstants.MetaType metaType;
	
	public NodeInfo() {}
	
	public NodeInfo(OrgNode node) {
		nodesetId = node.getContainer().getId();
		nodesetType = node.getContainer().getNodesetType();
		id = node.getId();
	}

	public NodeInfo(Nodeset nodeset) {
		this.nodesetId = nodeset.getId();
		this.nodesetType = nodeset.getNodesetType();
	}

	public NodeInfo(OrganizationFactory.NodesetType nodesetType, String id) {
		// The nodeset id is the type constant's name in lower case.
		this.nodesetId = nodesetType.name().toLowerCase();
		this.nodesetType = nodesetType;
		this.id = id;
	}
	
	public NodeInfo(Nodeset nodeset, String id) {
		this.nodesetId = nodeset.getId();
		this.nodesetType = nodeset.getNodesetType();
		this.id = id;
	}
}
