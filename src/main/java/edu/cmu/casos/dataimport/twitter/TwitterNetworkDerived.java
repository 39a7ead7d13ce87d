/*
 * Lists the networks derived from the base Twitter data. Each entry has a source nodeset, a target
 * nodeset, an id built by EnumUtility.createDefaultNetworkId, and a description returned as its
 * tooltip. Unlike TwitterNetwork, every entry reports itself as non-binary, matching descriptions
 * that define links as counts. Because the option field is fixed at null, a
 * TwitterNetworkCreateOptions built from any entry starts with a null option.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.schema.IDatasetSchemaGraph;

public enum TwitterNetworkDerived implements IDatasetSchemaGraph {
    SENDER_LOCATION(TwitterNodeset.AGENT, TwitterNodeset.LOCATION, "Sender Location",
            "link (i,j) is the number of times that agent i tweeted from location j"),
    HASHTAG_LOCATION(TwitterNodeset.HASHTAG, TwitterNodeset.LOCATION, "Hashtag Location",
            "link (i,j) is the number of times that hashtag i is tweeted from location j"),
    WORD_LOCATION(TwitterNodeset.WORD, TwitterNodeset.LOCATION, "Word Location",
            "link (i,j) is the number of times that word i is tweeted from location j"),

    AA_RETWEETED_BY(TwitterNodeset.AGENT, TwitterNodeset.AGENT, "Retweeted-By",
            "link (i,j) is the number of times that agent i is retweeted-by agent j"),
    AA_MENTIONED_BY(TwitterNodeset.AGENT, TwitterNodeset.AGENT, "Mentioned-By",
            "link (i,j) is the number of times that agent i is mentioned-by agent j"),
    AA_REPLIED_BY(TwitterNodeset.AGENT, TwitterNodeset.AGENT, "Replied-By",
            "link (i,j) is the number of times that agent i is replied-by agent j"),
    AA_QUOTED_BY(TwitterNodeset.AGENT, TwitterNodeset.AGENT, "Quoted-By",
            "link (i,j) is the number of times that agent i is quoted-by agent j"),
    AA_ALL_COMMUNICATION(TwitterNodeset.AGENT, TwitterNodeset.AGENT, "All Communication",
            "link (i,j) is the number of times that agent i is retweeted-by, replied-by, mentioned-by, or quoted-by agent j"),
    /**
     * By its description, if agent i has 3 links to j and j has 1 link back to i, both directions
     * get 1.
     */
    AA_RECIPROCAL(TwitterNodeset.AGENT, TwitterNodeset.AGENT, "Reciprocal",
            "this network is the All Communication network symmetrized by using the minimum link value in each direction"),
    AA_COMMON_HASHTAGS(TwitterNodeset.AGENT, TwitterNodeset.AGENT, "Common Hashtags",
            "link (i,j) is the number of distinct hashtags used by agents i and j"),
    AA_COMMON_WORDS(TwitterNodeset.AGENT, TwitterNodeset.AGENT, "Common Words",
            "link (i,j) is the number of distinct words used by agents i and j"),

    HASHTAG_CO_OCCURRENCE(TwitterNodeset.HASHTAG, TwitterNodeset.HASHTAG, "Co-Occurrence",
            "link (i,j) is the number of times hashtags i and j occur in the same tweet"),
    WORD_CO_OCCURRENCE(TwitterNodeset.WORD, TwitterNodeset.WORD, "Co-Occurrence",
            "link (i,j) is the number of times words i and j occur in the same tweet"),

    AGENT_HASHTAG(TwitterNodeset.AGENT, TwitterNodeset.HASHTAG, "",
            "link (i,j) is the number of tweets authored by agent i that contain hashtag j"),
    AGENT_WORD(TwitterNodeset.AGENT, TwitterNodeset.WORD, "",
            "link (i,j) is the number of tweets authored by agent i that contain word j"),
    AGENT_URL(TwitterNodeset.AGENT, TwitterNodeset.URL, "",
            "link (i,j) is the number of tweets authored by agent i that contain URL j");

    final TwitterNodeset source;
    final TwitterNodeset target;
    final String id;
    final String description;
    /**
     * Initialised to null and never assigned, so every entry shares the same null option.
     */
    final TwitterNetworkOption option = null;

    TwitterNetworkDerived(TwitterNodeset source, TwitterNodeset target, String id, String description) {
        this.source = source;
        this.target = target;
        this.id = EnumUtility.createDefaultNetworkId(source, target, id);
        this.description = description;
    }
    /**
     * This form leaves the description, and so the tooltip, null; no entry here uses it.
     */
    TwitterNetworkDerived(TwitterNodeset source, TwitterNodeset target, String id) {
        this(source, target, id, null);
    }

    @Override
    public TwitterNodeset getSource() {
        return source;
    }

    @Override
    public TwitterNodeset getTarget() {
        return target;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public TwitterNetworkOption getOption() {
        return this.option;
    }

    @Override
    public boolean isBinary() {
        // Non-binary because the descriptions define links as counts rather than presence.
        return false;
    }

    @Override
    public String toString() {
        return this.id;
    }

    @Override
    public String getToolTipText() {
        return this.description;
    }
}
