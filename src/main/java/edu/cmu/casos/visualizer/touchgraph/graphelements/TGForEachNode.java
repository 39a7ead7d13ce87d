/*
 * Callback that forAllNodes runs once for each node, in list order.
 */
package edu.cmu.casos.visualizer.touchgraph.graphelements;

import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

public abstract class TGForEachNode {
  public abstract void forEachNode(TGNode n);
}
