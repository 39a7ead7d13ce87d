/*
 * Lists the fixed Tweet-centred networks of the Twitter schema. Each entry has a source nodeset, a
 * target nodeset, and an id built by EnumUtility.createDefaultNetworkId from both nodesets and the
 * given label. Every entry reports itself as binary, and toString returns the id.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;

public enum TwitterNetwork implements EnumUtility.IEnumNetwork {
    SENDER_TWEET(TwitterNodeset.AGENT, TwitterNodeset.TWEET, "Sender"),
    TWEET_HASHTAG(TwitterNodeset.TWEET, TwitterNodeset.HASHTAG, ""),
    TWEET_WORD(TwitterNodeset.TWEET, TwitterNodeset.WORD, ""),
    TWEET_URL(TwitterNodeset.TWEET, TwitterNodeset.URL, ""),
    TWEET_MENTIONS(TwitterNodeset.TWEET, TwitterNodeset.AGENT, "Mentions"),
    /**
     * The three Tweet-to-Tweet networks share source and target and differ only in the label
     * passed to the id builder.
     */
    TWEET_RETWEETED_BY(TwitterNodeset.TWEET, TwitterNodeset.TWEET, "Retweeted-By"),
    TWEET_QUOTED_BY(TwitterNodeset.TWEET, TwitterNodeset.TWEET, "Quoted-By"),
    TWEET_REPLIED_BY(TwitterNodeset.TWEET, TwitterNodeset.TWEET, "Replied-By"),
    TWEET_LOCATION(TwitterNodeset.TWEET, TwitterNodeset.LOCATION, "")
    ;
    final TwitterNodeset source;
    final TwitterNodeset target;
    final String id;

    TwitterNetwork(TwitterNodeset source, TwitterNodeset target, String id) {
        this.source = source;
        this.target = target;
        this.id =  EnumUtility.createDefaultNetworkId(source, target, id);;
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

    @Override
    public boolean isBinary() {
        return true;
    }
    @Override
    public String toString() {
        return this.id;
    }
}
