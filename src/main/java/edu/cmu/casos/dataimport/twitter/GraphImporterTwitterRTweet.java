/*
 * Reads a tabular export laid out in the rtweet column format and hands each row to the base
 * importer's shared tweet handling. parseInto skips the header row and then loads every data row
 * into one reused TweetInfo. Loading a row binds that TweetInfo's ColumnScript to the tweet's own
 * columns and splits the hashtag, mention and URL cells into lists. When the row is flagged as a
 * retweet or quote, the nested RetweetInfo binds a second ColumnScript to the retweet_* or
 * quoted_* columns, so the source tweet is read from the same row. Every cell is found by a Column
 * constant's ordinal, so the enum order has to match the file's column order.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Importer registered under TwitterFormat.R_TWEET; all per-row state lives in the TweetInfo
 * created inside parseInto.
 */
public class GraphImporterTwitterRTweet extends AbstractGraphImporterTwitter {

    @Override
    public TwitterFormat getTwitterFormat() {
        return TwitterFormat.R_TWEET;
    }

    /**
     * Each constant's ordinal is used directly as the index into a row array, so inserting,
     * removing or reordering a constant shifts every lookup after it; the trailing numbers record
     * the index each one is expected to have.
     */
    private enum Column {
        user_id,                           // 0
        status_id,                         // 1
        created_at,                        // 2
        screen_name,                       // 3
        text,                              // 4
        source,                            // 5
        display_text_width,                // 6
        reply_to_status_id,                // 7
        reply_to_user_id,                  // 8
        reply_to_screen_name,              // 9
        is_quote,                          // 10
        is_retweet,                        // 11
        favorite_count,                    // 12
        retweet_count,                     // 13
        quote_count,                       // 14
        reply_count,                       // 15
        hashtags,                          // 16
        symbols,                           // 17
        urls_url,                          // 18
        urls_t_co,                         // 19
        urls_expanded_url,                 // 20
        media_url,                         // 21
        media_t_co,                        // 22
        media_expanded_url,                // 23
        media_type,                        // 24
        ext_media_url,                     // 25
        ext_media_t_co,                    // 26
        ext_media_expanded_url,            // 27
        ext_media_type,                    // 28
        mentions_user_id,                  // 29
        mentions_screen_name,              // 30
        lang,                              // 31
        quoted_status_id,                  // 32
        quoted_text,                       // 33
        quoted_created_at,                 // 34
        quoted_source,                     // 35
        quoted_favorite_count,             // 36
        quoted_retweet_count,              // 37
        quoted_user_id,                    // 38
        quoted_screen_name,                // 39
        quoted_name,                       // 40
        quoted_followers_count,            // 41
        quoted_friends_count,              // 42
        quoted_statuses_count,             // 43
        quoted_location,                   // 44
        quoted_description,                // 45
        quoted_verified,                   // 46
        retweet_status_id,                 // 47
        retweet_text,                      // 48
        retweet_created_at,                // 49
        retweet_source,                    // 50
        retweet_favorite_count,            // 51
        retweet_retweet_count,             // 52
        retweet_user_id,                   // 53
        retweet_screen_name,               // 54
        retweet_name,                      // 55
        retweet_followers_count,           // 56
        retweet_friends_count,             // 57
        retweet_statuses_count,            // 58
        retweet_location,                  // 59
        retweet_description,               // 60
        retweet_verified,                  // 61
        place_url,                         // 62
        place_name,                        // 63
        place_full_name,                   // 64
        place_type,                        // 65
        country,                           // 66
        country_code,                      // 67
        geo_coords,                        // 68
        coords_coords,                     // 69
        bbox_coords,                       // 70
        status_url,                        // 71
        name,                              // 72
        location,                          // 73
        description,                       // 74
        url,                               // 75
        is_protected,                      // 76
        followers_count,                   // 77
        friends_count,                     // 78
        listed_count,                      // 79
        statuses_count,                    // 80
        favourites_count,                  // 81
        account_created_at,                // 82
        verified,                          // 83
        profile_url,                       // 84
        profile_expanded_url,              // 85
        account_lang,                      // 86
        profile_banner_url,                // 87
        profile_background_url,            // 88
        profile_image_url,                 // 89
    }

    /**
     * Pattern for created_at values such as 2020-03-01 14:05:09; RetweetInfo returns this same
     * instance for retweet and quote dates through its parent.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * View of the retweeted or quoted source tweet carried on the same row as its parent.
     * Per-tweet fields come from its own ColumnScript, while entity lists and the date format are
     * borrowed from the parent. Fields with no matching column (sender URL, language, coordinates,
     * place, reply, attributes) report null or false.
     */
    private class RetweetInfo implements ITweetInfo {
        private final TweetInfo parent;

        private ColumnScript columnScript;

        public RetweetInfo(final TweetInfo parent) {
            this.parent = parent;
            columnScript = new ColumnScript();
        }

        /**
         * Called by TweetInfo.setLine only for retweet or quote rows; for plain tweets this script
         * keeps the previous row's line and bindings, which is why TweetInfo.getRetweetInfo
         * returns null in that case.
         */
        public void initalize(final String[] line, final ColumnScriptType type) {
            this.columnScript.initialize(line, type);
        }

        @Override
        public String getTweetId() {
            return columnScript.getTweetId();
        }

        @Override
        public SimpleDateFormat getDateFormat() {
            return parent.getDateFormat();
        }

        @Override
        public String getDateString() {
            // Returned unparsed; the matching pattern is supplied separately through
            // getDateFormat.
            return columnScript.getDateString();
        }

        @Override
        public String getSenderId() {
            return columnScript.getSenderId();
        }

        @Override
        public String getSenderTitle() {
            return columnScript.getSenderTitle();
        }

        @Override
        public boolean isSenderVerified() {
            return columnScript.isSenderVerified();
        }

        @Override
        public String getSenderUrl() {
            return null;
        }

        @Override
        public String getSenderLocation() {
            return columnScript.getSenderLocation();
        }

        @Override
        public int getSenderFollowerCount() {
            return columnScript.getFollowersCount();
        }

        @Override
        public int getRetweetCount() {
            return columnScript.getRetweetCount();
        }

        @Override
        public ITweetInfo getRetweetInfo() {
            return null;
        }

        @Override
        public boolean isRetweet() {
            return false;
        }

        @Override
        public String getRetweetId() {
            return null;
        }

        @Override
        public boolean isQuote() {
            return false;
        }

        @Override
        public String getInReplyToId() {
            return null;
        }

        @Override
        public String getTweetMessage() {
            return columnScript.getMessageText();
        }

        @Override
        public String getTweetMessageLanguage() {
            return null;
        }

        @Override
        public String getTweetSource() {
            return columnScript.getTweetSource();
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
        public boolean isGeotagged() {
            return false;
        }

        /**
         * The entity cells exist only once per row, so the source view reports the same hashtags,
         * mentions, words and URLs as the retweeting tweet.
         */
        @Override
        public List<String> getHashtags() {
            return parent.getHashtags();
        }

        @Override
        public List<String> getMentionIds() {
            return parent.getMentionIds();
        }

        @Override
        public List<String> getMentionTitles() {
            return parent.getMentionTitles();
        }

        @Override
        public List<String> getWords() {
            return parent.getWords();
        }

        @Override
        public List<String> getUrls() {
            return parent.getUrls();
        }

        @Override
        public Map<EnumUtility.IEnumAttribute, Object> getTwitterAttributeValues() {
            return null;
        }
    }

    /**
     * Selects which column group a ColumnScript reads: the tweet's own columns, or the quoted_* or
     * retweet_* copies of the same ten fields.
     */
    private enum ColumnScriptType {
        TWEET,
        QUOTE,
        RETWEET
    }

    /**
     * Binds ten per-tweet fields to concrete Column constants so TweetInfo and RetweetInfo can
     * share one set of accessors. initialize must run before any getter, because the bindings
     * start as null and calling ordinal() on them throws a NullPointerException.
     */
    private class ColumnScript {
        private String[] line;

        Column statusId;
        Column createdAt;
        Column userId;
        Column userScreenName;
        Column verified;
        Column followersCount;
        Column retweetCount;
        Column text;
        Column senderLocation;
        Column source;

        /**
         * Stores the row array by reference and rebinds every field; a null type matches no branch
         * and leaves the earlier bindings in place.
         */
        public void initialize(final String[] line, final ColumnScriptType type) {
            this.line = line;
            if (ColumnScriptType.TWEET == type) {
                statusId = Column.status_id;
                createdAt = Column.created_at;
                userId = Column.user_id;
                userScreenName = Column.screen_name;
                verified = Column.verified;
                followersCount = Column.followers_count;
                retweetCount = Column.retweet_count;
                text = Column.text;
                senderLocation = Column.location;
                source = Column.source;
            } else if (ColumnScriptType.RETWEET == type) {
                statusId = Column.retweet_status_id;
                createdAt = Column.retweet_created_at;
                userId = Column.retweet_user_id;
                userScreenName = Column.retweet_screen_name;
                verified = Column.retweet_verified;
                followersCount = Column.retweet_followers_count;
                retweetCount = Column.retweet_retweet_count;
                text = Column.retweet_text;
                senderLocation = Column.retweet_location;
                source = Column.retweet_source;
            } else if (ColumnScriptType.QUOTE == type) {
                statusId = Column.quoted_status_id;
                createdAt = Column.quoted_created_at;
                userId = Column.quoted_user_id;
                userScreenName = Column.quoted_screen_name;
                verified = Column.quoted_verified;
                followersCount = Column.quoted_followers_count;
                retweetCount = Column.quoted_retweet_count;
                text = Column.quoted_text;
                senderLocation = Column.quoted_location;
                source = Column.quoted_source;
            }
        }

        /**
         * IDs go through getId, which drops a leading 'x' and turns an empty cell into null.
         */
        public String getTweetId() {
            return getId(line, statusId);
        }

        public String getDateString() {
            return line[createdAt.ordinal()];
        }

        public String getSenderId() {
            return getId(line, userId);
        }

        public String getSenderTitle() {
            // screen names are not IDs, so a leading 'x' must be kept
            String screenName = line[userScreenName.ordinal()];
            // An empty cell becomes null rather than an empty title.
            return StringUtils.isEmpty(screenName) ? null : screenName;
        }

        /**
         * parseBoolean is true only for a case-insensitive "true", so "TRUE" counts while "1",
         * "NA" or an empty cell give false; the catch also covers a row too short to reach the
         * column.
         */
        public boolean isSenderVerified() {
            boolean isVerified = false;
            try {
                isVerified = Boolean.parseBoolean(line[verified.ordinal()]);
            } catch (Exception exception) {
                // no action required
            }
            return isVerified;
        }

        /**
         * Non-numeric cells such as "NA", an empty cell or "12.0" throw NumberFormatException and
         * come back as 0, as does a row too short to reach the column.
         */
        public int getFollowersCount() {
            int count = 0;
            try {
                count = Integer.parseInt(line[followersCount.ordinal()]);
            } catch (Exception exception) {
                // no action required
            }
            return count;
        }

        /**
         * Same fallback to 0 as getFollowersCount; the Integer from valueOf is auto-unboxed.
         */
        public int getRetweetCount() {
            int count = 0;
            try {
                count = Integer.valueOf(line[retweetCount.ordinal()]);
            } catch (Exception exception) {
                // no action required
            }
            return count;
        }

        /**
         * The text, location and source getters read the cell with no try block, so a row shorter
         * than the bound column's index raises ArrayIndexOutOfBoundsException to the caller.
         */
        public String getMessageText() {
            return line[text.ordinal()];
        }

        public String getSenderLocation() {
            return line[senderLocation.ordinal()];
        }

        public String getTweetSource() {
            return line[source.ordinal()];
        }
    }

    /**
     * One mutable record reused for every row: setLine overwrites the line, rebinds the
     * ColumnScript and refills the entity lists, so any list handed out earlier changes when the
     * next row loads.
     */
    private class TweetInfo implements ITweetInfo {
        private String[] line;
        private RetweetInfo retweetInfo;
        private ColumnScript columnScript;
        /**
         * These same list objects are cleared and refilled on every setLine and returned directly
         * by the getters.
         */
        final List<String> hashtags = new ArrayList<String>();
        final List<String> mentionIds = new ArrayList<String>();
        final List<String> mentionTitles = new ArrayList<String>();
        final List<String> urls = new ArrayList<String>();

        TweetInfo() {
            retweetInfo = new RetweetInfo(this);
            columnScript = new ColumnScript();
        }

        /**
         * Order matters: the line must be stored and the tweet's ColumnScript bound before
         * isRetweet and isQuote read is_retweet and is_quote. Retweet is checked first, so a row
         * flagged as both is read from the retweet_* columns.
         */
        void setLine(final String[] line) throws Exception {
            this.line = line;
            columnScript.initialize(line, ColumnScriptType.TWEET);
            parseEntities();
            if (isRetweet()) {
                retweetInfo.initalize(line, ColumnScriptType.RETWEET);
            } else if (isQuote()){
                retweetInfo.initalize(line, ColumnScriptType.QUOTE);
            }
        }

        /**
         * Each entity cell holds values separated by single spaces, so "covid vaccine" yields two
         * hashtags. Mention IDs also pass through getId, so "x123 456" gives 123 and 456. Empty
         * cells leave a list empty. IDs and titles are filled separately, so they pair up only if
         * both cells list users in the same order.
         */
        private void parseEntities() {
            String[] entities;
            hashtags.clear();
            mentionIds.clear();
            mentionTitles.clear();
            urls.clear();

            // Hashtags
            String hashtagsText = line[Column.hashtags.ordinal()];
            if (StringUtils.isNotEmpty(hashtagsText)) {
                entities = hashtagsText.split(" ");
                for (String entity : entities) {
                    hashtags.add(entity);
                }
            }

            // Mentions
            String mentionIdsText = line[Column.mentions_user_id.ordinal()];
            if (StringUtils.isNotEmpty(mentionIdsText)) {
                entities = mentionIdsText.split(" ");
                for (String entity : entities) {
                    mentionIds.add(getId(entity));
                }
            }

            String mentionTitlesText = line[Column.mentions_screen_name.ordinal()];
            if (StringUtils.isNotEmpty(mentionTitlesText)) {
                entities = mentionTitlesText.split(" ");
                for (String entity : entities) {
                    mentionTitles.add(entity);
                }
            }

            // URLs
            String urlsText = line[Column.urls_expanded_url.ordinal()];
            if (StringUtils.isNotEmpty(urlsText)) {
                entities = urlsText.split(" ");
                for (String entity : entities) {
                    urls.add(entity);
                }
            }
        }

        @Override
        public String getTweetId() {
            return columnScript.getTweetId();
        }

        @Override
        public SimpleDateFormat getDateFormat() {
            return DATE_FORMAT;
        }

        @Override
        public String getDateString() {
            return columnScript.getDateString();
        }

        @Override
        public String getSenderId() {
            return columnScript.getSenderId();
        }

        @Override
        public String getSenderTitle() {
            return columnScript.getSenderTitle();
        }

        @Override
        public boolean isSenderVerified() {
            return columnScript.isSenderVerified();
        }

        @Override
        public int getSenderFollowerCount() {
            return columnScript.getFollowersCount();
        }

        @Override
        public int getRetweetCount() {
            return columnScript.getRetweetCount();
        }

        /**
         * Boolean.valueOf is true only for a case-insensitive "true", so an empty or "NA" cell is
         * not a retweet; the catch covers a row too short to reach the column.
         */
        @Override
        public boolean isRetweet() {
            boolean isRetweet = false;
            try {
                isRetweet = Boolean.valueOf(line[Column.is_retweet.ordinal()]);
            } catch (Exception exception) {
                // no action required
            }
            return isRetweet;
        }

        @Override
        public String getRetweetId() {
            return null;
        }

        /**
         * Returns the shared RetweetInfo only when setLine has bound it for this row, so callers
         * never get a view left over from an earlier row.
         */
        @Override
        public ITweetInfo getRetweetInfo() {
            return (isRetweet() || isQuote()) ? retweetInfo : null;
        }

        @Override
        public String getTweetMessage() {
            return columnScript.getMessageText();
        }

        /**
         * geo_coords is read as latitude and longitude separated by a space: "40.44 -79.94" gives
         * 40.44. An empty cell or an unparseable first token such as "NA" yields null.
         */
        @Override
        public Double getLatitude() {
            String coords = line[Column.geo_coords.ordinal()];
            Double latitude = null;
            try {
                if (StringUtils.isNotEmpty(coords)) {
                    String[] tmp = coords.split(" ");
                    latitude = Double.valueOf(tmp[0]);
                }
            } catch (Exception ex){
                // no action required
            }
            return latitude;
        }

        /**
         * Takes the second token, so "40.44 -79.94" gives -79.94; a cell with only one token
         * throws ArrayIndexOutOfBoundsException inside the try and yields null.
         */
        @Override
        public Double getLongitude() {
            String coords = line[Column.geo_coords.ordinal()];
            Double longitude = null;
            try {
                if (StringUtils.isNotEmpty(coords)) {
                    String[] tmp = coords.split(" ");
                    longitude = Double.valueOf(tmp[1]);
                }
            } catch (Exception ex){
                // no action required
            }
            return longitude;
        }

        @Override
        public String getLocationTitle() {
            return line[Column.place_full_name.ordinal()];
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
            return line[Column.lang.ordinal()];
        }

        @Override
        public String getSenderUrl() {
            return line[Column.url.ordinal()];
        }

        @Override
        public String getSenderLocation() {
            return columnScript.getSenderLocation();
        }

        @Override
        public List<String> getUrls() {
            return urls;
        }

        /**
         * True only when both tokens of geo_coords parse as doubles.
         */
        @Override
        public boolean isGeotagged() {
            return getLongitude() != null && getLatitude() != null;
        }

        @Override
        public Map<EnumUtility.IEnumAttribute, Object> getTwitterAttributeValues() {
            return null;
        }

        /**
         * An empty reply_to_status_id becomes null through getId, meaning the tweet is not a
         * reply.
         */
        @Override
        public String getInReplyToId() {
            return getId(line, Column.reply_to_status_id);
        }

        @Override
        public boolean isQuote() {
            // Runs during setLine, so any exception here reaches parseInto and is reported with
            // the current line number.
            return Boolean.valueOf(line[Column.is_quote.ordinal()]);
        }

        @Override
        public String getTweetSource() {
            return columnScript.getTweetSource();
        }
    }

    /**
     * Null or empty input returns null. Only the first character is checked, so "x1234" becomes
     * "1234" and "5678" is returned unchanged.
     */
    private String getId(final String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        // Some IDs are listed as xnnnnnn where the x in the leading index denotes
        // a missing ID.  For now we strip the x from it and treat it like a
        // regular ID.
        if (id.charAt(0)=='x') {
            return id.substring(1);
        }
        return id;
    }

    /**
     * Reads the cell at the column's ordinal and applies the same cleanup.
     */
    private String getId(final String[] line, final Column column) {
        return getId(line[column.ordinal()]);
    }

    @Override
    protected void parseInto(final Diagnostics diagnostics, final String fileName, final int gapMillis, final DynamicMetaNetwork twitterNet) throws Exception {
        int nline = 1;
        TweetInfo tweetInfo = new TweetInfo();
        try (ITableReader tableReader = TableReaderFactory.create(fileName)) {
            tableReader.advance();  // the first line is a header line.
            while(tableReader.advance()) {
                nline++;
                // The same TweetInfo is reused for each row, so anything still holding its lists
                // sees them change at the next setLine.
                tweetInfo.setLine(tableReader.getRow());
                parseTweetInfo(getDiagnostics(), twitterNet, tweetInfo);
            }
        } catch (Exception ex) {
            throw new Exception("Error parsing R Tweet file at line " + nline + ": " + ex.getMessage());
        }
    }
}
