package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.largescale.LargeScaleGraph;

import gnu.trove.list.array.TFloatArrayList;
import gnu.trove.list.array.TIntArrayList;
import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A directed or undirected graph containing edges. This class is not thread safe.
 * However, performing read operations from multiple threads should not cause
 * any problems.
 * 
 * @see #forEachEdge(IForEachEdge)
 * @see #forEachAlter(int, IForEachAlter)
 */
public class Graph extends MeasureContainer implements Comparable<Graph>, INetwork {

	/**
	 * Interface for performing operations on an edge.
	 * 
	 * @see LargeScaleGraph#forEachEdge(Graph.IForEachEdge)
	 */
	public static interface IForEachEdge extends LargeScaleGraph.IForEachEdge {
	};

	/**
	 * Interface for performing an operation for each alter.
	 * 
	 * @see LargeScaleGraph#forEachAlter(int, Graph.IForEachAlter)
	 */
	public static interface IForEachAlter extends LargeScaleGraph.IForEachAlter {

	};

	/**
	 * Interface for transforming an edge value.
	 * 
	 * @see LargeScaleGraph#transformEachEdge(Graph.ITransformEachEdge)
	 */
	public static interface ITransformEachEdge extends LargeScaleGraph.ITransformEachEdge {

	}

	/**
	 * Factory method for creating a graph. The source and target nodesets
	 * are initially not specified.
	 *  
	 * @param id ID for the graph (required).
	 * @return Graph.
	 */
	public static Graph create(String id) {
		return new Graph(id, null, null, null);
	}
	
	/**
	 * Factory method for creating a graph.
	 * 
	 * @param id ID for the graph (required).
	 * @param sourceNodeset the source nodeset of the graph (optional). Can be 
	 * changed after the graph is created.
	 * @param targetNodeset the target nodeset of the graph (optional). Can be
	 * changed after the graph is created. 
	 */
	public static Graph create(String id, Nodeset sourceNodeset, Nodeset targetNodeset) {
		return new Graph(id, sourceNodeset, targetNodeset, null);
	}
	
	/**
	 * Graph data.
	 */
	private LargeScaleGraph edgeData;

	/**
	 * Reference to the metamatrix.
	 */
	private final MetaMatrix metaMatrix;

	/**
	 * The source nodeset.
	 */
	private final Nodeset sourceNodeset;

	/**
	 * The target nodeset.
	 */
	private final Nodeset targetNodeset;

	/**
	 * The graph ID.
	 */
	private String id;

	/**
	 * Traits of this graph.
	 */
	private GraphEdgeTraits edgeTraits = new GraphEdgeTraits();

	/**
	 * Creates a graph.
	 * 
	 * @param metaMatrix reference to the metamatrix containing this graph. 
	 * Can be null if not used in that context.
	 * @param id ID for the graph (required).
	 * @param sourceNodeset the source nodeset of the graph (optional). Can be 
	 * changed after the graph is created.
	 * @param targetNodeset the target nodeset of the graph (optional). Can be
	 * changed after the graph is created. 
	 */
	Graph(String id, Nodeset sourceNodeset, Nodeset targetNodeset,
			MetaMatrix metaMatrix) {
		this.id = id;
		this.sourceNodeset = sourceNodeset;
		this.targetNodeset = targetNodeset;
		this.metaMatrix = metaMatrix;
		// A null nodeset gives a storage dimension of 0.
		edgeData = new LargeScaleGraph(sourceNodeset == null ? 0 : sourceNodeset.getSize(), targetNodeset == null ? 0 : targetNodeset.getSize(), true);

		// set some traits
		setDirected(sourceNodeset == targetNodeset);
		setAllowSelfLoops(true);
		setWeighted(true);
	}

	/**
	 * Subgraph constructor.
	 * 
	 * @param graph parent graph.
	 * @param rowNodeMap maps parent row indices to new row indices (-1 drops the row), or null.
	 * @param colNodeMap maps parent column indices to new column indices (-1 drops the column), or null.
	 * @param metaMatrix metamatrix containing the new graph.
	 */
	Graph(final Graph graph, final int[] rowNodeMap, final int[] colNodeMap, MetaMatrix metaMatrix) {
		super(graph, metaMatrix);
		this.id = graph.id;
		// The nodesets are looked up by ID in the target metamatrix, so the new graph refers to
		// that metamatrix's nodesets, not the parent's.
		this.sourceNodeset = metaMatrix.getNodeset(graph.sourceNodeset.getId());
	    this.targetNodeset = metaMatrix.getNodeset(graph.targetNodeset.getId());
		this.metaMatrix = metaMatrix;
		// With no maps, the parent's storage is copied whole. Otherwise each parent edge is
		// re-indexed through the maps.
		if (rowNodeMap==null && colNodeMap==null) {
			this.edgeData = new LargeScaleGraph(graph.edgeData);
		} else {
			this.edgeData = new LargeScaleGraph(sourceNodeset.size(), targetNodeset.size(), graph.isWeighted());
			graph.forEachEdge(new IForEachEdge(){
				@Override
				public boolean edge(int rowNode, int colNode, float weight) {
					// A null map keeps that axis's indices as they are. The new nodesets must be
					// at least as large as the largest mapped index.
					if (rowNodeMap!=null) {
						rowNode = rowNodeMap[rowNode];
					}
					if (colNodeMap!=null) {
						colNode = colNodeMap[colNode];
					}
					// An entry of -1 in either map drops the edge.
					if (rowNode!=-1 && colNode!=-1) {
						edgeData.set(rowNode, colNode, weight);
					}
					return true;
				}
			});
		}
		// The traits are copied last, replacing whatever the constructor or the storage copy left
		// in edgeTraits.
		this.edgeTraits = graph.edgeTraits.clone();
	}
	
	/**
	 * Clones this graph, copying its edge data and traits.
	 * Measures are not copied.
	 */
	public Graph clone() {
		Graph graph = new Graph(this.id, this.sourceNodeset, this.targetNodeset, this.metaMatrix);
		graph.edgeTraits = this.edgeTraits.clone();
		graph.edgeData = new LargeScaleGraph(this.edgeData);
		return graph;
	}
	
	/**
	 * Gets edge traits object.
	 * @return Edge traits object.
	 */
	public GraphEdgeTraits getEdgeTraits() {
		// A copy is returned, so changing it does not alter this graph. Use setEdgeTraits to apply
		// changes.
		return this.edgeTraits.clone();
	}
	
	/**
	 * Sets the traits of this graph.
	 * @param traits New traits to be set.
	 */
	public void setEdgeTraits(GraphEdgeTraits traits) {
		// Direction is applied first, so becoming undirected mirrors edges before self-loop and
		// weighting changes take effect. The weighted flag is taken from the binary flag.
		this.setDirected(traits.directed);
		this.setAllowSelfLoops(traits.allowSelfLoops);
		this.setBinary(traits.isBinary());
	}
	
	/**
	 * An object with information about this graph. 
	 * 
	 * @return An object with information about this graph.
	 */
	public GraphInfo getInfo() {
		return new GraphInfo(this);
	}

	/**
	 * Returns the ID of this graph.
	 */
	public String toString() {
		return getId();
	}

	/**
	 * Returns true if this graph is square.
	 * 
	 * @return True if this graph is square.
	 */
	public boolean isSquare() {
		return sourceNodeset == targetNodeset;
	}

	/**
	 * Returns metamatrix containing this graph.
	 */
	public MetaMatrix getMetaMatrix() {
		return metaMatrix;
	}

	/**
	 * Returns the metamatrix that contains this graph.
	 */
	public MetaMatrix getContainer() {
		return metaMatrix;
	}

	/**
	 * Returns the graph ID.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set the graph ID.
	 * 
	 * If this graph is inside a metamatrix, the metamatrix will enforce
	 * ID uniqueness. The graph ID may be set to a value different from
	 * that requested if the requested ID is invalid. If no ID can be
	 * determined, the graph ID will remain unchanged. Consider
	 * calling getId() after setting the ID to determining the actual new ID.
	 * 
	 * @param id New ID of graph.
	 * @return True if the ID was actually changed.
	 */
	public boolean setId(String id) {
		// Inside a metamatrix the rename goes through it so it can keep IDs unique. It may adjust
		// or refuse the requested ID.
		if( this.getMetaMatrix() != null )
			return this.getMetaMatrix().changeGraphId(this.getId(), id);
		else
			return this.setIdInternal(id);
	}
	
	/**
	 * Set the graph ID without going through the metamatrix.
	 * 
	 * @param id New ID of graph.
	 * @return True if the ID was changed.
	 */
	
	boolean setIdInternal(String id) {
		// A null ID or an unchanged ID is a no-op and fires no event.
		if (id == null || getId().equals(id))
			return false;
		this.id = id;
		fireChangeEvent();
		return true;
	}

	/**
	 * Returns the source nodeset.
	 */
	public Nodeset getSourceNodeset() {
		return sourceNodeset;
	}

	/**
	 * Returns the target nodeset.
	 */
	public Nodeset getTargetNodeset() {
		return targetNodeset;
	}

	public Nodeset getSourceNodeClass() {
		return getSourceNodeset();
	}

	public Nodeset getTargetNodeClass() {
		return getTargetNodeset();
	}

	/**
	 * Returns true if this graph is directed.
	 */
	public boolean isDirected() {
		return this.edgeTraits.directed;
	}


    /**
     * Set graph to be symmetric.
     * @param symmetric set to true to be symmetric and false
     * to be directed.
     */
	public void setSymmetric(boolean symmetric) {
		setDirected(! symmetric);
	}

	
	/**
	 * @return True if the graph is symmetric, and false if it is directed.
	 */
	public boolean isSymmetric() {
		return ! isDirected();
	}
	
	/**
	 * Alias for isSymmetric().
	 */
	public boolean isUndirected() {
		return ! isDirected();	
	}

	/**
	 * Set this graph to be directed or not directed. Only square graphs
	 * are affected. Making the graph undirected adds the reverse of every
	 * existing link.
	 * @param directed Set to true to make it directed, otherwise false (symmetric).
	 */
	public void setDirected(boolean directed) {
		if (isSquare() && edgeTraits.directed != directed) {
			// The flag is set before makeReciprocal, which only does work once the graph reports
			// itself undirected.
			edgeTraits.directed = directed;
			// Events are muted so the many per-edge add events from makeReciprocal collapse into
			// the single change event fired below. The previous state is restored even if
			// makeReciprocal throws.
			boolean originalEnableEvents = this.setEnableEvents(false);
			try {
				makeReciprocal();
			} finally {
				this.setEnableEvents(originalEnableEvents);
			}
			fireChangeEvent();
		}
	}

	/**
	 * Returns true if self-loops are allowed.
	 */
	public boolean isAllowSelfLoops() {
		return edgeTraits.allowSelfLoops;
	}

	public void setAllowSelfLoops(boolean allowSelfLoops) {
		if (isSquare() && isAllowSelfLoops() != allowSelfLoops) {
			// The self-loops are removed while they are still allowed. Once allowSelfLoops is
			// false, setEdgeValueInternal refuses any diagonal write, including the write of 0
			// that clears the loop.
			boolean originalEnableEvents = this.setEnableEvents(false);
			try {
				if (! allowSelfLoops) {
					removeSelfLoops();
				}
			} finally {
				this.setEnableEvents(originalEnableEvents);
			}
			// The flag changes only after removal, for the reason above.
			edgeTraits.allowSelfLoops = allowSelfLoops;
			fireChangeEvent();
		}
	}

	/**
	 * Returns true if this graph is weighted.
	 */
	public boolean isWeighted() {
		return edgeTraits.weighted;
	}
	
	public void setWeighted(boolean weighted) {
		if (isWeighted() != weighted) {
			this.edgeData.setWeighted(weighted);
			edgeTraits.weighted = weighted;
			fireChangeEvent();
		}
	}
	
	/**
	 * Returns true if this graph is binary.
	 */
	public boolean isBinary() {
		return !isWeighted();
	}

	/**
	 * Sets graph to binary or not.
	 */
	public void setBinary(boolean binary) {
		setWeighted(!binary);
	}

	public int getRowCount() {
		return sourceNodeset.getSize();
	}

	public int getColumnCount() {
		return targetNodeset.getSize();
	}

	/**
	 * Creates an edge with the given weight between two existing nodes.
	 * 
	 * @param source Node at the source end.
	 * @param target Node at the target end.
	 * @param weight Edge weight; a weight of 0 creates nothing.
	 * @return DynamicOperation.ADD if an edge was created.
	 *         DynamicOperation.NULL if the nodes are from a different graph,
	 *         or if they are the same and graph does not allow self-loops.
	 */
	public DynamicOperation createEdge(OrgNode source, OrgNode target, float weight) {
		// Both nodes must belong to this graph's source and target nodesets respectively.
		// Otherwise nothing is written.
		if (!isGraphEqual(source,target)) {
			return DynamicOperation.NULL;
		} else if (weight==0) {
			return DynamicOperation.NULL;
		} else if (source != null && target != null) {
			// The container is checked again for each node before it is resolved to an index.
			if (!source.getContainer().equals(sourceNodeset) || !target.getContainer().equals(targetNodeset)) {
				return DynamicOperation.NULL;
			}
			return setEdgeValue(source.getId(), target.getId(), false, weight);
		} else {
			System.err.println("Error creating a link in network " + getId() + ": source = " + source + ", target = " + target);
		}
		return DynamicOperation.NULL;
	}
	
	@Override
	public DynamicOperation createLink(INode sourceNode, INode targetNode, float weight) {
		return createEdge((OrgNode)sourceNode, (OrgNode)targetNode, weight);
	}

	/**
	 * Creates edge with node indices.
	 * @see createLink
	 */
	public DynamicOperation createEdge(int source, int target, float weight) {
		if (weight==0) {
			return DynamicOperation.NULL;
		} else {
			return setEdgeValue(source, target, false, weight);
		}
	}

	/**
	 * Creates edge with specified nodesets.
	 * @see createLink
	 */
	public DynamicOperation createEdge(String sourceId, String targetId, float weight) {
		int source = sourceNodeset.getNodeIndex(sourceId);
		int target = targetNodeset.getNodeIndex(targetId);
		DynamicOperation op = DynamicOperation.NULL;
		// An unknown ID resolves to a negative index, and such pairs produce NULL.
		if (source >= 0 && target >= 0) {
			op = createEdge(source, target, weight);
		}
		return op;
	}

	/**
	 * Parses a weight and creates edge between two existing nodes.
	 * @see createLink
	 */
	public DynamicOperation createEdge(OrgNode source, OrgNode target, String weight) {
		return createEdge(source, target, Edge.parseWeight(weight));
	}

	/**
	 * Creates edge with a default weight of 1.
	 * @see createLink
	 */
	public DynamicOperation createEdge(OrgNode source, OrgNode target) {
		return createEdge(source, target, 1f);
	}

	/**
	 * Creates edges.
	 * @param edge
	 */
	public void addEdge(Edge edge) {
		this.setEdgeValue(edge.getSourceId(), edge.getTargetId(),false, edge.getValue());
	}

	@Override
	public void addLink(ILink link) {
		addEdge((Edge)link);
	}
	
	/**
	 * Returns the edge between two nodes.
	 *  
	 * @param source source node.
	 * @param target target node.
	 * @return the edge between two nodes, or null if there is no such edge.
	 */
	public Edge getLink(OrgNode source, OrgNode target) {
		if (!isGraphEqual(source,target)) {
			return null;
		} else {
			int sourceIndex = sourceNodeset.getNodeIndex(source.getId());
			int targetIndex = targetNodeset.getNodeIndex(target.getId());
			// Storage has no notion of presence apart from a non-zero weight.
			return (edgeData.get(sourceIndex, targetIndex) == 0) ? null : new Edge(
					this, source, target);
		}
	}

	@Override
	public Edge getLink(String sourceId, String targetId) {
		OrgNode source = sourceNodeset.getNode(sourceId);
		if (source == null) {
			return null;
		}
		OrgNode target = targetNodeset.getNode(targetId);
		if (target == null) {
			return null;
		}
		return getLink(source, target);
	}

	
	/**
	 * Returns the edge between an element in the row nodeset and an element in the
	 * column nodeset.
	 * 
	 * @param row row index.
	 * @param col col index.
	 * @return the edge, or null if there is none.
	 * @throws IllegalArgumentException if the edge indexes are not within range.
	 */
	public Edge getEdge(int row, int col) throws IllegalArgumentException {
		checkMatrixIndices(row, col);
		return getLink(sourceNodeset.getNode(row), targetNodeset.getNode(col));
	}

	/**
	 * An iterable using the GraphEdgeIterator.
	 * Call forEachEdge instead for a faster traversal.
	 * 
	 * @see forEachEdge
	 */
	@Override
	public Iterable<Edge> getLinks() {
		return GraphEdgeIterator.createIterable(this);
	}

	/**
	 * An iterable using the GraphEdgeIterator.
	 * Call forEachEdge instead for a faster traversal.
	 * 
	 * @see forEachEdge
	 */
	public Iterable<Edge> getEdges() {
		return GraphEdgeIterator.createIterable(this);
	}

	/**
	 * Called on directed graphs, go through the edges going
	 * out from node to find its alters.
	 * @param node OrgNode to find outgoing neighbors.
	 * @return The set of outgoing neighbors.
	 */
	public Set<OrgNode> getOutgoingNeighbors(final OrgNode node) {
		Set<OrgNode> neighbors = new THashSet<OrgNode>();
		if (!isSourceEqual(node)) {
			return neighbors;
		}
		// A node whose ID is not in the nodeset yields an empty set rather than an error.
		if (sourceNodeset.getNodeIndex(node.getId()) < 0) {
			return neighbors;
		}
		final int[] targets = edgeData.getTargets(sourceNodeset.getNodeIndex(node.getId()));
		if (targets != null) {
			for(int t : targets) {
				// New OrgNode instances are built from the target IDs instead of being fetched
				// from the nodeset.
				neighbors.add(new OrgNode(targetNodeset.getNodeId(t), targetNodeset));
			}
		}
		return neighbors;
	}

	/**
	 * Called on directed graphs, go through the edges going
	 * out from node to find its alters.
	 * @param node OrgNode to find outgoing edges.
	 * @return The list of outgoing edges.
	 */
	public List<Edge> getOutgoingEdges(OrgNode node) {
		List<Edge> edges = new ArrayList<Edge>();
		if (!isSourceEqual(node)) {
			return edges;
		}
		int source = sourceNodeset.getNodeIndex(node.getId());
		if (source < 0) {
			return edges;
		}
		
		final int[] targets = edgeData.getTargets(sourceNodeset.getNodeIndex(node.getId()));
		if (targets != null) {
			OrgNode sourceNode = sourceNodeset.getNode(source);
			for(int t : targets) {
				edges.add(new Edge(this, sourceNode, targetNodeset.getNode(t)));
			}
		}
		return edges;
	}

	/**
	 * Returns the number of outgoing edges.
	 * For undirected graphs, this is the same as the total degree.
	 * For directed graphs, return the outgoing degree.
	 * Self loops are equivalent to 1 degree.
	 * @param node Node to find outgoing degree.
	 */
	public int getOutgoingEdgeCount(OrgNode node) {
		return isSourceEqual(node) ? edgeData.getEdgeCount(sourceNodeset.getNodeIndex(node.getId()))	: 0;
	}

	/**
	 * Returns the number of incoming edges to the node.
	 * For directed graphs, this will be the incoming degree.
	 * For undirected graphs, this is the same as the total
	 * degree.
	 * @param node Node to find incoming degree.
	 */
	public int getIncomingEdgeCount(OrgNode node) {
		int degree = 0;
		if (!isTargetEqual(node)) {
			return degree;
		}
		int t = targetNodeset.getNodeIndex(node.getId());
		if (t < 0) {
			return degree;
		}
			
		// This scans every row of the column, so the cost grows with the source nodeset size, not
		// the degree.
		for (int f = 0; f < getRowCount(); f++) {
			if (edgeData.contains(f, t)) {
				degree++;
			}
		}
		return degree;
	}

	/**
	 * Called on directed graphs, go through the edges coming
	 * in to node to find its alters.
	 * @param node Node to find incoming neighbors.
	 */
	public Set<OrgNode> getIncomingNeighbors(OrgNode node) {
		final Set<OrgNode> neighbors = new THashSet<OrgNode>();
		if (!isTargetEqual(node)) {
			return neighbors;
		}
		// go through all rows in the column for node
		int t = targetNodeset.getNodeIndex(node.getId());
		for (int f = 0; f < getRowCount(); f++) {
			if (edgeData.get(f, t) != 0) {
				neighbors.add(sourceNodeset.getNode(f));
			}
		}
		return neighbors;
	}

	/**
	 * Called on directed graphs, go through the edges coming
	 * in to node to find its alters.
	 * @param node OrgNode to find incoming edges.
	 * @return The list of incoming edges.
	 */
	public List<Edge> getIncomingEdges(OrgNode node) {
		final List<Edge> edges = new ArrayList<Edge>();
		if (!isTargetEqual(node)) {
			return edges;
		}
		// go through all rows in the column for node
		int t = targetNodeset.getNodeIndex(node.getId());
		for (int f = 0; f < getRowCount(); f++) {
			if (edgeData.get(f, t) != 0) {
				edges.add(new Edge(this, f, t));
			}
		}
		return edges;
	}

	/**
	 * Returns the number of edges in the graph.
	 * Self-loops are counted as edges.
	 * For undirected graphs, each mirrored pair of edges is counted once.
	 */
	public long getEdgeCount() {
		// edgeData returns edges without regard to directed/undirected
		long count = edgeData.getTargetCount();
		if( isUndirected() )
		{
			long self = getSelfLoopEdgeCount();
			// Storage holds both halves of every undirected edge but only one entry per self-loop.
			// For example, 7 stored entries with 1 self-loop give 1 + (7-1)/2 = 4 edges.
			count = self + (count-self)/2;
		}
		return count;
	}

	/**
	 * Clears all edges in the graph.
	 */
	public void clearLinks() {
		edgeData.clear();
		fireClearEvent();
	}

	/**
	 * Clears all edges in a row.
	 * If graph is symmetric, then the corresponding column is also cleared.
	 * @return True if there are changes.
	 */
	public boolean clearRow(final int row) {
		// This is computed before the transform, because afterwards the row is empty.
		final boolean changed = edgeData.getEdgeCount(row) > 0;
		final boolean symmetric = isSymmetric();
		// Returning 0 clears every entry in the row. In the symmetric case the mirror entry (c, r)
		// is cleared directly so both halves disappear together.
		transformEachEdge(row, new Graph.ITransformEachEdge() {
			public float edge(int r, int c, float value) {
				if (symmetric) {
					edgeData.clear(c, r);
				}
				return 0;
			}
		});
		// transformEachEdge already fires a change event, so this is a second one, sent only when
		// something was actually cleared.
		if (changed) {
			fireChangeEvent();
		}
		return changed;
	}

	/**
	 * Clears all edges in a column.
	 * If graph is symmetric, then the corresponding row is also cleared.
	 * @return True if there are changes.
	 */
	public boolean clearColumn(int col) {
		// A symmetric column equals its row, so clearing the row also clears the column.
		if (isSymmetric()) {
			return clearRow(col);
		}
		// go through every row in that column
		boolean changed = false;
		for (int r = 0; r < getRowCount(); r++) {
			if (DynamicOperation.REMOVE == edgeData.clear(r, col)) {
				changed = true;
			}
		}
		if (changed) {
			fireChangeEvent();
		}
		return changed;
	}
	
	/**
	 * Remove an edge.
	 * @param e Edge
	 * @return True if edge was removed.
	 */
	public boolean removeEdge(Edge e)
	{
		boolean removed = false;
		OrgNode source = e.getSourceNode();
		OrgNode target = e.getTargetNode();
		// In an undirected graph the mirrored half is removed too. A self-loop has only one stored
		// entry.
		removed |= removeEdge(source, target, true);
		if( isUndirected() && !e.isSelfLoop() )
		{
			removed |= removeEdge(target, source, true);
		}
		return removed;
	}
	
	/**
	 * Removes edges.
	 * Use this instead of iterative removeEdge to be more efficient - it does
	 * the remove operations in a batch and so there would only be a remove
	 * event fired at the end.
	 * @param edges Edges to be removed.
	 */
	public List<Edge> removeEdges(Collection<Edge> edges) {
		List<Edge> removed = new ArrayList<Edge>();
		for( Edge e : edges )
		{
			OrgNode source = e.getSourceNode();
			OrgNode target = e.getTargetNode();
			// Events are suppressed per edge. One remove event carrying every removed entry is
			// fired after the loop.
			if (removeEdge(source, target, false)) {
				removed.add(e);
			}
			if (isUndirected() && !e.isSelfLoop() ) {
				if (removeEdge(target, source, false)) {
					// The mirrored half is reported as its own reversed edge, so the list can hold
					// two edges for one input edge.
					removed.add(new Edge(this, e.getTargetNode(), e.getSourceNode()));
				}
			}
		}
		if (isEnableEvents()) {
			fireRemoveEvent(removed.toArray(new Edge[0]));
		}
		return removed;
	}

	@Override
	public boolean removeLink(INode sourceNode, INode targetNode) {
		return removeEdge((OrgNode) sourceNode, (OrgNode) targetNode, true);
	}
	
	/**
	 * Removes an edge between two indices.
	 * @param source Source of edge.
	 * @param target Target of edge.
	 * @return True if edge was removed.
	 */
	public boolean removeLink(int source, int target) {
		return removeEdge(source, target, true);
	}

	/**
	 * Removes an edge with the two nodes.
	 */
	private boolean removeEdge(OrgNode source, OrgNode target, boolean fireEvent) {
		if (!isGraphEqual(source,target)) {
			return false;
		} else {
			return removeEdge(sourceNodeset.getNodeIndex(source.getId()), targetNodeset.getNodeIndex(target.getId()), fireEvent);
		}
	}
	
	/**
	 * Removes an edge between two indices.
	 */
	private boolean removeEdge(int source, int target, boolean fireEvent) {
		DynamicOperation op = edgeData.clear(source, target);
		if (DynamicOperation.REMOVE == op) {
			if (fireEvent && isEnableEvents()) {
				fireRemoveEvent(new Edge(this, source, target));
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Graph) {
			// Equality follows compareTo: same source and target nodesets, and IDs compared
			// case-insensitively.
			return compareTo((Graph) obj)==0;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Ids are hashed ignoring case, matching equals.
		return Objects.hash(getSourceNodeset(),getTargetNodeset(),
				MetaMatrixUtils.hashCodeIgnoreCase(String.valueOf(getId())));
	}

	/**
	 * Compare two networks.
	 */
	public int compareTo(Graph o) {
		int val;
		// Nodesets are compared first, then target nodesets, and only then the ID, so graphs sort
		// grouped by their nodesets.
		if ((val = MetaMatrixUtils.compareToAllowNull(getSourceNodeset(), o.getSourceNodeset())) == 0) {
			if ((val = MetaMatrixUtils.compareToAllowNull(getTargetNodeset(), o.getTargetNodeset())) == 0) {
				val = MetaMatrixUtils.compareIgnoreCase(getId(), o.getId());
			}
		}
		return val;
	}
	
	/**
	 * Sets the edge value between two existing nodes using the node indices.
	 * 
	 * @param source Node at the source end.
	 * @param target Node at the target end.
	 * @param weight New edge value.
	 * @return Type of operation. You can use this to fire change events in
	 *         derived classes.
	 */
	public DynamicOperation setEdge(int source, int target, float weight)
			throws IllegalArgumentException {
		checkMatrixIndices(source, target);
		return this.setEdgeValue(sourceNodeset.getNodeId(source), targetNodeset.getNodeId(target),false,weight);
	
	}

	/**
	 * Returns the number of self-loops in the graph.
	 */
	public long getSelfLoopEdgeCount() {
		long count = 0;
		// A non-square graph, or one that disallows self-loops, always reports 0.
		if (isSquare() && isAllowSelfLoops()) {
			for (int i = 0; i < getRowCount(); i++) {
				if (getLinkValue(i, i) != 0) {
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * Test whether the graph contains this edge. The test is based on
	 * the source node and target node of the edge.
	 * @param edge
	 * @return True if graph contains this edge
	 */
	public boolean containsEdge(Edge edge)
	{
		if( edge == null )
			return false;
		
		// The edge must belong to this exact graph instance, not just an equal one.
		return edge.getGraph() == this
			&& getLink(edge.getSourceNode(), edge.getTargetNode()) != null;
	}
	
	/**
	 * Test whether the graph contains an edge between the specified
	 * source and target nodes. 
	 * 
	 * @param sourceNodeId
	 * @param targetNodeId
	 * @return True if such an edge exists.
	 */
	public boolean containsEdge(String sourceNodeId, String targetNodeId) {
		int source = sourceNodeset.getNodeIndex(sourceNodeId);
		int target = targetNodeset.getNodeIndex(targetNodeId);
		if (source >= 0 && target >= 0) {
			return edgeData.contains(source, target);
		}
		return false;		
	}

	/**
	 * Sets the edge value between the two nodes and returns the type of
	 * operation. You can use this to fire change events in derived classes.
	 */
	private DynamicOperation setEdgeValue(String id1, String id2, boolean increment, float weight) {
		int f = sourceNodeset.getNodeIndex(id1);
		int t = targetNodeset.getNodeIndex(id2);
		return setEdgeValue(f, t, increment, weight);
	}

	private DynamicOperation setEdgeValue(int f, int t, boolean increment, float weight) {
		DynamicOperation op = DynamicOperation.NULL;
		// In an undirected graph, each off-diagonal write goes to both A→B and B→A, each firing
		// its own event. Only the A→B result is returned, so callers see one operation per logical
		// edge.
		if (!isDirected() && f != t) {
			op = setEdgeValueInternal(f, t, increment, weight);
			setEdgeValueInternal(t, f, increment, weight);
		} else {
			op = setEdgeValueInternal(f, t, increment, weight);
		}
		return op;
	}

	/**
	 * Sets the edge value between an existing source and target nodes to the
	 * given value and returns the type of operation. You can use this to
	 * fire change events in derived classes.
	 * 
	 * @param source Source of edge.
	 * @param target Target of edge.
	 * @return Type of operation.
	 */
	@Override
	public DynamicOperation setLinkValue(INode source, INode target, float weight) {
		if( ! isGraphEqual(source, target) )
			return DynamicOperation.NULL;
		else
			return setEdgeValue(source.getId(), target.getId(), false, weight);		
	}
	

	/**
	 * Sets edge given the node IDs and value.
	 */
	public DynamicOperation setLinkValue(String id1, String id2, float weight) {
		return setEdgeValue(id1, id2, false, weight);
	}
	
	/**
	 * @see setEdge
	 */
	public DynamicOperation setLinkValue(int f, int t, float weight) {
		return setEdgeValue(f, t, false, weight);
	}
	

	@Override
	public DynamicOperation incrementLinkValue(INode sourceNode, INode targetNode, float weight) {
		if( ! isGraphEqual(sourceNode, targetNode) )
			return DynamicOperation.NULL;
		else
			return setEdgeValue(sourceNode.getId(), targetNode.getId(), true, weight);		
	}

	@Override
	public DynamicOperation incrementLinkValue(String sourceId, String targetId, float weight) {
		return setEdgeValue(sourceId, targetId, true, weight);
	}
	

	/**
	 * Sets an edge given the matrix position and fires the matching event.
	 * 
	 * @param sourceNode source node.
	 * @param targetNode target node.
	 * @param value edge value.
	 * @return Operation required to be done to the graph.
	 */
	private DynamicOperation setEdgeValueInternal(int sourceNode, int targetNode,
			final boolean increment, float value) {
		// Diagonal writes are silently ignored when self-loops are disallowed. The result is NULL,
		// not an exception.
		if (sourceNode == targetNode && !isAllowSelfLoops()) {
			return DynamicOperation.NULL;
		} else {
			// With increment set, the value is added to the existing weight rather than replacing
			// it. The storage reports whether the entry was added, modified or removed (for
			// example, when the result becomes 0).
			DynamicOperation op = edgeData.set(sourceNode, targetNode, value, increment);
			// Events are fired per entry only while events are enabled. Batch callers disable them
			// and fire one combined event.
			if (isEnableEvents()) {
				switch (op) {
				case ADD:
					fireAddEvent(new Edge(this, sourceNode, targetNode));
					break;
				case MODIFY:
					fireChangeEvent(new Edge(this, sourceNode, targetNode));
					break;
				case REMOVE:
					fireRemoveEvent(new Edge(this, sourceNode, targetNode));
					break;
				}
			}

			return op;
		}
	}

	/**
	 * Makes the graph undirected. For each non-zero link from A to B, a
	 * corresponding link from B to A will be created.
	 */
	private void makeReciprocal() {
		// Only acts when the graph is now undirected. Every edge is collected first and written
		// only after the traversal ends, so the storage is never modified while forEachEdge is
		// walking it.
		if (isUndirected()) {
			final TIntArrayList edgeSource = new TIntArrayList();
			final TIntArrayList edgeTarget = new TIntArrayList();
			final TFloatArrayList edgeValue = new TFloatArrayList();
			forEachEdge(new IForEachEdge() {
				@Override
				public boolean edge(int detachedNode, int sharedNode,
						float edgeWeight) {
					edgeSource.add(detachedNode);
					edgeTarget.add(sharedNode);
					edgeValue.add(edgeWeight);
					return true;
				}
			});
			for (int i = 0; i < edgeSource.size(); i++) {
				int sourceNode = edgeSource.get(i);
				int targetNode = edgeTarget.get(i);
				float value = edgeValue.get(i);
				// The diagonal has no mirror. For each off-diagonal entry A→B, B→A is set to the
				// same weight, or to the larger weight if both directions already existed.
				if(sourceNode != targetNode) {
					float reverse = getLinkValue(targetNode, sourceNode);
					setEdgeValueInternal(targetNode, sourceNode, false, reverse == 0 ? value : Math.max(value, reverse));
				}
			}
		}
	}

	/**
	 * Gets a list of edges that go from an OrgNode to 
	 * itself. This method only finds self loops. For square matrices,
	 * the diagonal only. For non-square matrices, even if both a 
	 * and b are row OrgNodes and they have the same ID, they will not
	 * be in the list.
	 * 
	 * @return the list of self-loops.
	 */
	public List<Edge> getSelfLoops() {
		List<Edge> loops = new ArrayList<Edge>();
		for (OrgNode node : sourceNodeset.getNodes()) {
			Edge edge = getLink(node, node);
			if (edge != null) {
				loops.add(edge);
			}
		}
		return loops;

	}
	
	/**
	 * Removes self-loops. 
	 * @return total number of self-loops removed.
	 */
	public int removeSelfLoops() {
		if( ! isSquare() )
			return 0;
		
		int count = 0;
		List<Edge> removed = new ArrayList<Edge>();
		for( OrgNode node : getSourceNodeset().getNodes() )
		{
			// Writing 0 clears the diagonal entry. The operation is REMOVE only if a loop existed.
			if( DynamicOperation.REMOVE == setLinkValue(node, node, 0) )
			{
				count++;
				if( isEnableEvents() )
					removed.add( new Edge( this, node, node ) );
			}
		}
		fireRemoveEvent( removed.toArray( new Edge[0]) );
		return count;
	}
	
	/**
	 * Sets value of self loops.
	 * Existing self loops are removed first, then a self loop with the
	 * given value is created for every node.
	 * @param value Value of self-loops.
	 */
	public void setSelfLoops( Float value )
	{
		if( ! isSquare() )
			return;

		// Removal runs with events in their current state, before they are muted for the
		// additions.
		removeSelfLoops();
		super.setEnableEvents( false );
		List<Edge> added = new ArrayList<Edge>();
		try
		{
			for( OrgNode node : getSourceNodeset().getNodes() )
			{
				// A value of 0 creates no edge, so no loops are added. A null value cannot be
				// unboxed to a float and throws.
				if( DynamicOperation.ADD == createEdge(node, node, value) )
				{
					added.add( getLink(node, node) );
				}
			}
		}
		finally
		{
			// Events are re-enabled unconditionally, whatever their state was before this call.
			super.setEnableEvents( true );
		}
		fireAddEvent( added.toArray( new Edge[0]) );
	}
	
	/**
	 * Returns the edge value between two nodes.
	 * 
	 * @param node1 Source node.
	 * @param node2 Target node.
	 * @return Weight, or null if the edge is not present.
	 */
	public Float getLinkValue(INode node1, INode node2) {
		return isGraphEqual(node1, node2) ? getLinkValue(node1.getId(), node2.getId()) : null;
	}
	
	/**
	 * Returns the edge value between two nodes specified by node IDs.
	 * @param source NodeId of the source node.
	 * @param target NodeId of the target node.
	 * @return Weight, or null if the edge is not present.
	 */
	public Float getLinkValue(String source, String target) {
		int f = sourceNodeset.getNodeIndex(source);
		int t = targetNodeset.getNodeIndex(target);
		float val = edgeData.get(f, t);
		// Stored 0 means there is no edge, so it is reported as null. An explicit weight of 0
		// cannot be told apart from a missing edge.
		return (val == 0) ? null : val;
	}

	/**
	 * Returns the edge weight at given indices.
	 * 
	 * @param f Index of source.
	 * @param t Index of target.
	 * @return Edge weight. Returns 0 if the edge is not present.
	 */
	public float getLinkValue(int f, int t) {
		return edgeData.get(f, t);
	}

	
	/**
	 * Traverses all edges in the graph.
	 * This is the fastest way to traverse an entire graph.
	 */
	public void forEachEdge(IForEachEdge func) {
		edgeData.forEachEdge(func);
	}
	
	/**
	 * Finds the outgoing neighbors of a source index.
	 */
	public void forEachAlter(int f, IForEachAlter func) {
		edgeData.forEachAlter(f, func);
	}

	/**
	 * Traverses all edges in the graph with the given traits.
	 * The traversal only goes from source to target, although
	 * both may be equal.
	 * Traits allowed are directed, allowSelfLoops, binary.
	 * 
	 * @see forEachEdge
	 */
	public void forEachEdge(GraphEdgeTraits traits, IForEachEdge func) {
		edgeData.forEachEdge(traits, func);
	}
	
	/**
	 * Used to transform the edge values.
	 * A typical transformation is to modify all values - nonzero ones
	 * to an arbitrary value, such as 1.
	 */
	public void transformEachEdge(ITransformEachEdge func) {
		// A change event is always fired, even if the function changed no values.
		edgeData.transformEachEdge(func);
		fireChangeEvent();
	}
	
	/**
	 * Used to transform the edge values on a row basis.
	 * A typical transformation is to modify all the row entries -
	 * nonzero ones to an arbitrary value, such as 1.
	 * 
	 * @param row
	 * @param func
	 */
	public void transformEachEdge(int row, ITransformEachEdge func) {
		edgeData.transformEachEdge(row, func);
		fireChangeEvent();
	}


	/**
	 * Checks whether f and t are within the matrix.
	 */
	private void checkMatrixIndices(int f, int t)
			throws IllegalArgumentException {
		if (f < 0 || f >= getSourceNodeset().size()) {
			throw new IllegalArgumentException("The row index is out of bounds.");
		}
		if (t < 0 || t >= getTargetNodeset().size()) {
			throw new IllegalArgumentException("The column index is out of bounds.");
		}
	}

	/**
	 * Adds rows to the edge storage.
	 */
	void addRowsInternal(int rows) {
		edgeData.addRows(rows);
	}
	
	/**
	 * Adds columns to the edge storage.
	 */
	void addColsInternal(int cols) {
		edgeData.addCols(cols);
	}

	/**
	 * Removes rows.
	 */
	void removeRowsInternal(int[] rowsToRemove) throws Exception {
		// The caller's array is sorted in place before removal.
		Arrays.sort(rowsToRemove);
		edgeData.removeNodes(rowsToRemove, new int[0]);
	}
	
	/**
	 * Removes cols.
	 */
	void removeColsInternal(int[] colsToRemove) throws Exception {
		Arrays.sort(colsToRemove);
		edgeData.removeNodes(new int[0], colsToRemove);
	}

	/**
	 * Removes rows and cols.
	 */
	void removeNodesInternal(int[] rowsToRemove, int[] colsToRemove) throws Exception {
		// Both arrays are sorted in place before the removal is done in one call.
		Arrays.sort(rowsToRemove);
		Arrays.sort(colsToRemove);
		edgeData.removeNodes(rowsToRemove, colsToRemove);
	}

	/**
	 * Returns a list of indices that a node can map to.
	 * 
	 * @param sourceNode
	 *            Index of source node in source nodeset
	 * @return an array of indices of the target nodeset which the source can
	 *         map to, or null if the index is out of range.
	 */
	public int[] getTargetIndices(int sourceNode) {
		// An out-of-range index returns null rather than throwing.
		if (sourceNode < 0 || sourceNode >= this.getRowCount()) {
			return null;
		} else {
			return edgeData.getTargets(sourceNode);
		}
	}

	/**
	 * Returns a list of the weights going to each target node.
	 * 
	 * @param sourceNode
	 *            Index of source node in source nodeset.
	 * @return an array of edge weights which the source maps to, or null if
	 *         the index is out of range.
	 */
	public float[] getTargetWeights(int sourceNode) {
		if (sourceNode < 0 || sourceNode >= this.getRowCount()) {
			return null;
		} else {
			return edgeData.getWeights(sourceNode);
		}
	}

	/**
	 * Gets the target counts for a graph.
	 * 
	 * @return the target counts of the graph as an array.
	 */
	public int[] getTargetCounts() {
		return edgeData.getTargetCounts();
	}
	
	/**
	 * Trims the size of the graph storage to fit its elements.
	 */
	public void trimToSize() {
		edgeData.trimToSize();
	}
	
	/**
	 * Tests if the given node's container equals the source nodeset for this 
	 * graph. 
	 */
	private boolean isSourceEqual(INode node) {
		return (node !=null ) && node.getContainer().equals(sourceNodeset);
	}
	
	/**
	 * Tests if the given node's container equals the target nodeset for this 
	 * graph. 
	 */
	private boolean isTargetEqual(INode node) {
		return node !=null && node.getContainer().equals(targetNodeset);
	}
	
	/**
	 * Tests if the given nodes' container equal the source and target nodesets
	 * for this graph, respectively. 
	 */
	private boolean isGraphEqual(INode sNode, INode tNode) {
		return isSourceEqual(sNode) && isTargetEqual(tNode);		
	}

}
