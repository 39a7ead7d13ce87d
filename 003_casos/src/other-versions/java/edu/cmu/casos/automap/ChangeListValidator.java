/*
 * Checks whether an AutoMap change list's merge edges and node labels form a usable set of merges,
 * and can rewire a merge component so that it resolves onto a single sink. Per-node merge in- and
 * out-degrees are counted over the change list's merge edges, and computeNodeStatus turns them
 * into a NodeStatus. Merge components come from running the components algorithm over a submatrix
 * that holds only the merge edges. isValidated runs the node-level and component-level checks in a
 * fixed order and stops at the first failure. The resolve methods change merge graphs only through
 * safeGetOrCreateMergeEdge, which first asks validateMergeEdge.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.props.Clustering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class for validating that a change list in AutoMap is valid. This means
 * that the change list will result in valid meta-matrices.
 */
public class ChangeListValidator {

    /** For node sets that contain nodes with multiple current or new node types. */
    public enum NodeTypeProblem {NODE_HAS_MULTIPLE_CURRENT_NODE_TYPES, NODE_HAS_MULTIPLE_NEW_NODE_TYPES};

    /** For node sets that contain an invalid merge graph for split nodes. */
    public enum SplitNodeProblem {SPLIT_NODE_HAS_INDEGREE, SPLIT_TARGET_NODE_HAS_OUTDEGREE};

    public static String COMPONENT_PROPERTY = "Component";

    /**
     * Assigned by computeNodeStatus from a node's merge-edge degrees, for example in-degree 0 and
     * out-degree 1 gives SOURCE, while in-degree 2 and out-degree 1 gives ON_PATH.
     */
    public enum NodeStatus { SOURCE, SINK, ON_PATH, MERGE_CONFLICTED, SPLIT_CONFLICTED,  ISOLATE};

    /**
     * Get all the node degrees and status'.
     * @throws Exception
     */
    public NodeStats getAllNodeInfo(ChangeList changeList) throws Exception {
    	// A new stats object is built on every call, so the result reflects the change list as it
    	// stands at call time and is not cached.
    	return new NodeStats(changeList);
    }

    /**
     * Any exception from building the stats propagates, but an exception while computing or
     * diagnosing merge components is printed and reported as not valid. The cheap per-node checks
     * run before the component algorithm, and the method returns false as soon as one check finds
     * a problem.
     */
    public boolean isValidated(ChangeList changeList) throws Exception {
        NodeStats nodeStats = new NodeStats(changeList);

        Map<OrgNode, NodeActionProblem> nodeProblems = validateNodeActions(nodeStats, changeList);
        if (!nodeProblems.isEmpty()) {
            return false;
        }

        if (!nodeStats.getMergeConflictedNodes().isEmpty()) {
            return false;
        }

        if (!nodeStats.getSplitConflictedNodes().isEmpty()) {
            return false;
        }

        // Components are computed from merge edges only, so nodes joined just by ordinary network
        // links are not grouped together here.
        List<MergeProblem> mergeProblems = null;

        try {
            Clustering<OrgNode> components = computeMergeComponents(changeList, true);
            mergeProblems = validateNodeMerges(changeList, nodeStats, components);
            if (!mergeProblems.isEmpty()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // A node marked for deletion cannot also be the source of a merge edge.
        Set<OrgNode> deleteProblems = validateNodeDeletes(changeList);
        if (!deleteProblems.isEmpty()) {
            return false;
        }

        // Only nodes with more than one new node type fail here, because validateNodeTypes does
        // not report nodes with several current node types.
        Map<OrgNode, NodeTypeProblem> invalidNodes = validateNodeTypes(changeList);

        if (!invalidNodes.isEmpty()) {
            return false;
        }

        return true;
    }


    /**
     * Get all the nodes that are conflicted for merges or splits.
     *
     * @param  changeList
     * @return NodeStats
     * @throws Exception
     */
    public NodeStats getConflictedNodes(ChangeList changeList) throws Exception {
        // Same computation as getAllNodeInfo, and the returned stats hold both conflicted sets.
        NodeStats stats = new NodeStats(changeList);

        return stats;
    }

    /**
     * Check to see whether the graph edge would cause a chain, cycle or conflict in the list.
     *
     * @param  graph
     * @param  fromNode
     * @param  toNode
     * @return MergeProblemType
     */
    public MergeProblemType validateMergeEdge(Graph graph, OrgNode fromNode, OrgNode toNode) {
        // An edge that already exists is accepted, so asking for it again is not treated as a
        // problem. Out-degrees come from ChangelistUtils for the node itself, not from the graph
        // passed in.
        if (graph.getLink(fromNode, toNode) != null) {
            return MergeProblemType.NONE;
        }

        // A non-split source that already merges somewhere would gain a second target, so it is a
        // conflict. For example, if A to B exists, then adding A to C is reported as CONFLICT.
        if (!ChangeList.isSplitNode(fromNode)) {
            int fromDegree = ChangelistUtils.getOutDegree(fromNode);
            if (fromDegree > 0) {
                return MergeProblemType.CONFLICT;
            }
        }

        // A non-split target that already merges onward would make the new edge part of a chain,
        // or close a cycle. For example, adding A to B while B to C exists gives CHAIN_OR_CYCLE.
        if (!ChangeList.isSplitNode(toNode)) {
            int toDegree = ChangelistUtils.getOutDegree(toNode);
            if (toDegree > 0) {
                return MergeProblemType.CHAIN_OR_CYCLE;
            }
        }

        return MergeProblemType.NONE;
    }

    /**
     *
     * @param  changeList
     * @param  mergeEdgesOnly     Whether to only look at merge edges when computing components
     * @return Clustering<OrgNode>
     * @throws Exception
     */
    public Clustering<OrgNode> computeMergeComponents(ChangeList changeList, boolean mergeEdgesOnly)
            throws Exception {
        MetaMatrix matrix = changeList.getMetaMatrix();
        MetaMatrix sub = null;

        // In the submatrix, each edge leaving a split node is dropped and only its target is kept
        // as a node. A split node therefore does not join its targets into one component, for
        // example S to T1 and S to T2 leave T1 and T2 apart.
        if (mergeEdgesOnly) {
            Set<OrgNode> nodes = new HashSet<OrgNode>();
            List<Edge> edges = new ArrayList<Edge>();
            // collect the edges and nodes for the submatrix we need to compute the components
            List<Edge> changeListEdges = changeList.getMergeEdges();
            for (Edge edge : changeListEdges) {
                OrgNode fromNode = edge.getSourceNode();
                OrgNode toNode = edge.getTargetNode();

                if (ChangeList.isSplitNode(fromNode)) {
                    nodes.add(toNode);
                } else {
                    edges.add(edge);
                    nodes.add(fromNode);
                    nodes.add(toNode);
                }
            }
            sub = MetaMatrix.getSubMatrix(matrix, new ArrayList<OrgNode>(nodes), edges);
        } else {
            sub = matrix;
        }

        // If the algorithm reports failure, its error message is turned into an exception, which
        // isValidated catches and treats as invalid.
        Algorithms.MeasureValue output = Algorithms.computeComponents(sub, "union");

        if (!output.success) {
            throw new Exception(output.errorMessage);
        }

        // The number of clusters passed is the algorithm's graph-level result plus one, and the
        // per-node component values below are cast to int and used as cluster indices.
        Clustering<OrgNode> components = new Clustering<OrgNode>((int) output.graphLevel + 1);

        // assign the nodes in each nodeset to the proper component
        for (Algorithms.NodeSetValue nodesetOutput : output.nodeLevel) {
            // Nodesets are looked up by name in the full matrix, so the returned clusters hold the
            // change list's own node objects. An unknown name aborts with an exception and no
            // partial result.
            Nodeset nodeset = matrix.getNodeset(nodesetOutput.name);

            if (nodeset == null) {
                throw new Exception(
                    "Could not find the nodeset from the clustering output: " + nodesetOutput.name);
            }

            // ids and values are parallel arrays: the node at ids[i] belongs to component
            // values[i].
            for (int i = 0; i < nodesetOutput.ids.length; i++) {
                OrgNode node = nodeset.getNode(nodesetOutput.ids[i]);
                int component = (int) nodesetOutput.values[i];

                components.assign(node, component);
            }
        }

        return components;
    }

    /**
     *
     * @param  changeList
     * @return
     * @throws Exception
     */
    public List<MergeProblem> validateNodeMerges(ChangeList changeList) throws Exception {
        // Convenience overload that builds the merge-edge components and fresh stats itself before
        // diagnosing.
        Clustering<OrgNode> components = computeMergeComponents(changeList, true);
        NodeStats stats = new NodeStats(changeList);
        return validateNodeMerges(changeList, stats, components);
    }

    /**
     *
     * @param  changeList
     * @return
     */
    public List<MergeProblem> validateNodeMerges(ChangeList changeList,
            NodeStats stats, Clustering<OrgNode> components) throws Exception {
        // Each cluster yields at most one problem, and clusters diagnosed as NONE are left out, so
        // an empty list means no merge problems.
        List<MergeProblem> results = new ArrayList<MergeProblem>();

        for (Set<OrgNode> componentNodes : components.getClusters()) {
            MergeProblemType problem = diagnoseComponentMergeProblem(changeList, componentNodes, stats);

            if (problem != MergeProblemType.NONE) {
                results.add(new MergeProblem(problem, componentNodes));
            }
        }

        return results;
    }

    /**
     * Collect all nodes labeled for deletion that are the source of a merge edge.
     *
     * @param  changeList
     * @return
     */
    public Set<OrgNode> validateNodeDeletes(ChangeList changeList) throws Exception {
    	// A set is used, so a delete node with several outgoing merge edges is reported once.
    	Set<OrgNode> deleteNodes = new HashSet<OrgNode>();

        for (Edge edge : changeList.getMergeEdges()) {
            final OrgNode fromNode 	= edge.getSourceNode();
            if (ChangeList.isDeleteNode(fromNode)) {
            	deleteNodes.add(fromNode);
            }
        }
        return deleteNodes;
    }

    /**
     *
     * @param  changeList
     * @param  stats
     * @param  components
     * @return
     */
    public List<DeleteComponentProblem> validateComponentDeletes(ChangeList changeList,
            NodeStats stats, Clustering<OrgNode> components) {
        // Each component yields at most one problem, created at the first delete-marked node that
        // is not a sink. The sink recorded with it is only a sink met earlier in set iteration
        // order, so it can be null.
        List<DeleteComponentProblem> results = new ArrayList<DeleteComponentProblem>();

        for (Set<OrgNode> componentNodes : components.getClusters()) {
        	OrgNode curSinkNode = null;

        	for (OrgNode node : componentNodes) {
        		NodeStatus nodeStatus = stats.getStatus(node);

        		// ignore isolate components
        		if (nodeStatus == NodeStatus.ISOLATE)
        			break;

        		if (nodeStatus == NodeStatus.SINK) {
        			curSinkNode = node;
        		} else {
        			try {
            			// If the delete check throws, the error is printed and the scan goes on to
            			// the next node.
            			if (ChangeList.isDeleteNode(node)) {
            				results.add(new DeleteComponentProblem(componentNodes, curSinkNode));
            				break;
            			}
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		}
        	}
        }

        return results;
    }

    /**
     * Make sure that all nodes have a single node type.
     *
     * @param  changeList
     * @return
     */
    public Map<OrgNode, NodeTypeProblem> validateNodeTypes(ChangeList changeList) {
        // Only NODE_HAS_MULTIPLE_NEW_NODE_TYPES is ever put in the result. An empty map means that
        // no node has more than one new type.
        Map<OrgNode, NodeTypeProblem> results = new HashMap<OrgNode, NodeTypeProblem>();
        MetaMatrix matrix = changeList.getMetaMatrix();
        List<OrgNode> allNodes = matrix.getAllNodesList();

        for (OrgNode node : allNodes) {
            if (ChangeList.hasMultipleNodeTypes(node)) {
                results.put(node, NodeTypeProblem.NODE_HAS_MULTIPLE_NEW_NODE_TYPES);
                continue;
            }
            if (ChangeList.hasMultipleCurrentNodeTypes(node)) {
            	// multiple current node types are not reported
                continue;
            }
        }

        return results;
    }

    /**
     *
     * @param  changeList
     * @param  stats
     * @param  components
     * @return
     */
    public List<NodeTypeComponentProblem> validateComponentNodeTypes(ChangeList changeList,
            NodeStats stats, Clustering<OrgNode> components) {
        // A component counts as an isolate component when its first node in iteration order has
        // ISOLATE status. Such a component is reported only if some of its nodes have several new
        // types.
        List<NodeTypeComponentProblem> results = new ArrayList<NodeTypeComponentProblem>();

        for (Set<OrgNode> componentNodes : components.getClusters()) {
        	// skip over empty components
        	if (componentNodes.isEmpty())
            	continue;

        	OrgNode firstNode = componentNodes.iterator().next();

        	if (stats.getStatus(firstNode) == NodeStatus.ISOLATE) {
        		// if the isolate component contains nodes with multiple new types, then count it and report it
            	Set<OrgNode> multipleTypeNodes = new HashSet<OrgNode>();
            	for (OrgNode node : componentNodes) {
            		if (ChangeList.hasMultipleNodeTypes(node)) {
            			multipleTypeNodes.add(node);
            		}
            	}

            	if (multipleTypeNodes.size() > 0) {
            		results.add(new NodeTypeComponentProblem(multipleTypeNodes));
            	}
            	continue;
        	}

        	OrgNode sinkNode = null;
        	AutomapConstants.MetaType nodeType = null;
        	int specificCount = 0;
        	int genericCount = 0;

        	// A node with several types counts as both specific and generic, so one such node
        	// among generic nodes is enough to flag the component. For example, one generic node
        	// plus one multi-type node gives 1 specific and 2 generic. Nodes of any other type
        	// count toward neither.
        	for (OrgNode node : componentNodes) {
        		if (stats.getStatus(node) == NodeStatus.SINK)
        			sinkNode = node;

        		if (ChangeList.hasMultipleNodeTypes(node)) {
        			specificCount++;
        			genericCount++;
        			continue;
        		}

        		nodeType = ChangeList.getNodeType(node);

        		if (nodeType == AutomapConstants.MetaType.GENERIC) {
        			genericCount++;
        		} else if (nodeType == AutomapConstants.MetaType.SPECIFIC) {
        			specificCount++;
        		}
        	}

        	// A problem needs both counts to be positive. sinkNode is the last SINK found in the
        	// loop, or null if there is none.
        	if (specificCount > 0 && genericCount > 0) {
        		results.add(new NodeTypeComponentProblem(componentNodes, sinkNode, specificCount, genericCount));
        	}
        }

        return results;
    }

    /**
     * Checks that all nodes sharing a node id are in the same component.
     *
     * @param  changeList
     * @return
     */
    public List<NodeCollectionProblem> validateUniqueNodeNames(ChangeList changeList, Clustering<OrgNode> components) {
        // Only ids shared by more than one node are checked, and each id yields at most one
        // problem. Every node is compared with the component of the first node in its list.
        List<NodeCollectionProblem> results = new ArrayList<NodeCollectionProblem>();
        Collection<Nodeset> nodesets = changeList.getMetaMatrix().getNodesets();
        Map<String, List<OrgNode>> nodesById = AutomapUtilities.findDuplicateNodeIds(nodesets);

        for (Map.Entry<String, List<OrgNode>> entry : nodesById.entrySet()) {
            if (entry.getValue().size() > 1) {
                int firstComponent = components.getAssignment(entry.getValue().get(0));

                // if any nodes are not in the same component, then we have a problem
                for (OrgNode node : entry.getValue()) {
                    if (components.getAssignment(node) != firstComponent) {
                        results.add(new NodeCollectionProblem(entry.getValue()));
                        break;
                    }
                }
            }
        }

        return results;
    }

    /**
     * Make sure each node has a single action, that nodes to add have no
     * out-degree and that split nodes have no in-degree.
     *
     * @param  nodeStats
     * @param  changeList
     * @return
     */
    public Map<OrgNode, NodeActionProblem> validateNodeActions(NodeStats nodeStats, ChangeList changeList) throws Exception {
        // Each node gets at most one problem, checked in priority order: several actions first,
        // then an add node with merge out-degree, then a split node with merge in-degree. A later
        // check is skipped once an earlier one has fired.
        Map<OrgNode, NodeActionProblem> results = new HashMap<OrgNode, NodeActionProblem>();
        MetaMatrix matrix = changeList.getMetaMatrix();
        List<OrgNode> allNodes = matrix.getAllNodesList();

        for (OrgNode node : allNodes) {
            if (ChangeList.hasMultipleNodeActions(node)) {
                results.put(node, NodeActionProblem.NODE_HAS_MULTIPLE_ACTIONS);
                continue;
            }
            if (ChangeList.isAddNode(node)) {
                Integer outDegree = nodeStats.getOutDegree(node);
                if (outDegree > 0) {
                	results.put(node, NodeActionProblem.ADD_NODE_HAS_OUTDEGREE);
                    continue;
                }
            }
            if (ChangeList.isSplitNode(node)) {
                Integer inDegree = nodeStats.getInDegree(node);
                if (inDegree > 0) {
                	results.put(node, NodeActionProblem.SPLIT_NODE_HAS_INDEGREE);
                    continue;
                }
            }
        }

        return results;
    }

    /**
     * Only a single type of problem is returned for each component.
     *
     * @param  changeList
     * @param  components
     * @param  stats
     * @return
     * @throws IllegalArgumentException
     */
    private MergeProblemType diagnoseComponentMergeProblem(ChangeList changeList,
            Collection<OrgNode> components, NodeStats stats) throws IllegalArgumentException {
        // A split-related problem takes precedence over the status checks below.
        MergeProblemType problemType = diagnoseSplitComponentMergeProblem(changeList, components, stats);

        if (problemType != MergeProblemType.NONE) {
            return problemType;
        }

        // CONFLICT ends the scan at once. CHAIN_OR_CYCLE is kept and the scan continues, so a
        // later merge-conflicted node can still upgrade the result to CONFLICT, while the default
        // branch never resets it.
        for (OrgNode node : components) {
        	NodeStatus nodeStatus = stats.getStatus(node);

        	switch (nodeStatus) {
        		case MERGE_CONFLICTED : 		problemType = MergeProblemType.CONFLICT; break;
                case ON_PATH : 					problemType = MergeProblemType.CHAIN_OR_CYCLE; break;
        		default: break;
        	}

        	if (problemType == MergeProblemType.CONFLICT)
        		break;
        }

        return problemType;
    }

    /**
     * With no split node the result is NONE, and with two or more it is MULTIPLE_SPLIT_NODES. With
     * exactly one, any edge incident to the component whose target is not that split node gives
     * NON_SINK_SPLIT_NODE. The target test compares object identity.
     */
    private MergeProblemType diagnoseSplitComponentMergeProblem(ChangeList changeList,
    		Collection<OrgNode> components, NodeStats stats)
    		throws IllegalArgumentException {
        MergeProblemType problemType = MergeProblemType.NONE;
        int splitNodeCount = 0;
        OrgNode splitNode = null;

        for (OrgNode node : components) {
        	if (ChangeList.isSplitNode(node)) {
        		splitNodeCount++;
        		splitNode = node;
        	}
        }

        if (splitNodeCount > 1) {
        	problemType = MergeProblemType.MULTIPLE_SPLIT_NODES;
        } else if (splitNodeCount == 1) {
        	for (Edge incidentEdge : ChangelistUtils.getIncidentEdges(changeList, new HashSet<OrgNode>(components))) {
        		if (incidentEdge.getTargetNode() != splitNode) {
        			problemType = MergeProblemType.NON_SINK_SPLIT_NODE;
        			break;
        		}
        	}
        }

        return problemType;
    }

    /**
     * Check that no node in the merge graph is merge-conflicted or on a path.
     *
     * @param  changeList
     * @return
     */
    public boolean isMergeGraphNormalized(ChangeList changeList) throws Exception {
        // Only MERGE_CONFLICTED and ON_PATH make the graph unnormalized, so split conflicts do not
        // affect this answer.
        NodeStats nodeStats = new NodeStats(changeList);

        MetaMatrix matrix = changeList.getMetaMatrix();
        List<OrgNode> allNodes = matrix.getAllNodesList();

        for (OrgNode node : allNodes) {
        	NodeStatus nodeStatus = nodeStats.getStatus(node);
        	if (nodeStatus == NodeStatus.MERGE_CONFLICTED || nodeStatus == NodeStatus.ON_PATH) {
        		return false;
        	}
        }

        return true;
    }

    /**
     * For a split node in-degree is ignored, so the result is SPLIT_CONFLICTED or ISOLATE. For any
     * other node, out-degree above 1 gives MERGE_CONFLICTED, exactly 1 gives SOURCE or ON_PATH
     * depending on in-degree, and 0 with incoming edges gives SINK. A node with no merge edges
     * stays ISOLATE.
     */
    static NodeStatus computeNodeStatus(OrgNode node, int inDegree, int outDegree) throws Exception {
    	NodeStatus status = NodeStatus.ISOLATE;

    	if (ChangeList.isSplitNode(node)) {
    		// split nodes cannot have out-degree
    		if (outDegree > 0) {
    			status = NodeStatus.SPLIT_CONFLICTED;
    		}
    	} else if (outDegree > 1) {
            status = NodeStatus.MERGE_CONFLICTED;
    	} else if (outDegree == 1) {
			if (inDegree == 0) {
                status = NodeStatus.SOURCE;
			} else {
                status = NodeStatus.ON_PATH;
			}
    	} else if (inDegree > 0) {
            status = NodeStatus.SINK;
    	}

    	return status;
    }

    /**
     * Check to see whether the given node can be used as a sink node.
     *
     * @param  changeList
     * @param  nodeInfo
     * @return
     */
    public boolean isPotentialSinkNode(ChangeList changeList, NodeInfo nodeInfo) {
    	// A node that does not yet exist or is a split node is accepted. Otherwise ChangelistUtils
    	// decides, and any exception along the way counts as "not a sink".
    	try {
	    	OrgNode node = changeList.getNode(nodeInfo);

	    	// if the node does not exist yet, we can make it a sink
	    	if (node == null) {
	    		return true;
	    	}

	    	if (ChangeList.isSplitNode(node)) {
	    		return true;
	    	}

	    	return ChangelistUtils.isSinkNode(node);
    	} catch (Exception e) {
    		return false;
    	}
    }

    public OrgNode getOrCreateSinkNode(ChangeList changeList, NodeInfo nodeInfo) {
    	// Looks up the node, or creates it, by nodeset type, nodeset id and node id, and then
    	// marks it as a sink, so callers can pass NodeInfo for a node that is not yet in the
    	// change list.
    	OrgNode node = changeList.getOrCreateNode(nodeInfo.nodesetType, nodeInfo.nodesetId, nodeInfo.id);

    	ChangelistUtils.convertToSinkNode(node);

    	return node;
    }

    /**
     * If the target is not a sink, nothing changes and CHAIN_OR_CYCLE is returned. Otherwise every
     * incident edge of the node is removed, links to or from split nodes are recreated on the
     * sink, and only the result of the final node-to-sink edge is returned. Results of the split
     * reconnections are ignored.
     */
    private MergeProblemType attachNodeOnlyToSink(ChangeList changeList, OrgNode node, OrgNode sinkNode) throws Exception {
    	MergeProblemType mergeProblemType = MergeProblemType.NONE;

    	if (ChangelistUtils.isSinkNode(sinkNode)) {
    		for (Edge edge : node.getIncidentEdges()) {
        		edge.getGraph().removeEdge(edge);

        		if (ChangeList.isSplitNode(edge.getSourceNode())) {
        			safeGetOrCreateMergeEdge(changeList, edge.getSourceNode(), sinkNode);
        		} else if (ChangeList.isSplitNode(edge.getTargetNode())) {
        			safeGetOrCreateMergeEdge(changeList, sinkNode, edge.getTargetNode());
        		}
    		}

    		mergeProblemType = safeGetOrCreateMergeEdge(changeList, node, sinkNode);
    	} else {
    		mergeProblemType = MergeProblemType.CHAIN_OR_CYCLE;
    	}

    	return mergeProblemType;
    }

    /**
     * The edge is created only when validateMergeEdge returns NONE. Otherwise the graph is left
     * unchanged and the problem is handed back.
     */
    private MergeProblemType safeGetOrCreateMergeEdge(ChangeList changeList, OrgNode fromNode, OrgNode toNode) {
    	Graph mergeGraph = changeList.getOrCreateMergeGraph(fromNode, toNode);

        MergeProblemType edgeProblem = validateMergeEdge(mergeGraph, fromNode, toNode);

        if (edgeProblem == MergeProblemType.NONE) {
        	mergeGraph.createEdge(fromNode, toNode);
        }

        return edgeProblem;
    }

    /**
     * Resolve the component to the given sink node.
     *
     * @param  changeList
     * @param  component
     * @param  sinkNodeInfo
     * @return
     */
    public MergeProblemType resolveComponent(ChangeList changeList, Collection<OrgNode> component, NodeInfo sinkNodeInfo) {
    	// The sink is created outside the try, so failures there propagate. Failures during
    	// resolution are printed and reported as CHAIN_OR_CYCLE.
    	OrgNode sinkNode = getOrCreateSinkNode(changeList, sinkNodeInfo);
    	MergeProblemType problem = MergeProblemType.NONE;
    	try {
    		problem = resolveComponent(changeList, component, sinkNode);
    	} catch (Exception e) {
    		problem = MergeProblemType.CHAIN_OR_CYCLE;
    		e.printStackTrace();
    	}

    	return problem;
    }

    /**
     * Resolve the component to the given sink node.
     *
     * @param  changeList
     * @param  component
     * @param  sinkNode
     * @return
     */
    public MergeProblemType resolveComponent(ChangeList changeList, Collection<OrgNode> component, OrgNode sinkNode) throws Exception {
        // the sinkNode should exist in the changelist, and it should
        // be valid to merge the component to this sink
        if (!ChangelistUtils.isSinkNode(sinkNode)) {
        	// Resolution requires a sink target, and the NodeInfo overload ensures this by
        	// converting the node first.
        	throw new Exception("The given node is not a sink node.");
        }

        MergeProblemType problem = MergeProblemType.NONE;

        // The loop stops at the first problem, and nodes that were already rewired keep their new
        // edges because nothing is rolled back.
        for (OrgNode node : component) {
        	// ignore the sink node
        	if (node == sinkNode)
        		continue;

        	// for each node, attach it to the sink node in the merge graph and
        	// also attach it to any linked split nodes
        	problem = attachNodeOnlyToSink(changeList, node, sinkNode);

        	if (problem != MergeProblemType.NONE)
        		break;
        }

    	return problem;
    }

    /**
     *
     * @param  nodeStats
     * @param  component
     * @param  nodeType
     */
    public void resolveComponentNodeType(NodeStats nodeStats, Collection<OrgNode> component, AutomapConstants.MetaType nodeType) {
        // Each type is cleared before it is set, so every node in the component ends up with
        // exactly the given type.
        for (OrgNode node : component) {
        	ChangeList.clearNodeType(node);
        	ChangeList.setNodeType(node, nodeType);
        }
    }

    /**
     * Merge-edge degrees and statuses are computed once, in the constructor, so this object is a
     * snapshot and will not reflect later edits to the change list.
     */
    public static class AllNodeInfo {
        /**
         * A node that is absent from a degree map has degree 0 in that direction, and the getters
         * below apply this default.
         */
        final Map<OrgNode, Integer> inDegreeMap = new HashMap<OrgNode, Integer>();
        final Map<OrgNode, Integer> outDegreeMap = new HashMap<OrgNode, Integer>();
        private final Map<OrgNode, NodeStatus> resultMap = new HashMap<OrgNode, NodeStatus>();

        private final Set<OrgNode> mergeConflictedNodes = new HashSet<OrgNode>();
        private final Set<OrgNode> splitConflictedNodes = new HashSet<OrgNode>();

        public AllNodeInfo(ChangeList changeList) throws Exception {
	        // iterate over the merge edges
	        for (Edge edge : changeList.getMergeEdges()) {
	            final OrgNode fromNode 	= edge.getSourceNode();
	            // Parallel merge edges between the same pair each count, so two A-to-B edges give
	            // A an out-degree of 2 and mark it merge-conflicted.
	            Integer outDegree = outDegreeMap.get(fromNode);

	            // increment the out-degree of the source node
	            outDegreeMap.put(fromNode, outDegree == null ? 1 : outDegree + 1);

	            // increment the in-degree of the target node
	            final OrgNode toNode 	= edge.getTargetNode();
	            Integer inDegree = inDegreeMap.get(toNode);

	            inDegreeMap.put(toNode, inDegree == null ? 1 : inDegree + 1);
	        }

	        // record the node status for each node
	        for (OrgNode node : changeList.getAllNodesList()) {
	        	Integer nodeInDegree = inDegreeMap.get(node);
	        	Integer nodeOutDegree = outDegreeMap.get(node);

	    		NodeStatus nodeStatus = computeNodeStatus(node,
	    				nodeInDegree == null ? 0 : nodeInDegree,
	    				nodeOutDegree == null ? 0 : nodeOutDegree);

	    		resultMap.put(node, nodeStatus);

	    		if (NodeStatus.MERGE_CONFLICTED == nodeStatus) {
        			mergeConflictedNodes.add(node);
	    		} else if (NodeStatus.SPLIT_CONFLICTED == nodeStatus) {
        			splitConflictedNodes.add(node);
        		}
	        }
        }

        public Integer getInDegree(OrgNode node) {
        	Integer inDegree = inDegreeMap.get(node);
        	return (inDegree == null) ? 0 : inDegree;
        }

        public Integer getOutDegree(OrgNode node) {
        	Integer outDegree = outDegreeMap.get(node);
        	return (outDegree == null) ? 0 : outDegree;
        }

        /**
         * Returns null for a node that was not in the node list when this object was built.
         */
        public NodeStatus getStatus(OrgNode node) {
        	return resultMap.get(node);
        }

        /**
         * Does a linear scan over every recorded status and returns a new list each time, in
         * hash-map order.
         */
        public List<OrgNode> getAllNodesWithStatus(NodeStatus nodeStatus) {
        	List<OrgNode> nodes = new ArrayList<OrgNode>();
        	for (Map.Entry<OrgNode, NodeStatus> entry : resultMap.entrySet()) {
        		if (entry.getValue() == nodeStatus)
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

        /**
         * Returns the internal set itself, so changes made by callers alter this object's view.
         */
        public Set<OrgNode> getMergeConflictedNodes() {
        	return mergeConflictedNodes;
        }

        public Set<OrgNode> getSplitConflictedNodes() {
        	return splitConflictedNodes;
        }

        /**
         * True for any node with no merge out-degree, so isolates and unconflicted split nodes
         * pass as well. This is wider than the SINK status.
         */
        public boolean isSinkNode(OrgNode node) {
	    	return (getOutDegree(node) == 0);
	    }
    }

    /**
     * Types of merge problems.
     */
    public enum MergeProblemType {
        /**
         * Each constant carries a display label, which toString returns instead of the constant
         * name.
         */
        CONFLICT("Conflict"),
        CHAIN_OR_CYCLE("Chain or Cycle"),
        SPLIT_ERROR("Split Error"),
        MULTIPLE_SPLIT_NODES("Multiple Split Nodes"),
        NON_SINK_SPLIT_NODE("Non-Sink Split Node"),
        NONE("None");

    	private String label = null;

    	MergeProblemType(String label) {
    		this.label = label;
    	}

    	@Override
    	public String toString() {
    		return label;
    	}
    }

    /**
     * Keeps its own copy of the component nodes, so later changes to the source collection do not
     * affect it.
     */
    public static class MergeProblem {
    	private MergeProblemType problemType;
    	private java.util.List<OrgNode> componentNodes = new ArrayList<OrgNode>();

        /**
         * Leaves the node list empty, and nodes can only be removed later.
         */
        public MergeProblem(MergeProblemType problemType) {
        	this.problemType = problemType;
        }

        public MergeProblem(MergeProblemType problemType, Collection<OrgNode> components) {
        	this.problemType = problemType;
        	this.componentNodes.addAll(components);
        }

        public MergeProblemType getType() {
        	return problemType;
        }

        public java.util.List<OrgNode> getNodes() {
        	return componentNodes;
        }

        @Override
        public String toString() {
        	StringBuilder builder = new StringBuilder();

			// For example, a CONFLICT over three nodes prints "Conflict : 3 nodes".
			builder.append( problemType + " : " + componentNodes.size() + " nodes");

			return builder.toString();
        }

        /**
         * Removes every occurrence of each given node from this problem's list.
         */
        public void removeNodes(java.util.List<OrgNode> nodesToRemove) {
        	componentNodes.removeAll(nodesToRemove);
        }
    }

    /**
     * Copies the nodes into a set, so duplicates collapse, and getNodes returns that live set.
     */
    public static class NodeCollectionProblem {
    	private final Set<OrgNode> componentNodes;

        public NodeCollectionProblem(Collection<OrgNode> component) {
        	componentNodes = new HashSet<OrgNode>(component);
        }

        @Override
        public String toString() {
			return "Cluster - " + componentNodes.size() + " nodes";
        }

        public Collection<OrgNode> getNodes() {
        	return componentNodes;
        }
    }

    /**
     * Differs from its parent only by the extra stats and by a toString that says whether the
     * cluster is an isolate cluster.
     */
    public static class NodeClassComponentProblem extends NodeCollectionProblem {
    	private final ChangelistUtils.NodeTypeStats stats;
    	final boolean isIsolateCluster;

        public NodeClassComponentProblem(Set<OrgNode> component, ChangelistUtils.NodeTypeStats stats, boolean isIsolateCluster) {
        	super(component);
        	this.stats = stats;
        	this.isIsolateCluster = isIsolateCluster;
        }

        public boolean isIsolateCluster() {
        	return isIsolateCluster;
        }

        public ChangelistUtils.NodeTypeStats getStats() {
        	return stats;
        }

        @Override
        public String toString() {
        	StringBuilder builder = new StringBuilder();

	        if (isIsolateCluster) {
				builder.append("Isolate Cluster: " + getNodes().size() + " nodes");
	        } else {
				builder.append("Cluster - " + getNodes().size() + " nodes");
	        }

			return builder.toString();
        }
    }

    /**
     * Holds the caller's set by reference. The isolate constructor leaves sinkNode null and both
     * counts at 0, which toString reflects by omitting the counts.
     */
    public static class NodeTypeComponentProblem {
    	Set<OrgNode> componentNodes;
    	OrgNode sinkNode;
    	int specificCount;
    	int genericCount;
    	final boolean isIsolateCluster;

        public NodeTypeComponentProblem(Set<OrgNode> componentNodes, OrgNode sinkNode, int specificCount, int genericCount) {
        	this.componentNodes = componentNodes;
        	this.sinkNode = sinkNode;
        	this.specificCount = specificCount;
        	this.genericCount = genericCount;
        	isIsolateCluster = false;
        }

        public NodeTypeComponentProblem(Set<OrgNode> componentNodes) {
        	this.componentNodes = componentNodes;
        	isIsolateCluster = true;
        }

        public boolean isIsolateCluster() {
        	return isIsolateCluster;
        }

        @Override
        public String toString() {
        	StringBuilder builder = new StringBuilder();

	        if (isIsolateCluster) {
				builder.append("Isolate Cluster: " + componentNodes.size() + " nodes");
	        } else {
				builder.append("Cluster - " + componentNodes.size() + " nodes: "
	                + specificCount + " specific, " + genericCount + " generic");
	        }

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
     * Holds the caller's set by reference. The sink is the one chosen by validateComponentDeletes
     * and may be null.
     */
    public static class DeleteComponentProblem {
    	Set<OrgNode> componentNodes;
    	OrgNode sinkNode;

        DeleteComponentProblem(Set<OrgNode> componentNodes, OrgNode sinkNode) {
        	this.componentNodes = componentNodes;
        	this.sinkNode = sinkNode;
        }

	    @Override
	    public String toString() {
	        StringBuilder builder = new StringBuilder();
	        builder.append("Cluster: " + componentNodes.size() + " nodes");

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
     * Types of node action problems.
     */
    public enum NodeActionProblem {
		/**
		 * Produced by validateNodeActions, which records at most one of these per node.
		 */
		NODE_HAS_MULTIPLE_ACTIONS,
		ADD_NODE_HAS_OUTDEGREE,
		SPLIT_NODE_HAS_INDEGREE;
    }
}
