package edu.cmu.casos.automap;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeAlgorithm;
import edu.cmu.casos.algorithms.metamatrix.merge.MergeValueRules;
import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChangeListApplicator {

	protected final MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();
	
	//used to accumulate stats
	protected final ChangeListApplicatorStats stats = new ChangeListApplicatorStats();
	
	private NodesetInfo singleSourceNodeset; 
	
	//indicates if the applied meta-matrix should be in reduced form or not
	private boolean applyReducedForm = false;
	//indicates if the code should auto-detect if the applied meta-matrix should be kept in reduced form or not
	private boolean autoDetectKeepReducedForm = true;
	
	private boolean createAddNodes = true;

		
	public void setMergeEdgeValueRule(EdgeValueRule edgeValueRule) {
		mergeAlgorithm.setEdgeValueRule(edgeValueRule);
	}
	
	public void setMergeAttributeValueRules(MergeValueRules mergeValueRules) {
		mergeAlgorithm.setAttributeValueRules(mergeValueRules);
	}

	public NodesetInfo getSingleSourceNodeset() {
		return singleSourceNodeset;
	}

	public void setSingleSourceNodeset(NodesetInfo singleSourceNodeset) {
		this.singleSourceNodeset = singleSourceNodeset;
	}
	
	public boolean isCreateAddNodes() {
		return createAddNodes;
	}

	public void setCreateAddNodes(boolean createAddNodes) {
		this.createAddNodes = createAddNodes;
	}

	public boolean isApplyReducedForm() {
		return applyReducedForm;
	}

	public void setApplyReducedForm(boolean applyReducedForm) {
		this.applyReducedForm = applyReducedForm;
	}

	public boolean isAutoDetectKeepReducedForm() {
		return autoDetectKeepReducedForm;
	}

	public void setAutoDetectKeepReducedForm(boolean autoDetectKeepReducedForm) {
		this.autoDetectKeepReducedForm = autoDetectKeepReducedForm;
	}

	public void run(ChangeList changeList,  MetaMatrix matrix) throws Exception {
		// Events are switched off for the whole run and the earlier state is restored in finally,
		// so one change event is fired at the end even when a step throws.
		boolean wasEventsEnabled = matrix.setEnableEvents(false);
		try {
			stats.reset(matrix);
			initializeApply(changeList, matrix);
			applyAdds(changeList, matrix);
			applyIsolates(changeList, matrix);
			// Deletes run before merges and splits, so nodes merged into a delete node are still
			// present to be found; merges and splits run after adds and isolates, so their type
			// settings win.
			applyDeletes(changeList, matrix);
			applyMergesAndSplits(changeList, matrix);
			// Name case changes run last, after deletes have removed nodes, so renamed IDs never
			// shadow the matching done by the earlier steps.
			applyNameCasesChanges(changeList, matrix);
			stats.stop(matrix);
		} finally {
			matrix.setEnableEvents(wasEventsEnabled);
			matrix.fireChangeEvent();
		}
	}
	
	
	protected void applyNameCasesChanges(ChangeList changeList, MetaMatrix matrix) {
		for(OrgNode sinkNode : changeList.getSinkNodes()) {
			for(OrgNode correspondingNode : getAllCorrespondingNodes(matrix, sinkNode)){
				if(changeNameCase(sinkNode, correspondingNode)) {
					stats.nameChangeCount++;
				}
			}
		}
	}


	public void runOnlyDeletes(ChangeList changeList,  MetaMatrix matrix) throws Exception {
		boolean wasEventsEnabled = matrix.setEnableEvents(false);
		try {
			stats.reset(matrix);
			initializeApply(changeList, matrix);
			applyDeletes(changeList, matrix);
			stats.stop(matrix);
		} finally {
			matrix.setEnableEvents(wasEventsEnabled);
			matrix.fireChangeEvent();
		}
	}

	public void runOnlyMerges(ChangeList changeList,  MetaMatrix matrix) throws Exception {
		boolean wasEventsEnabled = matrix.setEnableEvents(false);
		try {
			stats.reset(matrix);
			initializeApply(changeList, matrix);
			for(Edge edge : changeList.getMergeEdges()) {
				applyMerge(edge.getSourceNode(), edge.getTargetNode(), matrix);
			}
			stats.stop(matrix);
		} finally {
			matrix.setEnableEvents(wasEventsEnabled);
			matrix.fireChangeEvent();
		}
	}

	public ChangeListApplicatorStats getChangeStats() {
		return stats;
	}
	
	//////////////////// Protected Methods ////////////////////
	private void initializeApply(ChangeList changeList, MetaMatrix matrix) throws Exception {
		UnionMetaMatrix.MetaMatrixUnionTypes unionTypes = new UnionMetaMatrix.MetaMatrixUnionTypes();
		
		//add the target meta-matrix and the change list meta-matrix
		unionTypes.add(matrix);
		unionTypes.add(changeList.getMetaMatrix());
		
		// With auto-detect on, the merge keeps reduced form only if the target meta-matrix is
		// already in reduced form; the explicit flag is used only when auto-detect is off.
		mergeAlgorithm.setKeepReducedForm(isAutoDetectKeepReducedForm() ? AutomapUtilities.isReducedForm(matrix) : isApplyReducedForm());		
	}

	protected void applyAdds(ChangeList changeList, MetaMatrix matrix) throws Exception {
		for(OrgNode addNode : changeList.getAddNodes()) {
			OrgNode node = createAddNodes ? getOrCreateCorrespondingNode(addNode, matrix) : matrix.getMatchingNode(addNode);
			if(node != null && AutomapUtilities.setMetaType(node, getResultNodeType(addNode))) {
				stats.addCount++;
			}
		}
	}

	protected void applyDeletes(ChangeList changeList, MetaMatrix matrix) throws Exception {
		//collect the nodes into a set first so that no node is deleted twice
		
		Set nodeSet = new HashSet();
		//delete all the nodes that are merged into a delete node
		for(Edge mergeEdge : changeList.getMergeEdges()) {
			OrgNode targetNode = mergeEdge.getTargetNode();
			if(ChangeList.isDeleteNode(targetNode)) {
				nodeSet.add(mergeEdge.getSourceNode());
			}
		}
		//delete all the nodes explicitly marked for deletion
		nodeSet.addAll(changeList.getDeleteNodes());
		
		//collect the matching nodes in the target meta-matrix
		List correspondingNodes = new ArrayList();
		for(Iterator it = nodeSet.iterator(); it.hasNext();) {
			OrgNode deleteNode = (OrgNode) it.next();
			correspondingNodes.addAll(getAllCorrespondingNodes(matrix, deleteNode));
		}
		// All matches are removed in one call after collection, so deleting one node cannot
		// disturb the lookup of the next.
		matrix.removeNodes(correspondingNodes);
		// Counts matched nodes in the target, not change list entries; an entry with no match adds
		// nothing.
		stats.deleteCount += correspondingNodes.size();
	}

	protected void applyMergesAndSplits(ChangeList changeList, MetaMatrix matrix) throws Exception {
		//perform all merges first
		List splitEdges = new ArrayList();
		for(Edge changeListEdge : changeList.getMergeEdges()) {
			if(ChangeList.isSplitNode(changeListEdge.getSourceNode())) {
				splitEdges.add(changeListEdge);
			} else {
				applyMerge(changeListEdge.getSourceNode(), changeListEdge.getTargetNode(), matrix);				
			}
		}
		
		//perform splits last
		for(Iterator it = splitEdges.iterator(); it.hasNext();) {
			Edge edge = (Edge) it.next();
			applyMerge(edge.getSourceNode(), edge.getTargetNode(), matrix);
		}
		
		//remove the split nodes from the target meta-matrix
		for(Iterator it = changeList.getSplitNodes().iterator(); it.hasNext();) {
			OrgNode splitNode = (OrgNode) it.next();
			for(OrgNode correspondingNode : getAllCorrespondingNodes(matrix, splitNode)) {
				matrix.removeNode(correspondingNode);
				stats.deleteCount++;			
			}
		}
	}
	
	protected void applyIsolates(ChangeList changeList, MetaMatrix matrix) throws Exception {
		for(OrgNode sinkNode : changeList.getIsolateNodes()) {
			//set the node type of each matching node to the proper type for an "Isolate"
			AutomapConstants.MetaType resultType = getResultNodeType(sinkNode);
			for(OrgNode correspondingNode : getAllCorrespondingNodes(matrix, sinkNode)) {
				if(AutomapUtilities.setMetaType(correspondingNode, resultType)) {
					stats.nodeTypeCount++;
				}						
			}
		}
	}

	
	/**
	 * Returns the node produced for the last match, or null when the source has no match in the
	 * matrix.
	 */
	protected OrgNode applyMerge(OrgNode mergeSourceNode, OrgNode mergeTargetNode, MetaMatrix matrix) throws Exception {
		OrgNode correspondingNode = null;
		for(OrgNode sourceNode : getAllCorrespondingNodes(matrix, mergeSourceNode)) {
			if(ChangeList.isSplitNode(mergeSourceNode)) {
				correspondingNode = split(sourceNode, mergeTargetNode);
			} else {
				correspondingNode = merge(sourceNode, mergeTargetNode);				
			}
			// The target's node type wins over the source's; NONE is passed when neither has one.
			if(AutomapUtilities.setMetaType(correspondingNode, getResultNodeType(mergeSourceNode, mergeTargetNode))) {
				stats.nodeTypeCount++;
			}						
		}
		return correspondingNode;
	}
	

	/**
	 * Returns at most one node. With a single source nodeset set, a match counts only if the
	 * change list node's own nodeset equals it; otherwise any match counts.
	 */
	protected List<OrgNode> getAllCorrespondingNodes(MetaMatrix matrix, OrgNode node) {
		boolean isMetaNetworkNode = false;
		OrgNode matchingNode = matrix.getMatchingNode(node);
		if(matchingNode != null) {
			if(getSingleSourceNodeset() != null) {
				isMetaNetworkNode = getSingleSourceNodeset().equals(new NodesetInfo(node.getContainer()));
			} else {
				isMetaNetworkNode = true;
			}
		}
		return isMetaNetworkNode ? Arrays.asList(matchingNode) : new ArrayList<OrgNode>();
	}

	protected OrgNode getOrCreateCorrespondingNode(OrgNode node, MetaMatrix matrix) throws Exception {
		// Throws when the nodeset can be neither found nor created, so callers never receive a
		// null node.
		Nodeset nodeset = matrix.getOrCreateNodeset(node.getContainer().getId(), node.getContainer().getType());
		if(nodeset == null) {
			throw new Exception("Could not create a nodeset with id = " + node.getContainer().getId() + " and type = " + node.getContainer().getType());
		}
		return nodeset.getOrCreateNode(node.getId() );
	}

	protected AutomapConstants.MetaType getResultNodeType(OrgNode sourceNode, OrgNode targetNode) {
		//get the node type string from the target (retain the target node type if there is one)
		String nodeTypeString = ChangeList.getNodeTypeString(targetNode);
		if(nodeTypeString != null) {
			return AutomapConstants.MetaType.parseByFirstLetter(nodeTypeString);
		}
		
		//get the node type string from the source
		nodeTypeString = ChangeList.getNodeTypeString(sourceNode);
		if(nodeTypeString != null) {
			return AutomapConstants.MetaType.parseByFirstLetter(nodeTypeString);
		}
		
		return AutomapConstants.MetaType.NONE;
	}

	/**
	 * Add nodes prefer the current type column, all other nodes the new type column; each falls
	 * back to the other, then to NONE.
	 */
	protected AutomapConstants.MetaType getResultNodeType(OrgNode addNode) throws Exception {
		String nodeTypeString = null;

		if(ChangeList.isAddNode(addNode)) {
			//for add nodes, check the current node type field first
			nodeTypeString = ChangeList.getCurrentNodeTypeString(addNode);
			if(nodeTypeString == null) {
				nodeTypeString = ChangeList.getNodeTypeString(addNode);				
			}
		} else {
			//for all other nodes, check the node type field first
			nodeTypeString = ChangeList.getNodeTypeString(addNode);
			if(nodeTypeString == null) {
				nodeTypeString = ChangeList.getCurrentNodeTypeString(addNode);
			}
		}
		
		if(nodeTypeString != null) {
			return AutomapConstants.MetaType.parseByFirstLetter(nodeTypeString);
		}
		
		return AutomapConstants.MetaType.NONE;
	}

	
	//////////////////// Private Methods ////////////////////

	//merges or splits the node into the node matching the given target, which is looked up
	//(or created) in the node's own meta-matrix
	private OrgNode mergeOrSplit(OrgNode changeListSourceNode, OrgNode targetMatrixTargetNode, boolean merge) throws Exception {
		// The target node is looked up or created in the source node's own meta-matrix, so merging
		// never crosses matrices.
		OrgNode changeListTargetNode = getOrCreateCorrespondingNode(targetMatrixTargetNode, changeListSourceNode.getMetaMatrix());
		
		mergeAlgorithm.run(changeListSourceNode, changeListTargetNode, merge);
		
		return changeListTargetNode;
	}
		
	private OrgNode merge(OrgNode source, OrgNode target) throws Exception {
		stats.mergeCount++;
		return mergeOrSplit(source, target, true);
	}

	private OrgNode split(OrgNode source, OrgNode target) throws Exception {
		stats.splitCount++;
		return mergeOrSplit(source, target, false);
	}
	
	/**
	 * Only a pure case difference renames the node; IDs that differ in letters other than case, or
	 * are already identical, are left alone and return false.
	 */
	private boolean changeNameCase(OrgNode changeListNode, OrgNode matchingNode) {
		if(MetaMatrixUtils.equalsIgnoreAsciiCase(changeListNode.getId(), matchingNode.getId())
				&& !changeListNode.getId().equals(matchingNode.getId())) {
			//the node ID strings are not identical (but are equal when ignoring case)
			//so, replace the node id string in the matching node (the one that's currently in the target meta-network)
			//with the node id string from the change list node
			matchingNode.setId(changeListNode.getId());
			
			return true;
		}
		return false;
	}


}
