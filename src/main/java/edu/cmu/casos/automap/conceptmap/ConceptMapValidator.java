/*
 * Checks a concept map for merge-edge and node-type problems, and repairs merge components by
 * rewiring their nodes to a single sink node. computeMergeComponents turns the connected
 * components found by Algorithms.computeComponents into a Clustering. The validate methods walk
 * those clusters alongside the per-node statuses of a NodeStats built from the same map, and
 * return objects of the nested problem classes. isValidated chains these checks and stops at the
 * first failure. The repair path goes from resolveComponent to attachNodeOnlyToSink to
 * safeGetOrCreateMergeEdge, where validateMergeEdge decides whether an edge may be added; the
 * validator has no instance fields, so every NodeStats and Clustering is either passed in or
 * rebuilt per call.
 */
package edu.cmu.casos.automap.conceptmap;

import edu.cmu.casos.algorithms.Clustering;
import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.automap.NodeInfo;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.NodeStatus;
import edu.cmu.casos.automap.NodeTypeStats;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ConceptMapValidator provides methods to validate issues with a ConceptMap.
 */
public class ConceptMapValidator {
    public static String COMPONENT_PROPERTY = "Component";
    /**
     * Returns a tokenized representation of the information about the graphs included in a concept map.
     *
     * @param conceptMap
     * @return dataset of node information
     */
    public NodeStats getAllNodeInfo(ConceptMap conceptMap) throws Exception {
        // Each call constructs a new NodeStats from the concept map; nothing is cached between
        // calls.
        return new NodeStats(conceptMap);
    }

    /**
     * Returns false at the first failing check, in this order: any merge-conflicted node, then any
     * component-level merge problem, then any node with several NODE_TYPE values. The first two
     * checks share one NodeStats.
     */
    public boolean isValidated(ConceptMap graphs) throws Exception {
        NodeStats nodeStats = new NodeStats(graphs);

        // #1: Problems merging
        if (! nodeStats.getMergeConflictedNodes().isEmpty()) {
            return false;
        }
        List<MergeProblem> mergeProblems = null;
        // A failure while computing components is printed and counted as not validated instead of
        // being thrown to the caller.
        try {
            mergeProblems = validateNodeMerges(graphs, nodeStats, computeMergeComponents(graphs));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (! mergeProblems.isEmpty()) {
            return false;
        }

        // #2: Problems assigning desired node types
        Map<OrgNode, NodeTypeProblem> nodeTypeProblems = validateNodeTypes(graphs);
        if (! nodeTypeProblems.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Returns a tokenized representation of the information about the graphs included in a concept map.
     *
     * @param conceptMap
     * @return dataset of node information
     */
    public NodeStats getConflictedNodes(ConceptMap conceptMap) throws Exception {
        // Builds the same fresh NodeStats as getAllNodeInfo. As in isValidated, the conflicted
        // nodes are read from it through getMergeConflictedNodes.
        return new NodeStats(conceptMap);
    }

    /**
     * Check for reasons why an edge connecting a and b cannot be created.
     *
     * @return a non-NONE ProblemType if there is a problem with an a, b merge
     */
    public MergeProblemType validateMergeEdge(Graph graph, OrgNode a, OrgNode b) {
        // An existing a→b edge is accepted before the degree checks, so validating an edge that is
        // already present never reports a problem.
        if (graph.getLink(a, b) != null) {
            return MergeProblemType.NONE;
        }

        else if (ConceptMapUtils.getOutDegree(a) > 0) {
            return MergeProblemType.CONFLICT;
        }

        else if (ConceptMapUtils.getOutDegree(b) > 0) {
            return MergeProblemType.CHAIN_OR_CYCLE;
        }
        else {
            return MergeProblemType.NONE;
        }
    }


    /**
     * Computes a Clustering representing the components implied by the ConceptMap's merge edges. This is a convenient
     * way to organize information about mergeable nodes.
     *
     * @param conceptMap
     * @return the clustering
     */
    public Clustering<OrgNode> computeMergeComponents(ConceptMap conceptMap) throws Exception {
        // Compute the components of the meta-matrix
        MetaMatrix mm = conceptMap.getMetaMatrix();
        // Components are computed over the whole metamatrix. An unsuccessful result becomes an
        // exception carrying the library's error message.
        Algorithms.MeasureValue results = Algorithms.computeComponents(mm, true);
        if (! results.success) {
            throw new Exception(results.errorMessage);
        }

        // The Clustering constructor receives graphLevel + 1, so a graphLevel of 4.0 gives 5. Each
        // node's value, cast to int, is the cluster it is assigned to.
        Clustering<OrgNode> clustering = new Clustering<>((int) results.graphLevel + 1);
        for(Algorithms.NodeSetValue nodeSetValue: results.nodeLevel) {
            // Results are keyed by nodeset name, so each name must resolve to a nodeset of this
            // metamatrix; otherwise the method stops with an exception.
            Nodeset nodeset = mm.getNodeset(nodeSetValue.name);
            if (nodeset == null) {
                throw new Exception("Could not find the nodeset from the clustering output: " + nodeSetValue.name);
            }

            // ids and values are parallel arrays: ids[i] is looked up in the nodeset, and
            // values[i], truncated to int, gives its component.
            for (int i = 0; i < nodeSetValue.ids.length; i++) {
                clustering.assign(nodeset.getNode(nodeSetValue.ids[i]), (int) nodeSetValue.values[i]);
            }
        }
        return clustering;
    }

    /**
     * Convenience function for computing new merge components then validating problems.
     * @param graphs
     * @return a list of merge problems
     * @throws Exception
     */
    public List<MergeProblem> validateNodeMerges(ConceptMap graphs) throws Exception {
        // Components and statuses are both built from the current map state, and any exception
        // from either propagates.
        Clustering<OrgNode> clustering = computeMergeComponents(graphs);
        NodeStats nodeStats = new NodeStats(graphs);
        List<MergeProblem> mergeProblems = validateNodeMerges(graphs, nodeStats, clustering);
        return mergeProblems;
    }

    /**
     * Checks the merge components for problems such as merge conflicts or merge chains.
     *
     * @param conceptMap
     * @param nodeStats
     * @param mergeComponents
     * @return a list of merge problems
     */
    public List<MergeProblem> validateNodeMerges(ConceptMap conceptMap, NodeStats nodeStats,
                                                             Clustering<OrgNode> mergeComponents) throws Exception {
        List<MergeProblem> mergeProblems = new ArrayList<>();

        // Each component yields at most one MergeProblem holding all of its nodes. Components
        // without a problem are omitted, so an empty list means no merge issues.
        for (Set<OrgNode> mergeComponent: mergeComponents.getClusters()) {
            MergeProblemType problemType = diagnoseComponentMergeProblem(conceptMap, mergeComponent, nodeStats);
            if (problemType != MergeProblemType.NONE) {
                mergeProblems.add(new MergeProblem(problemType, mergeComponent));
            }
        }

        return mergeProblems;
    }

    /**
     * Find other problems in node instances.
     *
     * @param conceptMap
     * @return the nodes with node type problems
     */
    public Map<OrgNode, NodeTypeProblem> validateNodeTypes(ConceptMap conceptMap) {
        Map<OrgNode, NodeTypeProblem> problems = new HashMap<>();

        // Each node gives at most one map entry. An empty map means every node has zero or one
        // NODE_TYPE value, since a missing property counts as not multiple.
        for (OrgNode node: conceptMap.getMetaMatrix().getAllNodes()) {
            // Check for multiple node types (not just specific and generic)
            if (ConceptPropertyUtils.hasMultipleNodeTypes(node)) {
                problems.put(node, NodeTypeProblem.NODE_HAS_MULTIPLE_NEW_NODE_TYPES);
            }
        }

        return problems;
    }

    /**
     * The status that nodeStats gives each component's first node decides which of two checks that
     * component gets. Components with no issue add nothing to the result.
     */
    public List<NodeTypeComponentProblem> validateComponentNodeTypes(ConceptMap conceptMap, NodeStats nodeStats,
                                                                     Clustering<OrgNode> mergeComponents) {
        List<NodeTypeComponentProblem> problems = new ArrayList<>();

        /**
         * For each component, report isolate nodes with multiple node types, and clusters that
         * mix specific and generic node types.
         */
        for (Set<OrgNode> component: mergeComponents.getClusters()) {
            // Empty
            if (component.isEmpty()) {
                continue;
            }
            // Assume an isolate cluster if the first-encountered node is an isolate, otherwise assume a mixed cluster
            else if (nodeStats.getStatus(component.iterator().next()) == NodeStatus.ISOLATE) {
                // Isolate branch: only nodes carrying more than one NODE_TYPE value are collected,
                // and they are reported as one problem without a sink or counts. Which node comes
                // first depends on the set's iteration order.
                Set<OrgNode> sourceNodeConflicts = new HashSet<>();
                for (OrgNode node: component) {
                    // Check for multiple node types (not just specific and generic)
                    if (ConceptPropertyUtils.hasMultipleNodeTypes(node)) {
                        sourceNodeConflicts.add(node);
                    }
                }
                if (sourceNodeConflicts.size() > 0) {
                    problems.add(new NodeTypeComponentProblem(sourceNodeConflicts));
                }
            }
            else {
                // Mixed branch: sink ends up as the last SINK-status node seen, or stays null if
                // there is none.
                OrgNode sink = null;
                int specificSourceCount = 0;
                int genericSourceCount = 0;
                for (OrgNode node: component) {
                    NodeStatus nodeStatus = nodeStats.getStatus(node);
                    if (nodeStatus == NodeStatus.SINK) {
                        sink = node;
                    }
                    // A node with several types counts toward both totals. Example: one
                    // multi-typed node plus one GENERIC node gives specific 1, generic 2, which is
                    // flagged. Nodes whose type parses as neither value count toward neither
                    // total.
                    if (ConceptPropertyUtils.hasMultipleNodeTypes(node)) {
                        specificSourceCount++;
                        genericSourceCount++;
                    }
                    else {
                        AutomapConstants.MetaType sourceNodeType = ConceptPropertyUtils.getNodeType(node);
                        if (sourceNodeType == AutomapConstants.MetaType.GENERIC) {
                            genericSourceCount++;
                        }
                        else if (sourceNodeType == AutomapConstants.MetaType.SPECIFIC) {
                            specificSourceCount++;
                        }
                    }
                }
                // Only a mix triggers a problem. A component whose nodes are all specific, all
                // generic or all untyped passes.
                if (specificSourceCount > 0 && genericSourceCount > 0) {
                    problems.add(new NodeTypeComponentProblem(component, sink, specificSourceCount, genericSourceCount));
                }
            }
        }

        return problems;
    }

    /**
     * Check for problems with unique node names.
     *
     * @param conceptMap
     * @param mergeComponents
     * @return a list of problems.
     */
    public List<NodeCollectionProblem> validateUniqueNodeNames(ConceptMap conceptMap, Clustering<OrgNode> mergeComponents) {
        List<NodeCollectionProblem> problems = new ArrayList<>();

        // Nodes with the same name must all be in the same component
        Map<String, List<OrgNode>> duplicateNameMap = AutomapUtilities.findDuplicateNodeIds(conceptMap.getMetaMatrix().getNodesets());
        for (Map.Entry<String, List<OrgNode>> duplicateNameNodes: duplicateNameMap.entrySet()) {
            // A name held by a single node needs no check.
            if (duplicateNameNodes.getValue().size() > 1) {
                // Every node of a name is compared with the first node's component. On the first
                // mismatch the whole name group is reported once and the scan moves on. Example:
                // three nodes named x in components 0, 0 and 3 give one problem listing all three.
                int firstComponent = mergeComponents.getAssignment(duplicateNameNodes.getValue().get(0));
                for (OrgNode node: duplicateNameNodes.getValue()) {
                    if (mergeComponents.getAssignment(node) != firstComponent) {
                        problems.add(new NodeCollectionProblem(duplicateNameNodes.getValue()));
                        break;
                    }
                }
            }
        }

        return problems;
    }

    /**
     * Reduces a component to its worst status, where MERGE_CONFLICTED outranks ON_PATH. Later
     * default-status nodes do not reset a CHAIN_OR_CYCLE. Example: statuses ON_PATH, ISOLATE,
     * MERGE_CONFLICTED yield CHAIN_OR_CYCLE, then CONFLICT, and the loop stops.
     */
    private MergeProblemType diagnoseComponentMergeProblem(ConceptMap conceptMap, Collection<OrgNode> nodes,
                                                           NodeStats nodeStats) throws IllegalArgumentException {
        MergeProblemType problem = MergeProblemType.NONE;

        for (OrgNode node : nodes) {
            NodeStatus nodeStatus = nodeStats.getStatus(node);
            switch (nodeStatus) {
                case MERGE_CONFLICTED:
                    problem = MergeProblemType.CONFLICT;
                    break;
                case ON_PATH:
                    problem = MergeProblemType.CHAIN_OR_CYCLE;
                    break;
                default:
                    break;
            }

            // Break early if we have set the strongest possible problem
            if (problem == MergeProblemType.CONFLICT) {
                break;
            }
        }

        return problem;
    }

    /**
     * Applies the same status test as diagnoseComponentMergeProblem, but across all nodes at once.
     * A map with no nodes counts as normalized.
     */
    public boolean isMergeGraphNormalized(ConceptMap conceptMap) throws Exception {
        NodeStats nodeStats = new NodeStats(conceptMap);
        for (OrgNode node: conceptMap.getMetaMatrix().getAllNodes()) {
            NodeStatus nodeStatus = nodeStats.getStatus(node);
            if (nodeStatus == NodeStatus.MERGE_CONFLICTED || nodeStatus == NodeStatus.ON_PATH) {
                return false;
            }
        }

        return true;
    }

    /**
     * A node that does not exist yet counts as a potential sink, since getOrCreateSinkNode can
     * create it. An exception from the lookup, such as one for an invalid NodeInfo, gives false.
     */
    public boolean isPotentialSinkNode(ConceptMap conceptMap, NodeInfo nodeInfo) {
        try {
            OrgNode node = conceptMap.getNode(nodeInfo);
            if (node == null) {
                return true;
            }
            return ConceptMapUtils.isSinkNode(node);
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Gets or creates the node from the NodeInfo's nodeset type, nodeset id and node id, then
     * converts it to a sink even if it already existed.
     */
    public OrgNode getOrCreateSinkNode(ConceptMap conceptMap, NodeInfo nodeInfo) {
        OrgNode node = conceptMap.getOrCreateNode(nodeInfo.nodesetType, nodeInfo.nodesetId, nodeInfo.id);
        ConceptMapUtils.convertToSinkNode(node);
        return node;
    }

    /**
     * Rewires sourceNode so that a merge edge to sinkNode is its only link. If sinkNode is not a
     * sink, nothing changes and CHAIN_OR_CYCLE is returned.
     */
    private MergeProblemType attachNodeOnlyToSink(ConceptMap conceptMap, OrgNode sourceNode, OrgNode sinkNode)
            throws Exception {
        MergeProblemType problem = MergeProblemType.NONE;

        if (ConceptMapUtils.isSinkNode(sinkNode)) {
            // Delete all incident edges of the source node so that it ends up attached only to the sink
            for (Edge edge: sourceNode.getIncidentEdges()) {
                // Each edge is removed through its own graph via getGraph(), so incident edges
                // from different graphs are all dropped. This clears any old outgoing edge that
                // validateMergeEdge would otherwise report as a conflict.
                edge.getGraph().removeEdge(edge);
            }

            // Removal has already happened by the time the edge is validated. If validation still
            // finds a problem, the source is left with no edges.
            problem = safeGetOrCreateMergeEdge(conceptMap, sourceNode, sinkNode);
        }
        else {
            problem = MergeProblemType.CHAIN_OR_CYCLE;
        }

        return problem;
    }

    /**
     * Picks the merge graph for the pair, validates the edge, and creates it only when the check
     * returns NONE. The caller learns the outcome from the returned type.
     */
    private MergeProblemType safeGetOrCreateMergeEdge(ConceptMap conceptMap, OrgNode source, OrgNode target) {
        Graph mergeGraph = conceptMap.getOrCreateMergeGraph(source, target);
        MergeProblemType edgeProblem = validateMergeEdge(mergeGraph, source, target);
        if (edgeProblem == MergeProblemType.NONE) {
            mergeGraph.createEdge(source, target);
        }
        return edgeProblem;
    }

    public MergeProblemType resolveComponent(ConceptMap conceptMap, Collection<OrgNode> isolateComponent,
                                             NodeInfo mergeTargetInfo) {
        // The sink is obtained or created before any node is rewired, so it remains in the map
        // even when resolution fails later.
        OrgNode mergeTarget = getOrCreateSinkNode(conceptMap, mergeTargetInfo);

        MergeProblemType edgeProblem = MergeProblemType.NONE;
        try {
            edgeProblem = resolveComponent(conceptMap, isolateComponent, mergeTarget);
        }
        catch (Exception e) {
            edgeProblem = MergeProblemType.CHAIN_OR_CYCLE;
            e.printStackTrace();
        }

        return edgeProblem;
    }

    public MergeProblemType resolveComponent(ConceptMap conceptMap, Collection<OrgNode> isolateComponent, OrgNode mergeTarget)
            throws Exception {
        // Enforces the precondition that nodes are attached only to a sink. A non-sink target is
        // rejected before any edge is touched.
        if (! ConceptMapUtils.isSinkNode(mergeTarget)) {
            throw new Exception("The given node is not a sink node.");
        }

        // Attach each node to the sink, stopping at the first problem
        MergeProblemType edgeProblem = MergeProblemType.NONE;
        for (OrgNode node : isolateComponent) {
            // The target may itself belong to the component, so linking it to itself is skipped.
            if (node == mergeTarget) {
                continue;
            }

            edgeProblem = attachNodeOnlyToSink(conceptMap, node, mergeTarget);
            // Nodes handled before the failing one stay rewired, with no rollback. The result is
            // the failing node's problem type.
            if (edgeProblem != MergeProblemType.NONE) {
                break;
            }
        }

        return edgeProblem;
    }

    /**
     * Clears and then sets NODE_TYPE on each node, so earlier values, including multiple ones, are
     * not kept next to newType. With null or MetaType.NONE, setNodeType adds nothing, so the nodes
     * are left untyped.
     */
    public void resolveComponentNodeType(NodeStats nodeStats, Collection<OrgNode> component, AutomapConstants.MetaType newType) {
        for (OrgNode node: component) {
            // Clear any previous node type in case there are multiple
            ConceptPropertyUtils.clearNodeType(node);

            // Set the node type to the new value
            ConceptPropertyUtils.setNodeType(node, newType);
        }
    }

    /**
     * Holds a component together with its sink node. The set is stored as given, not copied, and
     * toString reports only its size.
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
            StringBuilder sb = new StringBuilder();
            sb.append("Cluster: " + componentNodes.size() + " nodes");
            return sb.toString();
        }

        public Collection<OrgNode> getNodes() {
            return this.componentNodes;
        }

        public OrgNode getSinkNode() {
            return sinkNode;
        }
    }

    /**
     * Adds type statistics and an isolate flag to a node collection. The superclass constructor
     * copies the nodes into a new set.
     */
    public static class NodesetComponentProblem extends NodeCollectionProblem {
        private final NodeTypeStats stats;
        final boolean isIsolateCluster;

        public NodesetComponentProblem(Set<OrgNode> isolateNodes, NodeTypeStats stats, boolean isIsolateCluster) {
            super(isolateNodes);
            this.stats = stats;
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
            StringBuilder sb = new StringBuilder();
            // The two cluster kinds differ only in their label. Example: four isolate nodes print
            // as "Isolate Cluster: 4 nodes".
            if (this.isIsolateCluster) {
                sb.append("Isolate Cluster: " + super.getNodes().size() + " nodes");
            } else {
                sb.append("Cluster - " + super.getNodes().size() + " nodes");
            }
            return sb.toString();
        }
    }
    /**
     * Base holder for a group of nodes, as produced by validateUniqueNodeNames.
     */
    public static class NodeCollectionProblem {
        /** nodes involved in the problem */
        private final Set<OrgNode> componentNodes;

        public NodeCollectionProblem(Collection<OrgNode> componentNodes) {
            // Copying into a new HashSet separates the problem from the caller's collection and
            // collapses duplicates.
            this.componentNodes = new HashSet<>(componentNodes);
        }

        public String toString() {
            return "Cluster - " + componentNodes.size() + " nodes";
        }

        public Collection<OrgNode> getNodes() {
            return componentNodes;
        }
    }

    /**
     * Describes either a mixed specific/generic component with its sink and counts, or a set of
     * isolate nodes that hold several types.
     */
    public static class NodeTypeComponentProblem {
        Set<OrgNode> componentNodes; // sources and sink
        OrgNode sinkNode;
        int specificCount;
        int genericCount;
        final boolean isIsolateCluster;

        public NodeTypeComponentProblem(Set<OrgNode> componentNodes, OrgNode sinkNode, int specificCount, int genericCount) {
            this.componentNodes = componentNodes;
            this.sinkNode = sinkNode;
            this.specificCount = specificCount;
            this.genericCount = genericCount;
            this.isIsolateCluster = false;
        }

        /**
         * Isolate form: sinkNode stays null and both counts stay 0, and toString leaves them out.
         */
        public NodeTypeComponentProblem(Set<OrgNode> isolateConflictedNodes) {
            this.componentNodes = isolateConflictedNodes;
            this.isIsolateCluster = true;
        }

        public boolean isIsolateCluster() {
            return isIsolateCluster;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (this.isIsolateCluster) {
                sb.append("Isolate Cluster: " + componentNodes.size() + " nodes");
            } else {
                // Example: "Cluster - 5 nodes: 2 specific, 3 generic". The counts can add up to
                // more than the size, because a multi-typed node counts toward both.
                sb.append("Cluster - " + componentNodes.size() + " nodes: " + specificCount + " specific, " + genericCount + " generic");
            }
                return sb.toString();
        }

        public Collection<OrgNode> getNodes() {
            return this.componentNodes;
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
     * Represents a merge problem in discrete form that can be easily parsed.
     */
    public static class MergeProblem {
        /** type of problem to be resolved */
        private MergeProblemType problemType;

        /** list of nodes in the merge cluster */
        private List<OrgNode> componentNodes = new ArrayList<>();

        public MergeProblem(MergeProblemType mergeProblemType) {
            problemType = mergeProblemType;
        }

        /**
         * The component is copied into this list, so later changes to the clustering's sets do not
         * alter the problem.
         */
        public MergeProblem(MergeProblemType mergeProblemType, Collection<OrgNode> mergeComponent) {
            problemType = mergeProblemType;
            componentNodes.addAll(mergeComponent);
        }

        public MergeProblemType getType() {
            return problemType;
        }

        public List<OrgNode> getNodes() {
            return componentNodes;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            // problemType is concatenated through its label, for example "Conflict : 3 nodes".
            sb.append(problemType + " : " + componentNodes.size() + " nodes");
            return sb.toString();
        }

        public void removeNodes(List<OrgNode> capabilities) {
            // Removes every listed node from this problem; nodes not in the list are ignored.
            componentNodes.removeAll(capabilities);
        }
    }

    public enum NodePropertyProblem {
        NODE_HAS_MULTIPLE_PROPERTY_VALUES
    }

    public enum NodeTypeProblem {
        NODE_HAS_MULTIPLE_CURRENT_NODE_TYPES,
        NODE_HAS_MULTIPLE_NEW_NODE_TYPES
    }

    /**
      * ConflictTypes representable in a human-readable format and also easy to parse using an enum.
      */
     public enum MergeProblemType {
         /**
          * diagnoseComponentMergeProblem lets CONFLICT override CHAIN_OR_CYCLE, and NONE means no
          * problem.
          */
         CONFLICT("Conflict"),
         CHAIN_OR_CYCLE("Chain or Cycle"),
         NONE("None");

         private String label;
         MergeProblemType(String label) {
             this.label = label;
         }

         /**
          * Returns the readable label instead of the constant name, so output shows "Chain or
          * Cycle" rather than CHAIN_OR_CYCLE.
          */
         public String toString() {
             return label;
         }
     }
}
