/*
 * Per-node callback for forAllNodes that also receives the Graph argument passed to it.
 */
package edu.cmu.casos.visualizer.touchgraph.graphelements;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

public abstract class TGForEachNodeInGraph {
  public abstract void forEachNode(TGNode n, Graph fen);
}
