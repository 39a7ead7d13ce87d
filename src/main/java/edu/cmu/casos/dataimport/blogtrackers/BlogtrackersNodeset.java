/*
 * Names the four nodesets of the import, each with its id and node type: bloggers as agents, blog
 * sites as organizations, posts as events and words as knowledge.
 */
package edu.cmu.casos.dataimport.blogtrackers;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.metamatrix.NodesetType;

public enum BlogtrackersNodeset implements EnumUtility.IEnumNodeset {
    BLOGGER("Blogger", NodesetType.Agent),
    BLOGSITE("BlogSite", NodesetType.Organization),
    POST("Post", NodesetType.Event),
    WORD("Word", NodesetType.Knowledge),
    ;

    String id;
    NodesetType type;


    BlogtrackersNodeset(String id, NodesetType type) {
        this.id = id;
        this.type = type;
    }

    public NodesetType getType() {
        return this.type;
    }

    public String getId() {
        return this.id;
    }
}
