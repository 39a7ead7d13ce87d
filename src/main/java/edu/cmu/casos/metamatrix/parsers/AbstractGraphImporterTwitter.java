/*
 * Builds a dynamic meta-network of tweets, senders, mentions, hashtags and locations from
 * source-neutral tweet records supplied by subclasses. An import starts with
 * createDynamicMetaNetwork, feeds each ITweetInfo through parseTweetInfo and each ITweetLink
 * through parseTweetLink, and ends with finishParsing, which fills date gaps and tags every
 * keyframe. When aggregation is on, each tweet lands in the keyframe for its date chunk; otherwise
 * all tweets share one keyframe named "Combined". The shared maps tie tweet ids to nodes, tweets
 * to senders and raw agent ids to anonymous numbers, so a link is only attached if its tweet was
 * parsed before it. The NodeClass, Network and Attribute enums fix nodeset names, graph ids and
 * typed node properties, and each enum checks nodeset types before it writes.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IProperty;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.filechooser.FileFilter;

public abstract class AbstractGraphImporterTwitter extends GraphImporter {
    /**
     * Tweet nodes keyed by node id, which parseTweetLink looks up with the link's tweet id; it
     * spans all keyframes, so a later put for the same id replaces the earlier node.
     */
    protected final Map<String, OrgNode> tweetNodeMap = new HashMap<String, OrgNode>();
    /**
     * Maps each tweet node to the agent node that sent it, so a retweet can find the sender of the
     * tweet it copies.
     */
    protected final Map<OrgNode, OrgNode> tweetSenderMap = new HashMap<OrgNode, OrgNode>();
    /**
     * Maps a trimmed, lower-cased agent id to its sequential anonymous number, kept for one
     * network so the same user always gets the same number.
     */
    protected final Map<String, String> agentAnonymizerMap = new HashMap<String, String>();
    private boolean aggregate;
    private AggregationAlgorithm.DateParameters aggregationParameters;
    /**
     * Formats chunk dates into keyframe names, both for keyframes built from tweets and for gap
     * keyframes.
     */
    private SimpleDateFormat dateFormatter;
    private boolean createEmptyIntermediaryKeyframes = true;
    private boolean storeTweetText = true;
    private boolean anonymizeTweeters = false;
    private boolean createDerivedAgentMentionedByNetwork = false;
    private boolean createDerivedAgentCommonHashtagsNetwork = false;
    private boolean createDerivedAgentRetweetedByNetwork = true;

    public boolean isAnonymizeTweeters() {
        return anonymizeTweeters;
    }

    public void setAnonymizeTweeters(boolean anonymizeTweeters) {
        this.anonymizeTweeters = anonymizeTweeters;
    }

    public boolean isStoreTweetText() {
        return storeTweetText;
    }

    public void setStoreTweetText(boolean storeTweetText) {
        this.storeTweetText = storeTweetText;
    }

    public void setAggregate(boolean aggregate) {
        this.aggregate = aggregate;
    }

    public boolean isAggregate() {
        return aggregate;
    }

    public void setAggregationParameters(AggregationAlgorithm.DateParameters dateParameters) {
        this.aggregationParameters = dateParameters;
    }

    public AggregationAlgorithm.DateParameters getAggregationParameters() {
        return aggregationParameters;
    }

    public SimpleDateFormat getDateFormatter() {
        return dateFormatter;
    }

    public void setDateFormatter(SimpleDateFormat dateFormatter) {
        this.dateFormatter = dateFormatter;
    }

    public boolean isCreateEmptyIntermediaryKeyframes() {
        return createEmptyIntermediaryKeyframes;
    }

    public void setCreateEmptyIntermediaryKeyframes(boolean createEmptyIntermediaryKeyframes) {
        this.createEmptyIntermediaryKeyframes = createEmptyIntermediaryKeyframes;
    }

    public boolean isCreateDerivedAgentMentionedByNetwork() {
        return createDerivedAgentMentionedByNetwork;
    }

    public void setCreateDerivedAgentMentionedByNetwork(boolean createDerivedAgentMentionedByNetwork) {
        this.createDerivedAgentMentionedByNetwork = createDerivedAgentMentionedByNetwork;
    }

    public boolean isCreateDerivedAgentCommonHashtagsNetwork() {
        return createDerivedAgentCommonHashtagsNetwork;
    }

    public void setCreateDerivedAgentCommonHashtagsNetwork(boolean createDerivedAgentCommonHashtagsNetwork) {
        this.createDerivedAgentCommonHashtagsNetwork = createDerivedAgentCommonHashtagsNetwork;
    }

    public boolean isCreateDerivedAgentRetweetedByNetwork() {
        return createDerivedAgentRetweetedByNetwork;
    }

    public void setCreateDerivedAgentRetweetedByNetwork(boolean createDerivedAgentRetweetedByNetwork) {
        this.createDerivedAgentRetweetedByNetwork = createDerivedAgentRetweetedByNetwork;
    }


    /**
     * Text stored on every keyframe by finishParsing: with aggregation it is the amount followed
     * by the option's text, e.g. amount 3 gives "3 " plus the option text.
     */
    protected String getChunkTimePeriod() {
        if (isAggregate()) {
            return getAggregationParameters().getAggregationAmount() + " " + getAggregationParameters().getAggregationOption().toString();
        }

        return "None: tweet date is ignored and all tweets are in the same meta-network";
    }

    /**
     * Choices of chunk size: each constant pairs a display label with the date increment used for
     * chunking and a date pattern for display.
     */
    public enum TimePeriod {
        MONTHLY("Month(s)",
                MetaDateUtils.DateIncrementOption.MONTH,
                new SimpleDateFormat("yyyy-MMM")),
        WEEKLY_SUNDAY("Week(s) - Sunday Start",
                MetaDateUtils.DateIncrementOption.WEEK_SUNDAY_START,
                new SimpleDateFormat("yyyy-MMM-dd")),
        WEEKLY_MONDAY("Week(s) - Monday Start",
                MetaDateUtils.DateIncrementOption.WEEK_MONDAY_START,
                new SimpleDateFormat("yyyy-MMM-dd")),
        DAILY("Day(s)",
                MetaDateUtils.DateIncrementOption.DAY,
                new SimpleDateFormat("yyyy-MMM-dd")),
        /**
         * "hh a" is a 12-hour clock with an AM/PM marker, so a 14:00 tweet shows as "02 PM".
         */
        HOURLY("Hour(s)",
                MetaDateUtils.DateIncrementOption.HOUR,
                new SimpleDateFormat("yyyy-MMM-dd hh a"));


        private final String label;
        private final MetaDateUtils.DateIncrementOption dateIncrementOption;
        private final SimpleDateFormat prettyDateFormat;

        TimePeriod(String label,
                   MetaDateUtils.DateIncrementOption dateIncrementOption,
                   SimpleDateFormat prettyDateFormat) {
            this.label = label;
            this.dateIncrementOption = dateIncrementOption;
            this.prettyDateFormat = prettyDateFormat;
        }

        public String getLabel() {
            return label;
        }

        public SimpleDateFormat getPrettyDateFormat() {
            return prettyDateFormat;
        }

        public MetaDateUtils.DateIncrementOption getDateIncrementOption() {
            return dateIncrementOption;
        }

        @Override
        public String toString() {
            return label;
        }
    }


    /**
     * One tweet as read from any input format; parseTweetInfo reads it once per tweet to build the
     * tweet, sender, retweet and location parts.
     */
    public interface ITweetInfo {
        /**
         * @return unique ID for tweet
         */
        String getTweetId();

        /**
         * Used to parse getDateString only when aggregation is on.
         */
        SimpleDateFormat getDateFormat();

        /**
         * @return tweet's timestamp that corresponds to **getDateFormat()**
         */
        String getDateString();

        /**
         * @return unique ID for tweeter
         */
        String getSenderId();

        /**
         * Becomes the sender node's title, overwritten by each later tweet from the same sender in
         * that keyframe.
         */
        String getSenderTitle();

        /**
         * @return if the tweeter is verified
         */
        boolean isSenderVerified();

        /**
         * @return number of followers the tweeter has
         */
        int getSenderFollowerCount();

        int getRetweetCount();

        /**
         * @return if the tweet is a retweet
         */
        boolean isRetweet();

        /**
         * @return unique id of tweet retweeted or null
         */
        String getRetweetId();

        /**
         * Stored as the MESSAGE property only when storeTweetText is set; null or empty text is
         * skipped.
         */
        String getTweetMessage();

        /**
         * @return tweet's latitude coordinate or null
         */
        String getLatitudeString();

        /**
         * @return tweet's longitude coordinate or null
         */
        String getLongitudeString();

        /**
         * Title given to the location node; only read when both coordinates are non-null.
         */
        String getLocationTitle();
    }

    /**
     * One mention or hashtag in a tweet: target type Agent becomes a mention edge, Knowledge
     * becomes a hashtag edge, and any other type is ignored.
     */
    public interface ITweetLink {
        String getTweetId();

        NodesetType getTargetType();

        /**
         * @return name of the hashtag, agent, etc... dependent on **getTargetType()**
         */
        String getTargetId();
    }

    /**
     * Supported input formats, each with a display title and a file-chooser filter.
     */
    public enum Format {
        TWITTER_JSON("Twitter JSON", "json", "Twitter JSON files"),
        TWEET_TRACKER("Tweet Tracker TSV", "tsv", "TweetTracker TSV files"),
        ITC("ITC", "json", "ITC twitter files");

        private final String title;
        private final FileFilter fileFilter;

        Format(String title, final String fileExtension, final String fileDescription) {
            this.title = title;
            this.fileFilter = new FileFilter() {

                @Override
                public boolean accept(File f) {
                    // Directories are accepted so the chooser can be navigated; files match by a
                    // case-sensitive suffix without a dot, so "a.JSON" is rejected.
                    return f.isDirectory() || f.getName().endsWith(fileExtension);
                }

                @Override
                public String getDescription() {
                    return fileDescription;
                }
            };
        }

        public FileFilter getFileFilter() {
            return fileFilter;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Starts a new import: clearing the tweet and anonymizer maps restarts anonymous numbering at
     * "1" and drops tweet nodes of an earlier network.
     */
    protected DynamicMetaNetwork createDynamicMetaNetwork(String dmnName) {
        DynamicMetaNetwork dmn = new DynamicMetaNetwork(dmnName);
        dmn.setMetaMatrixEmulation(false);
        this.tweetNodeMap.clear();
        this.agentAnonymizerMap.clear();
        return dmn;
    }

    /**
     * Must run after all tweets and links are parsed, since gaps can only be found once the first
     * and last keyframe dates are known.
     */
    protected void finishParsing(DynamicMetaNetwork dmn) {
        if (isCreateEmptyIntermediaryKeyframes()) {
            createIntermediaryKeyframes(dmn, getAggregationParameters());
        }

        // Save some metadata about the time period of each chunk
        final String chunkTimePeriod = getChunkTimePeriod();
        // Runs after gap filling so the empty keyframes get the property too.
        for (MetaMatrix keyframe : dmn.getKeyframeList()) {
            keyframe.addProperty(
                    "chunkTimePeriod",
                    IPropertyIdentity.Type.CATEGORY_TEXT.getTagName(),
                    chunkTimePeriod);
        }
    }

    /**
     * Returns the node for this id in the given keyframe's tweet nodeset, creating it if absent,
     * and records it so parseTweetLink can find it by tweet id.
     */
    protected OrgNode getOrCreateTweetNode(Nodeset tweetNodeset, String tweetId) {
        OrgNode tweetNode = tweetNodeset.getOrCreateNode(tweetId);
        this.tweetNodeMap.put(tweetNode.getId(), tweetNode);
        return tweetNode;
    }

    /**
     * Returns the id unchanged, not even trimmed, when anonymizing is off; otherwise returns the
     * number assigned to the normalized id.
     */
    protected String getOrCreateAnonymousAgentId(String agentId) {
        if (!isAnonymizeTweeters()) {
            return agentId;
        }

        // Normalizing first makes " Alice" and "alice" one user with one number.
        agentId = agentId.trim().toLowerCase();
        String anonAgentId = this.agentAnonymizerMap.get(agentId);

        if (anonAgentId == null) {
            // Numbers follow first appearance: the first new id gets "1", the second "2", since
            // the map only grows.
            anonAgentId = String.valueOf(this.agentAnonymizerMap.size() + 1);
            this.agentAnonymizerMap.put(agentId, anonAgentId);
        }

        return anonAgentId;
    }

    /**
     * Parses the date and maps it to the start date of the aggregation chunk
     * it falls into, stepping through the chunks when the aggregation amount
     * is larger than one.
     */
    protected Date parseDate(SimpleDateFormat dateFormatter, String dateString,
                             AggregationAlgorithm.DateParameters dateParameters) throws ParseException {
        // A malformed date string throws ParseException out of parseTweetInfo.
        Date date = dateFormatter.parse(dateString);
        // Start of the chunk holding the date, as computed by MetaDateUtils for this option and
        // amount.
        Date chunkKey = MetaDateUtils.createStartDate(date,
                dateParameters.getAggregationOption(),
                dateParameters.getAggregationAmount());
        Date lastDate = chunkKey;

        // With amount 1 the start is returned as is; otherwise chunks are stepped forward. Example
        // with daily steps of 3 and a start on day 10: a date on day 14 moves lastDate to day 10,
        // then day 13, stops when the key reaches day 16, and returns day 13.
        if (dateParameters.getAggregationAmount() > 1) {
            while (!date.before(chunkKey)) {
                lastDate = chunkKey;
                chunkKey = MetaDateUtils.incrementDate(chunkKey,
                        dateParameters.getAggregationOption(),
                        dateParameters.getAggregationAmount());
            }
        }

        // Last chunk start not after the date, or the first start when that already lies after the
        // date.
        return lastDate;
    }

    /**
     * Adds an empty, named keyframe for each step between the first and last keyframe dates that
     * has no keyframe at exactly that date.
     */
    protected void createIntermediaryKeyframes(DynamicMetaNetwork dmn, AggregationAlgorithm.DateParameters dateParameters) {
        final SimpleDateFormat dateFormatter = getDateFormatter();
        Date startDate = dmn.getFirstDate();

        // A network with no dated keyframe gets no gap keyframes.
        if (startDate == null) return;

        // Stepping begins one step after the first date, so the first keyframe is never re-added;
        // a step that matches an existing keyframe date is skipped.
        while (startDate.before(dmn.getLastDate())) {
            startDate = MetaDateUtils.incrementDate(startDate,
                    dateParameters.getAggregationOption(),
                    dateParameters.getAggregationAmount());
            if (dmn.getKeyframeMetaNetwork(startDate) == null) {
                MetaMatrix meta = new MetaMatrix(dateFormatter.format(startDate));
                meta.setDate(startDate);
                dmn.addKeyframe(meta);
            }
        }
    }

    /**
     * Adds one tweet to the keyframe for its chunk: creates the tweet and sender nodes, the sender
     * edge, retweet edges, text and location, and records the tweet for later links and retweets.
     */
    protected void parseTweetInfo(DynamicMetaNetwork dmn, ITweetInfo tweetInfo) throws Exception {
        String tweetTimeString = tweetInfo.getDateString();
        Date tweetTime = null;
        MetaMatrix metaMatrix;

        // Without aggregation tweetTime stays null, so every tweet is looked up and stored under
        // the one null-dated "Combined" keyframe.
        if (isAggregate()) {
            tweetTime = parseDate(tweetInfo.getDateFormat(), tweetTimeString, getAggregationParameters());
        }

        metaMatrix = dmn.getKeyframeMetaNetwork(tweetTime);
        // The first tweet of a chunk creates that chunk's keyframe.
        if (metaMatrix == null) {
            metaMatrix = new MetaMatrix(tweetTime == null ? "Combined" : getDateFormatter().format(tweetTime));
            metaMatrix.setDate(tweetTime);
            dmn.addKeyframe(metaMatrix);
        }

        // ===== Tweet
        final Nodeset tweetNodeset = NodeClass.TWEET.getOrCreate(metaMatrix);
        final OrgNode tweetNode = getOrCreateTweetNode(tweetNodeset, tweetInfo.getTweetId());
        // Node properties
        Attribute.DATE.addValue(tweetNode, tweetTimeString);


        // ======= Agent (aka Twitter User)
        final String senderId = getOrCreateAnonymousAgentId(tweetInfo.getSenderId());
        final OrgNode senderNode = NodeClass.AGENT.getOrCreate(metaMatrix).getOrCreateNode(
                senderId
        );
        senderNode.setTitle(tweetInfo.getSenderTitle());

        if (tweetInfo.isSenderVerified()) {
            Attribute.IS_VERIFIED.addValue(senderNode, "1");
        }

        // Keeps the largest follower count seen for this sender in the keyframe; counts of 0 or
        // less are ignored.
        Attribute.NUMBER_FOLLOWERS.replaceValueWithMaximum(senderNode, tweetInfo.getSenderFollowerCount());

        Network.SENDER.createEdge(metaMatrix, senderNode, tweetNode);
        // Recorded after the node exists so a later retweet of this tweet can find its sender.
        this.tweetSenderMap.put(tweetNode, senderNode);

        // tweet is retweet?
        if (tweetInfo.isRetweet()) {
            Attribute.IS_RETWEET.addValue(tweetNode, "1");
            final String retweetId = tweetInfo.getRetweetId();

            // The original tweet node is created even when not yet seen, and the edge runs from
            // original to retweet.
            if (retweetId != null) {
                final OrgNode retweetedTweet = getOrCreateTweetNode(tweetNodeset, retweetId);
                Network.RETWEETED_BY.createEdge(metaMatrix, retweetedTweet, tweetNode);

                if (isCreateDerivedAgentRetweetedByNetwork()) {
                    // Get sender of the tweet that was retweeted
                    OrgNode retweetedSender = this.tweetSenderMap.get(retweetedTweet);
                    if (retweetedSender != null) {
                        // Incrementing makes the weight a retweet count: agent B retweeting agent
                        // A twice gives A to B a weight of 2.
                        Network.DERIVED_AA_RETWEETED_BY.incrementEdge(metaMatrix, retweetedSender, senderNode);
                    }
                }
            }
        }

        if (isStoreTweetText()) {
            Attribute.MESSAGE.addValue(tweetNode, tweetInfo.getTweetMessage());
        }

        // =================== Location
        final String latitudeStr = tweetInfo.getLatitudeString();
        final String longitudeStr = tweetInfo.getLongitudeString();
        // Both coordinates are required; the id is built from their text, so tweets with identical
        // coordinate strings share one location node.
        if (latitudeStr != null && longitudeStr != null) {
            String locationIdStr = "Lat: " + latitudeStr + ", Lon: " + longitudeStr;
            String locationTitleStr = tweetInfo.getLocationTitle();
            OrgNode locationNode = NodeClass.LOCATION.getOrCreate(metaMatrix).getOrCreateNode(
                    locationIdStr,
                    locationTitleStr
            );

            Attribute.LATITUDE.addValue(locationNode, latitudeStr);
            Attribute.LONGITUDE.addValue(locationNode, longitudeStr);
            Network.TWEET_LOCATION.createEdge(metaMatrix, tweetNode, locationNode);
        }
    }

    /**
     * Attaches a mention or hashtag to a tweet parsed earlier; links whose tweet id is unknown are
     * dropped without error.
     */
    protected void parseTweetLink(DynamicMetaNetwork dmn, ITweetLink link) throws Exception {
        final OrgNode tweetNode = this.tweetNodeMap.get(link.getTweetId());
        if (tweetNode == null) return;
        // The edge goes into the keyframe that holds the tweet node, which is the last one
        // recorded for that id.
        final MetaMatrix metaMatrix = tweetNode.getMetaMatrix();

        final NodesetType nodesetType = link.getTargetType();
        final String targetId = link.getTargetId();

        if (nodesetType == NodesetType.Agent) {
            // Anonymized the same way as senders, so a mentioned user matches their sender node in
            // the same keyframe.
            String anonId = getOrCreateAnonymousAgentId(targetId);
            final OrgNode agentNode = NodeClass.AGENT.getOrCreate(metaMatrix).getOrCreateNode(anonId);

            Network.MENTIONS.createEdge(metaMatrix, tweetNode, agentNode);

        } else if (nodesetType == NodesetType.Knowledge) {
            // Hashtag nodes are keyed by the target text as given, without case changes.
            final OrgNode hashtagNode = NodeClass.HASHTAG.getOrCreate(metaMatrix).getOrCreateNode(targetId);

            Network.HASH_TAG.createEdge(metaMatrix, tweetNode, hashtagNode);
        }
    }

    /**
     * Node classes used by the importer, each with its nodeset id and type; getOrCreate finds or
     * creates the nodeset of that id in one keyframe, using the type's name.
     */
    protected enum NodeClass {
        TWEET(NodesetType.Event, "Tweet"),
        AGENT(NodesetType.Agent, "Agent"),
        HASHTAG(NodesetType.Knowledge, "Hashtag"),
        LOCATION(NodesetType.Location, "Location");

        NodesetType type;
        String id;

        NodeClass(NodesetType type, String id) {
            this.type = type;
            this.id = id;
        }

        public Nodeset getOrCreate(MetaMatrix metaMatrix) {
            return metaMatrix.getOrCreateNodeClass(
                    this.id,
                    type.getName()
            );
        }
    }

    /**
     * Graphs the importer builds, each with a source and target node class and an id made from
     * them.
     */
    protected enum Network {
        SENDER(NodeClass.AGENT,
                NodeClass.TWEET,
                "Sender"),
        HASH_TAG(NodeClass.TWEET, NodeClass.HASHTAG, ""),
        MENTIONS(NodeClass.TWEET,
                NodeClass.AGENT,
                "Mentions"),
        RETWEETED_BY(NodeClass.TWEET,
                NodeClass.TWEET,
                "Retweeted-By"),
        TWEET_LOCATION(NodeClass.TWEET, NodeClass.LOCATION, ""),
        DERIVED_AA_MENTIONED_BY(NodeClass.AGENT, NodeClass.AGENT, "Mentioned-By"),
        DERIVED_AA_COMMON_HASHTAGS(NodeClass.AGENT, NodeClass.AGENT, "Common Hashtags"),
        DERIVED_AA_RETWEETED_BY(NodeClass.AGENT, NodeClass.AGENT, "Retweeted-By");

        NodeClass source;
        NodeClass target;
        String id;

        /**
         * @param happyName optional human-readable name to differentiate the edge
         */
        Network(NodeClass source, NodeClass target, String happyName) {
            this.source = source;
            this.target = target;
            // Id is "Source x Target" plus " - name" when a name is given, e.g. SENDER becomes
            // "Agent x Tweet - Sender" and HASH_TAG "Tweet x Hashtag"; the two Retweeted-By graphs
            // differ by their node classes.
            this.id = source.id + " x " + target.id;
            if (!happyName.isEmpty()) {
                this.id += " - " + happyName;
            }
        }

        public Graph getOrCreate(MetaMatrix metaMatrix,
                                 Nodeset source,
                                 Nodeset target) throws Exception {
            // Type checks run before the network is looked up, so a mismatch throws without
            // creating a graph.
            if (source.getNodesetType() != this.source.type) {
                throw new Exception("Cannot create graph " + this.id + " because the source nodeset has the wrong type.");
            }

            if (target.getNodesetType() != this.target.type) {
                throw new Exception("Cannot create graph " + this.id + " because the target nodeset has the wrong type.");
            }

            return metaMatrix.getOrCreateNetwork(
                    this.id,
                    source,
                    target
            );
        }

        public void createEdge(MetaMatrix metaMatrix,
                               OrgNode sourceNode,
                               OrgNode targetNode) throws Exception {
            // The nodes' own containers serve as the graph's source and target nodesets.
            getOrCreate(metaMatrix,
                    sourceNode.getContainer(),
                    targetNode.getContainer()
            ).createEdge(sourceNode, targetNode);
        }

        public void incrementEdge(MetaMatrix metaMatrix,
                                  OrgNode sourceNode,
                                  OrgNode targetNode) throws Exception {
            // Adds 1 to the link value on each call, so repeated calls accumulate a count.
            getOrCreate(metaMatrix,
                    sourceNode.getContainer(),
                    targetNode.getContainer()
            ).incrementLinkValue(sourceNode, targetNode, 1f);
        }
    }

    /**
     * Typed node properties: the property name is the constant's name, e.g. "NUMBER_FOLLOWERS",
     * and the tag comes from its property type.
     */
    protected enum Attribute {
        DATE(NodeClass.TWEET, IPropertyIdentity.Type.DATE),
        IS_RETWEET(NodeClass.TWEET, IPropertyIdentity.Type.CATEGORY_NUMBER),
        MESSAGE(NodeClass.TWEET, IPropertyIdentity.Type.TEXT),
        RETWEET_COUNT(NodeClass.AGENT, IPropertyIdentity.Type.NUMBER),
        IS_VERIFIED(NodeClass.AGENT, IPropertyIdentity.Type.CATEGORY_NUMBER),
        NUMBER_FOLLOWERS(NodeClass.AGENT, IPropertyIdentity.Type.NUMBER),
        LATITUDE(NodeClass.LOCATION, IPropertyIdentity.Type.NUMBER),
        LONGITUDE(NodeClass.LOCATION, IPropertyIdentity.Type.NUMBER);

        NodeClass nodeset;
        IPropertyIdentity.Type type;

        Attribute(NodeClass nodeset, IPropertyIdentity.Type type) {
            this.nodeset = nodeset;
            this.type = type;
        }

        /**
         * Null or empty values are skipped silently; a node from a nodeset of the wrong type
         * throws.
         */
        public void addValue(OrgNode node, String value) throws Exception {
            if (value == null || value.isEmpty()) return;
            if (node.getContainer().getNodesetType() != this.nodeset.type) {
                throw new Exception("Cannot set the attribute for node " + node.getId()
                        + " because the nodeset does not have the correct type = " + this.nodeset.type);
            }
            node.addProperty(name(), this.type.getTagName(), value);
        }

        /**
         * Keeps the larger of the stored and new value, e.g. stored "120" and new "95" keep "120";
         * a non-numeric value throws NumberFormatException.
         */
        public void replaceValueWithMaximum(OrgNode node, String value) throws Exception {
            if (value == null || value.isEmpty()) return;
            if (node.getContainer().getNodesetType() != this.nodeset.type) {
                throw new Exception("Cannot set the attribute for node " + node.getId()
                        + " because the nodeset does not have the correct type = " + this.nodeset.type);
            }
            IProperty prop = node.getProperty(name());
            if (prop == null) {
                node.addProperty(name(), this.type.getTagName(), value);
            } else {
                Integer oldValue = Integer.valueOf(prop.getValue());
                Integer newValue = Integer.valueOf(value);
                prop.setValue(String.valueOf(Math.max(oldValue, newValue)));
            }
        }

        public void replaceValueWithMaximum(OrgNode node, int value) throws Exception {
            // Values of 0 or less are ignored, so a zero count never creates or lowers the
            // property.
            if (value <= 0) return;
            if (node.getContainer().getNodesetType() != this.nodeset.type) {
                throw new Exception("Cannot set the attribute for node " + node.getId()
                        + " because the nodeset does not have the correct type = " + this.nodeset.type);
            }
            IProperty prop = node.getProperty(name());
            if (prop == null) {
                node.addProperty(name(), this.type.getTagName(), String.valueOf(value));
            } else {
                // The stored text is parsed as an integer, which throws if it was written as
                // non-numeric text.
                Integer oldValue = Integer.valueOf(prop.getValue());
                Integer newValue = value;
                prop.setValue(String.valueOf(Math.max(oldValue, newValue)));
            }
        }
    }
}
