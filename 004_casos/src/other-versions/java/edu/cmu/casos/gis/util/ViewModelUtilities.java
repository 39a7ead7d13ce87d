package edu.cmu.casos.gis.util;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Provide utility functions for iterators for nodesets and edgesets, and utility
 * functions for retrieving visible nodesets and edgesets.
 */
public class ViewModelUtilities {
	/** Return a network containing all the visible nodes and edges in an input
	 * network. */
	public static MetaMatrix getVisibleMetaMatrix(final IViewModel view,
												  final MetaMatrix input) {

		// Nodes and edges are filtered independently, so a visible edge may join a hidden node;
		// getSubMatrix receives both lists as they are.
		final ArrayList<OrgNode> visibleNodes = getVisibleNodes(view, input);
		final ArrayList<Edge> visibleEdges = getVisibleEdges(view, input);
		return MetaMatrix.getSubMatrix(input, visibleNodes, visibleEdges);
	}

	/** Get visible edges in a MetaMatrix. */
	public static ArrayList<Edge> getVisibleEdges(final IViewModel view,
												  final MetaMatrix input) {

		final ArrayList<Edge> visibleEdges = new ArrayList<Edge>();
		// The iterable builds a fresh iterator here, so graphs are walked in the order
		// getGraphList returns them.
		for(final Edge link : getEdgeIterable(input))
			if(view.getValue(ViewProperty.EDGE_VISIBILITY, link))
				visibleEdges.add(link);
		return visibleEdges;
	}

	/** Get the visible nodes in a MetaMatrix. */
	public static ArrayList<OrgNode> getVisibleNodes(final IViewModel view,
													 final MetaMatrix input) {

		// Despite its name, this list holds nodes; it keeps the nodeset iteration order.
		final ArrayList<OrgNode> visibleEdges = new ArrayList<OrgNode>();
		for(final OrgNode node : getNodeIterable(input))
			if(view.getValue(ViewProperty.NODE_VISIBILITY, node))
				visibleEdges.add(node);
		return visibleEdges;
	}

	/* ------------------------------------------------------------
	 * PROPERTY ACCESS OR ITERATORS
	 * ------------------------------------------------------------ */

	/** Get nodes in a MetaMatrix. */
	public static Iterable<OrgNode> getNodeIterable(final MetaMatrix input) {
		// Each call to iterator() starts a new walk over the nodesets, so the Iterable can be
		// looped over more than once.
		return new Iterable<OrgNode>() {
			public Iterator<OrgNode> iterator() {
				return getNodeIterator(input);
			}
		};
	}

	/** Get nodes in a Nodeset object. */
	public static Iterable<OrgNode> getNodeIterable(final Nodeset input) {
		return new Iterable<OrgNode>() {
			public Iterator<OrgNode> iterator() {
				return getNodeIterator(input);
			}
		};
	}

	/** Get nodes from a MetaMatrix object. */
	public static Iterator<OrgNode> getNodeIterator(final MetaMatrix input) {
		return new Iterator<OrgNode>(){

			// Starts on the first nodeset eagerly; an empty MetaMatrix gets an empty iterator so
			// hasNext can still be called safely.
			Iterator<Nodeset> nodesetIterator = input.getNodesets().iterator();
			Iterator<OrgNode> nodeIterator = nodesetIterator.hasNext()
					? nodesetIterator.next().getNodeList().iterator() : Collections.<OrgNode>emptyIterator();

			OrgNode lastNode = null;

			public boolean hasNext() {
				if(nodeIterator.hasNext())
					return true;

				// Loops rather than testing once so that runs of empty nodesets are skipped;
				// hasNext may therefore advance the nodeset iterator.
				while(!nodeIterator.hasNext()
					&& nodesetIterator.hasNext())
					nodeIterator = getNodeIterator(nodesetIterator.next());

				return nodeIterator.hasNext();
			}

			// next() relies on hasNext() having advanced to a non-empty nodeset; calling next()
			// alone at a nodeset boundary throws NoSuchElementException.
			public OrgNode next() {
				lastNode = nodeIterator.next();
				return lastNode;
			}

			// Removes through the node's container, not through the underlying list iterator, so
			// the nodeset's list changes while nodeIterator is still walking it. A second call
			// removes the same node again.
			public void remove() {
				if(lastNode != null)
					lastNode.getContainer().removeNode(lastNode);
			}
		};
	}

	/**
	 * Get nodes from a list of nodesets. Does not account for duplicate nodes.
	 */
	public static Iterator<OrgNode> getNodeIterator(final List<Nodeset> input) {
		return new Iterator<OrgNode>(){

			// Same walk as the MetaMatrix version but over a caller's list; a node in two nodesets
			// is returned twice.
			Iterator<Nodeset> nodesetIterator = input.iterator();
			Iterator<OrgNode> nodeIterator = nodesetIterator.hasNext()
					? nodesetIterator.next().getNodeList().iterator() : Collections.<OrgNode>emptyIterator();

			OrgNode lastNode = null;

			public boolean hasNext() {
				if(nodeIterator.hasNext())
					return true;

				while(!nodeIterator.hasNext()
						&& nodesetIterator.hasNext())
					nodeIterator = getNodeIterator(nodesetIterator.next());

				return nodeIterator.hasNext();
			}

			public OrgNode next() {
				lastNode = nodeIterator.next();
				return lastNode;
			}

			// Removal is not supported here, unlike the MetaMatrix iterator.
			public void remove() {
				throw new UnsupportedOperationException("Cannot remove from custom this Iterator");
			}
		};
	}

	/** Get nodes from a Nodeset object. */
	public static Iterator<OrgNode> getNodeIterator(final Nodeset input) {
		return input.getNodeList().iterator();
	}

	/** Get links in a MetaMatrix object. */
	public static Iterable<Edge> getEdgeIterable(final MetaMatrix input) {
		return new Iterable<Edge>() {
			public Iterator<Edge> iterator() {
				return getEdgeIterator(input);
			}
		};
	}

	/** Get links in a Graph object. */
	public static Iterable<Edge> getEdgeIterable(final Graph input) {
		return new Iterable<Edge>() {
			public Iterator<Edge> iterator() {
				return getEdgeIterator(input);
			}
		};
	}

	/** Get links in a MetaMatrix object. Does not account for duplication
	 * of links.*/
	public static Iterator<Edge> getEdgeIterator(final MetaMatrix input) {
		return new Iterator<Edge>(){

			// Graphs are walked in list order; an empty graph list yields an empty iterator.
			Iterator<Graph> graphIterator = input.getGraphList().iterator();
			Iterator<Edge> edgeIterator = graphIterator.hasNext()
					? graphIterator.next().getLinks().iterator() : Collections.<Edge>emptyIterator();

			Edge lastEdge = null;

			public boolean hasNext() {
				if(edgeIterator.hasNext())
					return true;

				// Skips any number of graphs that have no links before reporting the end.
				while(!edgeIterator.hasNext()
					&& graphIterator.hasNext())
					edgeIterator = getEdgeIterator(graphIterator.next());

				return edgeIterator.hasNext();
			}

			public Edge next() {
				lastEdge = edgeIterator.next();
				return lastEdge;
			}

			// Removes the edge from its own graph, not via the list iterator; the list being
			// walked is changed underneath it.
			public void remove() {
				if(lastEdge != null)
					lastEdge.getGraph().removeEdge(lastEdge);
			}
		};
	}

	/** Get links in a list of graphs. */
	public static Iterator<Edge> getEdgeIterator(final List<Graph> input) {
		return new Iterator<Edge>(){

			// Edges found in several graphs are returned once per graph.
			Iterator<Graph> graphIterator = input.iterator();
			Iterator<Edge> edgeIterator = graphIterator.hasNext()
					? graphIterator.next().getLinks().iterator() : Collections.<Edge>emptyIterator();

			Edge lastEdge = null;

			public boolean hasNext() {
				if(edgeIterator.hasNext())
					return true;

				while(!edgeIterator.hasNext()
					&& graphIterator.hasNext())
					edgeIterator = getEdgeIterator(graphIterator.next());

				return edgeIterator.hasNext();
			}

			public Edge next() {
				lastEdge = edgeIterator.next();
				return lastEdge;
			}

			public void remove() {
				if(lastEdge != null)
					lastEdge.getGraph().removeEdge(lastEdge);
			}
		};
	}

	/** Get links in a Graph object. */
	public static Iterator<Edge> getEdgeIterator(final Graph input) {
		return input.getLinks().iterator();
	}
}
