package edu.cmu.casos.automap;

import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Algorithms.MeasureValue;
import edu.cmu.casos.oradll.Algorithms.NodeSetValue;
import edu.cmu.casos.props.Clustering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Change list validation class.
 */
public class ChangeListValidator {

	public static String COMPONENT_PROPERTY = "Component";

	public static enum NodeActionProblem {
		NODE_HAS_MULTIPLE_ACTIONS, ADD_NODE_HAS_OUTDEGREE, SPLIT_NODE_HAS_INDEGREE
	}

	public static enum MergeProblemType {
		CONFLICT("Conflict"), 
		CHAIN_OR_CYCLE("Chain or Cycle"), 
		SPLIT_ERROR("Split Error"), 
		MULTIPLE_SPLIT_NODES("Multiple Split Nodes"), 
		NON_SINK_SPLIT_NODE("Non-Sink Split Node"),
		NONE("None");
		private String label;

		private MergeProblemType(String string) {
			this.label = string;
		}

		@Override
		public String toString() {
			return label;
		}
	};

	public static enum NodeTypeProblem {
		NODE_HAS_MULTIPLE_CURRENT_NODE_TYPES, NODE_HAS_MULTIPLE_NEW_NODE_TYPES,
	}

	/**
	 * A split node cannot be target of a merge.
	 */
	public static enum SplitNodeProblem {
		SPLIT_NODE_HAS_INDEGREE, SPLIT_TARGET_NODE_HAS_OUTDEGREE
	}

	/**
	 * Status of a node in the merge edge graph.
	 */
	public static enum NodeStatus {
		SOURCE, SINK, ON_PATH, MERGE_CONFLICTED, SPLIT_CONFLICTED, ISOLATE
	}

	/**
	 * Computes the status of a node from its merge in-degree and out-degree.
	 */
	private static NodeStatus computeNodeStatus(OrgNode o, int inDegree,
			int outDegree) throws Exception {
		// Status derives only from merge degrees: a split node with any outgoing merge edge is
		// SPLIT_CONFLICTED whatever its in-degree, and a split node with no outgoing edge stays
		// ISOLATE even when edges point at it, so split nodes are never reported as SINK.
		NodeStatus status = NodeStatus.ISOLATE;
		if (ChangeList.isSplitNode(o)) {
			if (outDegree > 0)
				status = NodeStatus.SPLIT_CONFLICTED;
		} else if (outDegree > 1)
			status = NodeStatus.MERGE_CONFLICTED;
		else if (outDegree == 1) {
			// Out-degree exactly 1: with no incoming edge the node starts a merge (SOURCE); with
			// incoming edges it sits inside a chain (ON_PATH), e.g. in 1 and out 1.
			if (inDegree == 0)
				status = NodeStatus.SOURCE;
			else
				status = NodeStatus.ON_PATH;
		} else if (inDegree > 0)
			status = NodeStatus.SINK;

		return status;
	}

	/**
	 * Indicates if this node is a valid sink node. I.e, it will absorb all
	 * nodes in the component.
	 * 
	 */
	public boolean isPotentialSinkNode(ChangeList CL,
			NodesetType nodeSetType_, String nodeName, String nodeClass) {
		try {
			OrgNode node = CL.getNode(nodeSetType_, nodeName, nodeClass);
			// A node absent from the change list counts as a potential sink because
			// getOrCreateSinkNode will create it as a sink.
			if (node == null)
				return true; // potential node
			else if (ChangeList.isSplitNode(node))
				return true;
			else
				return ChangelistUtils.isSinkNode(node);
		} catch (Exception ex) {
			// Any lookup failure is reported as "not a sink" rather than propagated.
			return false;
		}
	}

	/**
	 * Obtain sink node
	 * 
	 * @param CL
	 * @param nodeSetType_
	 * @param nodeName
	 * @param nodeClass
	 * @return
	 */
	public OrgNode getOrCreateSinkNode(ChangeList CL,
			NodesetType nodeSetType_, String nodeName, String nodeClass) {
		// The node is converted to a sink before use so that resolveComponent's sink precondition
		// holds for both existing and new nodes.
		OrgNode node = CL.getOrCreateNode(nodeSetType_, nodeName, nodeClass);
		ChangelistUtils.convertToSinkNode(node);
		return node;
	}

	/**
	 * Detaches the node from its merge edges and attaches it to the sink node.
	 * Edges from or to split nodes are redirected to the sink node.
	 * 
	 * @param CL
	 * @param assignedNode
	 * @param sinkNode
	 * @throws Exception
	 */
	private MergeProblemType attachNodeOnlyToSink(ChangeList CL,
			OrgNode assignedNode, OrgNode sinkNode) throws Exception {

		// Only the result of the last safeGetOrCreateMergeEdge call is returned; problems from
		// redirected split edges are overwritten by the final assigned-to-sink edge.
		MergeProblemType problemType = MergeProblemType.NONE;
		if (ChangelistUtils.isSinkNode(sinkNode)) {

			// Remove all edges, but we have to preserve the edge direction for
			// split nodes.
			for (Edge edge : assignedNode.getIncidentEdges()) {

				// The edge is removed before the replacement is validated, so validateMergeEdge
				// sees the assigned node with one fewer outgoing edge; removal is not undone if a
				// later step reports a problem.
				edge.getGraph().removeEdge(edge);
				// Direction is kept: split source to assigned node becomes split source to sink,
				// and assigned node to split target becomes sink to split target.
				if (ChangeList.isSplitNode(edge.getSourceNode())) { // Split
																	// node is
																	// the
																	// source
					problemType = safeGetOrCreateMergeEdge(CL, edge
							.getSourceNode(), sinkNode);
				} else if (ChangeList.isSplitNode(edge.getTargetNode())) { // Split
																			// node
																			// is
																			// the
																			// target
					problemType = safeGetOrCreateMergeEdge(CL, sinkNode, edge
							.getTargetNode());
				}
			}
			// Created last, after all old incident edges are gone, so the assigned node has
			// out-degree 0 and the edge passes the CONFLICT check.
			problemType = safeGetOrCreateMergeEdge(CL, assignedNode, sinkNode);	
	
		} else {
			// A target that is not a sink would create a chain, so nothing is detached.
			problemType = MergeProblemType.CHAIN_OR_CYCLE;
		}
		
		return problemType;
	}

	/**
	 * Get or create merge edge. 
	 * @param CL
	 * @param source
	 * @param target
	 */
	private MergeProblemType safeGetOrCreateMergeEdge(ChangeList CL,
			OrgNode source, OrgNode target) {
		// The edge is only created when validation passes; the graph itself is obtained (or
		// created) either way.
		Graph graph = CL.getOrCreateMergeGraph(source, target);
		MergeProblemType problemType = validateMergeEdge(graph, source, target);
		if(problemType == MergeProblemType.NONE)
			graph.createEdge(source, target);
		return problemType;
	}
	

	/**
	 * Validate if the edge can be created.
	 * No edge if the source node is involved in another edge and is not a split node.
	 *  
	 * @param graph
	 * @param sourceNode
	 * @param targetNode
	 * @return
	 */
	public MergeProblemType validateMergeEdge(Graph graph, OrgNode sourceNode, OrgNode targetNode) {
		MergeProblemType problemType = MergeProblemType.NONE;
		// An existing identical link is not a problem and no duplicate edge is made.
		if(graph.getLink(sourceNode, targetNode) != null)
			return problemType; // Link exists
		
		// We cannot have chains unless the head is a split node
		if (!ChangeList.isSplitNode(sourceNode)
				&& ChangelistUtils.getOutDegree(sourceNode) > 0) {
			// A non-split source that already merges elsewhere would gain a second outgoing edge.
			problemType = MergeProblemType.CONFLICT;
		}
		else if (!ChangeList.isSplitNode(targetNode)
				&& ChangelistUtils.getOutDegree(targetNode) > 0) {
			// A non-split target that merges elsewhere would make this edge part of a chain or
			// cycle.
			problemType = MergeProblemType.CHAIN_OR_CYCLE;
		}
		
		return problemType;
	}
	
	/**
	 * Resolve the merge problems and conflicts by assigning the nodes in the
	 * component to one sink node.
	 * 
	 * @param CL
	 * @param nodesInComponent
	 * @param nodeSetType_
	 * @param nodeName
	 * @param nodeClass
	 * @return
	 */
	public MergeProblemType resolveComponent(ChangeList CL,
			Collection<OrgNode> nodesInComponent, NodesetType nodeSetType_,
			String nodeName, String nodeClass) {		
		
		// Get the suggested sink node.  If the node does not exist
		// then a valid sink node will be created.
		OrgNode sinkNode = getOrCreateSinkNode(CL, nodeSetType_, nodeName,
				nodeClass);
	
		MergeProblemType problemType = MergeProblemType.NONE;

		try {
			problemType = resolveComponent(CL, nodesInComponent, sinkNode);
		} catch (Exception ex) {
			// Any failure, including a non-sink node, is reported as CHAIN_OR_CYCLE; the sink node
			// has already been created or converted by then.
			problemType = MergeProblemType.CHAIN_OR_CYCLE;
			ex.printStackTrace();
		}
		return problemType;
	}

	/**
	 * Attaches each node of the component to sinkNode in iteration order, stopping at the first
	 * problem; nodes already processed stay attached. Throws if sinkNode is not a sink.
	 */
	public MergeProblemType resolveComponent(ChangeList CL,
			Collection<OrgNode> nodesInComponent, OrgNode sinkNode)
			throws Exception {
		if (!ChangelistUtils.isSinkNode(sinkNode))
			throw new Exception("The given node is not a sink node.");

		MergeProblemType problemType = MergeProblemType.NONE;
		
		// Process one node at a time, break out if there is a problem
		for (OrgNode node : nodesInComponent) {
			// Attaching the sink to itself would create a self loop, which is a cycle.
			if (node == sinkNode) // avoid self-assignment
				continue;
			problemType = attachNodeOnlyToSink(CL, node, sinkNode);
			if (problemType != MergeProblemType.NONE) 
				break;
		}
		return problemType;
	}


	/**
	 * Resolve the node classes. Currently does nothing.
	 * 
	 * @param nodes
	 * @param targetNodeClass
	 */
	public void resolveComponentNodeClass(Collection<OrgNode> nodes,
			NodesetType targetNodeClass) {
	}

	public void resolveComponentNodeType(AllNodeInfo allNodeInfo,
			Collection<OrgNode> nodes, MetaType newNodeType) {
		for (OrgNode oNode : nodes) {
			// Cleared first so the node ends with exactly one new node type.
			ChangeList.clearNewNodeType(oNode);
			ChangeList.setNewNodeType(oNode, newNodeType);
		}
	}
	
	/**
	 * Find all the nodes that have invalid node actions.
	 * 
	 * @param changeList
	 * @return
	 * @throws Exception
	 */
	public Map<OrgNode, NodeActionProblem> validateNodeActions(
			AllNodeInfo allNodeInfo, ChangeList changeList) throws Exception {
		Map<OrgNode, NodeActionProblem> result = new HashMap<OrgNode, NodeActionProblem>();
		// Node type changes
		for (OrgNode node : changeList.getMetaMatrix().getAllNodesList()) {
			if (ChangeList.hasMultipleNodeActions(node))
				result.put(node, NodeActionProblem.NODE_HAS_MULTIPLE_ACTIONS);
			else if (ChangeList.isAddNode(node)
					&& allNodeInfo.getOutDegree(node) > 0) // add node has
															// outgoing edge(s)
				result.put(node, NodeActionProblem.ADD_NODE_HAS_OUTDEGREE);
			else if (ChangeList.isSplitNode(node)) {
				// Unboxed on comparison; getInDegree never returns null, it maps missing entries
				// to 0.
				Integer inDegree = allNodeInfo.getInDegree(node); // invalid
																	// split
																	// node
				if (inDegree > 0)
					result.put(node,
							NodeActionProblem.SPLIT_NODE_HAS_INDEGREE);
			}
		}
		return result;
	}

	/**
	 * Collect the delete nodes that are the source of a merge edge.
	 */
	public Set<OrgNode> validateNodeDeletes(ChangeList changeList)
			throws Exception {
		Set<OrgNode> result = new HashSet<OrgNode>();
		for (Edge edge : changeList.getMergeEdges()) {
			if (ChangeList.isDeleteNode(edge.getSourceNode()))
				result.add(edge.getSourceNode());
		}
		return result;
	}

	/**
	 * Find the non-isolate components that contain a delete node with
	 * outgoing merge edges.
	 */
	public List<DeleteComponentProblem> validateComponentDeletes(
			ChangeList changeList,
			AllNodeInfo allNodeInfo, Clustering<OrgNode> components) {
		List<DeleteComponentProblem> problems = new ArrayList<DeleteComponentProblem>();
		for (Set<OrgNode> component : components.getClusters()) {
			OrgNode possibleSinkNode = null;
			for (OrgNode oNode : component) {
				NodeStatus status = allNodeInfo.getStatus(oNode);
				// Status is taken from the first iterated node; an isolate node breaks out of the
				// whole component without reporting.
				if (status == NodeStatus.ISOLATE) // skip isolate cluster
					break;
				else if (status == NodeStatus.SINK)
					possibleSinkNode = oNode;
				else { // has outgoing links
					try {
						if (ChangeList.isDeleteNode(oNode)) {
							problems.add(new DeleteComponentProblem(component,
									possibleSinkNode));
							// At most one problem is recorded per component.
							break;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return problems;
	}

	/**
	 * Validate that a node has at most one target node type update.
	 * 
	 * @param changeList
	 * @return
	 */
	public Map<OrgNode, NodeTypeProblem> validateNodeTypes(
			ChangeList changeList) {
		Map<OrgNode, NodeTypeProblem> result = new HashMap<OrgNode, NodeTypeProblem>();
		// Node type changes
		for (OrgNode node : changeList.getMetaMatrix().getAllNodesList()) {
			if (ChangeList.hasMultipleNewNodeTypes(node))
				result.put(node, NodeTypeProblem.NODE_HAS_MULTIPLE_NEW_NODE_TYPES);
			else if (ChangeList.hasMultipleCurrentNodeTypes(node))
				;
		}
		return result;
	}

	/**
	 * Validate components that have NODE TYPE conflicts
	 * 
	 * @param CL
	 * @param allNodeInfo
	 * @param components
	 * @return
	 */
	public List<NodeTypeComponentProblem> validateComponentNodeTypes(
			ChangeList CL, AllNodeInfo allNodeInfo,
			Clustering<OrgNode> components) {
		List<NodeTypeComponentProblem> problems = new ArrayList<NodeTypeComponentProblem>();
		for (Set<OrgNode> cluster : components.getClusters()) {
			if (cluster.isEmpty())
				continue;

			// Only the first node's status decides whether the whole cluster is handled as
			// isolate.
			NodeStatus status = allNodeInfo.getStatus(cluster.iterator()
					.next());
			if (status == NodeStatus.ISOLATE) {
				// Collect the isolate nodes that have multiple new node types
				Set<OrgNode> genericNodes = new HashSet<OrgNode>();
				for (OrgNode o : cluster) {
					if (ChangeList.hasMultipleNewNodeTypes(o))
						genericNodes.add(o);
				}
				// Report only if at least one such node was found
				if (genericNodes.size() > 0)
					problems.add(new NodeTypeComponentProblem(genericNodes));
			} else {
				int specificCount = 0;
				int genericCount = 0;
				OrgNode sink = null;
				for (OrgNode o : cluster) {
					if (allNodeInfo.getStatus(o) == NodeStatus.SINK)
						sink = o;
					// A node with several new types counts toward both sides, so it alone makes
					// the component conflicting, e.g. specific 1 and generic 1.
					if (ChangeList.hasMultipleNewNodeTypes(o)) {
						specificCount++;
						genericCount++;
						continue;
					}
					MetaType nodeType = ChangeList.getNewNodeType(o);
					if (nodeType == MetaType.GENERIC)
						genericCount++;
					else if (nodeType == MetaType.SPECIFIC)
						specificCount++;
				}
				// Reported only when both kinds are present, e.g. 2 specific and 1 generic;
				// all-specific or all-generic components pass.
				if (specificCount > 0 && genericCount > 0)
					problems.add(new NodeTypeComponentProblem(cluster, sink,
							specificCount, genericCount));
			}
		}
		return problems;
	}

	/**
	 * Validate components that have node class conflicts. Not implemented;
	 * always returns an empty list.
	 *
	 * @param changeList
	 * @param allNodeInfo
	 * @param components
	 * @return
	 */
	public List<NodeClassComponentProblem> validateComponentNodeClass(
			ChangeList changeList, AllNodeInfo allNodeInfo,
			Clustering<OrgNode> components) {
		return new ArrayList<NodeClassComponentProblem>();
	}

	/**
	 * Specifies the computed node-class.
	 * 
	 */
	public static class NodeClassComponentProblem {
		final boolean isIsolateCluster;
		Set<OrgNode> componentNodes;
		final ChangelistUtils.NodeTypeStats stats;

		public NodeClassComponentProblem(Set<OrgNode> componentNodes,
				ChangelistUtils.NodeTypeStats stats, boolean isIsolateCluster) {
			this.componentNodes = componentNodes;
			this.isIsolateCluster = isIsolateCluster;
			this.stats = stats;
		}

		public boolean isIsolateCluster() {
			return isIsolateCluster;
		}

		public ChangelistUtils.NodeTypeStats getStats() {
			return stats;
		}

		public String toString() {
			StringBuilder builder = new StringBuilder();
			if (isIsolateCluster)
				builder.append("Isolate Cluster: " + componentNodes.size()
						+ " nodes");
			else
				builder.append("Cluster" + " - " + componentNodes.size()
						+ " nodes");
			return builder.toString();
		}

		public Collection<OrgNode> getNodes() {
			return componentNodes;
		}
	}

	/**
	 * Specifies the computed node-type.. For now use generic or specific
	 * 
	 */
	public static class NodeTypeComponentProblem {
		final boolean isIsolateCluster;
		Set<OrgNode> componentNodes;
		OrgNode sinkNode;
		int specificCount, genericCount;

		public NodeTypeComponentProblem(Set<OrgNode> componentNodes,
				OrgNode sink, int specificCount, int genericCount) {
			this.componentNodes = componentNodes;
			this.sinkNode = sink;
			this.specificCount = specificCount;
			this.genericCount = genericCount;
			this.isIsolateCluster = false;
		}

		/**
		 * Isolate form: sinkNode stays null and both counts stay 0.
		 */
		public NodeTypeComponentProblem(Set<OrgNode> componentNodes) {
			this.componentNodes = componentNodes;
			this.isIsolateCluster = true;
		}

		public boolean isIsolateCluster() {
			return isIsolateCluster;
		}

		public String toString() {
			StringBuilder builder = new StringBuilder();
			if (isIsolateCluster)
				builder.append("Isolate Cluster: " + componentNodes.size()
						+ " nodes");
			else
				builder
						.append("Cluster" + " - " + componentNodes.size()
								+ " nodes" + ": " + specificCount
								+ " specific, " + genericCount + " generic");
			return builder.toString();
		}

		public Collection<OrgNode> getNodes() {
			return componentNodes;
		}

		public int getSpecificCount() {
			return specificCount;
		}

		public int getGenericCount() {
			return genericCount;
		}

		public OrgNode getSinkNode() {
			return sinkNode;
		}
	}

	/**
	 * Specifies the delete component problem.
	 * 
	 */
	public static class DeleteComponentProblem {
		Set<OrgNode> componentNodes;
		OrgNode sinkNode;

		DeleteComponentProblem(Set<OrgNode> componentNodes, OrgNode sinkNode) {
			this.componentNodes = componentNodes;
			this.sinkNode = sinkNode;
		}

		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Cluster" + ": " + componentNodes.size() + " nodes");
			return builder.toString();
		}

		public Collection<OrgNode> getNodes() {
			return componentNodes;
		}

		public OrgNode getSinkNode() {
			return sinkNode;
		}
	}

	/**
	 * Storing the merge problems (Chain, Cycle, Conflict) types.
	 * 
	 */
	public static class MergeProblem {
		private MergeProblemType problemType;
		private List<OrgNode> componentNodes;

		public MergeProblem(MergeProblemType problemType) {
			componentNodes = new ArrayList<OrgNode>();
			this.problemType = problemType;
		}

		public MergeProblem(MergeProblemType problemType,
				Collection<OrgNode> nodes) {
			// The given nodes are copied, so later removeNodes does not change the caller's
			// collection.
			componentNodes = new ArrayList<OrgNode>();
			this.problemType = problemType;
			this.componentNodes.addAll(nodes);
		}

		public MergeProblemType getType() {
			return problemType;
		}

		public List<OrgNode> getNodes() {
			return componentNodes;
		}

		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append(problemType + " : " + componentNodes.size()
					+ " nodes");
			return builder.toString();
		}

		public void removeNodes(List<OrgNode> nodes) {
			componentNodes.removeAll(nodes);
		}
	}

	/**
	 * AllNodeInfo contains the computed indegree, outdegree and the status of
	 * each node in the change list.
	 * 
	 */
	public static class AllNodeInfo {

		final Map<OrgNode, Integer> inDegreeMap = new HashMap<OrgNode, Integer>();
		final Map<OrgNode, Integer> outDegreeMap = new HashMap<OrgNode, Integer>();
		private final Map<OrgNode, NodeStatus> resultMap = new HashMap<OrgNode, NodeStatus>();

		private final Set<OrgNode> mergeConflictedNodes = new HashSet<OrgNode>();
		private final Set<OrgNode> splitConflictedNodes = new HashSet<OrgNode>();

		public AllNodeInfo(ChangeList changeList) throws Exception {
			// Degrees count merge edges only; parallel edges between the same pair each add 1.
			for (Edge e : changeList.getMergeEdges()) {
				OrgNode source = e.getSourceNode();
				Integer outDegree = outDegreeMap.get(source);
				outDegreeMap.put(source, outDegree == null ? 1 : outDegree + 1);

				OrgNode target = e.getTargetNode();
				Integer inDegree = inDegreeMap.get(target);
				inDegreeMap.put(target, inDegree == null ? 1 : inDegree + 1);
			}

			// Every node gets a status, including nodes with no merge edge (ISOLATE), so getStatus
			// returns null only for nodes outside this change list.
			for (OrgNode oNode : changeList.getAllNodesList()) {
				Integer inDegree = inDegreeMap.get(oNode);
				Integer outDegree = outDegreeMap.get(oNode);
				NodeStatus status = computeNodeStatus(oNode,
						inDegree == null ? 0 : inDegree,
						outDegree == null ? 0 : outDegree);
				resultMap.put(oNode, status);

				if (NodeStatus.MERGE_CONFLICTED == status)
					mergeConflictedNodes.add(oNode);
				else if (NodeStatus.SPLIT_CONFLICTED == status)
					splitConflictedNodes.add(oNode);
			}
		}

		public Integer getInDegree(OrgNode o) {
			Integer i = inDegreeMap.get(o);
			return i == null ? 0 : i;
		}

		public Integer getOutDegree(OrgNode o) {
			Integer i = outDegreeMap.get(o);
			return i == null ? 0 : i;
		}

		public NodeStatus getStatus(OrgNode o) {
			return resultMap.get(o);
		}

		public List<OrgNode> getAllNodesWithStatus(NodeStatus status) {
			List<OrgNode> nodes = new ArrayList<OrgNode>();
			for (Entry<OrgNode, NodeStatus> entry : resultMap.entrySet()) {
				if (entry.getValue() == status)
					nodes.add(entry.getKey());
			}
			return nodes;
		}

		public List<OrgNode> getSinkNodes() {
			return getAllNodesWithStatus(NodeStatus.SINK);
		}

		public List<OrgNode> getIsolateNodes() {
			return getAllNodesWithStatus(NodeStatus.ISOLATE);
		}

		public Set<OrgNode> getMergeConflictedNodes() {
			return mergeConflictedNodes;
		}

		public Set<OrgNode> getSplitConflictedNodes() {
			return splitConflictedNodes;
		}

		/**
		 * True for any node without outgoing merge edges, including isolates and unknown nodes,
		 * which differs from the SINK status.
		 */
		public boolean isSinkNode(OrgNode node) {
			return getOutDegree(node) == 0;
		}
	}

	/**
	 * Return information about all nodes in change list
	 * 
	 * @param changeList_
	 * @return
	 * @throws Exception
	 */
	public AllNodeInfo getAllNodeInfo(ChangeList changeList_) throws Exception {
		return new AllNodeInfo(changeList_);
	}

	/**
	 * The merge graph is normalized if no node is merge conflicted or on a
	 * path.
	 * 
	 * @param changeList_
	 * @return
	 * @throws Exception
	 */
	public boolean isMergeGraphNormalized(ChangeList changeList_)
			throws Exception {
		AllNodeInfo allNodeInfo = new AllNodeInfo(changeList_);
		for (OrgNode oNode : changeList_.getMetaMatrix().getAllNodesList()) {
			NodeStatus status = allNodeInfo.getStatus(oNode);
			if (status == NodeStatus.MERGE_CONFLICTED
					|| status == NodeStatus.ON_PATH)
				return false;
		}
		return true;
	}


	/**
	 * Checks if the change list is valid: valid node actions, no conflicted
	 * nodes, no merge problems, no delete nodes with merge edges and no node
	 * type problems.
	 * 
	 * @param changeList_
	 * @return
	 * @throws Exception
	 */
	public boolean isValidated(ChangeList changeList_) throws Exception {

		// The degree information is computed once and shared by all checks below; checks run
		// cheapest first and stop at the first failure.
		AllNodeInfo allNodeInfo = getAllNodeInfo(changeList_);

		// 1. Check if node has multiple actions, e.g., merge and update
		// 2. Check if add node has out degree
		// 3. Check if split node has in degree
		if (!validateNodeActions(allNodeInfo, changeList_).isEmpty())
			return false;

		// 4. Check if node merges into multiple nodes
		if (!allNodeInfo.getMergeConflictedNodes().isEmpty())
			return false;

		// 5. Check if split target node has out degree
		if (!allNodeInfo.getSplitConflictedNodes().isEmpty())
			return false;

		Clustering<OrgNode> clusters = null;
		List<MergeProblem> mergeProblems = null;
		try {
			clusters = computeMergeComponents(changeList_, true);

			// 6. Check if components have chains and cycles
			mergeProblems = validateNodeMerges(changeList_, allNodeInfo,
					clusters);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		if (!mergeProblems.isEmpty())
			return false;

		// 7. Check if delete nodes are the source of merge edges
		if (!validateNodeDeletes(changeList_).isEmpty())
			return false;

		// 8. Node type verification: each node with at most one node type
		// change only
		if (!validateNodeTypes(changeList_).isEmpty())
			return false;

		return true;
	}

	/**
	 * Returns the node information used to identify the conflicted nodes.
	 * 
	 * @param changeList
	 * @return
	 * @throws Exception
	 */
	public AllNodeInfo getConflictedNodes(ChangeList changeList)
			throws Exception {
		return new AllNodeInfo(changeList);
	}

	/**
	 * Find clusters that have invalid merge operations, i.e., chain or cycle.
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<MergeProblem> validateNodeMerges(ChangeList CL)
			throws Exception {
		Clustering<OrgNode> clusters = computeMergeComponents(CL, true);
		return validateNodeMerges(CL, new AllNodeInfo(CL), clusters);
	}

	public List<MergeProblem> validateNodeMerges(ChangeList CL,
			AllNodeInfo allNodeInfo, Clustering<OrgNode> clusters)
			throws Exception {
		List<MergeProblem> result = new ArrayList<MergeProblem>();

		for (Set<OrgNode> component : clusters.getClusters()) {
			MergeProblemType problemType = diagnoseComponentMergeProblem(CL,
					component, allNodeInfo);
			if (problemType != MergeProblemType.NONE)
				result.add(new MergeProblem(problemType, component));
		}
		return result;
	}

	/**
	 * Diagnose the merge problem of a component.
	 * 
	 * @param CL
	 * @param nodes
	 *            Should be a group of connected nodes
	 * @return
	 */
	private MergeProblemType diagnoseComponentMergeProblem(ChangeList CL,
			Collection<OrgNode> nodes, AllNodeInfo allNodeInfo)
			throws IllegalArgumentException {
		MergeProblemType problem = diagnoseSplitComponentMergeProblem(CL,
				nodes, allNodeInfo);
		if (problem != MergeProblemType.NONE)
			return problem;

		problem = MergeProblemType.NONE;
		for (OrgNode o : nodes) {
			switch (allNodeInfo.getStatus(o)) {
			case MERGE_CONFLICTED:
				problem = MergeProblemType.CONFLICT;
				break;
			case ON_PATH:
				problem = MergeProblemType.CHAIN_OR_CYCLE;
				break;
			}
			if (problem == MergeProblemType.CONFLICT) // conflict is more
														// important than
														// chain
				break;
		}

		return problem;
	}

	private MergeProblemType diagnoseSplitComponentMergeProblem(ChangeList CL,
			Collection<OrgNode> nodes, AllNodeInfo allNodeInfo)
			throws IllegalArgumentException {
		MergeProblemType problem = MergeProblemType.NONE;
		// A component may have at most one split node; if it has one, every
		// incident edge must point to it
		int totalSplitNodes = 0;
		OrgNode splitNode = null;
		for (OrgNode node : nodes) {
			if (ChangeList.isSplitNode(node)) {
				totalSplitNodes++;
				splitNode = node;
			}
		}

		if (totalSplitNodes > 1)
			problem = MergeProblemType.MULTIPLE_SPLIT_NODES;
		else if (totalSplitNodes == 1) {
			Set<OrgNode> nodeSet = new HashSet<OrgNode>(nodes);
			Set<Edge> edges = ChangelistUtils.getIncidentEdges(CL, nodeSet);
			for (Edge e : edges) {
				// Any incident edge not ending at the split node, including one leaving it, makes
				// the component invalid.
				if (e.getTargetNode() != splitNode) {
					problem = MergeProblemType.NON_SINK_SPLIT_NODE;
					break;
				}
			}
		}
		return problem;
	}

	/**
	 * Find the cluster components. The components should be attachments to some
	 * sink node (subgraphs)
	 * 
	 * @return
	 */
	public Clustering<OrgNode> computeMergeComponents(ChangeList CL,
			boolean neglectDeleteNodes) throws Exception {
		MetaMatrix mMatrix = CL.getMetaMatrix();
		MetaMatrix subMatrix = mMatrix;
		// Edges leaving split nodes are dropped so that targets of one split node fall into
		// separate components; the targets are still kept as nodes.
		if (neglectDeleteNodes) {
			Set<OrgNode> nodes = new HashSet<OrgNode>(); // nodes constituting a
														// valid merge edge
			List<Edge> edges = new ArrayList<Edge>();

			// Edges leaving a split node are left out, only their targets are kept
			for (Edge e : CL.getMergeEdges()) {
				OrgNode source = e.getSourceNode();
				OrgNode target = e.getTargetNode();
				if (ChangeList.isSplitNode(source))
					nodes.add(target);
				else {
					edges.add(e);
					nodes.add(source);
					nodes.add(target);
				}
			}

			subMatrix = MetaMatrix.getSubMatrix(mMatrix, new ArrayList<OrgNode>(
					nodes), edges);
		}
		MeasureValue measureValue = Algorithms.computeComponents(subMatrix,
				"union");
		if (!measureValue.success)
			throw new Exception(measureValue.errorMessage);

		Clustering<OrgNode> clusters = new Clustering<OrgNode>(
				(int) measureValue.graphLevel + 1);
		for (NodeSetValue nodeSetValue : measureValue.nodeLevel) {

			Nodeset nodeset = mMatrix.getNodeset(nodeSetValue.name);
			if (nodeset == null)
				throw new Exception(
						"Could not find the nodeset from the clustering output: "
								+ nodeSetValue.name);
			for (int i = 0; i < nodeSetValue.ids.length; i++) {
				// Component indices come back as doubles and are truncated to int cluster ids.
				int value = (int) nodeSetValue.values[i];
				clusters.assign(nodeset.getNode(nodeSetValue.ids[i]), value);
			}
		}
		return clusters;
	}
}
