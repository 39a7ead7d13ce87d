/*
 * Adapts the JSON tweet importer to records whose user_mentions entries use a screenName key and
 * whose in_reply_to_status_id holds "-1" when there is no reply. TweetInfoScraawl keeps the base
 * JSON TweetInfo and overrides only what differs: there is no retweet view, no quote flag and no
 * coordinates or place title, and the retweet ID is read from retweeted_status.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.JsonUtils;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphImporterTwitterScraawl extends GraphImporterTwitterJSON {

    private final SimpleDateFormat DATE_FORMAT = null;

    @Override
    protected ITweetInfoJson createTweetInfoJson() {
        return new TweetInfoScraawl();
    }

    class TweetInfoScraawl extends TweetInfo {
        TweetInfoScraawl() {
            super();
        }

        @Override
        public String getTweetId() {
            return super.getTweetId();
        }

        @Override
        public SimpleDateFormat getDateFormat() {
            return DATE_FORMAT;
        }

        @Override
        public ITweetInfo getRetweetInfo() {
            return null;
        }

        /**
         * When a mention has no ID, its screen name stands in as the ID, so mentionIds and
         * mentionTitles grow together and stay index-aligned; an array element that is not an
         * object makes getJSONObject throw.
         */
        @Override
        protected void parseMentions(JSONObject jsonObject) {
            JSONArray userMentions = JsonUtils.getSafeArray(jsonObject, "user_mentions");
            if (userMentions != null) {
                for (int i = 0; i < userMentions.length(); i++) {
                    JSONObject user = userMentions.getJSONObject(i);
                    String mentionId = getId(user);
                    String mentionTitle = JsonUtils.getSafeString(user, "screenName");
                    if (mentionId == null) {
                        mentionId = mentionTitle;
                    }
                    mentionIds.add(mentionId);
                    mentionTitles.add(mentionTitle);
                }
            }
        }

        @Override
        public String getRetweetId() {
            // Read as a string, so the value is whatever retweeted_status holds in the record
            // rather than a nested object's ID.
            return JsonUtils.getSafeString(jsonObject, "retweeted_status");
        }

        @Override
        public boolean isQuote() {
            return false;
        }

        @Override
        public String getInReplyToId() {
            String inReplyToId = JsonUtils.getSafeString(jsonObject, "in_reply_to_status_id");
            if ("-1".equals(inReplyToId)) {
                inReplyToId = null;
            }
            // Note that the safe string will be "-1" if there is no in_reply_to.  The above removes the "-1"
            return inReplyToId;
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
            return super.isGeotagged();
        }
    }
}
