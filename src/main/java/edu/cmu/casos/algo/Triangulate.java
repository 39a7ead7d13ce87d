package edu.cmu.casos.algo;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Create implied links using an implied node.
 */
public class Triangulate extends InferredLinks {
    /**
     * Which edges of a node count as its neighbours: IN uses incoming edges, OUT uses outgoing
     * edges, BOTH uses either.
     */
    public enum LinkDirection { IN, OUT, BOTH};

    /**
     * Filled by computeSpecialNodes from the thesaurus file. getNeighbors excludes every member,
     * so a special node is never a start or end node of another special node's triangle.
     */
    private final Set<OrgNode> specialNodes = new HashSet<>();
    private Nodeset knowledge;
    private Nodeset triangleNodeset;
    private OrganizationFactory.NodesetType startNodeType;
    private LinkDirection startLinkDirection;
    private OrganizationFactory.NodesetType endNodeType;
    private LinkDirection endLinkDirection;

    public static class Parameters {
        public DefaultReportStyle.ParameterNodeset triangleNodeset;
        public OrganizationFactory.NodesetType startNodeType;
        public LinkDirection startLinkDirection;
        public OrganizationFactory.NodesetType endNodeType;
        public LinkDirection endLinkDirection;
        public String thesaurusFilename;
    }

    public void run(MetaMatrix metaMatrix, Parameters parameters) throws Exception {
        setMetaMatrix(metaMatrix);
        // Special node names are looked up only in this nodeset. A name with no node here is
        // dropped without error.
        knowledge = metaMatrix.getOrCreateNodeClass("knowledge", "knowledge");
        // A null type keeps the value from an earlier run on this instance. If it was never set it
        // stays null, and isNodeType treats null as any type.
        if (parameters.startNodeType != null) {
            startNodeType = parameters.startNodeType;
        }

        // No null check here. A null direction makes the switch in getNeighbors throw
        // NullPointerException once triangulate runs.
        startLinkDirection = parameters.startLinkDirection;

        if (parameters.endNodeType != null) {
            endNodeType = parameters.endNodeType;
        }

        endLinkDirection = parameters.endLinkDirection;

        triangleNodeset = metaMatrix.getOrCreateNodeClass(parameters.triangleNodeset.id, parameters.triangleNodeset.type);
        if (triangleNodeset == null) {
            throw new Exception("Could not get or create the triangle node class");
        }

        // This must come before triangulate. Both the outer loop and the neighbour filter read
        // specialNodes.
        loadSpecialNodes(parameters.thesaurusFilename, ',');
        triangulate();
    }

    /**
     * The id joins start, special and end ids with spaces, e.g. start "a", special "k", end "b"
     * gives "a k b". The same pair found in the other order gives "b k a", a separate triangle
     * node.
     */
    public String getTriangleNodeId(OrgNode specialNode, OrgNode t1, OrgNode t2) {
        return t1.getId() + " " + specialNode.getId() + " " + t2.getId();
    }

    public OrganizationFactory.NodesetType getStartNodeType() { return startNodeType; }

    public OrganizationFactory.NodesetType getEndNodeType() { return endNodeType; }

    /**
     * Returns list of OrgNodes to use as a triangulation node.
     */
    private Set<OrgNode> getSpecialNodes() {
        return specialNodes;
    }

    /**
     * Every row must hold exactly one field; a row with any other count throws. Rows whose single
     * field is null are skipped.
     */
    private void loadSpecialNodes(String filename, char delimiter) throws Exception {
        UnicodeReader reader = new UnicodeReader(new FileInputStream(filename), "UTF-8");

        CSVReader in = new CSVReader(reader, delimiter);
        List<String> specialNodeNames = new ArrayList<>();
        String [] nextLine;
        while ((nextLine = in.readNext()) != null) {
            if (nextLine.length != 1) {
                throw new Exception("Special nodes thesaurus data must have at least one (1) column.");
            }

            if (nextLine[0] != null) {
                specialNodeNames.add(nextLine[0]);
            }
        }

        in.close();

        computeSpecialNodes(specialNodeNames);
    }

    private void computeSpecialNodes(List<String> specialNodeNames) {
        // Cleared first so a second run replaces the special nodes instead of adding to them.
        specialNodes.clear();
        for (String nodeName: specialNodeNames) {
            OrgNode node = knowledge.getNode(nodeName);
            if (node != null) {
                specialNodes.add(node);
            }
        }
    }

    /**
     * For each special node:
     *     Get its neighbors in endLinkDirection.
     *     For each neighbor (startLinkDirection) of the special node matching startNodeType:
     *         Call this the "start" node.
     *         For each neighbor (in/out) of the start node matching endNodeType, the "end" node:
     *             Is the end node also a neighbor of the special node?
     *                 Yes: Add a triangle node to the triangle node set whose id is made of
     *                      the ids of the start node, the special node and the end node.
     *                      Link the special node, start node, and end node to the triangle node.
     *                 No: Do nothing.
     */
    public void triangulate() {
        for (OrgNode specialNode : getSpecialNodes()) {
            // Computed once per special node. These are the nodes an end node must reach to close
            // the triangle.
            Set<OrgNode> linkedNodes = getNeighbors(specialNode, endLinkDirection);
            for (OrgNode startNode : getStartNodes(specialNode)) {
                for (OrgNode endNode: getEndNodes(startNode)) {
                    // The start node is already linked to the special node, and the end node to
                    // the start node. This check supplies the third side.
                    if (linkedNodes.contains(endNode)) {
                        createTriangleNode(specialNode, startNode, endNode);
                    }
                }
            }
        }
    }

    private Set<OrgNode> getStartNodes(OrgNode specialNode) {
        Set<OrgNode> startNodes = new HashSet<>();
        for (OrgNode node: getNeighbors(specialNode, startLinkDirection)) {
            if (isStartNodeType(node)) {
                startNodes.add(node);
            }
        }

        return startNodes;
    }

    private boolean isStartNodeType(OrgNode node) {
        return isNodeType(node, getStartNodeType());
    }

    /**
     * Called with the start node. It always uses both edge directions, whatever the direction
     * parameters say.
     */
    private Set<OrgNode> getEndNodes(OrgNode specialNode) {
        Set<OrgNode> endNodes = new HashSet<>();
        for (OrgNode node: getNeighbors(specialNode, LinkDirection.BOTH)) {
            if (isEndNodeType(node)) {
                endNodes.add(node);
            }
        }

        return endNodes;
    }

    private boolean isEndNodeType(OrgNode node) {
        return isNodeType(node, getEndNodeType());
    }

    private boolean isNodeType(OrgNode node, OrganizationFactory.NodesetType nodeType) {
        if (nodeType == null) {
            // Unconstrained node type.
            return true;
        }

        // Matches on the description of the type parsed from the container's type string, not on
        // the container id.
        return OrganizationFactory.NodesetType.parse(node.getContainer().getType()).getDescription() == nodeType.getDescription();
    }

    private void createTriangleNode(OrgNode specialNode, OrgNode startNode, OrgNode endNode) {
        // ID triangle node.
        String triangleNodeId = getTriangleNodeId(specialNode, startNode, endNode);
        // getOrCreateNode reuses an existing triangle node, so a triangle found again, or on a
        // rerun, adds no second node.
        OrgNode triangleNode = triangleNodeset.getOrCreateNode(triangleNodeId);

        // Link special node, start node, and end node to triangle node.
        createLink(specialNode, triangleNode);
        createLink(startNode, triangleNode);
        createLink(endNode, triangleNode);
    }

    private void createLink(OrgNode sourceNode, OrgNode targetNode) {
        Graph graph = getOrCreateGraph(sourceNode, targetNode);

        // Only creates the edge when absent, so repeated triangles and reruns never duplicate
        // edges.
        if (graph.getLink(sourceNode, targetNode) == null) {
            // Link doesn't exist, so create it.
            graph.createEdge(sourceNode, targetNode);
        }
    }

    private Set<OrgNode> getNeighbors(OrgNode node, LinkDirection linkDirection) {
        // Start with the node's neighbors, removing nodes we don't want from consideration in the triangulation.
        Set<OrgNode> inputNeighbors = null;
        switch (linkDirection) {
            case IN:
                inputNeighbors = node.getNeighborNodesFromIncomingEdge();
                break;

            case OUT:
                inputNeighbors = node.getNeighborNodesFromOutgoingEdge();
                break;

            case BOTH:
                inputNeighbors = node.getNeighborNodes();
                break;

            default:
                break;
        }

        Set<OrgNode> neighborNodes = new HashSet<>();
        for(OrgNode pdnNode2: inputNeighbors) {
            // Matched by nodeset id, ignoring case.
            if (pdnNode2.getContainer().getId().equalsIgnoreCase("concept")) {
                // Skip concept nodes.
                continue;
            }

            if (pdnNode2==node) {
                // Skip reflexive links.
                continue;
            }

            // This covers a special node that turns up as a neighbour in any nodeset, including
            // the knowledge nodeset itself.
            if (getSpecialNodes().contains(pdnNode2)) {
                // Skip imported "special" nodes found in any nodeset.
                continue;
            }

            // Add OK neighbors to neighbor list.
            neighborNodes.add(pdnNode2);
        }

        return neighborNodes;
    }
}
