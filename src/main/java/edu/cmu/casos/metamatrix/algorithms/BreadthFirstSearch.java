/*
 * Walks the graph from a start node, or from every still-unvisited source node in turn, following
 * outgoing edges and reporting each examined edge to listeners. Nodes waiting to be expanded are
 * pushed and popped at the front of a deque. The component map and list are cleared on reset and
 * exposed through getters.
 */
package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BreadthFirstSearch extends AbstractGraphSearch {

  public interface EventListener extends AbstractGraphSearch.EventListener {}

  // Search properties for the OrgNodes
  private final Map<OrgNode, Component> nodeComponentMap = new HashMap<OrgNode, Component>();
  private final List<Component> componentList = new ArrayList<Component>();

  public BreadthFirstSearch(Graph graph) throws Exception { super(graph); }

  public void run() {
    reset();
    for (OrgNode node : graph.getSourceNodeClass().getNodeList()) {
      // A node that is still White was not reached by an earlier traversal, so each such node
      // starts a new one.
      if (NodeState.White == getState(node)) visit_stack(node);
    }
  }

  public void run(OrgNode node) { 
    reset();
    visit_stack(node); 
  }
  
  protected void reset() {
    super.reset();
    componentList.clear();
    nodeComponentMap.clear();
    for (OrgNode node : graph.getSourceNodeClass().getNodeList()) {
      // super.reset has already cleared every state, so marking nodes White here fires no
      // foundNode event.
      setState(node, NodeState.White);
    }
  }
  
  private void visit_stack(OrgNode startNode) {

    final Deque<OrgNode> unvisitedNodes = new ArrayDeque<OrgNode>();
    unvisitedNodes.push(startNode);

		while (!unvisitedNodes.isEmpty()) {
			OrgNode srcNode = unvisitedNodes.pop();
			// A popped node becomes Black. The start node fires foundNode here because it was
			// White, while every other node was already Gray.
			setState(srcNode, NodeState.Black);

			for(Edge edge : graph.getOutgoingEdges(srcNode)) {
			  OrgNode destNode = edge.getTargetNode();
			  AbstractGraphSearch.NodeState state = getState(destNode);
			  if (NodeState.White == state) {
			    unvisitedNodes.push(destNode);
					// Turning a White node Gray fires foundNode, and only White nodes are pushed,
					// so each reached node is reported once.
					setState(destNode, NodeState.Gray);
					fireFoundNeighbor(srcNode, destNode);
			  } else {
					fireFoundNeighbor(srcNode, destNode);		    
			  }
			}
	  }
  }

  public Map<OrgNode, Component> getNodeComponentMap() { return nodeComponentMap; }
  public List<Component> getComponentList() { return componentList; }
  
  public class Component {
    private List<OrgNode> members = new ArrayList<OrgNode>();
    public List<OrgNode> getMembers() { return members; }
    public int size() { return members.size(); }
  }
}
