/*
 * Carries an edge change to GraphEltSet listeners: the source set, an action string such as "add"
 * or "delete", and the edge.
 */
package edu.cmu.casos.visualizer.touchgraph.graphelements;

import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;

import java.util.EventObject;

public class GraphEltSetEdgeEvent extends EventObject {
    private String action = "";
    private TGEdge edge;

    public GraphEltSetEdgeEvent(GraphEltSet source, String actionType, TGEdge e) {
        super(source);
        this.action = actionType;
        this.edge = e;
    }

    public String getAction() {return this.action;}

    public TGEdge getEdge() { return (edge); }
}
