/*
 * Carries a node change to GraphEltSet listeners: the source set, an action string such as "add"
 * or "delete", and the node.
 */
package edu.cmu.casos.visualizer.touchgraph.graphelements;

import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.EventObject;

public class GraphEltSetNodeEvent extends EventObject {
  private String action = "";
  private TGNode node;

  public GraphEltSetNodeEvent(GraphEltSet source, String actionType, TGNode n){
    super(source);
    this.action = actionType;
    this.node = n;
  }

  public String getAction() {return this.action;}

  public TGNode getNode() { return (node); }
}
