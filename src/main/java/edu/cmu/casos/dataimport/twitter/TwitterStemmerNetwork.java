/*
 * Defines three networks that link tweets, agents and hashtags to the Stemmer Topic nodeset, each
 * with an id built from its nodesets by EnumUtility.createDefaultNetworkId. All of them are
 * non-binary. Source and target are typed as the general nodeset interface, so the target can come
 * from TwitterStemmerNodeset rather than TwitterNodeset.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;

public enum TwitterStemmerNetwork implements EnumUtility.IEnumNetwork {
    TWEET_STEMMER_TOPIC(TwitterNodeset.TWEET, TwitterStemmerNodeset.STEMMER_TOPIC, ""),
    AGENT_STEMMER_TOPIC(TwitterNodeset.AGENT, TwitterStemmerNodeset.STEMMER_TOPIC, ""),
    TOPIC_STEMMER_TOPIC(TwitterNodeset.HASHTAG, TwitterStemmerNodeset.STEMMER_TOPIC, "")
    ;
    final EnumUtility.IEnumNodeset source;
    final EnumUtility.IEnumNodeset target;
    final String id;

    TwitterStemmerNetwork(EnumUtility.IEnumNodeset source, EnumUtility.IEnumNodeset target, String id) {
        this.source = source;
        this.target = target;
        this.id =  EnumUtility.createDefaultNetworkId(source, target, id);;
    }

    @Override
    public EnumUtility.IEnumNodeset getSource() {
        return source;
    }

    @Override
    public EnumUtility.IEnumNodeset getTarget() {
        return target;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public boolean isBinary() {
        return false;
    }
}
