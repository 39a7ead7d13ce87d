/*
 * Base for searches over a square graph, meaning one whose rows and columns are the same nodeset.
 * It keeps a White/Gray/Black state for each node and a list of listeners. Subclasses change
 * states through setState and report edges and cycles through the fire methods.
 */
package edu.cmu.casos.algorithms.metamatrix;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractGraphSearch {
	protected final Graph graph;
	/**
	 * A node with no entry yet has a null state, which is not the same as White.
	 */
	private final Map<OrgNode, NodeState> nodeState = new HashMap<OrgNode,NodeState>();
	protected final List<EventListener> listeners = new ArrayList<EventListener>();
	
	/**
	 * Rejecting non-square graphs up front means subclasses can treat an edge's target as a node
	 * of the source nodeset.
	 */
	public AbstractGraphSearch(Graph g) throws Exception {
		if (!g.isSquare()) {
			throw new Exception("GraphSearch: input graph must be unimodal");
		}
		this.graph = g;
	}
	
	private boolean enableEvents = true;
	public boolean isEnableEvents() {
		return enableEvents;
	}

	public void setEnableEvents(boolean enableEvents) {
		this.enableEvents = enableEvents;
	}

	public void addListener(EventListener listener) {
		this.listeners.add(listener);
	}
	
	public void removeListener(EventListener listener) {
		this.listeners.remove(listener);
	}
	
	public abstract void run();
	
	public abstract void run(OrgNode node);
	
	protected void reset() {
		clearStates();
	}
	
	protected void clearStates() {
		this.nodeState.clear();
	}
	
	protected NodeState getState(OrgNode node) { 
		return this.nodeState.get(node);
	}
	
	/**
	 * foundNode fires only when the previous state was White. Putting a state on a node with no
	 * entry returns null and fires nothing, so subclasses must mark nodes White before searching
	 * if they want discovery events.
	 */
	protected void setState(OrgNode node, NodeState state) { 
		NodeState oldState = this.nodeState.put(node, state);
		if (oldState == NodeState.White) { // node leaves the undiscovered state
			fireFoundNode(node);
		}
	}
	
	protected void fireFoundNode(OrgNode node) {
		for(EventListener listener : listeners) {
			listener.foundNode(node);
		}
	}

	protected void fireFoundNeighbor(OrgNode node, OrgNode neighbor) {
		for(EventListener listener : listeners) {
			listener.foundNeighbor(node, neighbor);
		}
	}

	protected void fireFoundCycle() {
		for(EventListener listener : listeners) {
			listener.foundCycle();
		}
	}

	public static enum NodeState {
		White,
		Gray,
		Black,
	}
	
	public static interface EventListener {
		
		/**
		 * Invoked when the algorithm discovers a new node.
		 */
		public void foundNode(OrgNode node);
		
		public void foundNeighbor(OrgNode node, OrgNode neighbor);
		
		public void foundCycle();
	}
}
