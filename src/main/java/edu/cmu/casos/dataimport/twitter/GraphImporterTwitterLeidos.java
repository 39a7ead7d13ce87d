/*
 * Reads Twitter JSON whose field names carry suffixes by giving the JSON importer a TweetInfo with
 * a renamed key map and an extended id lookup; parsing is otherwise inherited.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.JsonUtils;

import org.json.JSONObject;

/**
 * Imports anonymized Twitter JSON files whose keys carry alternate names.
 */
public class GraphImporterTwitterLeidos extends GraphImporterTwitterJSON {

	@Override
	protected ITweetInfoJson createTweetInfoJson() {
		return new TweetInfoLeidos();
	}

	class TweetInfoLeidos extends TweetInfo
	{


		@Override
		protected void initializeTwitterKeyMap() {
			super.initializeTwitterKeyMap();
			this.twitterKeyMap.put(TwitterKey.IN_REPLY_TO_SCREEN_NAME, "in_reply_to_screen_name_h");
			this.twitterKeyMap.put(TwitterKey.IN_REPLY_TO_STATUS_ID, "in_reply_to_status_id_h");
			this.twitterKeyMap.put(TwitterKey.IN_REPLY_TO_USER_ID, "in_reply_to_user_id_h");
			this.twitterKeyMap.put(TwitterKey.EXPANDED_URL, "expanded_url_h");
			this.twitterKeyMap.put(TwitterKey.URL, "url_h");
			this.twitterKeyMap.put(TwitterKey.SCREEN_NAME, "screen_name_h");
			this.twitterKeyMap.put(TwitterKey.TWEET_TEXT, "text_m");
		}

		@Override
		protected String getId(JSONObject jsonObject) {
			String id=null;
			if ((id = super.getId(jsonObject)) != null) {
				return id;
			}
			if ((id = JsonUtils.getSafeString(jsonObject, "id_str_h")) != null) {
				return id;
			}
			if ((id = JsonUtils.getSafeString(jsonObject, "id_h")) != null) {
				return id;
			}
			return null;
		}
	}
}
