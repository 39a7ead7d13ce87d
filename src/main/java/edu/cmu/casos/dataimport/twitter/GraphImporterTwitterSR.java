/*
 * Imports tweets from JSON records with flat keys such as tweet_id, screen_name, message, retweet
 * and loc by plugging a record adapter into the JSON importer it extends. createTweetInfoJson
 * supplies a TweetInfo, and its initialize call stores the record. initialize then pulls hashtags,
 * mentions and concept words out of the message text with the importer's TweetMessageEntityParser
 * and takes coordinates from an optional loc object. The retweeted original is exposed as a
 * SourceInfo over the same record that carries only its ID and author. Most other fields of both
 * views report null, false or 0.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GraphImporterTwitterSR extends GraphImporterTwitterJSON {
    /**
     * Minimal view of the retweeted original. Only retweeted_status_id and retweeted_author are
     * read, and the author string serves as both sender ID and title, so the source author is
     * keyed by name, as the retweeter is through screen_name.
     */
    private class SourceInfo implements ITweetInfo {
        JSONObject jsonObject;

        SourceInfo(final JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        public String getTweetId() {
            return JsonUtils.getSafeString(jsonObject, "retweeted_status_id");
        }

        @Override
        public SimpleDateFormat getDateFormat() {
            return null;
        }

        @Override
        public String getDateString() {
            return null;
        }

        @Override
        public String getSenderId() {
            return JsonUtils.getSafeString(jsonObject, "retweeted_author");
        }

        @Override
        public String getSenderTitle() {
            return JsonUtils.getSafeString(jsonObject, "retweeted_author");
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
            return 0;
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
        public ITweetInfo getRetweetInfo() {
            return null;
        }

        @Override
        public String getTweetMessage() {
            return null;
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
     * Record adapter whose sender ID and title both come from screen_name; count and verification
     * fields are fixed at 0 or false.
     */
    private class TweetInfo implements ITweetInfoJson {
        JSONObject jsonObject;
        Double latitude;
        Double longitude;
        boolean geotagged = false;
        final List<String> hashtags = new ArrayList<String>();
        final List<String> mentionIds = new ArrayList<String>();
        /**
         * Filled by parseEverything during initialize; concepts is the list getWords returns.
         */
        final List<String> concepts = new ArrayList<String>();

        @Override
        public void initialize(JSONObject jsonObject) {
            this.jsonObject = jsonObject;

            // A record with no message skips entity parsing. A parser failure has its stack trace
            // printed and does not stop this record from being imported.
            String text = getTweetMessage();
            if (text != null) {
                try {
                    tweetMessageParser.parseEverything(text, hashtags, mentionIds, concepts);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Coordinates are reset first so values from an earlier initialize call on the same
            // object do not carry over. geotagged becomes true whenever a loc object exists,
            // whatever its lat and lng lookups return.
            longitude = null;
            latitude = null;
            geotagged = false;
            JSONObject loc = JsonUtils.getSafeObject(jsonObject, "loc");
            if (loc != null) {
                latitude = JsonUtils.getSafeDouble(loc, "lat");
                longitude = JsonUtils.getSafeDouble(loc, "lng");
                geotagged = true;
            }
        }

        @Override
        public JSONObject getJsonObject() {
            return jsonObject;
        }

        @Override
        public String getTweetId() {
            return JsonUtils.getSafeString(jsonObject, "tweet_id");
        }

        @Override
        public SimpleDateFormat getDateFormat() {
            return null;
        }

        @Override
        public String getDateString() {
            return JsonUtils.getSafeString(jsonObject, "time_created");
        }

        @Override
        public String getSenderId() {
            return JsonUtils.getSafeString(jsonObject, "screen_name");
        }

        @Override
        public String getSenderTitle() {
            return JsonUtils.getSafeString(jsonObject, "screen_name");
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
        public boolean isRetweet() {
            // A missing or unreadable retweet key falls back to the supplied Boolean.FALSE.
            return JsonUtils.getSafeBoolean(jsonObject, "retweet", Boolean.FALSE);
        }

        @Override
        public int getRetweetCount() {
            return 0;
        }

        @Override
        public String getRetweetId() {
            return null;
        }

        /**
         * Builds a fresh SourceInfo over the same record on every call, even when isRetweet is
         * false.
         */
        @Override
        public ITweetInfo getRetweetInfo() {
            return new SourceInfo(jsonObject);
        }

        @Override
        public String getTweetMessage() {
            return JsonUtils.getSafeString(jsonObject, "message");
        }

        @Override
        public Double getLatitude() {
            return latitude;
        }

        @Override
        public Double getLongitude() {
            return longitude;
        }

        @Override
        public String getLocationTitle() {
            return null;
        }

        @Override
        public boolean isGeotagged() {
            return geotagged;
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
            return null;
        }

        @Override
        public List<String> getWords() {
            return concepts;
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
     * Shared by every TweetInfo this importer creates; each initialize call uses it once per
     * record.
     */
    private final TweetMessageEntityParser tweetMessageParser = new TweetMessageEntityParser();

    @Override
    public TwitterFormat getTwitterFormat() {
        return TwitterFormat.SR;
    }


    /**
     * Each call returns a new TweetInfo that holds no record until initialize is called on it.
     */
    @Override
    protected ITweetInfoJson createTweetInfoJson() {
        return new TweetInfo();
    }

}
