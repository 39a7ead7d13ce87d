/*
 * Converts trail data (subjects moving between locations over time) into network structures:
 * single graphs, multi-graph MetaMatrix objects, and a DynamicMetaNetwork of dated deltas. The
 * graph builders transitionGraph, visitGraph and colocationGraph each walk a TrailSet's trails,
 * using either segments or waypoints. toMetaMatrix combines the three into one MetaMatrix. The
 * other converters each build their own nodesets and networks from waypoints, segments or
 * keyframes, plus a helper that copies latitude and longitude between matrices. Apart from the
 * shared visitation property name, no state is kept between calls, so the methods can be called in
 * any order.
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Graph Conversion tools for TrailSet objects.
 */
public class TrailSetToGraph {
    /**
     * Name of the numeric node property where toVisitationFrequencyMatrix keeps each location's
     * visit count, stored as a decimal string.
     */
    public static String LocationFrequencyProperty = "Visitation Count";

    /**
     * Returns a new directed graph for the given collection of trails, the Transition Graph.
     *
     * @param trails
     * @return returns transition graph from trail set
     */
    public static Graph transitionGraph(TrailSet trails, boolean autoInferMovement) {
        // Source and target node classes are the same location nodeset, so every edge runs from
        // one location to another.
        Graph LAx_transLoc = new Graph("Transition", trails.getLocations(), trails.getLocations(), null);

        for (Trail trail : trails.getTrails()) {
            // The flag is passed straight through to getSegments, so it controls which segments
            // become transitions.
            List<Segment> segmentList = trail.getSegments(autoInferMovement);

            for (Segment segment : segmentList) {
                // A segment is skipped if either endpoint's location id begins with "SEA", so no
                // edge touches such a location.
                if (segment.getStart().getLocation().getId().startsWith("SEA") || segment.getEnd().getLocation().getId().startsWith("SEA"))
                    continue;

                // One edge per segment, directed from start location to end location, carrying all
                // of the segment's properties.
                Edge l = LAx_transLoc.createEdge(segment.getStart().getLocation(), segment.getEnd().getLocation());
                for (Property p : segment.getPropertyList())
                    l.addProperty(p);
            }
        }

        return LAx_transLoc;
    }

    /**
     * Returns an undirected graph of colocation of agents
     * @param trails input TrailSet
     * @param autoInferMovement unused
     * @return returns a graph of agents showing which were at a location at the same time
     */
    public static Graph colocationGraph(TrailSet trails, boolean autoInferMovement) {
        // Both sides are the subject nodeset and the graph is undirected, so one link records that
        // two agents were together.
        Graph LAxAtwx_colocateAg = new Graph("Colocation", trails.getSubjects(), trails.getSubjects(), null);
        LAxAtwx_colocateAg.setDirected(false);
        // Maps from the agent to its current location.
        Map<OrgNode, OrgNode> locationMap = new HashMap<OrgNode, OrgNode>();

        // Maps from the location to the set of agents at that location.
        Map<OrgNode, Set<OrgNode>> colocationMap = new HashMap<OrgNode, Set<OrgNode>>();
        // Both sets use the Waypoint ordering of TreeSet, and waypoints that compare equal are
        // kept only once; endTimes holds each non-empty trail's final waypoint.
        SortedSet<Waypoint> locations = new TreeSet<Waypoint>();
        SortedSet<Waypoint> endTimes = new TreeSet<Waypoint>();

        for (Trail trail : trails.getTrails()) {
            // Empty trails are skipped because lastEntry on an empty map would return null.
            if (trail.getPointMap().size() == 0) continue;
            // For each time value in their trail, add to locations
            locations.addAll(trail.getPointMap().values());
            // get the last waypoint in each trail, add to endTimes
            endTimes.add(trail.getPointMap().lastEntry().getValue());
        }
        // Waypoints from every trail are replayed in sorted order, moving agents between location
        // sets. Example: A is at L1 and is not at its final waypoint, then B arrives at L1. B sees
        // A in L1's set and an A–B edge is made. If that A waypoint had been A's last, A would not
        // have been added and no edge would form.
        for (Waypoint waypoint : locations) {
            OrgNode agent = waypoint.getSubject();
            OrgNode location = waypoint.getLocation();

            // colocationMap always has an entry for an agent's recorded location, because that
            // entry is created before locationMap is updated. So the lookup is non-null, and the
            // agent is removed before it could see itself.
            if (locationMap.containsKey(agent)) {
                Set<OrgNode> oldLocationMap = colocationMap.get(locationMap.get(agent));
                oldLocationMap.remove(agent);  // Take it out of old location if we can find it there.
            }
            // Create the set of agents for the location if not already there.
            if (!colocationMap.containsKey(location)) {
                colocationMap.put(location, new HashSet<OrgNode>());
            }

            // Create edges between all agents at that location.
            for (OrgNode agent2 : colocationMap.get(location)) {
                // getLink is checked first so that each pair of agents gets at most one edge,
                // however often they meet.
                if (LAxAtwx_colocateAg.getLink(agent, agent2) == null)
                    LAxAtwx_colocateAg.createEdge(agent, agent2);
            }
            // If this is not the last waypoint, then put the agents in the location, otherwise leave them out.
            if (!endTimes.contains(waypoint))
                colocationMap.get(location).add(agent);

            // Update the map so we know where the agents are.
            locationMap.put(agent, location);
        }
        return LAxAtwx_colocateAg;
    }

    /**
     * Returns a visit graph between agents and locations
     * @param trails input trail set
     * @param autoInferMovement if true, includes inferred segments.
     * @return Returns a graph of agents to locations visited.
     */
    public static Graph visitGraph(TrailSet trails, boolean autoInferMovement) {
        // Rows are subjects and columns are locations, so each edge means that subject was at that
        // location.
        Graph XAxLwx_visitLoc = new Graph("Visit", trails.getSubjects(), trails.getLocations(), null);

        for (Trail trail : trails.getTrails()) {
            List<Segment> segmentList = trail.getSegments(autoInferMovement);
            for (Segment segment : segmentList) {
                // Both endpoints of each segment count as visits, so a location seen at either end
                // of any segment is linked to the subject.
                XAxLwx_visitLoc.createEdge(segment.getSubject(), segment.getStart().getLocation());
                Edge ll = XAxLwx_visitLoc.createEdge(segment.getSubject(), segment.getEnd().getLocation());
                // Segment properties are copied only when start and end are the same location
                // object (reference comparison). A stay in place carries its properties, and a
                // move between locations carries none.
                if (segment.getStart().getLocation() == segment.getEnd().getLocation()) {

                    for (Property p : segment.getPropertyList())
                        ll.addProperty(p);
                }
            }
        }

        return XAxLwx_visitLoc;
    }

    /**
     * Every nodeset whose type equals "Location", ignoring case, is updated. For each of its nodes
     * that sourceData can match, the latitude and longitude values from the match are written onto
     * the node.
     */
    public static void checkMetaMatrixForProperLocations(MetaMatrix meta, MetaMatrix sourceData) {
        // Find the location nodeset
        for (Nodeset n : meta.getNodesets()) {
            if (n.getType().equalsIgnoreCase("Location")) {
                // For each node in nodeset, copy latitude and longitude from the source data
                for (OrgNode node : n.getNodeList()) {
                    // check for latitude
                    Property lat = node.getProperty("latitude");
                    // A location node with no match in sourceData is skipped.
                    OrgNode sourceNode = sourceData.getMatchingNode(node);
                    if (sourceNode == null)
                        continue;
                    Property sourceLat = sourceNode.getProperty("latitude");
                    if (sourceLat != null) {
                        String type = null;
                        // The property type tag comes from this node's own property identity for
                        // that name. If any step of that chain throws, the source property's
                        // identity type is used instead.
                        try {
                            type = node.getPropertyIdentityContainer().getPropertyIdentity(sourceLat.getName()).getType().getTagName();
                        } catch (Exception e) {
                            type = sourceLat.getIdentity().getType().getTagName();
                        }
                        // A missing latitude is added with the source's name, type and value; an
                        // existing one keeps its identity and only its value is overwritten.
                        if (lat == null)
                            node.addProperty(sourceLat.getName(), type,
                                    sourceLat.getValue());
                        else
                            lat.setValue(sourceLat.getValue());
                    }

                    // check for longitude
                    Property Lon = node.getProperty("longitude");
                    Property sourceLon = sourceNode.getProperty("longitude");
                    // Longitude follows the same rules as latitude: type lookup with fallback,
                    // then add or overwrite.
                    if (sourceLon != null) {
                        String type = null;
                        try {
                            type = node.getPropertyIdentityContainer().getPropertyIdentity(sourceLon.getName()).getType().getTagName();
                        } catch (Exception e) {
                            type = sourceLon.getIdentity().getType().getTagName();
                        }
                        if (Lon == null)
                            node.addProperty(sourceLon.getName(), type,
                                    sourceLon.getValue());
                        else
                            Lon.setValue(sourceLon.getValue());
                    }
                }

            }
        }
    }

    /**
     * Returns a visitation frequency matrix based on the subject
     *
     * @param subjects      trails of the subjects of interest
     * @param includeActive if true, includes inferred segments
     * @return location visitation counts and transitions between locations
     */

    public static MetaMatrix toVisitationFrequencyMatrix(List<Trail> subjects, boolean includeActive) {
        // Two passes are made. The first counts waypoint visits per location, and the second
        // counts segment transitions between those locations.
        MetaMatrix MxAty = new MetaMatrix("Trails Visitation Frequency Matrix");

        Nodeset YNodes = null;
        Set<Date> timeSet = new HashSet<Date>();

        for (Trail trail : subjects) {
            for (Map.Entry<Date, Waypoint> entry : trail.getPointMap().entrySet()) {
                Waypoint p = entry.getValue();
                timeSet.add(p.getTime());
                OrgNode loc = p.getLocation();
                // The location nodeset takes its id and type from the first waypoint's location
                // container. Every later location is added to that same nodeset.
                if (YNodes == null)
                    YNodes = MxAty.getOrCreateNodeClass(loc.getContainer().getId(), loc.getContainer().getType());
                OrgNode period = YNodes.getOrCreateNode(loc.getId(), loc.getTitle());
                // The count starts at "1" on first sight and is parsed and incremented afterwards.
                // Example: three waypoints at L1 give "1", then "2", then "3".
                Property p1 = period.getProperty(LocationFrequencyProperty);
                if (p1 == null)
                    period.addProperty(LocationFrequencyProperty, IPropertyIdentity.Type.NUMBER.getTagName(), "1");

                else {
                    int val = Integer.parseInt(p1.getValue());
                    val++;
                    p1.setValue(val + "");
                }
            }
        }

        // Transitions use the location nodeset on both sides, so each edge weight counts moves
        // between two locations.
        Graph LxLLx_locToLoc = MxAty.getOrCreateNetwork("Transitions", YNodes, YNodes);

        for (Trail trail : subjects) {
            List<Segment> segmentList = trail.getSegments(includeActive);
            for (Segment seg : segmentList) {
                Waypoint start = seg.getStart();
                Waypoint end = seg.getEnd();

                // Endpoints are looked up by location id among the nodes the first pass created,
                // not taken from the trail's own node objects.
                OrgNode lv = YNodes.getNode(start.getLocation().getId());
                OrgNode lvv = YNodes.getNode(end.getLocation().getId());
                Edge tr = LxLLx_locToLoc.getLink(lv, lvv);

                // A new edge starts at weight 1 and each repeat adds 1. Example: two L1→L2
                // segments give an edge of value 2.
                if (tr == null) {
                    LxLLx_locToLoc.createEdge(lv, lvv, 1);
                } else tr.setValue(tr.getValue() + 1);
            }
        }

        return MxAty;
    }

    /**
     * For each keyframe date, each known subject is placed at its highest-scoring location in
     * filterGraph. This creates a dated node per subject, linked to that location and chained to
     * the subject's node from the previous date. Both the nodeset id and its type are set to the
     * target class id.
     */
    public static MetaMatrix toMetaMatrixThorough(DynamicMetaNetwork trails, Graph filterGraph) {

        MetaMatrix trailMx = new MetaMatrix("Trails");
        Set<String> XAx_inx_Ag = new HashSet<String>();

        Nodeset Ax_outx_Loc = trailMx.getOrCreateNodeClass(filterGraph.getTargetNodeClass().getId(), filterGraph.getTargetNodeClass().getId());

        // Holds each subject's most recent dated node across keyframes. The order of
        // getAllDatesList therefore decides the direction of the trail edges.
        Map<String, OrgNode> lastLocFor = new HashMap<String, OrgNode>();

        for (Date Kf : trails.getAllDatesList()) {
            MetaMatrix kfMx = trails.getOrCreateMetaMatrix(Kf);

            // Subjects are read from this keyframe's copy of the filter graph's source node class.
            Nodeset sNodes = kfMx.getNodeClass(filterGraph.getSourceNodeClass().getId());

            // Create the nodes we need to store the history
            for (OrgNode sNode : sNodes.getNodeList()) {
                if (XAx_inx_Ag.contains(sNode)) continue;
                // For each subject id, one nodeset with that id and one network named "<id> x
                // <location nodeset id>" are created, so both must exist before the location loop
                // uses them.
                XAx_inx_Ag.add(sNode.getId());

                Nodeset Ag = trailMx.getOrCreateNodeClass(sNode.getId(), sNode.getContainer().getType());

                trailMx.getOrCreateNetwork(sNode.getId() + " x " + Ax_outx_Loc.getId(), Ag, Ax_outx_Loc);
            }

            // Each registered subject is handled at this date, including subjects first seen at
            // earlier dates.
            for (String subjectId : XAx_inx_Ag) {
                OrgNode subj = kfMx.getNode(filterGraph.getSourceNodeClass().getId(), subjectId);
                Graph filterNetlli = kfMx.getGraph(filterGraph.getId());
                if (subj == null || filterNetlli == null) continue;   // If there  isn't a subject node , we can't go any further!

                // Location nodeset of the filter graph's target
                Nodeset locations = kfMx.getNodeset(filterGraph.getTargetNodeClass().getId());
                // Only a link with a value above Float.MIN_VALUE, the smallest positive float, can
                // be chosen, so the winner must have a positive weight. The first strictly greater
                // value wins ties.
                Float maxScore = Float.MIN_VALUE;
                Edge rescoreLink = null;

                for (OrgNode loc : locations.getNodeList()) {
                    Edge meta = filterNetlli.getLink(subj, loc);
                    if (meta != null) {
                        // The location whose id equals "nanuque", ignoring case, is never chosen.
                        if (meta.getValue() > maxScore && !loc.getId().equalsIgnoreCase("nanuque")) {
                            maxScore = meta.getValue();
                            rescoreLink = meta;
                        }
                    }
                }
                if (rescoreLink == null) continue;
                // The chosen location is reused from trailMx if it is already there, matched by
                // target id. Otherwise it is created with the keyframe node's title, and its
                // properties are copied from the keyframe node on every visit.
                OrgNode maxloc = trailMx.getNodeset(filterGraph.getTargetNodeClass().getId()).getNode(rescoreLink.getTargetId());
                if (maxloc == null) {
                    maxloc = trailMx.getNodeset(filterGraph.getTargetNodeClass().getId()).createNode(rescoreLink.getTargetId(), rescoreLink.getTargetNode().getTitle());
                    maxloc.copyProperties(rescoreLink.getTargetNode());
                }
                maxloc.copyProperties(rescoreLink.getTargetNode());
                // Now make DatedLocation
                OrgNode currLoc = trailMx.getNodeset(subjectId).getOrCreateNode(subjectId + " " + kfMx.getDate(), subj.getTitle() + " " + kfMx.getDate());

                // The dated subject node, with id "<subjectId> <date>", is linked to the chosen
                // location in that subject's network.
                trailMx.getGraph(subjectId + " x " + Ax_outx_Loc.getId()).createEdge(currLoc, maxloc);

                // Now create a trail
                OrgNode lLxA_lastLoc;
                // From the second placement onward, the previous dated node is linked to the
                // current one in "<subjectId> trail", one edge per pair of consecutive placements.
                lLxA_lastLoc = lastLocFor.get(subjectId);
                if (lLxA_lastLoc != null) {
                    trailMx.getOrCreateNetwork(subjectId + " trail", trailMx.getNodeset(subjectId), trailMx.getNodeset(subjectId)).createEdge(lLxA_lastLoc, currLoc);
                }
                lastLocFor.put(subjectId, currLoc);
            }
        }
        return trailMx;
    }


    /**
     * The locations nodeset is used as-is. Each trail gets a nodeset named by the subject's title,
     * holding one node per waypoint time, linked to locations and chained by segments. Subjects
     * that share a title share a nodeset and networks.
     */
    public static MetaMatrix toMetaMatrixThorough(TrailSet trails, boolean useTemporalSegments) {
        MetaMatrix trailMx = new MetaMatrix();
        Nodeset Yn_Per = null;//Locations
        // A DuplicateNodesetException is ignored; Yn_Per has already been assigned and typed by
        // then, so later networks still use it.
        try {
            Yn_Per = trails.getLocations();
            Yn_Per.setType("Location");
            trailMx.addNodeset(Yn_Per);
        } catch (DuplicateNodesetException e) {
        }
        // The date format shapes only the node titles. Node ids append Date.toString to the
        // subject id.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        for (Trail trail : trails.getTrails()) {
            OrgNode subjectNode = trail.getSubject();

            Nodeset subjectNodes = trailMx.getOrCreateNodeClass(subjectNode.getTitle(), subjectNode.getContainer().getType());
            Graph EnLiLxSn_agentLocs = trailMx.getOrCreateNetwork(subjectNode.getTitle() + " locations", subjectNodes, Yn_Per);
            for (Map.Entry<Date, Waypoint> entry : trail.getPointMap().entrySet()) {
                Date time = entry.getKey();
                Waypoint p = entry.getValue();
                OrgNode targetNode = trailMx.getMatchingNode(p.getLocation());
                // Each waypoint gets a dated node with id subjectId+time, linked to the location
                // node in trailMx that matches the waypoint's location.
                EnLiLxSn_agentLocs.createEdge(subjectNodes.getOrCreateNode(subjectNode.getId() + time, subjectNode.getTitle() + " " + sdf.format(time)), targetNode);
            }

            Graph XxXAtt_agentTrail = trailMx.getOrCreateNetwork(subjectNode.getTitle() + " trail", subjectNodes, subjectNodes);
            for (Segment segment : trail.getSegments(useTemporalSegments)) {
                Waypoint start = segment.getStart();
                // DaLxAt:  Dated Location - the location the subject was at during the reported 'start' date.
                OrgNode daLxAt = subjectNodes.getNode(subjectNode.getId() + start.getTime());

                Waypoint end = segment.getEnd();
                // DbLxAt:  Dated Location - the location the subject was at during the reported 'end' date.
                OrgNode dbLxAt = subjectNodes.getNode(subjectNode.getId() + end.getTime());

                // Dated nodes are found with the same subjectId+time concatenation used when they
                // were created. Each segment becomes an edge of weight 1 from its start node to
                // its end node.
                Edge trailEdge = XxXAtt_agentTrail.createEdge(daLxAt, dbLxAt, 1);
                // Both times are stored as Date.toString text under the DATE type tag.
                trailEdge.addProperty("Start Time", IPropertyIdentity.Type.DATE.getTagName(), start.getTime().toString());
                trailEdge.addProperty("End Time", IPropertyIdentity.Type.DATE.getTagName(), end.getTime().toString());
            }
        }
        return trailMx;
    }

    /**
     * Creates a new meta matrix from the TrailSet
     *
     * @param trails            input trail set
     * @param includeTimeSeries if true, includes inferred segments
     * @return returns a new MetaMatrix that contains colocation, transition, and location/agent information
     */
    public static MetaMatrix toMetaMatrix(TrailSet trails, boolean includeTimeSeries) {
        // Combines subjects, locations and the visit, transition and colocation graphs into one
        // matrix, with id and source properties taken from the trail set.
        MetaMatrix lxlatwxAgLoc = new MetaMatrix();
        lxlatwxAgLoc.setId(trails.getId());
        lxlatwxAgLoc.addProperty("_TimeSetToGraph_source", "string", trails.getId());
        lxlatwxAgLoc.addProperty("_TimeSetToGraph_includeInferred", "string", Boolean.toString(includeTimeSeries));
        lxlatwxAgLoc.setId(trails.getId());
        lxlatwxAgLoc.addProperty("_TimeSetToGraph_source", "string", trails.getId());
        lxlatwxAgLoc.addProperty("_TimeSetToGraph_includeInferred", "string", Boolean.toString(includeTimeSeries));


        // If addNodeset throws, the rest of this block is skipped. A duplicate subjects nodeset
        // therefore also stops the locations nodeset from being added.
        try {
            lxlatwxAgLoc.addNodeset(trails.getSubjects());
            Nodeset locns = trails.getLocations();
            locns.setType("Location");
            lxlatwxAgLoc.addNodeset(locns);
        } catch (DuplicateNodesetException e) {
            //OK if already exists
        }

        // Graphs are added in order: visit, transition, colocation. A DuplicateGraphException
        // skips whichever graphs are still to come.
        try {
            for (Nodeset nodeset : lxlatwxAgLoc.getNodesets()) {
                trace.out(nodeset.toString());
            }

            lxlatwxAgLoc.addGraph(visitGraph(trails, includeTimeSeries));
            lxlatwxAgLoc.addGraph(transitionGraph(trails, includeTimeSeries));
            lxlatwxAgLoc.addGraph(colocationGraph(trails, includeTimeSeries));
        } catch (DuplicateGraphException e) {
            //OK if already exists!
        }
        return lxlatwxAgLoc;
    }

    /**
     * Builds a keyframe-plus-deltas network. Each waypoint becomes a delta, at the waypoint's
     * date, that moves its agent's single "trailGraph" link from the previous location to the
     * current one.
     */
    public DynamicMetaNetwork dynamicMetaNetwork(
                                                    TrailSet trails) {
        final DynamicMetaNetwork dmn = new DynamicMetaNetwork();
        DynamicMetaNetwork trailDMN = dmn;
        MetaMatrix blankMatrix =
                new MetaMatrix(trails.getId());
        // Create initial Agent and LocationNodesets, and LxA graph
        Nodeset Ilx = trails.getLocations();
        Nodeset Iaxb = trails.getSubjects();//Agents

        // The base keyframe holds the location and agent nodesets and an empty agent-to-location
        // "trailGraph", which the deltas then modify.
        blankMatrix.addNodeClass(Ilx);
        blankMatrix.addNodeClass(Iaxb);

        try {
            blankMatrix.createGraph("trailGraph", Iaxb, Ilx);
        } catch (DuplicateGraphException e) {
            e.printStackTrace();
        }
        // The base keyframe has a null date, so it comes before any dated delta.
        blankMatrix.setDate(null);
        trailDMN.setId(blankMatrix.getId());
        trailDMN.addKeyframe(blankMatrix);
        trailDMN.setMetaMatrixEmulation(false);

        String trailId = trails.getId();
        // lLxAtt is reset for each trail, so the first waypoint of an agent only adds a link and
        // never removes one.
        for (Trail pings : trails.getTrails()) {
            OrgNode lLxAtt = null;
            OrgNode agent = pings.getSubject();
            // The point map supports lastEntry, so it is a NavigableMap, and values() yields
            // waypoints in ascending date order.
            for (Waypoint ping : pings.getPointMap().values()) {
                Date now = ping.getTime();
                OrgNode currentLoc = ping.getLocation();
                DeltaMetaNetworkFactory.DeltaMetaNetwork dn;
                // Waypoints from different trails that share a date write into one shared delta,
                // and a new delta is created only for a date not yet present.
                if (trailDMN.isDeltaDate(now)) {
                    dn = (DeltaMetaNetworkFactory.DeltaMetaNetwork) trailDMN.getDeltaMetaNetwork(now);
                } else {
                    dn = new DeltaMetaNetworkFactory.DeltaMetaNetwork(
                            trailId + "-in", trailDMN);
                    dn.setDate(now);
                    trailDMN.addDelta(dn);
                }

                // Node classes and the network are requested with MODIFY, so the delta changes the
                // base keyframe's structures instead of replacing them.
                DeltaMetaNetworkFactory.DeltaNodeClass locationNodeClass
                        = dn.getOrCreateNodeClass(Ilx.getId(),
                        "location", DeltaInterfaces.Operation.MODIFY);
                DeltaMetaNetworkFactory.DeltaNodeClass agentNodeClass
                        = dn.getOrCreateNodeClass(Iaxb.getId(), "agent",
                        DeltaInterfaces.Operation.MODIFY);

                DeltaMetaNetworkFactory.DeltaNetwork deltaL
                        = dn.getOrCreateNetwork("trailGraph", agentNodeClass,
                        locationNodeClass, DeltaInterfaces.Operation.MODIFY);

                // Remove the link to the previous location before linking the current one.
                if (lLxAtt != null) {
                    // Example: an agent at L1 at t1 and then at L2 at t2 gives ADD A→L1 at t1,
                    // then REMOVE A→L1 and ADD A→L2 at t2. A repeat of the same location removes
                    // and re-adds the same link.
                    dn.createLink(deltaL, "" + agent.getId(),
                            "" + lLxAtt.getId(), "1.0",
                            DeltaInterfaces.Operation.REMOVE);
                }
                dn.createLink(deltaL, "" + agent.getId(), "" + currentLoc.getId(), "1.0",
                        DeltaInterfaces.Operation.ADD);

                // The current location is remembered so the agent's next waypoint can remove this
                // link.
                lLxAtt = currentLoc;
            }
        }


        // dmn and trailDMN refer to the same object, so this returns the network that was built
        // above.
        return trailDMN;

    }
}
