/*
 * Names the properties recorded on the MetaMatrix itself about an import: the user's import
 * settings and the first and last tweet dates found, each with a property id and type.
 */
package edu.cmu.casos.metamatrix.parsers.twitter;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

enum TwitterMetaDataAttribute {

        // source values - user input
        IMPORT_FILES("importFile",IPropertyIdentity.Type.TEXT),
        IMPORT_FILE_FORMAT("importFileFormat",IPropertyIdentity.Type.TEXT),
        IMPORT_FIRST_TWEET_DATE("importFirstTweetDate",IPropertyIdentity.Type.DATE),
        IMPORT_LAST_TWEET_DATE("importLastTweetDate",IPropertyIdentity.Type.DATE),
        IMPORT_AGGREGATION_PERIOD("importAggregationPeriod",IPropertyIdentity.Type.TEXT),
        // computed from imported tweets.
        FIRST_TWEET_DATE("firstTweetDate",IPropertyIdentity.Type.DATE),
        LAST_TWEET_DATE("lastTweetDate",IPropertyIdentity.Type.DATE);

        String id;
        IPropertyIdentity.Type type;
        TwitterMetaDataAttribute(String id, IPropertyIdentity.Type type) {
                this.id=id;
                this.type=type;
        }
        
        public void addValue(MetaMatrix meta, String value) throws Exception {
                if (value == null || value.isEmpty()) {
                        return;
                }
                // Null or empty values are skipped above; the rest are stored under the id with
                // the type's tag name, e.g. IMPORT_FILE_FORMAT under "importFileFormat".
                meta.addProperty(id, type.getTagName(), value);
        }
}
