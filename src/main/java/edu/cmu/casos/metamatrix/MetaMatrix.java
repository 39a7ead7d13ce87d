package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.IMeasureContainer;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentity;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentity;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentityContainer;

import gnu.trove.set.hash.THashSet;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.stream.XMLStreamException;

/**
 * This class models a matrix of matrices, containing a list of nodesets and a list of networks. Each nodeset has
 * an and id and a list of nodes and each network has an id, a source nodeset, a target nodeset and a set of links.
 *
 */
public class MetaMatrix extends MeasureContainer 
		implements Comparable<MetaMatrix>, IMetaNetwork, ISourceIdentityContainer, IMeasureIdentityContainer, IMeasureContainer {

	public enum Direction {
		IN, OUT, BOTH
	};


	private DynamicMetaNetwork dynamicMetaMatrix;
	private String id = new String();
	private MetaDate date;
	private PropertyIdentityContainer propertyIdentityContainer;
	private SourceIdentityContainer sourceIdentityContainer;
	private MeasureIdentityContainer measureIdentityContainer;
	private final List<Nodeset> nodesetList;
	private final Nodeset metaNodeNodeset;
	private final List<Graph> graphList;
	private String filename = new String();
	private boolean fullyLoaded = true;
	private boolean dirtyBit = true;  // Whether the meta-network needs to be saved.
	
	public MetaMatrix() {
		this("Meta-Network");
	}
	
	/**
	 * Create a network of the specified name. 
	 * @param id The name of the new network.
	 */
	public MetaMatrix(String id) {
		this.nodesetList = new ArrayList<Nodeset>();
		this.graphList = new ArrayList<Graph>();
		this.id = id;
		this.fullyLoaded = true;
		this.dirtyBit = true;
		this.filename = new String();
		this.propertyIdentityContainer = new PropertyIdentityContainer();
		this.measureIdentityContainer = new MeasureIdentityContainer();
		this.sourceIdentityContainer = new SourceIdentityContainer(this);
		this.metaNodeNodeset = new Nodeset("Meta Nodes", NodesetType.Unknown);
	}
	
	
	/**
	 * Copies identity containers, date and meta-nodes from other, then copies only the given
	 * nodesets and graphs. copyGraph also copies any nodeset a graph needs that is not yet here.
	 * Events stay off while copying, and any exception is printed, so the result may be partial.
	 */
	public MetaMatrix(MetaMatrix other, Collection<Nodeset> nodesets, Collection<Graph> graphs) {
		this.nodesetList = new ArrayList<Nodeset>();
		this.graphList = new ArrayList<Graph>();
		
		this.dynamicMetaMatrix = new DynamicMetaNetwork(other.getId());
		this.id = other.getId();
		this.date = (other.getDate() == null)? null: (MetaDate) other.date.clone();
		this.propertyIdentityContainer = new PropertyIdentityContainer(other.propertyIdentityContainer);
		this.measureIdentityContainer = new MeasureIdentityContainer(other.measureIdentityContainer);
		this.sourceIdentityContainer = new SourceIdentityContainer(other.sourceIdentityContainer, this);

		// The meta-node nodeset gets null as its owner, so it is not added to nodesetList.
		this.metaNodeNodeset = new Nodeset(other.metaNodeNodeset, other.metaNodeNodeset.getId(), null);
		
		// Events are re-enabled in finally so a failed copy does not leave this instance silent.
		setEnableEvents(false);
		try {			
			for(Nodeset nodeset: nodesets) {
				copyNodeset(nodeset, nodeset.getId());
			}
			for(Graph graph: graphs) {
				copyGraph(graph, graph.getId());
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			setEnableEvents(true);
		}
	}
	
	public MetaMatrix(MetaMatrix other) {
		this(other, other.getNodesets(), other.getGraphs());
	}
	

	public String toString() {
		return this.id;
	}

	/**
	 * If the specified id is different from the old one.
	 * @param id
	 */
	public void setId(String id) {
		// A null current id is handled apart so that equals is never called against a null. A null
		// argument with a non-null current id throws.
		if ( getId() == null) { 
			this.id = id;
			fireChangeEvent();
		} else if( ! id.equals(getId())) {		
			this.id = id;
			fireChangeEvent();
		}
	}
	
	public boolean changeNodesetId(String oldId, String newId) {
		Nodeset nodeset = getNodeset(oldId);
		// Fails if the new id is already taken. The lookup ignores case, so renaming to a case
		// variant of any existing id, including the nodeset's own, also fails.
		if(nodeset == null || getNodeset(newId) != null) {
			return false;
		}
		return nodeset.setIdInternal(newId);
	}

	public boolean changeNodeId(Nodeset nodeset, String oldId, String newId) {
		if(nodeset == null) {
			return false;
		}
		if(!nodeset.changeNodeIdInternal(oldId, newId)) {
			return false;
		}
		// Incident networks fire change events because their row or column labels changed.
		for(Graph graph: getIncidentGraphs(nodeset)) {
			graph.fireChangeEvent();
		}
		return true;
	}
	
	public boolean changeGraphId(String oldId, String newId) {
		Graph graph = getGraph(oldId);
		if(graph == null || getGraph(newId) != null) {
			return false;
		}
		return graph.setIdInternal(newId);
	}
	
	/**
	 * Get the meta network's id.
	 *
	 * @return The network's id.
	 */
	public String getId() {
		return this.id;
	}
	
	public void setDate(Date date) {
		if(date instanceof MetaDate) {
			setDate((MetaDate) date);
		} else {
			setDate(MetaDate.createInstance(date));
		}
	}
	public void setDate(MetaDate date) {
		// An equal date does nothing. The stored value is a clone so that later changes to the
		// caller's object cannot reach this one.
		if(this.date == null || !this.date.equals(date)) {
			this.date = (date == null)? null: (MetaDate) date.clone();
			fireChangeEvent();
		}
	}

	public MetaDate getDate() {
		return this.date;
	}


// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Nodeset related functions
// ////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void clear() {
		// Nodesets go first. Removing a nodeset also removes its incident networks, so
		// clearNetworks only finds what is left.
		clearNodesets();
		clearNetworks();
		// Making it clean initially
		clearDirtyBit();
		
	}

	public void clearNodesets() {
		// Iterates over a copy because removeNodeset changes nodesetList.
		for(Nodeset nodeset: getNodesets()) {
			removeNodeset(nodeset);
		}
	}

	public void clearNetworks() {
		for(Graph graph: getGraphs()) {
			removeNetwork(graph);
		}		
	}

	/**
	 * Get a list of all nodesets.
	 * 
	 * @return A list of all nodesets in the network.
	 */	
	/** @return every link of every network, network by network */
	public List<Edge> getAllEdgesList() {
		return IteratorUtils.toList(getAllEdges());
	}

	/** @return every node of every nodeset, nodeset by nodeset */
	public List<OrgNode> getAllNodesList() {
		List<OrgNode> nodesList = new ArrayList<OrgNode>();
		for (Nodeset nodeset : getNodesets()) {
			for (OrgNode node : nodeset.getNodes()) {
				nodesList.add(node);
			}
		}
		return nodesList;
	}

	public List<Nodeset> getNodesets() {
		return new ArrayList<Nodeset>(this.nodesetList);
	}

	
	/**
	 * Get a list of all nodeset ids.
	 * 
	 * @return A list of all nodeset ids in the network, in the same order as nodesetList.
	 */
	public List<String> getNodesetIds() {
		List<String> idList = new ArrayList<String>();
		for(Nodeset nodeset: getNodesets()) {
			idList.add(nodeset.getId());
		}
		return idList;
	}

	/**
	 * Get the nodeset with the given id, ignoring case.
	 */
	public Nodeset getNodeset(String id) {
		// The lookup ignores case, so ids differing only in case count as duplicates everywhere.
		for(Nodeset nodeset: this.nodesetList) {
			if(nodeset.getId().equalsIgnoreCase(id)) {
				return nodeset;
			}
		}
		return null;
	}
	public Nodeset getNodesetByType(String type) {
		for(Nodeset nodeset: this.nodesetList) {
			if(nodeset.getType().equalsIgnoreCase(type)) {
				return nodeset;
			}
		}
		return null;
	}

	public List<Nodeset> getNodesetsByType(String type) {
		List<Nodeset> nodesetListByType = new ArrayList<Nodeset>();
		for(Nodeset nodeset: this.nodesetList) {
			if(nodeset.getType().equalsIgnoreCase(type)) {
				nodesetListByType.add(nodeset);
			}
		}
		return nodesetListByType;
	}
	
	/**
	 * Get a specific nodeset, specified by index.
	 *
	 * @param i Index specifying the node's set position in nodesetList.
	 *
	 * @return The specified nodeset.
	 */
	public Nodeset getNodeset(int i) {
		return this.nodesetList.get(i);
	}


	/**
	 * Create a node set with the specified id and type and add it to this network.
	 *
	 * @param id   The id of the new node set.
	 * @param type The type of the new nodeset.
	 *
	 * @return The new nodeset or null if a node set with that id already exists.
	 */
	public Nodeset createNodeset(String id, String type) throws DuplicateNodesetException {
		Nodeset nodeset = new Nodeset(id, NodesetType.parse(type), this);
		boolean added = addNodeset(nodeset);
		return (added)? nodeset: null;
	}
	
	public Nodeset getOrCreateNodeset(String id, String type) {
		return getOrCreateNodeset(id, NodesetType.parse(type));
	}

	public Nodeset getOrCreateNodeClass(String id, String type) {
		return getOrCreateNodeset(id, type);
	}

	public Nodeset getNodeClass(String id) {
		return getNodeset(id);
	}
	
	/**
	 * Create a new nodeset or return an existing one with the given id and nodeset type.
	 * Returns null if an existing nodeset has a different type.
	 */
	public Nodeset getOrCreateNodeset(String id, NodesetType type) {
		Nodeset nodeset = getNodeset(id);
		if(nodeset != null) {
			// Verify that the meta-type agrees.
			if(type != nodeset.getNodesetType()) {
				nodeset = null;
			}
		} else {
			// Create a new nodeset.
			nodeset = new Nodeset(id, type, this);				
			try {
				addNodeset(nodeset);
			} catch(DuplicateNodesetException e) {
				// Should not occur
			}
		}
		return nodeset;
	}

	
	/**
	 * Get an existing target nodeset with the given id or create a new one that is a
	 * copy of the specified nodeset.
	 *
	 * @param source The nodeset to look up or copy.
	 *
	 * @return The existing or copied nodeset.
	 *
	 * @throws DuplicateNodesetException If the copied nodeset cannot be added.
	 */
	public Nodeset getOrCopyNodeset(Nodeset source) throws DuplicateNodesetException {
		Nodeset target = getNodeset(source.getId());
		
		if(target == null) {
			target = copyNodeset(source, source.getId());
		} 

		return target;
	}

	/**
	 * @param nodeset Nodeset to be added to the network.
	 * @return true if added the nodeset else false.
	 */
	private boolean addNodeset(Nodeset nodeset) throws DuplicateNodesetException {
		// A nodeset owned by another meta-network is refused rather than shared.
		if(nodeset.getMetaMatrix() != this) {
			// Should be an assertion
			return false;
		}
		String id = nodeset.getId();
		Nodeset existingNodeset = getNodeset(id);
		if(existingNodeset != null) {
			// Nodeset with same name already exists
			throw new DuplicateNodesetException("Meta-Network " + toString() + " already contains a nodeset called " + id, nodeset);
		}
		if(this.nodesetList.add(nodeset) == false) {
			return false;
		}
		fireAddEvent(nodeset);
		return true;
	}

	/**
	 * Create a new or extend a nodeset.
	 *
	 * @param id   Id of node set to add/extend.
	 * @param type Type of node set.
	 * @param size Size of node set, can exceed current size.
	 *
	 * @return The nodeset if added/extended else null.
	 * @throws DuplicateNodesetException 
	 */
	public Nodeset createNodeset(String id, String type, int size) throws DuplicateNodesetException {
		// Inner events are suppressed and one add event is fired afterwards, even when the nodeset
		// already existed and was only resized. The caller's earlier event setting is restored,
		// not forced on.
		boolean enableEvents = isEnableEvents();
		Nodeset nodeset = null;
		try {
			setEnableEvents(false);
			Nodeset existingNodeset = getOrCreateNodeset(id, type);
			// Throws NullPointerException if a same-id nodeset of a different type exists, because
			// getOrCreateNodeset then returns null.
			existingNodeset.resize(size);
			// Will need extra event
			nodeset = existingNodeset;
		} finally {
			setEnableEvents(enableEvents);
			if(nodeset != null) {
				fireAddEvent(nodeset);
			}
		}
		return nodeset;
	}
	
	/**
	 * Create a new nodeset that is a copy of the specified nodeset, changing the new nodeset's id to the one specified.
	 *
	 * @param id The id of the new nodeset.
	 *
	 * @return The copied nodeset.
	 * @throws DuplicateNodesetException  If the new node set has the same name as an existing one.
	 */
	public Nodeset copyNodeset(Nodeset source, String id) throws DuplicateNodesetException {
		
		Nodeset existingNodeset = getNodeset(id);
		if(existingNodeset != null) {
			throw new DuplicateNodesetException("Nodeset with id " + id + " already exists.", existingNodeset);
		}
		// The new nodeset's owner is set to this, so the ownership check in addNodeset passes.
		Nodeset nodeset = new Nodeset(source, id, this);
		this.addNodeset(nodeset);
		return nodeset;
	}

	public Nodeset copyNodeset(Nodeset source) throws DuplicateNodesetException {
		return copyNodeset(source, source.getId());
	}

// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Network related functions
// ////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Get the network's list of networks.
	 *
	 * @return The network's list of networks.
	 */	
	/** @return the networks between the two nodesets, in either direction */
	public List<Graph> getGraphs(Nodeset a, Nodeset b) {
		List<Graph> graphs = new ArrayList<Graph>();
		for (Graph graph : getGraphs()) {
			if ((graph.getSourceNodeset() == a && graph.getTargetNodeset() == b)
					|| (graph.getSourceNodeset() == b && graph.getTargetNodeset() == a)) {
				graphs.add(graph);
			}
		}
		return graphs;
	}

	public List<Graph> getGraphs() {
		return new ArrayList<Graph>(this.graphList);
	}

	public List<Graph> getGraphList() {
		return getGraphs();
	}
	
	@Override
	public List<? extends Graph> getNetworks() {
		return new ArrayList<Graph>(this.graphList);
	}
	
	public List<String> getGraphIds() {
		List<String> idList = new ArrayList<String>();
		for(Graph graph: getGraphs()) {
			idList.add(graph.getId());
		}
		return idList;
	}
	
	public int getGraphCount() {
		return this.graphList.size();
	}

	/**
	 * Get the network with an id of id (if any).
	 *
	 * @param id The id of the requested network.
	 *
	 * @return The network with an id of id (if any) or null otherwise.
	 */
	public Graph getGraph(String id) {
		for(Graph graph: this.graphList) {
			if(graph.getId().equalsIgnoreCase(id)) {
				return graph;
			}
		}
		return null;
	}
	
	@Override
	public Graph getNetwork(String id) {
		return getGraph(id);
	}
	
	/**
	 * Remove the given network from this metamatrix.
	 * @param graph The network to be removed
	 * @return true if the network was found and removed else false
	 */
	public boolean removeGraph(Graph graph) {
		return removeNetwork(graph);
	}

	@Override
	public boolean removeNetwork(INetwork network) {
		if(this.graphList.remove(network) == true) {
			fireRemoveEvent(network);
			return true;
		}
		return false;
	}

	private boolean addGraph(Graph graph) throws DuplicateGraphException {
		boolean ret = false;
		if(graph.getMetaMatrix() != this) {
			// Should be assertion
			return ret;
		}
		// Containment is by equality, so both endpoint nodesets must already be registered here
		// before a network can be added.
		if(nodesetList.contains(graph.getSourceNodeset()) == false) {
			throw new RuntimeException("Network source nodeset does not exist.");
		}
		if(nodesetList.contains(graph.getTargetNodeset()) == false) {
			throw new RuntimeException("Network target nodeset does not exist.");
		}

		Graph existingGraph = getGraph( graph.getId() );
		if(existingGraph != null) {
			throw new DuplicateGraphException("The meta-network " + toString() + " already contains a network called " + graph.getId());
		}
		this.graphList.add(graph);
		fireAddEvent(graph);
		ret = true;
		return ret;
	}

	public Graph createGraph(String id, Nodeset source, Nodeset target) throws DuplicateGraphException {
		if(source == null) {
			throw new InvalidParameterException("Error: source nodeset is null.\nNetwork = " + id + "," + 
					" source nodeset = " + source);
		}
		if(target == null) {
			throw new InvalidParameterException("Error: target nodeset is null.\nNetwork = " + id + "," + 
					" target nodeset = " + target);
		}
		Graph graph = new Graph(id, source, target, this);
		addGraph(graph);
		return graph;
	}

	/**
	 * Adds a new copy of the source network, possibly with a new id, and returns the new network.
	 *
	 * @param source Network to copy.
	 * @param newId New network name.
	 * @return The new network.
	 * @throws DuplicateNodesetException 
	 */
	public Graph copyGraph(Graph source, String newId) throws DuplicateNodesetException, DuplicateGraphException {
		// Always 1, so an existing nodeset always receives the source's missing nodes before
		// positions are mapped.
		int checkNodes = 1;
		boolean sourceNodesetAdded = false;

		// Determine if we are copying to a new source/target nodeset or an extant one.

		// Determine the set to which we are copying.
		Nodeset sourceNodeset = this.getNodeset(source.getSourceNodeset().getId());
		if(sourceNodeset == null) {
			// The source/target nodesets of this network are not the same as the source nodeset specified.
			Nodeset sourceCopy = source.getSourceNodeset();
			sourceNodeset = copyNodeset(sourceCopy, sourceCopy.getId());
			sourceNodesetAdded = true;
		} else if(checkNodes == 1) {
			// Use the same node set as an existing one but add missing nodes if any
			MetaMatrixUtils.copyMissingNodes(source.getSourceNodeset(), sourceNodeset);
		}
		
		// For a square network whose source nodeset was just copied, source and target share one
		// id, so the target lookup below finds that fresh copy, which keeps the source's node
		// order.
		boolean targetNodesetAdded = source.isSquare() && sourceNodesetAdded;
		Nodeset targetNodeset = this.getNodeset(source.getTargetNodeset().getId());
		if(targetNodeset == null) {
			// The source/target nodesets of this network are not the same as the target nodeset specified.
			Nodeset targetCopy = source.getTargetNodeset();
			targetNodeset = copyNodeset(targetCopy, targetCopy.getId());
			targetNodesetAdded = true;
		} else if(checkNodes == 1) {
			// Use the same node set as an existing one but add missing nodes if any
			MetaMatrixUtils.copyMissingNodes(source.getTargetNodeset(), targetNodeset);
		}

		// Determine if the node positions of the new network will be the same as the source network.
		boolean isConformantSource = (source.getSourceNodeset() == sourceNodeset) || (sourceNodesetAdded);
		boolean isConformantTarget = (source.getTargetNodeset() == targetNodeset) || (targetNodesetAdded);

		// If the target network has different positions, we need to create new maps of the link's original positions.
		int rowMap[] = null;
		int colMap[] = null;
		if(!isConformantSource) {
			rowMap = MetaMatrixUtils.createPositionMap(source.getSourceNodeset(), sourceNodeset);
		}
		if(!isConformantTarget) {
			colMap = MetaMatrixUtils.createPositionMap(source.getTargetNodeset(), targetNodeset);
		}

		// Create a new network and add it to this one.
		Graph result = new Graph(source, rowMap, colMap, this);
		// The id is set before addGraph so that the duplicate check runs against the new id.
		result.setIdInternal(newId);
		addGraph(result);
		return result;	
	}

	public Graph getOrCopyGraph(Graph source) throws DuplicateNodesetException, DuplicateGraphException {
		Graph target = getGraph(source.getId());
		if(target == null) {
			target = copyGraph(source, source.getId());
		}
		return target;
	}

	/**
	 * Set the dirty bit which determines whether the meta-network needs to be saved.
	 */
	public void setDirtyBit() {
		this.dirtyBit = true;
	}

	public void clearDirtyBit() {
		this.dirtyBit = false;
	}

	/**
	 * Get the dirty bit flag.
	 *
	 * Determines whether the meta-network needs to be saved.
	 */
	public boolean getDirtyBit() {
		return this.dirtyBit;
	}


	/**
	 * Calculate the total number of edges in the networks.
	 *
	 * @return The total number of edges in the network.
	 */
	public int getEdgeCount() {
		int edgeCount = 0;
		for(Graph graph: getGraphs()) {
			edgeCount += graph.getEdgeCount();
		}
		return edgeCount;
	}

	public int getSelfLoopEdgeCount() {
		int selfLoopEdgeCount = 0;
		for(Graph graph: getGraphs()) {
			selfLoopEdgeCount += graph.getSelfLoopEdgeCount();
		}
		return selfLoopEdgeCount;
	}

	/**
	 * Calculate the total number of nodes among all nodesets.
	 *
	 * @return The number of nodes among all nodesets.
	 */
	public int getNodeCount() {
		int nodeCount = 0;
		for(Nodeset nodeset: this.getNodesets()) {
			nodeCount += nodeset.getSize();
		}
		return nodeCount;
	}

	/**
	 * Get the number of nodesets in the job.
	 *
	 * @return The number of nodesets in the job.
	 */
	public int getNodesetCount() {
		return this.nodesetList.size();
	}

	/**
	 * Get the graph at a certain index.
	 * @param i The index for the graph we want to return
	 * @return The graph at a certain index
	 */
	public Graph getGraph(int i) {
		return this.graphList.get(i);
	}

	/**
	 * Get a list of all networks for which a given nodeset is either the source or the target.
	 *
	 * @param nodeset The nodeset for which to find all incident networks.
	 *
	 * @return A list of all networks for which nodeset is either the source or the target.
	 */
	public List<Graph> getIncidentGraphs(INodeset nodeset) {
		ArrayList<Graph> result = new ArrayList<Graph>();

		for(Graph graph: getGraphs()) {
			if((graph.getSourceNodeset() == nodeset) || (graph.getTargetNodeset() == nodeset)) {
				result.add(graph);
			}
		}

		return result;
	}

	/**
	 * Get a list of the networks for which the source nodeset and the target nodeset are as specified.
	 *
	 * @param source The source nodeset.
	 * @param target The target nodeset.
	 *
	 * @return The list of networks for which the source nodeset and the target nodeset are as specified.
	 */
	public List<Graph> getIncidentGraphs(INodeset source, INodeset target) {
		List<Graph> result = new ArrayList<Graph>();

		for(Graph graph: getGraphs()) {
			if((graph.getSourceNodeset() == source) && (graph.getTargetNodeset() == target)) {
				result.add(graph);
			}
		}

		return result;
	}

	
	@Override
	public boolean removeNodeset(INodeset nodeset) {
		// Incident networks are removed first so that no network is left pointing at a missing
		// nodeset. If any removal fails, the nodeset stays, but networks already removed are not
		// restored.
		for(Graph graph: getIncidentGraphs(nodeset)) {
			if(!removeGraph(graph)) {
				return false;
			}
		}
		
		if(nodesetList.remove(nodeset) == true) {
			fireRemoveEvent(nodeset);
			return true;
		}
		return false;
	}

	public boolean removeNode(OrgNode node) {
		return removeNodes(Arrays.asList(node));
	}
	
	public boolean removeNodes(Collection<OrgNode> nodes) {
		List<Nodeset> nodesetList = new ArrayList<Nodeset>();
		// Nodes are grouped by nodeset, so each nodeset and its networks are trimmed in one pass.
		// One change event per changed nodeset fires after events are restored.
		boolean enableEvents = setEnableEvents(false);
		try {
			MapList<Nodeset,String> nodeList = new MapList<Nodeset, String>();
			for(OrgNode node: nodes) {
				nodeList.put(node.getContainer(), node.getId());
			}
			
			for(Map.Entry<Nodeset, ? extends Collection<String>> entry: nodeList.entrySet()) {
				Nodeset nodeset = entry.getKey();
				if(removeNodes(nodeset.getId(), entry.getValue()) > 0) {
					// Note any updated nodesets
					nodesetList.add(nodeset);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			setEnableEvents(enableEvents);
			for(Nodeset nodeset: nodesetList) {
				nodeset.fireChangeEvent();
			}
		}
		// True only if at least one node was actually removed.
		return nodesetList.size() > 0;
	}

	public static MetaMatrix getSubMatrix(MetaMatrix metaMatrix, Iterable<OrgNode> nodes, Iterable<Edge> edges) {
		// Starts from an empty copy that keeps the ids and identity containers. Only the given
		// nodes and edges are then added.
		MetaMatrix subMatrix = new MetaMatrix(metaMatrix, new ArrayList<Nodeset>(), new ArrayList<Graph>());

		subMatrix.setEnableEvents(false);
		try {
			// Add all nodes to the sub-matrix
			for(OrgNode node: nodes) {
				Nodeset nodeset = node.getContainer();
				Nodeset subNodeset = subMatrix.getOrCreateNodeset(nodeset.getId(), nodeset.getNodesetType());
				subNodeset.copyNode(node);
			}
			
			// Add all networks and edges to the sub-matrix
			for(Edge edge: edges) {
				Graph graph = edge.getContainer();
				// An edge whose nodes were not included gives null nodesets here. The resulting
				// failure is caught below and printed, which stops adding further edges.
				Nodeset sourceNodeset = subMatrix.getNodeset(graph.getSourceNodeset().getId());
				Nodeset targetNodeset = subMatrix.getNodeset(graph.getTargetNodeset().getId());

				Graph subGraph = subMatrix.getOrCreateNetwork(graph.getId(), sourceNodeset, targetNodeset);
				subGraph.createEdge(edge.getSourceId(), edge.getTargetId(), edge.getValue());
			}
		
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			subMatrix.setEnableEvents(true);				
		}
		
		return subMatrix;
	}

	public boolean isFullyLoaded(){
		return this.fullyLoaded;
	}
	public boolean isLoaded(){
		return this.fullyLoaded;
	}

	/**
	 * Set the meta-network's fully loaded flag.
	 *
	 * @param fullyLoaded
	 */
	public void setFullyLoaded(boolean fullyLoaded) {
		this.fullyLoaded = fullyLoaded;
	}

	/**
	 * Get meta-network's source filename (if any).
	 *
	 * @return String The network's source filename (if any).
	 */
	public String getFileName() {
		return this.filename;
	}

	/**
	 * Set the source filename (if any).
	 *
	 * @param filename The source filename (if any).
	 */
	public void setFileName(String filename) {
		// Throws on a null filename. A name that differs only in case is not stored.
		if(!filename.equalsIgnoreCase(getFileName())) {
			this.filename = filename;
			fireChangeEvent();
		}
	}
	
	public void writeToFile(File file) throws XMLStreamException, IOException {
		MetaMatrixWriter.toDynetML(this, file);
	}

	/**
	 * Get node given nodeset id and node id.
	 *
	 * @param nodesetId Nodeset id.
	 * @param nodeId Node id.
	 *
	 * @return OrgNode within nodeset matching given id (if any), else null.
	 */
	public OrgNode getNode(String nodesetId, String nodeId) {
		OrgNode result = null;
		Nodeset nodeset = getNodeset(nodesetId);
		if(nodeset != null) {
			result = nodeset.getNode(nodeId);
		}
		return result;
	}

	public OrgNode getMatchingNode( OrgNode node) {
		return getNode( node.getContainer().getId(), node.getId() );
	}
	
	public Edge getMatchingEdge( Edge edge ) {
		Edge link = null;
		if( edge.getGraph() == null ) return null;
		Graph net = getGraph( edge.getGraph().getId() );
		if( net != null ) {
			link = net.getLink( edge.getSourceId(), edge.getTargetId() );
		}
		return link;
	}
	
	/**
	 * Get the links from node A to node B (could be more than one)
	 * @param A source node
	 * @param B target node
	 * @return the list of links from node A to node B ( could be more than one )
	 */
	public List<Edge> getEdges(OrgNode A, OrgNode B) {
		List<Edge> linkList = new ArrayList<Edge>();
		for(Graph graph: this.getIncidentGraphs(A.getContainer(), B.getContainer())) {
			Edge link = graph.getLink(A, B);
			if(link != null) {
				linkList.add( link );
			}
		}
		return linkList;
	}
	/**
	 * Get incoming links to a node.
	 * 
	 * @param node Target node.
	 * 
	 * @return List of incoming links to node.
	 */
	public List<Edge> getIncomingEdges( OrgNode node){
		List<Edge> linkList = new ArrayList<Edge>();
		for( Graph net: getGraphs()){
			linkList.addAll( net.getIncomingEdges( node ));
		}
		return linkList;
	}
	public List<Edge> getOutgoingEdges( OrgNode node){
		List<Edge> linkList = new ArrayList<Edge>();
		for( Graph net: getGraphs()){
			linkList.addAll( net.getOutgoingEdges( node ));
		}
		return linkList;
	}

	@Override
	public MetaMatrix getMetaMatrix() {
		return this;
	}

	/**
	 * Get all nodes for the MetaMatrix object. Pretty much returns all
	 * nodes according to the nodeset
	 *
	 * @return All nodes for the meta-network.
	 */
	public Iterable<OrgNode> getAllNodes() {
		List<Iterator<OrgNode>> iteratorList = new ArrayList<Iterator<OrgNode>>();
		for(Nodeset nodeset: this.getNodesets()) {
			iteratorList.add(nodeset.getNodes().iterator());
		}
		return IteratorUtils.createChainedIterable(iteratorList);
	}
	
	/**
	 * Get all edges for the MetaMatrix object.
	 *
	 * @return All edges for the meta-network.
	 */
	public Iterable<Edge> getAllEdges() {
		List<Iterator<Edge>> iteratorList = new ArrayList<Iterator<Edge>>();
		for(Graph network: this.getGraphs()) {
			iteratorList.add(network.getLinks().iterator());
		}
		return IteratorUtils.createChainedIterable(iteratorList);
	}

	@Override
	public int compareTo(MetaMatrix another) {
		// Ordering ignores case, to match how ids are looked up.
		return this.getId().compareToIgnoreCase(another.getId());
	}

	public Nodeset getMetaNodeset() {
		return metaNodeNodeset;
	}
	/**
	 * @return List of all node property names from all nodesets
	 */
	public List<String> getNodesetPropertyNames() {
		Set<String> property_names = new TreeSet<String>();
		for(Nodeset nodeset: this.nodesetList) {
			property_names.addAll( nodeset.getNodePropertyNames() );
		}
		return new ArrayList<String>(property_names);
	}
	
	public IPropertyIdentity getNodesetPropertyIdentity(String property_name) {
		IPropertyIdentity pi = null;
		for(Nodeset nodeset: this.nodesetList) {
			pi = nodeset.getPropertyIdentity(property_name);
			if( pi != null )
			{
				break;
			}
		}
		return pi;
	}

	/**
	 * @return List of all node property names from all nodesets that are of type 
	 */
	public List<String> getNodesetPropertyNames(IPropertyIdentity.Type type) {
		Set<String> property_names = new TreeSet<String>();
		for(Nodeset nodeset: this.nodesetList) {
			property_names.addAll( nodeset.getNodePropertyNames(type) );
		}
		return new ArrayList<String>(property_names);
	}
	
	/**
	* @return List of all measure names from all nodesets
	*/
	public List<String> getNodesetMeasureNames() {
		Set<String> measure_names = new TreeSet<String>();
		for(Nodeset nodeset: this.nodesetList) {
			measure_names.addAll( nodeset.getMeasureIds() );
		}
		return new ArrayList<String>(measure_names);
	}

	public MetaMatrix getDeepCopy(Iterable<OrgNode> nodes, Iterable<Edge> edges) {
		return getSubMatrix(this, nodes, edges);
	}

	public MetaMatrix getDeepCopy(Collection<Graph> graphs) {
		return new MetaMatrix(this, new ArrayList<Nodeset>(), graphs);
	}

	public MetaMatrix getDeepCopy(Graph graph) {
		return getDeepCopy(Arrays.asList(graph));
	}

	@Override
	public Graph getOrCreateNetwork(String id, INodeset sourceNS, INodeset targetNS) {
		Graph graph = getGraph(id);
		if (null == graph) {
			try {
				graph = createGraph(id, (Nodeset)sourceNS, (Nodeset)targetNS);
			} catch (DuplicateGraphException e) {
				// Should never get here
				graph = null;
			}
		} else {
			// An id clash with different endpoints gives null and a console message instead of an
			// exception.
			if (graph.getSourceNodeset() != sourceNS || graph.getTargetNodeset() != targetNS) {
				System.err.println("There is a network with the same id, but with a different source or target nodeset.");
				graph = null;
			}
		}
		return graph;
	}


	public void addImageToCopy(String imageName) {
		setDirtyBit();
		// Throws NullPointerException when no dynamic meta-network is attached, which is the case
		// for instances made by the id constructor.
		dynamicMetaMatrix.addImageToCopy(imageName);
	}
	@Override
	public IDynamicMetaNetworkPropertyElement getContainer() {
		return dynamicMetaMatrix;
	}


	public DynamicMetaNetwork getDynamicMetaMatrix() {
		return dynamicMetaMatrix;
	}

	public void setDynamicMetaMatrix(DynamicMetaNetwork dynamicMetaMatrix) {
		this.dynamicMetaMatrix = dynamicMetaMatrix;
	}


	@Override
	public List<? extends Graph> getNetworkByNodeset(INodeset nodeset) {
		return getIncidentGraphs(nodeset);
	}

	public Collection<Edge> getIncidentEdges(OrgNode node, Direction direction) {
		List<Edge> edgeList = new ArrayList<Edge>();

		if(node != null) {
			Nodeset nodeset = node.getContainer();
			// Scans the networks of the node's own meta-network, not necessarily this one.
			for (Graph graph: node.getMetaMatrix().getGraphs()) {
				// A self-network, whose source and target are the same nodeset, contributes under
				// both directions when BOTH is requested, so a self-loop may appear twice.
				if( (direction == Direction.OUT || direction == Direction.BOTH) && graph.getSourceNodeset() == nodeset) {
					edgeList.addAll(graph.getOutgoingEdges(node));
				}
				if( (direction == Direction.IN || direction == Direction.BOTH) && graph.getTargetNodeset() == nodeset) {
					edgeList.addAll(graph.getIncomingEdges(node));
				}
			}
		}
		return edgeList;
	}

	public Set<OrgNode> getNeighborNodes(OrgNode node, Direction direction) {
		Nodeset nodeset = node.getContainer();
		Set<OrgNode> nodeSet = new THashSet<OrgNode>();

		for(Graph graph: node.getMetaMatrix().getGraphs()) {
			if ((direction == Direction.OUT || direction == Direction.BOTH) && graph.getSourceNodeset() == nodeset) {
				 nodeSet.addAll(graph.getOutgoingNeighbors(node));
			}
			if ((direction == Direction.IN || direction == Direction.BOTH) && graph.getTargetNodeset() == nodeset) {
				 nodeSet.addAll(graph.getIncomingNeighbors(node));
			}
		}
		
		return nodeSet;
	}	

	public PropertyIdentityContainer getPropertyIdentityContainer() {
		return propertyIdentityContainer;
	}

	public IPropertyIdentity getPropertyIdentity(String id) {
		return propertyIdentityContainer.getPropertyIdentity(id);
	}

	public IPropertyIdentity addPropertyIdentity(IPropertyIdentity propertyIdentity) {
		return propertyIdentityContainer.addPropertyIdentity(propertyIdentity);
	}

	public IPropertyIdentity getOrCreatePropertyIdentity(String id,
			IPropertyIdentity.Type type, boolean allowDuplicate) throws Exception {
		return propertyIdentityContainer.getOrCreatePropertyIdentity(id, type, allowDuplicate);
	}

	public IPropertyIdentity removePropertyIdentity(String id) {
		return propertyIdentityContainer.removePropertyIdentity(id);
	}

	public Collection<IPropertyIdentity> getPropertyIdentities() {
		return propertyIdentityContainer.getPropertyIdentities();
	}

	public void clearPropertyIdentities() {
		propertyIdentityContainer.clearPropertyIdentities();
	}

	public IPropertyIdentity changePropertyIdentity(String oldId, String newId, IPropertyIdentity.Type type, 
			boolean allowDuplicate) throws Exception {
		return propertyIdentityContainer.changePropertyIdentity(oldId, newId, type, allowDuplicate);
	}

// IPropertyIndentityContainer
	@Override
	public IPropertyIdentityContainer getSourcePropertyIdentityContainer() {
		return propertyIdentityContainer;
	}

// IMeasureIdentityContainer implementation
	@Override
	public IMeasureIdentityContainer getMeasureIdentityContainer() {
		return measureIdentityContainer;
	}
	
	@Override
	public IMeasureIdentity getOrCreateMeasureIdentity(String name, List<IDynamicMetaNetworkElement> measureContainer, Map<String,String> attrMap) {
		return measureIdentityContainer.getOrCreateMeasureIdentity(name, measureContainer, attrMap);
	}

	@Override
	public boolean removeMeasureIdentity(IMeasureIdentity measureIdentity) {
		return measureIdentityContainer.removeMeasureIdentity(measureIdentity);
	}

	@Override
	public Collection<IMeasureIdentity> getMeasureIdentities() {
		return measureIdentityContainer.getMeasureIdentities();
	}

	@Override
	public void clearMeasureIdentities() {
		measureIdentityContainer.clearMeasureIdentities();
	}

// ISourceIdentityContainer implementation
	@Override
	public ISourceIdentity getOrCreateSourceIdentity(String sourceId) {
		return sourceIdentityContainer.getOrCreateSourceIdentity(sourceId);
	}

	@Override
	public int getSourceIdentityCount() {
		return sourceIdentityContainer.getSourceIdentityCount();
	}
	
	@Override
	public ISourceIdentity getSourceIdentity(String id) {
		return sourceIdentityContainer.getSourceIdentity(id);
	}

	@Override
	public Collection<ISourceIdentity> getSourceIdentities() {
		return sourceIdentityContainer.getSourceIdentities();
	}

	@Override
	public boolean removeSourceIdentity(String sourceId) {
		return sourceIdentityContainer.removeSourceIdentity(sourceId);
	}

	@Override
	public void clearSourceIdentities() {
		sourceIdentityContainer.clearSourceIdentities();
	}
	
	/**
	 * After nodes are appended, every network using the nodeset grows by the same count. A network
	 * whose source and target are the same nodeset grows in both rows and columns.
	 */
	public int addNodes(String nodesetId, Collection<String> idList) {
		int nodeCount = 0;
		Nodeset nodeset = getNodeset(nodesetId);
		if(nodeset != null) {
			nodeCount = nodeset.addNodesInternal( idList );
			
			// Need extend each connected network
			for(Graph graph: graphList) {
				if(graph.getSourceNodeset() == nodeset) { 
					graph.addRowsInternal(nodeCount);
				}
				if(graph.getTargetNodeset() == nodeset) { 
					graph.addColsInternal(nodeCount);
				}

			}
			
			if(isEnableEvents()) {
				if(nodeCount > 0) {
					fireChangeEvent(nodeset);
				}
			}
		}
		return nodeCount;
	}
	
	public int removeNodes(String nodesetId, Collection<String> idList) throws Exception {
		int nodeCount = 0;
		Nodeset nodeset = getNodeset(nodesetId);
		if(nodeset != null) {
			// pos holds the removed positions. The same array trims rows, columns, or both, so
			// networks stay aligned with the nodeset's new numbering. An unknown nodeset id
			// removes nothing and returns 0.
			int[] pos = nodeset.removeNodesInternal( idList );
			nodeCount = pos.length;
			for(Graph graph: graphList) {
				// A square self-network is handled in a single call for both sides rather than by
				// separate row and column removals.
				if(graph.getSourceNodeset() == nodeset && graph.getTargetNodeset()==nodeset ) { 
					graph.removeNodesInternal( pos, pos );
					
				} else if(graph.getSourceNodeset() == nodeset) { 
					graph.removeRowsInternal(pos);
					
				} else if(graph.getTargetNodeset() == nodeset) { 
					graph.removeColsInternal(pos);
				}

			}
			
			if(isEnableEvents()) {
				if(nodeCount > 0) {
					fireChangeEvent(nodeset);
				}
			}
		}
		return nodeCount;	
	}
	public void trimToSize() {
		for(Nodeset nodeset: getNodesets()) {
			nodeset.trimToSize();
		}
		for( Graph graph: getGraphs()) {
			graph.trimToSize();
		}
	}

}
