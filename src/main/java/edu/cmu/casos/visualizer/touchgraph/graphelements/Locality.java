/*
 * The inherited nodes and edges lists hold the shown subset, while completeEltSet holds every
 * element. Each add or remove on the subset fires the matching add or delete event, so listeners
 * track what is shown. Some methods lock on this object and others on the nodes or edges list.
 */
package edu.cmu.casos.visualizer.touchgraph.graphelements;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TGException;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.ArrayList;

/**
 * A subset of a complete GraphEltSet. Adding puts an element in both sets; removing takes it out
 * of this subset only; deleting takes it out of both.
 */
public class Locality extends GraphEltSet {
    protected GraphEltSet completeEltSet;

    public Locality(GraphEltSet _completeEltSet, VisualizerController controller) {
        super(controller);
        completeEltSet = _completeEltSet;
    }

    public synchronized void addNode(TGNode n) throws TGException {
        // Null and duplicates are ignored, so a node already shown never fires a second add event.
        if (n == null || nodes.contains(n)) return;
        // If completeEltSet.addNode throws TGException, the node is not added here and no event
        // fires.
        if (!completeEltSet.containsNode(n)) completeEltSet.addNode(n);
        nodes.add(n);
        fireGraphEltSetNodeEvent("add", n);
    }

    public void addEdge(TGEdge e) {
        if (e == null || edges.contains(e)) return;
        if (!completeEltSet.containsEdge(e)) completeEltSet.addEdge(e);
        edges.add(e);
        fireGraphEltSetEdgeEvent("add", e);
    }

    /** Shows every node and edge of the complete set. */
    public synchronized void addAll() {
        synchronized (nodes) {
            // Loops over a copy of the complete set's list, so adding here cannot disturb the
            // loop. These nodes are already in the complete set, so they go straight into the
            // subset.
            for (TGNode n : new ArrayList<TGNode>(completeEltSet.nodes)) {
                if (!nodes.contains(n)) {
                    nodes.add(n);
                    fireGraphEltSetNodeEvent("add", n);
                }
            }
            for (TGEdge e : new ArrayList<TGEdge>(completeEltSet.edges)) {
                // addEdge skips edges already shown and fires an add event only for the new ones.
                addEdge(e);
            }
        }
    }

    public boolean removeEdge(TGEdge e) {
        synchronized (edges) {
            // Returns false and fires nothing when the edge is null or was not shown.
            if (e == null || !edges.remove(e)) return false;
            fireGraphEltSetEdgeEvent("delete", e);
            return true;
        }
    }

    public boolean removeNode(TGNode n) {
        synchronized (nodes) {
            if (n == null || !nodes.remove(n)) return false;
            for (int i = 0; i < n.edgeCount(); i++) {
                // The node's edges leave the subset too, but no edge delete event is fired for
                // them.
                edges.remove(n.edgeAt(i));
            }
            fireGraphEltSetNodeEvent("delete", n);
            return true;
        }
    }

    /** Empties this subset; the complete set keeps its elements. */
    public synchronized void removeAll() {
        nodes.clear();
        edges.clear();
    }

    public boolean deleteEdge(TGEdge e) {
        // Removed from the subset whatever happens. The return value comes from the complete set
        // alone.
        removeEdge(e);
        return completeEltSet.deleteEdge(e);
    }

    public boolean deleteNode(TGNode n) {
        removeNode(n);
        return completeEltSet.deleteNode(n);
    }
}
