package edu.cmu.casos.visualizer;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.GraphGeneration;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Motifs {

    public static void showChains(VisualizerController controller) {
        MetaMatrix mm = createTrueVisibileMetaMatrix(controller.getCurrentMetaMatrix(), controller.getVisibleOrgNodeList(), controller.getVisibleEdgeList());
        List<TGNode> tgNodes = new ArrayList<TGNode>();

        Map<Integer, List<OrgNode[]>> chains = Motifs.getChains(mm, 99);

        // View updates are suspended during the bulk hide and show, then re-enabled before a
        // single refresh.
        controller.setIgnoreViewModelUpdates(true);
        controller.hideAllNodesAndEdges();

        for (List<OrgNode[]> sameSize: chains.values()) {
            for (OrgNode[] chain: sameSize) {
                for (int i = 0; i < chain.length; i++) {
                    OrgNode orgNode = chain[i];
                    // A node in several chains is added once per chain, so the list may hold
                    // duplicates.
                    TGNode tgNode = controller.getTGNode(orgNode.getContainer().getId(), orgNode.getId());
                    tgNodes.add(tgNode);
                }
            }
        }
        controller.showTheseNodesWithEdges(tgNodes);
        System.out.println("done");
        controller.setIgnoreViewModelUpdates(false);
        controller.refreshVisibility();
    }


    public static void showAllToAllCliques(VisualizerController controller) {
        MetaMatrix mm = createTrueVisibileMetaMatrix(controller.getCurrentMetaMatrix(), controller.getVisibleOrgNodeList(), controller.getVisibleEdgeList());
        List<TGNode> tgNodes = new ArrayList<TGNode>();


        GraphGeneration.BoolGraph cliques = Algorithms.computeCliques(mm, 4);

        controller.setIgnoreViewModelUpdates(true);
        controller.hideAllNodesAndEdges();
        List<OrgNode> neighborNodes = IteratorUtils.toList(mm.getAllNodes());
        // Each row is one clique, and its values are positions in the getAllNodes list built
        // above. Every member gets a "Clique-<row>" property, so a node in several cliques carries
        // several such properties.
        for (int row = 0; row < cliques.rows; row++) {
            int[] edgeList = cliques.edges[row];
            for (int col = 0; col < edgeList.length; col++) {
                OrgNode orgNode = neighborNodes.get(edgeList[col]);
                TGNode tgNode = controller.getTGNode(orgNode.getContainer().getId(), orgNode.getId());
                tgNode.getOrgNode().addProperty("Clique-"+row, IPropertyIdentity.Type.CATEGORY_NUMBER, "yes");
                tgNodes.add(tgNode);
            }
            // Nodes are shown one clique at a time, and the list is reset so that each call shows
            // only the current clique.
            controller.showTheseNodesWithEdges(tgNodes);
            tgNodes = new ArrayList<TGNode>();
        }


        controller.setIgnoreViewModelUpdates(false);
        controller.refreshVisibility();


    }




    /**
    Hides all nodes that are not part of a dyad. I.e., all nodes left visible
    are connected to a single node at both directions, and that node also only
    connects to one node at both directions.
     */
    public static void showDyads(VisualizerController c) {
        /*
        collect all nodes that are not part of dyads, i.e.
        nodes where:
        1) The node does not have exactly one neighbor BOTH, or
        2) The neighbor node does not have exactly one neighbor BOTH
         */

        List<TGNode> nodes = new ArrayList<TGNode>();

        // The search runs on a MetaMatrix built from only the visible nodes and edges, so hidden
        // edges do not count toward degrees.
        MetaMatrix trueMM = createTrueVisibileMetaMatrix(
                c.getCurrentMetaMatrix(),
                c.getVisibleOrgNodeList(),
                c.getVisibleEdgeList());

        for (OrgNode orgNode: trueMM.getAllNodes()) {
            // With BOTH, a pair of opposite edges between two nodes counts as one neighbor, since
            // the result is a set.
            Set<OrgNode> neighbors = trueMM.getNeighborNodes(orgNode, MetaMatrix.Direction.BOTH);
            if (neighbors.size() != 1) {
                nodes.add(c.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
            } else {
                OrgNode otherNode = neighbors.iterator().next();
                Set<OrgNode> moreNeighbors = trueMM.getNeighborNodes(otherNode, MetaMatrix.Direction.BOTH);
                if (moreNeighbors.size() != 1) {
                    nodes.add(c.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
                }
            }
        }
        c.hideTheseNodesWithEdges(nodes);
    }

    /**
    Hides all nodes that are not part of a triad. I.e., all nodes left visible
    are connected to exactly two nodes at both directions, and each of those
    nodes also connects to exactly two nodes at both directions.
     */
    public static void showTriads(VisualizerController c) {
        /*
        collect all nodes that are not part of triads, i.e.
        nodes where:
        1) The node does not have exactly two neighbors BOTH, or
        2) A neighbor node does not have exactly two neighbors BOTH
         */

        List<TGNode> nodes = new ArrayList<TGNode>();

        MetaMatrix trueMM = createTrueVisibileMetaMatrix(
                c.getCurrentMetaMatrix(),
                c.getVisibleOrgNodeList(),
                c.getVisibleEdgeList());

        for (OrgNode orgNode: trueMM.getAllNodes()) {
            Set<OrgNode> neighbors = trueMM.getNeighborNodes(orgNode, MetaMatrix.Direction.BOTH);
            if (neighbors.size() != 2) {
                nodes.add(c.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
            } else {
                // Nodes with exactly two neighbors are hidden if any neighbor fails the same test.
                // The node can be added once for each neighbor that fails.
                for (OrgNode otherNode : neighbors) {
                    Set<OrgNode> moreNeighbors = trueMM.getNeighborNodes(otherNode, MetaMatrix.Direction.BOTH);
                    if (moreNeighbors.size() != 2) {
                        nodes.add(c.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
                    }
                }
            }
        }
        c.hideTheseNodesWithEdges(nodes);
    }



    /** get the true visible nodes (and edges) to use for the Metamatrix when hiding/showing motifs
     *
     * @param currentMetaMatrix - the virtual metamatrix
     * @param visibleOrgNodeList - the list of nodes we want to be displayed
     * @param visibleEdgeList - the list of edge we want displayed
     * @return a metamatrix holding the visible nodes and edges
     */
    private static MetaMatrix createTrueVisibileMetaMatrix(MetaMatrix currentMetaMatrix, List<OrgNode> visibleOrgNodeList, List<Edge> visibleEdgeList) {
        return VisualizerController.createTrueVisibileMetaMatrix(currentMetaMatrix, visibleOrgNodeList, visibleEdgeList);
    }




    /**
     * A star holds when no two of the given neighbors are adjacent to each other in either
     * direction. The center is never examined, and null entries are ignored, which lets getStars
     * pass an array with an empty trailing slot.
     */
    private static boolean isStar(MetaMatrix mm, OrgNode centerNode, OrgNode[] neighbors) {
        for (int i = 0; i < neighbors.length; i++) {
            OrgNode neighborA = neighbors[i];
            if (neighborA==null) continue;
            Set<OrgNode> neighborsOfA = mm.getNeighborNodes(neighborA, MetaMatrix.Direction.BOTH);

            // verify each other neighbor is not in neighbors of A
            for (int j = i + 1; j < neighbors.length; j++) {
                OrgNode neighborB = neighbors[j];
                if (neighborB==null) continue;

                if (neighborsOfA.contains(neighborB)) {
                    return false;
                }
            }

        }
        return true;
    }


    public static void showStars(VisualizerController app, int numNeighborsRequired) {
        // The list starts with every visible node. Members of each star are removed from it, and
        // whatever remains is hidden.
        List<TGNode> nodeVector = app.getVisibleDrawableNodeList();

        MetaMatrix trueMM = createTrueVisibileMetaMatrix(app.getCurrentMetaMatrix(), app.getVisibleOrgNodeList(), app.getVisibleEdgeList());
        for (OrgNode centerNode : trueMM.getAllNodes()) {
            Set<OrgNode> neighbors = trueMM.getNeighborNodes(centerNode, MetaMatrix.Direction.BOTH);
            // numNeighborsRequired is a lower bound only, so larger centers also qualify.
            if (neighbors.size() < numNeighborsRequired) {
                continue;
            }
            OrgNode[] neighborsArray = neighbors.toArray(new OrgNode[neighbors.size()]);
            if (isStar(trueMM, centerNode, neighborsArray)) {
                TGNode centerTGNode = app.getTGNode(centerNode.getContainer().getId(), centerNode.getId());
                nodeVector.remove(centerTGNode);
                for (int i = 0; i < neighborsArray.length; i++) {
                    OrgNode orgNeighbor = neighborsArray[i];
                    TGNode tgNeighbor= app.getTGNode(orgNeighbor.getContainer().getId(), orgNeighbor.getId());
                    nodeVector.remove(tgNeighbor);
                }
            }
        }
        app.hideTheseNodesWithEdges(nodeVector);
    }

    public static void showIsolates(VisualizerController app) {
        // Isolation is read from the view's own nodes, not from a rebuilt MetaMatrix.
        List<TGNode> nodeVector = app.getTgPanel().getVisibleLocality().getNodeVector();
        List<TGNode> nodesToHide = new ArrayList<TGNode>();

        // get the list of Isolate nodes from the TG Panel itself
        for (TGNode tgNode: nodeVector) {
            if (!tgNode.isIsolate()) {
                nodesToHide.add(tgNode);
            }

        }
        app.hideTheseNodesWithEdges(nodesToHide);
    }



    /**
     * findCycles returns the nodes that are not on any directed cycle. Hiding them leaves only
     * cycle members visible.
     */
    public static void showCycles(VisualizerController app) {
        List<OrgNode> cycleNodes = findCycles(app.getCurrentMetaMatrix(), app.getVisibleOrgNodeList(), app.getVisibleEdgeList());

        List<TGNode> trueCycleNodes = new ArrayList<TGNode>();

        for (OrgNode orgNode: cycleNodes) {
            trueCycleNodes.add(app.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
        }

        app.hideTheseNodesWithEdges(trueCycleNodes);
    }

    public static List<OrgNode> findCycles(MetaMatrix currentMetaMatrix, List<OrgNode> visibleOrgNodeList, List<Edge> visibleEdgeList) {
        MetaMatrix mm = createTrueVisibileMetaMatrix(currentMetaMatrix, visibleOrgNodeList, visibleEdgeList);

        // repeatedly strip nodes lacking incoming or outgoing edges; the stripped nodes are returned
        List<OrgNode> cycleNodes = new ArrayList<OrgNode>();
        // The loop repeats until a full pass removes nothing. Removing one node can take away the
        // last incoming or outgoing edge of its neighbors, so they are only caught on a later
        // pass.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (OrgNode orgNode : mm.getAllNodes()) {
                if (mm.getIncomingEdges(orgNode).size() == 0 || mm.getOutgoingEdges(orgNode).size() == 0) {
                    mm.removeNode(orgNode);
                    cycleNodes.add(orgNode);
                    changed = true;
                }
            }
        }
        return cycleNodes;
    }

    /** Finds all stars with minSize and maxSize neighbors in the given MetaMatrix
     *
     * @param mm the MetaMatrix to search or stars in
     * @param minSize smallest star with neighbors
     * @param maxSize largest star with neighbors
     * @return map of <star size, list of all star arrays > pairs - each star array (OrgNodes[]) has the center of the star as its last element
     */
    public static Map<Integer, List<OrgNode[]>> getStars(MetaMatrix mm, int minSize, int maxSize) {
        Map<Integer, List<OrgNode[]>> maxStars = new HashMap<Integer, List<OrgNode[]>>();
        int maxStarNeighbors = maxSize - 1;
        for (OrgNode centerNode : mm.getAllNodes()) {
            Set<OrgNode> neighbors = mm.getNeighborNodes(centerNode, MetaMatrix.Direction.BOTH);
            // Only centers with more than minSize - 1 and fewer than maxSize - 1 neighbors are
            // tested. For example, minSize 3 and maxSize 6 admit 3 or 4 neighbors, giving keys 4
            // and 5.
            if (neighbors.size() < maxStarNeighbors && neighbors.size() > minSize - 1) {
                // The array is one slot longer than the neighbor set, so toArray leaves the last
                // slot null. isStar skips null entries, and the center is then written into that
                // slot. With 4 neighbors the array has length 5 and is filed under key 5.
                OrgNode[] neighborsArray = neighbors.toArray(new OrgNode[neighbors.size() + 1]);

                if (isStar(mm, centerNode, neighborsArray)) {
                    neighborsArray[neighborsArray.length-1]=centerNode;
                    List<OrgNode[]> starList = maxStars.get(neighborsArray.length);
                    if (starList ==null) {
                        starList = new ArrayList<OrgNode[]>();
                    }
                    starList.add(neighborsArray);
                    maxStars.put(neighborsArray.length, starList);
                }
            }
        }





        return maxStars;
    }
    /** Finds all isolates in the given MetaMatrix
     *
     * @param mm the MetaMatrix to search for isolates
     * @return map of <isolate size = 1, list of all isolate arrays > pairs - each isolate array (OrgNodes[]) has only 1 element - the isolate
     */
    public static Map<Integer, List<OrgNode[]>> getIsolates(MetaMatrix mm) {
        List<OrgNode[]> isolates = new ArrayList<OrgNode[]>();
        for (OrgNode orgNode: mm.getAllNodes()) {
            if (mm.getIncidentEdges(orgNode, MetaMatrix.Direction.BOTH).size() == 0) {
                isolates.add(new OrgNode[] {orgNode});
            }
        }
        // Key 1 is always present, mapping to an empty list when there are no isolates.
        Map<Integer, List<OrgNode[]>> r = new HashMap<Integer, List<OrgNode[]>>();
        r.put(1, isolates);
        return r;
    }

    /** Finds all triads (3-cliques) in the given MetaMatrix
     *
     * @param mm the MetaMatrix to search for triads in
     * @return <p> hash map with key = number of nodes (neighbors) in cliques and value = list of all cliques of that size as array of OrgNode; in this case key = 3
     */
    public static Map<Integer, List<OrgNode[]>>  getTriads(MetaMatrix mm) {
        Map<Integer, List<OrgNode[]>> map = new HashMap<Integer, List<OrgNode[]>>();
        GraphGeneration.BoolGraph cliques = Algorithms.computeCliques(mm, 3);
        List<OrgNode> neighborNodes = IteratorUtils.toList(mm.getAllNodes());
        for (int row = 0; row < cliques.rows; row++) {
            int[] edgeList = cliques.edges[row];
            int numNeighbors = edgeList.length;
            // Only rows of exactly three nodes are kept, so any other clique sizes returned are
            // dropped.
            if (numNeighbors == 3) {
                OrgNode[] cliqueNodes = new OrgNode[numNeighbors];
                for (int col = 0; col < numNeighbors; col++) {
                    cliqueNodes[col] = neighborNodes.get(edgeList[col]) ;
                }
                List<OrgNode[]> triadsList = map.get(numNeighbors);
                if (triadsList ==null) {
                    triadsList = new ArrayList<OrgNode[]>();
                }
                triadsList.add(cliqueNodes);
                map.put(numNeighbors, triadsList);
            }
        }
        return map;
    }

        /** Finds all cliques with up to a maxSize
     *
     * @param mm the MetaMatrix to search for cliques in
     * @return <p> hash map with key = number of nodes (neighbors) in cliques and value = list of all cliques of that size as array of OrgNode
     */
    public static Map<Integer, List<OrgNode[]>>  getCliques(MetaMatrix mm, int maxSize) {
        Map<Integer, List<OrgNode[]>> map = new HashMap<Integer, List<OrgNode[]>>();
        GraphGeneration.BoolGraph cliques = Algorithms.computeCliques(mm, 4);
        List<OrgNode> neighborNodes = IteratorUtils.toList(mm.getAllNodes());
        for (int row = 0; row < cliques.rows; row++) {
            int[] edgeList = cliques.edges[row];
            int numNeighbors = edgeList.length;
            // Rows longer than maxSize are dropped, and the others are grouped by their length.
            if (numNeighbors <= maxSize) {
                OrgNode[] cliqueNodes = new OrgNode[numNeighbors];
                for (int col = 0; col < numNeighbors; col++) {
                    cliqueNodes[col] = neighborNodes.get(edgeList[col]) ;
                }
                List<OrgNode[]> cliqueList = map.get(numNeighbors);
                if (cliqueList ==null) {
                    cliqueList = new ArrayList<OrgNode[]>();
                }
                cliqueList.add(cliqueNodes);
                map.put(numNeighbors, cliqueList);
            }
        }
        return map;
    }

    /**
     * The node must be a key of couplings; otherwise nodeCoupling is null. foundNodes stops
     * revisits, so a ring of two-neighbor nodes ends instead of recursing forever. Neighbors that
     * are not keys are end nodes: they are added to the chain but not expanded.
     */
    private static void getChain(OrgNode node, Map<OrgNode, Coupling> couplings, Set<OrgNode> foundNodes, Set<OrgNode> chain) {
        Coupling nodeCoupling = couplings.get(node);
        foundNodes.add(node);
        chain.add(node);
        // Only nodes with exactly two neighbors are followed, so the walk stops at the first node
        // with any other degree.
        if (couplings.keySet().contains(nodeCoupling.nodeA)) {
            if (!foundNodes.contains(nodeCoupling.nodeA)) {
                getChain(nodeCoupling.nodeA, couplings, foundNodes, chain);
            }
        } else {
            chain.add(nodeCoupling.nodeA);

        }
        if (couplings.keySet().contains(nodeCoupling.nodeB)) {
            if (!foundNodes.contains(nodeCoupling.nodeB)) {
                getChain(nodeCoupling.nodeB, couplings, foundNodes, chain);
            }
        } else {
            chain.add(nodeCoupling.nodeB);
        }

    }

    /** collects the neighbors of a node over all graphs of the node's own MetaMatrix
     *
     * @param orgNode       the node whose neighbors are wanted
     * @param mm            the MM with the node
     * @return array of the two neighbor nodes if there are exactly two, null otherwise
     */
    private static OrgNode[] getNeighborNodes(OrgNode orgNode, MetaMatrix mm) {
        // Neighbors come from the graphs of the node's own MetaMatrix, and the mm parameter is not
        // read. Nodesets are compared by identity. A node linked to the same neighbor in several
        // graphs counts once, because the set merges them.
        Nodeset nodeset = orgNode.getContainer();
        Set<OrgNode> neighbors = new HashSet<OrgNode>();
        List<Graph> graphs = orgNode.getMetaMatrix().getGraphs();
        for (Graph g: graphs) {
            if (g.getSourceNodeset() == nodeset) {
                neighbors.addAll(g.getOutgoingNeighbors(orgNode));
            }
            if (g.getTargetNodeset() == nodeset) {
                neighbors.addAll(g.getIncomingNeighbors(orgNode));
            }
            // Returning as soon as more than two neighbors are seen skips the remaining graphs.
            if (neighbors.size() > 2) {
                return null; // can't be a matching
            }
        }

        if (neighbors.size() < 2) return null; // can't be a matching
        // The set holds exactly two nodes here, so the array is filled with no null slot.
        return neighbors.toArray(new OrgNode[2]);

    }

    /** Finds all chains in the given MetaMatrix. A chain is a maximally connected series of nodes that each have
     * exactly two neighbors, together with the end nodes those series connect to.
     *
     * @param mm the MetaMatrix to search for chains in
     * @return <p> hash map with key = number of nodes (neighbors) in chain and value = list of all chain of that size as array of OrgNode
     */
    public static Map<Integer, List<OrgNode[]>> getChains(MetaMatrix mm, int maxSizeChains) {
        Map<Integer, List<OrgNode[]>> map = new HashMap<Integer, List<OrgNode[]>>();

        Map<OrgNode, Coupling> couplings = new HashMap<OrgNode, Coupling>();
        Set<OrgNode> foundNodes = new TreeSet<OrgNode>();

        for (OrgNode orgNode: mm.getAllNodes()) {
            OrgNode[] neighbors = getNeighborNodes(orgNode, mm);
            if (neighbors != null) {
                couplings.put(orgNode, new Coupling(neighbors[0], neighbors[1]));
            }
        }

        int chainIndex = 1;
        // loop through each node with exactly two neighbors
        for (OrgNode c: couplings.keySet()) {
            if (!foundNodes.contains(c)) {
                // Because the chain is a TreeSet, its array comes out in OrgNode's natural order,
                // not in walk order.
                Set<OrgNode> chain = new TreeSet<OrgNode>();
                getChain(c, couplings, foundNodes, chain);
                int numNeighbors = chain.size();
                OrgNode[] chainAsArray = chain.toArray(new OrgNode[numNeighbors]);
                List<OrgNode[]> chainsList = map.get(numNeighbors);
                if (chainsList ==null) {
                    chainsList = new ArrayList<OrgNode[]>();
                }
                chainsList.add(chainAsArray);
                map.put(numNeighbors, chainsList);

                System.out.println("Found "+chainIndex+" chain(s)");
                chainIndex++;
            }
        }
        return map;
    }


    /** finds all cycles of size 3 or greater in the given MetaMatrix (i.e. no dyads)
     *
     * @param mm to search for cycles
     * @param maxCycleSize max size of a cycle to find (at least three because we omit dyads)
     * @return <p> map of <size of cycle (3 or greater), list of nodes in cycle)
     */
    public static Map<Integer, List<OrgNode[]>> getCycles(MetaMatrix mm, int maxCycleSize) {
        Map<Integer, List<OrgNode[]>> cycles = new HashMap<Integer, List<OrgNode[]>>();
        for (OrgNode orgNode: mm.getAllNodes()) {
            // cycle size -> list of paths
            Map<Integer,  List<TreeNode>> allPathsFromNode = new HashMap<Integer, List<TreeNode>>();

            // Each node is the root of its own tree of outgoing paths, up to maxCycleSize steps
            // deep.
            TreeNode thisNode = new TreeNode(orgNode, null);
            createTree(thisNode, 0, maxCycleSize, mm, allPathsFromNode);

            // start searching for cycles that have the biggest size

            for (int currentCycleSize = maxCycleSize; currentCycleSize >= 3; currentCycleSize--) {
                List<TreeNode> pathsFromNode = allPathsFromNode.get(currentCycleSize);
                if (pathsFromNode!=null) {
                    for (TreeNode pathNode: pathsFromNode) {
                        // see if the path ends at us
                        if (pathNode.data.equals(orgNode)) {
                            // if so, it's a cycle, so need to add everything at this node
                            Set<OrgNode> pathAsArrayList = new TreeSet<OrgNode>();
                            pathAsArrayList.add(pathNode.data);
                            TreeNode lookAtNode = pathNode.parentNode;
                            while (lookAtNode != null) {
                                pathAsArrayList.add(lookAtNode.data);
                                lookAtNode = lookAtNode.parentNode;
                            }
                            if (pathAsArrayList.size() != currentCycleSize) {
                                continue;
                            }
                            OrgNode[] cycleNodes = pathAsArrayList.toArray(new OrgNode[pathAsArrayList.size()]);
                            List<OrgNode[]> cycleBySize = cycles.get(pathAsArrayList.size());
                            if (cycleBySize==null) {
                                cycleBySize = new ArrayList<OrgNode[]>();
                            }
                            boolean alreadyFound = false;
                            for (OrgNode[] known : cycleBySize) {
                                if (Arrays.equals(known, cycleNodes)) {
                                    alreadyFound = true;
                                }
                            }
                            if (!alreadyFound) {
                                cycleBySize.add(cycleNodes);
                            }
                            cycles.put(pathAsArrayList.size(), cycleBySize);
                        }

                    }
                }
            }

        }
        return cycles;
    }

    /**
     * Every tree node is filed under its depth. At depth maxCycleSize the node is recorded but not
     * expanded. The tree grows with out-degree raised to the depth, so large maxCycleSize values
     * get costly quickly.
     */
    private static void createTree(TreeNode me, int depth, int maxCycleSize, MetaMatrix mm, Map<Integer, List<TreeNode>> trees) {
        List<TreeNode> thisDepthList = trees.get(depth);
        if (thisDepthList==null) {
            thisDepthList = new ArrayList<TreeNode>();
        }
        thisDepthList.add(me);
        trees.put(depth, thisDepthList);

        if (depth==maxCycleSize) {
            return;
        }

        Set<OrgNode> outNeighbors = mm.getNeighborNodes(me.data, MetaMatrix.Direction.OUT);
        for (OrgNode outNeighbor : outNeighbors) {
            TreeNode child = new TreeNode(outNeighbor, me);
            me.children.add(child);
            createTree(child, depth+1, maxCycleSize, mm, trees);
        }
    }

    /**
     * equals ignores order, so (a,b) equals (b,a).
     */
    private static class Coupling {
        public OrgNode nodeA;
        public OrgNode nodeB;
        public Coupling(OrgNode nodeA, OrgNode nodeB) {
            this .nodeA = nodeA;
            this.nodeB = nodeB;
        }
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Coupling)) {
                return false;
            }
            Coupling another = (Coupling)obj;
            if (another.nodeA == this.nodeA && another.nodeB==this.nodeB) {
                return true;
            }
            if (another.nodeB == this.nodeA && another.nodeA==this.nodeB) {
                return true;
            }
            return false;
        }
    }

    /**
     * Parent links let a path be read back from any leaf to the root.
     */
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
}
