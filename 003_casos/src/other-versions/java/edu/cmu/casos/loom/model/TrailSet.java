package edu.cmu.casos.loom.model;

import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNode;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaLink;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaMetaNetwork;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaNetwork;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaNode;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.Operation;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.PropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class represents a set of trails.
 *
 */
public class TrailSet
{
	/**
	 * A set of trails keyed by subject. The TreeMap keeps trails ordered by OrgNode's natural
	 * order.
	 */
	protected String id;
	protected DynamicMetaNetwork dynaMM = null;
	protected Nodeset subjects;
	protected Nodeset locations;
	protected TreeMap<OrgNode, Trail> trailMap;


	/**
	 * Returns the existing trail for the subject, or creates one bound to this set's locations
	 * nodeset and stores it. putTrail's subject and location checks apply to the new trail.
	 */
	public Trail getOrCreateTrail(OrgNode subject)
	{
		if(this.trailMap.containsKey(subject))
			return (Trail)trailMap.get(subject);
		Trail subjectTrail = new Trail(subject, this.locations);
		this.putTrail(subjectTrail);
		return subjectTrail;
	}

	public DynamicMetaNetwork getDynamicMetaNetwork()
	{
		return this.dynaMM;
	}

	public void setDynamicMetaNetwork(DynamicMetaNetwork dynaMM)
	{
		this.dynaMM = dynaMM;
	}

	/**
	 * Unlike putTrail, this does not check that the trail's locations nodeset matches this set's.
	 */
	public void addTrail(Trail trail)
	{
		if(!subjects.containsNode(trail.getSubject()))
		{
			throw new IllegalArgumentException("Trail subject must be in subjects " +
					"nodeset.");
		}

		trailMap.put(trail.getSubject(), trail);
	}

	/**
	 * Return a segment that bounds all the trails in this collection.
	 *
	 * @return a segment that starts with the earliest start and ends with the latest end.
	 */
	public Segment boundingSegment()
	{
		// Both ends may be null when no trail has a start or end time.
		return new Segment(null, null, getStartTime(), null, getEndTime());
	}

	public Set<OrgNode> getTrackedSubjects()
	{
		// This is a live view of the map keys. Removing from it removes trails.
		return this.trailMap.keySet();
	}

	public Set<OrgNode> getVisitedLocations() {
		Set<OrgNode> locations = new HashSet<OrgNode>();
		for(Trail trail : this.getTrails()) {
			locations.addAll(trail.getLocations());
		}
		return locations;
	}

	/**
	 * Returns the earliest time of all the trails.
	 *
	 * @return the earliest time of all the trails.
	 */
	public Date getStartTime()
	{
		Date minDate = null;
		for (Trail trail : trailMap.values())
		{
			Date currentDate = trail.getStartTime();
			// Trails with a null start time are ignored. If every trail has a null start, or there
			// are no trails, the result is null.
			if (currentDate != null && (minDate == null || minDate.compareTo(currentDate) > 0))
			{
				minDate = currentDate;
			}
		}
		return minDate;
	}

	/**
	 * Returns the latest time of all the trails.
	 *
	 * @return the latest time of all the trails.
	 */
	public Date getEndTime()
	{
		Date maxDate = null;
		for (Trail trail : trailMap.values())
		{
			Date currentDate = trail.getEndTime();
			// Trails with a null end time are ignored, so an empty set returns null.
			if (currentDate != null && (maxDate == null || maxDate.compareTo(currentDate) < 0))
			{
				maxDate = currentDate;
			}
		}
		return maxDate;
	}

	/**
	 * Returns the time span for the trailset. This is the difference between
	 * the start time and the end time.
	 *
	 * @return the time span for this trail.
	 */
	public long span()
	{
		// Throws NullPointerException when the set has no dated trails. The result is in
		// milliseconds.
		return getEndTime().getTime() - getStartTime().getTime();
	}

	/**
	 * Returns the locations for this trailset.
	 *
	 * @return locations the locations for this trailset.
	 */
	public Nodeset getLocations()
	{
		return locations;
	}

	/**
	 * Sets a new locations collection for the trailset. A trailset must track
	 * the same locations as its component trails.
	 *
	 * @param locations the locations for the trailset.
	 */
	public void setLocations(Nodeset locations)
	{
		this.locations = locations;
	}

	/**
	 * Returns the ID of this trailset.
	 *
	 * @return the ID of this trailset.
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Sets the ID of this trailset.
	 *
	 * @param id the new ID of the trailset.
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Returns the subjects being tracked by this trailset.
	 *
	 * @return the subjects being tracked by this trailset.
	 */
	public Nodeset getSubjects()
	{
		return subjects;
	}

	/**
	 * Sets the set of subjects being tracked by this trailset.
	 *
	 * @param subjects a new set of subjects for this trailset.
	 */
	public void setSubjects(Nodeset subjects)
	{
		this.subjects = subjects;
	}

	/**
	 * Return true of the specified node is tracked; false otherwise.
	 * @param node a subject in the trail cluster.
	 * @return true of the specified node is tracked; false otherwise.
	 */
	public boolean hasTrail(OrgNode node)
	{
		return trailMap.containsKey(node);
	}

	/**
	 * Returns the trail corresponding to the specified subject.
	 * @param node the cluster subject whose trail is returned.
	 * @return the trail corresponding to the specified subject.
	 */
	public Trail getTrail(OrgNode node)
	{
		return trailMap.get(node);
	}

	/**
	 * Returns the trails in this trail cluster.
	 *
	 * @return the trails in this trail cluster.
	 */
	public Collection<Trail> getTrails()
	{
		return trailMap.values();
	}

	/**
	 * Adds the specified trail to this collection. The trail must have a location set
	 * that matches the location set of this collection, and its subject must be in
	 * the subject set of this trail cluster.
	 *
	 * @param trail the trail to be added to the collection.
	 * @return the previous trail in the collection with the specified subject, if
	 * any.
	 */
	public Trail putTrail(Trail trail)
	{
		if (!subjects.containsNode(trail.subject))
		{
			throw new IllegalArgumentException(
				"Trail subject must be in subjects nodeset.");
		}

		// Compared by identity, not equality. The trail must hold the very same Nodeset instance.
		if (locations != trail.locations)
		{
			throw new IllegalArgumentException(
				"TrailSet and Trail locations nodeset must match.");
		}

		return trailMap.put(trail.subject, trail);
	}

	/**
	 * Removes the trail corresponding to the specified subject from this trailset.
	 *
	 * @param subject the subject whose trail is to be removed from the cluster.
	 * @return the removed trail for the subject; null, if the subject was untracked.
	 */
	public Trail remove(OrgNode subject)
	{
		return trailMap.remove(subject);
	}

	/**
	 * Removes the specified trail from the cluster.
	 *
	 * @param trail the trail cluster to be removed.
	 * @return the removed trail for the subject; null, if the subject was untracked.
	 */
	public Trail remove(Trail trail)
	{
		return trailMap.remove(trail.getSubject());
	}

	/**
	 * Returns the number of trails in the cluster.
	 * @return the number of trails in the cluster.
	 */
	public int size()
	{
		return trailMap.size();
	}

	/**
	 * Returns the collection of trails in this cluster.
	 * @return the collection of trails in this cluster.
	 */
	public Collection<Trail> trails()
	{
		return trailMap.values();
	}

	/**
	 * Returns a String representation of this trailset.
	 *
	 * A string describing this trail.
	 */
	@Override
	public String toString()
	{
		return "<TrailSet \"" + id + "\": " + subjects.getId() + ", "
				+ locations.getId() + ">";
	}

	/**
	 * @param id        the ID for this trail cluster.
	 * @param subjects  the applicable cluster subjects.
	 * @param locations the applicable locations.
	 */
	public TrailSet(String id, Nodeset subjects, Nodeset locations)
	{
		this.id = id;
		this.subjects = subjects;
		this.locations = locations;
		trailMap = new TreeMap<OrgNode, Trail>();
	}

	/**
	 * This constructor creates an empty trailset.
	 */
	public TrailSet()
	{
		// Subjects and locations here are new nodesets with no meta-matrix behind them.
		this("empty", new Nodeset("subjects", "Subject", null), new Nodeset(
			"locations", "Location", null));
	}

	/**
	 * This constructor builds a trail cluster from per-day sets of locations.
	 * Each day is one day after the previous one, starting at the date of the
	 * meta-network (or now, if it has none). Segments connect every location
	 * of a subject on one day to every location of that subject on the next day.
     *
	 * @param setsByDay       for each day, a list of location sets, one per subject.
	 * @param mm              the meta-network providing the location nodeset.
	 * @param uniqueSessionId the ID of the created subjects nodeset.
	 */
	public TrailSet(Map<Integer,List<Set<OrgNode>>> setsByDay, MetaMatrix mm, String uniqueSessionId)
	{
		this.trailMap = new TreeMap<OrgNode, Trail>();
		this.id = "Simulation_Trail";

		subjects = new Nodeset(uniqueSessionId, "resource", mm);
		// Locations are copied from the first nodeset of the meta-network.
		locations = new Nodeset(mm.getNodeset(0), mm);

		Date runDate;
		if((runDate = mm.getDate())==null) {
			runDate = new Date();
		}

		java.util.List<Date> dateList = new ArrayList<Date>();

		// Days are read by key 0 to size-1, so keys outside that range are never visited. Missing
		// days still advance the date by one day.
		for(int i = 0;i < setsByDay.size(); i++) {
			List<Set<OrgNode>> locationSet = setsByDay.get(i);

			// Only days that have data get a date, so segments skip over empty days and link the
			// nearest days that have data.
			if(locationSet!=null)
				dateList.add(runDate);

			for(int subject = 0; locationSet != null && subject < locationSet.size(); subject++) {

				Set<OrgNode> nodes = locationSet.get(subject);

				// Subjects are named by their index in the day's list, "0", "1", and so on, so the
				// same position on different days is the same subject.
				OrgNode newSubject = subjects.getNode(""+subject);
				if(newSubject==null) {
					newSubject = subjects.createNode(""+subject);
				}
				for(OrgNode locationNode: nodes) {
					OrgNode node = locations.getNode(locationNode.getId());
					if (node == null) {
						node = locations.copyNode(locationNode);
					}

					Trail trail = getOrCreateTrail(newSubject);

					Waypoint waypoint = new Waypoint(newSubject, node, runDate);
					waypoint.setWeight(1);
					trail.addWaypoint(waypoint);
				}
			}
			Calendar cal = new GregorianCalendar();
			cal.setTime(runDate);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			runDate = cal.getTime();
		}

		// Segments link every waypoint on one date to every waypoint on the next date that has
		// data. For example, 2 locations followed by 3 locations give 6 segments.
		for(Trail trail : this.trailMap.values()) {
			List<Waypoint> lastPoints = null;

			for(Date date : dateList) {
				List<Waypoint> points = trail.multiplePointsMap.get(date);
				// A date with no points for this trail leaves lastPoints as null, so no segment
				// bridges that gap.
				if(lastPoints!=null&&points!=null) {
					for(int j = 0; j < lastPoints.size(); j++) {
						for(int k = 0; k < points.size(); k++) {
							Waypoint end = points.get(k);
							Segment newSegment = new Segment(trail.getSubject(),
									lastPoints.get(j).getLocation(), lastPoints.get(j).getTime(), 
									end.getLocation(), end.getTime());
							trail.addSegment(newSegment);
						}
					}
				}
				lastPoints = points;
			}
		}
	}



	/**
	 * Assumes a non-empty list of graphs and takes the node classes and id from the first graph.
	 * Each graph's meta-matrix date stamps its links.
	 */
	public void init(List<Graph> graphList)
	{
		Graph aGraph = graphList.get(0);
		this.trailMap = new TreeMap<OrgNode, Trail>();
		this.id = graphList.get(0).getId() + "_trail";

		MetaMatrix mm = new MetaMatrix();

		subjects = mm.getOrCreateNodeClass(aGraph.getSourceNodeClass().getId(),
				aGraph.getSourceNodeClass().getType());
		locations = mm.getOrCreateNodeClass(aGraph.getTargetNodeClass().getId(),
				aGraph.getTargetNodeClass().getType());

		java.util.List<Date> dateList = new ArrayList<Date>();

		for(Graph graph : graphList) {
			Date date = graph.getMetaMatrix().getDate();
			dateList.add(date);
			for (Edge edge : graph.getLinks()) {
				OrgNode sourceNode = edge.getSourceNode();
				OrgNode targetNode = edge.getTargetNode();
				OrgNode newSubject = subjects.getNode(sourceNode.getId());
				if (newSubject == null) {
					newSubject = subjects.createNode(sourceNode.getId(), sourceNode.getTitle());
				}
				OrgNode newLocation = locations.getNode(targetNode.getId());
				if (newLocation == null) {
					newLocation = locations.createNode(targetNode.getId(), targetNode.getTitle());
				}

				Trail trail = getOrCreateTrail(newSubject);

				Waypoint waypoint = new Waypoint(newSubject, newLocation, date);

				waypoint.setWeight(edge.getValue());

				trail.addWaypoint(waypoint);
			}
		}
		// Sorted so that segments follow time order, whatever order the graphs came in.
		Collections.sort(dateList);

		for(Trail trail : this.trailMap.values()) {
			List<Waypoint> lastPoints = null;
			for(Date date : dateList) {
				List<Waypoint> points = trail.multiplePointsMap.get(date);
				if(lastPoints!=null&&points!=null) {
					for(int j = 0; j < lastPoints.size(); j++) {
						for(int k = 0; k < points.size(); k++) {
							Waypoint end = points.get(k);
							Segment newSegment = new Segment(trail.getSubject(),
									lastPoints.get(j).getLocation(), lastPoints.get(j).getTime(), 
									end.getLocation(), end.getTime());
							trail.addSegment(newSegment);
						}
					}
				}
				lastPoints = points;
			}
		}
	}

	/**
	 * This constructor builds a trail cluster from the given graph over all
	 * dates of the dynamic meta-network of the graph's meta-network.
	 *
	 * @param graph the graph whose source nodes are the subjects and whose
	 *              target nodes are the locations of the trails.
	 */
	public TrailSet(Graph graph)
	{
		// We want to get the dynamic meta matrix of the initial matrix
		this(graph.getMetaMatrix().getDynamicMetaMatrix(), graph, graph.getMetaMatrix().getDynamicMetaMatrix().getAllDatesList());
	}

	/**
	 * This constructor attempts to produce a reasonable trail cluster from 
	 * the states of one graph over the selected dates of a dynamic
	 * meta-network. The location of the subject in the next state must 
	 * be included in the link from the subject to that node. These states 
	 * are converted to a fully-connected trail from the 
	 * subject location in one state to the subject location in the next state.
	 * 
	 * The type of graph will decide which subjects and locations will
	 * participate in this trail.
	 *
	 * @param dynaMM        the dynamic meta-network providing the states.
	 * @param graph         the graph whose states build the trail.
	 * @param selectedDates the dates of the states to use.
	 */
	public TrailSet(final DynamicMetaNetwork dynaMM, final Graph graph, final Collection<Date> selectedDates)
	{
		this.trailMap = new TreeMap<OrgNode, Trail>();
		this.id = graph.getId() + "_trail";

		subjects = new Nodeset(graph.getSourceNodeClass(), graph.getMetaMatrix());
		locations = new Nodeset(graph.getTargetNodeClass(), graph.getMetaMatrix());

		this.dynaMM = dynaMM;
		
		Map<String,String> titles = new HashMap<String,String>();

		// previousDate tracks the last delta or keyframe date that was processed.
		Date previousDate = null;
		// One wall-clock base is shared by all time-period dates. Index i is added in
		// milliseconds, so period i maps to curTime + i and keeps its order.
		long curTime = new Date().getTime();
		int i = 0;
		int previousIndex = 0;
		for(Date date : selectedDates)
		{
			if(dynaMM.isDeltaDate(date))
			{
				IDeltaMetaNetwork deltaMM = dynaMM.getDeltaMetaNetwork(date);
				IDeltaNetwork deltaNet = null;
				try
				{	
					deltaNet = deltaMM.getNetwork(graph.getId());
				}
				catch (Exception e)
				{
					e.printStackTrace(); // Something is wrong
				}
				// The skip happens before i++, so skipped dates do not advance the index. Later
				// time-period dates therefore reuse lower offsets.
				if(deltaNet == null) continue;
				
				for(IDeltaNode node : deltaMM.getNodeClass(deltaNet.getSourceNodeClass().getId()).getNodeList()) // get all the titles
				{
					DeltaNode dnode = (DeltaNode)node;
					if(dnode.getTitle() != null)
						titles.put(dnode.getId(), dnode.getTitle());
				}
				for(IDeltaNode node : deltaMM.getNodeClass(deltaNet.getTargetNodeClass().getId()).getNodeList()) // get all the titles
				{
					if(node.getTitle() != null)
						titles.put(node.getId(), node.getTitle());
				}
				
				/* Add all the links */
				for(IDeltaLink link : deltaNet.getLinks())
				{
					DeltaNode sourceNode = (DeltaNode)link.getSourceNode();
					DeltaNode targetNode = (DeltaNode)link.getTargetNode();
					
					// Titles are taken from the title map collected so far, so a node with no
					// known title gets null.
					sourceNode.setTitle(titles.get(sourceNode.getId()));
					targetNode.setTitle(titles.get(targetNode.getId()));
					
					Operation op = link.getOperation();
					if(op == Operation.ADD || op == Operation.REMOVE)
					{
						OrgNode newSubject = subjects.getNode(sourceNode.getId());
						if (newSubject == null)
						{
							newSubject = subjects.createNode(sourceNode.getId(), sourceNode.getTitle());
						}
						if((sourceNode.getOperation() == Operation.MODIFY || sourceNode.getOperation() == Operation.ADD))
							copyProperties(sourceNode.getPropertyList(), newSubject);
						
						OrgNode newLocation = locations.getNode(targetNode.getId());
						if (newLocation == null)
						{
							newLocation = locations.createNode(targetNode.getId(), targetNode.getTitle());
						}
						if((targetNode.getOperation() == Operation.MODIFY || targetNode.getOperation() == Operation.ADD))
							copyProperties(targetNode.getPropertyList(), newLocation);
						
						Trail trail = getOrCreateTrail(newSubject);

						if(op == Operation.ADD)
						{		
							boolean isTimePeriodMode = false;
							if(date instanceof MetaDate && ((MetaDate)date).isTimePeriodMode())
								isTimePeriodMode = true;
							
							Waypoint waypoint;
							if(isTimePeriodMode) 
							{
								// Map the index to the current date.
								Date trueDate = new Date(curTime + i);
								waypoint = new Waypoint(newSubject, newLocation, trueDate);
							}
							else waypoint = new Waypoint(newSubject, newLocation, date);
							waypoint.setWeight(link.getValue());
							trail.addWaypoint(waypoint);
						}
						else if(op == Operation.REMOVE && previousDate != null) // Remove link
						{
							boolean isTimePeriodMode = false;
							if(previousDate instanceof MetaDate && ((MetaDate)previousDate).isTimePeriodMode())
								isTimePeriodMode = true;
							
							Waypoint waypoint;
							if(isTimePeriodMode) 
							{
								// Map the previous index to its date.
								Date trueDate = new Date(curTime + previousIndex);
								waypoint = new Waypoint(newSubject, newLocation, trueDate);
							}
							else waypoint = new Waypoint(newSubject, newLocation, previousDate);
							// In time-period mode the waypoint above uses the previous period's index.
							
							waypoint.setWeight(link.getValue());
							trail.addWaypoint(waypoint);
						}
					}
				}
				previousDate = date;
				previousIndex = i;
			}
			else if(dynaMM.isKeyframeDate(date))
			{
				final MetaMatrix mm = dynaMM.getKeyframeMetaNetwork(date);
				final Graph targetGraph = mm.getGraph(graph.getId());
				// This skip also happens before i++, as with the delta case.
				if(targetGraph == null) continue;
				
				for (OrgNode node : mm.getAllNodesList()) titles.put(node.getId(), node.getTitle());
				
				for (Edge edge : targetGraph.getLinks())
				{
					final OrgNode sourceNode = edge.getSourceNode();
					final OrgNode targetNode = edge.getTargetNode();
					OrgNode newSubject = subjects.getNode(sourceNode.getId());
					if (newSubject == null)
					{
						newSubject = subjects.copyNode(sourceNode);
					}
					OrgNode newLocation = locations.getNode(targetNode.getId());
					if (newLocation == null)
					{
						newLocation = locations.copyNode(targetNode);
					}
					Trail trail = getOrCreateTrail(newSubject);

					boolean isTimePeriodMode = false;
					if(date instanceof MetaDate && ((MetaDate)date).isTimePeriodMode())
						isTimePeriodMode = true;
					
					Waypoint waypoint;
					if(isTimePeriodMode) 
					{
						// Map the index to the current date.
						Date trueDate = new Date(curTime + i);
						waypoint = new Waypoint(newSubject, newLocation, trueDate);
					}
					else waypoint = new Waypoint(newSubject, newLocation, date);
					
					waypoint.setWeight(edge.getValue());
					trail.addWaypoint(waypoint);
					
				}
				previousDate = date;
				previousIndex = i;
			}
			i++;
		}

		for(Trail trail : this.trailMap.values()) 
		{
			List<Waypoint> lastPoints = null;
			// This iterates the trail's own dates rather than the selected dates, so it relies on
			// the key order of multiplePointsMap to follow time.
			for(Date date : trail.multiplePointsMap.keySet())
			{
				final List<Waypoint> points = trail.multiplePointsMap.get(date);
				if(lastPoints != null)
				{
					for (int j = 0; j < lastPoints.size(); j++)
					{
						for (int k = 0; k < points.size(); k++)
						{
							final Waypoint end = points.get(k);
							Segment newSegment = new Segment(trail.getSubject(),
									lastPoints.get(j).getLocation(), lastPoints.get(j).getTime(),
									end.getLocation(), end.getTime());
							trail.addSegment(newSegment);
						}
					}
				}
				lastPoints = points;
			}
		}
	}
	
	/**
	 * Copies every value of every property onto the target. The type comes from the target's own
	 * identity when it knows the id, and otherwise from the source's identity.
	 */
	private void copyProperties(List<? extends IProperty> originalProperties, PropertyContainer targetContainer)
	{
		for(IProperty originalProperty : originalProperties)
		{
			IPropertyIdentity originalPi = originalProperty.getIdentity();
			for(String propValue : originalProperty.getValues()) // For every one of the values of the original node
			{
				String type;
				try
				{
					type = targetContainer.getPropertyIdentityContainer() // Check if the targetContainer knows the property
							.getPropertyIdentity(originalPi.getId()).getType().getTagName();
				}
				catch (Exception e) // Target property container could be a nodeClass that didn't know about this property
				{
					type = originalPi.getType().getTagName();
				}
				targetContainer.addProperty(originalPi.getId(), type, propValue); // Update the targetContainer properties list
			}
		}
	}
}
