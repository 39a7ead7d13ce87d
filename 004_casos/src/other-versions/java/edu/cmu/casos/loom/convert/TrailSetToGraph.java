/*
 * Builds network views of a TrailSet. Visit (subject to location), transition (location to
 * location) and colocation (subject to subject) graphs are bundled by toMetaMatrix into one
 * MetaMatrix alongside the trail set's subjects and locations. toMetaMatrixThorough instead gives
 * every waypoint its own node and links those nodes along segments. dynamicMetaNetwork replays
 * waypoints as timed deltas that move each subject's location link.
 * checkMetaMatrixForProperLocations copies coordinates onto Location nodes from a reference
 * MetaMatrix.
 */
package edu.cmu.casos.loom.convert;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces;
import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Convert a TrailSet object to metamatrix graphs and a metamatrix object
 */
public class TrailSetToGraph {

    /**
     * Each segment becomes an edge from its start location to its end location and carries the
     * segment's properties. Segments that touch a location whose id begins with "SEA" are left
     * out.
     */
    public static Graph transitionGraph(TrailSet trails, boolean inferred) {
        Graph transition = new Graph("Transition", trails.getLocations(), trails.getLocations(), null);
        for (Trail trail : trails.getTrails()) {
            for (Segment seg : trail.getSegments(inferred)) {
                if (seg.getStart().getLocation().getId().startsWith("SEA")
                        || seg.getEnd().getLocation().getId().startsWith("SEA"))
                    continue;
                Edge e = transition.createEdge(seg.getStart().getLocation(), seg.getEnd().getLocation());

                for (Property p : seg.getPropertyList())
                    e.addProperty(p);

            }
        }
        return transition;
    }

    /**
     * Sweeps all waypoints in order, keeping for each location the set of subjects currently
     * there, and links an arriving subject to everyone already present. The inferred flag is not
     * read.
     */
    public static Graph colocationGraph(TrailSet trails, boolean inferred) {
        Graph coloc = new Graph("Colocation", trails.getSubjects(), trails.getSubjects(), null);
        coloc.setDirected(false);
        Map<OrgNode, OrgNode> oldLocation = new HashMap<OrgNode, OrgNode>();
        Map<OrgNode, Set<OrgNode>> byLocation = new HashMap<OrgNode, Set<OrgNode>>();
        // TreeSets order waypoints by Waypoint's own comparison and keep only one of any waypoints
        // that compare equal.
        SortedSet<Waypoint> active = new TreeSet<Waypoint>();
        SortedSet<Waypoint> lastPoint = new TreeSet<Waypoint>();
        for (Trail trail : trails.getTrails()) {
            // Empty trails are skipped, since lastEntry on them would be null.
            if (trail.getPointMap().size() == 0)
                continue;
            active.addAll(trail.getPointMap().values());
            lastPoint.add(trail.getPointMap().lastEntry().getValue());
        }

        for (Waypoint point : active) {
            OrgNode sub = point.getSubject();
            OrgNode loc = point.getLocation();

            // The subject is removed from its previous location first, so it never links to
            // itself, even when it stays in place.
            if (oldLocation.containsKey(sub))
                byLocation.get(oldLocation.get(sub)).remove(sub);

            if (!byLocation.containsKey(loc))
                byLocation.put(loc, new HashSet<OrgNode>());

            // Checking for an existing link first gives each pair one edge; for example, A at L
            // and then B at L links B to A.
            for (OrgNode neighbor : byLocation.get(loc)) {
                if (coloc.getLink(sub, neighbor) == null)
                    coloc.createEdge(sub, neighbor);
            }

            // A subject's final waypoint is not recorded as presence, so later arrivals there do
            // not link to it, while it still links to those already present.
            if (!lastPoint.contains(point)) {
                byLocation.get(loc).add(sub);
            }
            oldLocation.put(sub, loc);
        }

        return coloc;
    }

    /**
     * Each segment links its subject to both its start and end locations. Segment properties go on
     * the end edge only when both endpoints are the same location object.
     */
    public static Graph visitGraph(TrailSet trails, boolean inferred) {
        Graph visit = new Graph("Visit", trails.getSubjects(), trails.getLocations(), null);
        for (Trail trail : trails.getTrails()) {
            for (Segment seg : trail.getSegments(inferred)) {
                visit.createEdge(seg.getSubject(), seg.getStart().getLocation());
                Edge moveEdge = visit.createEdge(seg.getSubject(), seg.getEnd().getLocation());
                if (seg.getStart().getLocation() == seg.getEnd().getLocation())
                    for (Property p : seg.getPropertyList())
                        moveEdge.addProperty(p);
            }
        }
        return visit;
    }

    /**
     * Copies latitude and longitude from the matching reference node into every node of a
     * "Location" nodeset, overwriting values already there. Nodes with no match in the reference
     * are skipped.
     */
    public static void checkMetaMatrixForProperLocations(MetaMatrix input, MetaMatrix reference) {
        for (Nodeset locationSet : input.getNodesets()) {
            if (locationSet.getType().equalsIgnoreCase("Location")) {
                for (OrgNode location : locationSet.getNodeList()) {
                    OrgNode refLocation = reference.getMatchingNode(location);
                    if (refLocation == null)
                        continue;
                    Property latProp = location.getProperty("latitude");
                    Property refProp = refLocation.getProperty("latitude");
                    String type;
                    if (refProp != null) {
                        // The type tag comes from the input node's identity for that property
                        // name. If that lookup throws for any reason, the reference property's own
                        // identity type is used instead.
                        try {
                            type = location.getPropertyIdentityContainer().getPropertyIdentity(refProp.getName()).getType().getTagName();

                        } catch (Exception e) {
                            type = refProp.getIdentity().getType().getTagName();
                        }

                        if (latProp == null) {
                            location.addProperty(refProp.getName(),
                                    type,
                                    refProp.getValue());
                        }
                        else {
                            latProp.setValue(refProp.getValue());
                        }
                    }

                    Property lngProp = location.getProperty("longitude");
                    refProp = refLocation.getProperty("longitude");
                    // A reference node without longitude leaves the input's longitude as it is,
                    // although latitude may already have been updated above.
                    if (refProp == null)
                        continue;
                    try {
                        type = location.getPropertyIdentityContainer().getPropertyIdentity(refProp.getName()).getType().getTagName();

                    } catch (Exception e) {
                        type = refProp.getIdentity().getType().getTagName();
                    }

                    if (lngProp == null)
                        location.addProperty(refProp.getName(),
                                type,
                                refProp.getValue());
                    else
                        lngProp.setValue(refProp.getValue());

                }
            }
        }
    }

    /**
     * Creates one node per waypoint, titled with the subject and the time to the minute, and links
     * each to its location. A trail graph then joins these nodes along segments. Subjects that
     * share a title share a node class and both networks.
     */
    public static MetaMatrix toMetaMatrixThorough(TrailSet trails, boolean inferred) {
        MetaMatrix ml = new MetaMatrix();
        Nodeset locationSet = null;
        try {
            locationSet = trails.getLocations();
            // If adding the nodeset throws DuplicateNodesetException, locationSet is still
            // assigned and is used for the networks below.
            locationSet.setType("Location");
            ml.addNodeset(locationSet);
        } catch (DuplicateNodesetException e) {

        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        for (Trail trail : trails.getTrails()) {
            OrgNode subject = trail.getSubject();
            Nodeset subjectClass = ml.getOrCreateNodeClass(subject.getTitle(), subject.getContainer().getType());
            Graph points = ml.getOrCreateNetwork(subject.getTitle() + " locations",
                    subjectClass, locationSet);
            for (Map.Entry<Date, Waypoint> point : trail.getPointMap().entrySet()) {
                OrgNode matchingLocation = ml.getMatchingNode(point.getValue().getLocation());
                // The node id is the subject id joined to the point key's Date string; the segment
                // loop rebuilds the same string to find these nodes.
                points.createEdge(subjectClass.getOrCreateNode(subject.getId() + point.getKey(),
                        subject.getTitle() + " " + format.format(point.getKey())), matchingLocation);
            }

            Graph trailGraph = ml.getOrCreateNetwork(subject.getTitle() + " trail",
                    subjectClass, subjectClass);
            for (Segment segment : trail.getSegments(inferred)) {
                Waypoint p1, p2;
                p1 = segment.getStart();
                // The lookup uses the exact waypoint time, so a segment endpoint whose time is not
                // a point-map key has no node created here.
                OrgNode n1 = subjectClass.getNode(subject.getId() + p1.getTime());
                p2 = segment.getEnd();
                OrgNode n2 = subjectClass.getNode(subject.getId() + p2.getTime());
                // Edges have weight 1.0. The times are stored as Date.toString text tagged with
                // the DATE type.
                Edge link = trailGraph.createEdge(n1, n2, 1.0f);
                link.addProperty("Start Time", IPropertyIdentity.Type.DATE.getTagName(), p1.getTime().toString());
                link.addProperty("End Time", IPropertyIdentity.Type.DATE.getTagName(), p2.getTime().toString());
            }
        }
        return ml;
    }

    /**
     * The source id and the inferred flag are recorded as string properties on the MetaMatrix.
     */
    public static MetaMatrix toMetaMatrix(TrailSet trails, boolean inferred) {
        MetaMatrix ml = new MetaMatrix();
        ml.setId(trails.getId());
        ml.addProperty("_TimeSetToGraph_source", "string", trails.getId());
        ml.addProperty("_TimeSetToGraph_includeInferred", "string", Boolean.toString(inferred));
        ml.setId(trails.getId());
        ml.addProperty("_TimeSetToGraph_source", "string", trails.getId());
        ml.addProperty("_TimeSetToGraph_includeInferred", "string", Boolean.toString(inferred));
        // A DuplicateNodesetException silently ends this block, so any nodeset after the failing
        // one is not added.
        try {
            ml.addNodeset(trails.getSubjects());
            Nodeset locationSet = trails.getLocations();
            locationSet.setType("Location");
            ml.addNodeset(locationSet);

        } catch (DuplicateNodesetException e) {

        }
        // Graphs are added in the order visit, transition, colocation, and a
        // DuplicateGraphException silently skips the rest.
        try {
            for (Nodeset nodeset : ml.getNodesets()) {
                trace.out(nodeset.toString());
            }
            ml.addGraph(visitGraph(trails, inferred));
            ml.addGraph(transitionGraph(trails, inferred));
            ml.addGraph(colocationGraph(trails, inferred));
        } catch (DuplicateGraphException e) {

        }
        return ml;
    }

    /**
     * The keyframe holds both nodesets and an empty trailGraph. Each waypoint then becomes a
     * change in the delta for its time, so at any instant each subject is linked to its latest
     * location.
     */
    public DynamicMetaNetwork dynamicMetaNetwork(TrailSet trailset) {
        DynamicMetaNetwork dmn = new DynamicMetaNetwork();
        MetaMatrix keyframe = new MetaMatrix(trailset.getId());

        Nodeset locationSet = trailset.getLocations();
        Nodeset subjectSet = trailset.getSubjects();
        keyframe.addNodeClass(locationSet);
        keyframe.addNodeClass(subjectSet);
        try {
            keyframe.createGraph("trailGraph", subjectSet, locationSet);
        } catch (DuplicateGraphException e) {
            e.printStackTrace();
        }

        Date timestamp = null;
        keyframe.setDate(timestamp);
        dmn.setId(keyframe.getId());
        dmn.addKeyframe(keyframe);
        dmn.setMetaMatrixEmulation(false);

        DeltaMetaNetworkFactory.DeltaNetwork trailGraphDelta;
        DeltaMetaNetworkFactory.DeltaNodeClass locations;
        DeltaMetaNetworkFactory.DeltaNodeClass subjects;
        DeltaMetaNetworkFactory.DeltaMetaNetwork graph_in = null;
        String dmnId = trailset.getId();
        Date time;
        for (Trail trail : trailset.getTrails()) {
            OrgNode prevLoc = null, location = null;
            OrgNode subject = trail.getSubject();
            for (Waypoint waypoint : trail.getPointMap().values()) {
                // Get or create delta matrix
                time = waypoint.getTime();
                location = waypoint.getLocation();
                // A time that already has a delta reuses it, so moves by several subjects at the
                // same instant land in one delta.
                if (dmn.isDeltaDate(time)) {
                    graph_in = (DeltaMetaNetworkFactory.DeltaMetaNetwork) dmn.getDeltaMetaNetwork(time);
                } else {
                    graph_in = new DeltaMetaNetworkFactory.DeltaMetaNetwork(dmnId + "-in", dmn);
                    graph_in.setDate(time);
                    dmn.addDelta(graph_in);
                }
                // Making sure our nodes exists
                locations = graph_in.getOrCreateNodeClass(locationSet.getId(), "location", DeltaInterfaces.Operation.MODIFY);
                subjects = graph_in.getOrCreateNodeClass(subjectSet.getId(), "agent", DeltaInterfaces.Operation.MODIFY);
                trailGraphDelta = graph_in.getOrCreateNetwork("trailGraph", subjects, locations, DeltaInterfaces.Operation.MODIFY);

                // Remove old edge between (subject, prevLoc)
                if (prevLoc != null) {
                    graph_in.createLink(trailGraphDelta, "" + subject.getId(), "" + prevLoc.getId(), "1.0", DeltaInterfaces.Operation.REMOVE);
                }
                // Add new edge between (subject, location)
                graph_in.createLink(trailGraphDelta, "" + subject.getId(), "" + location.getId(), "1.0", DeltaInterfaces.Operation.ADD);

                // record this location
                prevLoc = location;
            }

        }
        return dmn;
    }

}
