/*
 * Reduces node-level values from a MetaMatrix to one number per location, with each result array
 * indexed like the locations list. Each location's nodes come from getAllNodes. Belief levels add
 * up edge values in both directions between one belief node and those nodes. Other metrics come
 * from Measures.computeMeasure, are scaled, and are averaged per location. The
 * highBetweennessLowDegree metric averages scaled betweenness minus scaled total degree per
 * location, then min-max normalises those averages across locations.
 */
package edu.cmu.casos.gis.statistics;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gis.util.LocationInformation;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

public class LocationNetworkStatCalculator {
	
	public MetaMatrix mat;
	public ArrayList<LocationInformation> locations;

	/**
	 * Stores the references as given, so later changes to the list show up in later results.
	 */
	public LocationNetworkStatCalculator(MetaMatrix metaMatrix, ArrayList<LocationInformation> remainingLocations){
		mat = metaMatrix;
		locations = remainingLocations;
	}
	
	/**
	 * beliefIndex selects a node of the "belief" node set, and an all-zero array comes back when
	 * that set is absent. For example, a node with a 0.5 edge to the belief and a 0.25 edge from
	 * it adds 0.75 to its location.
	 */
	public double[] getAggregatedBeliefLevel(int beliefIndex) { 
		double[] e = new double[locations.size()];
		
		if(mat.getNodeset("belief")==null){
			return e;
		}
		OrgNode current = mat.getNodeset("belief").getNode(beliefIndex);
		
		for(int i =0 ; i < locations.size(); i++){
			ArrayList<OrgNode> onl = locations.get(i).getAllNodes();
			for(int j=0; j<onl.size(); j++){
				OrgNode n = onl.get(j);
				
				Graph g1 = null;
				Graph g2 = null;
				try {
					// Only the first incident graph between the two node sets is read; a direction
					// with no graph contributes nothing.
					List<Graph> to = mat.getIncidentGraphs(current.getContainer(),  n.getContainer());
					List<Graph> from = mat.getIncidentGraphs(n.getContainer(), current.getContainer());
					if(!to.isEmpty())
						g1 = to.get(0);
					if(!from.isEmpty())
						g2 = from.get(0);

					Edge edgeTo = null;
					Edge edgeFrom = null;
					if(g1!=null)
						edgeTo = g1.getLink(current, n);
					// Tests g2 before reading it, so a missing reverse graph is skipped.
					if(g2!=null)
						edgeFrom = g2.getLink(n, current);
					if(edgeTo!=null)
						e[i] += edgeTo.getValue();
					if(edgeFrom!=null)
						e[i] += edgeFrom.getValue();

				}catch(IndexOutOfBoundsException e1){
					// didn't get anything!
				}
			}
		}
		
		return e;
	}


	/**
	 * Counts every node that getAllNodes returns for each location, with no other filtering.
	 */
	public double[] getAggregatedNumberOfNodes() {
		double[] e = new double[locations.size()];

		for(int i =0 ; i < locations.size(); i++){
			ArrayList<OrgNode> onl = locations.get(i).getAllNodes();
			e[i] = (double) onl.size(); 

		}
		
		return e;
	}
	
	
	//rudimentry computation to first get betweenness and total degree followed by normalisation for them
	//later the function substract the normaised total degree from the normalised betweenness
	public double [] getHighBetweennessLowDegree(){
		// e holds each location's running sum and c its node count, so the two arrays give a mean.
		double[] e = new double[locations.size()];
		double[] c = new double[locations.size()];
		// Both measures are computed once over the whole matrix, before the per-node lookups.
		Algorithms.MeasureValue networkBetweenCentrality = Measures.computeMeasure(mat,"betweennessCentrality");
		
		networkBetweenCentrality.scale();
		
		Algorithms.MeasureValue networkdegCentrality = Measures.computeMeasure(mat,"totalDegreeCentrality");
		networkdegCentrality.scale();
		
		for(int i =0 ; i < locations.size(); i++){
			ArrayList<OrgNode> onl = locations.get(i).getAllNodes();
			
			for(int j=0; j<onl.size(); j++){
				OrgNode n = onl.get(j);
				double betweennessCenttralityValue=0.0;
				double degreeCenttralityValue=0.0;
				// Searches every node-level group for the node's ID, and the last match wins. A
				// node with no match adds 0 but still counts in c. For example, betweenness 0.8
				// and degree 0.3 add 0.5.
				for(int k =0; k<networkBetweenCentrality.nodeLevel.length;k++) 
				{

					for(int l =0 ; l< networkBetweenCentrality.nodeLevel[k].ids.length;l++) 
					{
						if(networkBetweenCentrality.nodeLevel[k].ids[l].equals(n.getId()))
						{betweennessCenttralityValue=networkBetweenCentrality.nodeLevel[k].values[l];}
					}
					}
				
				for(int k =0; k<networkdegCentrality.nodeLevel.length;k++) 
				{

					for(int l =0 ; l< networkdegCentrality.nodeLevel[k].ids.length;l++) 
					{
						if(networkdegCentrality.nodeLevel[k].ids[l].equals(n.getId()))
						{ degreeCenttralityValue=networkdegCentrality.nodeLevel[k].values[l];}
					}
					}
				
				e[i] = e[i] + betweennessCenttralityValue-degreeCenttralityValue;

				c[i] = c[i]+1.0;
			}
			
		}
		
		
		// A location with no nodes gives 0/0, which is NaN.
		for(int i =0 ; i < locations.size(); i++)
			e[i] = e[i]/c[i];
		
		// Min-max normalisation: averages 0.2, 0.6 and 1.0 become 0, 0.5 and 1. If all the
		// averages are equal, every result is 0.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		
		for(int i =0 ; i < locations.size(); i++){
			if(min > e[i]){
				min = e[i];
			}
			if( max < e[i]){
				max = e[i];
			}
		}
		
		for(int i =0 ; i < locations.size(); i++){
			
			if((max-min)==0){
				e[i] = 0;		
			}else{
				e[i] = (e[i] - min)/(max-min);
			}
		}
		
		return e;
		
	}

	/**
	 * Any name except "highBetweennessLowDegree" is passed to Measures unchanged, and the results
	 * are averaged but not normalised across locations.
	 */
	public double[] getAggregatedNetworkMetric(String networkMetric) {
		if(networkMetric.equals("highBetweennessLowDegree"))
			return this.getHighBetweennessLowDegree();
		double[] e = new double[locations.size()];
		double[] c = new double[locations.size()];
		
		
		Algorithms.MeasureValue networkMeasure = Measures.computeMeasure(mat,networkMetric);
		
		networkMeasure.scale();

		
		for(int i =0 ; i < locations.size(); i++){
			ArrayList<OrgNode> onl = locations.get(i).getAllNodes();
			
			for(int j=0; j<onl.size(); j++){
				OrgNode n = onl.get(j);
				
				// Here c grows only on a match, so unmatched nodes are left out of the mean. A
				// location with no matched node gives NaN.
				for(int k =0; k<networkMeasure.nodeLevel.length;k++) 
					{

					 for(int l =0 ; l< networkMeasure.nodeLevel[k].ids.length;l++) 
						{
							if(networkMeasure.nodeLevel[k].ids[l].equals(n.getId()))
							{e[i] = e[i] + (double) networkMeasure.nodeLevel[k].values[l];
								c[i] = c[i]+1.0;}
						}
					}
				

			}
		
			
		}
		
		for(int i =0 ; i < locations.size(); i++)
			e[i] = e[i]/c[i];
		
		return e;
	}
	
}
