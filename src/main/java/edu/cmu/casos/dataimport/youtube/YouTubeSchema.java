/*
 * Describes a YouTube dataset as four enums: Nodeset gives node classes, Network the graphs filled
 * from JSON, DerivedNetwork the graphs computed from them, and Attribute the node properties. The
 * constructor registers every constant of all four enums with DatasetSchema under the id
 * "youtube", so a new constant is picked up without further changes. Nodeset and Network also
 * build NodesetInfo and GraphInfo objects once per constant, and YouTubeImporter passes these to
 * its JSON script. Networks and attributes refer to Nodeset constants, so a nodeset's id flows
 * into the default ids of the networks that use it.
 */
package edu.cmu.casos.dataimport.youtube;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.schema.DatasetSchema;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/**
 * Defines the schema of a YouTube dataset.
 */
public class YouTubeSchema extends DatasetSchema {

    public YouTubeSchema() {
        super("youtube");
        setNodesets(Nodeset.values());
        setProperties(Attribute.values());
        setGraphs(Network.values());
        setDerivedGraphs(DerivedNetwork.values());
    }

    /**
     * Display name for the schema; the registered id passed to super stays lowercase "youtube".
     */
    public String toString() {
        return "YouTube";
    }

    /**
     * Graphs that are not read from JSON but recomputed from the schema. Every constant here uses
     * the two-argument constructor, so each id comes from EnumUtility.createDefaultNetworkIdDirect
     * with a null explicit id.
     */
    public static enum DerivedNetwork implements EnumUtility.IEnumNetwork {
        VIDEO_SOCIAL_MEDIA        (Nodeset.VIDEO, Nodeset.SOCIAL_MEDIA),
        VIDEO_WORD                (Nodeset.VIDEO, Nodeset.WORD),
        COMMENTER_VIDEO           (Nodeset.COMMENTER, Nodeset.VIDEO),
        COMMENTER_WORD            (Nodeset.COMMENTER, Nodeset.WORD),
        COMMENTER_CHANNEL         (Nodeset.COMMENTER, Nodeset.CHANNEL),
        COMMENTER_SOCIAL_MEDIA    (Nodeset.COMMENTER, Nodeset.SOCIAL_MEDIA),

        COMMENTER_COMMENTER       (Nodeset.COMMENTER, Nodeset.COMMENTER),
        COMMENTER_CATEGORY        (Nodeset.COMMENTER, Nodeset.CATEGORY),


        COMMENT_CATEGORY          (Nodeset.COMMENT, Nodeset.CATEGORY),
        COMMENT_CHANNEL           (Nodeset.COMMENT, Nodeset.CHANNEL),
        COMMENT_SOCIAL_MEDIA      (Nodeset.COMMENT, Nodeset.SOCIAL_MEDIA),;

        private Nodeset sourceNodeset, targetNodeset;
        private String id;

        /**
         * Lets a constant supply an explicit id; no constant in this enum does.
         */
        DerivedNetwork (Nodeset sourceNodeset, Nodeset targetNodeset, String id) {
            this.sourceNodeset = sourceNodeset;
            this.targetNodeset = targetNodeset;
            this.id = EnumUtility.createDefaultNetworkIdDirect(sourceNodeset, targetNodeset, id);
        }

        DerivedNetwork (Nodeset sourceNodeset, Nodeset targetNodeset) {
            this(sourceNodeset, targetNodeset, null);
        }

        public EnumUtility.IEnumNodeset getSource() {
            return sourceNodeset;
        }

        public EnumUtility.IEnumNodeset getTarget() {
            return targetNodeset;
        }

        public String getId() {
            return id;
        }

        public boolean isBinary() {
            return false;
        }
    }


    /**
     * Imported graphs; every constant uses the default id "<source id> x <target id>", e.g.
     * COMMENT_WORD becomes "Comment x Word". That is the graph parseWords fetches or creates
     * through EnumUtility.
     */
    public static enum Network implements EnumUtility.IEnumNetwork {
        VIDEO_CHANNEL(Nodeset.VIDEO, Nodeset.CHANNEL),
        VIDEO_CATEGORY(Nodeset.VIDEO, Nodeset.CATEGORY),
        COMMENT_VIDEO(Nodeset.COMMENT, Nodeset.VIDEO),
        COMMENT_COMMENTER(Nodeset.COMMENT, Nodeset.COMMENTER),
        COMMENT_WORD(Nodeset.COMMENT, Nodeset.WORD),
        CHANNEL_SOCIAL_MEDIA(Nodeset.CHANNEL, Nodeset.SOCIAL_MEDIA);


        String id;
        private Nodeset sourceNodeset;
        private Nodeset targetNodeset;

        /**
         * Built once when the constant is created, from the source and target NodesetInfo, and
         * passed to JsonScript graph bindings.
         */
        final GraphInfo info;

        Network(Nodeset sourceNodeset, Nodeset targetNodeset, String id) {
            this.sourceNodeset = sourceNodeset;
            this.targetNodeset = targetNodeset;
            // Reads Nodeset's private id directly, which is allowed because both enums are nested
            // in the same top-level class.
            this.id = id != null ? id : this.sourceNodeset.id + " x " + targetNodeset.id;
            info = new GraphInfo(this.id, this.sourceNodeset.info, this.targetNodeset.info);
        }


        Network(Nodeset sourceNodeset, Nodeset targetNodeset) {
            this(sourceNodeset, targetNodeset, null);
        }

        @Override
        public EnumUtility.IEnumNodeset getSource() {
            return sourceNodeset;
        }

        @Override
        public EnumUtility.IEnumNodeset getTarget() {
            return targetNodeset;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public boolean isBinary() {
            return false;
        }
    }

    /**
     * Property ids are unique only within a nodeset: "Title" appears on video, channel and
     * commenter, and "Views", "Likes" and "URL" also repeat. Lookups therefore pair the id with
     * its nodeset, as parseWords does with commentNodeset.getNodeProperty. Every constant is
     * declared single-valued.
     */
    public static enum Attribute implements EnumUtility.IEnumAttribute {
        VIDEO_TITLE("Title", Nodeset.VIDEO, IPropertyIdentity.Type.TEXT, true),
        VIDEO_VIEWS("Views", Nodeset.VIDEO, IPropertyIdentity.Type.NUMBER, true),
        VIDEO_LIKES("Likes", Nodeset.VIDEO, IPropertyIdentity.Type.NUMBER, true),
        VIDEO_DISLIKES("Dislikes", Nodeset.VIDEO, IPropertyIdentity.Type.NUMBER, true),
        VIDEO_URL("URL", Nodeset.VIDEO, IPropertyIdentity.Type.URI, true),
        VIDEO_DESCRIPTION("Description", Nodeset.VIDEO, IPropertyIdentity.Type.TEXT, true),
        VIDEO_PUBLISHED_DATE("PublishDate", Nodeset.VIDEO, IPropertyIdentity.Type.DATE, true),

        CHANNEL_TITLE("Title", Nodeset.CHANNEL, IPropertyIdentity.Type.TEXT, true),
        CHANNEL_DISPLAYED("Description", Nodeset.CHANNEL, IPropertyIdentity.Type.TEXT, true),
        CHANNEL_JOINED_DATE("JoinedDate", Nodeset.CHANNEL, IPropertyIdentity.Type.DATE, true),
        CHANNEL_VIEWS("Views", Nodeset.CHANNEL, IPropertyIdentity.Type.NUMBER, true),
        CHANNEL_SUBSCRIBERS("Subscribers", Nodeset.CHANNEL, IPropertyIdentity.Type.NUMBER, true),
        CHANNEL_URL("URL", Nodeset.CHANNEL, IPropertyIdentity.Type.URI, true),

        COMMENT_DISPLAYED("Displayed", Nodeset.COMMENT, IPropertyIdentity.Type.TEXT, true),
        COMMENT_PUBLISHED_DATE("PublishedDate", Nodeset.COMMENT, IPropertyIdentity.Type.DATE, true),
        COMMENT_LIKES("Likes", Nodeset.COMMENT, IPropertyIdentity.Type.NUMBER, true),
        COMMENT_REPLIES("Replies", Nodeset.COMMENT, IPropertyIdentity.Type.NUMBER, true),


        COMMENTER_TITLE("Title", Nodeset.COMMENTER, IPropertyIdentity.Type.TEXT, true);

        private Nodeset nodeset;
        private IPropertyIdentity.Type type;
        private boolean singleValued;
        private String id;

        Attribute(String id, Nodeset nodeset, IPropertyIdentity.Type type, boolean singleValued) {
            this.id = id;
            this.nodeset = nodeset;
            this.type = type;
            this.singleValued = singleValued;
        }


        @Override
        public Nodeset getNodeset() {
            return nodeset;
        }

        @Override
        public IPropertyIdentity.Type getType() {
            return type;
        }

        @Override
        public String getPropertyId() {
            return id;
        }

        @Override
        public boolean isSingleValued() {
            return singleValued;
        }
    }
    /**
     * Node classes of the dataset, each with a display id and a NodesetType. WORD is filled by
     * parseWords from comment text rather than by a JSON binding.
     */
    public static enum Nodeset implements EnumUtility.IEnumNodeset {
        VIDEO("Video", NodesetType.Knowledge),
        CATEGORY("Category", NodesetType.Knowledge),
        CHANNEL("Channel", NodesetType.Task),
        TAG("Tag", NodesetType.Knowledge),
        COMMENT("Comment", NodesetType.Knowledge),
        COMMENTER("Commenter", NodesetType.Agent),
        SOCIAL_MEDIA("Social Media", NodesetType.Organization),

        WORD("Word", NodesetType.Knowledge),

        /**
         * The semicolon on its own line ends the constant list after a trailing comma, so new
         * constants can be added above without touching separators.
         */
        ;

        private final String id;
        private final NodesetType type;
        /**
         * Built once from the id and type; YouTubeImporter declares every nodeset through this
         * info, and Network builds its GraphInfo from it.
         */
        final NodesetInfo info;

        Nodeset(String id, NodesetType type) {
            this.id = id;
            this.type = type;
            this.info = new NodesetInfo(id, type);
        }

        public NodesetType getType() {
            return type;
        }

        public String getId() {
            return id;
        }
    }


}
