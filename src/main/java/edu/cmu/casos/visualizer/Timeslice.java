package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.ListUtils;

/**
 * Represents one or many networks in the visualizer. 
 * 
 * <p> Contains references to the MetaNetworks which it represents.
 * 
 *
 */
public class Timeslice implements Comparable<Timeslice> {
    /**
     * A node added through a date property, together with the timeslice
     * it was found in.
     */
    public static class DeltaNode {
	
	private final TGNode node;
	private final Timeslice slice;
	
	public DeltaNode(TGNode node, Timeslice slice) {
	    super();
	    this.node = node;
	    this.slice = slice;
	}
	
    };
    private final HashMap<TGNode, Point2D.Double> nodelocs = new HashMap<TGNode, Point2D.Double>();
    private List<TGEdge> edgelist;

    private List<TGNode> nodelist;
    private final List<TGNode> deltaNodeList;
    private final List<TGEdge> deltaEdgeList;
    private MetaMatrix originalMatrix;
    private boolean hasLayout = false;
    private Date period;
    private String id;
    private List<TGNode> nodesArriving;
    private List<TGNode> nodesGoingAway;

    private List<TGNode> nodesStaying;

    /**
     * Constructor that sets the delta lists to empty ArrayLists.
     */
    public Timeslice() {
	
	deltaNodeList = new ArrayList<TGNode>();
	deltaEdgeList = new ArrayList<TGEdge>();
    }

    /**
     * Constructs a timeslice object with the given set of edges and
     * nodes. Shouldn't be used to call nodes or edges; use getNodelist
     * and getEdgelist instead.
     * 
     * @param edgelist The TGEdge objects in this timeslice
     * @param nodelist The TGNode objects in this timeslice
     * @param id The name of the timeslice
     */
    public Timeslice(List<TGEdge> edgelist, List<TGNode> nodelist, String id) {
	this();
	this.edgelist = edgelist;
	this.nodelist = nodelist;
	this.id = id;
    }

    /**
     * Contructs a timeslice object with the given friendly name and
     * empty node and edge lists.
     * 
     * @param id The name of the timeslice
     */
    public Timeslice(String id) {
	this();
	this.id = id;
	edgelist = new ArrayList<TGEdge>();
	nodelist = new ArrayList<TGNode>();
    }

    /**
     * Shares the source's base node and edge lists by reference, so later addNode or addEdge calls
     * on either slice show up in both. The delta lists start empty here, so the source's delta
     * nodes and edges are not carried over.
     */
    public Timeslice(Timeslice timeslice, Date period) {
	this();
	edgelist = timeslice.edgelist;
	nodelist = timeslice.nodelist;
	id = timeslice.id;
	originalMatrix = timeslice.getOriginalMatrix();
	this.period = period;
    }

    /**
     * Does a comparison between this timeslice and the given one. Saves
     * these comparisons in lists which can then be retrieved individually by
     * getNodesArriving, getNodesGoingAway, and getNodesStaying
     * 
     * @param thatTimeslice
     */
    public void compareNodes(Timeslice thatTimeslice) {
	// Each list is a fresh copy built from getNodelist unions. subtract removes one occurrence per
	// matching element, so a node listed twice on this side and once on the other still counts as
	// arriving.
	nodesArriving = ListUtils.subtract(getNodelist(), thatTimeslice.getNodelist());
	nodesGoingAway = ListUtils.subtract(thatTimeslice.getNodelist(), getNodelist());
	nodesStaying = ListUtils.intersection(getNodelist(), thatTimeslice.getNodelist());
    }

    /**
     * Compares one date to another in order to sort them
     */
    @Override
    public int compareTo(Timeslice that) {
	// A slice with no date on either side always compares as less than the other, and that holds
	// in both directions. Only lists where every slice has a date get a consistent order.
	Date thisDate = this.period;
	Date thatDate = that.getDate();
	if (thisDate == null || thatDate == null) {
	    return -1;
	} else {
	    return thisDate.compareTo(thatDate);
	}
    }

    /**
     * Return the timeslice's assigned date.
     * 
     * @return The date assigned to this timeslice
     */
    public Date getDate() {
	return this.period;
    }

    /**
     * Returns the friendly name of the timeslice. If the timeslice has a date
     * object assigned to it, it is returned along with the name.
     * 
     * @return The friendly name of the timeslice
     */
    @Override
    public String toString() {
	if (period == null)
	    return this.id;
	else
	    return this.id + "(" + period.toString() + ")";
    }

    public void clearDelta() {
	deltaEdgeList.clear();
	deltaNodeList.clear();
    }

    /**
     * Returns true if this timeslice has a date assigned to it.
     * 
     * @return true if this timeslice has a date assigned to it.
     */
    public boolean hasDate() {
	return this.period != null;
    }

    /**
     * Sets the period that describes this timeslice
     * 
     * @param period the date of this timeslice
     */
    public void setDate(Date period) {
	this.period = period;
    }

    /**
     * Returns the friendly name of the timeslice.
     * 
     * @return The friendly name of the timeslice
     */
    public String getID() {
	return id;
    }

    /**
     * Sets the location of a node in this timeslice.
     * 
     * @param node The node
     * @param nodepoint The location of the node in this timeslice
     */
    public void setPoint(TGNode node, Point2D.Double nodepoint) {
	nodelocs.put(node, nodepoint);
    }

    /**
     * Returns the location of a node in this timeslice.
     * 
     * @param node The node to find the location of
     * @return The point representing the node's location in this timeslice
     */
    public Point2D.Double getPoint(DrawableNode node) {
	return nodelocs.get(node);
    }

    /**
     * Returns the edges in this timeslice.
     * 
     * @return The edges in this timeslice
     */
    public List<TGEdge> getEdgelist() {
	// Returns a new list on every call, so adding to it never changes this slice. An edge present
	// in both the base and delta lists appears twice.
	return ListUtils.union(this.edgelist, this.deltaEdgeList);
    }

    /**
     * Sets the edgelist of this timeslice. Should not be used; use
     * getEdgelist for retrieving the list of edges in this timeslice.
     * 
     * @param edgelist The new list of edges for this timeslice
     */
    public void setEdgelist(List<TGEdge> edgelist) {
	this.edgelist = edgelist;
    }

    /**
     * Returns the nodes in this timeslice.
     * 
     * @return The nodes in this timeslice
     */
    public List<TGNode> getNodelist() {
	// Returns a new list on every call, so adding to it never changes this slice. Use addNode or
	// addToDelta to change the slice.
	return ListUtils.union(this.nodelist, this.deltaNodeList);
    }

    /**
     * Sets the nodelist of this timeslice. Should not be used; use
     * getNodelist for retrieving the list of nodes in this timeslice.
     * 
     * @param nodelist The new list of nodes in this timeslice
     */
    public void setNodelist(List<TGNode> nodelist) {
	this.nodelist = nodelist;
    }

    /**
     * Adds a node to this timeslice.
     * 
     * @param node The node to be added
     */
    public void addNode(TGNode node) {
	// Goes to the base list even when the node is already a delta node, and no duplicate check is
	// made.
	nodelist.add(node);
    }

    /**
     * Add an edge to this timeslice.
     * 
     * @param edge The edge to be added
     */
    public void addEdge(TGEdge edge) {
	TGNode to = edge.to;
	TGNode from = edge.from;
	// An edge that touches a delta node is kept apart from the base edges so that addToTimeslice
	// can copy it into later slices. The delta node must therefore be registered before its edges
	// are added.
	boolean bFoundDelta = deltaNodeList.contains(to) || deltaNodeList.contains(from);
	if (bFoundDelta) {
	    deltaEdgeList.add(edge);
	} else {
	    edgelist.add(edge);
	}
    }

    /**
     * Returns the MetaMatrix this timeslice represents.
     * 
     * @return the MetaMatrix this timeslice represents
     */
    public MetaMatrix getOriginalMatrix() {
	return originalMatrix;
    }

    /**
     * Sets the MetaMatrix this timeslice represents. Should not be used since a MetaMatrix is assigned
     * automatically when the timeslice is created.
     * 
     * @param originalMatrix The new matrix that this timeslice represents
     */
    public void setOriginalMatrix(MetaMatrix originalMatrix) {
	this.originalMatrix = originalMatrix;
    }

    /**
     * Returns true if this timeslice has had a layout run on it.
     * 
     * @return true if this timeslice has had a layout run on it
     */
    public boolean hasLayout() {
	return this.hasLayout;
    }

    /**
     * Sets whether this timeslice has had a layout run on it.
     * 
     * @param hasLayout New value of hasLayout
     */
    public void setHasLayout(boolean hasLayout) {
	this.hasLayout = hasLayout;
    }

    /**
     * Returns a list of new nodes arriving at this timeslice. Does not include nodes
     * which were present in the previous timeslice.
     * 
     * @return A list of new nodes arriving at this timeslice
     */
    public List<TGNode> getNodesArriving() {
	return this.nodesArriving;
    }

    /**
     * Returns a list of nodes which were present in the previous timeslice
     * but are no longer present in this one.
     * 
     * @return List of nodes which were present in the previous timeslice but no longer are.
     */
    public List<TGNode> getNodesGoingAway() {
	return this.nodesGoingAway;
    }

    /**
     * Returns a list of nodes equal to nodes in the previous timeslice.
     * 
     * @return a list of nodes equal to nodes in the previous timeslice
     */
    public List<TGNode> getNodesStaying() {
	return this.nodesStaying;
    }

    /**
     * Duplicates are skipped here, unlike in addNode.
     */
    public void addToDelta(TGNode node) {
	if (!deltaNodeList.contains(node)) {
	    deltaNodeList.add(node);
	}

    }

    /**
     * Sorts a list of timeslices: the dated ones in date order, followed
     * by the undated ones.
     * 
     * @param timeslices A list of timeslices
     */
    public static List<Timeslice> sortTimeSlices(List<Timeslice> timeslices) {
	List<Timeslice> undated = new ArrayList<Timeslice>();
	List<Timeslice> dated = new ArrayList<Timeslice>();
	for (Timeslice ts : timeslices) {
	    if (ts.hasDate()) {
		dated.add(ts);
	    } else {
		undated.add(ts);
	    }
	}
	// A null comparator means natural ordering. Every element here has a date, so compareTo never
	// takes its undated branch.
	dated.sort(null);
	return ListUtils.union(dated, undated);
    }

    private static float getFloatPropertyValue(OrgNode node, String attribName) {
	float value;
	IProperty size = node.getProperty(attribName);
	if (size == null)
	    return 0;
	try {
	    value = Float.parseFloat(size.getValue());
	} catch (NumberFormatException e) {
	    value = 0;
	}
	return value;
    }

    /**
     * Creates a list of Timeslice objects from the given list of matrices and original
     * MetaNetwork.
     * 
     * @param controller The controller to take the MetaNetwork from
     * @param matrices A list of matrices which make up the timeslices
     * @param matrix The MetaNetwork which all of the matrices are part of
     */
    public static void createTimeslices(VisualizerController controller, List<MetaMatrix> matrices, MetaMatrix matrix) {
	List<Timeslice> timeslices = new ArrayList<Timeslice>();
	// Keyed by the epoch milliseconds of each node's date-property value. Each entry lists which
	// node appeared at that instant and the slice it came from.
	HashMap<Long, List<DeltaNode>> deltamap = new HashMap<Long, List<DeltaNode>>();
	for (int i = 0; i < matrices.size(); i++) {
	    MetaMatrix currentMat = matrices.get(i);
	    MetaDate date = currentMat.getDate();
	    Timeslice currentSlice = new Timeslice(currentMat.getId());
	    Iterator<OrgNode> nodes = currentMat.getAllNodes().iterator();

	    while (nodes.hasNext()) {
		OrgNode node = nodes.next();
		// Nodes are looked up in the combined network by container id and node id, so the same
		// entity maps to one drawable node in every slice.
		TGNode tgnode = controller.getDrawableNode(matrix.getNode(node.getContainer().getId(), node.getId()));

		if (tgnode != null) {
		    tgnode.addOrgNodeOverTime(node, currentSlice.getID());
		    // handle delta nodes
		    Set<String> nodeTypes = node.getContainer().getNodePropertyNames(IPropertyIdentity.Type.DATE);
		    // A node that carries a value in any of its container's DATE properties becomes a
		    // delta node of this slice. Property names with no value add it to the base list
		    // instead.
		    if (nodeTypes.size() > 0) {
			for (String nodeProp : nodeTypes) {
			    IProperty bar = node.getProperty(nodeProp);
			    if (bar != null) {
				currentSlice.addToDelta(tgnode);
				Date barDate = MetaDateUtils.parseDate(bar.getValue());					
				DeltaNode delta = new DeltaNode(tgnode, currentSlice);
				// Nodes with the same date value share one list, so one date can bring in several
				// nodes.
				List<DeltaNode> deltaNodeList = deltamap.get(barDate.getTime());
				if (deltaNodeList == null) {
				    deltaNodeList = new ArrayList<Timeslice.DeltaNode>();
				    deltamap.put(barDate.getTime(), deltaNodeList);
				}
				deltaNodeList.add(delta);
			    } else {
				currentSlice.addNode(tgnode);
			    }
			}
		    } else {
			currentSlice.addNode(tgnode);
		    }

		}
	    }
	    // Edges are processed after every node, so addEdge can already see which endpoints are
	    // delta nodes.
	    Iterator<Edge> edges = currentMat.getAllEdges().iterator();
	    while (edges.hasNext()) {
		Edge edge = edges.next();

		OrgNode node1 = edge.getSourceNode();
		OrgNode mappedNode1 = matrix.getNode(node1.getContainer().getId(), node1.getId());

		OrgNode node2 = edge.getTargetNode();
		OrgNode mappedNode2 = matrix.getNode(node2.getContainer().getId(), node2.getId());

		// Only links that also exist in the combined network get drawn. Edges without a
		// counterpart there are dropped.
		Edge mappedEdge = matrix.getGraph(edge.getGraph().getId()).getLink(mappedNode1, mappedNode2);

		if (mappedEdge != null) {
		    TGEdge drawableEdge = controller.getDrawableEdge(mappedEdge);
		    currentSlice.addEdge(drawableEdge);
		}
	    }
	    currentSlice.setOriginalMatrix(currentMat);
	    currentSlice.setDate(date);
	    timeslices.add(currentSlice);
	}
	controller.setTimeslices(postProcess(timeslices));
	controller.setDeltaNodes(deltamap);
    }

    private static List<Timeslice> postProcess(List<Timeslice> timeslices) {
	timeslices = sortTimeSlices(timeslices);
        // Starts at 1 because each slice is compared with the one sorted before it. The first
        // slice keeps null arriving, going-away and staying lists.
        for (int i = 1; i < timeslices.size(); i++) {
            Timeslice current = timeslices.get(i);
            Timeslice next = timeslices.get(i - 1);
            current.compareNodes(next);
        }
	return timeslices;
    }

    /**
     * Groups a list of timeslices by their date in milliseconds. Undated
     * timeslices are stored under the null key.
     * 
     * @param oldTimeslices The list of timeslices before grouping
     * @return A map from date in milliseconds to the timeslices with that date
     */
    private static HashMap<Long, List<Timeslice>> getSliceLookup(List<Timeslice> oldTimeslices) {
	// HashMap accepts a null key, and that is how undated slices are kept apart from the dated
	// ones.
	HashMap<Long, List<Timeslice>> refinedSliceLookup = new HashMap<Long, List<Timeslice>>();

	for (Timeslice t : oldTimeslices) {
	    Date date = t.getDate();
	    Long time = null;
	    if (date != null) {
		time = t.getDate().getTime();
	    }
	    List<Timeslice> timeslices = refinedSliceLookup.get(time);
	    if (timeslices == null) {
		timeslices = new ArrayList<Timeslice>();
		refinedSliceLookup.put(time, timeslices);
	    }
	    timeslices.add(t);
	}
	return refinedSliceLookup;
    }
    
    // Latest time in the set before the given date, or 0 if there is none.
    private static Long getPriorTo(Set<Long> lst, Date date) {
        Date pot = null;
        for (Long c : lst) {
            if (c == null)
                continue;
            Date currentDate = new Date(c);
            if (currentDate == null)
                continue;
            if (!currentDate.before(date)) {
                continue;
            } else {
                if (pot == null) {
                    pot = currentDate;
                }
                if (pot.before(currentDate)) {
                    pot = currentDate;
                }
            }
        }
        if (pot == null) {
            // 0 is the "none found" sentinel that callers compare against.
            return new Long(0);
        } else {
            return pot.getTime();
        }
    }
    
    private static Long getLastDate(Set<Long> oldTimeSlices) {
        Date latest = null;
        for (Long c : oldTimeSlices) {
            if (c == null)
                continue;
            Date currentDate = new Date(c);
            if (currentDate == null)
                continue;
            if (latest == null) {
                latest = currentDate;
            }
            if (latest.before(currentDate)) {
                latest = currentDate;
            }
        }
        // An empty set returns the 0 sentinel, which the cluster methods use to mean there is no
        // delta date.
        if (oldTimeSlices.size() == 0) {
            return new Long(0);
        } else {
            return latest.getTime();
        }
    }
    
    public static void addToTimeslice(List<DeltaNode> deltaNodes, Timeslice timeslice) {
	for (DeltaNode dnode : deltaNodes) {
	    timeslice.addToDelta(dnode.node);
	    List<TGNode> sliceNodes = timeslice.getNodelist();
	    for (TGEdge e : dnode.slice.deltaEdgeList) {
		boolean hasDeltaNode = timeslice.deltaNodeList.contains(e.to) || timeslice.deltaNodeList.contains(e.from);
		// The edge is copied only when both endpoints are in this slice and at least one of them
		// is a delta node here. This keeps out edges that would dangle.
		boolean hasNode = sliceNodes.contains(e.to) && sliceNodes.contains(e.from);
		if (hasNode && hasDeltaNode) {
		    timeslice.deltaEdgeList.add(e);
		}
	    }
	}
    }

    // Earliest time in the set.
    public static Long getEarlist(Set<Long> dates) {
        Date earliest = null;
        for (Long c : dates) {
            if (c == null)
                continue;
            Date currentDate = new Date(c);
            if (currentDate == null)
                continue;
            if (earliest == null) {
                earliest = currentDate;
            }
            if (earliest.after(currentDate)) {
                earliest = currentDate;
            }
        }
        return earliest.getTime();
    }
    
    public static void handle(HashMap<Long, List<Timeslice>> sliceLookup, HashMap<Long, List<DeltaNode>> deltamap,
	    Date current, List<Timeslice> newSlices) {
	// Slices and delta nodes match only on the exact millisecond of current.
	List<Timeslice> findSlices = sliceLookup.get(current.getTime());
        List<DeltaNode> deltaNodeList = deltamap.get(current.getTime());
        Timeslice newSlice = null;
	if (findSlices != null) {
	    // When several slices share this time, only the first one is used.
	    newSlice = new Timeslice(findSlices.get(0), current);
	    newSlices.add(newSlice);
	    if (deltaNodeList != null) {
		Timeslice.addToTimeslice(deltaNodeList, newSlice);	
	    }
	} else {
            // With no slice at this boundary, the boundary repeats the network of the latest slice
            // strictly before it.
            Long priorTo = getPriorTo(sliceLookup.keySet(), current);
            Timeslice priorSlice = sliceLookup.get(priorTo).get(0);
            newSlice = new Timeslice(priorSlice, current);
	    newSlices.add(newSlice);
	    if (deltaNodeList != null) {
		Timeslice.addToTimeslice(deltaNodeList, newSlice);
	    } else {
		Long deltaTime = getPriorTo(deltamap.keySet(), current);
		if (deltaTime.longValue() != 0) {
		    Date deltaDate = new Date(deltaTime);
		    Date priorSliceDate = new Date(priorTo);
		    // With no delta at this exact time, the newest earlier delta is applied only if it
		    // falls after the slice being repeated. Older deltas are assumed to be present
		    // already.
		    if (deltaDate.after(priorSliceDate)) {
		    List<DeltaNode> followingDelta = deltamap.get(deltaTime);
		    addToTimeslice(followingDelta, newSlice);
		    }
		}
	    }
        }
    }
    
    public static List<Timeslice> clusterByDay(List<Timeslice> oldTimeslices, HashMap<Long, List<DeltaNode>> deltamap) {
	HashMap<Long, List<Timeslice>> refinedSliceLookup = getSliceLookup(oldTimeslices);
	List<Timeslice> newTimeslices = new ArrayList<Timeslice>();

	// Assumes the input list is non-empty and sorted, with a dated slice first, since its date
	// seeds the calendar.
	Timeslice oldStart = oldTimeslices.get(0);
	Date start = oldStart.getDate();
	Long latest = getLastDate(refinedSliceLookup.keySet());
	Long latestDelta = getLastDate(deltamap.keySet());
	if (latestDelta == 0) {
	    latestDelta = latest;
	}
	// The limits are one millisecond past the last slice or delta time, so a day boundary that
	// equals the last time is still produced.
	Long latestFull = latest + 1;
	Long latestFullDelta = latestDelta + 1;
	Date limitDate = new Date(latestFull);
	Date deltaLimit = new Date(latestFullDelta);
	if (limitDate.before(deltaLimit)) {
	    limitDate = deltaLimit;
	}
	Calendar calendar = new GregorianCalendar();
	calendar.setTime(start);
	calendar.setTime(calendar.getTime());
	// The first slice keeps the exact start time. Only the following slices fall on local
	// midnights.
	handle(refinedSliceLookup, deltamap, start, newTimeslices);
	
	// increase the time by one day.
	calendar.add(Calendar.DATE, 1);
	// set time to the beginning of a day
	calendar.set(Calendar.SECOND, 0);
	calendar.set(Calendar.MINUTE, 0);
	calendar.set(Calendar.HOUR_OF_DAY, 0);

	Date lastDate = calendar.getTime();
	Timeslice referencedSlice = oldStart;
	while (lastDate.before(limitDate)) {
	    // The lookup is by exact milliseconds, so only slices dated exactly at that midnight are
	    // used. Any other day repeats the previous day.
	    List<Timeslice> findSlices = refinedSliceLookup.get(lastDate.getTime());
	    List<DeltaNode> lastDeltaNodeList = deltamap.get(lastDate.getTime());
	    Timeslice newSlice = null;
	    if (findSlices == null) {
		newSlice = new Timeslice(referencedSlice, lastDate);
		referencedSlice = newSlice;
		newTimeslices.add(newSlice);
	    } else {
		newSlice = new Timeslice(findSlices.get(0), lastDate);
		referencedSlice = newSlice;
		newTimeslices.add(newSlice);
	    }
	    if (lastDeltaNodeList != null) {
		Timeslice.addToTimeslice(lastDeltaNodeList, newSlice);
	    }
	    calendar.add(Calendar.DATE, 1);
	    lastDate = calendar.getTime();
	}
	// Undated slices always go last, after every dated slice.
	List<Timeslice> undated = refinedSliceLookup.get(null);
	if (undated != null) {
	    newTimeslices.addAll(undated);
	}
	// This includes the undated tail, so the first undated slice is compared with the last dated
	// one.
	for (int i = 1; i < newTimeslices.size(); i++) {
	    Timeslice current = newTimeslices.get(i);
	    Timeslice next = newTimeslices.get(i - 1);
	    current.compareNodes(next);
	}
	return newTimeslices;
    }

    public static List<Timeslice> clusterByWeek(List<Timeslice> oldTimeslices, boolean bMonday, HashMap<Long, List<DeltaNode>> deltamap) {
	HashMap<Long, List<Timeslice>> refinedSliceLookup = getSliceLookup(oldTimeslices);
	List<Timeslice> newTimeslices = new ArrayList<Timeslice>();
	Timeslice oldStart = oldTimeslices.get(0);
	Date start = oldStart.getDate();
	Long latest = getLastDate(refinedSliceLookup.keySet());
	Long latestDelta = getLastDate(deltamap.keySet());
	if (latestDelta == 0) {
	    latestDelta = latest;
	}
	// Unlike clusterByDay, no millisecond is added here. The final boundary at or past the limit
	// is handled after the loop instead.
	Date limitDate = new Date(latest);
	Date deltaLimit = new Date(latestDelta);
	if (limitDate.before(deltaLimit)) {
	    limitDate = deltaLimit;
	}
	
	Calendar calendar = new GregorianCalendar();
	if (bMonday) 
	    calendar.setFirstDayOfWeek(Calendar.MONDAY);
	else
	    calendar.setFirstDayOfWeek(Calendar.SUNDAY);
	
	
	calendar.setTime(start);
	calendar.setTime(calendar.getTime());
	
	// move to the first day of the next week.
	int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
	// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). With Monday (2) first and a Wednesday (4)
	// start, this gives 2 + 7 - 4 = 5 days, which lands on the next Monday. A start that is
	// already Monday moves 7 days ahead.
	calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() + 7 - currentDay);
	calendar.set(Calendar.SECOND, 0);
	calendar.set(Calendar.MINUTE, 0);
	calendar.set(Calendar.HOUR_OF_DAY, 0);

	// The start keeps its original time and slice, and no delta nodes are applied to it.
	Timeslice startSlice = new Timeslice(oldTimeslices.get(0), start);
	newTimeslices.add(startSlice);

	Date lastDate = calendar.getTime();
	while (lastDate.before(limitDate)) {
	    handle(refinedSliceLookup, deltamap, lastDate, newTimeslices);	    
	    calendar.add(Calendar.DATE, 7);
	    lastDate = calendar.getTime();
	}
	// The boundary that first reaches or passes the limit is still produced, so the last data
	// always falls inside a slice.
	handle(refinedSliceLookup, deltamap, lastDate, newTimeslices);
	List<Timeslice> undated = refinedSliceLookup.get(null);
	if (undated != null) {
	    newTimeslices.addAll(undated);
	}
	for (int i = 1; i < newTimeslices.size(); i++) {
	    Timeslice current = newTimeslices.get(i);
	    Timeslice next = newTimeslices.get(i - 1);
	    current.compareNodes(next);
	}
	return newTimeslices;
    }

    public static List<Timeslice> clusterByMonth(List<Timeslice> oldTimeslices,
	    HashMap<Long, List<DeltaNode>> deltamap) {
	HashMap<Long, List<Timeslice>> refinedSliceLookup = getSliceLookup(oldTimeslices);
	List<Timeslice> newTimeslices = new ArrayList<Timeslice>();

	Timeslice oldStart = oldTimeslices.get(0);
	Date start = oldStart.getDate();
	Long latest = getLastDate(refinedSliceLookup.keySet());
	Long latestDelta = getLastDate(deltamap.keySet());
	if (latestDelta == 0) {
	    latestDelta = latest;
	}
	Date limitDate = new Date(latest);
	Date deltaLimit = new Date(latestDelta);
	if (limitDate.before(deltaLimit)) {
	    limitDate = deltaLimit;
	}

	Calendar calendar = new GregorianCalendar();
	calendar.setTime(start);
	calendar.setTime(calendar.getTime());

	calendar.set(Calendar.SECOND, 0);
	calendar.set(Calendar.MINUTE, 0);
	calendar.set(Calendar.HOUR_OF_DAY, 0);

	Timeslice startSlice = new Timeslice(oldTimeslices.get(0), start);
	newTimeslices.add(startSlice);

	// move to the first day of the next month.
	calendar.add(Calendar.MONTH, 1);
	// Rolling to the 1st after adding a month avoids end-of-month clamping. For example, Jan 31
	// plus 1 month gives Feb 28 or 29, which then becomes Feb 1.
	calendar.set(Calendar.DATE, 1);
	Date lastDate = calendar.getTime();
	while (lastDate.before(limitDate)) {
	    handle(refinedSliceLookup, deltamap, lastDate, newTimeslices);	    
	    calendar.add(Calendar.MONTH, 1);
	    lastDate = calendar.getTime();
	}
	handle(refinedSliceLookup, deltamap, lastDate, newTimeslices);
	List<Timeslice> undated = refinedSliceLookup.get(null);
	if (undated != null) {
	    newTimeslices.addAll(undated);
	}
	for (int i = 1; i < newTimeslices.size(); i++) {
	    Timeslice current = newTimeslices.get(i);
	    Timeslice next = newTimeslices.get(i - 1);
	    current.compareNodes(next);
	}
	return newTimeslices;
    }

    public static List<Timeslice> clusterByYear(List<Timeslice> oldTimeslices,
	    HashMap<Long, List<DeltaNode>> deltamap) {
	HashMap<Long, List<Timeslice>> refinedSliceLookup = getSliceLookup(oldTimeslices);
	List<Timeslice> newTimeslices = new ArrayList<Timeslice>();

	Timeslice oldStart = oldTimeslices.get(0);
	Date start = oldStart.getDate();
	Long latest = getLastDate(refinedSliceLookup.keySet());
	Long latestDelta = getLastDate(deltamap.keySet());
	if (latestDelta == 0) {
	    latestDelta = latest;
	}
	Date limitDate = new Date(latest);
	Date deltaLimit = new Date(latestDelta);
	if (limitDate.before(deltaLimit)) {
	    limitDate = deltaLimit;
	}

	Calendar calendar = new GregorianCalendar();
	calendar.setTime(start);
	calendar.setTime(calendar.getTime());

	calendar.set(Calendar.SECOND, 0);
	calendar.set(Calendar.MINUTE, 0);
	calendar.set(Calendar.HOUR_OF_DAY, 0);

	Timeslice startSlice = new Timeslice(oldTimeslices.get(0), start);
	newTimeslices.add(startSlice);

	// move to the first day of the next year.
	calendar.add(Calendar.YEAR, 1);
	// Together with MONTH set to 0, this gives January 1 of the following year.
	calendar.set(Calendar.DATE, 1);
	calendar.set(Calendar.MONTH, 0);

	Date lastDate = calendar.getTime();
	while (lastDate.before(limitDate)) {
	    handle(refinedSliceLookup, deltamap, lastDate, newTimeslices);
	    calendar.add(Calendar.YEAR, 1);
	    lastDate = calendar.getTime();
	}

	handle(refinedSliceLookup, deltamap, lastDate, newTimeslices);
	List<Timeslice> undated = refinedSliceLookup.get(null);
	if (undated != null) {
	    newTimeslices.addAll(undated);
	}
	for (int i = 1; i < newTimeslices.size(); i++) {
	    Timeslice current = newTimeslices.get(i);
	    Timeslice next = newTimeslices.get(i - 1);
	    current.compareNodes(next);
	}
	return newTimeslices;
    }
}
