package edu.cmu.casos.algo;

import edu.cmu.casos.props.Clustering;
import edu.cmu.casos.props.SpaceTime.MeanSpace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

/** A generic implementation of a K-Means clustering algorithm. It should be noted
that while K-Means clustering tends to clusters that have roughly equal sizes, 
this implementation does not make assumptions and clusters can have any size from 0 to
the total size of the set provided.
*/
public class KMeans {
	/**
	 * One generator shared by all callers; setRandom reseeds it for repeatable runs.
	 */
	public static Random rand = new Random();

	public static void setRandom(long seed) {
		rand.setSeed(seed);
	}

	/** Runs K-Means clustering for the desired number of clusters. 
	
	@param points The points to cluster
	@param k The number of clusters to use
	@param meanSpace The space giving means and distances of points **/
	public static <pType> Clustering<pType> cluster(Collection<pType> points, int k, MeanSpace<pType> meanSpace) {
		// Initial clusters are drawn uniformly from 0 to k-1, so some may start empty; their mean
		// is whatever meanSpace returns for an empty set.
		Clustering<pType> clusters = new Clustering<pType>(k);
		Iterator<pType> graphIter = points.iterator();
		while(graphIter.hasNext()) {
			clusters.assign(graphIter.next(), rand.nextInt(k));
		}
		boolean done = false;
		ArrayList<pType> means = new ArrayList<pType>(k);
		while (!done) {
			done = true;
			for (int i=0; i<k; i++) {
				// add(i, ...) inserts at the front and shifts the previous pass's means back, so
				// get(i) reads this pass's means while the list grows by k each pass.
				means.add(i, meanSpace.mean(clusters.getCluster(i)));
			}
			graphIter = points.iterator();
			while (graphIter.hasNext()) {
				pType g1 = graphIter.next();
				Integer minC = null; Double minValue = null;
				for (int i=0; i<k; i++) {
					double value = meanSpace.distance(g1, means.get(i));
					// Strict comparison, so a tie goes to the lowest cluster index.
					if (minC == null || value < minValue) {
						minC = i; minValue = value;
					}
				}
				if (minC != clusters.getAssignment(g1)) {
					clusters.assign(g1, minC);
					done = false;
				}
			}		
		}
		return clusters;
	}
}
