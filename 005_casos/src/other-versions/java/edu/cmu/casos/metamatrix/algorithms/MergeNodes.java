package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.automap.ChangeListManager;
import edu.cmu.casos.automap.MergeAlgorithm;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

public class MergeNodes {
	private Nodeset nodeset;
	private Measures.CombineEdgeMethod edgeWeightMethod = Measures.CombineEdgeMethod.Sum;
	private boolean createAliasesInMergedNode = false;
	/** The index of the node in the node list that was merged and has the smallest index of any node in the list. */
	private int leastMergeNodeIndex = 0;
	private final ChangeListManager changeListManager;

	public MergeNodes(ChangeListManager changeListManager) {
		this.changeListManager = changeListManager;
	}

	/**
	 * The nodeset argument is not stored. The instance records no changes, and the working nodeset
	 * is set on each merge call.
	 */
	public MergeNodes(Nodeset nodeset) {
		this.changeListManager = null;
	}

	/** Merge nodes from the given nodeset that have an id in the list of node ids.
	 * @return null if none of the nodes were merged.
	 */
	public OrgNode mergeFromNodes(Nodeset nodeset, List<String> mergeNodeIds, String mergedNodeId) throws Exception {
		this.nodeset = nodeset;
		final List<OrgNode> mergeNodes = new ArrayList<OrgNode>();
		for (String nodeId : mergeNodeIds) {
			// Ids with no matching node are skipped silently. If the merged node already exists it
			// joins the list, so it is merged with the others.
			final OrgNode mergeNode = nodeset.getNode(nodeId);
			if (mergeNode == null) {
				continue;
			}
			mergeNodes.add(mergeNode);
		}
		final OrgNode mergedNode = nodeset.getNode(mergedNodeId);
		if (mergedNode != null) {
			mergeNodes.add(mergedNode);
		}
		// Null is returned instead of letting merge throw on an empty list.
		return mergeNodes.isEmpty() ? null : merge(mergeNodes, mergedNodeId);
	}

	/**
	 * Merges a list of nodes into the node with the given id.
	 * @return the merged node.
	 * @throws IllegalArgumentException if mergeNodes list is empty or the nodes are not from the same nodeset.
	 */
	public OrgNode merge(List<OrgNode> mergeNodes, String mergedNodeId) throws Exception {
		if (mergeNodes == null || mergeNodes.isEmpty()) {
			throw new IllegalArgumentException("No nodes were specified to merge.");
		}
		// Each merge is recorded with the change list manager before validation, so a later
		// IllegalArgumentException still leaves those entries recorded.
		if(this.changeListManager != null) {
			for(OrgNode nodeToMerge : mergeNodes) {
				changeListManager.addMerge(nodeToMerge, mergedNodeId);
			}
		}
		// The nodeset is taken from the first node, so every other node must share that container
		// or the merge is rejected.
		nodeset = mergeNodes.iterator().next().getContainer();
		if (!checkValidNodes(mergeNodes)) {
			throw new IllegalArgumentException("The nodes must all be from the nodeset: " + nodeset);
		}
		// The smallest index is captured before merging, because merging can remove nodes and
		// shift indices.
		leastMergeNodeIndex = createLeastMergedNodeMergedIndex(mergeNodes);
		MergeAlgorithm algorithm = new MergeAlgorithm();
		algorithm.setCombineEdgeValuesMethod(getEdgeWeightMethod());
		algorithm.setCreateAliasesInMergedNode(isCreateAliasesInMergedNode());
		OrgNode mergedNode = algorithm.merge(nodeset, mergeNodes, mergedNodeId);
		// If the merged node is not in the list, indexOf returns -1 and this minimum becomes -1.
		leastMergeNodeIndex = Math.min(nodeset.getNodeList().indexOf(mergedNode), leastMergeNodeIndex);
		return mergedNode;
	}

	/**
	 * Gets the smallest index in the nodeset of the nodes involved in the last merge.
	 * @return the index of the first node affected by the last merge.
	 */
	public int getLeastMergeNodeIndex() {
		return leastMergeNodeIndex;
	}

	private int createLeastMergedNodeMergedIndex(List<OrgNode> mergeNodes) {
		// The start value is the last valid index, so with no node found the result is size - 1,
		// or -1 for an empty nodeset.
		int leastMergeNodeIndex = nodeset.getNodeList().size() - 1;
		for (OrgNode node : mergeNodes) {
			// Nodes whose id no longer resolves in the nodeset are ignored when finding the
			// smallest index.
			if (nodeset.getNode(node.getId()) == null) {
				continue;
			}
			int index = nodeset.getNodeList().indexOf(node);
			leastMergeNodeIndex = Math.min(index, leastMergeNodeIndex);
		}
		return leastMergeNodeIndex;
	}

	private boolean checkValidNodes(List<OrgNode> nodes) {
		for (OrgNode node : nodes) {
			if (node.getContainer() != nodeset) {
				return false;
			}
		}
		return true;
	}

	public Measures.CombineEdgeMethod getEdgeWeightMethod() {
		return edgeWeightMethod;
	}

	public void setEdgeWeightMethod(Measures.CombineEdgeMethod edgeWeightMethod) {
		this.edgeWeightMethod = edgeWeightMethod;
	}

	public boolean isCreateAliasesInMergedNode() {
		return createAliasesInMergedNode;
	}

	public void setCreateAliasesInMergedNode(boolean createAliasesInMergedNode) {
		this.createAliasesInMergedNode = createAliasesInMergedNode;
	}
}
