package edu.cmu.casos.gis.statistics;

import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.List;

/**
 * 
 * Functions related to MetaMatrix Location clustering
 *
 */
public class LocationClusteringAlgorithm {

	/** 
	 * Creates distance(in miles) matrix between locations in MetaMatrix
	 * @param metaMatrix
	 * @param locationNodeSet
	 * @return distance network
	 */
	public static Graph distanceNetwork(MetaMatrix metaMatrix,
			Nodeset locationNodeSet) {
		// Stays null and is returned as null if a graph with this id already exists.
		Graph g = null;

		try {
			g = metaMatrix.createGraph("Distance network:"
					+ locationNodeSet.getId(), locationNodeSet, locationNodeSet);

			// get list of all metamatrix location nodes
			List locations = GeometryUtilities
					.getMetaMatrixLocationNodes(metaMatrix);
			// Only i<j pairs get an edge, so the distance graph holds one directed edge per pair,
			// from the earlier node to the later.
			for (int i = 0; i < locations.size(); i++) {
				for (int j = i + 1; j < locations.size(); j++) {
					// get center for locations i and j
					OrgNode node1 = (OrgNode) locations.get(i);
					// A location with no geometry makes getEnvelopeInternal throw here; the
					// float[][] overload skips such nodes instead.
					Geometry g1 = GeometryUtilities.getOrgNodeLocation(node1);
					Envelope bb1 = g1.getEnvelopeInternal();
					OrgNode node2 = (OrgNode) locations.get(j);
					Geometry g2 = GeometryUtilities.getOrgNodeLocation(node2);
					Envelope bb2 = g2.getEnvelopeInternal();

					// calculate distance and add edge to distance graph
					LatLonPoint p1 = new LatLonPoint.Double(bb1.centre().y, bb1.centre().x);
					LatLonPoint.Double p2 = new LatLonPoint.Double(bb2.centre().y, bb2.centre().x);
					// Bounding-box centres are used as lat/lon and their great-circle distance in
					// radians is converted to miles.
					g.createEdge(node1, node2, (float) Length.MILE.fromRadians(p1
							.distance(p2)));
				}
			}
		} catch (DuplicateGraphException e) {
			e.printStackTrace();
		}

		return g;
	}

	/**
	 * Creates distance matrix between locations in MetaMatrix
	 * @param locationNodeSet
	 * @return Distances between locations in float[][] form.
	 */
	public static float[][] distanceNetwork(Nodeset locationNodeSet) {
		// Entries for nodes without geometry, and the diagonal, stay at 0.
		float[][] g = new float[locationNodeSet.size()][locationNodeSet.size()];

			for (int i = 0; i < locationNodeSet.size(); i++) {				
				// get center for locations i and j
				OrgNode node1 = locationNodeSet.getNode(i);
				Geometry g1 = GeometryUtilities.getOrgNodeLocation(node1);
				if(g1==null)
					continue;
				Envelope bb1 = g1.getEnvelopeInternal();
				for (int j = i + 1; j < locationNodeSet.size(); j++) {
					OrgNode node2 = locationNodeSet.getNode(j);
					Geometry g2 = GeometryUtilities.getOrgNodeLocation(node2);
					if(g2==null)
						continue;
					Envelope bb2 = g2.getEnvelopeInternal();
	
					// calculate distance and store it symmetrically
					LatLonPoint p1 = new LatLonPoint.Double(bb1.centre().y, bb1.centre().x);
					LatLonPoint.Double p2 = new LatLonPoint.Double(bb2.centre().y, bb2.centre().x);
					g[i][j]=(float) Length.MILE.fromRadians(p1
							.distance(p2));
					g[j][i]=(float) Length.MILE.fromRadians(p1
							.distance(p2));
				}
			}
		

		return g;
	}
}
