/*
 * Imports files in which each line holds one tweet object in Twitter's JSON form, or an array of
 * them, and feeds each tweet into a DynamicMetaNetwork through the inherited parseTweetInfo.
 * parseInto gets one ITweetInfoJson from the overridable createTweetInfoJson factory and, for each
 * tweet, calls initialize on it before parseTweetInfo reads it. Subclasses can therefore support
 * other JSON layouts by changing only the factory. The inner TweetInfo caches the user, geo, place
 * and retweeted_status sub-objects and collects hashtags and mentions when initialized. A retweet
 * gets its own nested info object from the same factory.
 */
package edu.cmu.casos.metamatrix.parsers.twitter;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * <strong>Description:</strong> Parses the JSON file into a Social Meta Matrix. 
 * Each line holds either a single tweet object or an array of tweet objects.
 * 
 * <strong>Notes</strong>
 * Date must be readable by SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZ yyyy").
 */


public class GraphImporterTwitterJSON extends AbstractGraphImporterTwitter {

	/**
	 * Locale.ENGLISH keeps day and month names, as in "Wed Aug 27 13:08:45 +0000 2008", parseable
	 * whatever the default locale is.
	 */
	private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZ yyyy", Locale.ENGLISH);

	private class TweetInfo implements ITweetInfoJson {
		JSONObject jsonObject;
		JSONObject geo;
		JSONArray  geoCoords;
		JSONObject user;
		JSONObject place;
		JSONObject retweetedStatus;
		ITweetInfoJson retweetInfo;
		
		
		final List<String> hashtags = new ArrayList<String>();
		final List<String> mentionIds = new ArrayList<String>();
		final List<String> mentionTitles = new ArrayList<String>();
		
		/**
		 * Every field is reassigned or cleared here because parseInto reuses one instance across
		 * all tweets. Leaving any field out would let the previous tweet's values leak through.
		 */
		public void initialize(final JSONObject tweetObject){
			this.jsonObject = tweetObject;
			// Reset before the geo check so that a tweet without geo data does not report the
			// previous tweet's coordinates.
			geoCoords = null;
			geo = jsonObject.getJSONObject("geo");
			// isNullObject detects a JSON null geo value, so coordinates are read only when geo is
			// a real object.
			if ( !geo.isNullObject() ) {
				geoCoords = geo.getJSONArray("coordinates");
			}
			
			user = jsonObject.getJSONObject("user");
			place = jsonObject.getJSONObject("place");
			// The nested info is cleared and then rebuilt through the importer's factory for each
			// retweet. Its initialize in turn handles any retweet embedded inside the retweeted
			// status.
			retweetInfo = null;
			retweetedStatus = jsonObject.getJSONObject("retweeted_status");
			if ( !retweetedStatus.isNullObject() ) {
				if (retweetInfo==null) {
					retweetInfo = createTweetInfoJson();
				}
				retweetInfo.initialize(retweetedStatus);
			}
			
			hashtags.clear(); 
			mentionIds.clear(); 
			mentionTitles.clear();
			JSONObject entities = jsonObject.getJSONObject("entities");
			if ( !entities.isNullObject() ) {
				JSONArray hashtagArray = entities.getJSONArray("hashtags");
				if ( hashtagArray != null ) {
					for ( Iterator<JSONObject> hashtagIt = hashtagArray.iterator() ; hashtagIt.hasNext() ; ) {
						JSONObject _hashtag = hashtagIt.next();
						String hashtag = _hashtag.getString("text");
						hashtags.add(hashtag);
					}
				}
				JSONArray userMentionArray = entities.getJSONArray("user_mentions");
				if ( userMentionArray != null) {
					for ( Iterator<JSONObject> mentionIt = userMentionArray.iterator() ; mentionIt.hasNext() ; ) {
						JSONObject userMention = mentionIt.next();
						// Ids and screen names are appended in pairs, so index i of mentionIds and
						// index i of mentionTitles describe the same user.
						mentionIds.add(userMention.getString("id_str"));
						mentionTitles.add(userMention.getString("screen_name"));
					}
				}
			}
		}
		
		public String getTweetId(){
			return jsonObject.getString("id_str");
		}
	
		public SimpleDateFormat getDateFormat(){
			return DATE_FORMAT;
		}
	
		@Override 
		public String getDateString(){
			return jsonObject.getString("created_at");
		}
	
		public String getSenderId() {
			return user.getString("id_str");
		}
	
		@Override
		public String getSenderTitle() {
			return user.getString("screen_name");
		}
	
		@Override
		public boolean isSenderVerified() {
			return user.getBoolean("verified");
		}
	
		@Override
		public int getSenderFollowerCount() {
			return user.getInt("followers_count");
		}
	
		@Override
		public boolean isRetweet() {
			return !retweetedStatus.isNullObject();
		}	
		
		@Override
		public int getRetweetCount() {
			return jsonObject.getInt("retweet_count");
		}

		@Override
		public String getRetweetId() {
			return null;
		}
	
		@Override
		public ITweetInfo getRetweetInfo() {
			// Returns the nested info only while the current tweet is a retweet, so a stale object
			// is never exposed.
			return isRetweet() ? retweetInfo : null;
		}
	
		@Override
		public String getTweetMessage() {
			return jsonObject.getString("text");
		}
		
		@Override
		public String getLatitudeString() {
			if ( geoCoords != null ) {
				// Index 0 of the geo coordinates array is returned as latitude and index 1 as
				// longitude, both as strings.
				return geoCoords.getString(0);
			}
			return null;
		}
	
		@Override
		public String getLongitudeString() {
			if ( geoCoords != null ) {
				return geoCoords.getString(1);
			}
			return null;
		}
	
		@Override
		public String getLocationTitle() {
			if ( !place.isNullObject() ) {
				return place.getString("full_name");
			}
			return null;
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
	}
	
	/**
	 * Returns the Twitter types that this importer supports
	 * @return Twitter enumeration for the importer dataset type
	 */
	public TwitterFormat getTwitterFormat(){
		return TwitterFormat.TWITTER_JSON;
	}

	protected ITweetInfoJson createTweetInfoJson() {
		return new TweetInfo();
	}

	@Override
	protected void parseInto(final String filename, final DynamicMetaNetwork metaNetwork) throws Exception {
		// A single info object serves the whole file; parseTweetInto re-initializes it for each
		// tweet.
		final ITweetInfoJson tweetInfo = createTweetInfoJson();
		final File file = new File(filename);
		// Counts physical lines from 1 and advances only after a line parses, so a failure on the
		// third line reports line number 3. A line holding an array fails as a whole, with no
		// tweet index given.
		int lineNumber = 1;
		BufferedReader in = null;
		try {
			in = new BufferedReader( new FileReader(file));
			String line;
			while ( ( line = in.readLine() ) != null ) {
				try {
					JSON obj = JSONSerializer.toJSON(line);
					if ( obj instanceof JSONArray ) {
						JSONArray tweets = (JSONArray)obj;
						for ( int i = 0; i < tweets.size(); i++ ) {
							JSONObject tweet = tweets.getJSONObject(i);
							parseTweetInto(tweet, tweetInfo, metaNetwork);
						}
					} else if ( obj instanceof JSONObject ) {
						parseTweetInto((JSONObject)obj, tweetInfo, metaNetwork);
					}				
					lineNumber++;
				} catch( Exception ex ) {
					// Any failure on a line, including one raised inside parseTweetInfo, stops the
					// import. It is reported as an HTML message carrying the line number and the
					// cause's message.
					throw new Exception("<html>There was a parsing error line number " + lineNumber + ".<br>" + ex.getMessage());
				}
			}
		}
		finally
		{
			// Closing in finally releases the file whether the loop finishes or throws.
			if ( in != null ) {
				in.close();
			}
		}
	}

	/**
	 * initialize must come first because the getters that parseTweetInfo calls read state set
	 * there.
	 */
	protected void parseTweetInto(final JSONObject tweetObject, final ITweetInfoJson tweetInfo, final DynamicMetaNetwork metaNetwork) throws Exception {
		tweetInfo.initialize(tweetObject);
		parseTweetInfo(metaNetwork, tweetInfo);
	}
		
}
