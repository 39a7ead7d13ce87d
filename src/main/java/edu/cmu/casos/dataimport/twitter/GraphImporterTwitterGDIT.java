/*
 * Reads one JSON tweet layout through the ITweetInfoJson interface. initialize caches the actor,
 * location and geo objects, builds a nested TweetInfo for an embedded "object" whose id differs
 * from the record's own, and collects hashtags and mentions from twitter_entities. The getters
 * then read these cached values. Ids keep only the text after their last colon. Fields this layout
 * does not supply return null or false.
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

public class GraphImporterTwitterGDIT extends GraphImporterTwitterJSON
{
	/**
	 * 'Z' is quoted as a literal here, so the time is parsed in the formatter's default time zone;
	 * this one instance is shared by every TweetInfo of this importer.
	 */
	private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	
	
	@Override
	public TwitterFormat getTwitterFormat()
	{
		return TwitterFormat.GDIT;
	}

	@Override
	protected ITweetInfoJson createTweetInfoJson()
	{
		return new TweetInfo();
	}

	private class TweetInfo implements ITweetInfoJson
	{

		JSONObject jsonObject;
		JSONObject user;
		JSONObject place; 
		JSONObject geo; 
		JSONArray geoCoords;
		JSONObject retweetedStatus;
		ITweetInfoJson retweetInfo;

		final List<String> hashtags = new ArrayList<String>();
		final List<String> mentionIds = new ArrayList<String>();
		final List<String> mentionTitles = new ArrayList<String>();


		@Override
		public void initialize(JSONObject jsonObject ) throws Exception
		{
			this.jsonObject = jsonObject;
			// getJSONObject throws when the key is absent, so a record, or an embedded record,
			// without "actor" or "location" fails initialize.
			user = jsonObject.getJSONObject( "actor" );
			place = jsonObject.getJSONObject( "location" );

			// Each cached field is reset before it is read again, because one TweetInfo may be
			// initialized with many records in turn.
			geoCoords = null;
			geo = JsonUtils.getSafeObject( jsonObject, "geo" ); 
			// Once "geo" exists, it must hold a "coordinates" array, or getJSONArray throws.
			if ( geo != null ) geoCoords = geo.getJSONArray("coordinates"); 

			retweetInfo = null;
			retweetedStatus = JsonUtils.getSafeObject( jsonObject, "object" );

			if ( retweetedStatus != null )
			{
				String retweetId =  retweetedStatus.getString("id");
				// Only the text after the last colon of each id is compared, case-insensitively:
				// "a:b:123" matches a tweet id of "123". A matching id means the embedded object
				// is the record itself, and it is not treated as a retweet.
				if ( ! retweetId.substring(retweetId.lastIndexOf(":") + 1).equalsIgnoreCase(getTweetId()))
				{
					if (retweetInfo == null)
					{
						retweetInfo = createTweetInfoJson();
					}
					// The nested record goes through the same initialize, including its own
					// embedded-object check.
					retweetInfo.initialize(retweetedStatus);
				}
			}

			// The lists are reused across records and cleared before they are refilled.
			hashtags.clear();
			mentionIds.clear();
			mentionTitles.clear();		
			
			JSONObject twitterEntities = JsonUtils.getSafeObject( jsonObject , "twitter_entities");
			if ( twitterEntities != null )
			{
				JSONArray hashtagsArray = JsonUtils.getSafeArray(twitterEntities , "hashtags");
				if ( hashtagsArray != null )
				{
					for ( int idx = 0; idx < hashtagsArray.length(); idx++)
					{
						JSONObject hashTagObject = (JSONObject) hashtagsArray.get(idx);
						hashtags.add( hashTagObject.getString("text"));
					}				
				}
				
				JSONArray userMentions = JsonUtils.getSafeArray(twitterEntities, "user_mentions");
				if (userMentions != null )
				{
					for ( int idx = 0; idx < userMentions.length(); idx++)
					{
						JSONObject mention = userMentions.getJSONObject(idx);
						mentionIds.add( mention.getString("id_str") );			// no prefix
						mentionTitles.add( mention.getString("screen_name"));
					}
				}
			}
		}

		@Override 
		public JSONObject getJsonObject() 
		{ 
			return jsonObject; 
		}

		@Override 
		public String getTweetId() 
		{ 
			// For example, "a:b:123" gives "123"; a missing id gives null.
			String dataStyleId = JsonUtils.getSafeString(jsonObject, "id");
			return dataStyleId == null ? null : dataStyleId.substring(dataStyleId.lastIndexOf(":") + 1); 
		}

		@Override
		public SimpleDateFormat getDateFormat()
		{
			return DATE_FORMAT;
		}

		@Override
		public String getDateString() 
		{ 
			return JsonUtils.getSafeString(jsonObject, "postedTime"); 
		}

		@Override
		public String getSenderId() 
		{ 
			String dataStyleId = JsonUtils.getSafeString(user, "id");
			return dataStyleId == null ? null : dataStyleId.substring(dataStyleId.lastIndexOf(':')  + 1); 
		}

		@Override
		public String getSenderTitle() 
		{ 
			return JsonUtils.getSafeString(user, "preferredUsername"); 
		}

		@Override
		public boolean isSenderVerified() 
		{ 
			return JsonUtils.getSafeBoolean(user, "verified", Boolean.FALSE); 
		}

		@Override
		public int getSenderFollowerCount() 
		{ 
			return JsonUtils.getSafeInteger(user, "followersCount", 0); 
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
			// True only when an embedded object with a different id was found during initialize.
			return retweetInfo != null;
		}

		@Override
		public String getRetweetId() 
		{ 
			return null; 
		}

		@Override
		public int getRetweetCount() 
		{ 
			return JsonUtils.getSafeInteger(jsonObject, "retweetCount", 0); 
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
			return JsonUtils.getSafeString(jsonObject, "body"); 
		}

		@Override
		public List<String> getUrls() 
		{
			return null; 
		}

		@Override
		public Double getLatitude() 
		{
			if ( geoCoords != null )
			{
				// Index 0 is read as latitude and index 1 as longitude; a missing or non-numeric
				// entry gives null.
				try { return geoCoords.getDouble(0); } 
				catch ( JSONException e ) { }
			}
			return null;
		}

		@Override
		public Double getLongitude() 
		{
			if ( geoCoords != null )
			{
				try { return geoCoords.getDouble(1); } 
				catch ( JSONException e ) {	}
			}
			return null;
		}

		@Override
		public String getLocationTitle() 
		{ 
			return JsonUtils.getSafeString(place, "displayName"); 
		}

		@Override
		public boolean isGeotagged() 
		{ 
			// True whenever a coordinates array was found, even if its entries cannot be read as
			// numbers.
			return geoCoords != null; 
		}

		@Override
		public String getTweetSource() 
		{ 
			return null; 
		}

		@Override
		public ITweetInfo getRetweetInfo() 
		{ 
			return isRetweet() ? retweetInfo : null; 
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
			return mentionTitles; 
		}

		@Override
		public Map<EnumUtility.IEnumAttribute, Object> getTwitterAttributeValues() 
		{ 
			return null; 
		}


	}
}
