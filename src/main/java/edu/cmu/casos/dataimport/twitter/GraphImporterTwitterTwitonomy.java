/*
 * Imports a Twitonomy CSV export, one tweet per row, into a DynamicMetaNetwork. parseInto opens
 * the file through TableReaderFactory, skips the header and passes each row, through one reused
 * TweetInfo, to the inherited parseTweetInfo. TweetInfo runs TweetMessageEntityParser over the
 * tweet text to get hashtags, mentions and the retweet flag. For a retweet it also fills a
 * RetweetInfo, a subclass that describes the retweeted tweet from the same row. Fields the format
 * lacks, such as coordinates, come back as null, false or zero.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * This class is used for importing a Twitonomy file
 * (a CSV file where each record is a tweet).
 *
 */
public class GraphImporterTwitterTwitonomy extends AbstractGraphImporterTwitter {

    // Date format is MM/dd/yyyy HH:mm:ss
    public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    @Override
    public TwitterFormat getTwitterFormat() {
        return TwitterFormat.TWITONOMY;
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

                // The header is discarded without checking its columns; every field is read by
                // Column ordinal, so the file's column order must match that enum.
                tableReader.advance(); // read header

                while (tableReader.advance()) {
                    ++lineno;

                    tweetInfo.setLine(tableReader.getRow());
                    parseTweetInfo(getDiagnostics(), dynamicMetaNetwork, tweetInfo);
                }
            }
        } catch (Exception ex) {
            throw new Exception("Error parsing twitonomy file at line " + lineno + ": " + ex.getMessage());
        }
    }

    /*
    This class is used to parse the Twitonomy tweet information.
     */
    private class TweetInfo implements ITweetInfo {
        protected final TweetMessageEntityParser parser = new TweetMessageEntityParser();

        /**
         * Order matters: the text is parsed first because isRetweet asks the parser, and only then
         * is the retweet holder filled.
         */
        void setLine(String[] line) throws Exception {
            this.line = line;
            parser.parseEverything(line[Column.TEXT.ordinal()]);

            if (isRetweet()) {
                // One RetweetInfo is made on the first retweet row and reused afterwards; on a
                // non-retweet row it is left untouched.
                if (null == this.retweetInfo) {
                    this.retweetInfo = new RetweetInfo();
                }
                // RetweetInfo.setLine calls this method again through super, parsing the same text
                // with its own parser; its isRetweet returns false, which stops a nested
                // RetweetInfo from being made.
                this.retweetInfo.setLine(line);
            }
        }

        protected String[] line;
        protected RetweetInfo retweetInfo;

        @Override
        public String getTweetId() {
            // The tweet id is the last path segment of the tweet URL
            String url = line[Column.URL.ordinal()];
            // Example: ".../status/123" gives "123"; with no slash lastIndexOf returns -1 and the
            // whole cell is returned.
            int lastSlash = url.lastIndexOf('/');

            return url.substring(lastSlash + 1);
        }

        @Override
        public SimpleDateFormat getDateFormat() {
            return DATE_FORMAT;
        }

        @Override
        public String getDateString() {
            return line[Column.DATE.ordinal()];
        }

        @Override
        public String getSenderId() {
            // This starts with a "@" character
            return line[Column.HANDLE.ordinal()].substring(1);
        }

        @Override
        public String getSenderTitle() {
            return line[Column.NAME.ordinal()];
        }

        @Override
        public boolean isSenderVerified() {
            return false;
        }

        @Override
        public int getSenderFollowerCount() {
            String followers = line[Column.FOLLOWERS.ordinal()];
            // Integer.valueOf throws NumberFormatException on an empty or non-numeric cell; only a
            // null cell gives 0.
            return followers == null ? 0 : Integer.valueOf(followers);
        }

        @Override
        public int getRetweetCount() {
            String retweets = line[Column.RETRWEETS.ordinal()];
            return retweets == null ? 0 : Integer.valueOf(retweets);
        }

        @Override
        public boolean isRetweet() {
            // The retweet flag comes only from the parsed text, not from any column.
            return parser.isRetweet();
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
            return null;
        }

        @Override
        public Double getLongitude() {
            return null;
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
            // Returns the tweet URL, the same cell getTweetId takes its ID from.
            return line[Column.URL.ordinal()];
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
     * Describes the retweeted tweet of the current row: message and sender come from the parser's
     * retweet fields, while the date and other cells are inherited from the row itself.
     */
    private class RetweetInfo extends TweetInfo {

        private int retweetCount = 0;

        @Override
        void setLine(String[] line) throws Exception {
            super.setLine(line);
            // The counter grows on every retweet row, giving IDs "Retweet-1", "Retweet-2" and so
            // on; it belongs to the TweetInfo of one parseInto call, so it restarts with each
            // file.
            ++retweetCount;
        }

        @Override
        public String getTweetId() {
            return "Retweet" + "-" + retweetCount;
        }

        @Override
        public String getTweetMessage() {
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

    // These column headers appear in this order
    private enum Column {
        /**
         * Ordinals are the cell indices read by TweetInfo, so the constants must keep the file's
         * column order.
         */
        DATE,
        HANDLE,
        NAME,
        TEXT,
        URL,
        PLATFORM,
        FOLLOWERS,
        RETRWEETS,
        FAVORITES
    }
}
