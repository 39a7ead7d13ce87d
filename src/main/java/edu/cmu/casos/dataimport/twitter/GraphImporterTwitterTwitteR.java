/*
 * Imports a twitteR CSV export, one tweet per row, into a DynamicMetaNetwork. parseInto skips the
 * header and hands each row, through one reused TweetInfo, to the inherited parseTweetInfo.
 * TweetInfo reads ID, date, sender, reply target and coordinates from fixed columns, treating the
 * cell "NA" as absent, and runs TweetMessageEntityParser on the text for hashtags, mentions and
 * retweet details. A row whose IS_RETWEET cell is true also fills a SourceInfo that describes the
 * retweeted tweet.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.gui.controls.date.DatePatternSample;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * This class is used for importing a twitteR CSV file.
 *
 */
public class GraphImporterTwitterTwitteR extends AbstractGraphImporterTwitter {

    /**
     * An instance field rather than a static one; its pattern comes from
     * DatePatternSample.DYNETML, and SourceInfo returns the same object.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DatePatternSample.DYNETML.toString());

    @Override
    public TwitterFormat getTwitterFormat() {
        return TwitterFormat.TWITTE_R;
    }

    @Override
    protected void parseInto(AbstractGraphImporterTwitter.Diagnostics diagnostics,
                             String filename,
                             int fileIndex,
                             DynamicMetaNetwork dynamicMetaNetwork) throws Exception {

        int lineno = 1;
        TweetInfo tweetInfo = new TweetInfo();

        try {
            try (ITableReader tableReader = TableReaderFactory.create(filename)) {

                tableReader.advance(); // read header

                while (tableReader.advance()) {
                    ++lineno;

                    tweetInfo.setLine(tableReader.getRow());
                    parseTweetInfo(getDiagnostics(), dynamicMetaNetwork, tweetInfo);
                }
            }
        } catch (Exception ex) {
            throw new Exception("Error parsing twitteR file at line " + lineno + ": " + ex.getMessage());
        }
    }

    /*
    This class is used for parsing tweet info lines from an input twitteR file.
     */
    private class TweetInfo implements ITweetInfo {
        protected final TweetMessageEntityParser parser = new TweetMessageEntityParser();

        /**
         * The text is parsed before anything else so the parser is ready when SourceInfo reads its
         * retweet fields; the retweet flag itself comes from the IS_RETWEET column.
         */
        void setLine(String[] line) throws Exception {
            this.line = line;
            parser.parseEverything(line[Column.TEXT.ordinal()]);

            if (isRetweet()) {
                if (null == this.retweetInfo) {
                    // One SourceInfo is made on the first retweet row and reused for later ones.
                    this.retweetInfo = new SourceInfo();
                }
                // SourceInfo.setLine re-enters this method through super; its isRetweet returns
                // false, so no nested SourceInfo is created.
                this.retweetInfo.setLine(line);
            }
        }

        protected String[] line;
        protected SourceInfo retweetInfo;

        @Override
        public String getTweetId() {
           return line[Column.ID.ordinal()];
        }

        @Override
        public SimpleDateFormat getDateFormat() {
            return DATE_FORMAT;
        }

        @Override
        public String getDateString() {
            return line[Column.CREATED.ordinal()];
        }

        @Override
        public String getSenderId() {
            return line[Column.SCREEN_NAME.ordinal()];
        }

        @Override
        public String getSenderTitle() {
            return null;
        }

        @Override
        public boolean isSenderVerified() {
            return false;
        }

        @Override
        public int getSenderFollowerCount() {
            return 0;
        }

        @Override
        public int getRetweetCount() {
            String cnt = line[Column.RETWEET_COUNT.ordinal()];
            // Integer.valueOf throws on "NA" or any other non-numeric cell; only a null cell gives
            // 0.
            return cnt == null ? 0 : Integer.valueOf(cnt);
        }

        @Override
        public boolean isRetweet() {
            // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" counts while
            // "NA" or "FALSE" do not.
            return Boolean.valueOf(line[Column.IS_RETWEET.ordinal()]);
        }

        @Override
        public String getRetweetId() {
            return null;
        }

        @Override
        public ITweetInfo getRetweetInfo() {
            return retweetInfo;
        }

        @Override
        public String getTweetMessage() {
            return line[Column.TEXT.ordinal()];
        }

        @Override
        public Double getLatitude() {
            String latString = line[Column.LATITUDE.ordinal()];
            try {
                // The cell "NA" gives null directly; other unparseable text is caught and also
                // gives null.
                return "NA".equals(latString) ? null : Double.valueOf(latString);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        public Double getLongitude() {
            String longString = line[Column.LONGITUDE.ordinal()];
            try {
                return "NA".equals(longString) ? null : Double.valueOf(longString);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        public String getLocationTitle() {
            return null;
        }

        @Override
        public List<String> getHashtags() {
            return parser.getHashtags();
        }

        @Override
        public List<String> getMentionIds() {
            return parser.getMentions();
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
            return false;
        }

        @Override
        public Map<EnumUtility.IEnumAttribute, Object> getTwitterAttributeValues() {
            return null;
        }

        @Override
        public String getInReplyToId() {
            String replyToId = line[Column.REPLYTO_SID.ordinal()];
            // "NA" marks a tweet that replies to nothing and becomes null; any other cell is
            // returned as is.
            replyToId = "NA".equals(replyToId) ? null : replyToId;

            return replyToId;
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

    // This is used for retweets
    private class SourceInfo extends TweetInfo {

        /**
         * Drives the synthetic IDs "Retweet-1", "Retweet-2" and so on; it rises once per retweet
         * row and restarts with each parseInto call, which builds a new TweetInfo.
         */
        private int retweetCount = 0;

        @Override
        void setLine(String[] line) throws Exception {
            super.setLine(line);
            ++retweetCount;
        }

        @Override
        public String getTweetId() {
            return "Retweet" + "-" + retweetCount;
        }

        @Override
        public String getTweetMessage() {
            // Message and sender come from the retweet part the parser found in the text, while
            // the date, reply ID and coordinates are inherited from the row.
            return parser.getRetweetMessage();
        }

        @Override
        public String getSenderId() {
            return parser.getRetweetId();
        }

        @Override
        public boolean isRetweet() {
            return false;
        }

        @Override
        public SimpleDateFormat getDateFormat() {
            return DATE_FORMAT;
        }

        @Override
        public String getSenderTitle() {
            return null;
        }

        @Override
        public int getSenderFollowerCount() {
            return 0;
        }

        @Override
        public int getRetweetCount() {
            return 0;
        }
    }

        // This contains the column indexes for this line
    private enum Column {
        /**
         * Ordinals are the row's cell indices, so the constants must keep the file's column order;
         * TEXT is cell 0 and LATITUDE cell 15.
         */
        TEXT,
        FAVORITED,
        FAVORITE_COUNT,
        REPLYTO_SN,
        CREATED,
        TRUNCATED,
        REPLYTO_SID,
        ID,
        REPLYTO_UID,
        STATUS_SOURCE,
        SCREEN_NAME,
        RETWEET_COUNT,
        IS_RETWEET,
        RETWEETED,
        LONGITUDE,
        LATITUDE
    }
}
