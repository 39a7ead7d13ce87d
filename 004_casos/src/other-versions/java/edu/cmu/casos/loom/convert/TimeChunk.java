/*
 * Splits a TrailSet into consecutive fixed-length time windows, and can turn each non-empty window
 * into a MetaMatrix through TrailSetToGraph.toMetaMatrix. chunk works out the window length from a
 * window count and then calls chunkTrailSet. fromGraphs works the other way: it sorts a series of
 * graphs with TimeOrder and lays each graph's edges out as segments on a synthetic timeline that
 * begins at the given date.
 */
package edu.cmu.casos.loom.convert;

import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

public class TimeChunk {

    public static enum SpannerHandling {DELETE, DUPLICATE}

    public static SpannerHandling DEFAULT_SPANNER_HANDLING = SpannerHandling.DELETE;


    /**
     * Window i covers [start + i*interval, start + (i+1)*interval); subMap excludes the upper key,
     * so a waypoint exactly on an inner boundary lands in the later window. The mode argument is not read
     * here, so spanning segments are kept only in the window holding their key.
     */
    public static List<TrailSet> chunkTrailSet(TrailSet input, Date start, long interval, SpannerHandling mode) {
        Date finish = input.getEndTime();
        Date chunkStart;
        List<TrailSet> chunks = new ArrayList<TrailSet>();
        // Windows are produced while their start is before the trail set's end time, so interval
        // must be positive for the loop to end. Windows are measured from the given start, so
        // waypoints earlier than it fall in no chunk.
        for (int i = 0; (start.getTime() + i * interval) < finish.getTime(); i++) {
            TrailSet chunk = new TrailSet(input.getId() + "_chunk_" + i,
                    input.getSubjects(), input.getLocations());
            chunkStart = new Date(start.getTime() + i * interval);
            // The last window also takes the end instant, which would otherwise fall in no window.
            Date chunkEnd = new Date(chunkStart.getTime() + interval + (chunkStart.getTime() + interval == finish.getTime() ? 1 : 0));
            for (Trail trail : input.getTrails()) {
                Trail newTrail = chunk.getOrCreateTrail(trail.getSubject());
                for (Waypoint wp : trail.getPointMap().subMap(chunkStart, chunkEnd).values()) {
                    newTrail.addWaypoint(wp);
                }
                SortedMap<Date, Segment> subMap = trail.getSegMap().subMap(chunkStart, chunkEnd);
                Collection<Segment> segments = subMap.values();
                for (Segment seg : segments) {
                    newTrail.addSegment(seg);
                }
            }
            chunks.add(chunk);
        }
        return chunks;
    }

    /**
     * The window length is the span divided by times, rounded up. A 9 ms span with times 3 gives
     * windows at 0, 3 and 6; the last one ends exactly at the end, so it is widened by one. A 10
     * ms span gives windows at 0, 4 and 8. A zero span gives no windows.
     */
    static List<TrailSet> chunk(TrailSet input, int times, SpannerHandling mode) {
        return chunkTrailSet(input, input.getStartTime(),
                (long) Math.ceil(1.0 *
                        (input.getEndTime().getTime() - input.getStartTime().getTime()) / times),
                mode);
    }

    /**
     * Compares numeric "time" properties in stages: graph times when both graphs have one, else
     * MetaMatrix times, else MetaMatrix ids. Graph ids are used only when either MetaMatrix is
     * null. Values go through Double.valueOf, so a time that is not a number throws
     * NumberFormatException.
     */
    public static class TimeOrder implements Comparator<Graph> {
        public int compare(Graph o1, Graph o2) {
            if (o1.hasProperty("time") && o2.hasProperty("time"))
                return (Double.valueOf(o1.getPropertyValue("time")))
                        .compareTo(Double.valueOf(o2.getPropertyValue("time")));
            MetaMatrix mo1 = o1.getMetaMatrix();
            MetaMatrix mo2 = o2.getMetaMatrix();
            if (mo1 != null && mo2 != null) {
                if (mo1.hasProperty("time") && mo2.hasProperty("time")) {
                    Double t1 = Double.valueOf(mo1.getPropertyValue("time"));
                    Double t2 = Double.valueOf(mo2.getPropertyValue("time"));
                    return t1.compareTo(t2);
                }
                else
                    return mo1.getId().compareTo(mo2.getId());
            }
            else
                return o1.getId().compareTo(o2.getId());

        }
    }

    public static List<MetaMatrix> chunkToMetaMatrices(TrailSet input, Date start,
                                                       long interval, SpannerHandling mode, boolean useInferred) {
        List<TrailSet> trailsets;
        trailsets = chunkTrailSet(input, start, interval, mode);
        List<MetaMatrix> rawMetas = new ArrayList<MetaMatrix>();
        for (TrailSet chunk : trailsets) {
            // Chunks with no trails are dropped, so a list position need not match the window
            // index.
            if (chunk.getTrails().size() > 0) {
                rawMetas.add(TrailSetToGraph.toMetaMatrix(chunk, useInferred));
            }
        }
        return rawMetas;
    }

    public static TrailSet fromGraphs(Graph[] in, Date startDate, long duration) {
        // Sorts the caller's array in place. The array needs at least one graph, because in[0]
        // supplies the id and both node classes.
        Arrays.sort(in, new TimeOrder());
        String subType = in[0].getSourceNodeClass().getId();
        String locType = in[0].getTargetNodeClass().getId();
        if (subType.equals(locType)) {
            subType += " (s)";
            locType += " (l)";
        }
        Nodeset subNodeset = new Nodeset(subType, subType, null);
        Nodeset locNodeset = new Nodeset(locType, locType, null);
        TrailSet result = new TrailSet(in[0].getId(),
                subNodeset, locNodeset);
        // Each graph gets an equal share of duration, never less than 1 ms; for example, 1000 ms
        // over 4 graphs gives 250.
        long segmentStep = Math.max(1, duration / in.length);
        long time = startDate.getTime();
        // Only subjects of the first sorted graph's source class get trails, and each trail's
        // clock restarts at startDate.
        for (OrgNode currSub : in[0].getSourceNodeClass().getNodeList()) {
            OrgNode newSub = subNodeset.getOrCreateNode(currSub.getId());
            newSub.copyProperties(currSub);
            Trail currTrail = new Trail(newSub, locNodeset);
            time = startDate.getTime();
            for (Graph network : in) {
                Set<OrgNode> possibleTargets = network.getOutgoingNeighbors(currSub);
                if (possibleTargets.size() > 0) {
                    // The step is split among the subject's targets. A 250 step with 2 targets
                    // gives segments [t, t+62] and [t+125, t+187], each starting and ending at the
                    // same location.
                    long overlapcost = Math.max(1, segmentStep / possibleTargets.size());
                    for (OrgNode other : possibleTargets) {
                        OrgNode newLoc = locNodeset.getOrCreateNode(other.getId());
                        newLoc.copyProperties(other);
                        Segment seg = new Segment(newSub,
                                newLoc,
                                new Date(time),
                                newLoc,
                                new Date(time + (overlapcost / 2)));
                        currTrail.addSegment(seg);
                        time += overlapcost;
                    }
                } else {
                    // A graph in which the subject has no outgoing neighbours still uses up a full
                    // step.
                    time += segmentStep;
                }
            }
            result.addTrail(currTrail);
        }
        return result;
    }

}
