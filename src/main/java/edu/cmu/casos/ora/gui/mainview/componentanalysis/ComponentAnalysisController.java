package edu.cmu.casos.ora.gui.mainview.componentanalysis;

import edu.cmu.casos.measures.incremental.IncrementalConnectedComponents;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers that find connected components in a meta-network and build, keep or remove the
 * nodes of those components.
 */
public class ComponentAnalysisController {

    /**
     * Nodes in the chosen nodesets are joined by each link of the chosen graphs; components of
     * size one become isolates.
     */
    public static Components computeComponents(MetaMatrix metaMatrix, Collection<Nodeset> nodesets, Collection<Graph> graphs) {
        NodeMap nodeMap = new NodeMap(nodesets);
        final IncrementalConnectedComponents incrementalConnectedComponents = new IncrementalConnectedComponents(nodeMap.size());

        for (Graph graph : graphs) {
            for (final Edge edge : graph.getLinks()) {
                // Each endpoint must belong to one of the nodesets; the index is otherwise used
                // unchecked by union.
                Integer sourceIndex = nodeMap.getIndex(edge.getSourceNode());
                Integer targetIndex = nodeMap.getIndex(edge.getTargetNode());
                incrementalConnectedComponents.union(sourceIndex, targetIndex);
            }
        }

        final Components components = new Components(metaMatrix);
        for (List<Integer> compList : incrementalConnectedComponents.getNonIsolateComponents()) {
            List<OrgNode> orgNodeList = new ArrayList<OrgNode>();
            for (Integer index : compList) {
                orgNodeList.add(nodeMap.getNode(index));
            }
            components.addComponent(orgNodeList);
        }
        for (Integer index : incrementalConnectedComponents.getIsolates()) {
            components.addIsolate(nodeMap.getNode(index));
        }
        components.setNodesets(nodesets);
        return components;
    }

    /**
     * The submatrix keeps the given nodes, edges with both ends among them in graphs, edges with
     * either end among them in anyGraph, and those extra endpoints.
     */
    public static MetaMatrix createComponentMetaMatrix(MetaMatrix metaMatrix, Collection<Graph> graphs, Collection<Graph> anyGraph, Collection<OrgNode> nodes) {
        // Given a set of nodes, find all strictly incident edges and any-incident edges
        // in the input graph and all the union of the endpoints.
        IncidentElements incidentElements = computeIncidentElements(new HashSet<OrgNode>(nodes), graphs, anyGraph);
        return MetaMatrix.getSubMatrix(metaMatrix, incidentElements.nodes, incidentElements.edges);
    }

    public static MetaMatrix createComponentMetaMatrix(MetaMatrix metaMatrix, Collection<Graph> graphs, List<OrgNode> nodes) throws Exception {
        return createComponentMetaMatrix(metaMatrix, graphs, new ArrayList<Graph>(), nodes);
    }

    public static class IncidentElements {
        public final Set<OrgNode> nodes = new THashSet<OrgNode>();
        public final Set<Edge> edges = new THashSet<Edge>();
    }

    /**
     * Given a set of nodes, finds incident elements in a meta-network induced by a set of strictIncidenceGraphs and
     * anyIncidenceGraphs
     * @param nodes the subset of nodes for which we want to find incident elements
     * @param strictIncidenceGraphs graphs for which the group node set needs to include all edge endpoints
     * @param anyIncidenceGraphs graphs for which the group node set needs to include at least one edge endpoint.
     *
     * @return set of nodes and edges that are incident to the node subset based on strictIncidenceGraphs and anyIncidenceGraphs
     */
    public static IncidentElements computeIncidentElements(Set<OrgNode> nodes, Collection<Graph> strictIncidenceGraphs, Collection<Graph> anyIncidenceGraphs) {
        // A node of the subset with no incident edge still remains in the result.
        final IncidentElements incidentElements = new IncidentElements();

        // initialize node set with the subset of provided nodes.
        incidentElements.nodes.addAll(nodes);

        // Find all edges for which both endpoints are in the nodeset (conn != empty) and remember resulting endpoints
        // in nodeSet
        addIncidentElements(incidentElements, nodes, strictIncidenceGraphs, true);
        // Find all edges for which at least one of the endpoints is in the nodeset. Add the other endpoint to the node set.

        addIncidentElements(incidentElements, nodes, anyIncidenceGraphs, false);

        return incidentElements;
    }

    /**
     * In strict mode an edge counts only if both ends are in nodes; otherwise one end is enough,
     * and the other end joins the result.
     */
    private static void addIncidentElements(IncidentElements incidentElements, Set<OrgNode> nodes, Collection<Graph> strictIncidenceGraphs, boolean strict) {
        for (Graph graph : strictIncidenceGraphs) {
            for (Edge edge : graph.getLinks()) {
                OrgNode sourceNode = edge.getSourceNode();
                OrgNode targetNode = edge.getTargetNode();

                boolean sourceContained = nodes.contains(sourceNode);
                boolean targetContained = nodes.contains(targetNode);
                boolean include;
                if (strict) {
                    include = sourceContained && targetContained;
                } else {
                    // any incidence
                    include = sourceContained || targetContained;
                }
                if (include) {
                    incidentElements.edges.add(edge);
                    if (!sourceContained) {
                        incidentElements.nodes.add(sourceNode);
                    }
                    if (!targetContained) {
                        incidentElements.nodes.add(targetNode);
                    }
                }
            }
        }
    }

    /**
     * Removes every node of the meta-network not incident to the components; errors are printed
     * and leave the matrix as it was up to the failure.
     */
    public static void retainOnlyIncidentElements(MetaMatrix metaMatrix, List<List<OrgNode>> components, Collection<Graph> strictIncidenceGraphs, Collection<Graph> anyGraphs) {
        Set<OrgNode> componentNodes = new HashSet<OrgNode>();
        for (List<OrgNode> component : components) {
            componentNodes.addAll(component);
        }
        try {
            IncidentElements incidentElements = computeIncidentElements(componentNodes, strictIncidenceGraphs, anyGraphs);
            Set<OrgNode> nodesToRemove = new THashSet<OrgNode>();
            IteratorUtils.addAll(nodesToRemove, metaMatrix.getAllNodes());
            nodesToRemove.removeAll(incidentElements.nodes);
            metaMatrix.removeNodes(nodesToRemove);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One submatrix per component, sorted largest first and labelled "CC 1", "CC 2"... in that
     * order; a failing component is skipped.
     */
    public static List<MetaMatrix> createPartitionMetaNetworks(MetaMatrix metaMatrix, List<List<OrgNode>> components, Collection<Graph> graphs, Collection<Graph> additionalAnyGraphs) {
        final List<MetaMatrix> metaNetworks = new ArrayList<MetaMatrix>();
        for (List<OrgNode> component : components) {
            try {
                MetaMatrix subMatrix = createComponentMetaMatrix(metaMatrix, graphs, additionalAnyGraphs, component);
                metaNetworks.add(subMatrix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Collections.sort(metaNetworks, new Comparator<MetaMatrix>() {
                    public int compare(MetaMatrix mm1, MetaMatrix mm2) {
                        // Descending by node count; subtraction is fine because counts are not
                        // negative.
                        return mm2.getNodeCount() - mm1.getNodeCount();
                    }
        });
        int componentCounter = 1;
        for (MetaMatrix mm : metaNetworks) {
            mm.setId(mm.getId() + " - CC " + (componentCounter++));
            // Clearing the file name marks the result as a new, unsaved network.
            mm.setFileName("");
        }
        return metaNetworks;
    }

    public static void removeComponents(MetaMatrix metaMatrix, Collection<List<OrgNode>> components, Collection<OrgNode> isolates) {
        List<OrgNode> removals = new ArrayList<OrgNode>();
        for (List<OrgNode> component : components) {
            removals.addAll(component);
        }
        removals.addAll(isolates);
        metaMatrix.removeNodes(removals);
    }
}
