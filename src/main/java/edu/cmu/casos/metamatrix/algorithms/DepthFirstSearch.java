package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DepthFirstSearch extends AbstractGraphSearch {

  // working variables for traversal: the remaining outgoing edges of each node
  private final Map<OrgNode, Iterator<Edge>> edgeIteratorMap= new HashMap<OrgNode, Iterator<Edge>>();
  
  public DepthFirstSearch(Graph graph) throws Exception { super(graph); }
  
  public void run() {
    reset();
    for (OrgNode node : graph.getSourceNodeClass().getNodeList()) {
      if (NodeState.White == getState(node)) visit_stack(node);
    }
  }

  public void run(OrgNode node) { 
    reset();
    visit_stack(node); 
  }

  protected void reset() {
    super.reset();
    for (OrgNode node : graph.getSourceNodeClass().getNodeList()) {
      setState(node, NodeState.White);
    }
    for (OrgNode node : graph.getSourceNodeClass().getNodeList()) {
      edgeIteratorMap.put(node, graph.getOutgoingEdges(node).iterator());
    }
  }
  
  private void visit_stack(OrgNode startNode) {

    Deque<OrgNode> activeVisitStack = new ArrayDeque<OrgNode>();

    // The start node is pushed while still white and turned gray
    // when it is first examined at the top of the stack.

    activeVisitStack.push(startNode);
		// getFirst only looks at the top; the node stays on the stack until all of its edges are
		// used up.
		while (!activeVisitStack.isEmpty()) {
			OrgNode node = activeVisitStack.getFirst();

			// if white, (promote to ) gray.
			// Initially, we have only the search start node
			// on the stack, and it will be white.
			// everything else on the stack should
			// already be gray
			
			if (NodeState.White == getState(node)) setState(node, NodeState.Gray);

			// iterate over edge neighbors, look for one that is 
			// unmarked (white).
			// It may need to jump over already marked neighbors
			// to find a white one.
			
			boolean foundNewWhiteNeighbor=false;
			
      Iterator<Edge> edgeIterator = edgeIteratorMap.get(node);
      // The scan stops at the first White neighbor, which is descended into right away; the rest
      // of the edges wait for the node's next turn at the top.
      while (!foundNewWhiteNeighbor && edgeIterator.hasNext()) {
        Edge edge = edgeIterator.next();
        OrgNode neighbor = edge.getTargetNode();
        AbstractGraphSearch.NodeState state = getState(neighbor);
        if (NodeState.White == state) {
          activeVisitStack.push(neighbor);
            setState(neighbor, NodeState.Gray);
            fireFoundNeighbor(node, neighbor);
            foundNewWhiteNeighbor=true;
          } else if (NodeState.Gray == state) {
            fireFoundCycle();
          } else {
            fireFoundNeighbor(node, neighbor);
          }
	    }

	    // Didn't find any new neighbors to expand, meaning we expanded all
	    // immediate neighbors and the current node is now Black (completed).
	    // Pop the node off the active expand stack and continue with remaining
	    // nodes on the stack.
	    
	    if (!foundNewWhiteNeighbor) {
	      setState(node, NodeState.Black);
	      activeVisitStack.pop();
			}
	  }
  }
}
