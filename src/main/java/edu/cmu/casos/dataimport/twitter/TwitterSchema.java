/*
 * Registers the Twitter nodesets, tweet attributes, base networks, derived networks and derived
 * properties as a dataset schema named "twitter". A meta-matrix is treated as Twitter data exactly
 * when it has a graph with the Agent-to-Tweet sender network's id. toString gives the display name
 * "Twitter", which differs in case from the schema name.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.schema.DatasetSchema;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public class TwitterSchema extends DatasetSchema {

    public TwitterSchema() {
        super("twitter");
        super.setNodesets(TwitterNodeset.values());
        super.setProperties(TwitterAttribute.values());
        super.setGraphs(TwitterNetwork.values());
        super.setDerivedGraphs(TwitterNetworkDerived.values());
        super.setDerivedProperties(DerivedProperty.values());
    }

    public static boolean isTwitterData(MetaMatrix metaMatrix) {
        return (metaMatrix.getGraph(TwitterNetwork.SENDER_TWEET.getId()) != null);
    }

    @Override
    public String toString() {
        return "Twitter";
    }

    /**
     * Numeric, single-valued properties defined on agent, hashtag and URL nodes.
     */
    public enum DerivedProperty implements EnumUtility.IEnumAttribute {
        TWEET_COUNT(TwitterNodeset.AGENT, IPropertyIdentity.Type.NUMBER, "TWEET_COUNT", true),
        /**
         * Hashtag and URL counts share the property id USAGE_COUNT and are kept apart only because
         * each is tied to its own nodeset.
         */
        HASHTAG_USAGE_COUNT(TwitterNodeset.HASHTAG, IPropertyIdentity.Type.NUMBER, "USAGE_COUNT", true),
        URL_USAGE_COUNT(TwitterNodeset.URL, IPropertyIdentity.Type.NUMBER, "USAGE_COUNT", true),
        ;
        final EnumUtility.IEnumNodeset nodeset;
        final String propertyId;
        final IPropertyIdentity.Type type;
        final boolean singleValued;

        DerivedProperty(EnumUtility.IEnumNodeset nodeset, IPropertyIdentity.Type type, String propertyId, boolean singleValued) {
            this.nodeset = nodeset;
            this.type = type;
            this.propertyId = propertyId;
            this.singleValued = singleValued;
        }
        @Override
        public EnumUtility.IEnumNodeset getNodeset() {
            return this.nodeset;
        }
        @Override
        public IPropertyIdentity.Type getType() {
            return this.type;
        }
        @Override
        public String getPropertyId() {
            return this.propertyId;
        }
        @Override
        public boolean isSingleValued() {
            return singleValued;
        }
    }
}
