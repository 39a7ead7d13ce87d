/*
 * Names the dataset-level properties an import records about itself, such as source files, file
 * format, tweet date ranges and aggregation period, each with a fixed camel-case id and value
 * type.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility.IEnumAttribute;
import edu.cmu.casos.dataimport.EnumUtility.IEnumNodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;

enum TwitterMetaDataAttribute implements IEnumAttribute {
    IMPORT_FILES("importFile", Type.TEXT),
    IMPORT_FILE_FORMAT("importFileFormat", Type.TEXT),
    IMPORT_FIRST_TWEET_DATE("importFirstTweetDate", Type.DATE),
    IMPORT_LAST_TWEET_DATE("importLastTweetDate", Type.DATE),
    IMPORT_AGGREGATION_PERIOD("importAggregationPeriod", Type.TEXT),
    FIRST_TWEET_DATE("firstTweetDate", Type.DATE),
    LAST_TWEET_DATE("lastTweetDate", Type.DATE);

    final String id;
    final Type type;

    TwitterMetaDataAttribute(final String id, final Type type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public IEnumNodeset getNodeset() {
        // These properties belong to no nodeset, so callers get null here.
        return null;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public String getPropertyId() {
        return id;
    }

    @Override
    public boolean isSingleValued() {
        // Every entry reports itself as single-valued.
        return true;
    }
}
