/*
 * Tracks the subset of elements currently shown, built on Locality over a GraphEltSet. Visibility
 * means membership in the inherited nodes and edges collections, which isNodeVisible and
 * isEdgeVisible check. Adding an edge that is not yet present raises visibleEdgeCnt on both end
 * nodes. A node removal that the superclass reports as successful is logged to the controller as
 * hidden.
 */
package edu.cmu.casos.visualizer.touchgraph.graphelements;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TGException;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

public class VisibleLocality extends Locality {
  private GraphEltSet ges;
  private VisualizerController controller;

  public VisibleLocality(GraphEltSet _ges, VisualizerController controller) {
    super(_ges, controller);
    ges = _ges;
    this.controller = controller;
  }

  public synchronized void addNode(TGNode n) throws TGException {
      addNode(n, false);
  }

  public synchronized void addNode(TGNode n, boolean preserveEdges) throws TGException {
      super.addNode(n);
  }


  public synchronized void addNodeAndConnect(TGNode n) throws TGException {
    addNode(n);
    connectNode(n);
  }

  /**
   * Adds each edge from the node's own edge list; edges already present are skipped by addEdge and
   * are not counted again.
   */
  public synchronized void connectNode(TGNode node) {
    for (int i=0; i<node.edgeCount(); i++) {
      TGEdge e = node.edgeAt(i);
      addEdge(e);
    }
  }

  @Override
  public void addEdge(TGEdge e) {
    addEdge(e, false);
  }

  public boolean isEdgeVisible(TGEdge edge){
    return edges.contains(edge);
  }

  public void addEdge(TGEdge e, boolean preserveNodes) {
        // The end-node counters rise only when containsEdge reports the edge absent, so adding the
        // same edge twice does not count it twice.
        if (!containsEdge(e))
        {
            super.addEdge(e);
            // count the newly visible edge on both of its end nodes
            e.from.visibleEdgeCnt++;
            e.to.visibleEdgeCnt++;
        }
  }

  public boolean removeEdge(TGEdge e) {
    return super.removeEdge (e);
  }

  public boolean removeNode(TGNode n) {
    boolean ret = super.removeNode(n);
      // The hide is logged only when the superclass reports that it removed the node.
      if (ret) controller.logNodeHidden(n);
    return ret;
  }

  public boolean isNodeVisible(TGNode node){
    return nodes.contains(node);
  }



  public synchronized void removeAll(){

    for(TGEdge edge : edges){
    }

    super.removeAll();

  }
  /**
   * Replaces only this class's controller, which removeNode uses for logging; the instance passed
   * to the superclass constructor is not changed.
   */
  public void setController(VisualizerController controller) {
    this.controller = controller;
  }
}
