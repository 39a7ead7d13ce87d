/*
 * Keeps items partitioned into numbered clusters, as a list of item sets indexed by cluster number
 * plus a map from each item to its index, so membership can be read either way. assign, removeItem
 * and removeCluster change both structures together, while edits made straight to the returned
 * sets or list change only one.
 */
package edu.cmu.casos.props;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Clustering<T> {
    protected List<Set<T>> clusters;
    protected HashMap<T, Integer> assignments;

    /**
     * The element must already be assigned, because a missing assignment gives null, which cannot
     * serve as a list index.
     */
    public Set<T> getContainingCluster(T element) {
        return clusters.get(assignments.get(element));
    }

    public Integer getAssignment(T element) {
        return assignments.get(element);
    }

    public List<Set<T>> getClusters() {
        return clusters;
    }

    public Set<T> getCluster(int index) {
        return clusters.get(index);
    }

    public Set<T> getItems() {
        return assignments.keySet();
    }
    
    /**
     * Takes the item out of its old set first, so it sits in one cluster only; the target index
     * must already exist, through addCluster or the sized constructor.
     */
    public void assign(T item, int cluster) {
        Integer oldLabel = assignments.get(item);
        if (oldLabel != null) clusters.get(oldLabel).remove(item);
        assignments.put(item, cluster);
        clusters.get(cluster).add(item);
    }
    
    public void addCluster() {
        clusters.add(new HashSet<>());
    }
    
    public void removeItem(T item) {
        Integer oldLabel = getAssignment(item);
        if (oldLabel != null) {
            clusters.get(oldLabel).remove(item);
        }
        assignments.remove(item);
    }

    public void removeCluster(int index) {
        // iterate over a copy, since removeItem modifies the cluster
        for(T item : new ArrayList<>(clusters.get(index))) {
            removeItem(item);
        }
        // Removing a list entry shifts every later cluster down by one, so their assignments
        // move down with them.
        clusters.remove(index);
        // Example: with clusters 0, 1 and 2, removing 1 relabels the items of old cluster 2 as 1.
        for (Map.Entry<T, Integer> entry : assignments.entrySet()) {
            if (entry.getValue() > index) entry.setValue(entry.getValue() - 1);
        }
    }

    public int numClusters() {
        return clusters.size();
    }
    
    public Clustering(int n) {
        this();
        for (int i=0; i < n; i++) {
            addCluster();
        }
    }

    public Clustering() {
        clusters = new ArrayList<>();
        assignments = new HashMap<>();
    }

    /**
     * Maps every item through the given map and keeps its cluster number; if two items map to the
     * same value, the one visited later decides its cluster.
     */
    public <O> Clustering<O> project(Map<T, O> inverse) {
        Clustering<O> result = new Clustering<>(this.numClusters());
        for (T item : assignments.keySet()) {
            result.assign(inverse.get(item), assignments.get(item));
        }
        return result;
    }
}
