/*
 * Lists the JSON keys of a Blogtrackers post, with the Java type each is read as and whether a
 * missing key is an error. BlogtrackersImporter.get throws for a missing required key and returns
 * null for a missing optional one.
 */
package edu.cmu.casos.dataimport.blogtrackers;

public enum BlogtrackersJsonField {
    BLOGSITE_NAME("BlogSiteName",String.class,true),
    BLOGGER("Blogger",String.class,true),
    TITLE("Title",String.class,true),
    POST("Post",String.class,false),
    POSTING_DATE("PostingDate",String.class,true),
    COMMENTS("Comments",String.class,true),
    POSITIVE_EMOTION("PositiveEmotion",Integer.class,true),
    NEGATIVE_EMOTION("NegativeEmotion",Integer.class,true),
    LOCATION("Location",String.class,true),
    LANGUAGE("Language",String.class,true),
    PERMALINK("Permalink",String.class,false),
    ;

    final String id;
    final Class<?> clazz;
    final boolean mustExist;

    BlogtrackersJsonField(String id, Class<?> clazz, boolean mustExist) {
        this.id = id;
        this.clazz = clazz;
        this.mustExist = mustExist;
    }
}
