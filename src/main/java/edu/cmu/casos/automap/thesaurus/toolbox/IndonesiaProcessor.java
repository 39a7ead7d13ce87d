package edu.cmu.casos.automap.thesaurus.toolbox;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeAlgorithm;
import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.thesaurus.Thesaurus;
import edu.cmu.casos.automap.thesaurus.ThesaurusFileReader;
import edu.cmu.casos.automap.thesaurus.ThesaurusProblemFileWriter;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Indonesia Specific
 */
public class IndonesiaProcessor {

    /**
     * Counts and nodes gathered by one auto-resolve pass; count is incremented once per resolved
     * duplicate group, not once per merge call.
     */
    public class Result {
        int count = 0;
        final List<OrgNode> nodes = new ArrayList<>();
        String message;
    }

    public IndonesiaProcessor() { }

    /**
     * Auto resolve pairs of duplicate nodes where one is an isolate and the other is an
     * Unknown node whose only outgoing edge points to a node of the isolate's nodeset type.
     * The isolate node is merged with the non-isolate node.
     *
     * @param thesaurus                 Thesaurus
     * @throws Exception
     */
    public Result autoResolveDuplicateNodeIsolates(Thesaurus thesaurus) throws Exception {
        // One MergeAlgorithm instance is reused for every merge in this pass.
        MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();

        Result result = new Result();
        // Node statistics are computed once up front, so isolate checks reflect the graph before
        // any merge in this pass.
        NodeStats nodeStats = new NodeStats(thesaurus);
        Map<String, List<OrgNode>> map = AutomapUtilities.findDuplicateNodeIds(thesaurus.getMetaMatrix());

        for (List<OrgNode> duplicates : map.values()) {
            // Only pairs are handled; groups of three or more duplicates are left unchanged.
            if (duplicates.size() == 2) {
                OrgNode isolateNode = getIsolate(nodeStats, duplicates);
                // With a pair where both are isolates, this returns null, so both isolate and
                // non-isolate must be found for a merge to happen.
                OrgNode nonIsolateNode = getNonIsolate(nodeStats, duplicates);
                if (isolateNode != null && nonIsolateNode != null) {
                    // Non-null only when the non-isolate is an Unknown node with exactly one
                    // outgoing edge.
                    Edge edge = getUniqueSourceEdge(nonIsolateNode);
                    if (edge != null && edge.getTargetNode().getContainer().getNodesetType() == isolateNode.getContainer().getNodesetType()) {
                        // The isolate is the first argument; the node recorded in the result is
                        // the isolate.
                        mergeAlgorithm.run(isolateNode, nonIsolateNode, true);
                        result.count++;
                        result.nodes.add(isolateNode);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Remove any self-loops.
     *
     * @param thesaurus     Thesaurus
     */
    private void removeSelfLoops(Thesaurus thesaurus) {
        List<Edge> selfLoops = new ArrayList<>();
        // Self-loops are collected first and removed afterwards so the edge collection is not
        // modified while it is being iterated.
        for (Edge edge : thesaurus.getMergeEdges()) {
            if (edge.isSelfLoop()) {
                selfLoops.add(edge);
            }
        }

        System.out.println("Removing self-loops: count = " + selfLoops.size());

        for (Edge edge : selfLoops) {
            edge.getGraph().removeEdge(edge);
        }
    }

    /**
     * Auto resolve duplicate nodes:
     * If there is an organization node paired with a location node, then merge them.
     * An ethnic group organization is merged with the location in the other direction.
     * @param thesaurus Thesaurus
     * @return          Result
     */
    public Result autoResolveDuplicateNodes(Thesaurus thesaurus) throws Exception {
        MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();

        Result result = new Result();
        Map<String, List<OrgNode>> map = AutomapUtilities.findDuplicateNodeIds(thesaurus.getMetaMatrix());
        for (List<OrgNode> duplicates : map.values()) {
            // Only pairs are handled; for a pair of two Organization or two Location nodes, one
            // lookup returns null and nothing is merged.
            if (duplicates.size() == 2) {

                OrgNode personNode = getNodesetType(NodesetType.Organization, duplicates);
                OrgNode locationNode = getNodesetType(NodesetType.Location, duplicates);
                if (personNode != null && locationNode != null) {
                    // Counted before the merge, so a merge that throws leaves count one ahead of
                    // the nodes list.
                    result.count++;

                    // Ethnic groups reverse the merge direction: the location is merged into the
                    // organization, and the organization is recorded.
                    if (isEthnicGroup(personNode)) {
                        mergeAlgorithm.run(locationNode, personNode, true);
                        result.nodes.add(personNode);
                    }
                    else {
                        mergeAlgorithm.run(personNode, locationNode, true);
                        result.nodes.add(locationNode);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Auto resolve duplicate nodes:
     * If all non-sink duplicates point to a single neighbor and all sink duplicates share
     * one nodeset type, then merge every duplicate that is not Unknown with that neighbor.
     * @param thesaurus Thesaurus
     * @return          Result
     */
    public Result autoResolveDuplicateNodes2(Thesaurus thesaurus) throws Exception {
        MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();

        Result result = new Result();
        thesaurus.getMetaMatrix().writeToFile(new File("d:/test-write-indonesia.xml"));
        Map<String, List<OrgNode>> map = AutomapUtilities.findDuplicateNodeIds(thesaurus.getMetaMatrix());
        // Sink status is computed once before the loop and is not refreshed after merges made for
        // earlier keys.
        NodeStats nodeStats = new NodeStats(thesaurus);

        for (Map.Entry<String, List<OrgNode>> entry : map.entrySet()) {

            if (entry.getKey().equalsIgnoreCase("Bontolebang")) {
                System.out.println("Found it");
            }

            List<OrgNode> duplicates = entry.getValue();
            /*
             * Find what their outbound links resolve to. This will be the target.
             */
            OrgNode source = null;

            // Collects the nodeset types of sink duplicates; the merge requires exactly one
            // distinct type among them.
            EnumSet<NodesetType> nodesetTypes = EnumSet.noneOf(NodesetType.class);
            for (OrgNode duplicate : duplicates) {
                if (nodeStats.isSinkNode(duplicate)) {
                    nodesetTypes.add(duplicate.getContainer().getNodesetType());
                }
                else {
                    Collection<OrgNode> neighbors = duplicate.getNeighborNodesFromOutgoingEdge();
                    // More than one outgoing neighbor, or a neighbor differing from an earlier
                    // one, disqualifies the whole group, so source is cleared and the scan stops.
                    if (neighbors.size() > 1 || (source != null && source != neighbors.iterator().next())) {
                        source = null;
                        break;
                    }
                    // A non-sink node has at least one outgoing neighbor here, so next() has an
                    // element; with several non-sinks, all must share this neighbor.
                    source = neighbors.iterator().next();
                }
            }

            // A group with no non-sink duplicate leaves source null, and one with no sink leaves
            // the set empty; neither is merged.
            if (source != null && nodesetTypes.size() == 1) {
                for (OrgNode dup : duplicates) {
                    // Unknown duplicates are skipped and left unmerged.
                    if (dup.getContainer().getNodesetType() != NodesetType.Unknown) {
                        mergeAlgorithm.run(dup, source, true);
                    }
                }

                // Counted once per group, and the shared neighbor is recorded, not the merged
                // duplicates.
                result.count++;
                result.nodes.add(source);
            }
        }

        return result;
    }

    /**
     * @param nodeStats     NodeStats
     * @param duplicates    List of duplicates
     * @return              the only sink node, or NULL if there is none or more than one
     */
    private OrgNode getUniqueSink(NodeStats nodeStats, List<OrgNode> duplicates) {
        OrgNode source = null;
        for (OrgNode dup : duplicates) {
            if (nodeStats.isSinkNode(dup)) {
                if (source == null) {
                    source = dup;
                }
                else {
                    return null;
                }
            }
        }
        return source;
    }

    /**
     * @param duplicates    List of duplicates
     * @return              NodesetType if unique or NULL
     */
    private NodesetType hasUniqueNodesetType(Collection<OrgNode> duplicates) {
        NodesetType nodesetType = null;
        for (OrgNode dup : duplicates) {
            // Returns the common type for all duplicates; an empty collection returns null, as
            // does any mismatch.
            NodesetType nodesetType1 = dup.getContainer().getNodesetType();
            if (nodesetType == null) {
                nodesetType = nodesetType1;
            }
            else if (nodesetType != nodesetType1) {
                nodesetType = null;
                break;
            }
        }
        return nodesetType;
    }

    /**
     * Get the isolate node.
     *
     * @param stats         NodeStats
     * @param nodeList      List of nodes with duplicate names
     * @return
     */
    private OrgNode getIsolate(NodeStats stats, Collection<OrgNode> nodeList) {
        for (OrgNode node : nodeList) {
            // Returns the first isolate in iteration order.
            if (stats.isIsolateNode(node)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Get the non-isolate node.
     *
     * @param stats         NodeStats
     * @param nodeList      List of nodes with duplicate names
     * @return
     */
    private OrgNode getNonIsolate(NodeStats stats, Collection<OrgNode> nodeList) {
        for (OrgNode node : nodeList) {
            // Returns the first non-isolate in iteration order.
            if (!stats.isIsolateNode(node)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Get the node with the specified type.
     *
     * @param nodesetType       NodesetType
     * @param nodeList          List of nodes
     * @return
     */
    private OrgNode getNodesetType(NodesetType nodesetType, Collection<OrgNode> nodeList) {
        for (OrgNode node : nodeList) {
            if (node.getContainer().getNodesetType() == nodesetType) {
                return node;
            }
        }
        return null;
    }

    /**
     * A node is an ethnic group if it is an Organization whose <Category> is "ethnic-group".
     *
     * @param node  OrgNode
     * @return      true/false
     */
    private boolean isEthnicGroup(OrgNode node) {
        // The Category value is compared case-insensitively, so "Ethnic-Group" also matches.
        return node.getContainer().getNodesetType() == NodesetType.Organization && hasMatchingProperty(node, "Category", "ethnic-group");
    }

    /**
     * Compare the property value for the specified property name. The value
     * comparison is case insensitive.
     *
     * @param node          OrgNode
     * @param propertyName  Property
     * @param value         String - test for this value
     * @return
     */
    private boolean hasMatchingProperty(OrgNode node, String propertyName, final String value) {
        IProperty property = node.getProperty(propertyName);
        if (property == null) {
            return false;
        }
        // A property that is present but has a null value is not guarded here.
        return property.getValue().equalsIgnoreCase(value);
    }

    /**
     * Will only return an edge if it is the only edge originating from an Unknown node.
     *
     * @param node      OrgNode
     * @return          if edge, then node has one edge - otherwise null
     */
    protected Edge getUniqueSourceEdge(OrgNode node) {
        OrgNode n = node;
        // Nodes of any type other than Unknown never yield an edge.
        if (n.getContainer().getNodesetType() != NodesetType.Unknown) {
            return null;
        }
        else {
            Collection<Edge> edges = n.getOutgoingEdges();
            // Zero or several outgoing edges both give null.
            if (edges.size() != 1) {
                return null;
            }
            return edges.iterator().next();
        }
    }

    public static void main(String[] args) throws Exception {

        String filename = "F:/automap_files/universal_master_thesaurus/thesaurus_files/indonesiaThesaurus.xlsx";
        String filenameOut = "F:/automap_files/universal_master_thesaurus/thesaurus_files_cleaned/indonesiaThesaurus.xlsx";

        System.out.println("Reading...");
        Thesaurus thesaurus = new ThesaurusFileReader().read(filename);

        IndonesiaProcessor indonesiaProcessor = new IndonesiaProcessor();
        Result result = null;

        System.out.println("Auto-resolving isolates...");
        // The passes run in a fixed order, and each works on the thesaurus as left by the one
        // before.
        result = indonesiaProcessor.autoResolveDuplicateNodeIsolates(thesaurus);
        System.out.println("Auto-resolve duplicate isolates: count = " + result.count);

        System.out.println("Auto-resolving non-isolates...");
        result = indonesiaProcessor.autoResolveDuplicateNodes(thesaurus);
        System.out.println("Auto-resolve duplicates: count = " + result.count);

        System.out.println("Auto-resolving components...");
        result = indonesiaProcessor.autoResolveDuplicateNodes2(thesaurus);
        System.out.println("Auto-resolve components: count = " + result.count);

        System.out.println("Writing...");
        new ThesaurusProblemFileWriter().write(thesaurus, filenameOut);

        System.out.println("Completed.");
    }

}
