/*
 * Callback that forAllEdges runs once for each edge in a snapshot.
 */
package edu.cmu.casos.visualizer.touchgraph.graphelements;

import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;

public abstract class TGForEachEdge {
  public abstract void forEachEdge(TGEdge te);
}
