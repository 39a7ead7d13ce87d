package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.props.Clustering;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli2.validation.InvalidArgumentException;

/**
 * Maintains a list of merge pairs. Ensures that there is
 * only one link from a node. Detects problems involving multiple outgoing edges from a node.
 *
 */
public class MergeList {
    private final MetaMatrix obj;
    private Nodeset concepts;
    private Graph graph;
    private boolean dirty = false;

    public MergeList() {
        obj = new MetaMatrix("Merge List");

        try {
            // the merge graph links the concept nodeset to itself
            concepts = obj.createNodeset("concept", "knowledge");
            graph = obj.createGraph("merge-list", concepts, concepts);
            // A concept may not merge into itself.
            graph.setAllowSelfLoops(false);
        } catch (DuplicateNodesetException e) {
            e.printStackTrace();
        } catch (DuplicateGraphException e) {
            e.printStackTrace();
        }

    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Replace the list with the merge pairs in a CSV file
     *
     * @param file
     * @param hasHeader true if the first row is a header to skip
     * @throws java.io.IOException
     */
    public void load(File file, boolean hasHeader) throws IOException {
        // The previous nodes and links are dropped before any rows are read. If reading fails
        // partway, the list is left partially loaded.
        clear();

        UnicodeReader ureader = new UnicodeReader(new FileInputStream(file), "UTF-8");
        CSVReader reader = new CSVReader(ureader, ',');
        if ( hasHeader ) {
            // The header row is read and discarded.
            reader.readNext();  // header
        }
        String[] pair = reader.readNext();
        while (pair != null) {
            // Every row needs at least two columns, or indexing fails. Ids are trimmed and
            // lower-cased so that case variants map to the same node.
            add(pair[0].trim().toLowerCase(), pair[1].trim().toLowerCase());

            pair = reader.readNext();
        }
        reader.close();
        // A freshly loaded list counts as unsaved.
        dirty = true;
    }

    public void save(File file) throws IOException {
        String path = file.getAbsolutePath();
        // The .csv extension is appended when it is missing, so the file written may differ from
        // the path passed in.
        if (!path.endsWith(".csv")) {
            path += ".csv";
        }
        BufferedWriter streamWriter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(path), "UTF8"));
        CSVWriter writer = new CSVWriter(streamWriter, ',');
        for (Edge link : graph.getLinks()) {
            // Rows are written as source,target with no header. To read such a file back, call
            // load with hasHeader false.
            String[] row = new String[]{link.getSourceId(), link.getTargetId()};
            writer.writeNext(row);
        }
        writer.close();

        // The list is marked clean only after the writer has closed successfully.
        dirty = false;
    }


    /**
     * Add a link from the concept to merge to the merge target
     *
     * @param sourceId concept to merge
     * @param targetId target of merge
     */
    private void add(String sourceId, String targetId) {
        // add normalizes its ids again, so the rows from load and the ids from addNormalized end
        // up in the same form.
        sourceId = sourceId.trim().toLowerCase();
        targetId = targetId.trim().toLowerCase();

        OrgNode source = concepts.getOrCreateNode(sourceId);
        OrgNode target = concepts.getOrCreateNode(targetId);
        // There is no canonical-form check here. Only addNormalized rejects conflicts and paths.
        graph.createEdge(source, target);
    }

    /**
     * Add merge to the list if the merge list is in canonical form
     * after each change to the list. Canonical form means
     * there is a 1-1 relationship between source and targets.
     * merge-from -> target-node
     *
     * @param sourceId merge-from node
     * @param targetId target node
     * @return NONE if the merge was added or already present, else the problem type
     */
    public ProblemType addNormalized(String sourceId, final String targetId) {
        String src = sourceId.trim().toLowerCase();
        String tgt = targetId.trim().toLowerCase();

        // duplicate merge call ignored
        if (graph.getLink(src, tgt) != null) {
            return ProblemType.NONE;
        }

        // source node has a link to a node 
        OrgNode node = concepts.getNode(src);
        // A source that already has an outgoing edge would get a second target (a conflict). If
        // the new target reaches back to it, the edge would close a cycle.
        if (node != null && node.getNeighborNodesFromOutgoingEdge().size() > 0) {
            return ProblemType.CONFLICT_OR_CYCLE;
        }
        // source should not already be the target of another merge (a self-merge adds nothing)
        if (node != null && !src.equals(tgt) && node.getNeighborNodesFromIncomingEdge().size() > 0) {
            return ProblemType.PATH_STAR;
        }
        // target should not have a link out of it
        node = concepts.getNode(tgt);
        // Linking to a node that itself merges elsewhere would make a path of length 2. Targets
        // must be sinks.
        if (node != null && node.getNeighborNodesFromOutgoingEdge().size() > 0) {
            return ProblemType.PATH_STAR;
        }
        add(src, tgt);

        // no problem
        return ProblemType.NONE;
    }


    public void clear() {
        // Nodes are cleared before links.
        concepts.clearNodes();
        graph.clearLinks();
    }

    /**
     * Get all problems with the current merge list.
     *
     * @return the problems found, one per problematic component
     */
    public List<Problem> findProblems() throws Exception {
        List<Problem> problems = new ArrayList<Problem>();
        // Components are computed over the union of links, so edge direction is ignored when
        // grouping.
        Algorithms.MeasureValue measureValue = Algorithms.computeComponents(obj, true);

        if (!measureValue.success) {
            throw new Exception(measureValue.errorMessage);
        }
        // One cluster slot per component index. The code takes graphLevel as the largest component
        // index, so a value of 2 gives 3 slots. Empty slots are skipped below.
        Clustering<String> components = new Clustering((int) measureValue.graphLevel + 1);

        // each value is the index of the node's connected component
        Algorithms.NodeSetValue nodeSetValue = measureValue.nodeLevel[0];
        for (int n = 0; n < nodeSetValue.ids.length; n++) {
            components.assign(nodeSetValue.ids[n], (int) nodeSetValue.values[n]);
        }

        List<Set<String>> clusterList = components.getClusters();
        for (Set<String> cluster : clusterList) {
            if (cluster.isEmpty()) {
                continue;
            }
            List<OrgNode> nodes = getNodes(cluster);

            // A component of two nodes joined by one edge is already canonical. Only isolates, or
            // components of more than two nodes that are not simple stars, are reported.
            if (areIsolates(nodes)) {
                problems.add(new Problem(ProblemType.ISOLATES, cluster));
            } else if ((cluster.size() > 2) && !isStar(nodes)) {
                if (isPathStar(nodes)) {
                    problems.add(new Problem(ProblemType.PATH_STAR, cluster));
                } else {
                    problems.add(new Problem(ProblemType.CONFLICT_OR_CYCLE, cluster));
                }

            }

        }
        return problems;
    }

    /**
     * Remove all links of the given nodes and merge each of them into the target
     *
     * @param inNodeIds nodes to merge
     * @param targetId target of the merge
     * @return false if a merge could not be added
     */
    public boolean resolveProblem(List<String> inNodeIds, String targetId) {
        // Edges are collected first and removed afterwards, so no node's edge collection is
        // changed while it is being iterated.
        List<Edge> links = new ArrayList<Edge>();
        List<OrgNode> nodes = getNodes(inNodeIds);
        for (OrgNode node : nodes) {
            links.addAll(node.getIncidentEdges());
        }
        for (Edge link : links) {
            graph.removeEdge(link);
        }
        // Each id is re-added as id -> target. It stops at the first rejected pair, so the ids
        // before it stay linked and the ones after stay unlinked. An id equal to targetId adds a
        // self-loop, which the graph was set to disallow.
        for ( String id : inNodeIds ) {
            if (ProblemType.NONE != addNormalized(id, targetId)) {
                return false;
            }
        }
        return true;
    }

    private List<OrgNode> getNodes(Collection<String> nodeIds) {
        List<OrgNode> nodes = new ArrayList<OrgNode>();
        for (String id : nodeIds) {
            final OrgNode node = concepts.getNode(id);
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    private boolean isPath(Set<String> inNodeIds) {
        List<OrgNode> nodes = getNodes(inNodeIds);

        int countSources = 0;  // in-degree 0 out-degree 1
        int countSinks = 0;
        int countMiddles = 0;  // out-degree 1 in-degree 1

        for (OrgNode node : nodes) {
            int inDegree = node.getNeighborNodesFromIncomingEdge().size();
            int outDegree = node.getNeighborNodesFromOutgoingEdge().size();

            if (inDegree == 0 && outDegree == 1) {
                countSources++;
            } else if (outDegree == 0 && inDegree == 1) {
                countSinks++;
            } else if (inDegree == 1 && outDegree == 1) {
                countMiddles++;
            }
        }
        // A path has one source, one sink, and every other node in the middle. For 4 nodes that
        // means 1 source, 2 middles and 1 sink.
        return (countSources == 1) && (countMiddles == (nodes.size() - 2)) && (countSinks == 1);
    }

    /**
     * out-degree: 0  (one of these, the sink)
     * in-degree : 0  (all the rest)
     *
     * @param nodes are in this star: nodes-sink
     */
    private boolean isStar(List<OrgNode> nodes) {
        int countSinks = 0;
        int countSources = 0;   // in-degree = 0
        for (OrgNode node : nodes) {
            int inDegree = node.getNeighborNodesFromIncomingEdge().size();
            if (node.getNeighborNodesFromOutgoingEdge().size() == 0) {
                countSinks++;
            } else if (inDegree == 0) {
                countSources++;
            }
        }
        // Star means one sink and every other node a source. For example {a->c, b->c} gives one
        // sink (c) and two sources, so nodes.size() - 1 = 2 matches. Nodes with in-degree above
        // zero and an outgoing edge fall in neither count, so the test fails.
        return countSinks == 1 && countSources == (nodes.size() - 1);
    }

    /**
     * out-degree: 0  (one of these, the sink)
     * in-degree : 0 or 1,    (the rest)
     *
     * @param nodes are in this star: nodes-sink
     */
    private boolean isPathStar(List<OrgNode> nodes) {
        int countSinks = 0;
        int countIn1 = 0;   // in-degree <= 1
        for (OrgNode node : nodes) {
            int inDegree = node.getNeighborNodesFromIncomingEdge().size();
            if (node.getNeighborNodesFromOutgoingEdge().size() == 0) {
                countSinks++;
            } else if (inDegree <= 1) {
                countIn1++;
            }
        }
        // Path-star here means one sink and every other node with in-degree at most 1. A plain
        // star (all in-degree 0) also passes, which is why findProblems tests isStar first.
        return countSinks == 1 && countIn1 == (nodes.size() - 1);
    }


    /**
     * Is this merge list normalized, all paths are length 1
     */
    public boolean isNormalized() {
        for (OrgNode node : concepts.getNodeList()) {
            if (getNodeType(node) == NodeType.PROBLEM) {
                return false;
            }
        }
        return true;
    }

    private NodeType getNodeType(OrgNode node) {
        int inDegree = node.getNeighborNodesFromIncomingEdge().size();
        int outDegree = node.getNeighborNodesFromOutgoingEdge().size();

        // A sink is a node with incoming edges and no outgoing edge. A node with in-degree 1 and
        // out-degree 1 sits in the middle of a path, so it counts as a problem. A node with degree
        // 0 also falls through to PROBLEM, so a single isolate makes isNormalized false.
        if (outDegree == 0 && inDegree > 0) {
            return NodeType.SINK;
        } else if (outDegree == 1 && inDegree == 0) {
            return NodeType.SOURCE;
        } else if (outDegree == 1 && inDegree == 1) {
            return NodeType.PROBLEM;
        } else if (outDegree > 1) {
            return NodeType.PROBLEM;
        } else {
            return NodeType.PROBLEM;
        }

    }

    private boolean areIsolates(List<OrgNode> nodes) {
        for (OrgNode node : nodes) {
            if (!node.getIncidentEdges().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fix the star problems by rewiring links to star center
     *
     * @param nodeIds of the path or star
     * @throws InvalidArgumentException
     */
    public void resolvePathStar(List<String> nodeIds) throws InvalidArgumentException {
        List<OrgNode> nodes = getNodes(nodeIds);
        List<String> from = new ArrayList<String>();
        String to = null;
        for (OrgNode node : nodes) {
            // Every node with an outgoing edge is rewired. The sink found here (the last one if
            // there are several) becomes the single target.
            if (node.getNeighborNodesFromOutgoingEdge().size() > 0) {
                from.add(node.getId());
            } else {
                to = node.getId();
            }
        }
        // This requires exactly one node without outgoing edges. Ids that do not resolve to nodes
        // are dropped by getNodes before counting.
        if (nodes.size() - 1 == from.size() && to != null) {
            resolveProblem(from, to);
        } else {
            throw new InvalidArgumentException("Nodes do not form a path-star");
        }
    }

    /**
     * Remove the nodes if they are isolates
     *
     * @param nodeIds
     */
    public void resolveIsolates(List<String> nodeIds) {
        List<OrgNode> nodes = getNodes(nodeIds);
        for (OrgNode node : nodes) {
            // Only degree-0 nodes are removed. Nodes that gained edges since the problem was found
            // are kept.
            if (node.getNeighborNodes().isEmpty()) {
                concepts.removeNode(node);  // remove node of degree 0
            }
        }
    }

    public static void printProblems(List<Problem> problems) {
        for (Problem problem : problems) {
            System.out.println(problem);
        }
    }

    /**
     * Valid if node has a single path node -> other node
     * which implies path-star, node is a source (no preceeding edge)
     *
     * @param nodeId
     * @return PATH_STAR if the node is a source, else NONE
     */
    public ProblemType isValidMergeNodeId(String nodeId) {
        OrgNode node = concepts.getNode(nodeId);
        // A node that already merges into another node, and is not itself a target, reports
        // PATH_STAR. Nodes of any other type report NONE.
        if (node != null && getNodeType(node) == NodeType.SOURCE) {
            return ProblemType.PATH_STAR;
        }
        return ProblemType.NONE;
    }

    /**
     * Get direct target nodes
     * @param srcNodeId
     * @return List of nodes else empty
     */
    public List<String> getTargetNodeIds(String srcNodeId) {
        // The result holds every outgoing neighbour. In canonical form there is at most one.
        List<String> nodeIds = new ArrayList<String>();
        OrgNode node = concepts.getNode(srcNodeId);
        if (node != null) {
            for (OrgNode neighbor : node.getNeighborNodesFromOutgoingEdge()) {
                nodeIds.add(neighbor.getId());
            }
        }
        return nodeIds;
    }

    public List<NodeStats> getNodeStats(Collection<String> nodeIds) {
        List<NodeStats> stats = new ArrayList<NodeStats>();
        for (OrgNode node :  getNodes(nodeIds) ) {
            stats.add(new NodeStats(node.getId(), node.getNeighborNodesFromIncomingEdge().size(), node.getNeighborNodesFromOutgoingEdge().size()));
        }
        return stats;
    }

    public List<String> getTargetNodeIds() {
        List<String> ids = new ArrayList<String>();
        for ( OrgNode node : concepts.getNodeList() ) {
            // Only nodes with incoming links and no outgoing link are listed. Isolated concepts
            // are excluded.
            if ( getNodeType(node) == NodeType.SINK ) {
                ids.add(node.getId());
            }
        }
        return ids;
    }

    public static class NodeStats {
        public final String id;
        public final int inDegree;
        public final int outDegree;

        NodeStats(String id, int inDegree, int outDegree) {
            this.id = id;
            this.inDegree = inDegree;
            this.outDegree = outDegree;
        }
    }
    private static enum NodeType {SOURCE, SINK, PATH, CONFLICT, PROBLEM}

    public static class Problem {
        private ProblemType type;
        private List<String> nodeIds = new ArrayList<String>();


        public Problem(ProblemType type) {
            this.type = type;
        }

        public Problem(ProblemType type, Collection<String> nodeIds) {
            this.type = type;
            this.nodeIds.addAll(nodeIds);
        }

        public ProblemType getType() {
            return type;
        }

        public List<String> getNodeIds() {
            // The live internal list is returned, so callers' changes affect this problem.
            return nodeIds;
        }

        @Override
        public String toString() {
            return type + " : " + nodeIds.size() + " nodes";
        }

        /**
         * This changes only the ids stored in the report, not the merge graph.
         */
        public void removeNodes(List<String> nodes) {
            nodeIds.removeAll(nodes);
        }
    }

    public enum ProblemType {
        CONFLICT("Conflict"), PATH_STAR("Path star"), CYCLE("Cycle"), ISOLATES("Isolates"), CONFLICT_OR_CYCLE("Conflict or Cycle"), NONE("None");

        private String label;

        private ProblemType(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    public static void main(String[] args) {
        MergeList mergeList = new MergeList();
        try {
            mergeList.load(new File("z:/csv_files/snarc_merge.csv"), true);

            List<Problem> problems = mergeList.findProblems();
            printProblems(problems);

            // Fix path stars
            for (Problem problem : problems) {
                if (problem.getType() == ProblemType.PATH_STAR) {
                    mergeList.resolvePathStar(problem.nodeIds);
                }
            }
            System.out.println("Resolved path stars");
            problems = mergeList.findProblems();
            printProblems(problems);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
