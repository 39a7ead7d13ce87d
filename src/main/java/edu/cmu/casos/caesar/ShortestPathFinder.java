/*
 * Runs a breadth-first search from one root over outgoing edges, records each reached node with
 * its hop distance, then answers path queries from that record. The constructor fills traversed
 * and distance, which are parallel lists in visit order. getPathToTarget walks incoming edges back
 * from a target through nodes exactly one hop closer, and getInformationSharingLink merges those
 * walks for the nearest nodes linked to a knowledge node. An optional scope limits every hop to
 * nodes whose nodeset id matches it, ignoring case.
 */
package edu.cmu.casos.caesar;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.neartermanalysis.util.MetaMatrixUtility;

import java.util.ArrayList;
import java.util.List;

public class ShortestPathFinder {

    /**
     * Parallel lists: distance.get(i) is the hop count from the root to traversed.get(i), and the
     * root is at 0.
     */
    public List<OrgNode> traversed;
    public List<Integer> distance;

    /**
     * Nodeset id that every node after the root must match, compared ignoring case; null allows
     * all nodesets.
     */
    public String scope;

    public ShortestPathFinder(OrgNode root, String scope) {
        traversed = new ArrayList<OrgNode>();
        distance = new ArrayList<Integer>();
        this.scope = scope;
        setupTraverse(root);
    }

    /**
     * Adds the links from getPathToTarget for each nearest holder of the knowledge node and skips
     * any link already in the list by contains; an unreached knowledge node gives an empty list.
     * getPathToTarget cannot return null here, because every holder comes from traversed.
     */
    public List<Link> getInformationSharingLink(OrgNode knowledge) {
        List<Link> links = new ArrayList<Link>();

        for (OrgNode o : getNodesLinkedTo(knowledge)) {
            for (Link link : getPathToTarget(o)) {
                if (!links.contains(link)) {
                    links.add(link);
                }
            }
        }

        return links;
    }

    /**
     * Scans traversed for nodes whose neighbor list includes knowledge and keeps those at the
     * smallest distance found. For holders at distances 2, 1 and 1, dis ends at 1 and both
     * distance-1 nodes are kept; with no holder the result is empty.
     */
    public List<OrgNode> getNodesLinkedTo(OrgNode knowledge) {
        List<OrgNode> results = new ArrayList<OrgNode>();

        int dis = Integer.MAX_VALUE;

        for (OrgNode o : traversed) {
            if (o.getNeighborNodes().contains(knowledge)) {
                results.add(o);

                int i = traversed.indexOf(o);
                int d = distance.get(i).intValue();

                if (dis > d) {
                    dis = d;
                }
            }
        }

        List<OrgNode> newRes = new ArrayList<OrgNode>();

        newRes.addAll(results);

        // keep only the closest nodes
        for (OrgNode o : results) {
            int i = traversed.indexOf(o);
            if (dis != distance.get(i).intValue()) {
                newRes.remove(o);
            }
        }

        return newRes;
    }

    /**
     * Returns null when the search never reached the target. Otherwise it works back toward the
     * root, accepting a predecessor only if it was traversed at exactly one less than the current
     * node's distance, so every added Link lies on some shortest path from the root. The walk
     * stops at the root, which has distance 0 and so no acceptable predecessor.
     */
    public List<Link> getPathToTarget(OrgNode target) {
        List<Link> paths = new ArrayList<Link>();

        int index = traversed.indexOf(target);

        if (index == -1) {
            return null;
        }

        int dis = distance.get(index).intValue();

        List<OrgNode> ns = new ArrayList<OrgNode>();
        List<Integer> i_ = new ArrayList<Integer>();

        ns.add(target);
        i_.add(new Integer(dis));

        // walk backwards from the target through predecessors one step closer to the root
        while (ns.size() != 0) {
            OrgNode current = ns.remove(0);
            dis = i_.remove(0).intValue();

            for (OrgNode n : current.getNeighborNodesFromIncomingEdge()) {

                if (scope != null && !n.getContainer().getId().equalsIgnoreCase(scope)) {
                    continue;
                }

                int index_ = traversed.indexOf(n);

                if (index_ == -1) {
                    continue;
                }

                // Unboxing makes this an int comparison: for a current node at distance 3,
                // predecessors at 2 pass and those at 3 or more are skipped. A predecessor shared
                // by several accepted nodes is queued once for each of them, so its links can be
                // added more than once.
                if (distance.get(index_) != dis - 1) {
                    continue;
                }

                paths.add(new Link(n, current));

                ns.add(n);

                i_.add(distance.get(index_));
            }
        }

        return paths;
    }

    /**
     * Breadth-first search that uses allNodes as the queue and indexes for each queued node's
     * distance. A node is queued only if it is neither traversed nor already queued, so it keeps
     * the distance of its first discovery, which is its fewest hops. The root is recorded without
     * a scope check, and a null root records nothing.
     */
    public void setupTraverse(OrgNode root) {
        List<OrgNode> allNodes = new ArrayList<OrgNode>();
        List<Integer> indexes = new ArrayList<Integer>();

        allNodes.add(root);
        indexes.add(new Integer(0));

        while (allNodes.size() != 0) {
            //get the first element in that array 

            OrgNode current = allNodes.remove(0);
            int d = indexes.remove(0).intValue();

            if (current == null) {
                continue;
            }

            traversed.add(current);
            distance.add(new Integer(d));

            for (OrgNode n : current.getNeighborNodesFromOutgoingEdge()) {
                if (scope != null && !n.getContainer().getId().equalsIgnoreCase(scope)) {
                    continue;
                }
                if (traversed.contains(n) || allNodes.contains(n)) {
                    continue;
                }

                allNodes.add(n);
                indexes.add(new Integer(d + 1));
            }
        }
    }

    /**
     * Demonstration that prints the shortest-path links between two agents within the agent
     * nodeset, then the links from an expert agent to the nearest holders of a knowledge node.
     */
    public static void main(String[] args) {
        MetaMatrix matrix = MetaMatrixUtility.readDataFile("kenya-imoon.xml");

        OrgNode sourceAgent = matrix.getNodeset("agent").getNode("john_doe");
        OrgNode targetAgent = matrix.getNodeset("agent").getNode("richard_roe");

        ShortestPathFinder path = new ShortestPathFinder(sourceAgent, "agent");
        for (Link link : path.getPathToTarget(targetAgent)) {
            System.out.println(link.src.getId() + "->" + link.tar.getId());
        }

        OrgNode expertAgent = matrix.getNodeset("agent").getNode("jane_smith");
        OrgNode bombing_expertise = matrix.getNodeset("knowledge").getNode("bombing_expertise");
        path = new ShortestPathFinder(expertAgent, "agent");
        for (Link link : path.getInformationSharingLink(bombing_expertise)) {
            System.out.println("-- " + link);
        }
    }
}
