package edu.cmu.casos.loom.convert;

import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

public class TimeChunk {
    public static SpannerHandling DEFAULT_SPANNER_HANDLING = SpannerHandling.DELETE;

    /***
     * Splits the trail set into consecutive chunks of the given length, starting at start.
     * Waypoints and segments are assigned to the chunk that contains their time key.
     */
    public static List<TrailSet> chunkTrailSet(TrailSet trailSet, Date start, long length, SpannerHandling spannerHandling) {
        Date trailSetEnd = trailSet.getEndTime();
        List<Date> chunkBoundaries = new ArrayList();
        List<TrailSet> chunks = new ArrayList();
        // Chunks are produced while the chunk start is strictly before the trail set end, so the
        // last chunk may run past the end. If length is zero or negative the condition never
        // changes and the loop does not end. An end at or before start yields an empty list.
        for (int chunkNum = 0; start.getTime() + chunkNum*length < trailSetEnd.getTime(); chunkNum++) {
            TrailSet chunk = new TrailSet(trailSet.getId() + "_chunk_" + chunkNum,
                    trailSet.getSubjects(), trailSet.getLocations());
            Date chunkStart = new Date(start.getTime() + chunkNum*length);
            long chunkEndTime = chunkStart.getTime() + length;
            if (chunkEndTime == trailSetEnd.getTime()) {
                // The last chunk also takes the trail set end instant.
                chunkEndTime++;
            }
            Date chunkEnd = new Date(chunkEndTime);
            for (Trail trail: trailSet.getTrails() ) {
                // Every subject gets a trail in every chunk, even one with no points in that
                // window.
                Trail newTrail = chunk.getOrCreateTrail(trail.getSubject());
                // subMap is half-open, [chunkStart, chunkEnd), so a waypoint exactly on an inner
                // boundary goes to the later chunk and is never counted twice; a waypoint at the
                // trail set end stays in the last chunk. Segments are keyed
                // the same way, so spannerHandling has no effect on which chunk a segment lands
                // in.
                SortedMap<Date, Waypoint> points = trail.getPointMap().subMap(chunkStart, chunkEnd);
                for (Waypoint point: points.values()) {
                    newTrail.addWaypoint(point);
                }
                SortedMap<Date, Segment> segs = trail.getSegMap().subMap(chunkStart, chunkEnd);
                for (Segment seg: segs.values()) {
                    newTrail.addSegment(seg);
                }
            }
            chunks.add(chunk);
        }
        return chunks;
    }

    /***
     * @return chunks of the trail set, starting at times
     * beginningTime + num * (duration/numberOfChunks)
     *
     * if numberOfChunks does not divide the duration evenly, the chunk length is rounded up
     */
    static List<TrailSet> chunk(TrailSet trailSet, int numberOfChunks, SpannerHandling spannerHandling) {
        Date start = trailSet.getStartTime();
        Date end = trailSet.getEndTime();
        long duration = end.getTime() - start.getTime();
        // Rounding up keeps numberOfChunks*length at or above the duration. For example, a
        // duration of 10 with 3 chunks gives a length of 4, starting at 0, 4 and 8. A zero
        // duration gives a length of 0 and no chunks, because the loop test fails at once.
        double length = Math.ceil((double)duration/numberOfChunks);
        return chunkTrailSet(trailSet,start,(long)length, spannerHandling);
    }

    public static List<MetaMatrix> chunkToMetaMatrices(TrailSet trailSet, Date start, long length, SpannerHandling spannerHandling, boolean asreq) {
        List<MetaMatrix> out = new ArrayList<>();
        for (TrailSet chunk: chunkTrailSet(trailSet,start,length,spannerHandling)) {
            // Chunks whose trail list is empty are skipped, so the result can be shorter than the
            // chunk count and its indices need not match chunk numbers.
            if (chunk.getTrails().size() > 0) {
                MetaMatrix mm = TrailSetToGraph.toMetaMatrix(chunk, asreq);
                out.add(mm);
            }
        }
        return out;
    }

    public enum SpannerHandling {DELETE, DUPLICATE}

    public static TrailSet fromGraphs(Graph[] graphs, Date start, long estimatedTrailLength) {
        // This sorts the caller's array in place. An empty array fails at graphs[0].
        Arrays.sort(graphs, new TimeOrder());
        String s1Name = graphs[0].getSourceNodeset().getId();
        String s2Name = graphs[0].getTargetNodeset().getId();

        // if sets have same name, we need to change them
        if (s1Name.equals(s2Name)) {
            s1Name += " (s)";
            s2Name += " (l)";
        }

        String name = graphs[0].getId();
        Nodeset s1 = new Nodeset(s1Name, NodesetType.parse(s1Name));
        Nodeset s2 = new Nodeset(s2Name, NodesetType.parse(s2Name));
        TrailSet trailSet = new TrailSet(name,s1,s2);
        // The time budget for each graph is the estimated trail length divided by the number of
        // graphs, with a floor of 1. For example, 1000 over 3 graphs gives 333.
        long estimatedTimestep =  Math.max(1, estimatedTrailLength/graphs.length);

        // Only agents in the first graph's source nodeset get trails. Agents that appear only in
        // later graphs are ignored.
        for (OrgNode agent: graphs[0].getSourceNodeset().getNodes() ) {
            OrgNode newAgent = s1.getOrCreateNode(agent.getId());
            newAgent.copyProperties(agent);
            Trail trail = new Trail(newAgent,s2);
            long timeLong = start.getTime();
            for (Graph graph: graphs) {
                // The original agent node, not the copy, is used for the lookup, so each graph
                // must share node identity with graphs[0].
                Set<OrgNode> partners = graph.getOutgoingNeighbors(agent);
                if (partners.size() > 0) {
                    // The graph's timestep is split evenly among the partners. For example, with a
                    // timestep of 333 and 2 partners, each segment starts 166 apart and lasts 83.
                    long estimatedTimeSlice = Math.max(1,estimatedTimestep/partners.size());
                    for (OrgNode partner : partners) {
                        OrgNode newLocation = s2.getOrCreateNode(partner.getId());
                        newLocation.copyProperties(partner);
                        trail.addSegment(
                                new Segment(newAgent, newLocation, new Date(timeLong),
                                        newLocation, new Date(timeLong + (estimatedTimeSlice/2))
                                )
                        );
                        timeLong += estimatedTimeSlice; // add partner time to timestep
                    }
                } else {
                    // A graph with no partners for this agent still takes up its timestep, so
                    // later graphs keep their own slots.
                    timeLong += estimatedTimestep;
                }
            }
            trailSet.addTrail(trail);
        }
        return trailSet;
    }

    /**
     * This orders by the graph's "time" property, then by the metamatrix's "time" property, then
     * by metamatrix id, then by graph id. A "time" value that is not numeric throws
     * NumberFormatException.
     */
    public static class TimeOrder implements Comparator<Graph> {
        @Override
        public int compare(Graph graph, Graph t1) {
            if (graph.hasProperty("time") && t1.hasProperty("time")) {
                return new Double(graph.getPropertyValue("time")).compareTo(new Double(t1.getPropertyValue("time")));
            }
            MetaMatrix mm0 = graph.getMetaMatrix();
            MetaMatrix mm1 = t1.getMetaMatrix();

            if (mm0 != null && mm1 != null) {
                if (mm0.hasProperty("time") && mm1.hasProperty("time")) {
                    return new Double(mm0.getPropertyValue("time"))
                            .compareTo(new Double(mm1.getPropertyValue("time")));
                }
                return mm0.getId().compareTo(mm1.getId());
            }
            return graph.getId().compareTo(t1.getId());
        }
    }
}
