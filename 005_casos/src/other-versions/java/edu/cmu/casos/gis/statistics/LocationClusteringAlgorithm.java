/*
 * Computes pairwise great-circle distances in miles between nodes that have a geometry. Each
 * node's position is taken as the centre of its geometry's envelope, turned into a
 * latitude/longitude point, and the radian distance between two points is converted to miles. One
 * overload records the distances as edges of a new graph in the MetaMatrix, and the other fills a
 * symmetric float matrix indexed by nodeset position.
 */
package edu.cmu.casos.gis.statistics;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.proj.Length;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;

/**
 * Miscellaneous distance clustering algorithms
 */
public class LocationClusteringAlgorithm {    
    /**
     * Create a network whose edges hold the distance in miles between location nodes
     */
    public static Graph distanceNetwork(MetaMatrix mm, Nodeset locationOrgs) {
        // Stays null if createGraph throws DuplicateGraphException, so callers can receive null.
        Graph distanceNetwork = null; 
        
        try {
            distanceNetwork = mm.createGraph("Distance network:" + locationOrgs.getId(), locationOrgs, locationOrgs);
            
            ArrayList<OrgNode> locations = GeometryUtilities.getMetaMatrixLocationNodes(mm);
            for (int i=0; i<locations.size(); i++) {
                // Starting j at i+1 visits each unordered pair once with no self-pairs, so n
                // locations give n(n-1)/2 edges; for example, 3 locations give 3 edges, each
                // directed from the earlier index to the later one.
                for (int j=i+1; j<locations.size(); j++) {
                    OrgNode source = locations.get(i);
                    Envelope sourceEnvelope = GeometryUtilities.getOrgNodeLocation(source).getEnvelopeInternal();
                    OrgNode target = locations.get(j);
                    Envelope targetEnvelope = GeometryUtilities.getOrgNodeLocation(target).getEnvelopeInternal();
                    
                    // LatLonPoint takes latitude (y) first, then longitude (x)
                    LatLonPoint o1 = new LatLonPoint(sourceEnvelope.centre().y, sourceEnvelope.centre().x);
                    LatLonPoint o2 = new LatLonPoint(targetEnvelope.centre().y, targetEnvelope.centre().x);
                    // distance returns an angle in radians, which Length.MILE.fromRadians converts
                    // to miles along the Earth's surface.
                    distanceNetwork.createEdge(source, target, Length.MILE.fromRadians(o1.distance(o2)));
                }
            }
        } catch (DuplicateGraphException e) {
            e.printStackTrace();
        }
        
        return distanceNetwork;
    }
    
    /**
     * Create a symmetric matrix of the distances in miles between the nodes of a nodeset.
     * Nodes without a location keep a distance of 0.
     */
    public static float[][] distanceNetwork(Nodeset nodeset) {
        // Java zero-fills new float arrays, so the diagonal and every unfilled pair read 0. An
        // empty nodeset yields a 0x0 array.
        float distanceNetworkMatrix[][] = new float[nodeset.size()][nodeset.size()];
        
        for (int i=0; i<nodeset.size(); i++) {
            Geometry sourceGeom = GeometryUtilities.getOrgNodeLocation(nodeset.getNode(i));
            // A node without a geometry is also skipped whenever it appears as a target, so its
            // whole row and column stay 0.
            if (sourceGeom == null)
                continue;
            Envelope sourceEnvelope = sourceGeom.getEnvelopeInternal();
            
            for (int j=i+1; j<nodeset.size(); j++) {
                Geometry targetGeom = GeometryUtilities.getOrgNodeLocation(nodeset.getNode(j));
                if (targetGeom == null)
                    continue;
                Envelope targetEnvelope = targetGeom.getEnvelopeInternal();
                
                LatLonPoint o1 = new LatLonPoint(sourceEnvelope.centre().y, sourceEnvelope.centre().x);
                LatLonPoint o2 = new LatLonPoint(targetEnvelope.centre().y, targetEnvelope.centre().x);
                // The chained assignment writes both [i][j] and [j][i], which keeps the matrix
                // symmetric.
                distanceNetworkMatrix[i][j] = distanceNetworkMatrix[j][i] = (float)Length.MILE.fromRadians(o1.distance(o2));
            }
        }
        
        return distanceNetworkMatrix;
    }
}
