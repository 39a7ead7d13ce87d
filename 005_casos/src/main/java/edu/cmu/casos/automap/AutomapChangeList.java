package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;

/**
 * Class used to override certain ChangeList behaviors to default to Automap standards:
 * for example, to default to NodesetType.Unknown
 */
public class AutomapChangeList extends ChangeList {

	/**
	 * Every node resolves into the single Unknown nodeset, so a node id identifies one node no
	 * matter which node class a change line names.
	 */
	public OrgNode getOrCreateNode(String nodeId) throws IllegalArgumentException {
		return getOrCreateNode(NodesetType.Unknown, NodesetType.Unknown.getName(), nodeId);
	}

	/** 
	 * For Automap, there is no real difference between merge and custom merge
	 */
	@Override
	 protected boolean isMergeEdgeLine(ChangeListLine line) {
		// Only a change of node name counts as a merge here; a line that changes just the node
		// class is not treated as a merge edge.
		return line.isChange(ChangeListColumn.CURRENT_NODE_NAME, ChangeListColumn.NEW_NODE_NAME);
	}

	/**
	 * For Automap, we have the issue that a single node can have node class values from multiple
	 * nodeset types, including null
	 * So, if this line is an add, we use just the current metaontology, otherwise we
	 * assume that the node's current value is the current node class value,
	 * and the new metaontology is the new node class value
	 */
	@Override
	protected OrgNode getOrCreateSourceNode(ChangeListLine line) {
		// The current node class is recorded only when the line changes it, so a line that keeps
		// the class adds no duplicate current value.
		OrgNode sourceNode = getOrCreateNode(line.getCurrentNodeId());
		if (line.isAdd()) {
			addNodeClass(sourceNode, line.getCurrentMetaOntology().asNodesetType());
		} else {
			if (line.isChange(ChangeListColumn.CURRENT_NODE_CLASS, ChangeListColumn.NEW_NODE_CLASS))
				addCurrentNodeClass(sourceNode, line.getCurrentMetaOntology().asNodesetType());
			addNodeClass(sourceNode, line.getNewMetaOntology().asNodesetType());
		}
		return sourceNode;
	}
	
	/**
	 * For Automap, we have the issue that a single node can have node class values from multiple
	 * nodeset types, including null
	 * So, we just add the node class in this case
	 */
	@Override
	protected OrgNode getOrCreateTargetNode(ChangeListLine line) {
		OrgNode targetNode = getOrCreateNode(line.getNewNodeId());
		// The target gets the new node class only on a name-changing line; the node type is set on
		// every line either way.
		if (isMergeEdgeLine(line)) {
			addNodeClass(targetNode, line.getNewMetaOntology().asNodesetType());
		}
		setNewNodeType(targetNode, line.getNewNodeType());
		return targetNode;
	}
	
	/**
	 * For Automap, there is no need to distinguish nodeset types: just return unknown
	 */
	@Override
	protected Nodeset getOrCreateNodeset(NodesetType nodesetType, String name) throws IllegalArgumentException {
		// The requested type and name are ignored, so every caller shares one Unknown nodeset.
		return super.getOrCreateNodeset(NodesetType.Unknown, NodesetType.Unknown.getName());
	}

	@Override
	public OrgNode getOrCreateNode(NodesetType nodesetType, String nodesetName, String nodeName) throws IllegalArgumentException {
		// Lookup and creation must use the same Unknown nodeset as getNode below, or a created
		// node could not be found again by id.
		return super.getOrCreateNode(NodesetType.Unknown, NodesetType.Unknown.getName(), nodeName);
	}

	@Override
	public OrgNode getNode(NodesetType nodesetType, String nodesetName, String nodeName) throws IllegalArgumentException {
		return super.getNode(NodesetType.Unknown, NodesetType.Unknown.getName(), nodeName);
	}



}
