/*
 * Builds and holds one trail per subject node, recording where each subject was seen over time.
 * Three constructors read a simulation flow map, a list of keyframe graphs, or a dynamic
 * meta-network into fresh subject and location nodesets. For each observed subject-location pair
 * they add a weighted waypoint through getOrCreateTrail, then link waypoints of consecutive dates
 * into segments. Trails live in a TreeMap keyed by subject, so iteration follows the subjects'
 * natural ordering. The accessors derive the overall time range and the visited locations from
 * these trails.
 */
package edu.cmu.casos.loom.model;

import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNetwork;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * TrailSet = {Subjects, Locations, [t1,..,tn]}
 * Generated from networks whose sourceNodeset corresponds to subjects and whose targetNodeset
 * corresponds to locations (source = subject, target = location).
 */
public class TrailSet {

	/**
	 * Null for every constructor except the one taking a DynamicMetaNetwork.
	 */
	private final DynamicMetaNetwork dynamicMetaNetwork;

	private final String id;
	private final Nodeset subjects; // source
	private final Nodeset locations; // target

	/**
	 * Keyed by subject node, so there is at most one trail per subject; putting a second trail for
	 * the same subject replaces the first.
	 */
	private final TreeMap<OrgNode, Trail> trailMap = new TreeMap<OrgNode, Trail>();

	/**
	 * Builds new trails on this set's own locations nodeset so the reference check in putTrail
	 * passes. The constructors rely on this to gather all waypoints of one subject into a single
	 * trail.
	 */
	public Trail getOrCreateTrail(OrgNode subjectNode) {
		if (trailMap.containsKey(subjectNode)) {
			return trailMap.get(subjectNode) ;
		} else {
			Trail newTrail = new Trail(subjectNode, locations) ;
			putTrail(newTrail) ;
			return newTrail ;
		}
	}

	public DynamicMetaNetwork getDynamicMetaNetwork() {
		return dynamicMetaNetwork;
	}

	/**
	 * Unlike putTrail, this does not check the trail's locations nodeset, and it discards any
	 * replaced trail instead of returning it.
	 */
	public void addTrail(Trail trail) {
		if (!subjects.containsNode(trail.getSubject()))
			throw new IllegalArgumentException("Trail subject must be in subjects nodeset.");
		trailMap.put(trail.getSubject(), trail);
	}

	// NOTE: leaves location null.
	public Segment boundingSegment() {
		return new Segment(null, null, getStartTime(), null, getEndTime());
	}

	/**
	 * Returns the map's live key view in subject order, so later puts and removes show through it.
	 */
	public Set<OrgNode> getTrackedSubjects() {
		return this.trailMap.keySet();
	}

	/**
	 * Unions the locations of every trail into a fresh set; the result is empty when there are no
	 * trails.
	 */
	public Set<OrgNode> getVisitedLocations() {
		Set<OrgNode> locationSet = new HashSet<OrgNode>();
		for (Trail trail: this.getTrails()){
			locationSet.addAll(trail.getLocations());
		}
		return locationSet;
	}

	public Date getStartTime() {
		Date result = null;
		for (Trail trail : this.trailMap.values()) {
			Date trailTime = trail.getStartTime();
			// Trails without a start time are skipped, and the result stays null when no trail has
			// one. The earliest time wins: starts at 5 and 3 give 3.
			if (trailTime != null && ((result == null) || (result.compareTo(trailTime) > 0))) {
				result = trailTime;
			}
		}
		return result;
	}

	public Date getEndTime() {
		Date result = null;
		for (Trail trail : this.trailMap.values()) {
			Date trailTime = trail.getEndTime();
			// Mirrors getStartTime but keeps the latest end: ends at 5 and 3 give 5.
			if (trailTime != null && ((result == null) || (result.compareTo(trailTime) < 0))) {
				result = trailTime;
			}
		}
		return result;
	}

	public long span() {
		// Result is in milliseconds. It needs at least one trail with times; otherwise getEndTime
		// returns null and this throws NullPointerException.
		return getEndTime().getTime() - getStartTime().getTime();
	}

	public Nodeset getLocations() {
		return locations;
	}

	public String getId() {
		return id;
	}

	public Nodeset getSubjects() {
		return subjects;
	}

	public boolean hasTrail(OrgNode orgNode) {
		return trailMap.containsKey(orgNode);
	}

	public Trail getTrail(OrgNode orgNode) {
		return this.trailMap.get(orgNode);
	}

	public Collection<Trail> getTrails() {
		return this.trailMap.values();
	}

	public Trail putTrail(Trail trail) {
		if (!subjects.containsNode(trail.subject))
			throw new IllegalArgumentException("Trail subject must be in subjects nodeset.");
		// Compares by reference, not by id, so a trail built on an equal but separate nodeset
		// object is rejected.
		if (locations != trail.locations)
			throw new IllegalArgumentException("TrailSet and Trail locations nodeset must match.");
		// Returns the trail previously stored for this subject, or null if there was none.
		return this.trailMap.put(trail.subject, trail);
	}

	public Trail remove(Trail trail) {
		// Removes by subject, so it drops whichever trail currently holds that subject, not
		// necessarily this instance.
		return this.trailMap.remove(trail.getSubject());
	}

	public int size() {
		return this.trailMap.size();
	}

	public String toString() {
		return "<TrailSet " + "\"" + id + "\": " + subjects.getId() + ", " + locations.getId() + ">";
	}

	public TrailSet(String id, Nodeset subjects, Nodeset locations) {
		this.dynamicMetaNetwork = null; // no need to linked to a dynamic metanetwork, all info is here
		this.id = id;
		this.subjects = subjects;
		this.locations = locations;

	}

	public TrailSet() {
		this("empty", new Nodeset("subjects", NodesetType.Agent), new Nodeset("locations", NodesetType.Location));

	}

	/**
	 * Constructor needed to create Keyframe Trail from simulation Flow Dist matrix
	 * 
	 * @param flowDistMap
	 * @param flowMatrix
	 * @param locationNodeSetId
	 */
	public TrailSet(Map<Integer, List<Set<OrgNode>>> flowDistMap, MetaMatrix flowMatrix, String locationNodeSetId) {
		dynamicMetaNetwork = null; // no need to linked to a dynamic metanetwork, all info is here
		id = "Simulation_Trail";

		// Create nodesets
		MetaMatrix meta = new MetaMatrix();
		// The subjects nodeset takes the id locationNodeSetId with type resource, and its nodes
		// are named "0", "1", ... after each entry's index in a day's list. Locations mirror the
		// flow matrix's first nodeset.
		this.subjects = meta.getOrCreateNodeset(locationNodeSetId, "resource");
		this.locations = meta.getOrCreateNodeset(flowMatrix.getNodeset(0).getId(), flowMatrix.getNodeset(0).getType());

		//Initialize times to be used
		Date date = flowMatrix.getDate();
		// Without a matrix date, day 0 is the current time, and each later day falls one calendar
		// day after the one before.
		if (date == null)
			date = new Date();
		List<Date> dateList = new ArrayList<Date>();
		// Looks up keys 0 to size-1. A missing or null day adds no waypoints and no date, but the
		// date still advances one day.
		for (int day = 0; day < flowDistMap.size(); day++) {
			List<Set<OrgNode>> flowDistVector = flowDistMap.get(day);
			if (flowDistVector != null)
				dateList.add(date);

			//Populate trail waypoints
			for (int i = 0; flowDistVector != null && i < flowDistVector.size(); i++) {
				Set<OrgNode> flowDist = flowDistVector.get(i);
				OrgNode subject = subjects.getNode("" + i);
				if (subject == null) { // This should not happen in fact..
					subject = subjects.createNode("" + i);
				}

				// Every location in the entry's set becomes a waypoint at the same date with
				// weight 1, so a subject can occupy several locations at once.
				for (OrgNode oldLoc : flowDist) {
					OrgNode location = locations.getNode(oldLoc.getId());
					if (location == null) {
						location = locations.copyNode(oldLoc);
					}
					Trail trail = getOrCreateTrail(subject);
					Waypoint waypoint = new Waypoint(subject, location, date);
					waypoint.setWeight(1.);
					trail.addWaypoint(waypoint);
				}
			}
			// Advances even for empty days, so dates stay tied to day numbers: day 2 falls two
			// days after the starting date.
			Calendar c = new GregorianCalendar();
			c.setTime(date);
			c.add(Calendar.DATE, 1);
			date = c.getTime();
		}

		//adding Segments
		for (Trail trail : trailMap.values()) {
			// Joins each waypoint at one recorded date to each waypoint at the next, so 2 points
			// followed by 3 points give 6 segments.
			List<Waypoint> prevPointList = null;

			for (Date d : dateList) {
				List<Waypoint> pointList = trail.multiplePointsMap.get(d);
				if (prevPointList != null && pointList != null) {
					for (int i = 0; i < prevPointList.size(); i++) {
						for (int j = 0; j < pointList.size(); j++) {
							Waypoint p2 = pointList.get(j);
							trail.addSegment(new Segment(trail.getSubject(), prevPointList.get(i).getLocation(), prevPointList.get(i)
									.getTime(), p2.getLocation(), p2.getTime())
									);
						}
					}
				}
				// A date where this trail has no points sets this to null, so nothing links across
				// that gap.
				prevPointList = pointList;
			}
		}
	}

	/**
	 * Creates a TrailSet from multiple keyframes. It does the same thing as the constructor using a
	 * DynamicMetaNetwork, but on keyframes.
	 * 
	 * @param allKeyframes
	 */
	public TrailSet(List<Graph> allKeyframes) {

		// The set id and both nodesets come from the first keyframe only, and an empty list fails
		// in get(0).
		GraphInfo graphInfo = new GraphInfo(allKeyframes.get(0));
		dynamicMetaNetwork = null; // no need to linked to a dynamic metanetwork, all info is here
		MetaMatrix meta = new MetaMatrix();
		id = graphInfo.id + "_trail";
		subjects = graphInfo.sourceNodeset.getOrCreate(meta);
		locations = graphInfo.targetNodeset.getOrCreate(meta);
		OrgNode subject;
		OrgNode location;
		List<Date> dateList = new ArrayList<Date>();
		for (Graph graph : allKeyframes) {
			MetaDate date = graph.getMetaMatrix().getDate();
			dateList.add(date);
			for (Edge edge : (Iterable<Edge>) (Iterable) graph.getLinks()) {
				OrgNode oldSubj = edge.getSourceNode();
				OrgNode oldLoc = edge.getTargetNode();
				subject = subjects.getNode(oldSubj.getId());
				if (subject == null) {// This should not happen in fact..
					subject = subjects.createNode(oldSubj.getId(), oldSubj.getTitle());
				}

				location = locations.getNode(oldLoc.getId());
				if (location == null) {
					location = locations.createNode(oldLoc.getId(), oldLoc.getTitle());
				}
				Trail trail = getOrCreateTrail(subject);
				Waypoint waypoint = new Waypoint(subject, location, date);
				// The link value becomes the waypoint weight.
				waypoint.setWeight(edge.getValue()) ;
				trail.addWaypoint(waypoint);
			}
		}
		// Sorting makes segments run from earlier to later keyframes regardless of the list's
		// order.
		Collections.sort(dateList) ;

		// Pairs waypoints of consecutive sorted dates exactly as the flow constructor does.
		for (Trail trail : trailMap.values()) {
			List<Waypoint> prevPointList = null; 

			for (Date d : dateList) {
				List<Waypoint> pointList = trail.multiplePointsMap.get(d);
				if (prevPointList != null && pointList != null) {
					for (int i = 0; i < prevPointList.size(); i++) {
						for (int j = 0; j < pointList.size(); j++) {
							Waypoint p2 = pointList.get(j);
							trail.addSegment(new Segment(trail.getSubject(), prevPointList.get(i).getLocation(), prevPointList.get(i)
									.getTime(), p2.getLocation(), p2.getTime())
									);
						}
					}
				}
				prevPointList = pointList;
			}
		}
	}

	public TrailSet(DynamicMetaNetwork metaNetwork, GraphInfo graphInfo) {

		this.dynamicMetaNetwork = metaNetwork;
		this.id = graphInfo.id + "_trail";
		MetaMatrix meta = new MetaMatrix();

		subjects = graphInfo.sourceNodeset.getOrCreate(meta);
		locations = graphInfo.targetNodeset.getOrCreate(meta);
		OrgNode subject;
		OrgNode location;
		Date lastKeyFrame = null;
		// In time-period mode, real dates are replaced by now plus the date's index in
		// milliseconds, so waypoints keep list order: the date with index 2 gets now + 2.
		long now = new Date().getTime();
		// j advances only for dates that reach the end of the loop; the continue branches skip the
		// increment, so skipped dates take no index.
		int j = 0;
		int lastIndex = 0;
		for (Date date : (List<Date>) (List) metaNetwork.getAllDatesList()) {
			if (date == null) {
				continue;
			}
			if (metaNetwork.isDeltaDate(date)) {
				IDeltaMetaNetwork deltaMetaNetwork = metaNetwork.getDeltaMetaNetwork(date);
				IDeltaNetwork delta = (IDeltaNetwork) deltaMetaNetwork.getNetwork(graphInfo.id);
				if (null == delta)
					continue;

				for (ILink linky : (Iterable<ILink>) (Iterable) delta.getLinks()) {
					DeltaNode oldSubj = (DeltaNode) linky.getSourceNode();
					DeltaNode oldLoc = (DeltaNode) linky.getTargetNode();
					DynamicOperation operation = linky.getOperation();
					// Only ADD and REMOVE links produce waypoints; links with other operations are
					// ignored.
					if (operation == DynamicOperation.ADD || operation == DynamicOperation.REMOVE) {
						subject =  subjects.getNode(oldSubj.getId());
						if (subject == null) {// This should not happen in fact..
							subject = subjects.createNode(oldSubj.getId(), oldSubj.getTitle());
						}
						// Node properties are copied only when the delta adds or modifies that
						// node.
						if (oldSubj.getOperation() == DynamicOperation.MODIFY || oldSubj.getOperation() == DynamicOperation.ADD) {
							copyProperties(oldSubj.getProperties(), subject);
						}

						location = locations.getNode(oldLoc.getId());
						if (location == null) {
							location = locations.createNode(oldLoc.getId(), oldLoc.getTitle());
						}
						if (oldLoc.getOperation() == DynamicOperation.MODIFY || oldLoc.getOperation() == DynamicOperation.ADD) {
							copyProperties(oldLoc.getProperties(), location);
						}
						Trail trail = getOrCreateTrail(subject);
						if (operation == DynamicOperation.ADD) {
							boolean ignore = false;
							if (date instanceof MetaDate && ((MetaDate) date).isTimePeriodMode())
								ignore = true;
							Waypoint waypoint = null;
							if (ignore) {
								Date aux = new Date(now + j);
								waypoint = new Waypoint(subject, location, aux);
							}
							else {
								waypoint = new Waypoint(subject, location, date);								
							}
							waypoint.setWeight(linky.getValue()) ;
							trail.addWaypoint(waypoint);
						}
						else if (operation == DynamicOperation.REMOVE  && lastKeyFrame != null) {
							// A REMOVE is placed at the previously processed date, the last time
							// the link still held. A REMOVE before any such date is dropped by the
							// enclosing condition.
							boolean ignore = false;
							if (lastKeyFrame instanceof MetaDate && ((MetaDate) lastKeyFrame).isTimePeriodMode())
								ignore = true;
							Waypoint waypoint = null;
							if (ignore) {
								// The removal belongs to the previous period, so its index is used.
								Date aux = new Date(now + lastIndex);
								waypoint = new Waypoint(subject, location, aux);
							}
							else {
								waypoint = new Waypoint(subject, location, lastKeyFrame);
							}
							waypoint.setWeight(linky.getValue());
							trail.addWaypoint(waypoint);
						}
					}
				}
				// Both delta and keyframe dates update this, so a later REMOVE refers back to
				// whichever came last.
				lastKeyFrame = date;
				lastIndex = j;
			}
			else if (metaNetwork.isKeyframeDate(date)) {
				// A keyframe lists whole links with no operation, so every edge yields a waypoint.
				Graph graph = metaNetwork.getKeyframeMetaNetwork(date).getGraph(graphInfo.id);
				if (graph == null)
					continue;
				for (Edge edge : (Iterable<Edge>) (Iterable) graph.getLinks()) {
					OrgNode oldSubj = edge.getSourceNode();
					OrgNode oldLoc = edge.getTargetNode();
					subject = subjects.getNode(oldSubj.getId());
					// Properties are copied only for nodes created here; existing nodes keep
					// theirs.
					if (subject == null) { // This should not happen in fact..
						subject = subjects.getOrCreateNode(oldSubj.getId(), oldSubj.getTitle());
						subject.copyProperties(oldSubj);
					}

					location = locations.getNode(oldLoc.getId());
					if (location == null) {
						location = locations.getOrCreateNode(oldLoc.getId(), oldLoc.getTitle());
						location.copyProperties(oldLoc);
					}
					Trail trail = getOrCreateTrail(subject);
					boolean ignore = false;
					if (date instanceof MetaDate && ((MetaDate) date).isTimePeriodMode())
						ignore = true;
					Waypoint waypoint = null;
					if (ignore) {
						Date aux = new Date(now + j);
						waypoint = new Waypoint(subject, location, aux);
					}
					else {
						waypoint = new Waypoint(subject, location, date);
					}
					waypoint.setWeight(edge.getValue());
					trail.addWaypoint(waypoint);
				}
				lastKeyFrame = date;
				lastIndex = j;
			}
			j++;
		}

		for (Trail trail : trailMap.values()) {
			List<Waypoint> prevPointList = null;
			// Segments here follow the trail's own date keys rather than a collected date list, so
			// they go in the order multiplePointsMap iterates.
			for (Date d : trail.multiplePointsMap.keySet()) {
				List<Waypoint> pointList = trail.multiplePointsMap.get(d);
				if (prevPointList != null) {
					for (int i = 0; i < prevPointList.size(); i++) {
						for (int k = 0; k < pointList.size(); k++) {
							Waypoint p2 = pointList.get(k);
							trail.addSegment(new Segment(trail.getSubject(), prevPointList.get(i).getLocation(), prevPointList.get(i).getTime(), p2.getLocation(), p2.getTime()));
						}
					}
				}
				prevPointList = pointList;
			}
		}

	}

	/**
	 * Adds every value of each source property to the entity, reusing the type of the matching
	 * identity the entity already has. If that lookup throws, the source identity's type is used
	 * instead.
	 */
	private void copyProperties(List<? extends IProperty> properties, IPropertyContainer entity) {
		for (IProperty p : properties) {
			IPropertyIdentity iden = p.getIdentity();
			for (String v : (List<String>) (List) p.getValues()) {
				IPropertyIdentity.Type type = null;
				try {
					type = entity.getPropertyIdentityContainer().getPropertyIdentity(iden.getId()).getType();
				}
				catch (Exception e) {
					type = iden.getType(); 
				}
				entity.getOrCreateProperty(iden.getId(), type, false).addValue(v);
			}
		}
	}

}
