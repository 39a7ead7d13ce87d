/*
 * Reads a tab-separated TweetTracker export into a DynamicMetaNetwork. The file holds info rows,
 * whose width matches InfoColumn, then a single row of a different width, then link rows.
 * parseInto reads each row with a CSVReader, points one reused TweetInfo or TweetLink decoder at
 * it, and passes that decoder to the base class's parseTweetInfo or parseTweetLink. The decoders
 * read columns by enum ordinal and keep only the latest row, so each is valid only until its next
 * setLine call.
 */
package edu.cmu.casos.metamatrix.parsers.twitter;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.NodesetType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Imports Twitter metamatrices in TweetTracker.tsv format.
 */
public class GraphImporterTwitterTweetTrackerTsv extends AbstractGraphImporterTwitter {

    /**
     * One pattern for the DATE column, handed to callers through TweetInfo.getDateFormat rather
     * than applied here.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    @Override
    public TwitterFormat getTwitterFormat() {
        return TwitterFormat.TWEET_TRACKER_TSV;
    }

    @Override
    protected void parseInto(String filePath, DynamicMetaNetwork dnet) throws Exception {
        int lineCount =2;
        CSVReader csvReader = null;
        try {
                csvReader = createCSVReader(new File(filePath));
                String[] fields = csvReader.readNext();
                // The first row is only checked for width and is never parsed. An empty file makes
                // this first read return null, and the resulting exception is reported through the
                // catch below.
                if (fields.length != InfoColumn.values().length) {
                        // Cannot parse a file with a different structure.
                        throw new Exception("The Info file has " + fields.length
                                                                + " columns, but " + InfoColumn.values().length
                                                                + " were expected.");
                }
                // parsers for each type of line.
                TweetInfo infoLine = new TweetInfo();
                // One decoder of each kind is reused for every row; isInfoLine starts true because
                // the info section comes first.
                TweetLink linkLine = new TweetLink();
                boolean isInfoLine = true;

                // Process
                // grab the next line
                fields = csvReader.readNext();
                while (fields != null) {
                        // The first row whose width differs from the Info width ends the Info
                        // section. That row is skipped, and parsing resumes with the next row as
                        // a link.
                        if (isInfoLine && fields.length != InfoColumn.values().length) {
                                // Once a line is not an Info line, it wont be later.
                                isInfoLine = false;
                                // The section switch row is skipped and counted, so later line
                                // numbers in errors match the file position.
                                fields = csvReader.readNext();
                                lineCount++;
                                continue;
                        }
                        // After the switch, every row goes to the link decoder whatever its width,
                        // and link widths are never checked.
                        if (isInfoLine) {
                                infoLine.setLine(fields);
                                parseTweetInfo(dnet, infoLine);
                        } else {
                                linkLine.setLine(fields);
                                parseTweetLink(dnet, linkLine);
                        }
                        fields = csvReader.readNext();
                        lineCount++;
                }
        } catch (Exception ex) {
        		// Any failure, including one thrown by the base-class parse methods, is rewrapped
        		// with the line number; only its message is kept, not the original exception or
        		// its type.
        		throw new Exception("Error parsing Info file at line " + lineCount + ": " + ex.getMessage());
        } finally {
                // CLOSE the tsv
                if (csvReader != null) {
                        // Runs on success and on failure, so the file stream is released either
                        // way.
                        csvReader.close();
                }
        }
    }
    
    /**
     * Keeps at most six digits after the decimal point, e.g. "40.4432109876" has its period at
     * index 2, so substring(0, 9) gives "40.443210". Math.min keeps shorter values whole, values
     * without a period pass unchanged, and null or empty input returns null.
     */
    private String getLatLonString(String s) {
        // input can have many characters after the period.
        // Truncate the value.
        if (s == null || s.isEmpty()) {
            return  null;
        }
        int i = s.indexOf('.');
        if (i>=0) {
            s = s.substring(0, Math.min(s.length(),i+7));
        }
        return s;
    }

    ///////////////////////////////////////////////////////////////////////////
    // INNER TYPES
    ///////////////////////////////////////////////////////////////////////////
    
    @SuppressWarnings("unused")
    private enum InfoColumn {
        /**
         * Each getter uses the ordinal as the array index, so the constant order is the column
         * order, and the count (nine) is the expected info row width.
         */
        TWEET_ID, RETWEET_ID, DATE, LATITUDE, LONGITUDE, TWEET_TEXT, SENDER_ID, SENDER_IS_VERIFIED, SENDER_FOLLOWER_COUNT
    }

    @SuppressWarnings("unused")
    private enum LinkColumn {
        /**
         * Column positions in a link row; the width of link rows is never compared with this
         * count.
         */
        TWEET_ID, TARGET_CLASS, TARGET_ID
    }


    /** Decoder for the TweetInfo line. */
    private class TweetInfo implements ITweetInfo {

        String[] line;

        /**
         * Keeps the array itself, so values read through this decoder change when the next row is
         * set.
         */
        void setLine(String[] line) {
            this.line = line;
        }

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
            // The TSV info row has no column for this, so the result is always null; the other
            // getters below that return null or 0 have the same reason.
            return null;
        }

        @Override
        public boolean isSenderVerified() {
            String value = line[InfoColumn.SENDER_IS_VERIFIED.ordinal()];
            // Boolean.parseBoolean is true only for "true" in any letter case, so any other text
            // reads as unverified.
            return (value != null && Boolean.parseBoolean(value));
        }

        @Override
        public int getSenderFollowerCount() {
            String value = line[InfoColumn.SENDER_FOLLOWER_COUNT.ordinal()];
            // An empty or non-numeric count makes Integer.valueOf throw NumberFormatException,
            // which parseInto's catch turns into an import error.
            return (value == null ? 0 : Integer.valueOf(value));
        }

        @Override
        public int getRetweetCount() {
            return 0;
        }

        @Override
        public boolean isRetweet() {
            String val = line[InfoColumn.RETWEET_ID.ordinal()];
            // A row counts as a retweet only when its RETWEET_ID column is non-empty.
            return (val != null && val.isEmpty() == false);
        }

        @Override
        public String getRetweetId() {
            return line[InfoColumn.RETWEET_ID.ordinal()];
        }
        @Override
        public ITweetInfo getRetweetInfo() {
            return null;
        }

        @Override
        public String getTweetMessage() {
            return line[InfoColumn.TWEET_TEXT.ordinal()];
        }

        @Override
        public String getLatitudeString() {
            return getLatLonString(line[InfoColumn.LATITUDE.ordinal()]);
        }

        @Override
        public String getLongitudeString() {
            return getLatLonString(line[InfoColumn.LONGITUDE.ordinal()]);
        }

        @Override
        public String getLocationTitle() {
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
    }

    /** Decoder for the TweetLink line. */
    class TweetLink implements ITweetLink {

        String[] line;
        NodesetType type;

        void setLine(String[] line) {
            this.line = line;
            // The target type is resolved once per row here, so getTargetType and getTargetId
            // share it.
            type = NodesetType.parse(line[LinkColumn.TARGET_CLASS.ordinal()]);
        }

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
            String id = line[LinkColumn.TARGET_ID.ordinal()];
            // Empty ids are returned before the substring call, because substring(1) on an empty
            // string would throw.
            if (id.isEmpty()) {
                return id;
            }
            // Knowledge targets lose their first character, e.g. "xabc" becomes "abc"; ids of
            // other types are returned unchanged.
            return (type == NodesetType.Knowledge ? id.substring(1) : id);
        }

        @Override
        public String getTargetTitle() {
            return null;
        }

    }

    private CSVReader createCSVReader(File file) throws Exception {
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
        // Malformed and unmappable bytes are dropped instead of throwing, so a bad byte loses
        // characters rather than stopping the import.
        decoder.onMalformedInput(CodingErrorAction.IGNORE);
        decoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
        InputStreamReader inputReader = new InputStreamReader(new FileInputStream(file), decoder);
        // Tab separator. The quote character is set to '\0', so ordinary double quotes in tweet
        // text are read as plain characters.
        return new CSVReader(inputReader, '\t', '\0');
    }

}
