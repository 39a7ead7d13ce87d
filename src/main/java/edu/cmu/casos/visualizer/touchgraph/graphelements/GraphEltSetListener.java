package edu.cmu.casos.visualizer.touchgraph.graphelements;

import java.util.EventListener;

/**
 * interface for listening to node and edge events of a GraphEltSet
 */
public interface GraphEltSetListener extends EventListener {
  /**
   * Called once per added or deleted node; action is "add" or "delete".
   */
  public void nodeEvent(GraphEltSetNodeEvent e);
  public void edgeEvent(GraphEltSetEdgeEvent e);
}
