/*
 * Holds relation clusters keyed by cluster id in a TreeMap, so iteration follows sorted id order;
 * callers fill the map through getClusters.
 */
package edu.cmu.casos.automap.reltypes;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The clusters of relations extracted, by cluster id, and the entities they connect.
 */
public class RelationClusterSet {
    private final Map<String, RelationCluster> clusters = new TreeMap<String, RelationCluster>();

    public Map<String, RelationCluster> getClusters() {
	return clusters;
    }

    /**
     * Each entity once, deduplicated by name and type, in order of first appearance across the
     * clusters.
     */
    public Set<Entity> getEntities() {
	Set<Entity> entities = new LinkedHashSet<Entity>();
	for (RelationCluster cluster : clusters.values())
	    for (RelationMention rm : cluster.getUniqueRelations().keySet()) {
		entities.add(rm.getEntityA());
		entities.add(rm.getEntityB());
	    }
	return entities;
    }
}
