/*
 * Iterative depth-first search over a unimodal graph that reports nodes, edges and cycles to
 * listeners. reset colours every source node White and stores a fresh outgoing-edge iterator for
 * each, and visit_stack walks an explicit stack, resuming each node's iterator where it stopped.
 * run starts a walk from each node still White, while run(seed) walks only from the seed.
 * Listeners implementing the nested EventListener also hear foundCycle for every edge into a node
 * still on the stack.
 */
package edu.cmu.casos.metamatrix.parsers.c3trace;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DepthFirstSearch extends AbstractGraphSearch
{
  /**
   * One iterator per node lets a node resume with its next outgoing edge after a child's subtree
   * finishes, instead of rescanning edges already handled.
   */
  private final Map<OrgNode, Iterator<Edge>> edgeIteratorMap = new HashMap<OrgNode, Iterator<Edge>>();

  // ===========================================================================
  //  DepthFirstSearch
  // ===========================================================================

  public DepthFirstSearch(Graph graph) throws Exception
  {
    super(graph);
  }

  // ===========================================================================
  //  Scan Model
  // ===========================================================================

  @Override
  public void run()
  {
    reset();

    for (final OrgNode node : graph.getSourceNodeClass().getNodeList()) {
      // Nodes reached from an earlier root are already Black, so each node is expanded once per
      // run.
      if (getState(node) == NodeState.White) {
        visit_stack(node);
      }
    }
  }

  @Override
  public void run(OrgNode node)
  {
    // The seed is expected to be a source node, since colours and iterators are only prepared for
    // those.
    reset();
    visit_stack(node);
  }

  @Override
  protected void reset()
  {
    super.reset();

    for (final OrgNode node : graph.getSourceNodeClass().getNodeList()) {
      setState(node, NodeState.White);
    }

    // Iterators are recreated on every reset because each one is used up during a walk.
    for (final OrgNode node : graph.getSourceNodeClass().getNodeList()) {
      edgeIteratorMap.put(node, graph.getOutgoingEdges(node).iterator());
    }
  }

  // ===========================================================================
  //  Implementation Model
  // ===========================================================================

  private void visit_stack(OrgNode node)
  {
    final Deque<OrgNode> deque = new ArrayDeque<OrgNode>();
    deque.push(node);

    while (!deque.isEmpty()) {
      node = deque.getFirst();

      // Only the starting node can be White here; nodes pushed below are made Gray at push time.
      if (NodeState.White == getState(node))
        setState(node, NodeState.Gray);

      final Iterator<Edge> iter = edgeIteratorMap.get(node);
      boolean nodeDeferred = false;

      // Trace for edges A→B, B→A, A→C, in that iterator order, with run(A): A turns Gray; B is
      // White, so it is pushed and A defers; from B, A is Gray, so foundCycle fires; B finishes
      // Black; A resumes at A→C, pushes C, C finishes Black, then A finishes Black.
      while (!nodeDeferred && iter.hasNext()) {
        final Edge nextEdge = iter.next();
        final OrgNode nextNode = nextEdge.getTargetNode();
        final NodeState nextState = getState(nextNode);

        // Pushing the child and stopping the loop makes the child the next node processed, which
        // gives depth-first order.
        if (NodeState.White == nextState) {
          deque.push(nextNode);
          setState(nextNode, NodeState.Gray);
          fireFoundNeighbor(node, nextNode);

          nodeDeferred = true;

        } else if (NodeState.Gray == nextState) {
          // A Gray target is still on the stack, so this edge closes a cycle; no foundNeighbor is
          // fired for it.
          fireFoundCycle();

        } else {
          // A Black target is already finished; the edge is still reported as a neighbor, but the
          // node is not visited again.
          fireFoundNeighbor(node, nextNode);
        }
      }

      // A node is popped and turned Black only once its iterator is used up.
      if (!nodeDeferred) {
        setState(node, NodeState.Black);
        deque.pop();
      }
    }
  }

  private void fireFoundCycle()
  {
    // Only listeners that implement this class's EventListener are told about cycles.
    for (final AbstractGraphSearch.EventListener listener : listeners) {
      if (listener instanceof EventListener) {
        ((EventListener)listener).foundCycle();
      }
    }
  }

  // ===========================================================================
  //  Listener
  // ===========================================================================

  public static interface EventListener extends AbstractGraphSearch.EventListener
  {
    /**
     * Called once for each edge found leading to a node that is still on the stack.
     */
    public void foundCycle();
  }
}
