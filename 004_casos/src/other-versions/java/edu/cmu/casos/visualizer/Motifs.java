package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.GraphGeneration;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Motifs {
    /**
     * This method shows chain motifs visually in the network.
     *
     * @param controller
     */
    public static void showChains(VisualizerController controller) {
        MetaMatrix metaMatrix = createTrueVisibileMetaMatrix(controller.getCurrentMetaMatrix(), controller.getVisibleOrgNodeList(), controller.getVisibleEdgeList());
        List<TGNode> tgNodes = new ArrayList<TGNode>();
        // 99 is the largest chain size passed to getChains. Chains come back grouped by their node
        // count.
        Map<Integer, List<OrgNode[]>> chainsMap = getChains(metaMatrix, 99);
        // Model updates are suspended while nodes are hidden and re-shown one group at a time.
        // They are turned back on and refreshed once at the end.
        controller.setIgnoreViewModelUpdates(true);
        controller.hideAllNodesAndEdges();

        // todo: maybe we would like to color code the chains
        // model updates are disabled and everything is hidden; show each chain
        for (List<OrgNode[]> chainsList : chainsMap.values()) {
            for (OrgNode[] chainArray : chainsList) {
                for (int i = 0; i < chainArray.length; i++) {
                    OrgNode orgNode = chainArray[i];
                    tgNodes.add(controller.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
                }

                // show chain
                controller.showTheseNodesWithEdges(tgNodes);
                // A fresh list for each chain, so every show call gets only that chain's nodes.
                tgNodes = new ArrayList<TGNode>();
            }
        }
        controller.setIgnoreViewModelUpdates(false);
        controller.refreshVisibility();
    }

    /**
     * This method shows cliques in the network (just all-to-all).
     *
     * @param controller
     */
    public static void showAllToAllCliques(VisualizerController controller) {
        MetaMatrix metaMatrix = createTrueVisibileMetaMatrix(controller.getCurrentMetaMatrix(), controller.getVisibleOrgNodeList(), controller.getVisibleEdgeList());
        List<TGNode> tgNodes = new ArrayList<TGNode>();
        GraphGeneration.BoolGraph cliques = Algorithms.computeCliques(metaMatrix, 4);
        controller.setIgnoreViewModelUpdates(true);
        controller.hideAllNodesAndEdges();

        // todo: maybe we would like to color code the cliques
        // model updates are disabled and everything is hidden; show each clique
        List<OrgNode> orgNodes = metaMatrix.getAllNodesList();
        for (int rowIndex = 0; rowIndex < cliques.rows; rowIndex++) {
            int rowLength = cliques.edges[rowIndex].length;
            for (int i = 0; i < rowLength; i++) {
                OrgNode orgNode = orgNodes.get(cliques.edges[rowIndex][i]);
                TGNode tgNode = controller.getTGNode(orgNode.getContainer().getId(), orgNode.getId());

                // todo: this actually messes up the underlying model meaning that we lose some information
                tgNode.getOrgNode().addProperty("Clique-" + rowIndex, "String", "yes");
                tgNodes.add(tgNode);
            }

            // show cliques
            controller.showTheseNodesWithEdges(tgNodes);
            tgNodes = new ArrayList<TGNode>();
        }
        controller.setIgnoreViewModelUpdates(false);
        controller.refreshVisibility();
    }

    /**
     * This method shows dyads in the network (if they are present).
     *
     * @param controller
     */
    public static void showDyads(VisualizerController controller) {
        List<TGNode> tgNodes = new ArrayList<TGNode>();
        MetaMatrix metaMatrix = createTrueVisibileMetaMatrix(controller.getCurrentMetaMatrix(), controller.getVisibleOrgNodeList(), controller.getVisibleEdgeList());

        // For all pair-wise combinations...
        for (OrgNode orgNode : metaMatrix.getAllNodesList()) {
            Set<OrgNode> neighborNodes = metaMatrix.getNeighborNodes(orgNode, MetaMatrix.Direction.BOTH);

            // if degree != 1
            if (neighborNodes.size() != 1) {
                tgNodes.add(controller.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
            }

            // if neighbor degree==1 --> dyad -> keep -- otherwise -> remove
            else {
                OrgNode neighborNode = neighborNodes.iterator().next();
                Set<OrgNode> neighborNeighbors = metaMatrix.getNeighborNodes(neighborNode, MetaMatrix.Direction.BOTH);
                if (neighborNeighbors.size() != 1) {
                    tgNodes.add(controller.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
                }
            }
        }

        // hide all nodes that are not part of a dyad
        controller.hideTheseNodesWithEdges(tgNodes);
    }

    /**
     * This method shows triads in the network (if they are present).
     * This is almost exactly the same as computing dyads, it just has a different filter.
     *
     * @param controller
     */
    public static void showTriads(VisualizerController controller) {
        List<TGNode> tgNodes = new ArrayList<TGNode>();
        MetaMatrix metaMatrix = createTrueVisibileMetaMatrix(controller.getCurrentMetaMatrix(), controller.getVisibleOrgNodeList(), controller.getVisibleEdgeList());

        // For all 3-combinations...
        for (OrgNode orgNode : metaMatrix.getAllNodesList()) {
            Set<OrgNode> neighborNodes = metaMatrix.getNeighborNodes(orgNode, MetaMatrix.Direction.BOTH);

            // if degree != 2
            if (neighborNodes.size() != 2) {
                tgNodes.add(controller.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
            }

            // if every neighbor has degree 2 --> triad -> keep -- otherwise -> remove
            else {
                // The node is added once for each neighbor whose degree is not 2. So it can appear
                // twice in the hide list.
                for (OrgNode neighborNode : neighborNodes) {
                    Set<OrgNode> neighborNeighbors = metaMatrix.getNeighborNodes(neighborNode, MetaMatrix.Direction.BOTH);
                    if (neighborNeighbors.size() != 2) {
                        tgNodes.add(controller.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
                    }
                }
            }
        }

        // hide all nodes that are not part of a triad
        controller.hideTheseNodesWithEdges(tgNodes);
    }

    /**
     * A star is a center node whose neighbors are not connected to each other.
     * @param metaMatrix
     * @param node
     * @param neighborNodes
     * @return true if no two of the neighbor nodes share an edge
     */
    private static boolean isStar(MetaMatrix metaMatrix, OrgNode node, OrgNode[] neighborNodes) {
        // Null slots are skipped because getStars passes an array with a spare trailing slot. Each
        // unordered pair is tested once, in both edge directions.
        for (int outerIndex = 0; outerIndex < neighborNodes.length; outerIndex++) {
            OrgNode outerNeighbor = neighborNodes[outerIndex];
            if (outerNeighbor == null) {
                continue;
            }

            for (int innerIndex = outerIndex + 1; innerIndex < neighborNodes.length; innerIndex++) {
                OrgNode innerNeighbor = neighborNodes[innerIndex];
                if (innerNeighbor == null) {
                    continue;
                }

                Edge edge = metaMatrix.getEdge(outerNeighbor, innerNeighbor);
                Edge transposeEdge = metaMatrix.getEdge(innerNeighbor, outerNeighbor);
                if (edge != null || transposeEdge != null) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * This method shows stars in the network (if they are present).
     * This method is a little more capricious in its methods
     *
     * @param controller
     * @param minRequiredNeighbors
     */
    public static void showStars(VisualizerController controller, int minRequiredNeighbors) {
        // Starts from every visible node and removes star members, so whatever is left gets
        // hidden.
        List<TGNode> tgNodes = controller.getVisibleDrawableNodeList();
        MetaMatrix metaMatrix = createTrueVisibileMetaMatrix(controller.getCurrentMetaMatrix(), controller.getVisibleOrgNodeList(), controller.getVisibleEdgeList());

        // For all pair-wise combinations...
        for (OrgNode orgNode : metaMatrix.getAllNodesList()) {
            Set<OrgNode> neighborNodes = metaMatrix.getNeighborNodes(orgNode, MetaMatrix.Direction.BOTH);
            // A node with fewer neighbors than the minimum can never be a star center. This
            // includes zero neighbors, since an empty set passes isStar trivially.
            if (neighborNodes.size() < minRequiredNeighbors) continue;

            OrgNode[] neighborArray = neighborNodes.toArray(new OrgNode[neighborNodes.size()]);
            boolean isStar = isStar(metaMatrix, orgNode, neighborArray);

            if (isStar) {
                tgNodes.remove(controller.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
                for (int i = 0; i < neighborArray.length; i++) {
                    tgNodes.remove(controller.getTGNode(neighborArray[i].getContainer().getId(), neighborArray[i].getId()));
                }
            }
        }

        // hide all nodes that are not part of a star
        controller.hideTheseNodesWithEdges(tgNodes);
    }

    public static void showIsolates(VisualizerController controller) {
        // Isolates are read from the current visible locality, not from a rebuilt MetaMatrix.
        List<TGNode> tgNodes = controller.getTgPanel().getVisibleLocality().getNodeVector();
        List<TGNode> tgNodesToHide = new ArrayList<TGNode>();
        for (TGNode tgNode : tgNodes) {
            if (tgNode.isIsolate()) {
                continue;
            }
            tgNodesToHide.add(tgNode);
        }

        controller.hideTheseNodesWithEdges(tgNodesToHide);
    }

    /**
     * This method shows cycle motifs visually in the network.
     *
     * @param controller
     */
    public static void showCycles(VisualizerController controller) {
        List<OrgNode> nonCycles = findCycles(controller.getCurrentMetaMatrix(), controller.getVisibleOrgNodeList(), controller.getVisibleEdgeList());

        List<TGNode> tgNodesToHide = new ArrayList<TGNode>();
        for (OrgNode orgNode : nonCycles) {
            tgNodesToHide.add(controller.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
        }
        controller.hideTheseNodesWithEdges(tgNodesToHide);
    }

    ///////////////////// UTILITY METHODS

    private static MetaMatrix createTrueVisibileMetaMatrix(MetaMatrix metaMatrix, List<OrgNode> visibleOrgNodeList, List<Edge> visibleEdgeList) {
        return VisualizerController.createTrueVisibileMetaMatrix(metaMatrix, visibleOrgNodeList, visibleEdgeList);
    }

    /**
     * Repeatedly removes nodes lacking incoming or outgoing edges.
     *
     * @return the removed nodes, i.e. those that cannot be part of a cycle
     */
    public static List<OrgNode> findCycles(MetaMatrix metaMatrix, List<OrgNode> visibleOrgNodeList, List<Edge> visibleEdgeList) {
        MetaMatrix trueVisibleMetamatrix = createTrueVisibileMetaMatrix(metaMatrix, visibleOrgNodeList, visibleEdgeList);
        boolean removedOrphan = true;
        List<OrgNode> removedNodeList = new ArrayList<OrgNode>();

        // repeat while a node has been removed
        while (removedOrphan) {
            removedOrphan = false;

            // check all the nodes...
            for (OrgNode orgNode : trueVisibleMetamatrix.getAllNodesList()) {
                // if there are no edges ending or starting at this node, then it's an orphan that should be removed
                if (trueVisibleMetamatrix.getEdgesEndingWith(orgNode).size() == 0 || trueVisibleMetamatrix.getEdgesStartingWith(orgNode).size() == 0) {
                    trueVisibleMetamatrix.removeNode(orgNode);
                    removedNodeList.add(orgNode);
                    removedOrphan = true;
                }
            }
        }
        return removedNodeList;
    }
    ///////////////////// MOTIF COMPUTATION METHODS (VERY SIMILAR WORD FOR WORD)

    /**
     * This isn't really a motif...
     *
     * @param metaMatrix
     * @param minStarSize
     * @param maxStarSize
     * @return
     */
    public static Map<Integer, List<OrgNode[]>> getStars(MetaMatrix metaMatrix, int minStarSize, int maxStarSize) {
        Map<Integer, List<OrgNode[]>> numStarsMap = new HashMap<Integer, List<OrgNode[]>>();
        // The bounds are exclusive after this shift. For example, with min 3 and max 6, neighbor
        // counts 3 to 4 are kept.
        maxStarSize = maxStarSize - 1;

        // For all pair-wise combinations...
        for (OrgNode orgNode : metaMatrix.getAllNodesList()) {
            Set<OrgNode> neighborNodes = metaMatrix.getNeighborNodes(orgNode, MetaMatrix.Direction.BOTH);

            // skip nodes whose neighbor count is outside the requested range
            if (neighborNodes.size() >= maxStarSize || neighborNodes.size() <= minStarSize - 1) continue;

            // otherwise, we have to get the canonical form of the structure and check to see whether it is a star or not
            OrgNode[] neighborArray = neighborNodes.toArray(new OrgNode[neighborNodes.size() + 1]);
            boolean isStar = isStar(metaMatrix, orgNode, neighborArray);

            // if this entity (or its adjacency-matrix canonical form) is a star, add it to our total
            if (isStar) {
                // the last slot of the array is reserved for the center node
                neighborArray[neighborArray.length - 1] = orgNode;

                // and add it to the map
                List<OrgNode[]> starList = numStarsMap.get(neighborArray.length);
                if (starList == null) starList = new ArrayList<OrgNode[]>();
                starList.add(neighborArray);
                // Re-putting the list is needed only the first time, when it was just created.
                numStarsMap.put(neighborArray.length, starList);
            }
        }

        return numStarsMap;
    }

    public static Map<Integer, List<OrgNode[]>> getIsolates(MetaMatrix metaMatrix) {
        List<OrgNode[]> isolateList = new ArrayList<OrgNode[]>();
        for (OrgNode orgNode : metaMatrix.getAllNodesList()) {
            Set<Edge> incidentEdges = metaMatrix.getIncidentEdges(orgNode, MetaMatrix.Direction.BOTH);
            if (incidentEdges.size() == 0) {
                isolateList.add(new OrgNode[]{orgNode});
            }
        }
        Map<Integer, List<OrgNode[]>> isolateMap = new HashMap<Integer, List<OrgNode[]>>();
        // Always exactly one key, 1, even when the list is empty.
        isolateMap.put(1, isolateList);
        return isolateMap;
    }

    public static Map<Integer, List<OrgNode[]>> getTriads(MetaMatrix metaMatrix) {
        Map<Integer, List<OrgNode[]>> numTriadsMap = new HashMap<Integer, List<OrgNode[]>>();
        // Only clique rows of exactly three nodes count as triads, and all of them go under key 3.
        GraphGeneration.BoolGraph triads = Algorithms.computeCliques(metaMatrix, 3);
        List<OrgNode> orgNodes = metaMatrix.getAllNodesList();

        // Process each row
        for (int row = 0; row < triads.rows; row++) {
            int rowLength = triads.edges[row].length;
            if (rowLength != 3) continue;

            OrgNode[] nodeArray = new OrgNode[rowLength];
            for (int i = 0; i < rowLength; i++) {
                nodeArray[i] = orgNodes.get(triads.edges[row][i]);
            }

            List<OrgNode[]> triadList = numTriadsMap.get(rowLength);
            if (triadList == null) triadList = new ArrayList<OrgNode[]>();
            triadList.add(nodeArray);
            numTriadsMap.put(rowLength, triadList);
        }

        return numTriadsMap;
    }

    public static Map<Integer, List<OrgNode[]>> getCliques(MetaMatrix metaMatrix, int maxCliqueSize) {
        Map<Integer, List<OrgNode[]>> numCliquesMap = new HashMap<Integer, List<OrgNode[]>>();
        // The minimum of 4 is fixed here. maxCliqueSize only drops larger rows, and rows are keyed
        // by their size.
        GraphGeneration.BoolGraph cliques = Algorithms.computeCliques(metaMatrix, 4);
        List<OrgNode> orgNodes = metaMatrix.getAllNodesList();

        // Process each row
        for (int row = 0; row < cliques.rows; row++) {
            int rowLength = cliques.edges[row].length;
            if (rowLength > maxCliqueSize) continue;

            OrgNode[] nodeArray = new OrgNode[rowLength];
            for (int i = 0; i < rowLength; i++) {
                nodeArray[i] = orgNodes.get(cliques.edges[row][i]);
            }

            List<OrgNode[]> cliqueList = numCliquesMap.get(rowLength);
            if (cliqueList == null) cliqueList = new ArrayList<OrgNode[]>();
            cliqueList.add(nodeArray);
            numCliquesMap.put(rowLength, cliqueList);
        }

        return numCliquesMap;
    }

    /**
     * An unordered pair of nodes: equals treats (a,b) and (b,a) as the same. There is no hashCode
     * override, so it is not fit for use as a hash key.
     */
    private static class Coupling {
        public OrgNode nodeA;
        public OrgNode nodeB;

        public Coupling(OrgNode nodeA, OrgNode nodeB) {
            this.nodeA = nodeA;
            this.nodeB = nodeB;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof Coupling)) return false;
            Coupling coupling = (Coupling) obj;

            // check matching nodes
            if (coupling.nodeA == nodeA && coupling.nodeB == nodeB) return true;

            // check transposed nodes
            if (coupling.nodeB == nodeA && coupling.nodeA == nodeB) return true;

            return false;
        }
    }

    /**
     * The rootNode must be a key of couplingMap, or coupling is null. Recursion follows only
     * coupling nodes not yet visited. A neighbor that is not a coupling node ends the chain and is
     * added as an endpoint. A closed ring stops because of visitedNodes.
     */
    private static void getChain(OrgNode rootNode, Map<OrgNode, Coupling> couplingMap, Set<OrgNode> visitedNodes, Set<OrgNode> chainNodes) {
        // Do a depth-first search to find the terminus of the chain and to build up the rest of the chain
        Coupling coupling = couplingMap.get(rootNode);

        // Mark this node as visited and add it to the chain
        visitedNodes.add(rootNode);
        chainNodes.add(rootNode);

        // First traverse down the nodeA side
        if (couplingMap.keySet().contains(coupling.nodeA)) {
            if (!visitedNodes.contains(coupling.nodeA)) {
                getChain(coupling.nodeA, couplingMap, visitedNodes, chainNodes);
            }
        } else {
            // This node can't form a coupling, so add it to the chain and don't recurse any further
            chainNodes.add(coupling.nodeA);
        }
        // Then traverse down the nodeB side
        if (couplingMap.keySet().contains(coupling.nodeB)) {
            if (!visitedNodes.contains(coupling.nodeB)) {
                getChain(coupling.nodeB, couplingMap, visitedNodes, chainNodes);
            }
        } else {
            // This node can't form a coupling, so add it to the chain and don't recurse any further
            chainNodes.add(coupling.nodeB);
        }
    }

    public static Map<Integer, List<OrgNode[]>> getChains(MetaMatrix metaMatrix, int maxChainSize) {
        // Maps chain lengths to an array of orgNode arrays (the various chains of that length)
        Map<Integer, List<OrgNode[]>> chainMap = new HashMap<Integer, List<OrgNode[]>>();

        // Maps nodes that have exactly 2 neighbors to their 2 neighbor nodes
        Map<OrgNode, Coupling> couplingMap = new HashMap<OrgNode, Coupling>();

        // Nodes that have been visited by the search algorithm
        Set<OrgNode> visitedNodes = new TreeSet<OrgNode>();

        // Find all the coupling nodes
        for (OrgNode orgNode : metaMatrix.getAllNodesList()) {
            // TODO check for recursive self edges?
            Set<OrgNode> neighborNodes = metaMatrix.getNeighborNodes(orgNode, MetaMatrix.Direction.BOTH);
            // The array is filled only when size is 2. For other sizes it is never used.
            OrgNode[] couplingNeighbors = neighborNodes.toArray(new OrgNode[2]);
            if (neighborNodes.size() == 2) {
                couplingMap.put(orgNode, new Coupling(couplingNeighbors[0], couplingNeighbors[1]));
            }
        }
        // Process the coupling nodes to find the actual chains
        for (OrgNode orgNode : couplingMap.keySet()) {
            if (visitedNodes.contains(orgNode)) {
                continue;
            }

            // Traverse the chain starting with the current node
            // Build a set of nodes for this chain
            Set<OrgNode> chainNodes = new TreeSet<OrgNode>();

            // Do depth-first search to find the terminus of the chain
            getChain(orgNode, couplingMap, visitedNodes, chainNodes);
            // The size counts the endpoints too. A coupling node between two ends gives a chain of
            // 3.
            int chainSize = chainNodes.size();
            OrgNode[] chainArray = chainNodes.toArray(new OrgNode[chainSize]);

            List<OrgNode[]> chainList = chainMap.get(chainSize);
            if (chainList == null) chainList = new ArrayList<OrgNode[]>();
            chainList.add(chainArray);
            chainMap.put(chainSize, chainList);
        }

        return chainMap;
    }


    private static class TreeNode {
        public TreeNode parentNode;
        public OrgNode data;
        public List<TreeNode> children;

        public TreeNode(OrgNode data, TreeNode parentNode) {
            this.data = data;
            this.parentNode = parentNode;
            this.children = new ArrayList<TreeNode>();
        }

    }


    public static Map<Integer, List<OrgNode[]>> getCycles(MetaMatrix metaMatrix, int maxCycleSize) {
        Map<Integer, List<OrgNode[]>> cycleMap = new HashMap<Integer, List<OrgNode[]>>();

        // For all pair-wise combinations...
        for (OrgNode orgNode : metaMatrix.getAllNodesList()) {
            Map<Integer, List<TreeNode>> creationEventThings = new HashMap<Integer, List<TreeNode>>();
            // Builds every directed path of up to maxCycleSize steps from this node, with no
            // visited check. Cost grows with out-degree to the power of maxCycleSize.
            createTree(new TreeNode(orgNode, null), 0, maxCycleSize, metaMatrix, creationEventThings);

            // Only depths 3 and above count, so back-and-forth pairs of length 2 are not reported.
            for (int level = maxCycleSize; level >= 3; level--) {
                // get this row in tree
                List<TreeNode> row = creationEventThings.get(level);
                // It's a cycle if a node in this row has the starting node as data
                if (row != null) {
                    for (TreeNode node : row) {
                        if (node.data == orgNode) {
                            // Nodes are gathered into a set, so a path that revisits a node gives
                            // a smaller key than its depth. The same cycle is also found from each
                            // of its members.
                            Set<OrgNode> cycleNodes = new TreeSet<OrgNode>();
                            cycleNodes.add(node.data);
                            TreeNode currentNode = node.parentNode;
                            while (currentNode != null) {
                                cycleNodes.add(currentNode.data);
                                currentNode = currentNode.parentNode;
                            }

                            OrgNode[] cycleArray = cycleNodes.toArray(new OrgNode[cycleNodes.size()]);
                            List<OrgNode[]> cycleList = cycleMap.get(cycleNodes.size());
                            if (cycleList == null) cycleList = new ArrayList<OrgNode[]>();
                            cycleList.add(cycleArray);
                            cycleMap.put(cycleNodes.size(), cycleList);
                        }
                    }
                }
            }
        }

        return cycleMap;
    }

    private static void createTree(TreeNode rootNode, int level, int maxLevel, MetaMatrix metaMatrix, Map<Integer, List<TreeNode>> creationEvents) {
        // add this newly-created node to the list for its level
        List<TreeNode> levelNodes = creationEvents.get(level);
        if (levelNodes == null) levelNodes = new ArrayList<TreeNode>();
        levelNodes.add(rootNode);
        creationEvents.put(level, levelNodes);

        // stop creating nodes if we're too deep
        if (level == maxLevel) return;

        // for all neighbors of this node, create and connect tree nodes
        for (OrgNode orgNode : metaMatrix.getNeighborNodes(rootNode.data, MetaMatrix.Direction.OUT)) {
            TreeNode treeNode = new TreeNode(orgNode, rootNode);
            rootNode.children.add(treeNode);
            createTree(treeNode, level + 1, maxLevel, metaMatrix, creationEvents);
        }
    }
}
