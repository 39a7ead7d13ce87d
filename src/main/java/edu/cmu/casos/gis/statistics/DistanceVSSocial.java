/*
 * Reads a DynetML file and compares the agent-agent network with a distance network over the same
 * agent node set. For each unordered agent pair that has a distance edge, the distance is added to
 * the linked or the unlinked sum, depending on whether the pair is joined in either direction. It
 * then prints the average distance and pair count for each group.
 */
package edu.cmu.casos.gis.statistics;

import edu.cmu.casos.dataimport.parsers.GraphImporterDynetml;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

public class DistanceVSSocial {
	public static void main(String args[]){
		
		double sumDistLink=0;
		double sumDistNoLink=0;
		GraphImporterDynetml gid = new GraphImporterDynetml();
		MetaMatrix metamatrix=null;
		try{
				gid.read("ct-with-dist.xml");
				metamatrix = gid.getFirstResult().getMetaMatrix();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		final MetaMatrix m = metamatrix;
		
		System.out.println("Loaded--");
		
		Graph g1 = m.getGraph("agent---agent");
		// The name follows the "Distance network:" + node set ID pattern that
		// LocationClusteringAlgorithm.distanceNetwork gives its output.
		Graph g2 = m.getGraph("Distance network:agent");
		Nodeset ns = m.getNodeset("agent");
		
		double count1=0;
		double count2=0;
		for(int i=0; i<ns.size(); i++){
			for(int j=i+1; j<ns.size(); j++){
				
				OrgNode n1 = ns.getNode(i);
				OrgNode n2 = ns.getNode(j);
				
				Edge e1 = g1.getLink(n1, n2);
				Edge ec1 = g1.getLink(n2, n1);
				
				Edge ed = g2.getLink(n1, n2);
				
				// Only the n1-to-n2 direction of the distance network is read, and pairs without
				// that edge count in neither average.
				if(ed==null)
					continue;
				if(e1==null && ec1==null){
					sumDistNoLink+= new Double(ed.getValue());
					count2++;
				}else{
					sumDistLink+= new Double(ed.getValue());
					count1++;
				}
			}
		}
		// If one group has no pairs, its count is 0 and that average prints as NaN.
		System.out.println("When link exist, avg dist : "+sumDistLink/count1+" (total "+count1+" pairs)");
		System.out.println("When link doesn't exist, avg dist : "+sumDistNoLink/count2+" (total "+count2+" pairs)");
	}

	
}
