/*
 * Density-based clustering of ClusterableLocation items held in a MySTRTree. executeClustering
 * visits the points in random order. From each point that is still unclassified it grows a cluster
 * breadth-first over the neighbours found by rangeQuery, and a point too sparse to start a cluster
 * is marked noise. Labels live in each location's public clusterID field, so the tree's items are
 * changed in place. The results are the clusters array, indexed by cluster ID, and the noise list;
 * both stay null until executeClustering has run.
 */
package edu.cmu.casos.gis.algorithms;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.ItemVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class DBSCAN {

	private double epsilon;
	private int minPoints;
	/**
	 * Next cluster ID to hand out; after a run, IDs 0 to clusterID-1 are in use.
	 */
	private int clusterID;
	MySTRTree spatialIndex;
	// Result
	ArrayList<ClusterableLocation> noise;
	/**
	 * One list per cluster ID, created as a raw array on each run.
	 */
	ArrayList<ClusterableLocation>[] clusters;
	
	public DBSCAN(double epsilon, int minPoints){
		this.epsilon = epsilon;
		this.minPoints = minPoints;
	}

	
	
	/**
	 * Neighbours of env within epsilon. env itself is included when it is in the index, because
	 * its distance to itself is 0. The index is queried with a box grown by epsilon, and each
	 * candidate is kept only if its envelope distance is at most epsilon. Example: with epsilon 2,
	 * env at (0,0) and a candidate at (2,1), the candidate lies inside the box, but its distance
	 * of about 2.24 drops it.
	 */
	List<ClusterableLocation> rangeQuery(final ClusterableLocation env){

		final ArrayList<ClusterableLocation> out = new ArrayList<ClusterableLocation>();
		
		//Extend the env of interest by epsilon in every cardinal direction
		Envelope query = new Envelope(env.getMinX() - epsilon, env.getMaxX() + epsilon, env.getMinY() - epsilon, env.getMaxY() + epsilon);
		
		ItemVisitor itemVisitor = new ItemVisitor(){
			@Override
			public void visitItem(Object obj){
				double distance = ((Envelope) env).distance((Envelope)obj);
				if (distance <= epsilon){
					out.add((ClusterableLocation)obj);
				}
			}
		};
		
		spatialIndex.query(query, itemVisitor);
		return out;
	}
	
	/**
	 * Marks pt as noise and returns false when fewer than minPoints neighbours are found, for
	 * example minPoints 3 with only pt and one neighbour. Otherwise it labels the whole
	 * neighbourhood with the current clusterID and returns true, so the caller moves on to the
	 * next ID.
	 */
	private boolean expandCluster(ClusterableLocation pt){
		List<ClusterableLocation> seeds = rangeQuery(pt);
		
		//Check if pt is a core point
		if(seeds.size() < minPoints){
			pt.clusterID = ClusterableLocation.NOISE;
			return false;
		}
		else {
			// all neighbors are direct density-reachable from a core point (neighborhoods = seeds)
			for (int i = 0; i < seeds.size(); i++){
				ClusterableLocation current = seeds.get(i);
				// Every neighbour takes the current ID, whatever its earlier label. equals is
				// Envelope's coordinate comparison, so any point with exactly pt's envelope also
				// leaves the queue. After each removal, i-- keeps the index on the next element.
				current.clusterID = clusterID;
				if(current.equals(pt)){
					seeds.remove(i--);
				}
			}
			
			// Process every seed point apart from the starting point
			while(seeds.size() > 0){
				ClusterableLocation current  = seeds.get(0);
				List<ClusterableLocation> result = rangeQuery(current);
				// Only a core neighbour (one with at least minPoints neighbours) spreads the
				// cluster further; any other stays a border point.
				if(result.size() >= minPoints){
					for(int i = 0; i < result.size(); i++){
						ClusterableLocation resultPoint = result.get(i);
						// A point first marked as noise joins the cluster as a border point, but is
						// not queued, since it is no core point.
						if(resultPoint.clusterID == ClusterableLocation.UNCLASSIFIED || resultPoint.clusterID == ClusterableLocation.NOISE){
							if(resultPoint.clusterID == ClusterableLocation.UNCLASSIFIED) {
								// contains keeps the same point from being queued twice within
								// this expansion.
								if(!seeds.contains(resultPoint))
									seeds.add(resultPoint);
							}
							resultPoint.clusterID = clusterID;
						}
					}
				}
				seeds.remove(0);
			}
		}
		return true;
	
	}
	
	/**
	 * Resets every visited item to UNCLASSIFIED, so each run on the same tree starts fresh.
	 */
	public void executeClustering(MySTRTree tree){
		clusterID = 0;
		this.spatialIndex = tree;
		final Vector<ClusterableLocation> dataset = new Vector<ClusterableLocation>();
		ItemVisitor visitor = new ItemVisitor(){
			@Override
			public void visitItem(Object obj){
				ClusterableLocation casted = (ClusterableLocation) obj;
				
				casted.clusterID = ClusterableLocation.UNCLASSIFIED;
				dataset.add(casted);
			}
		};
		
		Envelope env = new Envelope(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY); 

		spatialIndex.query(visitor);
		
		// Because of the shuffle, cluster numbering, and which cluster claims a shared border
		// point, can differ from run to run.
		Collections.shuffle(dataset);
		
		for(ClusterableLocation p : dataset){
			if(p.clusterID == ClusterableLocation.UNCLASSIFIED){
				if(expandCluster(p))
					clusterID++;
			}
		}
		
		//Convert the Points to an array of ArrayLists
		clusters = new ArrayList[clusterID];
		noise = new ArrayList<ClusterableLocation>();
		for(int i  = 0; i < clusters.length; i++)
			clusters[i] = new ArrayList<ClusterableLocation>();
		int cntUnclassified = 0;
		int cntNoise = 0;
		int cntClustered = 0;
		// Points with ID 0 or above go to their cluster's list, and NOISE points go to noise.
		for(ClusterableLocation p : dataset){
			if(p.clusterID >= 0){
				clusters[p.clusterID].add(p);
				cntClustered++;
			}

			if(ClusterableLocation.NOISE == p.clusterID){
				noise.add(p);
				cntNoise++;
			}
			if(ClusterableLocation.UNCLASSIFIED == p.clusterID)
				cntUnclassified++;
		}
	}
	
	/**
	 * Unlike the other overload, this one resets no labels: only items already UNCLASSIFIED start
	 * clusters, and the caller's list is shuffled in place.
	 */
	public void executeClustering(final MySTRTree tree, ArrayList<ClusterableLocation> dataset){
		clusterID = 0;
		this.spatialIndex = tree;
		
		Collections.shuffle(dataset);
		
		for(ClusterableLocation p : dataset){
			if(p.clusterID == ClusterableLocation.UNCLASSIFIED){
				if(expandCluster(p))
					clusterID++;
			}
		}
		
		//Convert the Points to an array of ArrayLists
		clusters = new ArrayList[clusterID];
		noise = new ArrayList<ClusterableLocation>();
		for(int i  = 0; i < clusters.length; i++)
			clusters[i] = new ArrayList<ClusterableLocation>();
		int cntUnclassified = 0;
		int cntNoise = 0;
		int cntClustered = 0;
		for(ClusterableLocation p : dataset){
			if(p.clusterID >= 0){
				clusters[p.clusterID].add(p);
				cntClustered++;
			}

			if(ClusterableLocation.NOISE == p.clusterID){
				noise.add(p);
				cntNoise++;
			}
			if(ClusterableLocation.UNCLASSIFIED == p.clusterID)
				cntUnclassified++;
		}
	}
	
	public ArrayList<ClusterableLocation> getNoise(){
		return noise;
	}
	public ArrayList<ClusterableLocation>[] getClusters(){
		return clusters;
	}
	
	
	
}
