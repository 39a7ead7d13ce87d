/*
 * Tracks which nodesets, graphs, nodes and edges of one MetaMatrix are selected, without building
 * a separate network. Each kind keeps a default flag plus a set of ids whose state is the opposite
 * of that default. Public select and deselect methods call private Impl methods that check the
 * element belongs to the network and add or remove its id, then fire a SubMetaNetworkChangeEvent
 * to listeners on the Swing event thread. Node and edge exceptions are read against the current
 * state of their nodeset or graph. The iterators and list getters turn this state into the
 * selected elements.
 */
package edu.cmu.casos.draft.model;

import edu.cmu.casos.draft.views.SubMetaNetworkChangeListener;
import edu.cmu.casos.gis.util.ViewModelUtilities;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * ISubMetaNetwork is just an interface on MetaMatrix that provides methods for
 * selecting subsets of nodes and edges.
 *
 * An ISubMetaNetwork instance can be used to provide a selection an alter the
 * view of a network that already exists.
 *
 */
public class SubMetaNetwork implements ISubMetaNetwork
{

	/**
	 * The network that every id in the exception sets refers to; the Impl methods reject elements
	 * that are not this exact object or do not report it as their MetaMatrix.
	 */
	private MetaMatrix originalMatrix;
	/**
	 * The state every nodeset has unless its id is in nodesetExceptions; defaultIsGraphSelected
	 * plays the same role for graphs and graphExceptions.
	 */
	boolean defaultIsNodesetSelected = true;
	boolean defaultIsGraphSelected = true;
	boolean eventsEnabled = true;
	final HashSet<String> nodesetExceptions = new HashSet<String>();
	final HashSet<String> graphExceptions = new HashSet<String>();
	/**
	 * Node and edge exceptions are relative to the current state of the containing nodeset or
	 * graph, so flipping a nodeset flips all its nodes except the ones listed here.
	 */
	final HashSet<String> nodeExceptions = new HashSet<String>();
	final HashSet<String> edgeExceptions = new HashSet<String>();

	protected EventListenerList listenerList = new EventListenerList();

	public MetaMatrix getOriginalMetaNetwork()
	{
		return originalMatrix;
	}


	/**
	 * The exception sets are not cleared here, so the ids they hold are then looked up against the
	 * new network.
	 */
	public void setOriginalMetaNetwork(MetaMatrix net) {
		originalMatrix = net;
		fireNetworkChange(SubMetaNetworkChangeEvent.createMetaMatrixChangeEvent(net));
	}

	/**
	 * Constructs a SubMetaNetwork over the given MetaMatrix, with everything selected.
	 */
	public SubMetaNetwork(MetaMatrix mn)
	{
		// Both defaults start true and every exception set starts empty, which makes every element
		// selected.
		this.originalMatrix = mn;
	}

	/**
	 * Resets nodesets and graphs, which also empties the node and edge exceptions. It then fires
	 * one GraphChange event with no source element instead of one event per element.
	 */
	public void selectAll()
	{
		selectAllNodesetsImpl();
		selectAllGraphsImpl();
		fireNetworkChange(new SubMetaNetworkChangeEvent(SubMetaNetworkChangeEvent.Type.GraphChange,  originalMatrix, null, null, null, null));
	}

    public void deselectAll() {
        deselectAllNodesetsImpl();
        deselectAllGraphsImpl();
        fireNetworkChange(new SubMetaNetworkChangeEvent(SubMetaNetworkChangeEvent.Type.GraphChange,  originalMatrix, null, null, null, null));
    }



    /**
     * Clearing nodeExceptions as well puts every node back to following its nodeset.
     */
    private void selectAllNodesetsImpl() {
		defaultIsNodesetSelected = true;
		nodesetExceptions.clear();
		nodeExceptions.clear();
	}

	private void deselectAllNodesetsImpl() {
		defaultIsNodesetSelected = false;
		nodesetExceptions.clear();
		nodeExceptions.clear();
	}

	private void selectNodesetImpl(Nodeset ns) {
		// Identity check: a nodeset with the same id taken from another network is rejected.
		if (originalMatrix.getNodeset(ns.getId()) != ns) throw new IllegalArgumentException("Nodeset: " + ns.getId() + " does not belong to this MetaNetwork");
		// Example: with the default true, deselecting nodeset "agent" adds "agent" and selecting
		// it removes it again; with the default false the roles swap. Repeated calls change
		// nothing because set add and remove do nothing the second time.
		if (defaultIsNodesetSelected) {
			nodesetExceptions.remove(ns.getId());
		} else {
			nodesetExceptions.add(ns.getId());
		}
 	}
	private void deselectNodesetImpl(Nodeset ns) {
		if (originalMatrix.getNodeset(ns.getId()) != ns) throw new IllegalArgumentException("Nodeset: " + ns.getId() + " does not belong to this MetaNetwork");
		if (defaultIsNodesetSelected) {
			nodesetExceptions.add(ns.getId());
		} else {
			nodesetExceptions.remove(ns.getId());
		}
 	}

	private void selectNodeImpl(OrgNode node) {
		if (originalMatrix != node.getMetaMatrix()) throw new IllegalArgumentException("Node: " + node.getId() + " does not belong to this MetaNetwork");
		// If the node's nodeset is selected, the node counts as selected when it has no exception.
		// Otherwise it needs one, so a node selected inside a deselected nodeset carries an
		// exception entry.
		if (isNodesetSelected(node.getContainer())) {
			nodeExceptions.remove(node.getId());
		} else {
			nodeExceptions.add(node.getId());
		}
 	}
	private void deselectNodeImpl(OrgNode node) {
		if (originalMatrix != node.getMetaMatrix()) throw new IllegalArgumentException("Node: " + node.getId() + " does not belong to this MetaNetwork");
		if (isNodesetSelected(node.getContainer())) {
			nodeExceptions.add(node.getId());
		} else {
			nodeExceptions.remove(node.getId());
		}
 	}

	private void selectEdgeImpl(Edge edge) {
		if (originalMatrix != edge.getMetaMatrix()) throw new IllegalArgumentException("Edge: " + edge.getId() + " does not belong to this MetaNetwork");
		// Same rule as for nodes, with the edge's graph taking the place of the nodeset.
		if (isGraphSelected(edge.getGraph())) {
			edgeExceptions.remove(edge.getId());
		} else {
			edgeExceptions.add(edge.getId());
		}
 	}
	private void deselectEdgeImpl(Edge edge) {
		if (originalMatrix != edge.getMetaMatrix()) throw new IllegalArgumentException("Edge: " + edge.getId() + " does not belong to this MetaNetwork");
		if (isGraphSelected(edge.getGraph())) {
			edgeExceptions.add(edge.getId());
		} else {
			edgeExceptions.remove(edge.getId());
		}
 	}

	public boolean isNodesetSelected(Nodeset ns) {
		// Example: default true and the id listed gives true != true, so false (deselected);
		// default false and the id listed gives true, so selected.
		return (defaultIsNodesetSelected != nodesetExceptions.contains(ns.getId()));
	}

	private void selectAllGraphsImpl() {
		defaultIsGraphSelected = true;
		graphExceptions.clear();
		edgeExceptions.clear();
	}

	private void deselectAllGraphsImpl() {
		defaultIsGraphSelected = false;
		graphExceptions.clear();
		edgeExceptions.clear();
	}

	private void selectGraphImpl(Graph g) {
		if (originalMatrix.getGraph(g.getId()) != g) throw new IllegalArgumentException("Graph: " + g.getId() + " does not belong to this MetaNetwork");
		if (defaultIsGraphSelected) {
			graphExceptions.remove(g.getId());
		} else {
			graphExceptions.add(g.getId());
		}
		// Selecting a graph also selects its source and target nodesets through the public
		// selectNodeset, which fires a NodesetChange event for each of them.
		this.selectNodeset(g.getSourceNodeClass());
		this.selectNodeset(g.getTargetNodeClass());
 	}

	/**
	 * Unlike selecting, deselecting a graph leaves its source and target nodesets as they are.
	 */
	private void deselectGraphImpl(Graph g) {
		if (originalMatrix.getGraph(g.getId()) != g) throw new IllegalArgumentException("Graph: " + g.getId() + " does not belong to this MetaNetwork");
		if (defaultIsGraphSelected) {
			graphExceptions.add(g.getId());
		} else {
			graphExceptions.remove(g.getId());
		}
 	}

 	public boolean isGraphSelected(Graph g) {
		return (defaultIsGraphSelected != graphExceptions.contains(g.getId()));
	}


	/**
	 * Returns nodes lazily, one nodeset at a time.
	 */
	public Iterator<OrgNode> getSelectedNodesIterator() {
		return new Iterator<OrgNode>() {
			// This iterator iterates through all the nodes of selected nodesets
			final HashSet<String> localExceptions = new HashSet<String>(nodesetExceptions);
			// The exception sets are copied when the iterator is created, so later changes to them
			// do not affect it. defaultIsNodesetSelected, however, is read from the outer object
			// each time a new nodeset is reached.
			final HashSet<String> localNodeExceptions = new HashSet<String>(nodeExceptions);
			// The nodesets are copied into a new list, so the walk runs over the nodesets present
			// at creation.
			Iterator<Nodeset> nodesetIterator = (new ArrayList<Nodeset>(originalMatrix.getNodesets())).iterator();
			// Must stay after the fields above: field initializers run in order, and
			// getNextNodeIterator reads them.
			Iterator<OrgNode> nodeIterator = getNextNodeIterator();
			OrgNode lastNode = null;

			private Iterator<OrgNode> getNextNodeIterator() {
				Iterator<OrgNode> tmpIt = null;
				// Skips nodesets with no selected nodes; returns null once no nodeset
				// is left, which hasNext treats as exhausted.
				while ((tmpIt == null || !tmpIt.hasNext()) && nodesetIterator.hasNext()) {
					Nodeset next = nodesetIterator.next();
					// A node is selected when its nodeset's state and its own exception differ.
					boolean nodesetSelected = defaultIsNodesetSelected != localExceptions.contains(next.getId());
					// Filters the whole nodeset into a list first, so a nodeset whose nodes are
					// all unselected yields an empty iterator and the loop moves on.
					ArrayList<OrgNode> picked = new ArrayList<OrgNode>();
					Iterator<OrgNode> all = ViewModelUtilities.getNodeIterator(next);
					while (all.hasNext()) {
						OrgNode node = all.next();
						if (nodesetSelected != localNodeExceptions.contains(node.getId())) picked.add(node);
					}
					tmpIt = picked.iterator();
				}
				return tmpIt;
			}
			// Moves on to the next nodeset once the current one is used up; a null nodeIterator
			// means no nodeset is left.
			public boolean hasNext() {
				if (nodeIterator != null && nodeIterator.hasNext()) {
					return true;
				} else {
					nodeIterator = getNextNodeIterator();
					if (nodeIterator == null) {
						return false;
					} else {
						return nodeIterator.hasNext();
					}
				}
			}
			// After the end this returns null rather than throwing NoSuchElementException, so
			// callers must check hasNext or test for null.
			public OrgNode next() {
				if (hasNext()) {
					lastNode = nodeIterator.next();
					return lastNode;
				} else {
					return null;
				}
			}
			public void remove() {
				throw new UnsupportedOperationException("Cannot remove from custom this Iterator");
			}


		};
	}

	/**
	 * Mirrors the node iterator, walking graphs and edges with graphExceptions and edgeExceptions.
	 */
	public Iterator<Edge> getSelectedEdgeIterator() {
		return new Iterator<Edge>() {
			// This iterator iterates through all the edges of selected graphs
			final HashSet<String> localExceptions = new HashSet<String>(graphExceptions);
			final HashSet<String> localEdgeExceptions = new HashSet<String>(edgeExceptions);
			Iterator<Graph> graphIterator = (new ArrayList<Graph>(originalMatrix.getGraphList())).iterator();
			// Must stay after the fields it reads, for the same initializer-order reason as in the
			// node iterator.
			Iterator<Edge> edgeIterator = getNextEdgeIterator();
			Edge lastNode = null;

			private Iterator<Edge> getNextEdgeIterator() {
				Iterator<Edge> tmpIt = null;
				while ((tmpIt == null || !tmpIt.hasNext()) && graphIterator.hasNext()) {
					Graph next = graphIterator.next();
					// A graph is selected when the default and its membership in the copied
					// exceptions differ.
					boolean graphSelected = defaultIsGraphSelected != localExceptions.contains(next.getId());
					ArrayList<Edge> picked = new ArrayList<Edge>();
					Iterator<Edge> all = ViewModelUtilities.getEdgeIterator(next);
					while (all.hasNext()) {
						Edge edge = all.next();
						if (graphSelected != localEdgeExceptions.contains(edge.getId())) picked.add(edge);
					}
					tmpIt = picked.iterator();
				}
				return tmpIt;
			}
			public boolean hasNext() {
				if (edgeIterator != null && edgeIterator.hasNext()) {
					return true;
				} else {
					edgeIterator = getNextEdgeIterator();
					if (edgeIterator == null) {
						return false;
					} else {
						return edgeIterator.hasNext();
					}
				}
			}
			public Edge next() {
				if (hasNext()) {
					lastNode = edgeIterator.next();
					return lastNode;
				} else {
					return null;
				}
			}
			public void remove() {
				throw new UnsupportedOperationException("Cannot remove from custom this Iterator");
			}


		};
	}

	/**
	 * Returns a List of all the Nodeset which are currently selected
	 * in the ISubMetaNetwork.
	 *
	 * @return a list
	 */
	public List<Nodeset> getSelectedNodesets() {
		java.util.ArrayList<Nodeset> list= new java.util.ArrayList<Nodeset>();
		// Uses nodeset-level state only, so a single node selected inside a deselected nodeset
		// does not make its nodeset appear here.
		for (Nodeset nodeset : originalMatrix.getNodesets()) {
			if (isNodesetSelected(nodeset)) {
				list.add(nodeset);
			}
		}
		return list;
	}

	/**
	 * Returns a List of all the Graphs which are currently selected
	 * in the ISubMetaNetwork.
	 *
	 * @return a list
	 */
	public List<Graph> getSelectedGraphs() {
		java.util.ArrayList<Graph> list= new java.util.ArrayList<Graph>();
		// Uses graph-level state only; edges selected one by one do not add their graph.
		for (Graph graph : originalMatrix.getGraphList()) {
			if (isGraphSelected(graph)) {
				list.add(graph);
			}
		}
		return list;
	}

	/**
	 * Returns a List of all the Nodes which are currently selected
	 * in the ISubMetaNetwork.
	 *
	 * @return a list
	 */
	public List<OrgNode> getSelectedNodes() {
		java.util.ArrayList<OrgNode> list= new java.util.ArrayList<OrgNode>();
		// Runs the lazy iterator to the end, so the list reflects the selection at the moment of
		// this call.
		Iterator<OrgNode> iterator = getSelectedNodesIterator();
		while(iterator.hasNext()) {
			list.add(iterator.next());
		}
		return list;
	}

	/**
	 * Returns a List of all the Edges which are currently selected
	 * in the ISubMetaNetwork.
	 *
	 * @return a list
	 */
	public List<Edge> getSelectedEdges() {
		java.util.ArrayList<Edge> list= new java.util.ArrayList<Edge>();
		Iterator<Edge> iterator = getSelectedEdgeIterator();
		while(iterator.hasNext()) {
			list.add(iterator.next());
		}
		return list;
	}

	/**
	 * Deselects one Edge in the ISubMetaNetwork.
	 */
	public void deselectEdge(Edge edge) {
		deselectEdgeImpl(edge);
		fireNetworkChange(SubMetaNetworkChangeEvent.createEdgeChangeEvent(edge));
	}
	/**
	 * Deselects one Graph in the ISubMetaNetwork.
	 */
	public void deselectGraph(Graph g) {
		deselectGraphImpl(g);
		fireNetworkChange(SubMetaNetworkChangeEvent.createGraphChangeEvent(g));
	}
	/**
	 * Deselects one Node in the ISubMetaNetwork.
	 */
	public void deselectNode(OrgNode node) {
		deselectNodeImpl(node);
		fireNetworkChange(SubMetaNetworkChangeEvent.createNodeChangeEvent(node));
	}
	/**
	 * Deselects one Nodeset in the ISubMetaNetwork.
	 */
	public void deselectNodeset(Nodeset ns) {
		deselectNodesetImpl(ns);
		// Also deselects every graph the network associates with this nodeset. It goes through the
		// Impl method, so no GraphChange events fire and only the one NodesetChange event follows.
		for (Graph g:getOriginalMetaNetwork().getGraphsAssociatedWithNodeset(ns)) {
			deselectGraphImpl(g);
		}
		fireNetworkChange(SubMetaNetworkChangeEvent.createNodesetChangeEvent(ns));
	}
	/**
	 * Selects one Edge in the ISubMetaNetwork.
	 */
	public void selectEdge(Edge edge) {
		selectEdgeImpl(edge);
		fireNetworkChange(SubMetaNetworkChangeEvent.createEdgeChangeEvent(edge));
	}
	/**
	 * Selects one Graph in the ISubMetaNetwork.
	 */
	public void selectGraph(Graph g) {
		selectGraphImpl(g);
		this.selectNodesetImpl(g.getSourceNodeClass());
		this.selectNodesetImpl(g.getTargetNodeClass());

		// Fired after the NodesetChange events raised inside selectGraphImpl, and queued behind
		// them.
		fireNetworkChange(SubMetaNetworkChangeEvent.createGraphChangeEvent(g));
	}

	/**
	 * Selects one Node in the ISubMetaNetwork.
	 */
	public void selectNode(OrgNode node) {
		selectNodeImpl(node);
		fireNetworkChange(SubMetaNetworkChangeEvent.createNodeChangeEvent(node));
	}
	/**
	 * Selects one Nodeset in the ISubMetaNetwork.
	 */
	public void selectNodeset(Nodeset ns) {
		selectNodesetImpl(ns);
		fireNetworkChange(SubMetaNetworkChangeEvent.createNodesetChangeEvent(ns));
	}

	/**
	 * Lets callers make several changes without notifying listeners. Events fired while this is
	 * false are dropped, not stored for later.
	 */
	public void enableEvents(boolean bln) {
		eventsEnabled = bln;
	}

	/**
	 * Each listener gets its own invokeLater task, so handlers run on the Swing event thread after
	 * this method returns. They see the selection as it stands when they run, not as it was when
	 * the event fired.
	 */
	protected synchronized void fireNetworkChange(SubMetaNetworkChangeEvent evt) {
		if (!eventsEnabled) return;
		// The listener array is fetched at the moment of firing, so a listener added or removed
		// afterwards does not change who receives this event.
		EventListener[] listeners = listenerList.getListeners(SubMetaNetworkChangeListener.class);
		System.out.println("---------------------------");
		for (int i = 0; i < listeners.length; i++) {
			System.out.println(listeners[i]);
		}
		System.out.println("---------------------------");
		for (int i = 0; i < listeners.length; i++) {
			final SubMetaNetworkChangeListener jCompService = (SubMetaNetworkChangeListener)listeners[i];
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					jCompService.subMetaNetworkChanged(evt);
				}
			});
		}
	}

	public void addSubMetaNetworkChangeListener(SubMetaNetworkChangeListener lis) {
		System.out.println("--------------------HEY___________");
		System.out.println(lis);
		System.out.println("--------------------HEY___________");

		// The listener is registered under the SubMetaNetworkChangeListener class key, which is
		// the key fireNetworkChange queries.
		listenerList.add(SubMetaNetworkChangeListener.class, lis);
	}

	public void removeSubMetaNetworkChangeListener(SubMetaNetworkChangeListener lis) {
		listenerList.remove(SubMetaNetworkChangeListener.class, lis);
	}


}
