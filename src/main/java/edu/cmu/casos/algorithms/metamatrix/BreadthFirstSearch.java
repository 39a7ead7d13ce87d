/*
 * Walks the graph from a start node along outgoing edges, coloring each node and telling listeners
 * about nodes and edges. run() restarts from every node still White, so each source node is
 * reached in one run. The deque's push and pop both work at its head, so the most recently found
 * node is expanded next. Only White nodes are pushed, so each node enters the deque once.
 */
package edu.cmu.casos.algorithms.metamatrix;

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
	private final Map<OrgNode, Component> nodeComponentMap = new HashMap<OrgNode,Component>();
	private final List<Component> componentList = new ArrayList<Component>();
	
	public BreadthFirstSearch(Graph g) throws Exception {
		super(g);
	}

	@Override
	public void run() {
		reset();
		for (OrgNode node : (Iterable<OrgNode>) (Iterable) graph.getSourceNodeset().getNodes()) {
			if (getState(node) == NodeState.White) {
				visit_stack(node);
			}
		}
	}
	
	@Override
	public void run(OrgNode node) {
		reset();
		visit_stack(node);
	}

	@Override
	protected void reset() {
		super.reset();
		componentList.clear();
		nodeComponentMap.clear();
		
		for (OrgNode node : (Iterable<OrgNode>) (Iterable) graph.getSourceNodeset().getNodes()) {
			setState(node, NodeState.White);
		}
	}
	
	private void visit_stack(OrgNode startNode) {
		Deque<OrgNode> queue = new ArrayDeque<OrgNode>();
		queue.push(startNode);
		while (!queue.isEmpty()) {
			OrgNode v = queue.pop();
			// A start node goes from White to Black and fires foundNode here. A neighbor fired
			// foundNode when it turned Gray, so its later change to Black fires nothing. This
			// gives each node one foundNode event per run.
			setState(v, NodeState.Black);
			// fireFoundNeighbor fires for every outgoing edge, whatever state the target is in, so
			// listeners see each edge once.
			for (Edge e : (List<Edge>) (List) graph.getOutgoingEdges(v)) {
				OrgNode w = e.getTargetNode();
				NodeState stateW = getState(w);
				if (NodeState.White == stateW) {
					queue.push(w);
					setState(w, NodeState.Gray);
					fireFoundNeighbor(v, w);
				}
				else if (NodeState.Gray == stateW) {
					// A queued node is not on a path back to v, so this edge alone shows no cycle.
					fireFoundNeighbor(v, w);
				}
				else {
					//stateW == NodeState.Black
					fireFoundNeighbor(v, w);					
				}
			}
		}
	}
	
	public Map<OrgNode, Component> getNodeComponentMap() {
		return nodeComponentMap;
	}

	public List<Component> getComponentList() {
		return componentList;
	}
	
	public interface EventListener extends AbstractGraphSearch.EventListener {
		
	}

	public class Component {
		private List<OrgNode> members = new ArrayList<OrgNode>();
		
		public List<OrgNode> getMembers() {
			return members;
		}
		
		public int size() {
			return this.members.size();
		}
	}
}
