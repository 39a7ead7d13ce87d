package edu.cmu.casos.automap.reltypes;

import java.util.List;

/**
 * A sentence: its words with their POS and noun phrase tags, and its entity spans in order.
 */
public class Sentence {
    private final List<String> words, posTags, nounPhraseTags;
    private final List<EntitySpan> spans;

    /**
     * The lists are parallel: index i of posTags and nounPhraseTags belongs to words[i], and span
     * start and end index into words. They are stored as given, not copied.
     */
    public Sentence(List<String> words, List<String> posTags, List<String> nounPhraseTags, List<EntitySpan> spans) {
	this.words = words;
	this.posTags = posTags;
	this.nounPhraseTags = nounPhraseTags;
	this.spans = spans;
    }

    public List<String> getWords() {
	return words;
    }

    public List<String> getPosTags() {
	return posTags;
    }

    public List<String> getNounPhraseTags() {
	return nounPhraseTags;
    }

    public List<EntitySpan> getSpans() {
	return spans;
    }
}
