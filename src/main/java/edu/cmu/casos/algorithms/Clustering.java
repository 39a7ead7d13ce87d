package edu.cmu.casos.algorithms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A <code>Clustering</code> is a disjoint set of disjoint sets.
 */
public class Clustering<P> {

	/**
	 * The position of a set in this list is its cluster id.
	 */
	protected List<Set<P>> clusters = new ArrayList<Set<P>>();
	/**
	 * Maps each item to the index of the one set in clusters that holds it.
	 */
	protected HashMap<P, Integer> assignments = new HashMap<P, Integer>();

	/**
	 * Returns the cluster that contains the specified element.
	 */
	public Set<P> getContainingCluster(P item) {
		// For an item with no assignment, the lookup returns null and unboxing it throws
		// NullPointerException.
		return clusters.get(assignments.get(item));
	}

	/**
	 * Returns the cluster id that this element is assigned to.
	 */
	public Integer getAssignment(P p) {
		return assignments.get(p);
	}

	/**
	 * Get all the items in this clustering.
	 */
	public Set<P> getItems() {
		return assignments.keySet();
	}

	/**
	 * Adds specified item to the specified cluster.
	 * 
	 * @param item
	 *            the item to assign
	 * @param clusterId
	 *            the id of the cluster to assign it to
	 */
	public void assign(P item, int clusterId) {
		// Taking the item out of its old set first keeps it in only one cluster. Reassigning to
		// the same id removes it and adds it back.
		Integer oldClusterId = assignments.get(item);
		if (oldClusterId != null) {
			clusters.get(oldClusterId).remove(item);
		}

		assignments.put(item, clusterId);
		// clusterId must already exist through addCluster or the constructor, or get throws.
		clusters.get(clusterId).add(item);
	}

	public void addCluster() {
		clusters.add(new HashSet<P>());
	}

	public void removeItem(P item) {
		Integer clusterId = getAssignment(item);
		if (clusterId != null)
			clusters.get(clusterId).remove(item);
		assignments.remove(item);
	}

	/**
	 * Remove the specified cluster.
	 */
	public void removeCluster(int clusterId) {

		// This iterates over a copy because removeItem changes the set, and iterating the set
		// itself would throw ConcurrentModificationException.
		for (P p : new ArrayList<P>(clusters.get(clusterId))) {
			removeItem(p);
		}
		// List.remove(int) moves every later cluster down one index, and their assignments with
		// them.
		clusters.remove(clusterId);
		for (Map.Entry<P, Integer> entry : assignments.entrySet()) {
			if (entry.getValue() > clusterId)
				entry.setValue(entry.getValue() - 1);
		}

	}

	/**
	 * Get the number of clusters in this <code>Clustering</code>.
	 */
	public int numClusters() {
		return clusters.size();
	}

	public Clustering(int numClusters) {
		this();
		for (int cluster = 0; cluster < numClusters; cluster++) {
			addCluster();
		}
	}

	public Clustering() {
	}

	/**
	 * Return a new Clustering with all of the items in the specified preserving
	 * their same cluster identifications.
	 * 
	 * @param projection
	 *            projection from item in this item to item in a new clustering
	 * @return a new clustering having same structure but in terms of the new
	 *         items as specified by the projection.
	 */
	public <O> Clustering<O> project(Map<P, O> projection) {
		// The result has the same number of clusters, so every id here is valid there and empty
		// clusters keep their ids.
		Clustering<O> resultClustering = new Clustering<O>(numClusters());
		for (P p : assignments.keySet()) {
			O o = projection.get(p);
			Integer clusterId = assignments.get(p);
			// If two items project to the same object, it ends in the cluster of whichever is
			// visited last, because assign moves it.
			resultClustering.assign(o, clusterId);
		}
		return resultClustering;
	}

	/**
	 * Get the clusters in this <code>Clustering</code>.
	 */
	public List<Set<P>> getClusters() {
		return clusters;
	}

	public Set<P> getCluster(int cluster) {
		return clusters.get(cluster);
	}

}
