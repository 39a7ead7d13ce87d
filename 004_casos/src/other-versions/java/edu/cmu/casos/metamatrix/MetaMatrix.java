package edu.cmu.casos.metamatrix;

import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.xml.sax.SAXException;

/**
 * Represents a meta-network.
 */
public class MetaMatrix extends MeasureContainer implements Comparable<MetaMatrix>, IMetaNetwork<OrgNode, Nodeset, Edge, Graph>
{
	public enum Direction {IN, OUT, BOTH}
    
	private DynamicMetaNetwork dynamicMetaMatrix;
		
    private String id = new String();

    private Date date;
    private PropertyIdentityContainer propertyIdentityContainer = new PropertyIdentityContainer();
    
    /**
     * The list of node classes associated with this meta-network.
     */
    private final List<Nodeset> nodesetList = new ArrayList<Nodeset>();
    
    private final Nodeset metaNodeNodeset = new Nodeset("Meta Nodes", "Meta Nodes", this);

    /**
     * The list of networks associated with this meta-network.
     */
    private final List<Graph> graphList = new ArrayList<Graph>();
    
    /*
     * The filename this metamatrix was read from.
     */
    private String filename = new String();

    /*
     * The flag indicating whether this instance of this MetaMatrix is loaded.
     */
    private boolean loaded = true;

    /**
     * A Dirty Bit.  True if MetMatrix has changed since last clearDirtyBit
     * operation, false otherwise.
     */
    private boolean dirtyBit=true;
    
    /**
     * Constructor.
     */
    public MetaMatrix()
    {
        this("Meta Matrix");
    }

    /**
     * Constructor.
     *
     * @param id The meta-network ID.
     */
    public MetaMatrix(String id)
    {
        setId(id);
    }

    /**
     * Copy constructor.
     *
     * @param metaMatrix The meta-matrix to copy.
     */
    public MetaMatrix(MetaMatrix metaMatrix)
    {
        // The copy constructor re-creates nodesets first and graphs second, because addGraph
        // rejects a graph whose source or target nodeset is not already in this meta-network.
        super(metaMatrix);
        id = new String(metaMatrix.getId());
        this.date = metaMatrix.getDate() != null ? (Date)metaMatrix.date.clone() : null;
        this.propertyIdentityContainer = new PropertyIdentityContainer(metaMatrix.getPropertyIdentityContainer());

        for (Iterator iter = metaMatrix.getNodesets().iterator(); iter.hasNext();)
        {
            Nodeset nodeset = (Nodeset) iter.next();

            try {
                // Each nodeset is cloned under its own ID, so a duplicate can only arise if the
                // source list already holds two IDs equal ignoring case; that one is reported and
                // skipped.
                createNodeset(nodeset, nodeset.getId());
            } catch (DuplicateNodesetException e) {
                e.printStackTrace();
            }
        }

        for (Iterator iter = metaMatrix.getGraphList().iterator(); iter.hasNext();)
        {
            Graph graph = (Graph) iter.next();
            // Passing a null parent component means a duplicate network ID would show its prompt
            // with no owner window; cancelling that prompt leaves the graph out of the copy.
            createGraph(graph, null);
        }

        // The dynamic meta-network reference is shared with the source rather than copied, so both
        // meta-networks report the same container.
        this.dynamicMetaMatrix = metaMatrix.getDynamicMetaMatrix();
    }
    
    /*
     * Return a String representation of this MetaMatrix.
     *
     * @see java.lang.Object#toString()
     */
    /** {@inheritDoc} */
    @Override
	public String toString()
    {
        return id;
    }
    
    /**
     * Set the ID.
     *
     * @param id The ID.
     */
    public void setId(String id)
    {
        // Only a real change fires an event, so listeners see no event when the same ID is set
        // again. Passing a null id throws here once an ID is already set.
        if (getId() == null || !id.equals(getId()))
        {
            this.id = id;
            fireChangeEvent(); // for serialization observer
        }
    }

    /**
     * Get the ID.
     *
     * @return The ID.
     */
    /** {@inheritDoc} */
    @Override
	public String getId()
    {
        return id;
    }

    /**
     *
     * @param date Sets the date of this metaNetwork.
     */
    @Override
    public void setDate(Date date) {
        // The first non-null-to-value change always fires; setting null while a date exists also
        // fires, and setting null while the date is null fires as well because the first test
        // passes.
        if (this.date == null || !this.date.equals(date))
        {
            this.date = date;
            fireChangeEvent(); // for serialization observer
        }
    }

    /**
     * Get the date of this MetaNetwork.
     * @return The date.
     */
    @Override
    public Date getDate() {
        return date;
    }

    /**
     * Clear the MetaMatrix of networks and nodeclasses.
     */
    /** {@inheritDoc} */
    @Override
	public void clear()
    {
        // Clearing the dirty bit last means a freshly cleared meta-network reports itself
        // unchanged, even though removal events were fired just before.
        super.clear();
        clearNodeClasses();
        clearNetworks();
        clearDirtyBit();
    }

    /**
     * Clear the MetaMatrix of all node classes.
     */
    @Override
    public void clearNodeClasses()
    {
        // The list is copied and emptied before any remove event fires, so listeners already see
        // the meta-network without these nodesets. Graphs are left in place here.
        List list = new ArrayList(nodesetList);
        nodesetList.clear();

        for (Iterator iter = list.iterator(); iter.hasNext();)
        {
            Nodeset nodeset = (Nodeset) iter.next();
            fireRemoveEvent(nodeset);
        }
    }

    /**
     * Clear the MetaMatrix of all networks.
     */
    @Override
    public void clearNetworks()
    {
        // Same order as clearNodeClasses: the list is empty before listeners run. Links inside
        // each graph are not cleared here, unlike in removeNetwork.
        List list = new ArrayList(graphList);
        graphList.clear();

        for (Iterator iter = list.iterator(); iter.hasNext();)
        {
            Graph graph = (Graph) iter.next();
            fireRemoveEvent(graph);
        }
    }

    /**
     * Get the list of node classes associated with this meta-network.
     *
     * @return The list of node classes.  Non-null.
     */
    public List<Nodeset> getNodesets()
    {
        // Returns the live internal list, so callers that change it bypass the duplicate check and
        // the add and remove events.
        return nodesetList;
    }

    /**
     * Get the list of node classes associated with this meta-network.
     *
     * @return The list of node classes.  Non-null.
     */
    @Override
    @Deprecated
    public List<? extends Nodeset> getNodeClassList()
    {
        // Also the live list; see getNodesets.
        return nodesetList;
    }

    /**
     * Return the types (Categories) used by this MetaNetwork.
     * @return The distinct node class types.
     */
    public List<String> getNodesetTypes()
    {
        // A set removes repeated types, so the order of the returned list is not defined.
        Set<String> tSet = new HashSet<String>();

        for (Nodeset nsta : this.getNodesets()) {

            tSet.add(nsta.getType());
        }
        return new ArrayList<String>(tSet);
    }

    /**
     * Get the list of node class IDs associated with this meta-network.
     *
     * @return The list of node class IDs.  Non-null.
     */
    public List<String> getNodesetIds()
    {
        List<String> list = new ArrayList<String>();

        for (Nodeset nodeset : getNodesets())
        {
            list.add(nodeset.getId());
        }

        return list;
    }
    
    /**
     * Return the node class with the given id, if any.
     *
     * @param id The node class ID.
     * @return The matching node class, or null if none.
     */
    public Nodeset getNodeset(String id)
    {
        for (Nodeset nodeset : nodesetList)
        {
            // IDs match ignoring case, so "Agent" and "agent" name the same nodeset; addNodeset
            // relies on this to reject both.
            if (nodeset.getId().equalsIgnoreCase(id))
            {
                return nodeset;
            }
        }

        return null;
    }

    /**
     * Return the node class with the given id, if any.
     *
     * @param id The node class ID.
     * @return The matching node class, or null if none.
     */
    /** {@inheritDoc} */
    @Override
	public Nodeset getNodeClass(String id)
    {
        return getNodeset(id);
    }

    /**
     * Return the node class with the given type, if any.
     *
     * @param type  The node class type.
     * @return The matching node class, or null if none.
     */
    public Nodeset getNodesetByType(String type)
    {
        for (Nodeset nodeset : nodesetList)
        {
            // Returns the first nodeset in list order whose type matches ignoring case; others of
            // the same type are ignored.
            if (nodeset.getType().equalsIgnoreCase(type))
            {
                return nodeset;
            }
        }

        return null;
    }

    /**
     * Return a list of node classes matching the given type
     * @param type The node class type.
     * @return The matching node classes.
     */
    public List<Nodeset> getNodesetsByType(String type)
    {
        List<Nodeset> nodesets = new ArrayList<Nodeset>();

        for (Nodeset nodeset : nodesetList)
        {
            if (nodeset.getType().equalsIgnoreCase(type))
            {
                nodesets.add(nodeset);
            }
        }
        return nodesets;

    }

    /**
     * Get the node class at the given index.  <code>index</code> should
     * be in the range [0...size-1], where size is returned by a previous
     * call to {@link #getNodesetCount()}.
     *
     * @param index The index.
     * @return The node class at that index.
     */
    public Nodeset getNodeset(int index)
    {
        return (Nodeset)nodesetList.get(index);
    }

    /**
     * Create a new node class.
     *
     * @param id The node class ID.
     * @param type The node class type.
     * @return The new NodeClass object.
     * @throws DuplicateNodesetException Thrown if <code>id</code> already exists.
     */
    public Nodeset createNodeset(String id, String type) throws DuplicateNodesetException
    {
        Nodeset nodeset = new Nodeset(id, type, this);
        addNodeset(nodeset);
        return nodeset;
    }


    /* If the NodeSet exists, return it, else create it */
    /**
     * Get or create a node class.
     *
     * @param id The node class ID.
     * @param type The node class type.
     * @return The new NodeClass object.
     */
    /** {@inheritDoc} */
   	@Override
	public Nodeset getOrCreateNodeClass(String id, String type)
    {
        // If the ID already exists, the existing nodeset is returned even when its type differs
        // from the one asked for.
        if (getNodeset(id) == null)
        {
            Nodeset nodeset = new Nodeset(id, type, this);
            try { addNodeset(nodeset); } catch (DuplicateNodesetException e) {
                // TODO: emit error message
            }
        }
        // Looking the nodeset up again returns whichever nodeset now holds the ID, whether just
        // added or already present.
        return getNodeset(id);
    }

    /**
     * Get or create a node class.
     *
     * @param cls The new node class.
     * @return The new NodeClass object.
     */
    public Nodeset getOrCreateNodeClass(Nodeset cls)
    {
        // The lookup is by ID only, so an existing nodeset with the same ID is reused without
        // comparing its contents with cls.
        Nodeset nodeset = getNodeset(cls.getId());
 
        if (nodeset == null)
        {
            // This builds a new nodeset from cls; whether its nodes come along depends on that
            // Nodeset constructor.
            nodeset = new Nodeset(cls, this);
            try {
                addNodeset(nodeset);
            } catch (DuplicateNodesetException e) {
                // TODO: emit error message
            }
        }
        return nodeset;
    }

    /**
     * Add the given node class to this meta-network.
     *
     * @param nodeset  The node class.
     * @return		Return if the nodeClass was added or not
     */
    /** {@inheritDoc} */
  	@Override
	public boolean addNodeClass(Nodeset nodeset)
    {
    	try
    	{
    		addNodeset(nodeset);
    		return true;
    	}
    	catch (DuplicateNodesetException e)
    	{
    		e.printStackTrace();
    	}
    	
    	return false;
    }

    /**
     * Add the given node class to this meta-network.
     *
     * @param nodeset  The node class.
     * @throws DuplicateNodesetException Thrown if a node class with
     *                                           the same ID already exists.
     */
    public void addNodeset(Nodeset nodeset) throws DuplicateNodesetException
    {
        String id = nodeset.getId();

        // The duplicate check happens before setMetaMatrix, so a rejected nodeset keeps its
        // previous owner.
        if (getNodeset(id) != null)
        {
            throw new DuplicateNodesetException("MetaMatrix " + toString() +
                    " already contains a node class called " + id, nodeset);
        }

        nodeset.setMetaMatrix(this);
        nodesetList.add(nodeset);
        // The add event fires only after the nodeset is in the list, so listeners can find it by
        // ID.
        fireAddEvent(nodeset);
    }

    /**
     * Create a new node class.
     *
     * @param id The node class ID.
     * @param type The node class type.
     * @param size The number of nodes.
     * @return The new NodeClass object.
     * @throws DuplicateNodesetException Thrown if a node class with
     *                                           the same ID already exists.
     */
    public Nodeset createNodeset(String id, String type, int size) throws DuplicateNodesetException
    {
        // Events are turned off while the nodes are created so one add event, fired by addNodeset
        // after events are restored, stands for the whole nodeset instead of one event per node.
        boolean prevEventsEnabled = setEnableEvents(false);
        Nodeset nodeset = new Nodeset(id, type, this);
        nodeset.resize(size);
        setEnableEvents(prevEventsEnabled);
        addNodeset(nodeset);
        return nodeset;
    }

    /**
     * Create a new node class by cloning the given node class and
     * renaming it.
     *
     * @param nodeset  The node class to clone.
     * @param newId The ID of the new node class.
     * @return The new node class.
     * @throws DuplicateNodesetException Thrown if a node class with
     *                                           the given ID already exists.
     */
    public Nodeset createNodeset(Nodeset nodeset, String newId) throws DuplicateNodesetException
    {
        String id = nodeset.getId();

        // The check uses newId, but the message names the ID of the nodeset being cloned.
        if (getNodeset(newId) != null)
        {
            throw new DuplicateNodesetException("Nodeset with id " + id + 
                    " already exists.", nodeset);
        }

        // Events stay off while the clone is filled and renamed; the prior setting is restored
        // before addNodeset so its add event follows that setting.
        boolean prevEventsEnabled = setEnableEvents(false);
        Nodeset cls = new Nodeset(nodeset, this);

        for (Iterator iter = nodeset.getNodeList().iterator(); iter.hasNext();)
        {
            OrgNode node = (OrgNode)iter.next();
            cls.copyNode(node);
        }

        // The clone takes the new ID only after its nodes are copied, and before it is added so
        // the duplicate check in addNodeset sees the new ID.
        cls.setId(newId);
        setEnableEvents(prevEventsEnabled);
        addNodeset(cls);
        return cls;
    }

    /**
     * Create a new node class by cloning the given node class and
     * renaming it, but check for duplicates and pop-up a prompt if one
     * is found.
     *
     * @param nodeset  The node class to clone.
     * @param parentComponent Component required for the prompt.
     * @return The new node class.
     */
    public Nodeset createNodeset(Nodeset nodeset, Component parentComponent)
    {
        Nodeset newNodeset = null;
        boolean done = false;
        String newName = nodeset.getId();

        // Loops until a free ID is entered. An empty answer is not treated as a cancel, so it is
        // tried as an ID like any other.
        while (!done)
        {
            try
            {
                newNodeset = createNodeset(nodeset, newName);
                done = true;
            }
            catch (DuplicateNodesetException e)
            {
                done = false;
                e.printStackTrace();

                newName = JOptionPane.showInputDialog(parentComponent,
                    "<html>The node class <b>" + nodeset.getId() + "</b> already exists.<br><br>" +
                    "Please enter a different ID:<br>",
                    "Duplicate Node Class", JOptionPane.ERROR_MESSAGE);
                
                // cancelled?
                if (newName == null)
                {
                    // Only a cancelled or closed dialog ends the loop without a result, and the
                    // caller then gets null.
                    return null;
                }
            }
        }
        
        return newNodeset;
    }

    /**
     * Return the list of graphs associated with this meta-network.
     *
     * @return The list of graphs.  Non-null.
     */
    public List<Graph> getGraphList()
    {
        // Returns a copy, so callers may iterate while graphs are added or removed; changes to the
        // copy do not reach this meta-network.
        return new ArrayList<Graph>(graphList);
    }

    /**
     * Return the list of graphs associated with this meta-network.
     *
     * @return The list of graphs.  Non-null.
     */
    /** {@inheritDoc} */
	@Override
	public List<? extends Graph> getNetworkList()
    {
        return new ArrayList<Graph>(graphList);
    }

    /**
     * Get the list of network IDs associated with this meta-network.
     *
     * @return The list of network IDs.  Non-null.
     */
    public List<String> getGraphIds()
    {
        List<String> list = new ArrayList<String>();

        for (Graph graph : getGraphList())
        {
            list.add(graph.getId());
        }

        return list;
    }
    
    /**
     * Return the count of graphs associated with this meta-network.
     *
     */
    public int getGraphCount()
    {
        return graphList.size();
    }

    /**
     * Return the graph with the given id, if any.
     *
     * @param id The graph ID.
     * @return The matching graph, or null if none.
     */
    public Graph getGraph(String id)
    {
        for (Graph graph : graphList)
        {
            if (graph.getId().equalsIgnoreCase(id))
            {
                return graph;
            }
        }

        return null;
    }

    /**
     * Return the network with the given id, if any.
     *
     * @param id The network ID.
     * @return The matching network, or null if none.
     */
    /** {@inheritDoc} */
	@Override
	public Graph getNetwork(String id)
    {
        return getGraph(id);
    }

    /**
     * Remove the given network from the meta matrix.
     *
     * @param graph The network to remove.
     */
    public void removeGraph(Graph graph)
    {
        removeNetwork(graph);
    }

    /**
     * Remove the given network from the meta matrix.
     *
     * @param graph The network to remove.
     * @return Returns true if the network was removed, else false
     */
    /** {@inheritDoc} */
	@Override
	public boolean removeNetwork(Graph graph)
    {
        boolean success = false;
        
        // The first remove both tests membership and takes the graph out; the links are cleared
        // only for a graph that belonged here.
        success = graphList.remove(graph);
        
        if (success == true)
        {
            graph.clearLinks();
            // Removes a second entry if the same graph object was added twice.
            graphList.remove(graph);
            fireRemoveEvent(graph);
        }
        
        return success;
    }

    /**
     * Create a new graph.
     *
     * @param id The graph ID.
     * @param sourceClass The source node class.
     * @param targetClass The target node class.
     * @param directed true if this graph is directed.
     * @return The new graph.
     * @throws DuplicateGraphException Thrown if a graph with the same ID
     *                                           already exists.
     */
    public Graph createGraph(String id, Nodeset sourceClass, Nodeset targetClass, boolean directed) throws DuplicateGraphException
    {
        Graph graph;

        // Null nodesets throw InvalidParameterException, an unchecked exception, rather than
        // DuplicateGraphException.
        if (sourceClass != null && targetClass != null)
            graph = new Graph(id, sourceClass, targetClass, this, directed);
        else
            throw new InvalidParameterException("Error: source node class and "+
                    "target node class must be non-null.\nGraph = "+id+","+
                    " source node class = "+sourceClass+
                    " target node class = "+targetClass);
        
        addGraph(graph);
        
        return graph;
    }

    /**
     * Add the given graph to the meta-network.
     *
     * @param graph  The graph.
     * @throws DuplicateGraphException Thrown if a graph with
     *                                           the same ID already exists.
     */
    public void addGraph(Graph graph) throws DuplicateGraphException
    {
        // Membership uses the list's equals test, so the endpoints must be nodesets already added
        // here, checked before the duplicate ID test.
        if (!nodesetList.contains(graph.getSourceNodeClass()))
            throw new RuntimeException("Network source node class does not exist.");

        if (!nodesetList.contains(graph.getTargetNodeClass()))
            throw new RuntimeException("Network target node class does not exist.");

        checkForDuplicateGraphId(graph.getId());

        // Ownership is set only after every check has passed, so a rejected graph keeps its
        // previous owner.
        graph.setMetaMatrix(this);
        graphList.add(graph);
        fireAddEvent(graph);
    }

    /**
     * Add the given graph to the meta-network.
     *
     * @param graph  The graph.
     * @return Returns true if the graph was added, false if a graph with
     *         the same ID already exists.
     */  
    /** {@inheritDoc} */
    @Override
    public boolean addNetwork(Graph graph)
    {
    	try
	    {
    		addGraph(graph);
	    	return true;
	    }
    	catch (DuplicateGraphException e)
	    {
    		e.printStackTrace();
	    }

    	return false;
    }
    
    private void checkForDuplicateGraphId(String netId) throws DuplicateGraphException {
        for (Graph graph : graphList)
        {
            // Network IDs are compared ignoring case, as nodeset IDs are.
            if (graph.getId().equalsIgnoreCase(netId))
            {
                throw new DuplicateGraphException("The meta-network " + toString() +
                        " already contains a network called " + netId);
            }
        }
    }

    /**
     * Create a new graph.
     *
     * @param id The graph ID.
     * @param sourceClass The source node class.
     * @param targetClass The target node class.
     * @return The new graph.
     * @throws DuplicateGraphException Thrown if a graph with the same ID
     *                                           already exists.
     */
    public Graph createGraph(String id, Nodeset sourceClass,
    		Nodeset targetClass) throws DuplicateGraphException
    {
        return createGraph(id, sourceClass, targetClass, true);
    }

    /**
     * Create a new graph by cloning the given graph and renaming (if required).
     *
     * If the selected nodesets don't exist, they will be created.
     *
     * @param graph  The graph to clone.
     * @param parentComponent Component required for the duplicate name prompt.
     * @return The new graph (if the duplicate name prompt is cancelled, the
     *                        returned graph will be null)
     */
    public Graph createGraph(Graph graph, Component parentComponent)
    {
        // Endpoints are matched by ID ignoring case, so an existing nodeset with that ID is used
        // even if its nodes differ from the source graph's nodeset.
        Nodeset source = getNodeset(graph.getSourceNodeClass().getId());

        if (source == null)
            source = createNodeset(graph.getSourceNodeClass(), parentComponent);

        Nodeset target = getNodeset(graph.getTargetNodeClass().getId());

        if (target == null)
            target = createNodeset(graph.getTargetNodeClass(), parentComponent);

        boolean done = false;
        Graph newGraph = null;
        String newId = graph.getId();

        while (!done)
        {
            try
            {
                // The explicit check throws before any graph is built, so a duplicate ID leaves
                // nothing behind to clean up.
                checkForDuplicateGraphId(newId);
                newGraph = createGraph(newId, source, target);
                newGraph.setDirected(graph.isDirected());
                newGraph.setAllowSelfLoops(graph.isAllowSelfLoops());
                // Events are off while edges are copied so listeners are not sent one event per
                // edge; events end up on afterwards whatever they were before.
                newGraph.setEnableEvents(false);
                newGraph.createEdges(graph.getLinks());
                newGraph.setEnableEvents(true);
                done = true;
            }
            catch (DuplicateGraphException e)
            {
                done = false;
        
                newId = JOptionPane.showInputDialog(parentComponent,
                    "<html>The network <b>" + graph.getId() + "</b> already exists.<br><br>" +
                    "Please enter a different network ID:<br>",
                    "Duplicate Network", JOptionPane.ERROR_MESSAGE);
        
                // cancelled?
                if (newId == null)
                    return null;
            }
        }
        return newGraph;
    }
    
    /**
    * Sets the Dirty Bit.  Indicate that the MetaMatrix has changed.
    */
    @Override
    public void setDirtyBit() {
        this.dirtyBit = true;
    }

    /**
    * Clears the Dirty Bit.  Indicate that the MetaMatrix matches last saved
    * state.
    */
    public void clearDirtyBit() {
       this.dirtyBit = false;
    }

    /**
    * Returns the state of the Dirty Bit.  Indicate that the MetaMatrix has been
    * changed since last clear of DirtyBit.
    * @return true if MetaMatrix has changed since last clear, false other wise
    */
    public boolean getDirtyBit() {
        return this.dirtyBit;
    }
    
    /**
     * Return the total number of edges in all graphs in this MetaMatrix.
     * @return the total number of edges in all graphs in this MetaMatrix
     */
    public int getEdgeCount() {
    	// initialize the edge count
    	int edgeCount = 0;

    	// iterate over each of the graphs
    	for (Iterator it = this.getGraphList().iterator(); it.hasNext();)
    	{
    		// get the current graph
    		Graph net = (Graph)it.next();

    		// add the number of edges in this graph to the total edge count
    		edgeCount += net.getEdgeCount();
    	}
    	
    	// return the edge count
    	return edgeCount;
    }

    /**
     * Return the total number of selfloop edges in all graphs in this MetaMatrix.
     * @return the total number of selfloop edges in all graphs in this MetaMatrix
     */
    public int getSelfLoopEdgeCount() {
    	int edgeCount = 0;

    	for (Iterator it = this.getGraphList().iterator(); it.hasNext();)
    	{
    		Graph net = (Graph)it.next();

    		edgeCount += net.getSelfLoopEdgeCount();
    	}

    	return edgeCount;
    }

    /**
     * Return the total number of non-selfloop edges in all graphs in this
     * MetaMatrix.
     * @return Return the total number of non-selfloop edges in all graphs in this
     *         MetaMatrix.
     */
    public int getNonLoopEdgeCount() {
    	int edgeCount = 0;

    	for (Iterator it = this.getGraphList().iterator(); it.hasNext();)
    	{
    		Graph net = (Graph)it.next();

    		edgeCount += net.getNonLoopEdgeCount();
    	}

    	return edgeCount;
    }

    /**
     * Return the total number of nodes in all node classes in this MetaMatrix.
     * @return the total number of nodes in all node classes in this MetaMatrix
     */
    public int getNodeCount() {

        int nodeCount = 0;
        for (Nodeset ncls : this.getNodesets()) {
            nodeCount += ncls.getSize();
        }
        return nodeCount;
    }
    
    /**
     * Get a list of graphs with the same source and target nodesets as net.
     *
     * (This does not include the input graph, even though the source
     * and target nodesets of the input graph naturally match itself.)
     *
     * @param   net     Graph.
     * @return  List of Graph objects.
     */
    public List<Graph> getGraphsWithMatchingNodesets(Graph net)
    {
        List<Graph> list = new ArrayList<Graph>();
        
        for (Graph other : getGraphList())
        {
            if (other != net && other.getSourceNodeClass() == net.getSourceNodeClass()
                    && other.getTargetNodeClass() == net.getTargetNodeClass())
            {
                list.add(other);
            }
        }
        
        return list;
    }
 
    
    /**
     * Get a list of graphs with the same source and target nodesets as net, 
     * including graphs where the source and target nodesets are transposed.
     *
     * (This method does not include the input graph, even though the source
     * and target nodesets of the input graph naturally match itself.)
     *
     * @param   net     Graph.
     * @return  List of Graph objects.
     */
    public List<Graph> getGraphsWithMatchingNodesetsIncludingTranspose(Graph net)
    {
        List<Graph> list = new ArrayList<Graph>();
        
        for (Graph other : getGraphList())
        {
        	if (other == net) {
        		continue;
        	} else if (other.getSourceNodeClass() == net.getSourceNodeClass()
                    && other.getTargetNodeClass() == net.getTargetNodeClass())
            {
                list.add(other);
            } else if (other.getSourceNodeClass() == net.getTargetNodeClass()
                    && other.getTargetNodeClass() == net.getSourceNodeClass()) { 
            	list.add(other);
            }
        }
        
        return list;
    }
 
    /**
     * Return the count of nodesets.
     *
     * @return The count.
     */
    public int getNodesetCount()
    {
        return nodesetList.size();
    }

    /**
     * Get the graph at the given index.  <code>index</code> should
     * be in the range [0...size-1], where size is returned by a previous
     * call to {@link #getGraphCount()}.
     *
     * @param index The index [0...size-1].
     * @return The graph at that index.
     */
    public Graph getGraph(int index)
    {
        return (Graph)graphList.get(index);
    }

    /**
     * Get the graphs associated with the given node class.
     *
     * @param nodeset The node class to query.
     *
     */
    public List<Graph> getGraphsAssociatedWithNodeset(Nodeset nodeset)
    {
        ArrayList<Graph> list = new ArrayList<Graph>();

        for (Graph graph : graphList)
        {
            // Graphs are compared by identity, so a nodeset with the same ID but a different
            // object is not matched.
            if (graph.getSourceNodeClass() == nodeset ||
                graph.getTargetNodeClass() == nodeset)
            {
                list.add(graph);
            }
        }

        return list;
    }

    /**
     * Remove the given node class.
     *
     * @param nodeset The node class to remove.
     */
    public void removeNodeset(Nodeset nodeset)
    {
        removeNodeClass(nodeset);
    }

    /**
     * Remove the given node class.
     *
     * @param nodeset The node class to remove.
     * @return Return true if the nodeset was removed, else false.
     */
    /** {@inheritDoc} */
	@Override
	public boolean removeNodeClass(Nodeset nodeset)
    {
        boolean success = false;
        
        // A nodeset not in this meta-network returns false and nothing else is touched.
        success = nodesetList.remove(nodeset);
        
        if (success)
        {
            // Every graph that uses the nodeset at either end is removed first, so no graph is
            // left pointing at a missing nodeset; each graph fires its own remove event before the
            // nodeset's.
            for (Graph graph : getGraphsAssociatedWithNodeset(nodeset))
            {
                removeGraph(graph);
            }

            fireRemoveEvent(nodeset);
        }
        
        return success;
    }

    /**
     * Remove this node from its containing node class.
     *
     * @param node The node to remove.
     */
    public void removeNode(OrgNode node)
    {
        Nodeset nodeset = node.getContainer();
        nodeset.removeNode(node);
    }

    /**
     * Get the total maximum possible edges.
     *
     * @return The total.
     */
    private long getTotalPossibleEdges()
    {
        long total = 0;
        
        for (Graph graph : getGraphList())
        {
            total += graph.getTotalPossibleEdges();
        }
        
        return total;
    }
    
    public static MetaMatrix getSubMatrix(MetaMatrix metaMatrix, List<OrgNode> nodes, Iterable<Edge> edges)
    {
    	// This public form shares the original node and edge objects with the result instead of
    	// copying them.
    	return getSubMatrix(metaMatrix, nodes, edges, false);
    }
    
    private static MetaMatrix getSubMatrix(MetaMatrix metaMatrix, List<OrgNode> nodes, Iterable<Edge> edges, boolean deepCopy)
    {
    	/**
    	 * If we are dealing with a deep copy, keep a map
    	 * of the original nodes to the new nodes.
    	 */
    	Map<OrgNode, OrgNode> nodeMap = null;
    	if (deepCopy)
    	{
    		nodeMap = new HashMap<OrgNode, OrgNode>();
    	}
    	
    	//
    	// Our resulting metamatrix
    	//
    	MetaMatrix subMatrix = new MetaMatrix(metaMatrix.getId());
    	
    	try
    	{
    		/*
    		 * Copy over required nodes and their nodeclass
    		 */
    		for (Nodeset nodeClass : metaMatrix.getNodesets())
    		{
    			for (OrgNode node: nodeClass.getNodeList())
    			{
    				// Every nodeset of the original is created in the result, even one with no
    				// selected nodes, because this runs for each node before the membership test.
    				Nodeset newNodeClass = subMatrix.getOrCreateNodeClass(nodeClass); 
    				
    				// nodes.contains uses a linear search per node, so the cost grows with nodes
    				// times selected nodes.
    				if (nodes.contains(node))
    				{
    					// Copy node or add node directly ?
    					if (deepCopy)
    					{
    						OrgNode newNode = newNodeClass.copyNode(node);
    						// The map from original to copied node lets the edge loop below link
    						// the copies instead of the originals.
    						nodeMap.put(node, newNode);
    					}
    					else
    					{
    						newNodeClass.addNode(node);
    					}
    				}
    			}
    		}
    		
    		/*
    		 * Copy edges and their networks
    		 */
    		for (Graph network : metaMatrix.getGraphList())
    		{
    			// Every edge is tested against every graph; a network is created in the result
    			// only when at least one of its edges was passed in.
    			for (Edge edge: edges)
    			{
    				//make sure this edge is contained in the network
    				if (network.containsEdge(edge))
    				{
   						Graph newNet = subMatrix.getOrCreateNetwork(network.getId(), subMatrix.getOrCreateNodeClass(network.getSourceNodeClass()), subMatrix.getOrCreateNodeClass(network.getTargetNodeClass()));

   						// Copy edge or just add edge ?
        				if (deepCopy)
           				{
           					// If an endpoint of the edge was not in the selected nodes, the map
           					// gives null for it and createEdge receives null.
           					newNet.createEdge(nodeMap.get(edge.getSourceNode()), nodeMap.get(edge.getTargetNode()), edge.getValue());
           				}
           				else
           				{
           					newNet.addEdge(edge);
           				}
    				}
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	return subMatrix;
    }

    /**
     * Get the flag indicating whether this instance of this MetaMatrix is loaded or not.
     * If this MetaMatrix is not loaded, then you will need to retrieve it again
     * from the server.
     * 
     * @return boolean indicating if this MetaMatrix is loaded.
     */
    public boolean isLoaded()
    { 
          return loaded; 
    }
    
    /**
     * Set the flag indicating whether this instance of this MetaMatrix is loaded or not.
     * 
     * @param loaded  True to set that this MetaMatrix is loaded, false to set not loaded.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
    
	/**
     * Get the file name this MetaMatrix was loaded from
     * 
     * @return String file name
     */
	public String getFileName() { 
		return filename;
	}
	
	/**
	 * Set the file name for this MetaMatrix
	 * 
	 * @param filename The file name.
	 */
    public void setFileName(String filename) {
        // File names are compared ignoring case, so a change in letter case alone fires no event.
        // A null filename throws here.
        if (!filename.equalsIgnoreCase(getFileName())) {
            this.filename = filename;
            fireChangeEvent(); // for serialization observer
        }
    }
    
    /**
	 * Save the MetaMatrix to file.
	 *
	 * @param file
	 *            The file to write to.
	 *
     * @throws IOException Thrown if an I/O error occurs writing the file.
	 */
	public void writeToFile(File file) throws IOException, SAXException
    {
    	MetaMatrixWriter.toDynetML(this, file);
    }

    public void writeNodesetsToFile(File file) throws IOException, SAXException
    {
    	// The empty list means only nodesets and their nodes are written, with no networks.
    	List<Graph> nets = new ArrayList<Graph>();
    	
    	MetaMatrixWriter.toDynetML(this, file, this.getAllNodesList(), nets);
    }
	/**
	 * Convenience method to return the metanetwork density.
	 */
	/**
	 * @return Return the metanetwork density.
	 */
    public double getDensity() {
        double totalPossible = (double)getTotalPossibleEdges();
        // With no possible edges the density is 0 rather than a division by zero. For example, 30
        // edges over 120 possible edges gives 0.25.
        return totalPossible > 0 ? getEdgeCount() / totalPossible : 0;
	}
    
    /**
     * Get a node from a given node class.  This allows specifying a node by
     * looking up both the nodeset and the node's name/ID.  It is 
     * important to point out that nodes with the same name can exist under
     * different nodesets. 
     * 
     * @param nodesetId The node class ID.
     * @param nodeId The node ID.
     * @return Return an OrgNode.
     */
    public OrgNode getNode(String nodesetId, String nodeId) {
    	
    	Nodeset container = getNodeset(nodesetId);
    	return container != null ? container.getNode(nodeId) : null;
    }

	/**
	 * Get an edge between a source and a target node.  If there is more than one
	 * edge between these nodes over several graphs, it can not be known which
	 * one will be returned, if any.
	 *  
	 * @param sourceNode The source node.
	 * @param targetNode The target node.
	 * @return The matching edge, or null if none.
	 */
    public Edge getEdge(OrgNode sourceNode, OrgNode targetNode) {
		for (Edge edge : getAllEdgesList()) {
			OrgNode src = edge.getSourceNode();
			OrgNode tgt = edge.getTargetNode();
			// Nodes are compared by their node key, not by identity, so a node object from another
			// meta-network can still match.
			if ((OrgNode.getNodeKey(src).compareTo(OrgNode.getNodeKey(sourceNode)) == 0) &&
					(OrgNode.getNodeKey(tgt).compareTo(OrgNode.getNodeKey(targetNode)) == 0)) {
				return edge;
			}
		}
		return null;
	}

	/**
	 * Get all edges that END with the given node.
	 * 
	 * @param targetNode The target node.
	 * @return The matching edges.
	 */
    public List<Edge> getEdgesEndingWith(OrgNode targetNode) {
    	List<Edge> edgeList = new ArrayList<Edge>();
		for (Edge edge: getAllEdgesList()) {
			if (OrgNode.getNodeKey(edge.getTargetNode()).compareTo(OrgNode.getNodeKey(targetNode)) == 0) {
				edgeList.add(edge);
			}
		}
		return edgeList;
	}
	
	/**
	 * Get all edges that START with the given node.
	 * 
	 * @param sourceNode The source node.
	 * @return The matching edges.
	 */
    public List<Edge> getEdgesStartingWith(OrgNode sourceNode) {
    	List<Edge> edgeList = new ArrayList<Edge>();
		for (Edge edge: getAllEdgesList()) {
			if (OrgNode.getNodeKey(edge.getSourceNode()).compareTo(OrgNode.getNodeKey(sourceNode)) == 0) {
				edgeList.add(edge);
			}
		}
		return edgeList;
	}

	/**
     * Get the graphs associated with the given node class pair.  The 
     * same graphs are dected regardless of the direction from one to the
     * other node class.  Thus for the pair (a,b), the same list will be
     * returned for (b,a).  This may include pairs of (a,a).
     *
     * @param a One nodeclass. Non-null.
     * @param b Other nodeclass. Non-null
     * @return List of graphs. Non-null.
     */
    public List<Graph> getGraphs(Nodeset a, Nodeset b)
    {	
    	// build a list that includes all networks where the 
    	// source or the target node class are both a and b
    	List<Graph> nca = getGraphsAssociatedWithNodeset(a); 
    	List<Graph> ncb = getGraphsAssociatedWithNodeset(b);
    	
    	// this hold the list of networks that connect node classes
    	// a and b (it may connect a to b or b to a)
    	List<Graph> list = new ArrayList<Graph>();

    	// iterate over the list of networks where source or target is a
    	for (Graph net : nca) {
    		// if we are looking for networks that connect a to a
    		if (a == b) {
    			// if the source and target node classes are both a
    			if (net.getSourceNodeClass() == a && net.getTargetNodeClass() == a) {
    				// add this network to the list
    				list.add(net);
    			}
    		} else { // else if a and b are different
    			// if this is a network that also exists in the ncb.
    			// (if a network has source/target of a we know it has
    			//  need to check if it's in ncb because it may not have
    			//  source/target of b, otherwise we would have already
    			//  added it)
    			if (ncb.contains(net)) {
    				list.add(net);
    			}
    		}
    	}
       
        return list;
    }
	
    /**
     * Get the graphs whose source node class is a and whose target
     * node class is b.
     *
     * @param a Source nodeclass. Non-null.
     * @param b Target nodeclass. Non-null
     * @return List of graphs. Non-null.
     */
    public List<Graph> getGraphsBySourceAndDestination(Nodeset a, Nodeset b)
    {	
    	// build a list that includes all networks where the 
    	// source or target is a
    	List<Graph> nats = getGraphsAssociatedWithNodeset(a); 
        
    	// this hold the list of networks that have source=a, target=b
    	List<Graph> list = new ArrayList<Graph>();

    	// iterate over the list of networks where source or target is a
    	for (Graph net : nats) {
    		// check for source=a and target=b
   			if (net.getSourceNodeClass() == a && net.getTargetNodeClass() == b) {
   				// add this network to the list
   				list.add(net);
   			}
    	}
       
        return list;
    }
    
	/*-----------------------------------------------------------------------------------------------*
	 * IMetaNetwork interface
	 *-----------------------------------------------------------------------------------------------*/

	/** {@inheritDoc} */
	@Override
	public MetaMatrix getMetaMatrix()
	{
        return this;
	}

	/**
	 * Gets a list of all nodes in this MetaNetwork.
	 * 
	 * @return The nodes of all node classes.
	 */
	public List<OrgNode> getAllNodesList()
	{
		List<OrgNode> nodesList = new ArrayList<OrgNode>();

		for(Nodeset nodeset : getNodesets()) {
			nodesList.addAll(nodeset.getNodeList());
		}
		return nodesList;
	}
	
	/**
	 * Gets a list of all edges in this MetaNetwork.
	 * 
	 * @return The edges of all networks.
	 */
	public List<Edge> getAllEdgesList()
	{
		List<Edge> edgesList = new ArrayList<Edge>();

		for(Graph graph : getGraphList()) {
			for(Edge edge : graph.getLinks()){	
				edgesList.add(edge);
			}
		}
		return edgesList;
	}

	/** {@inheritDoc} */
	@Override
	public int compareTo(MetaMatrix o) 
	{
		// Meta-networks sort by ID ignoring case, which agrees with the case-insensitive ID
		// lookups used elsewhere.
		return this.getId().compareToIgnoreCase(o.getId());
	}

	/**** MeasureContainer methods ****/
	/**
	 * Get the nodeset holding the meta nodes of this MetaNetwork.
	 *    
	 * @return the meta node nodeset
	 */
	
	public Nodeset getMetaNodeset() 
	{
		return this.metaNodeNodeset;
	}
	
	/**
	 * Gets the property keys
	 */
	public List<String> getNodesetPropertyNames() 
	{
	    Set<String> propertyNames = new HashSet<String>();
		for (Nodeset nodeset : nodesetList)
		    propertyNames.addAll(nodeset.getNodePropertyIdentityContainer().getPropertyNames());

		List<String> propertyNameList = new ArrayList<String>(propertyNames);
        // The names are sorted so the result keeps a stable order even though a hash set collected
        // them.
        Collections.sort(propertyNameList);
		return propertyNameList;
	}
	
	public IPropertyIdentity getNodesetPropertyIdentity(String key) {
	    // Returns the first identity found in nodeset list order; a same-named property in a later
	    // nodeset is not looked at.
	    for(Nodeset nodeset: nodesetList) {
	        IPropertyIdentity id = nodeset.getNodePropertyIdentityContainer().getPropertyIdentity(key);
	        if(id != null) {
	            return id;
	        }
	    }
	    return null;
	}

	public List<String> getNodesetPropertyNames(IPropertyIdentity.Type pid) 
	{
        // Only property names whose identity has the given type are returned, from every nodeset,
        // sorted.
        Set<String> propertyNames = new HashSet<String>();
        for (Nodeset nodeset : nodesetList)
            for (String name : nodeset.getNodePropertyIdentityContainer().getPropertyNames()) {
                IPropertyIdentity identity = nodeset.getNodePropertyIdentityContainer().getPropertyIdentity(name);
                if (identity != null && identity.getType() == pid)
                    propertyNames.add(name);
            }

        List<String> propertyNameList = new ArrayList<String>(propertyNames);
        Collections.sort(propertyNameList);
        return propertyNameList;
	}
	
	public List<String> getNodesetMeasureNames() 
	{
        Set<String> measureNames = new HashSet<String>();
        for (Nodeset nodeset : nodesetList)
            measureNames.addAll(nodeset.getMeasureNames());

        List<String> measureNameList = new ArrayList<String>(measureNames);
        Collections.sort(measureNameList);
        return measureNameList;
	}

	public OrgNode getMatchingNode(OrgNode node) 
	{
		// Matching uses the nodeset and node IDs, so it can find the counterpart of a node from
		// another meta-network, such as a copy.
		Nodeset nodeset = this.getNodeset(node.getContainer().getId());
		return (nodeset == null) ? null : nodeset.getNode(node.getId());
	}
	
	public Source createSource(String name)
	{
		// An existing source with this name is reused instead of adding a second.
		Source src = this.getSource(name);
		
		if( src == null)
		{
			src = new Source(this, name);
			this.addSource(src);
		}
		
		return src;
	}

	/**
	 * Get a deep copy of this MetaMatrix but only contains the input graph and it's endpoint nodes.
	 * 
	 * @param graph The graph to copy.
	 * @return The new meta-matrix.
	 */
	public MetaMatrix getDeepCopy(Graph graph)
	{
		Iterable<Edge> edges = graph.getLinks();
		Nodeset sourceNodeset = graph.getSourceNodeClass();
		Nodeset targetNodeset = graph.getTargetNodeClass();
		
		List<OrgNode> nodes = new ArrayList<OrgNode>(sourceNodeset.getNodeList());
		
		// If sourceNodeset and targetNodeset are not the same, add nodes from both nodeSets
		if (sourceNodeset != targetNodeset)
		{
			nodes.addAll(targetNodeset.getNodeList());
		}
		
		return MetaMatrix.getSubMatrix(this, nodes, edges, true);
	}
	
	/**
	 * Get a deep copy of this MetaMatrix but only contains subset of graphs and their endpoint nodes.
	 *  
	 * @param graphList The graphs to copy.
	 * @return The new meta-matrix.
	 */
	public MetaMatrix getDeepCopy(List<Graph> graphList)
	{
		List<Edge> edges = new ArrayList<Edge>();
		List<OrgNode> nodes = new ArrayList<OrgNode>();
		
		for (Graph graph : graphList)
		{
			for (Edge edge : graph.getLinks())
			{
				edges.add(edge);
			}
			
			Nodeset sourceNodeset = graph.getSourceNodeClass();
			Nodeset targetNodeset = graph.getTargetNodeClass();
			// A nodeset shared by several graphs is added once per graph, so nodes may repeat; the
			// copy step adds each node only once because it walks the original nodesets.
			nodes.addAll(sourceNodeset.getNodeList());
			
			// If sourceNodeset and targetNodeset are not the same, add nodes from both nodeSets
			if (sourceNodeset != targetNodeset)
			{
				nodes.addAll(targetNodeset.getNodeList());
			}
		}
		
		return MetaMatrix.getSubMatrix(this, nodes, edges, true);
	}
	
	/**
	 * If the Graph exists, return it, else create it.
	 * 
	 * @param id		The ID of the network
	 * @param source	The source nodeset of the network
	 * @param target	The target nodeset of the network
	 * 
	 * @return The new Graph object.
	 */
	@Override
	public Graph getOrCreateNetwork(String id, Nodeset source, Nodeset target)
	{
		Graph graph = this.getGraph(id);
		
		if (graph == null)
		{
			try {
				// A duplicate ID cannot normally occur after the lookup above; if it does, null is
				// returned.
				graph = this.createGraph(id, source, target);
			} catch (DuplicateGraphException e) { 
			}
		}
		return graph;
	}

	public void addImageToCopy(String id)
	{
		this.setDirtyBit();
		// Throws a NullPointerException when no dynamic meta-network has been set; the dirty bit
		// is already set by then.
		this.dynamicMetaMatrix.addImageToCopy(id);
	}
	
	/**** IElement Methods implementation ****/
	/** {@inheritDoc} */
	@Override
	public PropertyIdentityContainer getPropertyIdentityContainer() {
			return propertyIdentityContainer;
	}

	@Override
	public IDynamicMetaNetworkElement getContainer(){
		return dynamicMetaMatrix;
	}

	public DynamicMetaNetwork getDynamicMetaMatrix() {
		return dynamicMetaMatrix;
	}

	public void setDynamicMetaMatrix(DynamicMetaNetwork dynamicMetaMatrix) {
		this.dynamicMetaMatrix = dynamicMetaMatrix;
	}
	
	/** {@inheritDoc} */
	@Override
	public List<? extends Graph> getNetworkByNodeClass(Nodeset nodeset) {
		return this.getGraphsAssociatedWithNodeset(nodeset);
	}
	
	public Collection<Edge> getIncidentEdges(OrgNode v, final Direction direction)
	{
		Nodeset nodeset = v.getContainer();
		List<Edge> edges = new ArrayList<Edge>();
		// Graphs come from the node's own meta-network, which need not be this one.
		for (Graph graph : v.getMetaMatrix().getGraphList()) {
			// For a graph from a nodeset to itself with BOTH, both the outgoing and incoming edges
			// are added, so an edge may appear twice.
			if ((direction == Direction.OUT || direction == Direction.BOTH) && graph.getSourceNodeClass() == nodeset) {
				edges.addAll(graph.getOutgoingEdges(v));
			}
			if ((direction == Direction.IN || direction == Direction.BOTH) && graph.getTargetNodeClass() == nodeset) {
				edges.addAll(graph.getIncomingEdges(v));
			}
		}
		return edges;
	}
	
	public Set<OrgNode> getNeighborNodes(OrgNode v, final Direction direction)
	{
		Nodeset nodeset = v.getContainer();
		// A set is used so a neighbour reached through several graphs or both directions appears
		// once.
		Set<OrgNode> neighbors = new HashSet<OrgNode>();
		for (Graph graph : v.getMetaMatrix().getGraphList()) {
			if ((direction == Direction.OUT || direction == Direction.BOTH) && graph.getSourceNodeClass() == nodeset) {
				neighbors.addAll(graph.getOutgoingNeighbors(v));
			}
			if ((direction == Direction.IN || direction == Direction.BOTH) && graph.getTargetNodeClass() == nodeset) {
				neighbors.addAll(graph.getIncomingNeighbors(v));
			}
		}
		return neighbors;
	}
}
