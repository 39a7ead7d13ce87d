/*
 * Imports a tab-separated tweet tracker export into a DynamicMetaNetwork. The file holds an Info
 * section of nine-column tweet rows, then a separator row, a header and a Tags section whose rows
 * link a tweet ID to an agent or a hashtag. parseInto reads rows with the CSVReader built by
 * createCSVReader and feeds each Info row, through one reused TweetInfo, to the inherited
 * parseTweetInfo. At the section change it indexes the tweet nodes of every keyframe by ID, and
 * each later Tag row goes through one reused TweetLink to parseTweetLink. Tag rows can therefore
 * only reach tweet nodes that exist when that index is built, which is after every Info row has
 * been parsed.
 */
package edu.cmu.casos.dataimport.twitter;

import com.opencsv.CSVReader;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import gnu.trove.map.hash.THashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * This class is used for importing a tweet tracker file that has been saved in tab separated value format.
 *
 */
public class GraphImporterTwitterTweetTrackerTsv extends AbstractGraphImporterTwitter {

    // DATE column has a date/time string of the form "yyyy-MM-dd HH:mm:ss"
    public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public TwitterFormat getTwitterFormat() {
        return TwitterFormat.TWEET_TRACKER_TSV;
    }

    /**
     * Reads the file in one pass with two flags: inTweetInfo marks the Info section, and inNodeYet
     * marks that the tweet index has not been built yet. Any exception, including the column-count
     * check, is caught and rethrown as a new Exception whose message carries the current lineno.
     */
    @Override
    protected void parseInto(AbstractGraphImporterTwitter.Diagnostics diagnostics,
                             String filename,
                             int fileIndex,
                             DynamicMetaNetwork dynamicMetaNetwork) throws Exception {

        int lineno = 2;

        // Filled once at the start of the Tags section and keyed by OrgNode ID, so a tweet ID
        // found in several keyframes keeps the node of the last keyframe visited.
        THashMap<String, OrgNode> tweetArtifactMap = new THashMap<String, OrgNode>();

        // There should be two sections, the Info section and then the Tags section.
        // These are separated by a blank line.
        try {
            try (CSVReader csvReader = createCSVReader(new File(filename))) {

                // First line is the Info header
                String[] line = csvReader.readNext();

                // The header must have exactly as many columns as InfoColumn has constants (nine),
                // since every Info field is read by constant ordinal.
                if (line.length != InfoColumn.values().length) {
                    throw new Exception("The Info file has " + line.length + " columns, but " + InfoColumn.values().length + " were expected.");
                }

                // Flag indicating that we are processing the Infoline
                boolean inTweetInfo = true;

                // Stays true until the first Tags-section pass, which builds tweetArtifactMap
                // instead of parsing a link.
                boolean inNodeYet = true;

                // Both holders are reused for every row; setLine only swaps the array, so a
                // reference kept across rows sees the newer row's values.
                TweetInfo tweetInfo = new TweetInfo();
                TweetLink tweetLink = new TweetLink();
                line = csvReader.readNext();

                while (null != line) {

                    // A line with a different column count ends the Info section.
                    if (inTweetInfo && line.length != InfoColumn.values().length) {
                        // A separator row with any column count other than nine switches the state
                        // here, and from then on every row is treated as a Tag row.
                        inTweetInfo = false;
                        // The separator row itself falls through to the Tags branch below, where,
                        // with inNodeYet still true, it only triggers the index build and is never
                        // parsed as a link.
                        csvReader.readNext(); // Skip the header for the Tag section.
                    }

                    // Process either the Info section or Tags section
                    if (inTweetInfo) {
                        // setLine stores the row; parseTweetInfo then reads its fields through the
                        // ITweetInfo getters.
                        tweetInfo.setLine(line);
                        parseTweetInfo(diagnostics, dynamicMetaNetwork, tweetInfo);

                    } else { // We are in the Tag section

                        if (inNodeYet) {
                            inNodeYet = false;
                            // Fetch the tweet nodes of each keyframe and map them via their ID.
                            for (MetaMatrix metaMatrix : dynamicMetaNetwork.getKeyframeList()) {
                                // Scans every keyframe so a link can reach a tweet in any time
                                // slice, looking at the TWEET nodeset of each matrix.
                                for (OrgNode orgNode : EnumUtility.get(TwitterNodeset.TWEET, metaMatrix).getNodes()) {
                                    tweetArtifactMap.put(orgNode.getId(), orgNode);
                                }
                            }
                        } else {
                            // Rows whose tweet ID is not in the index are ignored by
                            // parseTweetLink.
                            tweetLink.setLine(line);
                            parseTweetLink(dynamicMetaNetwork, tweetArtifactMap, tweetLink); // Parse a line from the Tag section
                        }
                    }

                    line = csvReader.readNext();
                    // The counter rises after the next row is read, so while a row is processed
                    // lineno names that row.
                    ++lineno;
                }
            }
        } catch (Exception ex) {
            // Only the cause's message is carried into the new exception, prefixed by lineno.
            throw new Exception("Error parsing Info file at line " + lineno + ": " + ex.getMessage());
        }
    }

    /*
    Tag section records are tab separated:
    "tweet_id"
    "target_class"
    "target_id"
     */

    /**
     * Creates the agent or hashtag node named by the link's target and, if enabled,
     * the edge from the linked tweet to it.
     */
    private void parseTweetLink(DynamicMetaNetwork dynamicMetaNetwork, THashMap<String, OrgNode> tweets, ITweetLink tweetLink) throws Exception {
        // A link whose tweet ID was never indexed is dropped without a diagnostic.
        OrgNode twitterTweet = tweets.get(tweetLink.getTweetId());
        if (twitterTweet == null) {
            return;
        }

        // New agent and hashtag nodes go into the tweet's own meta matrix, so they share its
        // keyframe and the edge stays inside one matrix.
        MetaMatrix matrix = twitterTweet.getMetaMatrix();

        // Create Twitter link, and Twitter tag if necessary
        NodesetType type = tweetLink.getTargetType();
        String tweetLinkId = tweetLink.getTargetId();
        String tweetLinkTitle = tweetLink.getTargetTitle();

        if (type == NodesetType.Agent) {
            // The agent node is keyed by the ID that getOrCreateAnonymousAgentId returns, not by
            // the raw target ID from the row.
            String tweeterId = getOrCreateAnonymousAgentId(tweetLinkId);

            OrgNode agent = EnumUtility.getOrCreate(TwitterNodeset.AGENT, matrix).getOrCreateNode(tweeterId);
            // The title is set only when tweeters are not anonymized; TweetLink in this class
            // supplies null as the title.
            if (!isAnonymizeTweeters()) {
                agent.setTitle(tweetLinkTitle);
            }
            if (isCreateEdges()) {
                EnumUtility.createEdge(TwitterNetwork.TWEET_MENTIONS, matrix, twitterTweet, agent);
            }
        } else if (type == NodesetType.Knowledge) {
            // Knowledge targets become hashtag nodes keyed by the target ID, which TweetLink has
            // already stripped of its first character; any other target type adds nothing.
            OrgNode hashTag = EnumUtility.getOrCreate(TwitterNodeset.HASHTAG, matrix).getOrCreateNode(tweetLinkId);
            if (isCreateEdges()) {
                EnumUtility.createEdge(TwitterNetwork.TWEET_HASHTAG, matrix, twitterTweet, hashTag);
            }
        }
    }

    /**
     * Get a CSVReader that corresponds to the file.
     */
    private CSVReader createCSVReader(File file) throws Exception {
        // Malformed input is ignored here in hopes that most characters will import properly
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
        // IGNORE on both malformed and unmappable input makes the decoder drop bad byte sequences
        // instead of throwing, so decoding never stops the import.
        decoder.onMalformedInput(CodingErrorAction.IGNORE);
        decoder.onUnmappableCharacter(CodingErrorAction.IGNORE);

        // The file stream is owned by the returned CSVReader; closing that reader in the
        // try-with-resources of parseInto closes the file.
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file), decoder);

        // Tab separated, no quote character
        return new CSVReader(reader, '\t', '\0');
    }

    /**
     * Adapts one Tags-section row to ITweetLink by column ordinal.
     */
    class TweetLink implements ITweetLink {
        void setLine(String[] line) {
            this.line = line;
            // The type is parsed once here rather than in the getters, and getTargetId depends on
            // it, so setLine must run before any getter.
            type = NodesetType.parse(line[LinkColumn.TARGET_CLASS.ordinal()]);
        }

        String[] line;
        NodesetType type;

        @Override
        public String getTweetId() {
            return line[LinkColumn.TWEET_ID.ordinal()];
        }

        @Override
        public NodesetType getTargetType() {
            return type;
        }

        @Override
        public String getTargetId() {
            String targetId = line[LinkColumn.TARGET_ID.ordinal()];
            // An empty ID is returned as is because substring(1) on an empty string would throw.
            if (targetId.isEmpty()) {
                return targetId;
            }
            // Example: a Knowledge target "#news" becomes "news"; the first character is removed
            // whatever it is, while targets of other types pass through unchanged.
            return type == NodesetType.Knowledge ? targetId.substring(1) : targetId;   // drop off hashtag
        }

        @Override
        public String getTargetTitle() {
            return null;
        }
    }

    /**
     * Adapts one nine-column Info row to ITweetInfo; fields this format lacks come back as null,
     * false or zero.
     */
    private class TweetInfo implements ITweetInfo {

        void setLine(String[] line) {
            this.line = line;
        }

        String[] line;

        @Override
        public String getTweetId() {
            return line[InfoColumn.TWEET_ID.ordinal()];
        }

        @Override
        public SimpleDateFormat getDateFormat() {
            return DATE_FORMAT;
        }

        @Override
        public String getDateString() {
            return line[InfoColumn.DATE.ordinal()];
        }

        @Override
        public String getSenderId() {
            return line[InfoColumn.SENDER_ID.ordinal()];
        }

        @Override
        public String getSenderTitle() {
            return null;
        }

        @Override
        public boolean isSenderVerified() {
            String isVerified = line[InfoColumn.SENDER_IS_VERIFIED.ordinal()];
            // Boolean.parseBoolean yields true only for "true" in any letter case; "yes", "1" or
            // an empty cell give false.
            return isVerified != null ? Boolean.parseBoolean(isVerified) : false;
        }

        @Override
        public int getSenderFollowerCount() {
            String followers = line[InfoColumn.SENDER_FOLLOWER_COUNT.ordinal()];
            // Integer.valueOf throws NumberFormatException on an empty or non-numeric cell, unlike
            // the coordinate getters, which map such cells to null.
            return followers == null ? 0 : Integer.valueOf(followers);
        }

        @Override
        public int getRetweetCount() {
            return 0;
        }

        @Override
        public boolean isRetweet() {
            String retweetId = line[InfoColumn.RETWEET_ID.ordinal()];
            // A tweet counts as a retweet when the RETWEET_ID cell is non-empty; that cell itself
            // is what getRetweetId returns.
            return retweetId != null && !retweetId.isEmpty();
        }

        @Override
        public String getRetweetId() {
            return line[InfoColumn.RETWEET_ID.ordinal()];
        }

        @Override
        public String getTweetMessage() {
            return line[InfoColumn.TWEET_TEXT.ordinal()];
        }

        @Override
        public Double getLatitude() {
            String latString = line[InfoColumn.LATITUDE.ordinal()];
            try {
                // Empty cells give null through StringUtils.isEmpty; unparseable text such as
                // "n/a" is caught and also gives null.
                return StringUtils.isEmpty(latString) ? null : new Double(line[InfoColumn.LATITUDE.ordinal()]);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        public Double getLongitude() {
            String longString = line[InfoColumn.LONGITUDE.ordinal()];
            try {
                return StringUtils.isEmpty(longString) ? null : new Double(line[InfoColumn.LONGITUDE.ordinal()]);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        public String getLocationTitle() {
            return null;
        }

        @Override
        public ITweetInfo getRetweetInfo() {
            return null;
        }

        @Override
        public List<String> getHashtags() {
            return null;
        }

        @Override
        public List<String> getMentionIds() {
            return null;
        }

        @Override
        public List<String> getMentionTitles() {
            return null;
        }

        @Override
        public List<String> getWords() {
            return null;
        }

        @Override
        public String getTweetMessageLanguage() {
            return null;
        }

        @Override
        public String getSenderUrl() {
            return null;
        }

        @Override
        public String getSenderLocation() {
            return null;
        }

        @Override
        public List<String> getUrls() {
            return null;
        }

        @Override
        public boolean isGeotagged() {
            // True only when both coordinates parse, for example "40.4" and "-79.9"; one missing
            // or bad value makes the tweet non-geotagged.
            return getLongitude() != null && getLatitude() != null;
        }

        @Override
        public Map<EnumUtility.IEnumAttribute, Object> getTwitterAttributeValues() {
            return null;
        }

        @Override
        public String getInReplyToId() {
            return null;
        }

        @Override
        public boolean isQuote() {
            return false;
        }

        @Override
        public String getTweetSource() {
            return null;
        }
    }

    /**
     * The column headers for the Info section.
     */
    private enum InfoColumn {
        /**
         * Constant order is the column order: each ordinal is the array index TweetInfo reads, and
         * the constant count (nine) is the Info width parseInto expects.
         */
        TWEET_ID,
        RETWEET_ID,
        DATE,
        LATITUDE,
        LONGITUDE,
        TWEET_TEXT,
        SENDER_ID,
        SENDER_IS_VERIFIED,
        SENDER_FOLLOWER_COUNT
    }

    /**
     * The column headers for the tag section.
     */
    private enum LinkColumn {
        /**
         * Ordinals index the Tag row, so TWEET_ID, TARGET_CLASS and TARGET_ID are cells 0, 1 and
         * 2.
         */
        TWEET_ID,
        TARGET_CLASS,
        TARGET_ID
    }
}
