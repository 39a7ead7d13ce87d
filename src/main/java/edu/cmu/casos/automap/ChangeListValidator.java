/*
 * Checks the merge, split, add, delete and node-type actions recorded in a ChangeList, and can
 * rewrite merge edges so that a component collapses into one sink node. isValidated builds a
 * NodeStats from the change list and runs the checks in a fixed order: node actions, conflicted
 * nodes, merge components, deletes on merge edges, then node types. It returns false at the first
 * check that reports anything. The component-level validators take a NodeStats and the Clustering
 * from computeMergeComponents, so callers can compute both once and share them. resolveComponent,
 * attachNodeOnlyToSink and safeGetOrCreateMergeEdge form the repair path, and each new edge is
 * first checked by validateMergeEdge.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.algorithms.Clustering;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ChangeListValidator Performs checks on merge actions specified in a change list
 */
public class ChangeListValidator {

    public static String
            COMPONENT_PROPERTY = "Component";

    /**
     * Return an object that computes various node statistics for a change list
     */
    public NodeStats getAllNodeInfo(ChangeList changeList) throws Exception {
        // A new NodeStats is built on every call and nothing is cached on the validator, so the
        // stats match the change list only as it stands at this call.
        return new NodeStats(changeList);
    }

    /**
     * This function does all of the preparation work of computing relevant statistical
     * information and validating a changelist.
     */
    public boolean isValidated(
            ChangeList changeList) throws Exception {

        // One NodeStats is shared by the action, conflict and merge checks below, so they all
        // judge the same snapshot of the change list.
        NodeStats st = new NodeStats(changeList);

        // NODE ACTIONS
        if ( !validateNodeActions(st, changeList).isEmpty() )
            return false;

        // CONFLICTED Nodes
        if ( !st.getMergeConflictedNodes().isEmpty() )
            return false;

        // SPLIT CONFLICTED Nodes
        if ( !st.getSplitConflictedNodes().isEmpty() )
            return false;

        // NODE MERGES
        List<MergeProblem> mergeProblemList;
        // A failure to compute components, such as a failed component run or an unknown nodeset
        // name, is printed and counted as not validated instead of propagating to the caller.
        try {
            // Passing true clusters only the merge edges, not the whole metamatrix.
            Clustering<OrgNode> mergeComponent =
                    computeMergeComponents(changeList, true);
            mergeProblemList = validateNodeMerges(changeList, st, mergeComponent);
            if (!mergeProblemList.isEmpty())
                return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // NODE DELETES
        if ( !validateNodeDeletes(changeList).isEmpty() )
            return false;

        // NODE TYPES
        Map<OrgNode, NodeTypeProblem> problemList = validateNodeTypes(changeList);
        // Only nodes given several new node types appear in this map, because validateNodeTypes
        // records nothing for the current-type case.
        if (!problemList.isEmpty())
            return false;

        return true;
    }

    /**
     * Returns the same fresh NodeStats as getAllNodeInfo; callers read the merge- and
     * split-conflicted node sets from it.
     */
    public NodeStats getConflictedNodes(
            ChangeList changeList) throws Exception {

        NodeStats st = new NodeStats(changeList);

        return st;
    }

    /**
     * Rules for a proposed merge edge. An edge that already exists is NONE. A non-split source
     * that already has out-degree would gain a second target, which gives CONFLICT. A non-split
     * target that already has out-degree would sit in the middle of a chain, which gives
     * CHAIN_OR_CYCLE. For example, with A→B present, A→C is CONFLICT and X→A is CHAIN_OR_CYCLE.
     */
    public MergeProblemType validateMergeEdge(
            Graph mergeSubgraph,
            OrgNode srcNode, OrgNode tgtNode) {

        // Does the merge edge exist?
        Edge mergeEdge = mergeSubgraph.getLink(srcNode,tgtNode);
        if (mergeEdge != null)
            return MergeProblemType.NONE;

        MergeProblemType problemType = MergeProblemType.NONE;
        // Degrees come from ChangelistUtils, not from mergeSubgraph. The source is tested first,
        // so CONFLICT wins when both ends already have out-degree.
        if ( !ChangeList.isSplitNode(srcNode) && ChangelistUtils
                .getOutDegree( srcNode ) > 0 )
            problemType = MergeProblemType.CONFLICT;
        else if (!ChangeList.isSplitNode(tgtNode) && ChangelistUtils.getOutDegree( tgtNode )> 0)
            problemType = MergeProblemType.CHAIN_OR_CYCLE;
        return problemType;
    }

    /**
     * Return the connected components of the merge graph, or of the whole metamatrix when
     * isMergeComponent is false.
     */
    public Clustering<OrgNode> computeMergeComponents(
            ChangeList changeList,
            boolean isMergeComponent) throws Exception {

        // A set, so a node that ends several merge edges is added to the submatrix only once.
        Set<OrgNode> nodeSet = new HashSet<OrgNode>();

        MetaMatrix metaMatrix = changeList.getMetaMatrix();
        // When isMergeComponent is false the components cover the full metamatrix and every edge
        // in it.
        MetaMatrix mergeMetaMatrix = metaMatrix;
        if (isMergeComponent) {
            List<Edge> edgeList = new ArrayList<Edge>();
            for (Edge onlyEdge : changeList.getMergeEdges()) {
                OrgNode srcNode = onlyEdge.getSourceNode();
                OrgNode tgtNode = onlyEdge.getTargetNode();

                // Edges that start at a split node are left out of the submatrix, so a split node
                // never joins two of its targets into one component. Only the target is kept,
                // which may then form a component of its own.
                if (ChangeList.isSplitNode( srcNode )) {
                    nodeSet.add(tgtNode);
                }
                else {
                    edgeList.add( onlyEdge );
                    nodeSet.add(srcNode);
                    nodeSet.add(tgtNode);
                }
            }
            List<OrgNode> nodeList = new ArrayList<OrgNode>(nodeSet);

            // Pull out basic graph information to compute a clustering
            mergeMetaMatrix = MetaMatrix.getSubMatrix(metaMatrix, nodeList, edgeList);
        }

        Algorithms.MeasureValue cc = Algorithms.computeComponents(mergeMetaMatrix, true);
        if (!cc.success)
            throw new Exception(cc.errorMessage);

        // The cluster count is graphLevel+1, so component ids read from nsv.values are expected to
        // run from 0 to graphLevel. For example, a graphLevel of 2.0 gives three clusters.
        Clustering<OrgNode> nodeClustering = new Clustering<OrgNode>((int) cc.graphLevel+1);

        for (Algorithms.NodeSetValue nsv : cc.nodeLevel) {

            // Nodesets are looked up in the full metamatrix, so the clustering holds the change
            // list's own OrgNode objects, found by id.
            Nodeset nodeset = metaMatrix.getNodeset( nsv.name );
            if (nodeset == null)
                throw new Exception("Could not find the nodeset from the clustering output: " +
                        nsv.name);

            // Assign each node to its component
            for (int i=0; i<nsv.ids.length; i++) {
                // The value for each node is its component index, truncated to an int.
                int type = (int) nsv.values[i];
                nodeClustering.assign(nodeset.getNode(nsv.ids[i]),type);
            }
        }

        return nodeClustering;
    }

    /**
     * Recomputes both the merge components and the NodeStats. Use the three-argument form when
     * these already exist.
     */
    public List<MergeProblem> validateNodeMerges(ChangeList
            changeList) throws Exception {

        Clustering<OrgNode> mergeComponent = computeMergeComponents(changeList, true);
        NodeStats st = new NodeStats(changeList);
        return validateNodeMerges( changeList, st, mergeComponent);
    }

    public List<MergeProblem> validateNodeMerges(ChangeList
            changeList, NodeStats st, Clustering<OrgNode> nodeClustering) throws Exception {

        List<MergeProblem> mergeProblemList = new ArrayList<MergeProblem>();

        // Each cluster is diagnosed on its own and yields at most one MergeProblem, which carries
        // all of that cluster's nodes.
        for (Set<OrgNode> component : nodeClustering.getClusters()) {
            MergeProblemType type = diagnoseComponentMergeProblem(changeList, component, st);
            if (type != MergeProblemType.NONE)
                mergeProblemList.add( new MergeProblem(type, component) );
        }
        return mergeProblemList;
    }

    /**
     * Returns the distinct merge-edge source nodes that are also marked for deletion. An empty set
     * means no such conflict, and isValidated fails on any entry.
     */
    public Set<OrgNode> validateNodeDeletes(ChangeList
            changeList) throws Exception {

        // Collect the source nodes of merge edges that are marked for deletion
        Set<OrgNode> deleteNodeSet = new HashSet<OrgNode>();
        for (Edge onlyEdge : changeList.getMergeEdges()) {
            OrgNode srcNode = onlyEdge.getSourceNode();
            if (ChangeList.isDeleteNode(srcNode))
                deleteNodeSet.add(srcNode);
        }

        return deleteNodeSet;
    }

    /**
     * For each cluster, nodes are scanned in set order. An ISOLATE node ends that cluster's scan.
     * The first delete-marked node that is not a sink records the cluster once, together with the
     * sink met before it in the scan, which is null if none came first.
     */
    public List<DeleteComponentProblem> validateComponentDeletes(ChangeList changeList, NodeStats st,
                                                                 Clustering<OrgNode> nodeClustering) {

        List<DeleteComponentProblem> problemList = new ArrayList<DeleteComponentProblem>();
        for (Set<OrgNode> component : nodeClustering.getClusters()) {

            // Select a sink node
            OrgNode aSinkNode = null;

            // Scan through all nodes
            for (OrgNode orgNode : component) {

                NodeStatus status = st.getStatus(orgNode);
                // A break, not a continue, so the remaining nodes of this cluster are not
                // examined.
                if (status == NodeStatus.ISOLATE)
                    break;

                // If this is a sink node, then remember it
                if (status == NodeStatus.SINK) {
                    // A sink node is never itself tested for deletion, because of the continue.
                    aSinkNode = orgNode;
                    continue;
                }

                // A failure from isDeleteNode is printed and the scan goes on with the next node
                // of the same cluster.
                try {
                    if (ChangeList.isDeleteNode(orgNode)) {
                        problemList.add(new DeleteComponentProblem(component, aSinkNode));
                        break;
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return problemList;
    }

    /**
     * Validate that nodes types are consistent in this graph.  Specifically, no node can have
     * multiple types
     */
    public Map<OrgNode, NodeTypeProblem> validateNodeTypes(ChangeList changeList) {

        // Keyed by node, so each node has at most one entry.
        Map<OrgNode, NodeTypeProblem> problemList = new HashMap<OrgNode, ChangeListValidator.NodeTypeProblem>();

        MetaMatrix mergeMetaMatrix = changeList.getMetaMatrix();
        // The double cast lets the untyped result of getAllNodes be iterated as OrgNode. It is
        // unchecked.
        for (OrgNode orgNode : (Iterable<OrgNode>) (Iterable) mergeMetaMatrix.getAllNodes()) {

            // PROBLEM: Node is assigned multiple NODE_TYPES in different changelist rows
            if (ChangeList.hasMultipleNodeTypes(orgNode))
                problemList.put(orgNode, NodeTypeProblem.NODE_HAS_MULTIPLE_NEW_NODE_TYPES);

            // A node assigned in a NODE_TYPE change column and its current NODE_TYPE column
            // is not reported
            else if (ChangeList.hasMultipleCurrentNodeTypes(orgNode)) {
            }
        }

        return problemList;
    }

    /**
     * Only the first node's status decides whether a cluster is handled as an isolate cluster. An
     * isolate cluster reports just its multiply-typed nodes. Any other cluster is reported when it
     * holds both kinds, and a multiply-typed node counts as both. For example, GENERIC, SPECIFIC
     * and one multiply-typed node give specific 2 and generic 2, so the cluster is reported.
     */
    public List<NodeTypeComponentProblem> validateComponentNodeTypes(ChangeList changeList,
                                    NodeStats st, Clustering<OrgNode> nodeClustering) {

        List<NodeTypeComponentProblem> problemList = new ArrayList<NodeTypeComponentProblem>();
        for (Set<OrgNode> component : nodeClustering.getClusters()) {

            // Skip empty components
            if (component.isEmpty())
                continue;

            // Is this an ISOLATE CLUSTER
            NodeStatus status = st.getStatus( component.iterator().next() );
            if (status == NodeStatus.ISOLATE) {
                Set<OrgNode> multipleNodeCluster = new HashSet<OrgNode>();
                for (OrgNode orgNode : component) {
                    if (ChangeList.hasMultipleNodeTypes(orgNode))
                        multipleNodeCluster.add( orgNode );
                }

                // Analyze mixed node types in isolate clusters
                if (multipleNodeCluster.size() > 0) {
                    NodeTypeComponentProblem npcp = new NodeTypeComponentProblem(multipleNodeCluster);
                    problemList.add( npcp );
                }
                continue;
            }

            // Holds the last SINK met in the scan, and stays null if the cluster has none.
            OrgNode sinkNode = null;
            int specificCount = 0;
            int genericCount = 0;
            for (OrgNode orgNode : component) {
                if (st.getStatus(orgNode) == NodeStatus.SINK)
                    sinkNode = orgNode;

                if (ChangeList.hasMultipleNodeTypes( orgNode )) {
                    specificCount++;
                    genericCount++;
                    continue;
                }

                // A type that is neither GENERIC nor SPECIFIC adds to neither count.
                AutomapConstants.MetaType type = ChangeList.getNodeType(orgNode);
                if (type == AutomapConstants.MetaType.GENERIC)
                    genericCount++;
                else if (type == AutomapConstants.MetaType.SPECIFIC)
                    specificCount++;
            }

            // A cluster whose nodes are all one kind, or neither kind, is consistent and produces
            // no problem.
            if (specificCount == 0 || genericCount == 0)
                continue;

            // Node component with at least one generic and one specific
            NodeTypeComponentProblem ncp =
                    new NodeTypeComponentProblem(component, sinkNode, specificCount, genericCount);
            problemList.add( ncp );
        }

        return problemList;
    }

    /**
     * Nodes that share an id across nodesets must all fall in one cluster. A group is reported
     * once, on the first member whose cluster differs from the first member's. For example, id "x"
     * in two nodesets with assignments 0 and 3 gives one NodeCollectionProblem.
     */
    public List<NodeCollectionProblem> validateUniqueNodeNames(ChangeList changeList,
                                Clustering<OrgNode> nodeClustering) {

        List<NodeCollectionProblem> multiNodeGroupList = new ArrayList<NodeCollectionProblem>();

        // Analyze nodes with identical ids
        Map<String, List<OrgNode>> matrixMultiNodeNameMap = (Map) AutomapUtilities
                .findDuplicateNodeIds((Collection) changeList.getMetaMatrix().getNodesets());
        for (Map.Entry<String, List<OrgNode>> entry : matrixMultiNodeNameMap.entrySet()) {
            // Groups with a single node cannot disagree, so they are skipped.
            if (entry.getValue().size() <= 1)
                continue;

            // Check if this set is consistent, but it should be unless there is a bug
            int clusterAssignment = nodeClustering.getAssignment( entry.getValue().get(0) );

            // If not, then report a problem
            for (OrgNode node : entry.getValue()) {
                if (nodeClustering.getAssignment( node ) != clusterAssignment) {
                    multiNodeGroupList.add( new NodeCollectionProblem(entry.getValue()) );
                    break;
                }
            }
        }

        return multiNodeGroupList;
    }

    /**
     * Each node gets at most one problem, tested in priority order: several actions, then an ADD
     * node with merge out-degree, then a split node with merge in-degree. Degrees come from the
     * given NodeStats.
     */
    public Map<OrgNode, NodeActionProblem> validateNodeActions(NodeStats nodeInfo,
                                              ChangeList changeList) throws Exception {
        Map<OrgNode, ChangeListValidator.NodeActionProblem> problemMap =
                new HashMap<OrgNode, ChangeListValidator.NodeActionProblem>();
        MetaMatrix mergeMetaMatrix = changeList.getMetaMatrix();
        for (OrgNode orgNode : (Iterable<OrgNode>) (Iterable) mergeMetaMatrix.getAllNodes()) {

            // Node is assigned more than one action
            if (ChangeList.hasMultipleNodeActions( orgNode )) {
                problemMap.put( orgNode, NodeActionProblem.NODE_HAS_MULTIPLE_ACTIONS );
            }

            // ADD Nodes cannot have merge edges connecting them to nodes in the graph
            else if ( ChangeList.isAddNode( orgNode ) &&
                    nodeInfo.getOutDegree( orgNode ) > 0 ) {
                problemMap.put( orgNode, NodeActionProblem.ADD_NODE_HAS_OUTDEGREE );
            }

            // Split Nodes
            else if ( ChangeList.isSplitNode( orgNode ) &&
                    nodeInfo.getInDegree( orgNode ) > 0 ) {
                problemMap.put( orgNode, NodeActionProblem.SPLIT_NODE_HAS_INDEGREE);
            }
        }

        return problemMap;
    }

    // Analyze a node component for merge problems based on its split nodes and the merge status
    // of each node
    private MergeProblemType diagnoseComponentMergeProblem(ChangeList changeList,
                        Collection<OrgNode> clusterNodes, NodeStats st)
            throws IllegalArgumentException {

        // Check for invalid split nodes
        MergeProblemType problemType = diagnoseSplitComponentMergeProblem(
                changeList, clusterNodes, st);
        // Split-node problems take precedence, and the status checks run only when the split check
        // returns NONE.
        if (problemType != MergeProblemType.NONE)
            return problemType;

        problemType = MergeProblemType.NONE;
        // CONFLICT ends the scan at once. ON_PATH sets CHAIN_OR_CYCLE and keeps scanning, so a
        // later conflicted node can still raise the result to CONFLICT. The default branch never
        // resets the result.
        for (OrgNode node : clusterNodes) {
            switch ( st.getStatus(node) ) {
            case MERGE_CONFLICTED:
                problemType = MergeProblemType.CONFLICT;
                break;
            case ON_PATH:
                problemType = MergeProblemType.CHAIN_OR_CYCLE;
                break;
            default:
                break;
            }

            if (problemType == MergeProblemType.CONFLICT)
                break;
        }

        return problemType;
    }

    /**
     * With no split nodes the result is NONE, and with more than one it is MULTIPLE_SPLIT_NODES.
     * With exactly one, every edge incident to the cluster must end at that split node, or the
     * result is NON_SINK_SPLIT_NODE.
     */
    private MergeProblemType diagnoseSplitComponentMergeProblem(ChangeList changeList,
            Collection<OrgNode> clusterNodes, NodeStats st)
            throws IllegalArgumentException {

        MergeProblemType problemType = MergeProblemType.NONE;
        int splitNodeCount = 0;
        OrgNode splitNode = null;
        for (OrgNode node : clusterNodes) {
            if (ChangeList.isSplitNode( node )) {
                splitNodeCount++;
                splitNode = node;
            }
        }
        if (splitNodeCount > 1)
            problemType = MergeProblemType.MULTIPLE_SPLIT_NODES;

        // PROBLEM:  an edge incident to the component does not end at its split node
        else if (splitNodeCount == 1) {
            Set<OrgNode> nodeSet = new HashSet<OrgNode>(clusterNodes);
            Collection<Edge> allIncidentEdges =
                    ChangelistUtils.getIncidentEdges(changeList, nodeSet);

            // Scan all incident edges for all cluster
            for (Edge incidentEdge : allIncidentEdges) {
                // Compares object identity against the single split node found above.
                if (incidentEdge.getTargetNode() != splitNode) {
                    problemType = MergeProblemType.NON_SINK_SPLIT_NODE;
                    break;
                }
            }
        }

        return problemType;
    }

    // Check that no node in the change list is merge-conflicted or on a merge path
    public boolean isMergeGraphNormalized(ChangeList changeList) throws Exception {

        // Returns false at the first MERGE_CONFLICTED or ON_PATH node. A metamatrix with no nodes
        // counts as normalized.
        NodeStats st = new NodeStats(changeList);
        MetaMatrix mergeMetaMatrix = changeList.getMetaMatrix();
        for (OrgNode orgNode : (Iterable<OrgNode>) (Iterable) mergeMetaMatrix.getAllNodes()) {
            NodeStatus status = st.getStatus( orgNode );
            if (status == NodeStatus.MERGE_CONFLICTED ||
                status == NodeStatus.ON_PATH)
                return false;
        }

        return true;
    }

    /**
     * Check whether the described node could serve as a sink node: it does not exist yet,
     * is a split node, or already is a sink node.
     */
    public boolean isPotentialSinkNode(ChangeList changeList, NodeInfo nodeInfo) {
        // A lookup that throws is treated as not a potential sink. A null node means the node does
        // not exist yet, so it may be created as a sink.
        try {
            OrgNode orgNode = changeList.getNode( nodeInfo );
            if ( orgNode == null )
                return true;

            if ( ChangeList.isSplitNode( orgNode ) )
                return true;

            return ChangelistUtils.isSinkNode( orgNode );
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Retrieve a sink node from the metamatrix in this change list or create a new node
     * in the metamatrix.  It will be a SINK node for this change list
     */
    public OrgNode getOrCreateSinkNode(ChangeList changeList, NodeInfo nodeInfo) {
        // The node is converted to a sink even when it already existed, which satisfies the sink
        // check in resolveComponent.
        OrgNode sinkNode = changeList.getOrCreateNode( nodeInfo.nodesetType,
                nodeInfo.nodesetId, nodeInfo.id );
        ChangelistUtils.convertToSinkNode( sinkNode );
        return sinkNode;
    }

    /**
     * Replace all merge edges of the mergeNode with a single merge edge into the sinkNode,
     * reconnecting split nodes to the sink
     */
    private MergeProblemType attachNodeOnlyToSink(ChangeList changeList,
                                      OrgNode mergeNode, OrgNode sinkNode) throws Exception {

        // If sinkNode is not a sink, nothing is changed and CHAIN_OR_CYCLE is returned. Otherwise
        // every merge edge at mergeNode is removed, and any edge to or from a split node is
        // recreated through the sink. For example, S(split)→M and M→T become S→sink and M→sink.
        // Only the result of the final M→sink edge is returned.
        MergeProblemType problemType = MergeProblemType.NONE;

        // Sink nodes are guaranteed to have no outgoing edges
        if ( ChangelistUtils.isSinkNode( sinkNode )) {

            // Delete all the edges connected to this merge node
            for (Edge onlyEdge : (Collection<Edge>) (Collection) mergeNode.getIncidentEdges()) {
                // Each edge is removed from the graph that owns it, since merge edges can live in
                // different graphs.
                Graph onlyGraph = onlyEdge.getGraph();
                onlyGraph.removeEdge( onlyEdge );

                // Check if this edge is connected to a split node
                if ( ChangeList.isSplitNode( onlyEdge.getSourceNode() ) )
                    safeGetOrCreateMergeEdge( changeList, onlyEdge.getSourceNode(), sinkNode );
                else if ( ChangeList.isSplitNode( onlyEdge.getTargetNode() ) )
                    safeGetOrCreateMergeEdge( changeList, sinkNode, onlyEdge.getTargetNode() );
            }

            // Add a merge edge to the sink node
            problemType = safeGetOrCreateMergeEdge( changeList, mergeNode, sinkNode );
        }
        else
            problemType = MergeProblemType.CHAIN_OR_CYCLE;

        return problemType;
    }

    /**
     * Create the merge edge from src to tgt unless validateMergeEdge reports a problem.
     */
    private MergeProblemType safeGetOrCreateMergeEdge(ChangeList changeList,
                                    OrgNode src, OrgNode tgt) {

        // The graph is chosen from the two endpoints. The edge is created only when the check
        // returns NONE. On CONFLICT or CHAIN_OR_CYCLE the graph is left unchanged and the problem
        // is returned.
        Graph mergeGraph = changeList.getOrCreateMergeGraph( src, tgt );
        MergeProblemType problemType = validateMergeEdge( mergeGraph, src, tgt );
        if (problemType == MergeProblemType.NONE) {
            mergeGraph.createEdge( src, tgt );
        }
        return problemType;
    }


    // Attach all of the nodes in a component into a single SINK node
    // Create a sink node in the change list
    public MergeProblemType resolveComponent(ChangeList changeList,
                                             Collection<OrgNode> problemComponent, NodeInfo sinkNodeInfo) {

        // The sink is found or created, and converted, before any edges change, so the overload
        // below does not reject it.
        OrgNode sinkNode = getOrCreateSinkNode( changeList, sinkNodeInfo );
        MergeProblemType problemType = MergeProblemType.NONE;
        try {
            problemType = resolveComponent(changeList, problemComponent, sinkNode);
        } catch (Exception e) {

            // Should not really happen since we call getOrCreateSinkNode to make
            // sure that all nodes are sink nodes
            problemType = MergeProblemType.CHAIN_OR_CYCLE;
            e.printStackTrace();
        }
        return problemType;
    }

    /**
     * Throws unless sinkNode is a sink. It stops at the first node that returns a problem, and
     * nodes already reattached before that stay changed.
     */
    public MergeProblemType resolveComponent(ChangeList changeList,
                            Collection<OrgNode> problemComponent, OrgNode sinkNode) throws Exception {

        // Make sure that we have a sink node
        if (! ChangelistUtils.isSinkNode(sinkNode) )
            throw new Exception("The given node is not a sink node.");

        MergeProblemType problemType = MergeProblemType.NONE;
        // Build edges for all nodes to this SINK node
        for (OrgNode node : problemComponent) {
            // Skipping the sink keeps it from getting a merge edge to itself.
            if (node == sinkNode)
                continue;

            // Attach all forward connections from this node to the SINK node
            problemType = attachNodeOnlyToSink(changeList, node, sinkNode);
            if (problemType != MergeProblemType.NONE)
                break;
        }

        return problemType;
    }

    public void resolveComponentNodeType(NodeStats st, Collection<OrgNode> problemComponent,
                               AutomapConstants.MetaType nodeType) {

        for (OrgNode orgNode : problemComponent) {
            // Clearing first makes the new type replace, rather than add to, whatever types the
            // node had.
            ChangeList.clearNodeType(orgNode);
            ChangeList.setNodeType(orgNode, nodeType);
        }
    }

    public enum SplitNodeProblem {
        SPLIT_NODE_HAS_INDEGREE,
        SPLIT_TARGET_NODE_HAS_OUTDEGREE
    }

    /**
     * The label is what toString shows, and NONE is the value the validators use for no problem.
     */
    public enum  MergeProblemType {

        CONFLICT("Conflict"),
        CHAIN_OR_CYCLE("Chain or Cycle"),
        SPLIT_ERROR("Split Error"),
        MULTIPLE_SPLIT_NODES("Multiple Split Nodes"),
        NON_SINK_SPLIT_NODE("Non-Sink Split Node"),
        NONE("None");
        private String label;
        MergeProblemType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * The component's nodes are copied into a private list, so later changes to the cluster set do
     * not affect it, and removeNodes trims only that copy.
     */
    public static class MergeProblem {
        private MergeProblemType problemType;
        private List<OrgNode> componentNodes = new ArrayList<OrgNode>();

        public MergeProblem(MergeProblemType problemType) {
            this.problemType = problemType;
        }

        public MergeProblem(MergeProblemType problemType, Collection<OrgNode> componentNodes) {
            this.problemType = problemType;
            this.componentNodes.addAll( componentNodes );
        }

        public MergeProblemType getType() {
            return problemType;
        }
        public List<OrgNode> getNodes() {
            return componentNodes;
        }

        @Override
        public String toString() {

            StringBuilder builder = new StringBuilder();
            // For example, a CONFLICT over three nodes prints "Conflict : 3 nodes", using the enum
            // label.
            builder.append(problemType+" : " + componentNodes.size()+ " nodes");
            return builder.toString();
        }

        public void removeNodes(List<OrgNode> nodeList) {
            componentNodes.removeAll( nodeList );
        }
    }

    public enum NodeActionProblem {
        NODE_HAS_MULTIPLE_ACTIONS,
        ADD_NODE_HAS_OUTDEGREE,
        SPLIT_NODE_HAS_INDEGREE
    }

    public enum NodeTypeProblem {
        NODE_HAS_MULTIPLE_CURRENT_NODE_TYPES,
        NODE_HAS_MULTIPLE_NEW_NODE_TYPES
    }

    /**
     * Adds NodeTypeStats and an isolate flag to a node collection. Only the toString text depends
     * on the flag.
     */
    public static class NodesetComponentProblem extends NodeCollectionProblem {

        private final NodeTypeStats stats;
        final boolean isIsolateCluster;

        public NodesetComponentProblem(Set<OrgNode> componentNodes, NodeTypeStats st,
                                       boolean isIsolateCluster) {
            super(componentNodes);
            this.stats = st;
            this.isIsolateCluster = isIsolateCluster;
        }

        public boolean isIsolateCluster() {
            return isIsolateCluster;
        }

        public NodeTypeStats getStats() {
            return stats;
        }

        @Override
        public String toString() {

            StringBuilder builder = new StringBuilder();
            if (isIsolateCluster)
                builder.append("Isolate Cluster: " + getNodes().size() + " nodes");
            else
                builder.append("Cluster - "+ getNodes().size() + " nodes");
            return builder.toString();
        }

    }

    public static class NodeCollectionProblem {
        private final Set<OrgNode> componentNodes;
        public NodeCollectionProblem(Collection<OrgNode> nodeCollection) {
            // Copying into a HashSet collapses duplicates, so a list with a repeated node reports
            // it once.
            componentNodes = new HashSet<OrgNode>(nodeCollection);
        }

        @Override
        public String toString() {

            StringBuilder builder = new StringBuilder();
            builder.append("Cluster - "+ getNodes().size() + " nodes");
            return builder.toString();
        }

        public Collection<OrgNode> getNodes() {
            return componentNodes;
        }
    }

    /**
     * The isolate constructor leaves sinkNode null and both counts zero. The other constructor
     * keeps the given set itself, without copying it, along with the sink and counts.
     */
    public static class NodeTypeComponentProblem {

        Set<OrgNode> componentNodes;
        OrgNode sinkNode;

        int specificCount;
        int genericCount;

        final boolean isIsolateCluster;

        public NodeTypeComponentProblem(Set<OrgNode> componentNodes,
                                        OrgNode sinkNode, int specifics, int generics) {
            this.componentNodes = componentNodes;
            this.sinkNode = sinkNode;
            this.specificCount = specifics;
            this.genericCount = generics;
            this.isIsolateCluster = false;
        }

        public NodeTypeComponentProblem(Set<OrgNode> componentNodes) {
            this.componentNodes = componentNodes;
            this.isIsolateCluster = true;
        }

        public boolean isIsolateCluster() {
            return isIsolateCluster;
        }

        @Override
        public String toString() {

            StringBuilder builder = new StringBuilder();
            if (isIsolateCluster)
                builder.append("Isolate Cluster: " + componentNodes.size() + " nodes");
            else
                builder.append("Cluster - "+ componentNodes.size()
                    + " nodes: "+ specificCount + " specific, " + genericCount + " generic");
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
     * Stores the cluster set itself. sinkNode may be null when no sink preceded the deleted node
     * in the scan.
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
            builder.append("Cluster: "+ componentNodes.size() + " nodes");
            return builder.toString();
        }

        public Collection<OrgNode> getNodes() {
            return componentNodes;
        }

        public OrgNode getSinkNode() {
            return sinkNode;
        }
   }
}
