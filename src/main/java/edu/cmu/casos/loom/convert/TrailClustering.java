package edu.cmu.casos.loom.convert;

import edu.cmu.casos.loom.gui.model.TrailListModel;
import edu.cmu.casos.loom.gui.model.TrailVisModel;
import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

/**
 * This gets more and more messy as we add new visualizations, particularly
 * if the new visualization uses the time dimenstion
 */
public class TrailClustering {
    /**
     * All generated cluster agents live in this one shared static nodeset, so reusing a name
     * returns the same node.
     */
    private static MetaMatrix throwAwayMatrix = new MetaMatrix();
    private static Nodeset throwAwaySet = throwAwayMatrix.getOrCreateNodeset("throwawaynodeclass", "agent");

    /**
     * This generates a 'trail' that has the right locations for each moment, but the locations are picked
     * randomly.
     */
    public static Trail generateClusteredTrailFake(String name, List<TrailVisModel> clusterTVMs, TrailListModel parentTLM){
        //make set of all nodes(locations) in cluster and all timesteps
        Set<OrgNode> clusterLocations = new TreeSet<>();
        Set<Date> clusterTimesteps = new TreeSet<>();
        for(TrailVisModel cluster : clusterTVMs){
            clusterLocations.addAll(cluster.getTrail().getLocations());
            clusterTimesteps.addAll(cluster.getTrail().getPointMap().keySet());
        }
        //make new basic trail
        OrgNode newAgent = throwAwaySet.getOrCreateNode(name, name);
        Trail clusterTrail = new Trail(newAgent, parentTLM.getTrailSet().getLocations());
        //populate with portions of all trails in cluster for each timestep
        for(Date timestep : clusterTimesteps){
            //pick randomly
            int r = (int)(Math.random()*clusterLocations.size());
            OrgNode loc = (OrgNode) clusterLocations.toArray()[r];
            Waypoint aggregatedClusterWayPoint = new Waypoint(newAgent, loc, timestep);
            clusterTrail.addWaypoint(aggregatedClusterWayPoint);
        }
        return clusterTrail;
    }

    /**
     * This just naively picks the largest trail in the cluster
     * and returns it as the archtype trail for the cluster
     */
    public static Trail generateArchtypeTrail(String name, List<TrailVisModel> clusterTVMs, TrailListModel parentTLM){
        //single trail (no need to cluster)
        if(clusterTVMs.size()==1){
            TrailVisModel tvm = clusterTVMs.get(0);
            return tvm.getTrail();
        }

        //find largest
        OrgNode[] maxLocations = null;
        Trail maxTrail = null;
        for(TrailVisModel tvm : clusterTVMs){
            Trail t = tvm.getTrail();
            OrgNode[] candidateLocations = t.getLocationsForClustering();
            // The comparison is strict, so among equal-length trails the first in the list wins.
            if(maxLocations == null || candidateLocations.length > maxLocations.length){
                maxTrail = t;
                maxLocations = candidateLocations.clone();
            }
        }

        return maxTrail;
    }

    /**
     * This builds a trail from the longest common subsequence of locations between the
     * largest trail in the cluster and the other trails, with averaged time stamps
     */
    public static Trail generateClusteredTrail(String name, List<TrailVisModel> clusterTVMs, TrailListModel parentTLM){
        //single trail (no need to cluster)
        if(clusterTVMs.size()==1){
            TrailVisModel tvm = clusterTVMs.get(0);
            return tvm.getTrail();
        }

        //find largest
        OrgNode[] maxLocations = null;
        Trail maxTrail = null;
        TrailVisModel maxTVM = null;
        for(TrailVisModel tvm : clusterTVMs){
            Trail t = tvm.getTrail();
            OrgNode[] candidateLocations = t.getLocationsForClustering();
            if(maxLocations == null || candidateLocations.length > maxLocations.length){
                maxTVM = tvm;
                maxLocations = candidateLocations.clone();
            }
        }

        //compare largest to all other trails and aggregate longest common substring
        Map<Date,OrgNode> clusterLocationMap =
                                                getLongestCommonSubsequence(clusterTVMs, maxTVM, maxLocations, true);

        OrgNode newAgent = throwAwaySet.getOrCreateNode(name, name);
        Trail clusterTrail = new Trail(newAgent, parentTLM.getTrailSet().getLocations());
        for(Entry<Date,OrgNode> e : clusterLocationMap.entrySet()){
            Waypoint clusterWayPoint = new Waypoint(newAgent, e.getValue(), e.getKey());
            clusterTrail.addWaypoint(clusterWayPoint);
        }

        return clusterTrail;
    }

    public static Trail generateClusteredAggregateMonstrosityTrail(String name, List<TrailVisModel> clusterTVMs, TrailListModel parentTLM){
        //single trail (no need to cluster)
        if(clusterTVMs.size()==1){
            TrailVisModel tvm = clusterTVMs.get(0);
            return tvm.getTrail();
        }

        //find largest
        OrgNode[] maxLocations = null;
        Trail maxTrail = null;
        TrailVisModel maxTVM = null;
        for(TrailVisModel tvm : clusterTVMs){
            Trail t = tvm.getTrail();
            OrgNode[] candidateLocations = t.getLocationsForClustering();
            if(maxLocations == null || candidateLocations.length > maxLocations.length){
                maxTVM = tvm;
                maxLocations = candidateLocations.clone();
            }
        }

        //compare largest to all other trails and aggregate longest common substring
        Map<Date,OrgNode> clusterLocationMap =
                                                getLongestCommonSubsequence(clusterTVMs, maxTVM, maxLocations, false);

        OrgNode newAgent = throwAwaySet.getOrCreateNode(name, name);
        Trail clusterTrail = new Trail(newAgent, parentTLM.getTrailSet().getLocations());
        for(Entry<Date,OrgNode> e : clusterLocationMap.entrySet()){
            Waypoint clusterWayPoint = new Waypoint(newAgent, e.getValue(), e.getKey());
            clusterTrail.addWaypoint(clusterWayPoint);
        }

        return clusterTrail;
    }

    public static Trail generateClusteredAggregateOverlayTrail(String name, List<TrailVisModel> clusterTVMs, TrailListModel parentTLM){
        //single trail (no need to cluster)
        if(clusterTVMs.size()==1){
            TrailVisModel tvm = clusterTVMs.get(0);
            return tvm.getTrail();
        }

        //find largest
        OrgNode[] maxLocations = null;
        Trail maxTrail = null;
        TrailVisModel maxTVM = null;
        for(TrailVisModel tvm : clusterTVMs){
            Trail t = tvm.getTrail();
            OrgNode[] candidateLocations = t.getLocationsForClustering();
            if(maxLocations == null || candidateLocations.length > maxLocations.length){
                maxTVM = tvm;
                maxLocations = candidateLocations.clone();
            }
        }

        //compare largest to all other trails and aggregate longest common substring
        Map<Date,OrgNode> clusterLocationMap =
                                                getLongestCommonSubsequence(clusterTVMs, maxTVM, maxLocations, false);

        //overlay common subsequence onto largest trail
        OrgNode newAgent = throwAwaySet.getOrCreateNode(name, name);
        Trail clusterTrail = new Trail(newAgent, parentTLM.getTrailSet().getLocations());

        // The overlay keeps every waypoint of the largest trail. Segments into a point with no
        // common-subsequence match are hidden. A segment leaving an unmatched point for a matched
        // one is marked inferred.
        SortedMap<Date,Waypoint> largestWpMap = maxTVM.getTrail().getPointMap();
        Waypoint prevAggWp = null;
        Date prevAggTime = null;
        Date[] clusterDates = maxTVM.getTrail().getDatesForClustering();
        for(int i=0; i<clusterDates.length; i++){
            Date d = clusterDates[i];
            // This lookup only hits because the map is keyed by the primary trail's dates when
            // tmpAvg is false. With averaged dates most lookups would be null.
            OrgNode cNode = clusterLocationMap.get(d);
            Waypoint largestWp = largestWpMap.get(d);

            //add cluster waypoint
            Waypoint clusterWayPoint = new Waypoint(newAgent, largestWp.getLocation(), d);
            clusterTrail.addWaypoint(clusterWayPoint);

            //add segment if not first segment
            if(prevAggWp != null){
                Segment s = new Segment(prevAggWp, clusterWayPoint, false);
                if(cNode == null){ //if cnode is null on curr waypoint hide segment
                    s.setVisible(false);
                } else if(clusterLocationMap.get(prevAggTime) == null){ //coming out of empty aggregate
                    s.setInferred(true);
                }
                clusterTrail.addSegment(s);
            }

            prevAggWp = clusterWayPoint;
            prevAggTime = d;
        }

        return clusterTrail;
    }

    private static Map<Date,OrgNode> getLongestCommonSubsequence(List<TrailVisModel> allCandidates,
                                                                 TrailVisModel primaryTVM, OrgNode[] primaryLocations,
                                                                 boolean tmpAvg){
        List<OrgNode> longestLCSPath = null; //longest common sequence
        List<Integer> lcp1Indices = null; //primary indices for longest
        List<Integer> lcp2Indices = null; //secondary indices for longest
        TrailVisModel secondaryTVMForMaxLCS = null;

        // Only the single best partner is kept. If a later candidate has an equal-length
        // subsequence, it does not replace the earlier one.
        for(TrailVisModel tvm2 : allCandidates){
            if(primaryTVM == tvm2){ //don't compare against self
                continue;
            }

            // This is the standard LCS table: C[i][j] is the LCS length of the first i primary
            // locations and the first j secondary locations. Row 0 and column 0 stay 0.
            int m = primaryLocations.length;
            OrgNode[] secondaryLocations = tvm2.getTrail().getLocationsForClustering();
            int n = secondaryLocations.length;

            //init grid
            int[][] C = new int[m+1][n+1];

            //populate grid (memorization for all common substrings up to that point)
            for(int i=1; i<m+1; i++){
                for(int j=1; j<n+1; j++){
                    try {
                        // The table compares by reference, while the backtrack uses equals(). The
                        // two agree only if equal locations are the same node object.
                        if(primaryLocations[i-1] == secondaryLocations[j-1]){
                            C[i][j] = C[i-1][j-1] + 1;
                        } else{
                            C[i][j] = Math.max(C[i][j-1], C[i-1][j]);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            //reverse engineer longest substring
            int i = m;
            int j = n;
            List<OrgNode> longestCommonPath = new LinkedList<OrgNode>();
            List<Integer> longestCommonPathPrimaryIndex = new LinkedList<Integer>();
            List<Integer> longestCommonPathSecondaryIndex = new LinkedList<Integer>();
            //loop while currently not at either start node
            while(!(i==0 || j==0)){
                OrgNode primaryLocation = primaryLocations[i-1];
                OrgNode secondaryLocation = secondaryLocations[j-1];

                //if locations match add to longest common substring
                if(primaryLocation.equals(secondaryLocation)){
                    longestCommonPath.add(secondaryLocations[j-1]);
                    longestCommonPathPrimaryIndex.add(i-1);
                    longestCommonPathSecondaryIndex.add(j-1);
                    i--;
                    j--;
                }
                //if locations don't match, move to greatest value (since this is a long path, match greater values)
                else if(C[i][j-1] >= C[i-1][j]){
                    j--;
                } else { //C[i][j-1] < C[i-1][j]
                    i--;
                }
            }
            // The backtrack collects matches from the end, so all three lists are reversed
            // together to stay index-aligned.
            Collections.reverse(longestCommonPath);
            Collections.reverse(longestCommonPathPrimaryIndex);
            Collections.reverse(longestCommonPathSecondaryIndex);

            //if this this longest substring keep as max
            if(longestLCSPath==null || longestCommonPath.size() > longestLCSPath.size()){
                secondaryTVMForMaxLCS = tvm2;
                longestLCSPath = longestCommonPath;
                lcp1Indices = longestCommonPathPrimaryIndex;
                lcp2Indices = longestCommonPathSecondaryIndex;
            }
        }

        // If allCandidates holds only the primary, secondaryTVMForMaxLCS stays null and this call
        // fails. Callers return early for a single trail.
        Date[] primaryDates = primaryTVM.getTrail().getDatesForClustering();
        Date[] secondaryDates = secondaryTVMForMaxLCS.getTrail().getDatesForClustering();
        Map<Date,OrgNode> clusterLocationMap = new HashMap<Date,OrgNode>();
        for(int k=0; k<longestLCSPath.size(); k++){
            OrgNode sharedLocation = longestLCSPath.get(k);
            int primaryLCSIndex = lcp1Indices.get(k);
            int secondayLCSIndex = lcp2Indices.get(k);
            Date primaryDate = primaryDates[primaryLCSIndex];
            Date secondaryDate = secondaryDates[secondayLCSIndex];
            if(tmpAvg){
                // If two matches average to the same date, the later one overwrites the earlier in
                // the map.
                clusterLocationMap.put(averageDate(secondaryDate, primaryDate), sharedLocation);
            } else {
                clusterLocationMap.put(primaryDate, sharedLocation);
            }
        }

        return clusterLocationMap;
    }

    /**
     * @return date in middle of two dates
     */
    private static Date averageDate(Date d1, Date d2){
        long l1 = d1.getTime();
        long l2 = d2.getTime();
        long diff = l2 - l1;
        // Subtracting half the difference from l2 avoids the overflow that (l1+l2)/2 could hit.
        // For example, l1=10 and l2=15 gives 15-2=13, so odd gaps round toward l2.
        long aves2Time = l2 - diff / 2;
        return new Date(aves2Time);
    }
}
