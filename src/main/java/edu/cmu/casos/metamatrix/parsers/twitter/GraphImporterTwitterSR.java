/*
 * Imports a flat tweet layout in which the message, ids, author names, a loc object and an
 * optional retweet flag are all top-level keys. It reuses the parent's line-by-line reading and
 * changes only the info factory. The records carry no entity lists, so initialize scans the
 * message text with parseHashtags and parseMentions. A retweet is described by a separate
 * RetweetInfo view that reads the retweeted_* keys of the same record. Verification, follower
 * counts and retweet counts are not read and come back as false or 0.
 */
package edu.cmu.casos.metamatrix.parsers.twitter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class GraphImporterTwitterSR extends GraphImporterTwitterJSON {

	/**
	 * Characters that end a hashtag: space, common punctuation, a second '#', '@', backslash and
	 * the right double quotation mark U+201D.
	 */
	private static String HASHTAG_TERMINATORS = " #!$%^&*+.,\"':)]\u201d;?@\\" ;


	private class TweetInfo implements ITweetInfoJson {
		JSONObject jsonObject;
		String latitudeString;
		String longitudeString;
		
		final List<String> hashtags = new ArrayList<String>();
		final List<String> mentionIds = new ArrayList<String>();

		/**
		 * Clears the lists and coordinates and recomputes them from this record, since the parent
		 * reuses one instance for every line.
		 */
		public void initialize(final JSONObject tweetObject) {
			this.jsonObject = tweetObject;
			hashtags.clear(); 
			mentionIds.clear(); 
			String tweetMessage = getTweetMessage();
			if ( tweetMessage != null ) {
				// Errors from the text scan are printed and swallowed. A message that fails
				// partway keeps whatever tags were found before the error, and the import
				// continues.
				try {
					parseHashtags(tweetMessage, hashtags);
					parseMentions(tweetMessage, mentionIds);
				} catch (Exception ex) { ex.printStackTrace(); }
			}
			longitudeString = null;
			latitudeString = null;
			JSONObject loc = jsonObject.getJSONObject("loc");
			// Latitude and longitude stay null unless loc is present and is not a JSON null.
			if ( loc != null && !loc.isNullObject() ) {
				latitudeString = loc.getString("lat");
				longitudeString = loc.getString("lng");
			}
		}



		public String getTweetId() {
			return jsonObject.getString("tweet_id");
		}

		public SimpleDateFormat getDateFormat() {
			return null;
		}

		@Override 
		public String getDateString() {
			return jsonObject.getString("time_created");
		}

		public String getSenderId() {
			return jsonObject.getString("user_id");
		}

		@Override
		public String getSenderTitle() {
			return jsonObject.getString("screen_name");
		}

		@Override
		public boolean isSenderVerified() {
			return false;
		}

		@Override
		public int getSenderFollowerCount() {
			return 0;
		}


		public boolean isRetweet() {
			// The retweet key is optional; without it, a record counts as an original tweet.
			return jsonObject.containsKey("retweet") ? jsonObject.getBoolean("retweet") : false;
		}

		public String getRetweetId() {
			return null;
		}
		
		

		@Override
		public int getRetweetCount() {
			return 0;
		}

		@Override
		public ITweetInfo getRetweetInfo() {
			// Builds a new view over the same record on every call, whether or not isRetweet is
			// true.
			return new RetweetInfo(jsonObject);
		}


		@Override
		public String getTweetMessage() {
			return jsonObject.getString("message");
		}

		@Override
		public String getLatitudeString() {
			return latitudeString;
		}

		@Override
		public String getLongitudeString() {
			return longitudeString;
		}

		@Override
		public String getLocationTitle() {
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
	}
	
	/**
	 * Exposes only the retweeted tweet's id, author id and author name, read from the retweeting
	 * record. Every other getter returns null, false or 0.
	 */
	private class RetweetInfo implements ITweetInfo {

		JSONObject jsonObject;

		RetweetInfo(final JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		@Override
		public String getTweetId() {
			return jsonObject.getString("retweeted_status_id");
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
			return jsonObject.getString("retweeted_author_id");
		}
		@Override
		public String getSenderTitle() {
			return jsonObject.getString("retweeted_author");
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
			return false;
		}
		@Override
		public int getRetweetCount() {
			return 0;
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
	

	@Override
	public TwitterFormat getTwitterFormat(){
		return TwitterFormat.SR;
	}

	@Override
	protected ITweetInfoJson createTweetInfoJson() {
		return new TweetInfo();
	}

	
	/**
	 * Parses tweets for hashtags and adds the entries to the supplied list 
	 * @param message Message to parse on for hashtags
	 * @param hashtags Hashtags will be added to this list
	 * @throws Exception
	 */
	private void parseHashtags(final String message, final List<String> hashtags) throws Exception {
		// Scans for '#' from left to right. A run such as "##" starts at its last '#'. A '#'
		// directly after '&' or after "&amp;" is skipped as part of a character entity. The tag
		// then runs to the first terminator or to the end of the message. For "Go ##Team!", the
		// run ends at index 4, '!' at index 9 stops the scan, and "Team" (indexes 5 to 8) is
		// added.
		hashtags.clear();
		int startPos = 0;
		while ( startPos < message.length() ) {
			//Get starting position of # sign
			startPos = message.indexOf('#', startPos);
			if ( startPos == -1 ) {
				return; //Not a hashtag
			}
			//if its ## then push forward to last "#".  Could be "###Name"
			while ( startPos+1 < message.length() && message.charAt(startPos+1) == '#' ) {
				startPos++;
			}
			//Check to see if its part of an &# hex code instead of being a hashtag
			if ( startPos>0 && message.charAt(startPos-1) == '&' ) {
				startPos++;
				continue; //Skip this hashtag
			}
			//&amp;
			if ( startPos >= 5 && message.substring(startPos-5, startPos).equalsIgnoreCase("&amp;") ) {
				startPos++;
				continue; //Skip this hashtag
			}

			startPos++; //Move past #
			int endPos = startPos;
			boolean foundEndPos = false;
			while ( endPos < message.length() && !foundEndPos ) {
				for ( int i = 0 ; i < HASHTAG_TERMINATORS.length() ; i++ ) {
					if ( message.charAt(endPos) == HASHTAG_TERMINATORS.charAt(i) ) {
						endPos--;
						foundEndPos = true;
						break;
					}
				}
				endPos++;
			}
			//Save the hashtag
			if ( (endPos-startPos) > 1 ) {
				hashtags.add(message.substring(startPos, endPos));
			}
			//Continue search at the next position
			startPos = endPos;
		}
	}


	private void parseMentions(final String message, final List<String> mentionIds) throws Exception {
		mentionIds.clear();
		int startPos;
		//If the message starts with 'RT @' then we start searching after that, RT can also be used anywhere in text as well, but we only ignore those at the start
		if ( message.startsWith("RT @")) {
			startPos = 4;
		} else {
			startPos = 0;
		}
		int endPos;
		while ( startPos < message.length() ) {
			//Get starting position of mention
			startPos = message.indexOf('@', startPos);
			if ( startPos == -1 ) {
				break;
			}
			startPos++; //Skip past @
			endPos = startPos;
			while ( endPos < message.length() && (Character.isLetterOrDigit(message.charAt(endPos)) || message.charAt(endPos) == '_') ) {
				endPos++;
			}
			if ( (endPos-startPos) > 1 ) {
				mentionIds.add(message.substring(startPos, endPos));
			}
			startPos = endPos;
		}
	}
}
