package edu.cmu.casos.automap.reltypes;

import edu.cmu.casos.automap.reltypes.utils.Counter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The relation types whose verbs the clusters file puts in one cluster.
 */
public class RelationCluster {
    private final Map<String, RelationType> types = new LinkedHashMap<String, RelationType>();

    /** The type of this verb and context, made on first use. */
    public RelationType getRelationType(String verb, String context) {
	// The key is verb and context joined by a space: "work" with "for" gives "work for", and no
	// context gives "work ". The map keeps first-use order.
	String key = verb + " " + context;
	if (!types.containsKey(key))
	    types.put(key, new RelationType(verb, context));
	return types.get(key);
    }

    public Collection<RelationType> getRelationTypes() {
	return types.values();
    }

    /** Each entity pair with its count summed over all types of the cluster. */
    public Counter<RelationMention> getUniqueRelations() {
	// A pair counted 2 under "work for" and 1 under "work at" gives 3.
	Counter<RelationMention> pairs = new Counter<RelationMention>();
	for (RelationType type : types.values())
	    for (Map.Entry<RelationMention, Integer> e : type.getMentions())
		pairs.inc(e.getKey(), e.getValue());
	return pairs;
    }
}
