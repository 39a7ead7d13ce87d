/*
 * Holds the nodes and edges of a visual graph and keeps three structures in step: an ordered node
 * list for index access and sorting, an edge set that holds no duplicates, and a key-to-node
 * registry for lookup. The single-element add and delete methods update these structures together,
 * attach or detach each edge on its end nodes, and then send an "add" or "delete" event to the
 * registered listeners. Node keys stay unique: addNode rejects a repeated explicit key and
 * otherwise derives a free key from the label. The forAll methods run callbacks over nodes, node
 * pairs or an edge snapshot while holding the matching collection's lock.
 */
package edu.cmu.casos.visualizer.touchgraph.graphelements;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TGException;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GraphEltSet implements ImmutableGraphEltSet {

    /**
     * Index order here drives nodeAt, getFirstNode, getRandomNode and forAllNodePairs, and sort
     * reorders it.
     */
    protected ArrayList<TGNode> nodes;
    protected HashSet<TGEdge> edges;
    /**
     * Maps each node key to its node; addNode and deleteNode change it together with nodes, and
     * findNode and findNodeByURL read only from this map.
     */
    protected Hashtable nodeIDRegistry = null;
    /**
     * Registered listeners in the order they were added; addGraphEltSetEventListener skips a
     * listener that is already present.
     */
    private Vector GraphEltSetEventListeners = new Vector();
    private VisualizerController controller;

    /**
     * Uses TGNode's natural ordering, so later index-based walks see the new order.
     */
    public void sort() {
        Collections.sort(nodes);
    }

    public void sort(Comparator c) {
        Collections.sort(nodes, c);
    }

    public GraphEltSet(VisualizerController controller) {
        this.controller = controller;
        nodes = new ArrayList<TGNode>();
        edges = new HashSet<TGEdge>();
        nodeIDRegistry = new Hashtable();
    }


    /**
     * Returns null only when the list is empty; on a non-empty list an index outside 0..size-1
     * throws IndexOutOfBoundsException.
     */
    protected TGNode nodeAt(int index) {
        if (nodes.size() == 0) {
            return null;
        }
        return (nodes.get(index));
    }


    public int nodeNum() {
        return nodes.size();
    }

    /**
     * ********************ADDING AND REMOVING LISTENERS * ****************
     */
    /**
     * add a listener for GraphEvents
     */
    public synchronized void addGraphEltSetEventListener(GraphEltSetListener l) {
        if (GraphEltSetEventListeners.contains(l)) {
            return;
        }
        GraphEltSetEventListeners.addElement(l);
    }

    public synchronized void removeGraphEltSetEventListener(
            GraphEltSetListener l) {
        GraphEltSetEventListeners.removeElement(l);
    }

    public void fireGraphEltSetNodeEvent(String action, TGNode node) {
        Vector listeners;
        // Dispatch runs over a copy, so a listener that adds or removes listeners during the
        // callback does not change the current round.
        listeners = (Vector) GraphEltSetEventListeners.clone();

        int size = listeners.size();
        // With no listeners, no event object is built.
        if (size == 0) {
            return;
        }

        GraphEltSetNodeEvent ev = new GraphEltSetNodeEvent(this, action, node);

        for (int i = 0; i < size; i++) {
            ((GraphEltSetListener) listeners.elementAt(i)).nodeEvent(ev);
        }
    }

    public void fireGraphEltSetEdgeEvent(String action, TGEdge edge) {

        Vector listeners;
        listeners = (Vector) GraphEltSetEventListeners.clone();
        int size = listeners.size();
        if (size == 0) {
            return;
        }

        GraphEltSetEdgeEvent ev = new GraphEltSetEdgeEvent(this, action, edge);
        for (int i = 0; i < size; i++) {
            ((GraphEltSetListener) listeners.elementAt(i)).edgeEvent(ev);
        }
    }

    public int nodeCount() {
        return nodes.size();
    }

    /**
     * Returns null rather than an empty iterator when there are no nodes, so callers must check
     * for null.
     */
    public Iterator getNodes() {
        if (this.nodes.size() == 0) {
            return null;
        }
        return nodes.iterator();
    }

    /**
     * Returns the live list; changes made through it bypass the registry and fire no events.
     */
    public List<TGNode> getNodeVector() {
        return nodes;
    }

    public HashSet<TGEdge> getEdgeVector() {
        return edges;
    }

    /**
     * Registers a node under a unique key and then fires an "add" event; the label must be
     * non-null when the key is empty.
     */
    public synchronized void addNode(TGNode node) throws TGException {
        String nodeKey = node.getKey();

        // If the TGNode has a nodeKey...
        if ((nodeKey != null) && (nodeKey.length() > 0)) {
            // Does the Registry contain the nodeKey?
            // If yes, reject the node
            if (findNode(nodeKey) != null) {
                // Thrown before the registry or list is changed, so a rejected node leaves the set
                // as it was.
                throw new TGException(1, "node key '"+nodeKey+"' already exists.");
            }
            nodeIDRegistry.put(nodeKey, node);
            nodes.add(node);
            fireGraphEltSetNodeEvent("add", node);

        } else {
            // Uniqueness is checked against the trimmed label, and the collision test looks up the
            // same trimmed label.
            String labelKey = node.getLabel().trim();
            if (labelKey == null) {
                labelKey = "";
            }
            // If labelKey is unique in the Registry, simply use it as the nodeKey
            // otherwise, find a unique derivative of labelKey

            if ((labelKey.equals("")) || (findNode(labelKey) != null)) {
                int num = 1;
                // Tries suffixes 1, 2, 3 and so on until findNode reports a free key.
                while (findNode(labelKey + "-" + num) != null) {
                    num++;       // increment num and try again
                }
                nodeKey = labelKey + "-" + num;
            } else {
                nodeKey = labelKey;
            }
            // The derived key is written back to the node, so deleteNode can later remove the same
            // registry entry.
            node.setKey(nodeKey);
            nodeIDRegistry.put(nodeKey, node);
            nodes.add(node);
            fireGraphEltSetNodeEvent("add", node);
        }

    }

    public boolean containsNode(DrawableNode tgnode) {
        return nodes.contains(tgnode);
    }


    public int edgeNum() {
        return edges.size();
    }

    /**
     * returns the number of TGEdges in graphEltSet
     */
    public int edgeCount() {
        return edges.size();
    }

    /** returns the number of visible TGEdges */
    public int visibleEdgeCount(){
        if (edges == null)
            return 0;
        return edges.size();
    }

    /**
     * Like getNodes, returns null when the set is empty.
     */
    public Iterator getEdges() {
        if (edges.size() == 0) return null;
        return edges.iterator();
    }

    public int getEdgeCount() {
        return edges.size();
    }

    public int getNodeCount() {
        return nodes.size();
    }

    /**
     * Duplicates are detected with edges.contains; only an edge that is new is attached to both
     * end nodes and announced.
     */
    public void addEdge(TGEdge e) {
        if (e == null) return;

        if (!containsEdge(e)) {
            edges.add(e);
            e.from.addEdge(e);
            e.to.addEdge(e);
            fireGraphEltSetEdgeEvent("add", e);
        }
    }

    /**
     * Returns the newly built edge even when an equal edge was already present and this one was
     * not stored; returns null if either end is null.
     */
    public TGEdge addEdge(TGNode from, TGNode to, int type) {
        TGEdge e = null;
        if (from == null || to == null) return null;
        e = new TGEdge(from, to, type, controller);
        addEdge(e);
        return e;
    }

    public boolean containsEdge(TGEdge e) {
        return edges.contains(e);
    }


    public TGNode findNode(String nodeKey) {
        if (nodeKey == null) {
            return null;
        }
        return (TGNode) nodeIDRegistry.get(nodeKey);
    }


    /**
     * Search to see if we have a node with URL == givenURL
     */
    public DrawableNode findNodeByURL(String givenURL) {

        TGNode nodeWithURL = null;
        if (givenURL == null) {
            return null;
        }

        // Scans the registry values and compares URLs without regard to case; the first match in
        // Hashtable enumeration order wins, and each node's URL must be non-null.
        Enumeration e = nodeIDRegistry.elements();
        while (e.hasMoreElements()) {
            TGNode n = (TGNode) e.nextElement();
            if (n.getURL().equalsIgnoreCase(givenURL)) {
                nodeWithURL = n;
                break;
            }
        }
        return (nodeWithURL);
    }

    public DrawableNode findNodeLabelContaining(String s) {

        // Two passes: an exact case-insensitive label match is preferred, then the first label
        // containing s. For example, with labels "xaby" then "AB", searching "ab" returns "AB". s
        // must not be null.
        for (int i = 0; i < nodeCount(); i++)
            if (nodeAt(i) != null && nodeAt(i).getLabel().toLowerCase().equals(s.toLowerCase()))
                return nodeAt(i);
        for (int i = 0; i < nodeCount(); i++)
            if (nodeAt(i) != null && nodeAt(i).getLabel().toLowerCase().indexOf(s.toLowerCase()) > -1)
                return nodeAt(i);
        return null;
    }


    public TGEdge findEdge(TGNode from, DrawableNode to) {
        // Walks only from's own edge list and compares e.to by identity, so direction matters: an
        // edge stored as to-to-from is not found.
        for (int i = 0; i < from.edgeCount(); i++) {
            TGEdge e = from.edgeAt(i);
            if (e.to == to) return e;
        }
        return null;
    }


    /**
     * Same as above, but only return edge if visible
     */
    public TGEdge findVisibleEdge(TGNode from, DrawableNode to) {
        for (int i = 0; i < from.edgeCount(); i++) {
            TGEdge e = from.edgeAt(i);
            // Also requires membership in this set, so an edge still attached to the node but
            // absent from edges is skipped.
            if (e.to == to && edges.contains(e)) return e;
        }
        return null;
    }

    /**
     * Returns false for null or for an edge not in the set; otherwise detaches it from both ends
     * and fires "delete".
     */
    public boolean deleteEdge(TGEdge e) {
        synchronized (edges) {
            if (e == null) return false;
            if (!edges.remove(e)) return false;
            e.from.removeEdge(e);
            e.to.removeEdge(e);
            fireGraphEltSetEdgeEvent("delete", e);
        }
        return true;
    }

    public void deleteEdges(Vector e) {
        synchronized (edges) {
            for (int i = 0; i < e.size(); i++)
                deleteEdge((TGEdge) e.elementAt(i));
        }
    }

    /**
     * Finds the edge by direction through findEdge, then removes it through deleteEdge.
     */
    public boolean deleteEdge(TGNode from, DrawableNode to) {
        synchronized (edges) {
            TGEdge e = findEdge(from, to);
            if (e != null) return deleteEdge(e);
            return false;
        }
    }


    /**
     * Removes the node from the list and the registry, detaches its edges from the opposite ends,
     * and fires one node "delete" event; returns false for null or an absent node.
     */
    public boolean deleteNode(TGNode n) {

        synchronized (nodes) {

            if (n == null) return false;
            if (!nodes.remove(n)) return false;

            // delete all edges to and from this node
            String nodeKey = n.getKey();
            if (nodeKey != null) nodeIDRegistry.remove(nodeKey);

            // Each edge is removed from the set and from the other end node's list but not from
            // n's own list, and no edge delete events are fired.
            for (int i = 0; i < n.edgeCount(); i++) {
                TGEdge e = n.edgeAt(i);
                if (e.from == n) {
                    edges.remove(e);
                    e.to.removeEdge(e);
                } else if (e.to == n) {
                    edges.remove(e);
                    e.from.removeEdge(e);
                }
            }
            fireGraphEltSetNodeEvent("delete", n);
            return true;
        }
    }

    public void deleteNodes(ArrayList vNodes) {
        synchronized (nodes) {
            for (TGNode n : ((ArrayList<TGNode>) vNodes))
                deleteNode(n);
        }
    }

    /**
     * A node that addNode rejects has its exception printed and is skipped; the rest are still
     * added.
     */
    public void addNodes(Vector v) {
        synchronized (nodes) {
            for (int i = 0; i < v.size(); i++) {
                try {
                    addNode((TGNode) v.elementAt(i));
                } catch (TGException tgEx) {
                    tgEx.printStackTrace();
                }
            }
        }
    }


    /**
     * Replaces each edge ending at oldTo by a new edge from the same source to newTo and returns
     * the removed edges; delete and add events fire for each.
     */
    public synchronized ArrayList substituteToNodes(DrawableNode oldTo, TGNode newTo) {

        ArrayList vEdgesDeleted = new ArrayList();
        // Iterates a copy because deleteEdge and addEdge change edges during the loop.
        for (TGEdge e : new ArrayList<TGEdge>(edges)) {
            if (e.to == oldTo) {
                vEdgesDeleted.add(e);
                deleteEdge(e);
                addEdge(new TGEdge(e.from, newTo, controller));
            }
        }
        return vEdgesDeleted;
    }

    public synchronized ArrayList substituteFromNodes(DrawableNode oldFrom, TGNode newFrom) {

        ArrayList vEdgesDeleted = new ArrayList();

        for (TGEdge e : new ArrayList<TGEdge>(edges)) {
            if (e.from == oldFrom) {
                vEdgesDeleted.add(e);
                deleteEdge(e);
                addEdge(new TGEdge(newFrom, e.to, controller));
            }
        }
        return vEdgesDeleted;
    }


    /**
     * Removes every edge with n at either end through deleteEdge, so each one fires its own delete
     * event.
     */
    public synchronized void deleteEdgesContainingNode(DrawableNode n) {
        ArrayList vEdgesToBeDeleted = new ArrayList();
        for (TGEdge e : new ArrayList<TGEdge>(edges)) {
            if (e.from == n || e.to == n) {
                deleteEdge(e);
            }
        }
    }

    public DrawableNode getRandomNode() {
        if (nodes.size() == 0) {
            return null;
        }
        // Math.random() is in [0,1), so truncation gives an index from 0 to count-1; with 5 nodes
        // and 0.73, the index is 3.
        return nodeAt ((int)(Math.random() * nodeCount()));
    }

    public DrawableNode getFirstNode() {
        if (nodes.size() == 0) {
            return null;
        }
        return (nodeAt(0));
    }


    /**
     * ****************CLEAR ALL NODES AND EDGES */

    public void clearAllListenerNodes(List listenerNodes) {
        synchronized (listenerNodes) {
            for (int i = 0; i < listenerNodes.size(); i++) {
                TGNode node = (TGNode) listenerNodes.get(i);
                if (node != null)
                    fireGraphEltSetNodeEvent("delete", node);
            }
        }
    }

    /**
     * Listeners get a delete event for each node before the collections are emptied; no edge
     * events are sent.
     */
    public void clearAll() {
        synchronized (nodes) {
            synchronized (edges) {
                clearAllListenerNodes(nodes);
                nodes.clear();
                edges.clear();
                nodeIDRegistry.clear();
            }
        }
    }

    /**
     * Empties only the edge set; edges stay attached to their nodes and no events fire.
     */
    public void clearAllEdges() {
        synchronized (edges) {
            edges.clear();
        }
    }


    /**
     * ********************ITERATING OVER NODES & EDGES ************ */
    public void forAllNodes(TGForEachNode fen) {

        synchronized (nodes) {
            for (int i = 0; i < nodeCount(); i++) {
                fen.forEachNode(nodeAt(i));

            }
        }
    }

    public void forAllNodes(TGForEachNodeInGraph fen, Graph g) {
        synchronized (nodes) {
            for (int i = 0; i < nodeCount(); i++) {
                fen.forEachNode(nodeAt(i), g);

            }
        }
    }


    /**
     * Visits each unordered pair once, with j always greater than i; 4 nodes give 6 pair calls.
     * The before and after hooks run for every node, including the last one, whose inner loop is
     * empty.
     */
    public void forAllNodePairs(TGForEachNodePair fenp) {
        synchronized (nodes) {
            for (int i = 0; i < nodeCount(); i++) {
                TGNode fromN = nodeAt(i);
                fenp.beforeInnerLoop(fromN);
                for (int j = i + 1; j < nodeCount(); j++) {
                    fenp.forEachNodePair(fromN, nodeAt(j));
                }
                fenp.afterInnerLoop(fromN);
            }
        }
    }

    public void forAllEdges(TGForEachEdge fee) {
        synchronized (edges) {
            // Iterates a copy so the callback may add or delete edges without disturbing the loop.
            HashSet<TGEdge> a = new HashSet<TGEdge>(edges);
            for (TGEdge te : a)
                fee.forEachEdge(te);
        }
    }




}
