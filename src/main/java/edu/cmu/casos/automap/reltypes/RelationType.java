package edu.cmu.casos.automap.reltypes;

import edu.cmu.casos.automap.reltypes.utils.Counter;

/**
 * A verb with its context (the preposition after it, or empty) and the mentions counted for it.
 */
public class RelationType {
    private final String verb, context;
    /**
     * Each distinct entity pair is one key with its count; runExtractor's minimum is checked
     * against the number of keys.
     */
    private final Counter<RelationMention> mentions = new Counter<RelationMention>();

    public RelationType(String verb, String context) {
	this.verb = verb;
	this.context = context;
    }

    public String getVerb() {
	return verb;
    }

    public String getContext() {
	return context;
    }

    public Counter<RelationMention> getMentions() {
	return mentions;
    }
}
