/*
 * Declares each node attribute the Blogtrackers import writes or derives, tying it to the nodeset
 * that owns it, a property type and the property id used in the matrix. The importer passes these
 * constants to EnumUtility to set and read values. The DERIVED_ entries are filled from network
 * degrees in createDerivedAttributes, not from JSON fields.
 */
package edu.cmu.casos.dataimport.blogtrackers;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public enum BlogtrackersAttribute implements EnumUtility.IEnumAttribute {
    TITLE(BlogtrackersNodeset.POST, IPropertyIdentity.Type.TEXT, "title"),
    /**
     * Holds the raw posting-date string as category text, not a parsed date.
     */
    DATE(BlogtrackersNodeset.POST, IPropertyIdentity.Type.CATEGORY_TEXT, "Date"),
    LANGUAGE(BlogtrackersNodeset.POST, IPropertyIdentity.Type.CATEGORY_TEXT, "Language"),
    POSITIVE_EMOTION(BlogtrackersNodeset.POST, IPropertyIdentity.Type.CATEGORY_NUMBER, "Positive Emotion"),
    NEGATIVE_EMOTION(BlogtrackersNodeset.POST, IPropertyIdentity.Type.CATEGORY_NUMBER, "Negative Emotion"),
    LOCATION(BlogtrackersNodeset.BLOGSITE, IPropertyIdentity.Type.CATEGORY_TEXT, "Location"),
    URL(BlogtrackersNodeset.POST,IPropertyIdentity.Type.URI, "URL"),
    DERIVED_DISTINCT_BLOGGER_COUNT(BlogtrackersNodeset.BLOGSITE, IPropertyIdentity.Type.NUMBER, "Blogger Count"),
    DERIVED_POST_COUNT(BlogtrackersNodeset.BLOGSITE, IPropertyIdentity.Type.NUMBER, "Post Count"),
    /**
     * Uses the same id, "Post Count", as DERIVED_POST_COUNT, but is attached to the blogger
     * nodeset instead of the blogsite nodeset.
     */
    DERIVED_BLOGGER_POST_COUNT(BlogtrackersNodeset.BLOGGER, IPropertyIdentity.Type.NUMBER, "Post Count"),
    ;

    final EnumUtility.IEnumNodeset nodeset;
    final IPropertyIdentity.Type type;
    final String id;

    BlogtrackersAttribute(EnumUtility.IEnumNodeset nodeset, IPropertyIdentity.Type type, String id) {
        this.nodeset = nodeset;
        this.type = type;
        this.id = id;
    }

    public EnumUtility.IEnumNodeset getNodeset() {
        return nodeset;
    }

    public IPropertyIdentity.Type getType() {
        return type;
    }

    public String getPropertyId() {
        return id;
    }

    /**
     * Every constant reports one value per node.
     */
    public boolean isSingleValued() {
        return true;
    }
}
