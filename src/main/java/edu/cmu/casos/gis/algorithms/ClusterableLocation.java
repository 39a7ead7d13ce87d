/*
 * An OrgNode's bounding envelope paired with a mutable cluster label that DBSCAN writes; negative
 * constants mark unclassified points and noise.
 */
package edu.cmu.casos.gis.algorithms;

import com.vividsolutions.jts.geom.Envelope;

import edu.cmu.casos.metamatrix.OrgNode;

public class ClusterableLocation  extends Envelope{
	public static final int UNCLASSIFIED = -1;
	public static final int NOISE = -2;
	
	public int clusterID = UNCLASSIFIED;
	private OrgNode node;
	public ClusterableLocation(OrgNode node, Envelope env){
		super(env);
		this.node = node;
	}
	
	public OrgNode getNode(){
		return node;
	}
}
