/*
 * Base for searches over a unimodal graph that colour each node White, Gray or Black and report
 * progress to listeners. Subclasses colour the nodes of the graph's source node class in their
 * reset override and then recolour them with setState while traversing. setState fires foundNode
 * exactly when a node leaves White, and subclasses call fireFoundNeighbor themselves for each edge
 * they report.
 */
package edu.cmu.casos.metamatrix.parsers.c3trace;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractGraphSearch
{
  /**
   * White means not yet reached, Gray reached but still being processed, Black finished.
   */
  public enum NodeState
  {
    White, Gray, Black
  }

  protected final Graph graph;
  /**
   * Nodes absent from this map report null from getState, which is not equal to White.
   */
  private final Map<OrgNode, NodeState> nodeState = new HashMap<OrgNode, NodeState>();
  protected final List<EventListener> listeners = new ArrayList<EventListener>();
  private boolean enableEvents = true;

  // ===========================================================================
  //  AbstractGraphSearch
  // ===========================================================================

  public AbstractGraphSearch(Graph graph) throws Exception
  {
    // Square means source and target node classes coincide, which the searches need because target
    // nodes are looked up again as sources; any other graph makes the constructor throw.
    if (!graph.isSquare()) {
      throw new Exception("GraphSearch: input graph must be unimodal");
    }

    this.graph = graph;
  }

  public boolean isEnableEvents()
  {
    return enableEvents;
  }

  public void setEnableEvents(boolean enableEvents)
  {
    this.enableEvents = enableEvents;
  }

  // ===========================================================================
  //  Event Model
  // ===========================================================================

  public void addListener(EventListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(EventListener listener)
  {
    listeners.remove(listener);
  }

  // ===========================================================================
  //  Scan Model
  // ===========================================================================

  public abstract void run();

  public abstract void run(OrgNode seed);

  /**
   * Only clears colours here; subclass overrides call this first and then mark their nodes White.
   */
  protected void reset()
  {
    clearStates();
  }

  // ===========================================================================
  //  State Model
  // ===========================================================================

  protected void clearStates()
  {
    nodeState.clear();
  }

  protected NodeState getState(OrgNode node)
  {
    return nodeState.get(node);
  }

  protected void setState(OrgNode node, NodeState state)
  {
    // put returns the previous colour, so a node moving from White to Gray fires foundNode once,
    // while a move from Gray to Black, or the initial White marking after clearStates (previous
    // null), fires nothing.
    final NodeState currentState = nodeState.put(node, state);
    final boolean firstVisit = currentState == NodeState.White;

    if (firstVisit) {
      fireFoundNode(node);
    }
  }

  protected void fireFoundNode(OrgNode node)
  {
    // Listeners are called in registration order on the searching thread.
    for (final EventListener listener : listeners) {
      listener.foundNode(node);
    }
  }

  protected void fireFoundNeighbor(OrgNode node, OrgNode neighbor)
  {
    for (final EventListener listener : listeners) {
      listener.foundNeighbor(node, neighbor);
    }
  }

  // ===========================================================================
  //  Listener
  // ===========================================================================

  public static interface EventListener
  {
    public void foundNode(OrgNode node);
    public void foundNeighbor(OrgNode node, OrgNode neighbor);
  }
}
