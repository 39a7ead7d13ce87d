package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.NodesetType;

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
		return line.isChange(ChangeListColumn.CURRENT_NODE_ID, ChangeListColumn.NEW_NODE_ID);
	}

	/**
	 * For Automap, every node is looked up by its id alone in the Unknown nodeset; the built
	 * change list keeps no node class values apart from the node's nodeset.
	 */
	@Override
	protected OrgNode getOrCreateSourceNode(ChangeListLine line) {
		return getOrCreateNode(line.getCurrentNodeId());
	}
	
	/**
	 * For Automap, the target is looked up by its new id alone and gets the line's new node type.
	 */
	@Override
	protected OrgNode getOrCreateTargetNode(ChangeListLine line) {
		OrgNode targetNode = getOrCreateNode(line.getNewNodeId());
		setNodeType(targetNode, line.getNewNodeType());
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
