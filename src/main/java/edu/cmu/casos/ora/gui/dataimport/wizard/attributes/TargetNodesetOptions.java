package edu.cmu.casos.ora.gui.dataimport.wizard.attributes;

import edu.cmu.casos.metamatrix.NodesetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Options used by a {@link AttributePageController}.
 */
public class TargetNodesetOptions {
	/**
	 * Final and replaced only by copying in, so a caller's list is never kept. The getter exposes
	 * this live list.
	 */
	private final List<String> existingNodesetIds = new ArrayList<String>();

	private boolean isCreateNewNodeset = false;
	/**
	 * This stays null unless setNewNodesetInfo is called. run dereferences it when
	 * isCreateNewNodeset is true, so it must be set in that case.
	 */
	private NodesetInfo newNodesetInfo;

	public TargetNodesetOptions() {
	}

	/**
	 * @return Whether the imported values should create a new nodeset.
	 */
	public boolean isCreateNewNodeset() {
		return this.isCreateNewNodeset;
	}

	/**
	 * @param isCreateNewNodeset
	 * Whether the imported values should create a new nodeset.
	 */
	public void setCreateNewNodeset(boolean isCreateNewNodeset) {
		this.isCreateNewNodeset = isCreateNewNodeset;
	}

	/**
	 * @return The nodeset info of what should be created if {@link #isCreateNewNodeset()} is true.
	 */
	public NodesetInfo getNewNodesetInfo() {
		return this.newNodesetInfo;
	}

	/**
	 * @param newNodesetInfo
	 * The nodeset info used when creating a new nodeset. This is used if {@link #isCreateNewNodeset()} is set to true.
	 */
	public void setNewNodesetInfo(NodesetInfo newNodesetInfo) {
		this.newNodesetInfo = newNodesetInfo;
	}

	/**
	 * @param nodesetId
	 * Adds a nodeset id for a nodeset that is to have the values imported into it.
	 * Only used if not creating a new nodeset. i.e: {@link #isCreateNewNodeset()} returns false.
	 */
	public void addExistingNodesetId(String nodesetId) {
		this.existingNodesetIds.add(nodesetId);
	}

	/**
	 * @param existingNodesetIds
	 * The set of nodeset ids for nodesets to import values into.
	 * Only used if not creating a new nodeset. Same as {@link #isCreateNewNodeset()}.
	 */
	public void setExistingNodesetIds(List<String> existingNodesetIds) {
		// Copies the ids rather than keeping the caller's list. Duplicate ids are kept.
		this.existingNodesetIds.clear();
		this.existingNodesetIds.addAll(existingNodesetIds);
	}

	/**
	 * @return The list of existing nodeset ids.
	 * Only used if not creating a new nodeset. Same as {@link #isCreateNewNodeset()}.
	 */
	public List<String> getExistingNodesetIds() {
		return existingNodesetIds;
	}
}
