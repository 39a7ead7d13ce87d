/*
 * Defines a single Knowledge nodeset, "Stemmer Topic", kept apart from TwitterNodeset and used as
 * the target of every TwitterStemmerNetwork entry.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.metamatrix.NodesetType;

public enum TwitterStemmerNodeset implements EnumUtility.IEnumNodeset {
    STEMMER_TOPIC(NodesetType.Knowledge, "Stemmer Topic"),
    ;

    final NodesetType type;
    final String id;

    TwitterStemmerNodeset(NodesetType type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public NodesetType getType() {
        return type;
    }

    @Override
    public String getId() {
        return id;
    }
}
