/*
 * Converts a set of subject trails, each an ordered series of waypoints pairing a subject with a
 * location and a time, into MetaMatrix networks. toMetaMatrix copies the trail set's subjects and
 * locations into a new matrix and then fills it with a visit graph, a transition graph and a
 * colocation graph. The other conversions build per-subject visitation nodes, per-location visit
 * counts, best-link visit chains from a dynamic network, or date-keyed deltas that move each
 * subject between locations. checkMetaMatrixForProperLocations separately copies latitude and
 * longitude onto location nodes from a reference matrix.
 */
package edu.cmu.casos.loom.convert;

import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNetwork;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class TrailSetToGraph {
	/**
	 * Name of the property in which toVisitationFrequencyMatrix stores and later reads back each
	 * location's visit count.
	 */
	public static String LocationFrequencyProperty = "Visitation Count";

	/**
	 * Each segment adds 1.0 to the directed start-to-end location link, so the link value is the
	 * number of traversals; for example, segments A→B, A→B and B→C give A→B 2 and B→C 1. The
	 * network is fetched or created, so a second call adds onto the existing counts.
	 */
	public static Graph transitionGraph(MetaMatrix mm, Nodeset subjects, Nodeset locations, TrailSet ts, boolean replaceIntervals){
		Graph g = mm.getOrCreateNetwork("Transition", locations, locations);

		for (Trail t : ts.getTrails()) {
			for (Segment s : t.getSegments(replaceIntervals)) {
				// Segments touching any location whose id starts with "SEA" at either end are left
				// out of the counts.
				if (s.getStart().getLocation().getId().startsWith("SEA") ||
						s.getEnd().getLocation().getId().startsWith("SEA"))
					continue;
				g.incrementLinkValue(s.getStart().getLocation(), s.getEnd().getLocation(), 1.0F);
			}
		}

		return g;
	}

	/**
	 * Links two subjects when one arrives at a location while the other is recorded there. All
	 * waypoints are replayed in their sorted order, and each location's current occupants are
	 * tracked as the replay goes.
	 */
	public static Graph colocationGraph(MetaMatrix mm, Nodeset subjects, Nodeset locations, TrailSet ts, boolean replaceIntervals){
		Graph g = mm.getOrCreateNetwork("Colocation", subjects, subjects);
		// The graph is undirected and each pair is checked with getLink before createEdge, so
		// every pair gets at most one edge however often they meet.
		g.setDirected(false);

		// lastPoints maps each subject to the location of its most recent waypoint, and
		// pointsAtLocation maps each location to the subjects currently counted as present there.
		Map<OrgNode, OrgNode> lastPoints = new HashMap<OrgNode,OrgNode>();
		Map<OrgNode, Set<OrgNode>> pointsAtLocation = new HashMap<OrgNode, Set<OrgNode>>();

		// Waypoints from all trails are merged in Waypoint's natural ordering; as in any TreeSet,
		// waypoints that compare equal are kept only once.
		SortedSet<Waypoint> sortedPoints = new TreeSet<Waypoint>();
		SortedSet<Waypoint> endpoints = new TreeSet<Waypoint>();
		for (Trail t: ts.getTrails()) {
			// Empty trails are skipped because lastEntry on an empty point map returns null, and
			// getValue would then fail.
			if(t.getPointMap().size() != 0){
				sortedPoints.addAll(t.getPointMap().values());
				// endpoints holds the final waypoint of each non-empty trail.
				endpoints.add(t.getPointMap().lastEntry().getValue());
			}
		}

		//Walk every trail using a top level sorted Set
		for (Waypoint w : sortedPoints) {
			//obtain the subject and location of this waypoint
			OrgNode subject = w.getSubject();
			// The subject is first removed from its previous location's occupants, so it never
			// links to itself and is not found somewhere it has left. For example, if X is at L,
			// then Y arrives at L, Y links to X; if X had moved on to M before Y arrived, no edge
			// is made.
			OrgNode location = w.getLocation();

			//if needed, remove the previous waypoint for this agent from the overall map of points
			if (lastPoints.containsKey(subject))
				pointsAtLocation.get(lastPoints.get(subject)).remove(subject);


			//Populate our trail map if this is the first time we've seen this location before
			if (!pointsAtLocation.containsKey(location))
				pointsAtLocation.put(location, new HashSet<OrgNode>());

			//walk every agent at the current location
			for (OrgNode other : pointsAtLocation.get(location))
				if (g.getLink(subject, other) == null)
					g.createEdge(subject, other);

			//If the agent has reached the endpoint of the trail there is no reason to add them to other agents for co-location events
			if(!(endpoints.contains(w))) pointsAtLocation.get(location).add(subject);

			// A subject arriving at its trail's last waypoint is not added as an occupant, but its
			// location is still recorded here; the later removal of a subject that is absent from
			// the set does nothing.
			lastPoints.put(subject, location);
		}

		return g;
	}

	/**
	 * Each segment links its subject to the segment's start location. Repeated calls to createEdge
	 * for the same pair rely on the graph to decide whether a duplicate is added.
	 */
	public static Graph visitGraph(MetaMatrix mm, Nodeset subjects, Nodeset locations, TrailSet ts, boolean replaceIntervals){
		Graph g = mm.getOrCreateNetwork("Visit", subjects, locations);

		for (Trail t : ts.getTrails())
			for (Segment s : t.getSegments(replaceIntervals))
				g.createEdge(s.getSubject(), s.getStart().getLocation());

		return g;
	}

	/**
	 * For each nodeset in trails whose type equals "Location" (ignoring case), copies latitude and
	 * longitude from the matching node in locations. A value that is already present is
	 * overwritten, and a missing one is added.
	 */
	public static void checkMetaMatrixForProperLocations(MetaMatrix trails, MetaMatrix locations){

		//Attach the geo data to the locations
		for (Nodeset ns : (List<Nodeset>) (List) trails.getNodesets())
			if (ns.getType().equalsIgnoreCase("Location"))
				for (OrgNode node : (Iterable<OrgNode>) (Iterable) ns.getNodes()) {
					// Nodes with no counterpart in the reference matrix keep their current
					// coordinates.
					if (locations.getMatchingNode(node) == null)
						continue;
					IProperty lat = node.getProperty("latitude");
					IProperty latProp = locations.getMatchingNode(node).getProperty("latitude");
					if (latProp != null) {
						IPropertyIdentity.Type latType;
						try {
							// The property type is taken from the node's own identity container;
							// if that lookup throws for any reason, the type of the source
							// property's identity is used.
							latType = node.getPropertyIdentityContainer().getPropertyIdentity(latProp.getName()).getType();
						} catch (Exception e) {
							latType = latProp.getIdentity().getType();
						}
						if (lat == null)
							node.addProperty(latProp.getName(), latType, latProp.getValue());
						else
							lat.setValue(latProp.getValue());
					}

					IProperty lon = node.getProperty("longitude");
					IProperty lonProp = locations.getMatchingNode(node).getProperty("longitude");
					if (lonProp != null) {
						IPropertyIdentity.Type lonType;
						try {
							lonType = node.getPropertyIdentityContainer().getPropertyIdentity(lonProp.getName()).getType();
						} catch (Exception e) {
							lonType = lonProp.getIdentity().getType();
						}
						if (lon == null)
							node.addProperty(lonProp.getName(), lonType, lonProp.getValue());
						else
							lon.setValue(lonProp.getValue());
					}
				}
	}

	/**
	 * Counts waypoint visits per location across all trails and builds a transition network from
	 * the same nodes. Every location goes into the one nodeset named after the container of the
	 * first waypoint's location.
	 */
	public static MetaMatrix toVisitationFrequencyMatrix(List<Trail> trails, boolean replaceIntervals) {
		MetaMatrix frequencyMatrix = new MetaMatrix("Trails Visitation Frequency Matrix");



		Nodeset locations = null;
		Set<Date> times = new HashSet<Date>();
		for (Trail trail : trails)
			for (Map.Entry<Date,Waypoint> wp : trail.getPointMap().entrySet()) {
				Waypoint point = wp.getValue();
				times.add(point.getTime());
				OrgNode loc = point.getLocation();

				if (locations == null)
					locations = frequencyMatrix.getOrCreateNodeset(loc.getContainer().getId(), loc.getContainer().getType());

				OrgNode visitCount = locations.getOrCreateNode(loc.getId(), loc.getTitle());

				// The count is stored as text, starting at "1" and parsed and incremented on each
				// further visit; three waypoints at one location across any trails give "3".
				IProperty count = visitCount.getProperty(LocationFrequencyProperty);
				if (count == null) {
					visitCount.addProperty(LocationFrequencyProperty, IPropertyIdentity.Type.NUMBER, "1");
				} else {
					int value = Integer.parseInt(count.getValue());
					value++;
					count.setValue(value+"");
				}
			}

		//graph of location to location movements
		Graph edges = frequencyMatrix.getOrCreateNetwork("Transitions", locations, locations);

		// Segment endpoints are looked up by id in the new nodeset, so each transition adds 1.0
		// between the copied nodes rather than the originals.
		for (Trail trail : trails)
			for (Segment segment : trail.getSegments(replaceIntervals))
				edges.incrementLinkValue(locations.getNode(segment.getStart().getLocation().getId()), locations.getNode(segment.getEnd().getLocation().getId()), 1.0F);


		return frequencyMatrix;
	}

	/**
	 * For each date of the dynamic network, takes every known source node, finds its strongest
	 * link in the graph with locationGraph's id and records it as a dated visit. Consecutive
	 * visits of the same source are chained in that source's trail graph.
	 */
	public static MetaMatrix toMetaMatrixThorough(DynamicMetaNetwork dmn, Graph locationGraph) {
		MetaMatrix metaMatrix = new MetaMatrix("Trails");
		Set<String> originNodes = new HashSet<String>();
		Nodeset targets = metaMatrix.getOrCreateNodeset(locationGraph.getTargetNodeset().getId(), locationGraph.getTargetNodeset().getId());

		Map<String, OrgNode> lastNodeVisited = new HashMap<String, OrgNode>();

		List<Date> times = (List<Date>) (List) dmn.getAllDatesList();
		for (Date d : times) {
			MetaMatrix mm = dmn.getOrCreateMetaMatrix(d);

			Nodeset sources = mm.getNodeset(locationGraph.getSourceNodeset().getId());
			for (OrgNode sourceNode : (Iterable<OrgNode>) (Iterable) sources.getNodes()) {
				// originNodes accumulates across dates, so each source's nodeset and network are
				// created only once, while sources first seen on earlier dates are still processed
				// on later ones.
				if (originNodes.contains(sourceNode.getId()))
					continue;

				originNodes.add(sourceNode.getId());

				Nodeset s = metaMatrix.getOrCreateNodeset(sourceNode.getId(), sourceNode.getContainer().getType());
				String graphName = sourceNode.getId() + " x " + targets.getId();
				Graph sng = metaMatrix.getOrCreateNetwork(graphName, s, targets);
			}

			for (String id : originNodes) {
				OrgNode source = mm.getNode(locationGraph.getSourceNodeset().getId(), id);
				Graph sourceGraph = mm.getGraph(locationGraph.getId());

				// Sources that are absent on this date, or dates whose snapshot lacks the graph,
				// produce no visit.
				if (source == null || sourceGraph == null) continue;

				Nodeset targetsInMM = mm.getNodeset(locationGraph.getTargetNodeset().getId());
				// Float.MIN_VALUE is the smallest positive float, so links of zero or negative
				// value are never chosen. The comparison is strict, so on a tie the first target
				// found wins; values 2, 5 and 5 select the first 5. A target whose id is "nanuque"
				// (ignoring case) is never selected.
				Float maxValue = Float.MIN_VALUE;
				Edge maxEdge = null;

				for (OrgNode n : (Iterable<OrgNode>) (Iterable) targetsInMM.getNodes()) {
					Edge e = sourceGraph.getLink(source, n);

					if (e != null && e.getValue() > maxValue && !n.getId().equalsIgnoreCase("nanuque")) {
						maxValue = e.getValue();
						maxEdge = e;
					}
				}

				if (maxEdge != null) {

					OrgNode visitTarget = metaMatrix.getNodeset(locationGraph.getTargetNodeset().getId()).getOrCreateNode(maxEdge.getTargetId(), maxEdge.getTargetNode().getTitle());
					visitTarget.copyProperties(maxEdge.getTargetNode());

					// The visit node's id joins the source id with the snapshot date, giving one
					// visit node per source per date.
					OrgNode visitSource = metaMatrix.getNodeset(id).getOrCreateNode(id + " " + mm.getDate(), source.getTitle() + " " + mm.getDate());
					String graphName = id + " x " + targets.getId();
					Graph sng = metaMatrix.getGraph(graphName);
					sng.createEdge(visitSource, visitTarget);

					//add edge between source nodes for trail information
					OrgNode lastNode = lastNodeVisited.get(id);
					// A source's first visit has no predecessor; each later visit is linked from
					// the visit recorded before it.
					if (lastNode != null) {
						String trailGraphID = id + " trail";
						Graph trailGraph = metaMatrix.getOrCreateNetwork(trailGraphID, metaMatrix.getNodeset(id), metaMatrix.getNodeset((id)));
						trailGraph.createEdge(lastNode, visitSource);
					}
					lastNodeVisited.put(id, visitSource);
				}
			}
		}
		return metaMatrix;

	}


	/**
	 * Builds, per subject, a nodeset of visitation nodes, one per waypoint, linked to the visited
	 * location, plus a trail graph linking the visitations at each segment's two ends. If copying
	 * locations throws DuplicateNodesetException, locations stays null.
	 */
	public static MetaMatrix toMetaMatrixThorough(TrailSet ts, boolean replaceIntervals) {
		MetaMatrix mm = new MetaMatrix();

		Nodeset locations = null;
		try {
			locations = mm.copyNodeset(ts.getLocations());
			locations.setType("Location");
		} catch (DuplicateNodesetException e) {
		}

		// Visitation titles show the waypoint time to the minute in year/month/day hour:minute
		// form.
		Format dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

		for (Trail trail : ts.getTrails()) {
			OrgNode subject = trail.getSubject();
			Nodeset subjectNodeset = mm.getOrCreateNodeset(subject.getTitle(), subject.getContainer().getType());
			Graph g = mm.getOrCreateNetwork(subject.getTitle() + " locations", subjectNodeset, locations);
			// Create the nodes for each location visited
			for (Map.Entry<Date, Waypoint> wp : trail.getPointMap().entrySet()) {

				OrgNode location = wp.getValue().getLocation();
				// The location is swapped for its copy in this matrix, so the edge connects nodes
				// that belong to mm.
				location = mm.getMatchingNode(location);
				// The node id is the subject id concatenated with the map key's Date string.
				OrgNode visitation = subjectNodeset.getOrCreateNode(subject.getId()+wp.getKey(),  subject.getTitle() + " " + dateFormat.format(wp.getKey()));
				g.createEdge(visitation, location);
			}

			// Add the edges between the trails that were traversed
			Graph tg = mm.getOrCreateNetwork(subject.getTitle() + " trail", subjectNodeset, subjectNodeset);
			for (Segment s : trail.getSegments(replaceIntervals)) {
				Waypoint start = s.getStart();
				// The lookup rebuilds the id from the waypoint's own time, so it finds the node
				// only when that time equals the point map key used when the node was created.
				OrgNode startLocation = subjectNodeset.getNode(subject.getId() + start.getTime());
				Waypoint end = s.getEnd();
				OrgNode endLocation = subjectNodeset.getNode(subject.getId() + end.getTime());

				boolean newEdge = DynamicOperation.ADD == tg.createEdge(startLocation, endLocation, 1.0F);
				if (newEdge) {
					Edge e = tg.getLink(startLocation, endLocation);
				}
			}
		}

		return mm;
	}

	/**
	 * Copies the trail set's subjects and locations into a new matrix and builds the visit,
	 * transition and colocation graphs over them. The matrix also records the source id and
	 * whether interval replacement was used.
	 */
	public static MetaMatrix toMetaMatrix(TrailSet ts, boolean replaceIntervals) {
		MetaMatrix mm = new MetaMatrix();
		mm.setId(ts.getId());

		//Add meta information about the metamatrix
		mm.addProperty("_TimeSetToGraph_source", IPropertyIdentity.Type.CATEGORY_TEXT, ts.getId());
		// replaceIntervals is stored as the text "true" or "false".
		mm.addProperty("_TimeSetToGraph_includeInferred", IPropertyIdentity.Type.CATEGORY_TEXT, Boolean.toString(replaceIntervals));

		mm.setId(ts.getId());

		//Add meta information about the metamatrix
		mm.addProperty("_TimeSetToGraph_source", IPropertyIdentity.Type.CATEGORY_TEXT, ts.getId());
		mm.addProperty("_TimeSetToGraph_includeInferred", IPropertyIdentity.Type.CATEGORY_TEXT, Boolean.toString(replaceIntervals));


		try {
			// The copied nodesets must exist before the graph builders run, because each builder
			// creates its network over them. A DuplicateNodesetException leaves the matrix without
			// these graphs.
			Nodeset subjects = mm.copyNodeset(ts.getSubjects());
			Nodeset locations = mm.copyNodeset(ts.getLocations());
			locations.setType("Location");

			visitGraph(mm, subjects, locations, ts, replaceIntervals);
			transitionGraph(mm, subjects, locations, ts, replaceIntervals);
			colocationGraph(mm, subjects, locations, ts, replaceIntervals);
		} catch (DuplicateNodesetException e) {
			// There should never be a duplicate nodeset in a TrailSet, but check anyway to avoid unpleasant exception handling when it happens...
		}


		return mm;
	}

	/**
	 * Returns a dynamic network whose keyframe holds the copied subjects and locations and an
	 * empty trailGraph, followed by one delta per waypoint time. Each waypoint removes the
	 * subject's link to its previous location and adds a link to the new one, so the network at a
	 * date shows where each subject is.
	 */
	public DynamicMetaNetwork dynamicMetaNetwork(TrailSet trailSet) throws DuplicateNodesetException {

		DynamicMetaNetwork dmn = new DynamicMetaNetwork();

		MetaMatrix metaMatrix = new MetaMatrix(trailSet.getId());
		Nodeset locations = metaMatrix.copyNodeset(trailSet.getLocations());
		Nodeset trailers = metaMatrix.copyNodeset(trailSet.getSubjects());
		try {
			metaMatrix.createGraph("trailGraph", trailers, locations);
		} catch (DuplicateGraphException e) {
			e.printStackTrace();
		}

		metaMatrix.setDate(null);
		dmn.setId(metaMatrix.getId());
		dmn.addKeyframe(metaMatrix);

		dmn.setMetaMatrixEmulation(false);


		String prevDate = null;
		OrgNode lastLocation = null;
		String trailSetId = trailSet.getId();
		DeltaMetaNetwork currentDelta = null;

		Date now = null;

		for (Trail trail : trailSet.getTrails()) {

			// Resetting per trail makes each subject's first waypoint only add a link, with
			// nothing removed.
			lastLocation = null;

			OrgNode trailer = trail.getSubject();
			Waypoint nextPoint = null;

			for (Waypoint point : trail.getPointMap().values()) {
				now = point.getTime();

				OrgNode nextLocation = point.getLocation();


				// Deltas are looked up by date across all trails, so subjects with waypoints at
				// the same time share one delta. Every new delta gets the same id, the trail set
				// id plus "-in".
				if (dmn.isDeltaDate(now)) {
					currentDelta = (DeltaMetaNetwork) dmn.getDeltaMetaNetwork(now);
				} else {
					currentDelta = new DeltaMetaNetwork(trailSetId + "-in", dmn);
					currentDelta.setDate(now);
					dmn.addDelta(currentDelta);
				}


				// These are fetched or created with MODIFY, so later waypoints at the same date
				// reuse the nodeset and network deltas already in this delta.
				DeltaNodeset locationsDelta = currentDelta.getOrCreateNodeClass(locations.getId(), "location", DynamicOperation.MODIFY);
				DeltaNodeset trailersDelta = currentDelta.getOrCreateNodeClass(trailers.getId(), "agent", DynamicOperation.MODIFY);
				DeltaNetwork atDelta = currentDelta.getOrCreateNetwork("trailGraph", trailersDelta, locationsDelta, DynamicOperation.MODIFY);

				if (lastLocation != null) {
					currentDelta.createLink(atDelta, "" + trailer.getId(), "" + lastLocation.getId(), "1.0", DynamicOperation.REMOVE);
				}


				currentDelta.createLink(atDelta, "" + trailer.getId(), "" + nextLocation.getId(), "1.0", DynamicOperation.ADD);

				lastLocation = nextLocation;
			}
		}

		return dmn;
	}

}
