/*
 * Builds one row of text cells for the change list worksheet, with one cell per ChangeListColumn
 * at that column's ordinal. Each create method clears the row, fills the action and node columns
 * from OrgNode and Nodeset ids and types, and returns the same shared array. A returned row is
 * overwritten by the next call, so callers must copy it before building another.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Arrays;

/**
 * Helper class to create string arrays format to write to
 * the change list worksheet.
 */
public class ChangeListStrings {
	/**
	 * Sized to the number of ChangeListColumn values and reused for every row.
	 */
	private final String[] strings;

	public String[] getArray() {
		return strings;
	}

	public ChangeListStrings() {
		strings = new String[ChangeListColumn.values().length];
		clear();
	}

	public String[] createDelete(OrgNode currentNode) {
		clear();
		setAction(ChangeListAction.DELETE);
		setCurrentNode(currentNode);
		return strings;
	}

	public String[] createMerge(OrgNode currentNode, OrgNode targetNode) {
		clear();
		setAction(ChangeListAction.MERGE);
		setCurrentNode(currentNode);
		setNewNode(targetNode);
		return strings;
	}

	public String[] createMerge(OrgNode currentNode, String targetNodeId) {
		clear();
		setAction(ChangeListAction.MERGE);
		setCurrentNode(currentNode);
		// The target is given only by id, so its class and nodeset columns stay empty.
		strings[ChangeListColumn.NEW_NODE_NAME.ordinal()] = targetNodeId;
		return strings;
	}

	/**
	 * The current node is known only by id, so its class and nodeset name come from the given
	 * nodeset rather than from a node's container.
	 */
	public String[] createMerge(Nodeset nodeset, String currentNodeId, String targetNodeId) {
		clear();
		setAction(ChangeListAction.MERGE);
		strings[ChangeListColumn.CURRENT_NODE_NAME.ordinal()] = currentNodeId;
		strings[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()] = nodeset.getType();
		strings[ChangeListColumn.CURRENT_NODESET_NAME.ordinal()] = nodeset.getId();
		strings[ChangeListColumn.NEW_NODE_NAME.ordinal()] = targetNodeId;
		return strings;
	}

	public String[] createMetaTypeChange(OrgNode node, AutomapConstants.MetaType newMetaType) {
		clear();
		setCurrentNode(node);
		strings[ChangeListColumn.NEW_NODE_TYPE.ordinal()] = newMetaType.toString();
		return strings;
	}

	public String[] createMove(OrgNode currentNode, Nodeset nodeset) {
		clear();
		setAction(ChangeListAction.MERGE);
		setCurrentNode(currentNode);
		setNewNodeset(nodeset);
		return strings;
	}

	public void setAction(ChangeListAction action) {
		strings[ChangeListColumn.ACTION.ordinal()] = action.toString();
	}

	public void setCurrentNode(OrgNode node) {
		strings[ChangeListColumn.CURRENT_NODE_NAME.ordinal()] = node.getId();
		strings[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()] = node.getContainer().getType();
		strings[ChangeListColumn.CURRENT_NODESET_NAME.ordinal()] = node.getContainer().getId();
		setNodeType(node, ChangeListColumn.CURRENT_NODE_TYPE);
	}

	/**
	 * Writes the column only when the meta type is SPECIFIC or GENERIC; otherwise the cell keeps
	 * its prior value, which is empty after clear.
	 */
	public void setNodeType(OrgNode node, ChangeListColumn column) {
		AutomapConstants.MetaType metaType = AutomapUtilities.getMetaType(node);
		if (metaType == AutomapConstants.MetaType.SPECIFIC || metaType == AutomapConstants.MetaType.GENERIC) {
			strings[column.ordinal()] = metaType.toString();
		}
	}

	public void setNewNode(OrgNode node) {
		strings[ChangeListColumn.NEW_NODE_NAME.ordinal()] = node.getId();
		setNewNodeset(node.getContainer());
		setNodeType(node, ChangeListColumn.NEW_NODE_TYPE);
	}

	public void setNewNodeset(Nodeset nodeset) {
		strings[ChangeListColumn.NEW_NODE_CLASS.ordinal()] = nodeset.getType();
		strings[ChangeListColumn.NEW_NODESET_NAME.ordinal()] = nodeset.getId();
	}

	/**
	 * Resets every cell to an empty string so columns set for a previous row do not carry over.
	 */
	public void clear() {
		Arrays.fill(strings, "");
	}
}
