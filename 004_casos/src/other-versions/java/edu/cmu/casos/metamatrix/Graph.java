/*
 * Stores one weighted network between a source nodeset and a target nodeset as a sparse adjacency
 * table. Each source node maps to a map from target node to its Edge, and only nonzero weights are
 * kept. Every write funnels through setEdge and setEdgeInternal, where a zero weight deletes the
 * edge, disallowed self loops are skipped, and an undirected graph mirrors each non-loop edge in
 * both directions. addEdgeToTable and the private removeEdge maintain the table and fire add and
 * remove events. Undirected mode and loop settings take effect only when both nodesets are the
 * same object. Counts, density and neighbor queries all read this one table.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.Utils.ToolTipProvider;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.algo.util.Concatenation;
import edu.cmu.casos.metamatrix.interfaces.INetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Graph extends MeasureContainer implements Comparable<Graph>, ToolTipProvider, INetwork<OrgNode, Edge>
{
	//-- Fields ----------------------------------------------------------------------------------------------------------

	private MetaMatrix metaMatrix;
	private String id;
	private final Nodeset sourceNodeset;
	private final Nodeset targetNodeset;
	private boolean directed = true;
	private boolean allowSelfLoops = true;
	/**
	 * Maps source node to a map of target node to Edge. An inner map is removed once it is empty,
	 * so a key is present only while that source has at least one edge. An undirected non-loop
	 * connection occupies two entries.
	 */
	private Map<OrgNode, HashMap<OrgNode, Edge>> sourceNodeMap;

	//==================================================================================================================
	// -- Constructor ----------------------------------------------------------------------------------------------------------

	/**
	 * The parameters <i>sourceNodeset</i> and <i>targetNodeset</i> can be the same if it is a square matrix.
	 */
	//------------------------------------------------------------------------------------------------------------------
	public Graph(String id, Nodeset sourceNodeset, Nodeset targetNodeset, MetaMatrix matrix, boolean directed)
	{
		setId(id);

		this.sourceNodeset = sourceNodeset;
		this.targetNodeset = targetNodeset;
		this.metaMatrix = matrix;

		// A null source nodeset, as in the no-argument constructor, gives an initial capacity of
		// zero.
		int nodesetSize = sourceNodeset == null ? 0: this.sourceNodeset.size();

		// create the source map sized to the source nodeset, where 1.0f indicates the map is full
		// before it is resized; the target maps are filled in as edges are added.

		sourceNodeMap = new HashMap<OrgNode, HashMap<OrgNode,Edge>>(nodesetSize,1.0f);

		// Non-square graphs are forced to directed. Square ones go through setDirected, which acts
		// only when the value differs from the default true, and then symmetrizes the still-empty
		// table.
		setDirected(sourceNodeset == targetNodeset ? directed : true);
		// The field already starts true, so this call changes nothing and fires no event.
		setAllowSelfLoops(true);
	}

	//------------------------------------------------------------------------------------------------------------------
	public Graph(String id, Nodeset sourceNodeset, Nodeset targetNodeset, MetaMatrix metaMatrix)
	{
		this(id, sourceNodeset, targetNodeset, metaMatrix, true);
	}

	//------------------------------------------------------------------------------------------------------------------
	public Graph()
	{
		// Both nodesets are null here, so they count as the same and isSquare holds; the graph
		// therefore starts undirected.
		this(null, null, null, null, false);
	}

	//-- Public Methods ----------------------------------------------------------------------------------------------------------------

	//------------------------------------------------------------------------------------------------------------------
	public Graph clone()
	{
		// TODO measures
		Graph network = new Graph(this.id, this.sourceNodeset, this.targetNodeset, this.metaMatrix);

		// Flags are copied directly, bypassing the setters, so no events fire and no symmetrizing
		// runs. The copy starts with an empty edge table, since only the constructor ran.
		network.allowSelfLoops = this.allowSelfLoops;
		network.directed = this.directed;

		return network;
	}

	//------------------------------------------------------------------------------------------------------------------
	public String toString()
	{
		return getId();
	}

	//------------------------------------------------------------------------------------------------------------------
	public MetaMatrix getMetaMatrix()
	{
		return metaMatrix;
	}

	//------------------------------------------------------------------------------------------------------------------
	public MetaMatrix getContainer()
	{
		return metaMatrix;
	}

	//------------------------------------------------------------------------------------------------------------------
	public void setMetaMatrix(MetaMatrix metaMatrix)
	{
		this.metaMatrix = metaMatrix;
	}

	//------------------------------------------------------------------------------------------------------------------
	public String getId()
	{
		return id;
	}

	//------------------------------------------------------------------------------------------------------------------
	public void setId(String id)
	{
		// The comparison ignores case, so renaming "Net" to "NET" keeps the old id and fires
		// nothing; when the field is still null, the new id is always stored.
		if(getId() == null || !getId().equalsIgnoreCase(id))
		{
			this.id = id;
			fireChangeEvent();
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	public Nodeset getSourceNodeClass()
	{
		return sourceNodeset;
	}

	//------------------------------------------------------------------------------------------------------------------
	public Nodeset getTargetNodeClass()
	{
		return targetNodeset;
	}

	//-- Network properties methods ----------------------------------------------------------------------------------------------------------------

	//------------------------------------------------------------------------------------------------------------------
	/**
	 * Access if this relationship network is directed or not. According to the CUND model
	 * those two possibilities are possible:
	 * <ul>
	 * <li>The network is directed from the source node class to the target node class. Every
	 * relationship has an orientation according to all possible pairs of nodes. Every edge between
	 * a node A and a node B has a weight (relationship), but also a reverse relationship is possible
	 * from the node B to node A. These two possible edges can have different weight values.
	 * <li>The network is not directed. If this is the case, then source node class and target node class
	 * have to be identical.
	 * </ul>
	 */
	//------------------------------------------------------------------------------------------------------------------
	public boolean isDirected()
	{
		return directed;
	}

	//------------------------------------------------------------------------------------------------------------------
	/**
	 * Returns the opposite of isDirected().
	 */
	//------------------------------------------------------------------------------------------------------------------
	public boolean isUndirected()
	{
		return ! isDirected();
	}

	//------------------------------------------------------------------------------------------------------------------
	/**
	 * Set if the network should be directed from the SourceNodeClass to the TargetNodeClass or not. 
	 * If you go from directed to undirected, then the matrix will
	 * be automatically replaced by its maximum symmetric form.
	 */
	//------------------------------------------------------------------------------------------------------------------
	public void setDirected(boolean directed)
	{
		// Only square graphs can change direction; on a non-square graph the call is silently
		// ignored.
		if(isSquare() && this.directed != directed)
		{
			// The field is set before makeReciprocal because that method checks isUndirected and
			// would otherwise do nothing.
			this.directed = directed;
			if(isUndirected())
				makeReciprocal();
			fireChangeEvent();
		}

	}
	//-- Loop properties methods ----------------------------------------------------------------------------------------------------------------

	//------------------------------------------------------------------------------------------------------------------
	/**
	 * Access if loops of type (i, i) are allowed or not. (i, i) links allows the construction of
	 * matrices with values in the diagonal. 
	 */
	//------------------------------------------------------------------------------------------------------------------
	public boolean isAllowSelfLoops()
	{
		return allowSelfLoops;
	}

	//------------------------------------------------------------------------------------------------------------------
	/**
	 * Set if loops of type (i, i) are allowed or not. (i, i) links allows the construction of
	 * matrices with values in the diagonal. If allowSelfLoops is set to false any existing
	 * loop will be deleted.
	 */
	//------------------------------------------------------------------------------------------------------------------
	public void setAllowSelfLoops(boolean allowSelfLoops)
	{
		// As in setDirected, the call is ignored unless the graph is square.
		if(isSquare() && isAllowSelfLoops() != allowSelfLoops)
		{
			this.allowSelfLoops = allowSelfLoops;
			// getSelfLoops returns a new list, so removing loops while looping over it does not
			// disturb the table.
			if(!this.allowSelfLoops)
				for(Edge loop : getSelfLoops())
					this.removeEdge(loop);
			fireChangeEvent();
		}	
	}

	//-- Nodeset to matrix index resolution methods ----------------------------------------------------------------------------------------------------------------	

	//------------------------------------------------------------------------------------------------------------------
	public Edge createEdge(OrgNode sourceNode, OrgNode targetNode, float value)
	{
		// Null endpoints are logged and yield null instead of an exception.
		if(sourceNode == null || targetNode == null)
		{
			trace.err("Error creating a link in network " + getId() + ": source = " + sourceNode + ", target = " + targetNode);
			return null;
		}

		return setEdge(sourceNode, targetNode, value);
	}
	
	@Override
	public Edge createLink(OrgNode sourceId, OrgNode targetId, float value) {
		return createEdge(sourceId, targetId, value);
	}

	//------------------------------------------------------------------------------------------------------------------
	public Edge createEdge(String sourceId, String targetId, String value)
	{
		// Each id resolves in its own side's nodeset; an id missing from either side yields null
		// with nothing logged.
		OrgNode source = sourceNodeset.getNode(sourceId);
		OrgNode target = targetNodeset.getNode(targetId);

		Edge link = null;

		if(source != null && target != null)
			link = createEdge(sourceNodeset.getNode(sourceId), targetNodeset.getNode(targetId), value);

		return link;
	}

	//------------------------------------------------------------------------------------------------------------------
	public Edge createEdge(OrgNode source, OrgNode target, String value)
	{
		// The string goes through Edge.parseWeight, so "true" creates weight 1 and an unparsable
		// value becomes 0, which creates nothing.
		return createEdge(source, target, Edge.parseWeight(value));
	}

	//------------------------------------------------------------------------------------------------------------------
	public Edge createEdge(OrgNode source, OrgNode target)
	{
		return createEdge(source, target, 1.0f);
	}

	//------------------------------------------------------------------------------------------------------------------
	public void createEdges(Iterable<Edge> links)
	{
		// Edges are matched by node id and copied by value string, so they can come from another
		// graph over nodesets with the same ids; ids absent here are skipped.
		for(Edge link : links)
			createEdge(link.getSourceId(), link.getTargetId(), link.getValueString());
	}

	//-- Edge/link access ----------------------------------------------------------------------------------------------------------------	


	//------------------------------------------------------------------------------------------------------------------
	public void addEdge(Edge link)
	{
		// must always explicitly use this class to add Edges.
		setEdge(link.getSourceNode(), link.getTargetNode(), link.getValue());
	}
	
	@Override
	public void addLink(Edge link) {
		addEdge(link);
	}

	//------------------------------------------------------------------------------------------------------------------
	public Edge getLink(OrgNode source, OrgNode target)
	{
		// A missing source entry and a missing target entry both give null, so null means there is
		// no edge of nonzero weight.
		HashMap<OrgNode, Edge> targetNodeMap = sourceNodeMap.get(source);

		return targetNodeMap == null ? null: targetNodeMap.get(target);
	}
	
	@Override
	public Edge getLink(String source, String target) {
		OrgNode sourcenode = sourceNodeset.getNode(source);
		if (sourcenode == null) {
			return null;
		}
		OrgNode targetnode = targetNodeset.getNode(target);
		if (targetnode == null) {
			return null;
		}
		HashMap<OrgNode,Edge> targetNodeMap = sourceNodeMap.get(sourcenode);

		return targetNodeMap == null ? null: targetNodeMap.get(targetnode);
	}

	//------------------------------------------------------------------------------------------------------------------
	public Edge getEdge(int sourceIndex, int targetIndex) throws IllegalArgumentException
	{
		// The indices are row and column positions in the nodesets; out-of-range values throw
		// IllegalArgumentException before any lookup.
		checkMatrixIndices(sourceIndex, targetIndex);
		OrgNode sourceNode = sourceNodeset.getNode(sourceIndex);
		OrgNode targetNode = targetNodeset.getNode(targetIndex);
		return getLink(sourceNode, targetNode);
	}

	//------------------------------------------------------------------------------------------------------------------
	public Iterable<Edge> getLinks()
	{
		// The result chains the live inner value views without copying them, so adding or removing
		// edges while iterating it can break the iteration. An undirected connection A-B appears
		// twice, as A->B and B->A.
		Concatenation<Edge> links = new Concatenation<Edge>();

		for(HashMap<OrgNode,Edge> targetNodes : sourceNodeMap.values())
			links.add(targetNodes.values());

		return links;
	}

	//------------------------------------------------------------------------------------------------------------------
	public Iterator<Edge> getEdgeIterator()
	{
		return getLinks().iterator();
	}

	//------------------------------------------------------------------------------------------------------------------
	public Set<OrgNode> getOutgoingNeighbors(OrgNode sourceNode)
	{
		Set<OrgNode> targetNodes = null;

		// When the source has edges, the returned set is the inner map's live key view, so it
		// tracks later changes; otherwise it is a fresh empty set.
		if(!sourceNodeMap.containsKey(sourceNode))
			targetNodes = new HashSet<OrgNode>();
		else
			targetNodes = sourceNodeMap.get(sourceNode).keySet();

		return targetNodes;
	}

	//------------------------------------------------------------------------------------------------------------------
	public List<Edge> getOutgoingEdges(OrgNode sourceNode)
	{
		List<Edge> links = null;

		// Unlike getOutgoingNeighbors, this returns a copied list in both cases.
		if(!sourceNodeMap.containsKey(sourceNode))
			links = new ArrayList<Edge>();
		else
			links = new ArrayList<Edge>(sourceNodeMap.get(sourceNode).values());

		return links;
	}

	//------------------------------------------------------------------------------------------------------------------
	public int getOutgoingEdgeCount(OrgNode sourceNode)
	{
		if(!sourceNodeMap.containsKey(sourceNode))
			return 0; // the assumption of nil
		else
			return (sourceNodeMap.get(sourceNode)).size();
	}

	//------------------------------------------------------------------------------------------------------------------
	public Set<OrgNode> getIncomingNeighbors(OrgNode targetNode)
	{
		// The table is indexed by source only, so incoming queries scan every source entry.
		Set<OrgNode> sourceNodes = new HashSet<OrgNode>();

		for(Map.Entry<OrgNode, HashMap<OrgNode, Edge>> entry : sourceNodeMap.entrySet())
		    if(entry.getValue().containsKey(targetNode))
			   sourceNodes.add(entry.getKey());

		return sourceNodes;
	}

	//------------------------------------------------------------------------------------------------------------------
	public List<Edge> getIncomingEdges(OrgNode targetNode)
	{
		List<Edge> links = new ArrayList<Edge>();

		for(Map.Entry<OrgNode, HashMap<OrgNode, Edge>> entry : sourceNodeMap.entrySet())
		{
			Edge link = entry.getValue().get(targetNode);
			if(link != null)
				links.add(link);
		}

		return links;
	}
	
	//------------------------------------------------------------------------------------------------------------------
	public long getEdgeCount()
	{
		long count = 0;

		for(Map.Entry<OrgNode, HashMap<OrgNode, Edge>> entry : sourceNodeMap.entrySet())
			count += entry.getValue().size();

		if(isUndirected())
		{
			long loops = getSelfLoopEdgeCount();
			// Undirected non-loop edges are stored twice and loops once. For example, A-B plus a
			// loop on C stores A->B, B->A and C->C, so a count of 3 and 1 loop give 1 + (3 - 1) /
			// 2 = 2.
			count = loops + (count - loops) / 2;
		}

		return count;
	}

	//------------------------------------------------------------------------------------------------------------------
	public void clearLinks()
	{
		// notify the listeners that all links are deleted, then clear the table

		fireClearEvent();

		sourceNodeMap.clear();
	}

	//-- Link removal ----------------------------------------------------------------------------------------------------------------	

	//------------------------------------------------------------------------------------------------------------------
	public void removeEdge(Edge link)
	{
		// In an undirected graph the mirror entry is removed too; a self loop has only one entry,
		// so the second removal is skipped.
		removeEdge(link.getSourceNode(), link.getTargetNode());

		if(isUndirected() && !link.isSelfLoop())
			removeEdge(link.getTargetNode(), link.getSourceNode());
	}

	//------------------------------------------------------------------------------------------------------------------
	private void removeEdge(OrgNode sourceNode, OrgNode targetNode)
	{
		HashMap<OrgNode,Edge> targetNodeMap = sourceNodeMap.get(sourceNode);

		if(targetNodeMap != null)
		{
			Edge link = targetNodeMap.remove(targetNode);

			// Dropping the empty inner map keeps containsKey checks and getOutgoingEdgeCount
			// meaning that the source has edges.
			if(targetNodeMap.size() == 0)
				sourceNodeMap.remove(sourceNode);

			// A remove event fires only if an edge was actually stored for the pair.
			if(link != null)
				fireRemoveEvent(link);
		}
	}

	//-- Comparable methods ----------------------------------------------------------------------------------------------------------------	

	//------------------------------------------------------------------------------------------------------------------
	public int compareTo(Graph network)
	{
		// Graphs sort by source nodeset id, then by target nodeset id, then by graph id, all
		// ignoring case. Nodesets are first compared with equals, and only their ids are ordered.
		if(!getSourceNodeClass().equals(network.getSourceNodeClass()))
			return getSourceNodeClass().getId().compareToIgnoreCase(network.getSourceNodeClass().getId());

		if(!getTargetNodeClass().equals(network.getTargetNodeClass()))
			return getTargetNodeClass().getId().compareToIgnoreCase(network.getTargetNodeClass().getId());

		return getId().compareToIgnoreCase(network.getId());
	}

	//------------------------------------------------------------------------------------------------------------------
	public boolean isSquare()
	{
		// Squareness is reference identity of the two nodesets, not equality of their contents.
		return sourceNodeset == targetNodeset;
	}

	//-- ToolTipProvider methods ----------------------------------------------------------------------------------------------------------------	

	//------------------------------------------------------------------------------------------------------------------
	public String getToolTipText()
	{
		// The HTML markup lets a Swing tooltip render the bold label and line breaks. The link
		// count uses getEdgeCount, so an undirected connection counts once.
		String toolTipText = "<html>"
			+ "<b>Network:</b> " + getId() + "<br>" 
			+ "Source: " + getSourceNodeClass().getId() + "<br>" 
			+ "Target: " + getTargetNodeClass().getId() + "<br>"
			+ "Link count: " + getEdgeCount();

		return toolTipText;
	}

	//-- Data access methods ----------------------------------------------------------------------------------------------------------------	

	//------------------------------------------------------------------------------------------------------------------
	public void setEdge(int sourceIndex, int targetIndex, float value) throws IllegalArgumentException
	{
		// For example, setEdge(2, 0, 1.5f) checks the bounds, then resolves the third source node
		// and the first target node before delegating.
		checkMatrixIndices(sourceIndex, targetIndex);

		OrgNode sourceNode = sourceNodeset.getNode(sourceIndex);
		OrgNode targetNode = targetNodeset.getNode(targetIndex);

		setEdge(sourceNode, targetNode, value);
	}

	//-------------------------------------------------	-----------------------------------------------------------------
	/**
	 * Returns the number of rows that the currebt matrix containes.
	 */
	//------------------------------------------------------------------------------------------------------------------
	public int getRowCount()
	{
		return sourceNodeset.getSize();
	}

	//------------------------------------------------------------------------------------------------------------------
	/**
	 * Returns the number of columns that the currebt matrix containes.
	 */
	//------------------------------------------------------------------------------------------------------------------
	public int getColumnCount()
	{
		return targetNodeset.getSize();
	}

	//------------------------------------------------------------------------------------------------------------------
	public long getNonLoopEdgeCount()
	{
		// Both terms already count an undirected connection once, so the difference is the number
		// of distinct non-loop connections.
		return getEdgeCount() - getSelfLoopEdgeCount();
	}

	//------------------------------------------------------------------------------------------------------------------
	public long getSelfLoopEdgeCount()
	{
		// Each stored loop is one entry in both modes, so the list size is the loop count.
		return getSelfLoops().size();
	}

	//------------------------------------------------------------------------------------------------------------------	
	public double getDensity()
	{
		double maxEdges = getTotalPossibleEdges();
		// When no edges are possible, as with empty nodesets, density is 0 instead of a division
		// by zero. For example, an undirected square graph of 4 nodes with loops allowed has 10
		// possible edges, so 5 edges give 0.5.
		return maxEdges == 0 ? 0 : (getEdgeCount() / maxEdges);
	}
	
	//------------------------------------------------------------------------------------------------------------------
	public long getTotalPossibleEdges()
	{
		long possibleEdges = 0;
		long numRows = getRowCount();
		long numColumns = getColumnCount();
		
		// Undirected counts unordered pairs plus the diagonal when loops are allowed; directed
		// counts every cell and removes the diagonal when loops are not. With 4 nodes, undirected
		// gives 6 + 4 = 10 with loops and 6 without, and directed gives 16, or 16 - 4 = 12.
		if(isUndirected())
			possibleEdges = (numRows * (numRows - 1)) / 2 + (isAllowSelfLoops() ? numRows: 0);
		else
			possibleEdges = (numRows * numColumns) - (isAllowSelfLoops() ? 0: numRows);
		
		return possibleEdges;
	}
	
	//------------------------------------------------------------------------------------------------------------------
	public boolean containsEdge(Edge link)
	{
		// The edge must belong to this very graph, and a stored edge must exist for its pair; the
		// stored edge need not be the same object or carry the same weight.
		return link.getGraph() == this && getLink(link.getSourceNode(), link.getTargetNode()) != null;
	}

	//------------------------------------------------------------------------------------------------------------------
	public Edge setEdge(OrgNode sourceNode, OrgNode targetNode, float value)
	{
        boolean edgeCreated = false;
        Edge link = null;
        
		// A loop is written once even in an undirected graph because both directions are the same
		// entry.
		if (isDirected() || sourceNode == targetNode)
		{
			link = setEdgeInternal(sourceNode, targetNode, value);
		}
        else
        {
			// For example, in an undirected graph setEdge(A, B, 0) removes A->B here, and
			// removeEdge also drops B->A. The mirror call below then finds nothing and, with
			// weight 0, creates nothing.
			link = setEdgeInternal(sourceNode, targetNode, value);
			
            // setting undirected link
			setEdgeInternal(targetNode, sourceNode, value);
        }
		
        // The returned edge is the source-to-target one, or null when the weight was 0 or the loop
        // was disallowed.
        return link;
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private Edge setEdgeInternal(OrgNode sourceNode, OrgNode targetNode, float value)
	{		
		Edge link = getLink(sourceNode, targetNode);

		if(link != null)
		{
			// Zero is the absent state: writing 0 deletes the edge instead of storing a zero
			// weight.
			if(value == 0)
			{
				removeEdge(link);
				link = null;
			}
			else
				link.setValue(value);
		}
		else if ((sourceNode != targetNode || isAllowSelfLoops()) && value != 0)
		{
			// A new edge is made only for a nonzero weight and, for a loop, only when loops are
			// allowed; otherwise nothing is stored and null is returned.
			link = new Edge(this, sourceNode, targetNode, value);
			addEdgeToTable(link);
		}
		
		return link;
	}

	//------------------------------------------------------------------------------------------------------------------
	private void addEdgeToTable(Edge link)
	{
		OrgNode source = link.getSourceNode();
		OrgNode target = link.getTargetNode();

		HashMap<OrgNode, Edge> targetNodeMap = sourceNodeMap.get(source);

		if (targetNodeMap == null) {
			targetNodeMap = new HashMap<OrgNode, Edge>();
			sourceNodeMap.put(source, targetNodeMap);
		}
		
		// The inner map is created on first use for each source, and put overwrites any edge
		// already stored for the pair.
		targetNodeMap.put(target, link);
		
		fireAddEvent(link);
	}

	//------------------------------------------------------------------------------------------------------------------
	private void makeReciprocal()
	{
		// For example, with A->B at 3 and B->A at 5, visiting A->B leaves B->A at 5 and visiting
		// B->A raises A->B to 5, so in either order both end at 5. With only A->B at 2, B->A is
		// created at 2.
		if(isUndirected())
		{
			// The edges are copied first because setEdgeInternal adds entries to the maps that
			// getLinks iterates, which would break a live iteration.
			Collection<Edge> links = new ArrayList<Edge>();

			for(Edge link : getLinks())
				links.add(link);

			for(Edge link : links)
				if(!link.isSelfLoop())
				{
					Edge reverse = getLink(link.getTargetNode(), link.getSourceNode());
					float value = reverse == null ? link.getValue() : Math.max(link.getValue(), reverse.getValue());
					setEdgeInternal(link.getTargetNode(), link.getSourceNode(), value);
				}
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	private List<Edge> getSelfLoops()
	{
		List<Edge> loops = new ArrayList<Edge>();

		for(Map.Entry<OrgNode, HashMap<OrgNode, Edge>> entry : sourceNodeMap.entrySet())
		{
			// A loop is stored under its node as both the outer and the inner key.
			Edge loop = entry.getValue().get(entry.getKey());
			if(loop != null)
				loops.add(loop);
		}

		return loops;
	}

	//------------------------------------------------------------------------------------------------------------------
	private void checkMatrixIndices(int sourceIndex, int targetIndex) throws IllegalArgumentException
	{
		// Valid indices run from 0 to size - 1 on each side.
		if(sourceIndex < 0 || sourceIndex >= getSourceNodeClass().size())
			throw new IllegalArgumentException("The row index is out of bounds.");

		if(targetIndex < 0 || targetIndex >= getTargetNodeClass().size())
			throw new IllegalArgumentException("The column index is out of bounds.");
	}
}
