package edu.cmu.casos.fog.convert;

import edu.cmu.casos.fog.model.Link;
import edu.cmu.casos.fog.model.LinkSet;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Converts Graph to LinkSet.
 */
public class GraphToLinks {

    /**
     * Returns a random tree containing the specified seed node.
     *
     * @param g     The graph
     * @param seed  The seed node
     * @param maxnnodes The maximum allowable # of nodes
     * @return      The random tree
     */
    public static Link randomTree(Graph g, OrgNode seed, int maxnnodes) {
        // Unseeded, so each call can return a different tree.
        Random rand = new Random();
        Link tree = new Link();
        List<OrgNode> todo = new ArrayList<OrgNode>();
        tree.add(seed);

        // Populate the todo list with at-risk nodes
        for (OrgNode n : g.getOutgoingNeighbors(seed)) {
            // Do not include self edges
            if (n != seed) {
                todo.add(n);
            }
        }

        todo.addAll(g.getOutgoingNeighbors(seed));

        // Add at-risk nodes to group until group is full
        while (tree.size() < maxnnodes && todo.size() != 0) {
            OrgNode next = todo.get(rand.nextInt(todo.size()));

            // Add neighbor
            tree.add(next);

            // Expand
            while (todo.contains(next)) {
                // List.remove(Object) drops only the first occurrence, so repeat until every copy
                // of next is gone.
                todo.remove(next);
            }

            for (OrgNode n : g.getOutgoingNeighbors(next)) {
                // Ignore existing or todo nodes
                if (!todo.contains(n) && !tree.getNodes().contains(n)) {
                    todo.add(n);
                }
            }
        }

        return tree;
    }

    /**
     * Returns a set of random trees in graph g. There are ntrees random
     * trees associated with each node in g.
     *
     * @param g The graph
     * @param ntrees The number of trees per node
     * @param maxnnodes The maximum allowable # of nodes
     * @return  The set of generated links
     * @throws  IllegalArgumentException if nodesets are not identical
     */
    public static LinkSet randomTrees(Graph g, int ntrees, int maxnnodes) {
        // Compares nodeset references, not contents: both sides must be the same nodeset object.
        if (g.getSourceNodeset() != g.getTargetNodeset()) {
            throw new IllegalArgumentException("g must be a square graph.");
        }

        LinkSet fgs = new LinkSet();
        // Yields ntrees links per node. For example, 10 nodes with ntrees 3 give 30 links.
        for (OrgNode n : g.getSourceNodeset().getNodes()) {
            for (int i = 0; i < ntrees; ++i) {
                fgs.add(randomTree(g, n, maxnnodes));
            }
        }

        return fgs;
    }

    /**
     * Converts a graph with different nodesets to a set of links. Each entry
     * in the nodeset provides the links.
     *
     * @param g any graph mapping between heterogenous nodesets
     * @param sourceTarget true if each link is sources, target otheriwse
     * @return links in the graph
     * @throws  IllegalArgumentException when source and target nodesets ==
     */
    public static LinkSet fromRectangular(Graph g, boolean sourceTarget) {
        // Same reference comparison as in randomTrees, inverted: distinct nodeset objects pass
        // even if their contents match.
        if (g.getSourceNodeset() == g.getTargetNodeset()) {
            throw new IllegalArgumentException("g must be a rectangular graph.");
        }

        LinkSet s = new LinkSet();
        // One Link per distinct link-side node, holding every root-side node joined to it. Example
        // with sourceTarget true: edges a→x, b→x, a→y give {a, b} for x and {a} for y.
        Map<OrgNode, Link> nodemap = new HashMap<OrgNode, Link>();

        for (Edge e : g.getLinks()) {
            OrgNode root;
            OrgNode link;

            if (sourceTarget) {
                root = e.getSourceNode();
                link = e.getTargetNode();
            } else {
                root = e.getTargetNode();
                link = e.getSourceNode();
            }

            // Add a link for root
            if (!nodemap.containsKey(link)) {
                nodemap.put(link, new Link());
            }

            nodemap.get(link).add(root);
        }

        // now populate linkset and finish
        for (Link l : nodemap.values()) {
            // Order follows HashMap values and is unspecified.
            s.add(l);
        }

        return s;
    }
}
