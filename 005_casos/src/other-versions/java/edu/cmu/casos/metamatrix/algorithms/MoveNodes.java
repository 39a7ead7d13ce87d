package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.automap.MergeAlgorithm;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Create a new set of nodes and add them to the other nodeset.
 * Map nodes to the new set so that all incident edges will be spread to that node
 * when the old node is deleted from the meta-matrix.
 * IF linked networks need to be copied into target meta-networks, you must first add them to a graph-mapping (addGraphEntry).
 */
public class MoveNodes {
	private List<OrgNode> sourceNodes;
	private Nodeset targetNodeset;
	private Nodeset sourceNodeset;
	private MetaMatrix metaMatrix;
	private final Map<OrgNode,OrgNode> targetNodeMap;
	private boolean deleteSourceNodes = true;
	private boolean createNewTargetNodes = false;
	private final Map<Graph, TargetGraphIds> targetGraphMap;

	public MoveNodes(List<OrgNode> sourceNodes) throws Exception {
		this(sourceNodes, null);
	}

	public MoveNodes(List<OrgNode> sourceNodes, Nodeset targetNodeset) throws Exception {
		this.setSourceNodes(sourceNodes);
		this.targetNodeset = targetNodeset;
		this.targetGraphMap = new HashMap<Graph,TargetGraphIds>();
		this.targetNodeMap = new HashMap<OrgNode,OrgNode>();
	}

	public boolean isDeleteSourceNodes() {
		return deleteSourceNodes;
	}

	public void setDeleteSourceNodes(boolean deleteSourceNodes) {
		this.deleteSourceNodes = deleteSourceNodes;
	}

	public boolean isCreateNewTargetNodes() {
		return createNewTargetNodes;
	}

	public void setCreateNewTargetNodes(boolean createNewTargetNodes) {
		this.createNewTargetNodes = createNewTargetNodes;
	}

	public List<OrgNode> getSourceNodes() {
		return sourceNodes;
	}

	/**
	 * @param sourceNodes the sourceNodes to set
	 * @throws Exception if the nodes are not all from the same nodeset.
	 */
	public void setSourceNodes(List<OrgNode> sourceNodes) throws Exception {
		this.sourceNodes = sourceNodes;
		this.sourceNodeset = null;
		// A null list is allowed here, but it leaves the source nodeset and the meta-matrix unset,
		// and validate rejects it later.
		if(sourceNodes != null) {
			for(OrgNode node : this.sourceNodes) {
				if(this.sourceNodeset == null) {
					this.sourceNodeset = node.getContainer();
				} else if(node.getContainer() != this.sourceNodeset) {
					throw new Exception("All nodes must be from the same nodeset.");
				}
			}
		}
		// The meta-matrix comes from the source nodeset and is where target networks are looked up
		// or created. An empty list leaves the previous one in place.
		if(this.sourceNodeset != null) {
			metaMatrix = this.sourceNodeset.getMetaMatrix();
		}
	}

	public Nodeset getSourceNodeset() {
		return sourceNodeset;
	}

	public Nodeset getTargetNodeset() {
		return targetNodeset;
	}

	/**
	 * @param targetNodeset the targetNodeset to set
	 */
	public void setTargetNodeset(Nodeset targetNodeset) {
		this.targetNodeset = targetNodeset;
	}

	/**
	 * Moves the nodes to the new node-set and moves spread all edges of the node to the new nodeset.
	 * @return the updated old-to-new-node map.
	 * @throws Exception if the move is not successful.
	 */
	public Map<OrgNode,OrgNode> execute() throws Exception {
		validate();
		this.targetNodeMap.clear();
		// Moving into the same nodeset does nothing and returns an empty map.
		if (this.sourceNodeset == this.targetNodeset) {
			return targetNodeMap;
		}
		// The order matters. Target nodes must exist before edges are remapped, and source nodes
		// are removed last, since removing them first would drop their incident edges.
		createNewNodes();
		moveEdges();
		deleteSourceNodes();
		return targetNodeMap;
	}

	/**
	 * @return the updated old-to-new-node map.
	 */
	public Map<OrgNode,OrgNode> executeReducedForm() throws Exception {
		validate();
		this.targetNodeMap.clear();
		if (this.sourceNodeset == this.targetNodeset) {
			return targetNodeMap;
		}
		final MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();
		mergeAlgorithm.setKeepReducedForm(true);
		createNewNodes();
		for (OrgNode sourceNode : this.sourceNodes) {
			OrgNode targetNode = targetNodeMap.get(sourceNode);
			if (targetNode == null) {
				throw new Exception("There is no node mapped to the source node: " + sourceNode.toString());
			}
			// Here the merge algorithm carries the edges, so the graph mapping is not used, and
			// deletion follows the delete flag.
			mergeAlgorithm.merge(sourceNode, targetNode, isDeleteSourceNodes());
		}
		return targetNodeMap;
	}

	/**
	 * Adds an entry in the graph mapping so that, when moving an edge of the source graph,
	 * the edge is copied into the network given by the target graph ids.
	 * @param sourceGraph the original graph to copy.
	 * @param targetGraphIds the ids of the networks that replace the source graph when its linked nodes are moved
	 */
	public void addGraphEntry(Graph sourceGraph, TargetGraphIds targetGraphIds) {
		this.targetGraphMap.put(sourceGraph, targetGraphIds);
	}

	public void removeGraphEntry(Graph sourceGraph) {
		this.targetGraphMap.remove(sourceGraph);
	}

	public void clearGraphEntries() {
		this.targetGraphMap.clear();
	}

	public Nodeset getMappedNodeset(Nodeset nodeset) {
		if (nodeset == this.sourceNodeset) {
			return this.targetNodeset;
		}
		return nodeset;
	}

	/**
	 * @throws Exception if validation fails.
	 */
	private void validate() throws Exception {
		if(this.sourceNodes == null) {
			throw new Exception("No source nodes to move were specified.");
		}
		if(this.targetNodeset == null) {
			throw new Exception("No target nodeset was specified.");
		}
	}

	/**
	 * Creates new nodes from the source nodes and adds them to target nodeset.
	 */
	private void createNewNodes() {
		this.targetNodeMap.clear();
		for(OrgNode sourceNode : this.sourceNodes) {
			String targetNodeId = getTargetNodeId(sourceNode);
			// This compares references, not string contents, so a title equal to the id but held
			// in a different String object is still copied.
			String targetNodeTitle = sourceNode.getTitle() != sourceNode.getId() ? sourceNode.getTitle() : "";
			// When an id already exists in the target nodeset, that node is reused, so several
			// source nodes may map to one target node.
			OrgNode targetNode = this.targetNodeset.getOrCreateNode(targetNodeId, targetNodeTitle);
			this.targetNodeMap.put(sourceNode, targetNode);
		}
	}

	/**
	 * Returns the target-node id for the given source node: a unique id in the target nodeset
	 * if new target nodes are created, otherwise the source node's id.
	 */
	private String getTargetNodeId(OrgNode sourceNode) {
		return isCreateNewTargetNodes() ? getUniqueTargetNodeId(sourceNode) : sourceNode.getId();
	}

	private String getUniqueTargetNodeId(OrgNode sourceNode) {
		String id = sourceNode.getId();
		if (this.targetNodeset.getNode(id) != null) {
			// On a clash the id falls back to toString(), then numbered suffixes are tried, for
			// example "x-1", then "x-2", until one is free.
			id = sourceNode.toString();
		}
		final String baseId = id;
		Integer suffixNumber = 1;
		while (this.targetNodeset.getNode(id) != null) {
			id = baseId + "-" + suffixNumber.toString();
			suffixNumber++;
		}
		return id;
	}

	private void moveEdges() throws Exception {
		// An edge between two moved nodes is incident to both, so tracking processed edges stops
		// it being copied twice.
		final Set<Edge> processedEdges = new HashSet<Edge>();
		for (OrgNode sourceNode : sourceNodes) {
			OrgNode targetNode = targetNodeMap.get(sourceNode);
			if (targetNode == null) {
				throw new Exception("There is no node mapped to the source node: " + sourceNode.toString());
			}
			for (Edge sourceEdge : sourceNode.getIncidentEdges()) {
				if (processedEdges.contains(sourceEdge)) {
					continue;
				}
				moveEdge(sourceEdge);
				processedEdges.add(sourceEdge);
			}
		}
	}

	private void moveEdge(Edge sourceEdge) throws Exception {
		TargetGraphIds targetGraphIds = targetGraphMap.get(sourceEdge.getGraph());
		// Edges of graphs with no mapping entry are not copied. They disappear once the source
		// nodes are deleted.
		if (targetGraphIds == null) {
			return;
		}
		boolean sourceNodeMapped = true;
		OrgNode targetSourceNode = targetNodeMap.get(sourceEdge.getSourceNode());
		if (targetSourceNode == null) {
			targetSourceNode = sourceEdge.getSourceNode();
			sourceNodeMapped = false;
		}
		boolean targetNodeMapped = true;
		OrgNode targetTargetNode = targetNodeMap.get(sourceEdge.getTargetNode());
		if (targetTargetNode == null) {
			targetTargetNode = sourceEdge.getTargetNode();
			targetNodeMapped = false;
		}
		// If neither endpoint is mapped, or the needed bimodal ids are null, the result is null
		// and the next line throws a NullPointerException.
		final Graph targetGraph = getTargetGraph(targetGraphIds, sourceNodeMapped, targetNodeMapped);
		// The edge is reversed when the moved node lands in the target graph's target nodeset, so
		// the node order fits that graph's orientation.
		if (targetGraph.getSourceNodeClass() == targetSourceNode.getContainer()) {
			targetGraph.createEdge(targetSourceNode, targetTargetNode, sourceEdge.getValue());
		} else {
			targetGraph.createEdge(targetTargetNode, targetSourceNode, sourceEdge.getValue());
		}
	}

	private void deleteSourceNodes() {
		if (isDeleteSourceNodes()) {
			for(OrgNode node : sourceNodes) {
				sourceNodeset.removeNode(node);
			}
		}
	}

	private Graph getTargetGraph(TargetGraphIds ids, boolean sourceNodeMapped, boolean targetNodeMapped)
			throws DuplicateGraphException {
		Graph targetGraph = null;
		if(sourceNodeMapped && targetNodeMapped) {
			// When both endpoints move, the edge goes into a graph with the target nodeset on both
			// sides.
			targetGraph = metaMatrix.getOrCreateNetwork(ids.unimodalId, getTargetNodeset(), getTargetNodeset());
		} else if(sourceNodeMapped) {
			targetGraph = getTargetGraph(ids.sourceMovedGraphIds);
		} else if(targetNodeMapped) {
			targetGraph = getTargetGraph(ids.targetMovedGraphIds);
		}
		return targetGraph;
	}

	Graph getTargetGraph(BimodalTargetGraphIds targetGraphIds) {
		Graph result = null;
		if (targetGraphIds != null) {
			Nodeset sourceNodeClass = metaMatrix.getNodeset(targetGraphIds.sourceNodesetId);
			Nodeset targetNodeClass = metaMatrix.getNodeset(targetGraphIds.targetNodesetId);
			result = metaMatrix.getOrCreateNetwork(targetGraphIds.id, sourceNodeClass, targetNodeClass);
		}
		return result;
	}

	public static class TargetGraphIds {
		/** The ID of a same-nodeset graph-id that can be used in the case where both linked-nodes are moved to the same nodeset */
		public String unimodalId;
		/** The graph-id that can be used in place of the current graph when only the source node of an edge is moved to the target node-set */
		public BimodalTargetGraphIds sourceMovedGraphIds;
		/** The graph-id that can be used in place of the current graph when only the target node of an edge is moved to the target node-set */
		public BimodalTargetGraphIds targetMovedGraphIds;

		/** @return false if the unimodal id is empty or one of the bimodal graph ids is not valid. */
		public boolean isValid() {
			if (unimodalId != null) {
				if (unimodalId.isEmpty()) {
					return false;
				}
			}
			// Both bimodal id sets must be non-null here, or this throws a NullPointerException
			// even though getTargetGraph accepts null.
			if (!sourceMovedGraphIds.isValid()) {
				return false;
			}
			if (!targetMovedGraphIds.isValid()) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Identifies a target network by its id and the ids of its source and target nodesets.
	 */
	public static class BimodalTargetGraphIds {
		public String sourceNodesetId;
		public String targetNodesetId;
		public String id;

		public BimodalTargetGraphIds() {}

		public BimodalTargetGraphIds(String sourceNodesetId, String targetNodesetId, String id) {
			this.sourceNodesetId = sourceNodesetId;
			this.targetNodesetId = targetNodesetId;
			this.id = id;
		}

		public boolean isValid() {
			if (id != null) {
				if (id.isEmpty()) return false;
			}
			return true;
		}
	}

}
