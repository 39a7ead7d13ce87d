/*
 * Reads tweet records whose data is nested under cgm_fields and source_specific_fields, reusing
 * the parent's line-by-line file reading. The parent's parseInto calls createTweetInfoJson once
 * and re-initializes that single TweetInfo for every record before passing it on, so the getters
 * always read the record loaded last. Hashtags and mentions come from the record's link titles
 * rather than its text, and the sender name is cut out of the status URL. Retweet links,
 * coordinates, place and mention titles are not read and come back as false or null.
 */
package edu.cmu.casos.metamatrix.parsers.twitter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class GraphImporterTwitterITC extends GraphImporterTwitterJSON {

	/**
	 * Minute-precision pattern, for example "2014-03-05 17:42". Because it is static, every
	 * importer instance and every TweetInfo share this one formatter.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	
	/**
	 * The getters dereference the sub-objects cached by initialize, so initialize must run before
	 * any getter is called.
	 */
	private class TweetInfo implements ITweetInfoJson {

		JSONObject jsonObject; 
		JSONObject cgm_fields;
		JSONObject source_specific_fields;
		JSONObject author;
		JSONObject micro_author;
		private List<String> mentionIds = new ArrayList<String>();
		private List<String> hashtags = new ArrayList<String>();

		
		/**
		 * Use one TweetInfo for all objects and just reinitialize with new data
		 * @param tweetObject
		 */
		public void initialize(final JSONObject tweetObject){
			this.jsonObject = tweetObject;
			this.cgm_fields = jsonObject.getJSONObject("cgm_fields");
			this.author = cgm_fields.getJSONObject("author");
			this.source_specific_fields = jsonObject.getJSONObject("source_specific_fields");
			this.micro_author = source_specific_fields.getJSONObject("micro_author");
			parseHashtagsAndMentions(jsonObject);
		}


		public String getTweetId() {
			return cgm_fields.getString("global_id");
		}

		public SimpleDateFormat getDateFormat() {
			return DATE_FORMAT;
		}

		@Override
		public String getDateString() {
			JSONObject jsonDate = jsonObject.getJSONObject("published_at");
			if ( jsonDate != null ) {
				return jsonDate.getString("date_string");
			}
			return null;
		}

		@Override
		public String getSenderId() {
			// Takes the user name from index 19 up to the next '/' found from index 20, which
			// assumes a fixed 19-character prefix before the name. A path of "alice/status/9"
			// after that prefix yields "alice", lower-cased to match the lower-cased mention ids.
			String url = cgm_fields.getString("url");
			if ( url != null ) {
				//The user name is the path segment following the host in the status URL
				return url.substring(19, url.indexOf('/', 20)).toLowerCase();
			}
			return null;
		}


		@Override
		public String getSenderTitle() {
			return author.getString("parsed_author");
		}

		@Override
		public boolean isSenderVerified() {
			// micro_author may be a JSON null; the sender then counts as unverified, and the
			// follower count below falls back to 0 in the same way.
			return micro_author.isNullObject()?false:micro_author.getBoolean("verified");
		}

		@Override
		public int getSenderFollowerCount() {
			return micro_author.isNullObject() ? 0 : micro_author.getInt("followers_count");
		}


		/**
		 * No retweet linkage is read from this layout, so every record is treated as an original
		 * tweet.
		 */
		public boolean isRetweet() {
			return false;
		}

		public String getRetweetId() {
			return null;
		}
		
		

		@Override
		public int getRetweetCount() {
			return source_specific_fields.getInt("retweet_count");
		}


		@Override
		public String getTweetMessage() {
			return cgm_fields.getString("content");
		}

		@Override
		public String getLatitudeString() {
			return null;
		}

		@Override
		public String getLongitudeString() {
			return null;
		}

		@Override
		public String getLocationTitle() {
			return null;
		}

		@Override
		public ITweetInfo getRetweetInfo() {
			return null;
		}

	
		@Override
		public List<String> getHashtags() {
			return this.hashtags;
		}
	
		@Override
		public List<String> getMentionIds() {
			return this.mentionIds;
		}
	
		@Override
		public List<String> getMentionTitles() {
			return null;
		}

		private void parseHashtagsAndMentions(final JSONObject tweet) {
			this.mentionIds.clear();
			this.hashtags.clear();
			JSONArray links = tweet.optJSONArray("links");
			if ( links != null ) {
				for ( Iterator<JSONObject> linkIt = links.iterator() ; linkIt.hasNext() ; ) {
					JSONObject link = linkIt.next();
					String value = link.getString("title");
					char type = value.charAt(0);
					value = value.substring(1).toLowerCase();
					if ( type == '#' ) {
						hashtags.add(value);
					} else if ( type == '@' ) {
						mentionIds.add(value);
					}
				}
			}
		}

	}


	@Override
	public TwitterFormat getTwitterFormat() {
		return TwitterFormat.ITC; 
	}


	@Override
	protected ITweetInfoJson createTweetInfoJson() {
		// Overrides the parent's factory so that parseInto builds this layout's TweetInfo.
		return new TweetInfo();
	}

}
