/*
 * Defines the fixed set of attributes a Twitter import can assign. Each one is bound to the
 * nodeset it describes (tweet, agent or location), to its value type, and to whether it holds a
 * single value. Callers read these through the IEnumAttribute getters. The property id falls back
 * to the constant's name when no explicit id is given, and toString returns that same id.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility.IEnumAttribute;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;

public enum TwitterAttribute implements IEnumAttribute {
    DATE(TwitterNodeset.TWEET, Type.DATE, true),
    IS_RETWEET(TwitterNodeset.TWEET, Type.CATEGORY_NUMBER, true),
    IS_QUOTE(TwitterNodeset.TWEET, Type.CATEGORY_NUMBER, true),
    IS_REPLY(TwitterNodeset.TWEET, Type.CATEGORY_NUMBER, true),
    RETWEET_COUNT(TwitterNodeset.TWEET, Type.NUMBER, true),
    MESSAGE(TwitterNodeset.TWEET, Type.TEXT, true),
    LANGUAGE(TwitterNodeset.TWEET, Type.CATEGORY_TEXT, true),
    /**
     * LANGUAGE_SENDER is the only entry marked as not single-valued.
     */
    LANGUAGE_SENDER(TwitterNodeset.AGENT, Type.CATEGORY_TEXT, false),
    LANGUAGE_INFERRED(TwitterNodeset.TWEET, Type.CATEGORY_TEXT, true),
    HAS_URL(TwitterNodeset.TWEET, Type.CATEGORY_NUMBER, true),
    IS_GEOTAGGED(TwitterNodeset.TWEET, Type.CATEGORY_NUMBER, true),
    IS_VERIFIED(TwitterNodeset.AGENT, Type.CATEGORY_NUMBER, true),
    IS_NEWS_AGENCY(TwitterNodeset.AGENT, Type.CATEGORY_NUMBER, true),
    LOCATION(TwitterNodeset.AGENT, Type.CATEGORY_TEXT, true),
    NUMBER_FOLLOWERS(TwitterNodeset.AGENT, Type.NUMBER, true),
    LATITUDE(TwitterNodeset.LOCATION, Type.NUMBER, true),
    /**
     * Tweet-level coordinates use explicit ids, so TWEET_LATITUDE reports "Latitude" while the
     * location-nodeset LATITUDE above reports "LATITUDE".
     */
    TWEET_LATITUDE(TwitterNodeset.TWEET, Type.NUMBER, "Latitude", true),
    LONGITUDE(TwitterNodeset.LOCATION, Type.NUMBER, true),
    TWEET_LONGITUDE(TwitterNodeset.TWEET, Type.NUMBER, "Longitude", true),
    TWEET_COUNTRY(TwitterNodeset.TWEET, Type.CATEGORY_TEXT, "Country", true),
    TWEET_GEOTAG_COUNTRY(TwitterNodeset.TWEET, Type.CATEGORY_TEXT, "Country-Geotag", true),
    TWEET_GEOTAG_STATE(TwitterNodeset.TWEET, Type.CATEGORY_TEXT, "State-Geotag", true),
    TWEET_PLACE_COUNTRY(TwitterNodeset.TWEET, Type.CATEGORY_TEXT, "Country-Place", true),
    TWEET_SENDER_COUNTRY(TwitterNodeset.TWEET, Type.CATEGORY_TEXT, "Country-Sender", true),
    TWEET_SOURCE(TwitterNodeset.TWEET, Type.CATEGORY_TEXT, "Source", true)
    ;

    final TwitterNodeset nodeset;
    final Type type;
    /**
     * Null when the three-argument constructor is used; getPropertyId then substitutes name().
     */
    final String propertyId;
    final boolean singleValued;

    TwitterAttribute(final TwitterNodeset nodeset, final Type type, final String propertyId, final boolean singleValued) {
        this.nodeset = nodeset;
        this.type = type;
        this.propertyId = propertyId;
        this.singleValued = singleValued;
    }

    TwitterAttribute(final TwitterNodeset nodeset, final Type type, final boolean singleValued) {
        this(nodeset, type, null, singleValued);
    }

    @Override
    public String toString() {
        // Returns the property id rather than the constant name, so DATE prints "DATE" but
        // TWEET_SOURCE prints "Source".
        return getPropertyId();
    }

    @Override
    public TwitterNodeset getNodeset() {
        return nodeset;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public String getPropertyId() {
        return propertyId != null ? propertyId : name();
    }

    @Override
    public boolean isSingleValued() {
        return singleValued;
    }
}
