/*
 * Breadth-first search skeleton over a unimodal graph, with results meant to be collected as
 * connected Component groups. It keeps a list of components and a node-to-component map, both
 * returned directly to callers. reset clears them and the inherited colours, then marks every
 * source node White. Both run methods start with reset.
 */
package edu.cmu.casos.metamatrix.parsers.c3trace;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BreadthFirstSearch extends AbstractGraphSearch
{
  /**
   * The getters return these live collections, so a later run clears what earlier callers hold.
   */
  private final Map<OrgNode, Component> nodeComponentMap = new HashMap<OrgNode, Component>();
  private final List<Component> componentList = new ArrayList<Component>();

  // ===========================================================================
  //  BreadthFirstSearch
  // ===========================================================================

  public BreadthFirstSearch(Graph graph) throws Exception
  {
    super(graph);
  }

  // ===========================================================================
  //  Scan Model
  // ===========================================================================

  @Override
  public void run()
  {
    // Recolours every node White and empties previous results before the loop over source nodes.
    reset();

    for (final OrgNode node : graph.getSourceNodeClass().getNodeList()) {
      if (getState(node) == NodeState.White) {
      }
    }
  }

  @Override
  public void run(OrgNode node)
  {
    reset();
  }

  @Override
  protected void reset()
  {
    super.reset();

    componentList.clear();
    nodeComponentMap.clear();

    // Marking happens after super.reset cleared the map, so these puts replace null and fire no
    // foundNode events.
    for (final OrgNode node : graph.getSourceNodeClass().getNodeList()) {
      setState(node, NodeState.White);
    }
  }

  // ===========================================================================
  //  Implementation Model
  // ===========================================================================

  private void visit_stack(OrgNode node)
  {
    // The deque is used as a stack: push adds at the front and getFirst reads the front without
    // removing it.
    final Deque<OrgNode> deque = new ArrayDeque<OrgNode>();
    deque.push(node);

    while (!deque.isEmpty()) {
      node = deque.getFirst();

      // Only a White node moves to Gray, which fires foundNode for it through setState.
      if (NodeState.White == getState(node))
        setState(node, NodeState.Gray);
    }
  }

  // ===========================================================================
  //  Result Model
  // ===========================================================================

  public Map<OrgNode, Component> getNodeComponentMap()
  {
    return nodeComponentMap;
  }

  public List<Component> getComponentList()
  {
    return componentList;
  }

  // ===========================================================================
  //  Component
  // ===========================================================================

  public class Component
  {
    /**
     * Nodes that belong to this component.
     */
    private List<OrgNode> members = new ArrayList<OrgNode>();

    public List<OrgNode> getMembers()
    {
      return members;
    }

    public int size()
    {
      return members.size();
    }
  }
}
