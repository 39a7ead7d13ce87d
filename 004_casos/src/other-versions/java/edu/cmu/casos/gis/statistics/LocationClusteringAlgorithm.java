/*
 * Computes great-circle distances in miles between the centres of node location envelopes. One
 * overload stores them as edges of a new graph in a MetaMatrix, and the other returns them as a
 * symmetric float matrix. Both overloads take each node's geometry from GeometryUtilities and
 * reduce it to the centre of its envelope before measuring.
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

public class LocationClusteringAlgorithm {

    /**
     * Pairs are drawn from the location nodes of the whole matrix, not from set; set only supplies
     * the graph's source and target nodesets. Each pair gets one edge, from the earlier node in
     * that list to the later one.
     */
    public static Graph distanceNetwork(MetaMatrix mat, Nodeset set) {
        Graph dist = null;
        try {
            dist = mat.createGraph("Distance network:" + set.getId(), set, set);
            ArrayList nodes = GeometryUtilities.getMetaMatrixLocationNodes(mat);
            for (int i = 0; i < nodes.size(); i++)
                for (int j = i + 1; j < nodes.size(); j++) {
                    OrgNode n1 = (OrgNode) nodes.get(i);
                    Geometry geometry1 = GeometryUtilities.getOrgNodeLocation(n1);
                    Envelope env1 = geometry1.getEnvelopeInternal();

                    OrgNode n2 = (OrgNode) nodes.get(j);
                    Geometry geometry2 = GeometryUtilities.getOrgNodeLocation(n2);
                    Envelope env2 = geometry2.getEnvelopeInternal();

                    LatLonPoint p1 = new LatLonPoint(env1.centre().x, env1.centre().y);
                    LatLonPoint p2 = new LatLonPoint(env2.centre().x, env2.centre().y);
                    // LatLonPoint.distance gives the separation in radians, which Length.MILE
                    // converts to miles.
                    dist.createEdge(n1, n2, Length.MILE.fromRadians(p1.distance(p2)));

                }
        } catch (DuplicateGraphException e1) {
            // If creating the graph throws, dist stays null and null is returned.
            e1.printStackTrace();
        }

        return dist;
    }

    public static float[][] distanceNetwork(Nodeset set) {
        // Cells stay 0 on the diagonal and for any pair where either node has no location, so a 0
        // does not always mean the two nodes share a location.
        float[][] distances = new float[set.size()][set.size()];
        for (int i = 0; i < set.size(); i++) {
            Geometry geometry1 = GeometryUtilities.getOrgNodeLocation(set.getNode(i));
            if (geometry1 != null) {
                Envelope env1 = geometry1.getEnvelopeInternal();
                for (int j = i + 1; j < set.size(); j++) {
                    Geometry geometry2 = GeometryUtilities.getOrgNodeLocation(set.getNode(j));
                    if (geometry2 != null) {
                        Envelope env2 = geometry2.getEnvelopeInternal();

                        LatLonPoint p1 = new LatLonPoint(env1.centre().x, env1.centre().y);
                        LatLonPoint p2 = new LatLonPoint(env2.centre().x, env2.centre().y);
                        // Each pair is measured once and written to both cells, which keeps the
                        // matrix symmetric.
                        distances[i][j] = distances[j][i] = Length.MILE.fromRadians(p1.distance(p2));
                    }
                }
            }
        }
        return distances;
    }


}
