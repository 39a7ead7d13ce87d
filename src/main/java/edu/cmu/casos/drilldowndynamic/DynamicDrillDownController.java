/*
 * Traces how something spreads through a chosen network across the keyframes of a dynamic
 * meta-network and records each step as a small meta-matrix. buildTimeTrackerMetaMatrix walks the
 * keyframes in list order. It seeds a set of discovered nodes from the start ids, then follows
 * outgoing edges of the propagation graph from those nodes. For each keyframe that yields links,
 * it adds one graph linking a single "Message" node to the agents reached. The static helpers
 * gather graphs and nodes across all keyframes, de-duplicated and sorted by id, to fill selection
 * lists.
 */
package edu.cmu.casos.drilldowndynamic;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DynamicDrillDownController {
    /**
     * Ids looked up among the propagation graph's source nodes to start the trace. The setter
     * stores the given set itself, so later changes the caller makes to that set are seen here.
     */
    private Set<String> startNodeIds = new HashSet<>();
    private String propagationGraphId;
    /**
     * When this set is empty, isPropagator accepts every target id.
     */
    private Set<String> propagatorIds = new HashSet<>();
    /**
     * Nodes reached so far. Each build clears it, and it grows as links are created.
     */
    private final Set<String> discoveredNodeIds = new HashSet<>();
    /**
     * Holds one date per time-period graph, in the order the graphs were created, so index i of
     * getDates matches the i-th graph added.
     */
    private final List<Date> graphDates = new ArrayList<>();

    public Set<String> getStartNodeIds() {
        return startNodeIds;
    }

    public void setStartNodeIds(Set<String> startNodeIds) {
        this.startNodeIds = startNodeIds;
    }

    public String getPropagationGraphId() {
        return propagationGraphId;
    }

    public void setPropagationGraphId(String propagationGraphId) {
        this.propagationGraphId = propagationGraphId;
    }

    public Set<String> getPropagatorIds() {
        return propagatorIds;
    }

    public void setPropagatorIds(Set<String> propagatorIds) {
        this.propagatorIds = propagatorIds;
    }

    public List<Date> getDates(){
    	return this.graphDates;
    }
    
    /**
     * Example with start node A. Keyframe 1 contains A, so graph t1 gets Message→A. Keyframe 2 has
     * edges A→B and A→C, so graph t2 gets Message→B and Message→C, and discovered becomes {A,B,C}.
     * Targets already discovered are linked again in later keyframes.
     */
    public MetaMatrix buildTimeTrackerMetaMatrix(DynamicMetaNetwork dynamicMetaNetwork) throws DuplicateNodesetException, DuplicateGraphException {
        // Clearing both collections lets the same controller be run repeatedly without earlier
        // results leaking in.
        discoveredNodeIds.clear();
        graphDates.clear();
        MetaMatrix timeTrackerMetaMatrix = new MetaMatrix();
        Nodeset agentsNodeset = timeTrackerMetaMatrix.createNodeset("Agent", "Agent");
        // Uses a one-node nodeset whose single node is renamed "Message". Node 0 is the source of
        // every time-period edge.
        Nodeset locationsNodeset = timeTrackerMetaMatrix.createNodeset("Location", "Location", 1);
        locationsNodeset.getNode(0).setId("Message");
        Graph timePeriodGraph = null;
        for(MetaMatrix keyframe : dynamicMetaNetwork.getKeyframeList()) {
            // Keyframes that lack the chosen graph add nothing and are skipped.
            Graph propagationGraph = keyframe.getNetwork(getPropagationGraphId());
            if(propagationGraph != null) {
                // Seeding repeats on each keyframe until one produces a graph, that is, until a
                // keyframe's source nodes contain some start node.
                if(timeTrackerMetaMatrix.getGraphCount() == 0) {
                    // Seed the first time period with the start nodes present in this keyframe.
                    for(String startNodeId : getStartNodeIds()) {
                        if(propagationGraph.getSourceNodeClass().getNode(startNodeId) != null) {
                            if(timePeriodGraph == null) {
                                timePeriodGraph = createNewTimePeriodGraph(keyframe.getDate(), timeTrackerMetaMatrix, locationsNodeset, agentsNodeset);
                            }
                            createTimePeriodLink(timePeriodGraph, startNodeId);
                            discoveredNodeIds.add(startNodeId);
                        }
                    }
                } else {
                    Nodeset agentNodeClass = propagationGraph.getSourceNodeClass();
                    List<String> newlyDiscoveredNodeIds = null;
                    boolean firstTargetNode = true;
                    // Targets are first collected in a separate list and merged after the loop,
                    // because adding to discoveredNodeIds while iterating it would throw
                    // ConcurrentModificationException.
                    for(String discoveredNodeId : discoveredNodeIds) {
                        OrgNode propagationGraphNode = agentNodeClass.getNode(discoveredNodeId);
                        if(propagationGraphNode != null) {
                            for(Edge outgoingEdge : propagationGraph.getOutgoingEdges(propagationGraphNode)) {
                                String targetNodeId = outgoingEdge.getTargetId();
                                if(isPropagator(targetNodeId)) {
                                    if(isDiscoveredNode(targetNodeId)) {
                                        if(newlyDiscoveredNodeIds == null) {
                                            newlyDiscoveredNodeIds = new ArrayList<String>();
                                        }
                                        newlyDiscoveredNodeIds.add(targetNodeId);
                                        // firstTargetNode is reset for each keyframe, so a
                                        // keyframe gets exactly one new graph, and only if it
                                        // produces at least one link.
                                        if(firstTargetNode) {
                                            timePeriodGraph = createNewTimePeriodGraph(keyframe.getDate(), timeTrackerMetaMatrix, locationsNodeset, agentsNodeset);
                                            firstTargetNode = false;
                                        }
                                        createTimePeriodLink(timePeriodGraph, targetNodeId);
                                    }
                                }
                            }
                        }
                    }
                    if(newlyDiscoveredNodeIds != null) {
                        discoveredNodeIds.addAll(newlyDiscoveredNodeIds);
                    }
                }
            }
        }
        return timeTrackerMetaMatrix;
    }

    private boolean isDiscoveredNode(String nodeId) {
        return true;
    }

    private boolean isPropagator(String targetNodeLabel) {
        return getPropagatorIds().isEmpty() || getPropagatorIds().contains(targetNodeLabel);
    }

    /**
     * Records the date before creating the graph. Both happen together, which keeps graphDates
     * aligned with the graphs of the meta-matrix.
     */
    private Graph createNewTimePeriodGraph(Date date, MetaMatrix timeTrackerMetaMatrix, Nodeset messagesNodeset, Nodeset agentsNodeset) throws DuplicateGraphException {
        graphDates.add(date);
        // Graph id is the keyframe date in pretty format. Source nodes come from the Message
        // nodeset and target nodes from the agents nodeset.
        return timeTrackerMetaMatrix.createGraph(MetaMatrixFactory.PRETTY_DATE_FORMAT.format(date), messagesNodeset, agentsNodeset);
    }

    private void createTimePeriodLink(Graph timePeriodGraph, String targetNodeId) {
        // Creates the agent node the first time an id is linked, so the agents nodeset holds only
        // ids that were reached.
        timePeriodGraph.createEdge(timePeriodGraph.getSourceNodeClass().getNode(0),
                timePeriodGraph.getTargetNodeClass().getOrCreateNode(targetNodeId));
    }

    public static Set<Graph> getGraphsAcrossTime(DynamicMetaNetwork dynamicMetaNetwork) {
        // Compares by id, so graphs sharing an id across keyframes collapse to the first one
        // added, and the result is ordered by id.
        TreeSet<Graph> operandGraphs = new TreeSet<Graph>(new Comparator<Graph>() {
            public int compare(Graph graph1, Graph graph2) {
                return graph1.getId().compareTo(graph2.getId());
            }
        });
        for(MetaMatrix keyframe : dynamicMetaNetwork.getKeyframeList()) {
            operandGraphs.addAll(keyframe.getGraphList());
        }
        return operandGraphs;
    }

    public static Set<OrgNode> getNodeIdsAcrossTime(DynamicMetaNetwork dynamicMetaNetwork, final String nodeClassId) {
        // As with graphs, nodes with the same id from different keyframes count once and come back
        // sorted by id. Keyframes without the nodeset are skipped.
        TreeSet<OrgNode> nodeIds = new TreeSet<OrgNode>(new Comparator<OrgNode>() {
            public int compare(OrgNode node1, OrgNode node2) {
                return node1.getId().compareTo(node2.getId());
            }
        });
        for(MetaMatrix keyframe : dynamicMetaNetwork.getKeyframeList()) {
            Nodeset nodeClass = keyframe.getNodeClass(nodeClassId);
            if(nodeClass != null) {
                nodeIds.addAll(nodeClass.getNodeList());
            }
        }
        return nodeIds;
    }
}
