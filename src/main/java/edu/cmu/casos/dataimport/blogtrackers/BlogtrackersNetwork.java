/*
 * Declares the networks of the Blogtrackers import by source and target nodeset. Each id is built
 * by EnumUtility.createDefaultNetworkId from the two nodesets and a description. The three plain
 * networks are filled while posts are read; the DERIVED_ ones are products and folds made in
 * BlogtrackersImporter.
 */
package edu.cmu.casos.dataimport.blogtrackers;

import edu.cmu.casos.dataimport.EnumUtility;

public enum BlogtrackersNetwork implements EnumUtility.IEnumNetwork {
    BLOGGER_TO_POST(BlogtrackersNodeset.BLOGGER, BlogtrackersNodeset.POST, ""),
    POST_TO_WORD(BlogtrackersNodeset.POST, BlogtrackersNodeset.WORD, ""),
    POST_TO_BLOGSITE(BlogtrackersNodeset.POST, BlogtrackersNodeset.BLOGSITE, ""),
    DERIVED_BLOGGER_TO_BLOGSITE(BlogtrackersNodeset.BLOGGER,BlogtrackersNodeset.BLOGSITE, ""),
    DERIVED_BLOGGER_TO_WORD(BlogtrackersNodeset.BLOGGER,BlogtrackersNodeset.WORD, ""),
    /**
     * The two blogger-to-blogger networks have the same source and target, so only the description
     * tells their ids apart.
     */
    DERIVED_BLOGGER_SHARED_BLOGSITE(BlogtrackersNodeset.BLOGGER,BlogtrackersNodeset.BLOGGER, "Shared blogsites"),
    DERIVED_BLOGGER_SHARED_WORDS(BlogtrackersNodeset.BLOGGER,BlogtrackersNodeset.BLOGGER, "Shared words"),
    ;

    EnumUtility.IEnumNodeset source;
    EnumUtility.IEnumNodeset target;
    String id;

    BlogtrackersNetwork(EnumUtility.IEnumNodeset source, EnumUtility.IEnumNodeset target, String description) {
        this.source = source;
        this.target = target;
        this.id = EnumUtility.createDefaultNetworkId(source,target,description);
    }

    public EnumUtility.IEnumNodeset getSource() {
        return this.source;
    }

    public EnumUtility.IEnumNodeset getTarget() {
        return this.target;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Every network keeps weighted values, such as the post counts produced by the
     * multiplications.
     */
    public boolean isBinary() {
        return false;
    }
}
