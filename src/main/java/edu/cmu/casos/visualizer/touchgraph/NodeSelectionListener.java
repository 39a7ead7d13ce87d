package edu.cmu.casos.visualizer.touchgraph;

import java.util.EventListener;

/** Indicates that the node selection has changed in some way.
 */
public interface NodeSelectionListener extends EventListener {
  /**
   * eventType is one of NodeSelectionManager's NODE_ADDED, ALL_NODES_REMOVED or NODE_REMOVED.
   */
  void nodeSelectionPerformed(int eventType);
}
