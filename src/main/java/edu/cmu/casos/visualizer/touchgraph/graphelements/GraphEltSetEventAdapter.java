/*
 * No-op listener; a subclass overrides only the callback it needs.
 */
package edu.cmu.casos.visualizer.touchgraph.graphelements;

public class GraphEltSetEventAdapter implements GraphEltSetListener {
    public void nodeEvent(GraphEltSetNodeEvent e) {
    }

    public void edgeEvent(GraphEltSetEdgeEvent e) {
    }
}
