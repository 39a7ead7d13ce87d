package edu.cmu.casos.visualizer.pluginrelated;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This is a superclass for all layouts plugged into Visualizer.
 */
public abstract class VisualizerLayout {
  protected TouchgraphCanvas touchgraphPanel;

  /**
   * Returns the name of this layout for identification
   * purposes. When overriding this method, use a name
   * that will make sense to the user.
   *
   * @return the name of this layout
   */
  abstract public String getLayoutName();

  /**
   * This is the entry point for the layout. Each layout algorithm
   * must implement this method for the specific element layout.
   */
  abstract public void runLayout();

  public String toString() {
    return getLayoutName();
  }
  public final void setTouchGraphCanvas(TouchgraphCanvas animator) {
    touchgraphPanel = animator;
  }

  /**
   * Performs the action on each pair of visible nodes while holding
   * the lock on the node vector.
   *
   * @param action the action to perform on each pair of visible nodes
   */
  protected final void forAllNodePairs(ForEachMovableNodePair action) {
    // Holding the node-vector lock keeps other users of that lock from changing the list during
    // the quadratic pass.
    synchronized(touchgraphPanel.getVisibleLocality().getNodeVector()) {
      for(int i = 0; i < touchgraphPanel.getVisibleLocality().getNodeVector().size(); i++) {
        MovableNode fromNode = touchgraphPanel.getVisibleLocality().getNodeVector().get(i);
        action.beforeInnerLoop(fromNode);
        // j starts after i, so each unordered pair is visited once and no node is paired with
        // itself.
        for(int j = i + 1; j < touchgraphPanel.getVisibleLocality().getNodeVector().size(); j++) {
          action.forEachNodePair(fromNode, touchgraphPanel.getVisibleLocality().getNodeVector().get(j));
        }
        action.afterInnerLoop(fromNode);
      }
    }
  }

  /**
   * Do something on all the nodes
   * @param action Action with nodes
   */
  protected final void forAllNodes(ForEachMovableNode action) {
    synchronized(touchgraphPanel.getVisibleLocality().getNodeVector()) {
      for(int i = 0; i < touchgraphPanel.getVisibleLocality().getNodeVector().size(); i++) {
        MovableNode n = touchgraphPanel.getVisibleLocality().getNodeVector().get(i);
        action.forEachNode(n);
      }
    }
  }

   /**
   * for thread safe
   *
   * @param action the action to perform on all the edges
   */
   protected final void forAllEdges(ForEachMovableEdge action) {
       synchronized(touchgraphPanel.getVisibleLocality().getEdgeVector()) {
          // Copying into a set drops duplicate edges, so each distinct edge is acted on once per
          // call.
          Set<MovableEdge> edges = new THashSet<MovableEdge>(touchgraphPanel.getVisibleLocality().getEdgeVector());
          for(MovableEdge myEdge : edges)
            action.forEachEdge(myEdge);
       }
   }

      /**
       *  makes a copy of the array and returns it. for thread safty
       *
       * @return a copy of a list of visible nodes
       */
      protected final List<MovableNode> getVisibleNodes() {
        // The returned list is a separate list; changes to it do not alter the visible locality,
        // though the node objects are shared.
        List<MovableNode> clone = new ArrayList<MovableNode>();
        clone.addAll(touchgraphPanel.getVisibleLocality().getNodeVector());
        return clone;
      }
    }
