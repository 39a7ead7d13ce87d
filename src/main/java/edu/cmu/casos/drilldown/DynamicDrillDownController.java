/*
 * Builds a meta-matrix that records, for each keyframe date of a dynamic network, which agents
 * were reached by spreading along a chosen propagation graph from a set of start nodes. Callers
 * set the start node ids, the propagation graph id and optionally the propagator ids, and then
 * call buildTimeTrackerMetaMatrix. Each time period that adds links gets its own graph, named by
 * the formatted date, and its date is appended to the list returned by getDates. Two static
 * helpers collect graphs and nodes from all keyframes into sets that are sorted by id.
 */
package edu.cmu.casos.drilldown;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.ILink;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DynamicDrillDownController {
    private Set<String> startNodeIds = new HashSet<String>();
    private String propagationGraphId;
    private Set<String> propagatorIds = new HashSet<String>();
    /**
     * The discovered nodes and the dates are cleared at the start of each build, so they describe
     * only the latest result; getDates hands out this live list.
     */
    private final Set<String> discoveredNodeIds = new HashSet<String>();
    private final List<Date> graphDates = new ArrayList<Date>();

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

    public List<Date> getDates() {
        return graphDates;
    }

    public MetaMatrix buildTimeTrackerMetaMatrix(DynamicMetaNetwork network) throws DuplicateNodesetException, DuplicateGraphException {
        discoveredNodeIds.clear();
        graphDates.clear();

        MetaMatrix metaMatrix = new MetaMatrix();
        // createGraph below receives the Location nodeset first and the Agent nodeset second, so
        // each period's links run from the Message node to the agent ids, which are created on
        // demand.
        Nodeset sourceNodeset = metaMatrix.createNodeset("Agent", "Agent");
        Nodeset targetNodeset = metaMatrix.createNodeset("Location", "Location");
        // single node that every time period link starts from
        targetNodeset.addNode("Message");

        Graph graph = null;
        for (MetaMatrix keyframe : network.getKeyframeList()) {
            final Graph propagationGraph = keyframe.getNetwork(getPropagationGraphId());
            if (propagationGraph == null) {
                continue;
            }
            // Until some keyframe contains a start node, no graph exists and each keyframe is
            // checked only for start nodes; a keyframe without any is skipped without creating a
            // period.
            if (metaMatrix.getGraphCount() == 0) {
                for (String startNodeId : getStartNodeIds()) {
                    if (propagationGraph.getSourceNodeset().getNode(startNodeId) != null) {
                        if (graph == null) {
                            graph = createNewTimePeriodGraph(keyframe.getDate(), metaMatrix, targetNodeset, sourceNodeset);
                        }
                        createTimePeriodLink(graph, startNodeId);
                        discoveredNodeIds.add(startNodeId);
                    }
                }
                continue;
            }
            final Nodeset sourceNodeset1 = propagationGraph.getSourceNodeset();
            List<String> agentsRecentlyDiscovered = null;
            // first pass on time period. Search for any new nodes
            boolean first = true;
            // For example, with start {a}, a first keyframe holding a records a; a next keyframe
            // with edges a→b and b→c links only b, because c is reached from b, which is not yet
            // discovered. A third keyframe then links c, and it links b again through a→b.
            for (String agentId : discoveredNodeIds) { // Only nodes discoveredNodeIds at t_i-1, so no self-referencing transmissions at t_i can be missed
                // Take start nodes into account too.
                final OrgNode sourceNode = sourceNodeset1.getNode(agentId);
                // An agent that is missing from this keyframe's source nodeset simply does not
                // spread in this period.
                if (sourceNode == null) {
                    continue;
                }
                for (ILink edge : propagationGraph.getOutgoingEdges(sourceNode)) {
                    String propagatorId = edge.getTargetId();
                    if (isPropagator(propagatorId) && isDiscoveredNode(propagatorId)) {
                        if (agentsRecentlyDiscovered == null) {
                            agentsRecentlyDiscovered = new ArrayList<String>();
                        }
                        // New ids are held back and merged after the loop, both so that they
                        // spread only from the next keyframe onward and so that discoveredNodeIds
                        // is not modified while it is being iterated.
                        agentsRecentlyDiscovered.add(propagatorId);
                        // The graph for a period is created only at its first new link, so
                        // keyframes with no links add no graph and no date.
                        if (first) {
                            graph = createNewTimePeriodGraph(keyframe.getDate(), metaMatrix, targetNodeset, sourceNodeset);
                            first = false;
                        }
                        createTimePeriodLink(graph, propagatorId);
                    }
                }
            }
            if (agentsRecentlyDiscovered != null) {
                discoveredNodeIds.addAll(agentsRecentlyDiscovered);
            }
        }
        return metaMatrix;
    }

    private boolean isDiscoveredNode(String sourceNodeId) {
        // propagatorIds are optional and can be set afterward
        // TODO TBD must this be supported?
        return true; // TODO fill in
    }

    private boolean isPropagator(String propagatorId) {
        // An empty propagator set means every target counts. For example, with {b} set, an edge
        // a→c is ignored.
        return getPropagatorIds().isEmpty() || getPropagatorIds().contains(propagatorId);
    }

    private Graph createNewTimePeriodGraph(Date date, MetaMatrix metaMatrix, Nodeset targetNodeset, Nodeset sourceNodeset) throws DuplicateGraphException {
        // The date is recorded before the graph is created, so the positions in graphDates match
        // the order in which the graphs were created.
        graphDates.add(date);
        final String dateString = MetaDateUtils.createDateString(date);
        return metaMatrix.createGraph(dateString, targetNodeset, sourceNodeset);
    }

    private void createTimePeriodLink(Graph graph, String propagatorId) {
        // Every link starts at node index 0 of the graph's source nodeset, which is the single
        // Message node.
        graph.createEdge(graph.getSourceNodeset().getNode(0), graph.getTargetNodeset().getOrCreateNode(propagatorId));
    }

    /*
     * Constructs a Set of all Graphs across keyframes.
     */
    public static Set<Graph> getGraphsAcrossTime(DynamicMetaNetwork dynamicNetwork) {
        // Graphs are ordered and de-duplicated by id, so a graph id that appears in several
        // keyframes keeps only the first graph added, in keyframe order.
        final TreeSet<Graph> graphs = new TreeSet<Graph>(new Comparator<Graph>() {
            @Override
            public int compare(Graph o1, Graph o2) {
                return o1.getId().compareTo(o2.getId());
            }
        });
        for (MetaMatrix keyframe : dynamicNetwork.getKeyframeList()) {
            graphs.addAll(keyframe.getGraphs());
        }
        return graphs;
    }

    /**
     *
     * @param dynamicNetwork dynamic network
     * @param nodesetId nodeset id
     * @return the union, by node id, of the nodes in the named nodeset for every time period.
     */
    public static Set<OrgNode> getNodeIdsAcrossTime(DynamicMetaNetwork dynamicNetwork, String nodesetId) {
        // Nodes with the same id from different keyframes collapse into the one met first; a
        // keyframe without the named nodeset adds nothing.
        final TreeSet<OrgNode> nodes = new TreeSet<OrgNode>(new Comparator<OrgNode>() {
            @Override
            public int compare(OrgNode o1, OrgNode o2) {
                return o1.getId().compareTo(o2.getId());
            }
        });

        for (MetaMatrix keyframe : dynamicNetwork.getKeyframeList()) {
            final Nodeset nodeset = keyframe.getNodeset(nodesetId);
            if (nodeset != null) {
                IteratorUtils.addAll(nodes, nodeset.getNodes());
            }
        }
        return nodes;
    }
}
