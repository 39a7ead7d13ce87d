/*
 * Reads another JSON tweet layout through the ITweetInfoJson interface. initialize caches the
 * cgm_fields, author, source_specific_fields and micro_author objects, then gathers hashtags and
 * mention ids from the titles of the "links" entries. The getters read from these cached objects
 * with safe lookups. This layout supplies no retweet, geo, location or URL data: isRetweet and
 * isGeotagged are always false, and the other unsupplied getters return null.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphImporterTwitterITC extends GraphImporterTwitterJSON
{
	// 2014-03-15 08:21
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	public TwitterFormat getTwitterFormat() 
	{ 
		return TwitterFormat.ITC; 
	}


	@Override
	protected ITweetInfoJson createTweetInfoJson()
	{
		return new TweetInfo();
	}

	private class TweetInfo implements ITweetInfoJson
	{

		JSONObject jsonObject;

		JSONObject cgm_fields; // parsed author, global id, url, content
		JSONObject source_specific_fields; // retweet_count, micro_author
		JSONObject author; // contains parsed_author
		JSONObject micro_author; // contains verified, followers_count

		/**
		 * These lists are reused across records; parseHashtagsAndMentions clears them before it
		 * refills them.
		 */
		private List<String> mentionIds = new ArrayList<String>();
		private List<String> hashtags = new ArrayList<String>();

		@Override
		public void initialize(JSONObject jsonObject)
		{
			this.jsonObject = jsonObject;

			cgm_fields = JsonUtils.getSafeObject(jsonObject, "cgm_fields");
			author = JsonUtils.getSafeObject(cgm_fields, "author");

			source_specific_fields = JsonUtils.getSafeObject(jsonObject, "source_specific_fields");
			micro_author = JsonUtils.getSafeObject(source_specific_fields, "micro_author");

			// collect the hashtags and mentions from the links
			parseHashtagsAndMentions(jsonObject);
		}

		@Override
		public JSONObject getJsonObject() 
		{
			return jsonObject; 
		}

		@Override 
		public String getTweetId() 
		{ 
			return JsonUtils.getSafeString(cgm_fields, "global_id");
		}

		@Override
		public SimpleDateFormat getDateFormat()
		{
			return DATE_FORMAT;
		}

		@Override 
		public String getDateString() 
		{
			// The date comes from the date_string field inside published_at and is parsed with
			// DATE_FORMAT; a missing published_at gives null.
			JSONObject publishedAt = JsonUtils.getSafeObject(jsonObject, "published_at");
			if ( publishedAt != null ) return JsonUtils.getSafeString(publishedAt, "date_string"); 
			return null;
		}

		@Override 
		public String getSenderId() 
		{ 
			// sender name is taken from the path of the tweet url
			String url = JsonUtils.getSafeString(cgm_fields, "url");
			if ( url != null ) 
			{
				// Takes the characters from index 19 up to the first '/' at or after index 20, in
				// lowercase. If the URL has no such slash, indexOf returns -1 and substring throws
				// StringIndexOutOfBoundsException.
				return url.substring(19,url.indexOf('/', 20)).toLowerCase();
			}
			return null;
		}

		@Override
		public String getSenderTitle() 
		{ 
			return JsonUtils.getSafeString(author, "parsed_author");
		}

		@Override
		public boolean isSenderVerified() 
		{ 
			// A missing micro_author or verified field counts as not verified.
			return JsonUtils.getSafeBoolean(micro_author, "verified", false);
		}

		@Override 
		public int getSenderFollowerCount() 
		{ 
			return JsonUtils.getSafeInteger(micro_author, "followers_count", 0);
		}

		@Override
		public String getSenderUrl() 
		{ 
			return null;
		}

		@Override
		public String getSenderLocation() 
		{
			return null;
		}

		@Override 
		public List<String> getWords() 
		{ 
			return null; 
		}

		@Override 
		public String getTweetMessageLanguage() 
		{ 
			return null; 
		}

		@Override
		public boolean isRetweet() 
		{
			return false; 
		}

		@Override
		public String getRetweetId() 
		{
			return null; 
		}

		@Override
		public int getRetweetCount() 
		{ 
			return JsonUtils.getSafeInteger(source_specific_fields, "retweet_count", 0);
		}

		@Override
		public String getInReplyToId() 
		{
			return null; 
		}

		@Override
		public boolean isQuote() 
		{ 
			return false;
		}

		@Override
		public String getTweetMessage() 
		{
			return JsonUtils.getSafeString(cgm_fields, "content");
		}

		@Override
		public List<String> getUrls() 
		{ 
			return null; 
		}

		@Override
		public Double getLatitude() 
		{
			return null;
		}

		@Override
		public Double getLongitude() 
		{ 
			return null; 
		}

		@Override
		public String getLocationTitle() 
		{ 
			return null; 
		}

		@Override
		public boolean isGeotagged() 
		{
			return false;
		}

		@Override
		public String getTweetSource() 
		{ return null; }

		@Override
		public ITweetInfo getRetweetInfo() 
		{
			return null;
		}

		@Override
		public List<String> getHashtags() 
		{ 
			return hashtags; 
		}

		@Override
		public List<String> getMentionIds() 
		{ 
			return mentionIds; 
		}

		@Override
		public List<String> getMentionTitles() 
		{
			// Mention ids only are gathered from link titles here; no separate titles are kept.
			return null; 
		}

		@Override
		public Map<EnumUtility.IEnumAttribute, Object> getTwitterAttributeValues() 
		{ 
			return null; 
		}

		/**
		 * parse out the hashtags and mentions (stored as link titles)
		 */
		private void parseHashtagsAndMentions(JSONObject jsonObject)
		{
			mentionIds.clear();
			hashtags.clear();
			JSONArray links = JsonUtils.getSafeArray( jsonObject, "links");
			if ( links != null )
			{
				for (int idx = 0; idx < links.length(); idx++)
				{
					JSONObject link = null;
					// Entries that are not JSON objects are skipped rather than stopping the loop.
					try { link = links.getJSONObject(idx); } catch (JSONException e) { continue; }
					String title = JsonUtils.getSafeString(link, "title");
					if ( title != null && !title.isEmpty() ) 
					{
						// Empty titles are skipped; the first character picks hashtag or
						// mention, the rest is stored in lowercase.
						char typ = title.charAt(0);
						String chunk = title.substring(1).toLowerCase();
						// For example, "#Foo" adds "foo" to hashtags and "@Bar" adds "bar" to
						// mention ids; a title that starts with any other character is dropped.
						if ( typ == '#') hashtags.add(chunk);
						else if ( typ == '@') mentionIds.add(chunk);
					}
				}
			}
		}
	}
}
