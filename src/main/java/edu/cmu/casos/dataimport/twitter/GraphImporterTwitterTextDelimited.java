/*
 * Imports tweets from a delimited table file whose columns are assigned to tweet fields by a
 * caller-supplied Script, which must be set before parsing. parseInto reads rows through a table
 * reader, loads each row into one reusable TweetInfo, and hands it to parseTweetInfo as an
 * ITweetInfo. TweetInfo reads cells through Line, which resolves a Field to a column with a
 * FieldColumnMap. When a row is flagged as a retweet or quote, the same row is read again through
 * the Script's retweet or quote map into a nested TweetInfo describing the original tweet. All row
 * state is overwritten when the next row is loaded.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GraphImporterTwitterTextDelimited extends AbstractGraphImporterTwitter {
    /**
     * Column mapping used for every row; parseInto fails when it is null.
     */
    private Script script;
    
    @Override
    public TwitterFormat getTwitterFormat() {
        return TwitterFormat.TEXT_DELIMITED;
    }

    public void setScript(Script script) {
        this.script = script;
    }
    
    @Override
    protected void parseInto(Diagnostics diagnostics, String inputFile, int inputLimit, DynamicMetaNetwork dmn) throws Exception {
        // Starts at 1 for the header row and rises once per data row, so error messages name the
        // file line being parsed when each row spans one line.
        int lineNumber = 1;
        
        if (script == null) {
            throw new Exception("No script has been specified.");
        }
        
        TweetInfo tweetInfo = new TweetInfo();
        
        try (ITableReader tableReader = TableReaderFactory.create(inputFile)) {
            // The advance in the initializer skips the header row. Each loop test then moves to
            // the next data row until the reader reports no more.
            for (tableReader.advance();tableReader.advance();) {
                lineNumber++;
                
                String[] line = tableReader.getRow();
                // The same TweetInfo object is refilled for every row, so parseTweetInfo must copy
                // whatever it keeps.
                tweetInfo.setLine(line, script);
                parseTweetInfo(getDiagnostics(), dmn, tweetInfo); 
            }  
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a bad number or a column index past the row's end, is rethrown
            // with the file name and line number.
            throw new Exception("Error parsing text delimited file " + inputFile + " at line " + lineNumber + ": " + e.getMessage());
        }
    }
    
    /**
     * ITweetInfo view of one row: the list fields are copied from the row in initialize, while the
     * other getters read cells on demand.
     */
    private static class TweetInfo implements ITweetInfo {
        private final Line line = new Line();
        /**
         * Per-row copies of the delimited columns, cleared and refilled by initialize for each
         * row.
         */
        final List<String> hashtags = new ArrayList<>();
        final List<String> mentionIds = new ArrayList<>();
        final List<String> mentionTitles = new ArrayList<>();
        final List<String> urls = new ArrayList<>();
        /**
         * View of the retweeted or quoted tweet, created on the first such row and reused for
         * later ones.
         */
        private TweetInfo quoteOrRetweetInfo;
        
        void setLine(String[] line, Script script) throws Exception {
            this.line.setLine(line, script.fieldColumnMap);
            initialize(line, script.fieldColumnMap);
            // The flags are read through the main map, so the nested view is refilled only when
            // this row is marked as a retweet or quote.
            if (isRetweet() || isQuote()) {
                if (quoteOrRetweetInfo == null) {
                    quoteOrRetweetInfo = new TweetInfo();
                }
                // A retweet takes precedence: when both flags are true, the retweet map is used.
                quoteOrRetweetInfo.initialize(line, isRetweet() ? script.retweetFieldColumnMap : script.quoteFieldColumnMap);
            }
        }
        
        /**
         * Points the row at a column map and rebuilds the four lists. Copying is required because
         * getStringList returns one shared list that it clears on every call, so keeping its
         * result would let the next field's values replace the previous ones.
         */
        private void initialize(String[] line, FieldColumnMap fieldColumnMap) {
            this.line.setLine(line, fieldColumnMap);
            hashtags.clear();
            mentionIds.clear();
            mentionTitles.clear();
            urls.clear(); 
            for (String hashtag : this.line.getStringList(Field.hashtags)){
                hashtags.add(hashtag);
            }
            mentionIds.addAll(this.line.getStringList(Field.mentions_id));
            mentionTitles.addAll(this.line.getStringList(Field.mentions_screen_name));
            urls.addAll(this.line.getStringList(Field.urls)); 
        }
        
        @Override
        public String getTweetId() {
            return line.getString(Field.status_id);
        }

        @Override
        public SimpleDateFormat getDateFormat() {
            return line.getDateFormat(Field.created_at);
        }

        @Override
        public String getDateString() {
            return line.getString(Field.created_at);
        }

        @Override
        public String getSenderId() {
            return line.getString(Field.user_id);
        }

        @Override
        public String getSenderTitle() {
            return line.getString(Field.user_screen_name);
        }

        @Override
        public boolean isSenderVerified() {
            return line.getBoolean(Field.user_verified);
        }

        @Override
        public int getSenderFollowerCount() {
            return line.getInteger(Field.user_followers_count);
        }

        @Override
        public int getRetweetCount() {
            return line.getInteger(Field.retweet_count);
        }

        @Override
        public boolean isRetweet() {
            return line.getBoolean(Field.is_retweet);
        }

        @Override
        public String getRetweetId() {
            return null; //not applicable
        }

        @Override
        public ITweetInfo getRetweetInfo() {
            // Checks the current row's flags, so a nested view left over from an earlier retweet
            // row is not returned for a plain tweet.
            return isRetweet() || isQuote() ? quoteOrRetweetInfo : null;
        }

        @Override
        public String getTweetMessage() {
            return line.getString(Field.text);
        }

        @Override
        public Double getLatitude() {
            return line.getDouble(Field.geo_coord_latitude);
        }

        @Override
        public Double getLongitude() {
            return line.getDouble(Field.geo_coord_longitude);
        }

        @Override
        public String getLocationTitle() {
            return line.getString(Field.place_name);
        }

        @Override
        public List<String> getHashtags() {
            return hashtags;
        }

        @Override
        public List<String> getMentionIds() {
            return mentionIds;
        }

        @Override
        public List<String> getMentionTitles() {
            return mentionTitles;
        }

        @Override
        public List<String> getWords() {
            return null;
        }

        @Override
        public String getTweetMessageLanguage() {
            return line.getString(Field.lang);
        }

        @Override
        public String getSenderUrl() {
            return line.getString(Field.user_url);
        }

        @Override
        public String getSenderLocation() {
            return line.getString(Field.user_location);
        }

        @Override
        public List<String> getUrls() {
            return urls;
        }

        @Override
        public boolean isGeotagged() {
            // True only when both coordinate cells are mapped and non-blank; one coordinate alone
            // does not count.
            return getLongitude() != null && getLatitude() != null;
        }

        @Override
        public Map<EnumUtility.IEnumAttribute, Object> getTwitterAttributeValues() {
            return null;
        }

        @Override
        public String getInReplyToId() {
            return line.getString(Field.reply_to_status_id);
        }

        @Override
        public boolean isQuote() {
            return line.getBoolean(Field.is_quote);
        }

        @Override
        public String getTweetSource() {
            return line.getString(Field.source);
        }
    }
    
    private static class Line {
        String[] line;
        FieldColumnMap map;
        /**
         * Shared result buffer for getStringList, cleared on every call.
         */
        final List<String> stringValues = new ArrayList<>();
        
        void setLine(String[] line, FieldColumnMap map) {
            this.line = line;
            this.map = map;
        }
        
        /**
         * Returns null when the field has no column in the current map. A mapped index beyond the
         * row's length throws ArrayIndexOutOfBoundsException.
         */
        public String getString(Field f) {
            String value = null;
            ColumnInfo columnInfo = map.get(f);

            if (columnInfo != null) {
                value = line[columnInfo.index];
            }

            return value;
        }

        public boolean getBoolean(Field f) {
            String value = getString(f);
            // Unmapped fields read as false. Boolean.valueOf gives true only for "true" in any
            // letter case, so "1" or "yes" read as false.
            return value == null ? false : Boolean.valueOf(value);
        }

        public int getInteger(Field f) {
            String value = getString(f);
            // Unmapped fields read as 0. A mapped cell must parse as an integer, otherwise a
            // NumberFormatException reaches parseInto.
            return value == null ? 0 : Integer.valueOf(value);
        }

        public Double getDouble(Field f) {
            String value = getString(f);
            // Blank cells such as "" or " " give null, meaning no coordinate; "40.44" gives 40.44.
            return StringUtils.isBlank(value) ? null : Double.valueOf(value);
        }

        public List<String> getStringList(Field f) {
            stringValues.clear();
            ColumnInfo columnInfo = map.get(f);

            if (columnInfo != null) {
                // The cell is trimmed before splitting, so leading or trailing spaces never become
                // values.
                String value = line[columnInfo.index].trim();

                if (StringUtils.isEmpty(columnInfo.delimiters)) {
                    if (StringUtils.isNotEmpty(value)) {
                        stringValues.add(value);
                    }
                } else {
                    // The delimiters string is a regular expression for String.split, and empty
                    // pieces are dropped: with "[,;]", the cell "a,,b;c" yields a, b and c.
                    for (String string : value.split(columnInfo.delimiters)) {
                        if (StringUtils.isNotEmpty(string)) {
                            stringValues.add(string);
                        }
                    }
                }
            }

            return stringValues;
        }
        
        public SimpleDateFormat getDateFormat(Field field) {
            ColumnInfo columnInfo = map.get(field);            
            // Null when the field is unmapped or was mapped without a date format.
            return columnInfo == null ? null : columnInfo.dateFormat;
        }
    }
    
    /**
     * Bundles three column maps: one for the tweet itself, and two that describe the embedded
     * original when a row is a retweet or a quote. All three start empty until the caller fills
     * them.
     */
    public static class Script {
        public final FieldColumnMap fieldColumnMap;
        public final FieldColumnMap retweetFieldColumnMap;
        public final FieldColumnMap quoteFieldColumnMap;

        public Script() {
            fieldColumnMap = new FieldColumnMap();
            retweetFieldColumnMap = new FieldColumnMap();
            quoteFieldColumnMap = new FieldColumnMap();
        }
    }
    
    public static class FieldColumnMap {
        /**
         * Holds at most one column per field.
         */
        private final Map<Field, ColumnInfo> map = new EnumMap<>(Field.class);
        
        /**
         * Each add method replaces any earlier mapping for the same field, so the last call wins.
         */
        public void addField(Field field, int columnIndex) {
            map.put(field, new ColumnInfo(columnIndex));
        }
        
        public void addDelimitedField(Field field, int columnIndex, String delimiters) {
            ColumnInfo columnInfo = new ColumnInfo(columnIndex);
            columnInfo.delimiters = delimiters;
            map.put(field, columnInfo);
        }
        public void addDateField(Field field, int columnIndex, SimpleDateFormat dateFormat) {
            ColumnInfo columnInfo = new ColumnInfo(columnIndex);
            columnInfo.dateFormat = dateFormat;
            map.put(field, columnInfo);
        }
        
        ColumnInfo get(Field field) {
            return map.get(field);
        }

        /**
         * True once the field has been mapped by any of the add methods.
         */
        public boolean contains(Field field) {
            return map.get(field) != null;
        }
    }

    /**
     * The index is zero-based into the row array. dateFormat and delimiters stay null unless set
     * by addDateField or addDelimitedField.
     */
    static class ColumnInfo {
        public final int index;
        public SimpleDateFormat dateFormat;
        public String delimiters;

        ColumnInfo(int index) {
            this.index = index;
        }
    }
    
    /**
     * Constant names are the keys that a Script maps to columns. Each constant carries a
     * description, a value type, and optional properties that mark it as a date or as possibly
     * holding several delimited values.
     */
    public enum Field {
        status_id("Tweet unique identifier", String.class),
        created_at("Tweet time stamp", String.class, FieldProperty.IS_DATE),
        text("Tweet message text", String.class),
        lang("Tweet language", String.class),
        source("Tweet source device", String.class),
        hashtags("Tweet hashtags", String.class, FieldProperty.OPTION_DELIMITED),
        urls("Tweet urls associated with the tweet", String.class, FieldProperty.OPTION_DELIMITED),
        mentions_id("Tweet mention user identifiers", String.class, FieldProperty.OPTION_DELIMITED),
        mentions_screen_name("Tweet mention user titles", String.class, FieldProperty.OPTION_DELIMITED),
        place_name("Tweet geotag location name", String.class),
        geo_coord_latitude("Tweet geotag latitude", Float.class),
        geo_coord_longitude("Tweet geotag longitude", Float.class),
        retweet_count("Tweet retweet count", Integer.class),
        reply_to_status_id("Identifier of tweet to which we reply", String.class),
        reply_to_id("Identifier of the sender of the tweet to which we reply", String.class),
        reply_to_screen_name("Title of the sender of the tweet to which we reply", String.class),
        is_quote("Boolean field indicating the tweet as being a quote", Boolean.class),
        is_retweet("Boolean field indicating the tweet as being a retweet", Boolean.class),
        user_id("Identifier of the tweet sender", String.class),
        user_screen_name("Title of the tweet sender", String.class),
        user_url("URL of sender of the tweet sender", String.class),
        user_verified("Boolean field indicating the sender is verified", Boolean.class),
        user_location("Name of the sender's location", String.class),
        user_followers_count("Number of followers of the sender", Integer.class),
        user_friends_count("Number of friends of the sender", Integer.class);
        
        final String description;
        final Class<?> dataClass;
        final FieldProperty[] info;

        Field(String description, Class<?> dataClass, FieldProperty... info) {
            this.description = description;
            this.dataClass = dataClass;
            this.info = info;
        }
        
        public String getDescription() {
            return description;
        }

        public Class<?> getDataClass() {
            return dataClass;
        }

        public boolean isDateField() {
            return hasProperty(FieldProperty.IS_DATE);
        }

        public boolean isDelimited() {
            return hasProperty(FieldProperty.OPTION_DELIMITED);
        }

        /**
         * The varargs constructor stores an empty array when no properties are given, so length 0
         * marks a plain field.
         */
        public boolean hasNoProperties() {
            return info == null || info.length == 0;
        }

        /**
         * Scans the constant's own properties and returns true on the first match.
         */
        private boolean hasProperty(FieldProperty property) {
            if (info != null) {
                for (FieldProperty p : info) {
                    if (p == property) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * IS_DATE is set only on created_at. OPTION_DELIMITED marks the columns whose cell may list
     * several values.
     */
    private enum FieldProperty {
        IS_DATE, OPTION_DELIMITED
    }
    
}
