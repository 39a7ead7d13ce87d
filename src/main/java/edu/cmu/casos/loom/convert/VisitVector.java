/*
 * Builds binary visit vectors. For a trail, each location it visits maps to 1.0; for a location,
 * each trail that visits it maps to 1.0. For a whole trail set, each location's visitor vector
 * maps back to that location. A missing entry means no visit, and zeros are never stored.
 */
package edu.cmu.casos.loom.convert;

import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.HashMap;
import java.util.Map;

public class VisitVector {
    public static Map<OrgNode, Double> VisitBinaryVector(Trail src){
        Map<OrgNode, Double> VB_Vector = new HashMap<OrgNode, Double>();
        for(OrgNode node: src.getLocations()){
            VB_Vector.put(node, 1.0);
        }
        return VB_Vector;
    }

    public static Map<Trail, Double> VisitorBinaryVector(TrailSet trailset, OrgNode location){
        Map<Trail, Double> CtTrail_map = new HashMap<Trail, Double>();
        for(Trail t: trailset.getTrails()){
            if(t.getLocations().contains(location)){
                CtTrail_map.put(t, 1.0);
            }
        }
        return CtTrail_map;
    }

    public static Map<Map<Trail, Double>, OrgNode> VisitorBinaryVectorMap(TrailSet trailset){
        // The first pass inverts the trails into a map from each location to its visitor vector.
        Map<OrgNode, Map<Trail, Double>> trailVectorMap = new HashMap<OrgNode, Map<Trail, Double>>();
        for(Trail trail: trailset.getTrails()){      // for each trail
            for(OrgNode loc: trail.getLocations()){  // which locations it has
                if(!trailVectorMap.containsKey(loc)){   // check whether the location already exists from other trails
                    trailVectorMap.put(loc, new HashMap<Trail, Double>());
                }
                trailVectorMap.get(loc).put(trail, 1.0);
            }
        }

        Map<Map<Trail, Double>, OrgNode> VB_Vector = new HashMap<Map<Trail, Double>, OrgNode>();
        // Keys are maps compared by content, so locations visited by exactly the same trails
        // produce equal keys, and only one of those locations survives, depending on HashMap
        // iteration order.
        for(OrgNode key:trailVectorMap.keySet()){
        VB_Vector.put(trailVectorMap.get(key), key);
        }
        return VB_Vector;
    }

}
