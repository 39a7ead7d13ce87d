/*
 * Provides the shared state and event plumbing for searches over a square graph. Subclasses record
 * a White, Gray or Black state per node through setState. Listeners registered here are told when
 * a node is first found, when an edge to a neighbor is examined, and when a cycle is seen. The
 * constructor rejects graphs that are not square.
 */
package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Graph search by traversing edges between nodes.
 * Base class
 */
public abstract class AbstractGraphSearch {

	protected final Graph graph;

	// Search properties for the OrgNodes
	private final Map<OrgNode, NodeState> nodeState = new HashMap<OrgNode, NodeState>();
	protected final List<EventListener> listeners = new ArrayList<EventListener>();
	private boolean enableEvents = true;

	public AbstractGraphSearch(Graph graph) throws Exception {
		if (!graph.isSquare()) {
			throw new Exception("GraphSearch: input graph must be unimodal");
		}
		this.graph = graph;
	}

	public boolean isEnableEvents() {
		return enableEvents;
	}

	public void setEnableEvents(boolean enableEvents) {
		this.enableEvents = enableEvents;
	}

	public void addListener(EventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(EventListener listener) {
		listeners.remove(listener);
	}

	public abstract void run();

	public abstract void run(OrgNode startNode);

	protected void reset() {
		clearStates();
	}

	protected void clearStates() {
		nodeState.clear();
	}

	protected NodeState getState(OrgNode node) {
		// Returns null for a node that has no recorded state.
		return (nodeState.get(node));
	}

	protected void setState(OrgNode node, NodeState state) {
		// put returns the previous state, so foundNode fires only on a transition out of White. A
		// node with no prior state, as after clearStates, fires nothing.
		if (nodeState.put(node, state) == NodeState.White) {
			fireFoundNode(node);
		}
	}

	protected void fireFoundNode(OrgNode node) {
		for (EventListener listener : listeners) {
			listener.foundNode(node);
		}
	}

	protected void fireFoundNeighbor(OrgNode src, OrgNode target) {
		for (EventListener listener : listeners) {
			listener.foundNeighbor(src, target);
		}
	}

	protected void fireFoundCycle() {
		for (EventListener listener : listeners) {
			listener.foundCycle();
		}
	}

	public static interface EventListener {

		void foundNode(OrgNode node);

		void foundNeighbor(OrgNode src, OrgNode target);

		void foundCycle();
	}

	public static enum NodeState {

		White, Gray, Black
	}
}
