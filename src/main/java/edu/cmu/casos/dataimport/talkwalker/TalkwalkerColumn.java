/*
 * Describes how each column of an imported record maps onto the meta-matrix: a constant either
 * names a node to create in a nodeset, names a property to attach to nodes identified by a nodeset
 * id, or does both. The constructor picked by each constant's argument list decides which fields
 * are filled. isNodesetNode and isPropertyValue report this through null checks, so callers should
 * test them before using the matching getters. Everything is fixed when the enum class loads and
 * nothing changes afterwards.
 */
package edu.cmu.casos.dataimport.talkwalker;

import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/**
 * This enum keeps the columns names and info about how data is generated
 *
 */
public enum TalkwalkerColumn {
    /**
     * The two-string form makes a node-only column: NodesetType.parse("Location") supplies the
     * nodeset type and "url" is the node name, while propertyInfo stays null.
     */
    URL("Location", "url"),
    /**
     * The three-argument form makes a property-only column: the value becomes property
     * "date_indexed" of type CATEGORY_TEXT under nodeset id "url", built with the flag true;
     * nodeInfo stays null.
     */
    INDEXED("url", "date_indexed", IPropertyIdentity.Type.CATEGORY_TEXT),
    PUBLISHED("url", "date_published", IPropertyIdentity.Type.CATEGORY_TEXT),
    SEARCH_INDEXED("url", "data_search_indexed", IPropertyIdentity.Type.URI),
    TITLE_SNIPPET("Title", "title snippet", IPropertyIdentity.Type.TEXT),
    CONTENT_SNIPPET("url", "content snippet", IPropertyIdentity.Type.TEXT),

    TITLE("Knowledge", "title"),
    CONTENT("url", "content", IPropertyIdentity.Type.TEXT),

    /**
     * Property nodeset ids such as "url", "author" and "source" are the same strings as the node
     * names given by URL, EXTRA_AUTHOR_ATTRIBUTES_ID and EXTRA_SOURCE_ATTRIBUTES_NAME.
     */
    ROOT_URL("url", "root_url", IPropertyIdentity.Type.URI),
    DOMAIN_URL("location", "domain_url"),
    HOST_URL("location", "host_url"),
    PARENT_URL("url", "parent_url", IPropertyIdentity.Type.URI),

    LANG("url", "language", IPropertyIdentity.Type.CATEGORY_TEXT),

    PORN_LEVEL("url", "porn_level", IPropertyIdentity.Type.NUMBER),
    FLUENCY_LEVEL("url", "fluency_level", IPropertyIdentity.Type.NUMBER),
    SPAM_LEVEL("url", "spam_level", IPropertyIdentity.Type.NUMBER),
    SENTIMENT("url", "sentiment", IPropertyIdentity.Type.NUMBER),

    /**
     * Adding a fourth string selects the delimiter constructor, the only one that builds its
     * PropertyIdentity with the flag false; here "," is stored and returned by
     * getPropertyValueDelimiter.
     */
    SOURCE_TYPE("url", "source_type", IPropertyIdentity.Type.CATEGORY_TEXT, ","),
    POST_TYPE("url", "post_type", IPropertyIdentity.Type.CATEGORY_TEXT),

    CLUSTER_ID("url", "cluster_id", IPropertyIdentity.Type.URI),
    META_CLUSTER_ID("url", "meta_cluster", IPropertyIdentity.Type.CATEGORY_TEXT),

    /**
     * The three tag columns share the "," delimiter and the same target nodeset id "Title".
     */
    TAGS_INTERNAL("Title", "tags_internal", IPropertyIdentity.Type.CATEGORY_TEXT, ","),
    TAGS_MARKING("Title", "tags_marking", IPropertyIdentity.Type.CATEGORY_TEXT, ","),
    TAGS_CUSTOMER("Title", "tags_customer", IPropertyIdentity.Type.CATEGORY_TEXT, ","),

    /**
     * Entity, image and video URLs all become nodes of the "Resource" nodeset, told apart only by
     * node name; the IMAGES_ and VIDEOS_ properties below target ids "Image" and "Video".
     */
    ENTITY_URLS("Resource", "entity"),
    IMAGES_URL("Resource", "image"),
    IMAGES_WIDTH("Image", "width", IPropertyIdentity.Type.NUMBER),
    IMAGES_HEIGHT("Image", "height", IPropertyIdentity.Type.NUMBER),
    IMAGES_LEGEND("Image", "legend", IPropertyIdentity.Type.TEXT),

    VIDEOS_URL("Resource", "video"),
    VIDEOS_WIDTH("Video", "width", IPropertyIdentity.Type.NUMBER),
    VIDEOS_HEIGHT("Video", "height", IPropertyIdentity.Type.NUMBER),
    VIDEOS_LEGEND("Video", "legend", IPropertyIdentity.Type.TEXT),

    PAGEMONITORING_SITEMON_SITEID("url", "pagemonitoring_sitemon_siteid", IPropertyIdentity.Type.CATEGORY_TEXT),
    /**
     * Node-only column whose node is created in the "Task" nodeset under the name
     * "matched_profile".
     */
    MATCHED_PROFILE("Task", "matched_profile"),

    ARTICLE_EXTENDED_ATTRIBUTES_FACEBOOK_SHARES("url", "facebook_shares", IPropertyIdentity.Type.NUMBER),
    ARTICLE_EXTENDED_ATTRIBUTES_FACEBOOK_LIKES("url", "facebook_likes", IPropertyIdentity.Type.NUMBER),
    ARTICLE_EXTENDED_ATTRIBUTES_TWITTER_RETWEETS("url", "twitter_retweets", IPropertyIdentity.Type.NUMBER),
    ARTICLE_EXTENDED_ATTRIBUTES_URL_VIEWS("url", "views", IPropertyIdentity.Type.NUMBER),
    ARTICLE_EXTENDED_ATTRIBUTES_PINTEREST_LIKES("url", "pinterest_likes", IPropertyIdentity.Type.NUMBER),
    ARTICLE_EXTENDED_ATTRIBUTES_PINTEREST_PINS("url", "pinterest_pins", IPropertyIdentity.Type.NUMBER),
    ARTICLE_EXTENDED_ATTRIBUTES_PINTEREST_REPINS("url", "pinterest_repins", IPropertyIdentity.Type.NUMBER),
    ARTICLE_EXTENDED_ATTRIBUTES_YOUTUBE_VIEWS("url", "youtube_views", IPropertyIdentity.Type.NUMBER),
    ARTICLE_EXTENDED_ATTRIBUTES_YOUTUBE_LIKES("url", "youtube_likes", IPropertyIdentity.Type.NUMBER),
    ARTICLE_EXTENDED_ATTRIBUTES_YOUTUBE_DISLIKES("url", "youtube_dislikes", IPropertyIdentity.Type.NUMBER),
    ARTICLE_EXTENDED_ATTRIBUTES_INSTAGRAM_LIKES("url", "instagram_likes", IPropertyIdentity.Type.NUMBER),
    ARTICLE_EXTENDED_ATTRIBUTES_TWITTER_SHARES("url", "twitter_shares", IPropertyIdentity.Type.NUMBER),
    ARTICLE_EXTENDED_ATTRIBUTES_NUM_COMMENTS("url", "num_comments", IPropertyIdentity.Type.NUMBER),

    SOURCE_EXTENDED_ATTRIBUTES_ALEXA_PAGEVIEWS("source", "alexa_pageviews", IPropertyIdentity.Type.NUMBER),
    SOURCE_EXTENDED_ATTRIBUTES_FACEBOOK_FOLLOWERS("source", "facebook_followers", IPropertyIdentity.Type.NUMBER),
    SOURCE_EXTENDED_ATTRIBUTES_TWITTER_FOLLOWERS("source", "twitter_followers", IPropertyIdentity.Type.NUMBER),
    SOURCE_EXTENDED_ATTRIBUTES_INSTAGRAM_FOLLOWERS("source", "instagram_followers", IPropertyIdentity.Type.NUMBER),
    SOURCE_EXTENDED_ATTRIBUTES_PINTEREST_FOLLOWERS("source", "printerrest_followers", IPropertyIdentity.Type.NUMBER),
    EXTRA_ARTICLE_ATTRIBUTES_WORLD_DATA_CONTINENT("url", "continent", IPropertyIdentity.Type.CATEGORY_TEXT),
    /**
     * The five-argument form sets both halves, so isNodesetNode and isPropertyValue both return
     * true: "country" is stored as a CATEGORY_TEXT property under id "url" and also named as a
     * node in the "location" nodeset.
     */
    EXTRA_ARTICLE_ATTRIBUTES_WORLD_DATA_COUNTRY("url", "country", "location", "country", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_ARTICLE_ATTRIBUTES_WORLD_DATA_COUNTRY_CODE("url", "country_code", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_ARTICLE_ATTRIBUTESWORLD_DATA_REGION("url", "region", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_ARTICLE_ATTRIBUTES_WORLD_DATA_CITY("url", "city", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_ARTICLE_ATTRIBUTES_WORLD_DATA_LONGITUDE("url", "longitude", IPropertyIdentity.Type.NUMBER),
    EXTRA_ARTICLE_ATTRIBUTES_WORLD_DATA_LATITUDE("url", "latutude", IPropertyIdentity.Type.NUMBER),

    /**
     * Node-only column placing "author" in the "agent" nodeset; the author-property columns that
     * follow use "author" as their nodeset id.
     */
    EXTRA_AUTHOR_ATTRIBUTES_ID("agent", "author"),
    EXTRA_AUTHOR_ATTRIBUTES_TYPE("author", "author_type", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_AUTHOR_ATTRIBUTES_NAME("author", "author_name", IPropertyIdentity.Type.TEXT),

    EXTRA_AUTHOR_ATTRIBUTES_BIRTHDATE_DATE("author", "birthdate", IPropertyIdentity.Type.NUMBER),
    EXTRA_AUTHOR_ATTRIBUTES_BIRTHDATE_RESOLUTION("author", "birthdate_resolved", IPropertyIdentity.Type.CATEGORY_TEXT),

    EXTRA_AUTHOR_ATTRIBUTES_GENDER("author", "gender", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_AUTHOR_ATTRIBUTES_VIDEO_URL("author", "image_url", IPropertyIdentity.Type.URI),
    EXTRA_AUTHOR_ATTRIBUTES_SHORT_NAME("author", "short_name", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_AUTHOR_ATTRIBUTES_URL("author", "url", IPropertyIdentity.Type.URI),
    EXTRA_AUTHOR_ATTRIBUTES_WORLD_DATA_CONTINENT("author", "continent", IPropertyIdentity.Type.CATEGORY_TEXT),
    /**
     * Same two-sided mapping as the article country column, with "author" as the property's
     * nodeset id.
     */
    EXTRA_AUTHOR_ATTRIBUTES_WORLD_DATA_COUNTRY("author", "country", "location", "country", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_AUTHOR_ATTRIBUTES_WORLD_DATA_COUNTRY_CODE("author", "country_code", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_AUTHOR_ATTRIBUTES_WORLD_DATA_REGION("author", "region", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_AUTHOR_ATTRIBUTES_WORLD_DATA_CITY("author", "city", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_AUTHOR_ATTRIBUTES_WORLD_DATA_LONGITUDE("author", "longitude", IPropertyIdentity.Type.NUMBER),
    EXTRA_AUTHOR_ATTRIBUTES_WORLD_DATA_LATITUDE("author", "latitude", IPropertyIdentity.Type.NUMBER),

    EXTRA_SOURCE_ATTRIBUTES_WORLD_DATA_CONTINENT("source", "continent", IPropertyIdentity.Type.CATEGORY_TEXT),
    /**
     * Two-sided column whose property goes under id "source" and whose node nodeset type is parsed
     * from "Location".
     */
    EXTRA_SOURCE_ATTRIBUTES_WORLD_DATA_COUNTRY("source", "country", "Location", "country", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_SOURCE_ATTRIBUTES_WORLD_DATA_COUNTRY_CODE("source", "country_code", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_SOURCE_ATTRIBUTES_WORLD_DATA_REGION("source", "region", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_SOURCE_ATTRIBUTES_WORLD_DATA_CITY("source", "city", IPropertyIdentity.Type.CATEGORY_TEXT),
    EXTRA_SOURCE_ATTRIBUTES_WORLD_DATA_LONGITUDE("source", "longitude", IPropertyIdentity.Type.NUMBER),
    EXTRA_SOURCE_ATTRIBUTES_WORLD_DATA_LATITUDE("source", "latitude", IPropertyIdentity.Type.NUMBER),

    ENGAGEMENT("url", "engagement", IPropertyIdentity.Type.NUMBER),
    REACH("url", "reach", IPropertyIdentity.Type.NUMBER),

    PROVIDER("url", "provider", IPropertyIdentity.Type.CATEGORY_TEXT),
    GENERATOR_TYPE("url", "generator_type", IPropertyIdentity.Type.CATEGORY_TEXT),
    SOURCE_EXTENDED_ATTRIBUTES_ALEXA_UNIQUE_VISITORS("source", "alexa_unique_visitors", IPropertyIdentity.Type.NUMBER),


    ARTICLE_EXTENDED_ATTRIBUTES_TWITTER_LIKES("url", "twitter_likes", IPropertyIdentity.Type.NUMBER),

    EXTRA_AUTHOR_ATTRIBUTES_DESCRIPTION("author", "description", IPropertyIdentity.Type.TEXT),
    ARTICLE_EXTENDED_ATTRIBUTES_LINKEDIN_SHARES("url", "linkedin_shares", IPropertyIdentity.Type.NUMBER),

    /**
     * Node-only column putting "source" in the "Organization" nodeset; the semicolon after the
     * next constant ends the list, so new constants go before it.
     */
    EXTRA_SOURCE_ATTRIBUTES_NAME("Organization", "source"),
    WORD_COUNT("url", "wordcount", IPropertyIdentity.Type.NUMBER);

    /**
     * Null for property-only columns; isNodesetNode depends on exactly this.
     */
    private NodesetInfo nodeInfo;
    /**
     * Null for node-only columns; otherwise holds the string id of the nodeset whose nodes receive
     * the property.
     */
    private String propertyNodesetId;
    /**
     * Null for node-only columns; isPropertyValue tests this field.
     */
    private PropertyIdentity propertyInfo;
    /**
     * Set only by the four-argument constructor and null in every other case, so callers must
     * allow null from its getter.
     */
    private String propertyValueDelimiter;

    /**
     * Parses the nodeset type name here, so a name NodesetType.parse cannot handle affects this
     * constant as soon as the enum loads.
     */
    TalkwalkerColumn(String nodesetTypeName, String nodeName) {
        this.nodeInfo = new NodesetInfo(nodeName, NodesetType.parse(nodesetTypeName));
    }

    /**
     * Builds the property with the flag true and leaves nodeInfo and the delimiter null.
     */
    TalkwalkerColumn(String propertyNodesetId, String propertyName, IPropertyIdentity.Type type) {
        this.propertyNodesetId = propertyNodesetId;
        this.propertyInfo = new PropertyIdentity(propertyName, type, true);
    }

    /**
     * Differs from the three-argument constructor only in passing false to PropertyIdentity and in
     * keeping the delimiter.
     */
    TalkwalkerColumn(String propertyNodesetId, String propertyName, IPropertyIdentity.Type type,
                     String propertyValueDelimiter) {
        this.propertyNodesetId = propertyNodesetId;
        this.propertyInfo = new PropertyIdentity(propertyName, type, false);
        this.propertyValueDelimiter = propertyValueDelimiter;

    }

    /**
     * Fills the property fields and nodeInfo together; no delimiter is stored, and the property
     * flag is true as in the three-argument form.
     */
    TalkwalkerColumn(String propertyNodesetId, String propertyName, String nodesetTypeName, String nodeName, IPropertyIdentity.Type type) {
        this.propertyNodesetId = propertyNodesetId;
        this.propertyInfo = new PropertyIdentity(propertyName, type, true);
        this.nodeInfo = new NodesetInfo(nodeName, NodesetType.parse(nodesetTypeName));

    }

    /**
     * True for columns built with the two- or five-argument constructor.
     */
    public boolean isNodesetNode() {
        return (this.nodeInfo != null);
    }

    public NodesetInfo getNodeInfo() {
        return nodeInfo;
    }

    /**
     * True for columns built with the three-, four- or five-argument constructor; a column can be
     * both a node and a property.
     */
    public boolean isPropertyValue() {
        return (propertyInfo != null);
    }

    /**
     * Returns null when isPropertyValue is false.
     */
    public String getPropertyNodesetId() {
        return propertyNodesetId;
    }

    public PropertyIdentity getPropertyInfo() {
        return propertyInfo;
    }

    /**
     * Non-null only for SOURCE_TYPE and the three TAGS_ columns, which all hold ",".
     */
    public String getPropertyValueDelimiter() {
        return propertyValueDelimiter;
    }

}
