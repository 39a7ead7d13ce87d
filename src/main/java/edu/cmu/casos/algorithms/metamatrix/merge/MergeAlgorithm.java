package edu.cmu.casos.algorithms.metamatrix.merge;

import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.OraPropertyIdentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Merges nodes of a metamatrix, combining properties, sources and edges of each source node into a
 * target node, with alias and merge count bookkeeping controlled by the merge parameters.
 */
public class MergeAlgorithm
{
	private MergeAlgorithmParameters mergeParameters = new MergeAlgorithmParameters();
	private MergeStatusLog mergeStatusLog;

	public void setMergeParameters(MergeAlgorithmParameters mergeParameters)
	{
		this.mergeParameters = mergeParameters;
	}

	public MergeAlgorithmParameters getMergeParameters()
	{
		return mergeParameters;
	}

	public boolean isCreateMergeAlias()
	{
		return mergeParameters.createMergeAlias;
	}

	public void setCreateMergeAlias(boolean createMergeAlias)
	{
		this.mergeParameters.createMergeAlias = createMergeAlias;
	}

	public boolean isCreateMergeNodeCount()
	{
		return mergeParameters.createMergeNodeCount;
	}

	public void setCreateMergeNodeCount(boolean createMergeNodeCount)
	{
		this.mergeParameters.createMergeNodeCount = createMergeNodeCount;
	}

	public MergeValueRules getAttributeValueRules()
	{
		return mergeParameters.attributeValueRules;
	}

	public void setAttributeValueRules(MergeValueRules attributeValueRules)
	{
		this.mergeParameters.attributeValueRules = (attributeValueRules != null) ? attributeValueRules : new MergeValueRules();
	}

	public MergeEdges.Options getEdgeMergeOptions()
	{
		return mergeParameters.edgeMergeOptions;
	}

	public void setEdgeValueRule(EdgeValueRule valueRule)
	{
		mergeParameters.edgeMergeOptions.valueRule = valueRule;
	}

	public void setKeepReducedForm(boolean reducedForm)
	{
		mergeParameters.edgeMergeOptions.keepReducedForm = reducedForm;
	}

	public void setMergeSelfLoops(boolean mergeSelfLoops)
	{
		mergeParameters.edgeMergeOptions.mergeSelfLoops = mergeSelfLoops;
	}

	/**
	 * Gets the merge status log.
	 *
	 * This will be null until run(Nodeset, List, String) has been invoked.
	 *
	 * @return the merge status log
	 */
	public MergeStatusLog getMergeStatusLog()
	{
		return mergeStatusLog;
	}

	/**
	 * Merges a node of one nodeset into a node of a target nodeset of a metamatrix.
	 *
	 * The target node is added if it is missing. The properties, sources and edges of the
	 * source node are combined into the target node; afterwards the source node is either
	 * removed or its edges are cleared.
	 *
	 * @param matrix				The metamatrix to do the merge on
	 * @param sourceNodeset			Nodeset the source node is in.
	 * @param sourceNodeId			Id of the source node.
	 * @param targetNodesetInfo		Info of the nodeset the target node is in.
	 * @param targetNodeId			Id of the target node.
	 * @param removeSourceNodes		True to remove the source node, false to only clear its edges.
	 * @return						True if the node was merged.
	 */
	public boolean run(MetaMatrix matrix,
			Nodeset sourceNodeset, String sourceNodeId,
			NodesetInfo targetNodesetInfo, String targetNodeId,
			boolean removeSourceNodes)
	throws Exception
	{
		// A source node that is not in its nodeset is not merged and nothing is changed.
		int sourceIndex = sourceNodeset.getNodeIndex(sourceNodeId);
		if (sourceIndex == -1) return false;

		Nodeset sharedNodeset = targetNodesetInfo.getOrCreate(matrix);
		// The target is added before counting so that a newly created target counts as zero merged
		// nodes rather than its default of one.
		boolean targetCreated = sharedNodeset.addNode(targetNodeId);
		MergeNodeCounts mergeNodeCounts = new MergeNodeCounts(
				sourceNodeset, sourceNodeId,
				sharedNodeset, targetNodeId,
				targetCreated);

		int targetIndex = sharedNodeset.getNodeIndex(targetNodeId);
		if (targetIndex == -1) return false;

		// Merging a node into itself would combine its edges with themselves and then clear them,
		// so it is refused.
		if (sourceNodeset.getInfo().equals(targetNodesetInfo) &&
			(sourceIndex == targetIndex))
		{
			return false;
		}

		MergeProperties.run(sourceNodeset, sourceNodeId,
				sharedNodeset, targetNodeId,
				mergeNodeCounts,
				getAttributeValueRules());
		MergeSources.run(sourceNodeset, sourceNodeId,
				sharedNodeset, targetNodeId);

		MergeEdges.run(matrix,
				sourceNodeset, sourceIndex,
				sharedNodeset, targetIndex,
				getEdgeMergeOptions());

		// The alias and count are written before the source is removed or cleared, while both
		// nodes are still in place.
		addMergeNodeAlias(sharedNodeset, targetNodeId, sourceNodeId);
		if (isCreateMergeNodeCount()) {
			// The target count is the sum of both counts, for example a source holding 2 merged
			// nodes and a target holding 3 give 5.
			MergeNodeCounts.setMergeNodeCount(
					sharedNodeset, targetIndex,
					(mergeNodeCounts.source + mergeNodeCounts.target));
		}

		if (removeSourceNodes) {
			matrix.removeNodes(sourceNodeset.getId(), Arrays.asList(sourceNodeId));
		} else {
			// When the source is kept, only its edges are cleared so that its edges are not
			// counted twice in later merges.
			clearEdges(matrix, sourceNodeset, sourceIndex);
		}
		return true;
	}

	public boolean run(Nodeset nodeset, List<String> nodeIds, String targetNodeId)
	throws Exception
	{
		if (nodeIds.isEmpty()) return false;
		// A new log is created on each call, so the log always describes the most recent
		// multi-node merge.
		mergeStatusLog = new MergeStatusLog();

		// suppress nodeset events while merging
		boolean oldEnableNodesetEvents = nodeset.setEnableEvents(false);
		try {
			// Tracks the next entry of nodeIds to merge; it starts past the first entry when that
			// entry is renamed to the target.
			int sourceIndex = 0;
			// the target does not exist yet, so the first source is renamed to it
			if (!nodeset.containsNode(targetNodeId)) {
				mergeStatusLog.sourceRenamedToTarget = nodeIds.get(sourceIndex);
				if (!nodeset.changeNodeId(mergeStatusLog.sourceRenamedToTarget, targetNodeId)) return false;
				addMergeNodeAlias(nodeset, targetNodeId, mergeStatusLog.sourceRenamedToTarget);
				sourceIndex++;
			}

			mergeStatusLog.sourcesDeleted = new ArrayList<String>();
			// Sources are only cleared during the loop and removed together afterwards, so node
			// indexes used by the edge merge stay valid.
			for(; sourceIndex < nodeIds.size(); ++sourceIndex) {
				String sourceNodeId = nodeIds.get(sourceIndex);
				if (sourceNodeId == null) {
					throw new Exception("Source node during the merge is null.");
				}
				if (nodeset.containsNode(sourceNodeId)) {
					// A source equal to the target returns false here and is therefore not
					// deleted.
					if (run(nodeset.getContainer(), nodeset, sourceNodeId, nodeset.getInfo(), targetNodeId, false)) {
						mergeStatusLog.sourcesDeleted.add(sourceNodeId);
					}
				} else {
					// A missing source aborts the merge partway, leaving earlier sources merged
					// but not yet removed.
					throw new Exception("Nodeset "+nodeset.getId()+" does not contain node "+ sourceNodeId.toString());
				}
			}
			nodeset.getMetaMatrix().removeNodes(nodeset.getId(), mergeStatusLog.sourcesDeleted);
		} finally {
			nodeset.setEnableEvents(oldEnableNodesetEvents);

			// Force event notification of a change event.
			nodeset.getContainer().fireChangeEvent();
		}

		mergeStatusLog.targetId = targetNodeId;
		mergeStatusLog.success = true;
		return true;
	}

	public void run(Nodeset sourceNodeset, String sourceNodeId,
			Nodeset targetNodeset, String targetNodeId, boolean removeSourceNodes)
	throws Exception
	{
		run(sourceNodeset.getContainer(),
			sourceNodeset, sourceNodeId,
			targetNodeset.getInfo(), targetNodeId, removeSourceNodes);
	}

	public void run(Nodeset sourceNodeset, String sourceNodeId,
			Nodeset targetNodeset, String targetNodeId)
	throws Exception
	{
		run(sourceNodeset.getContainer(),
			sourceNodeset, sourceNodeId,
			targetNodeset.getInfo(), targetNodeId, false);
	}

	public void run(OrgNode sourceNode, OrgNode targetNode, boolean removeSourceNodes)
	throws Exception
	{
		run(sourceNode.getContainer(), sourceNode.getId(),
				targetNode.getContainer(), targetNode.getId(), removeSourceNodes);
	}

	public void addMergeNodeAlias(Nodeset nodeset, String nodeName, String mergedNodeName)
	{
		// No alias is recorded when the names differ only in case.
		if (isCreateMergeAlias() && !mergedNodeName.equalsIgnoreCase(nodeName)) {
			try {
				nodeset.addNodePropertyValue(nodeName,
						OraPropertyIdentity.MERGE_ALIAS.getOrCreate(nodeset).getId(),
						mergedNodeName);
			} catch (Exception ex) {
				// A failure to record the alias does not stop the merge.
				System.err.println(ex);
			}
		}
	}

	/**
	 * Clears every edge of the node, both rows and columns, in all graphs incident to its nodeset.
	 * Returns true if any graph changed.
	 */
	private boolean clearEdges(MetaMatrix matrix,
			Nodeset sourceNodeset, int sourceNodeIndex)
	{
		boolean changed = false;
		List<Graph> graphs = (List<Graph>) (List) matrix.getIncidentGraphs(sourceNodeset);
		for (Graph graph : graphs) {
			// A symmetric graph holds each edge in both its row and column, so clearing the row is
			// taken as enough.
			if (graph.isSymmetric()) {
				changed |= graph.clearRow(sourceNodeIndex);
			} else {
				if (sourceNodeset == graph.getSourceNodeset()) {
					changed |= graph.clearRow(sourceNodeIndex);
				}
				if (sourceNodeset == graph.getTargetNodeset()) {
					changed |= graph.clearColumn(sourceNodeIndex);
				}
			}
		}
		return changed;
	}
}
