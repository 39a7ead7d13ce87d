/*
 * Reads one or more files, each a JSON array of Twitter API tweet objects, into a single dynamic
 * meta-network named "Twitter". For each element, a reused TweetInfo adapter is passed to the
 * inherited parseTweetInfo. Each hashtag and user mention under "entities" is then wrapped in a
 * reused HashTagLink or MentionsLink and passed to parseTweetLink under that tweet's id. Failures
 * are printed to standard error and also shown in an error dialog. finishParsing runs once after
 * all files, and the network is added as the only result.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.NodesetType;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.JOptionPane;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Grapher to aid in the import of Twitter JSON formatted data.
 */
public class GraphImporterTwitterJSON extends AbstractGraphImporterTwitter {
	
	/**
	 * Matches the Twitter created_at form, e.g. "Wed Aug 27 13:08:45 +0000 2008"; day and
	 * month names are parsed in English regardless of the default locale.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZ yyyy", Locale.ENGLISH);
	
	/* (non-Javadoc)
	 * @see edu.cmu.casos.metamatrix.parsers.AbstractGraphImporterTwitter#read(java.lang.String[])
	 */
	@Override
	public void read(String... filePaths) throws Exception {
		// Setting the log4j root logger to OFF silences logging for the whole process from here
		// on, not just for this importer.
		Logger.getRootLogger().setLevel(Level.OFF);  // Turn off ALL logging
		DynamicMetaNetwork dynamicMetaNetwork = createDynamicMetaNetwork("Twitter");
		for (String filePath : filePaths) {
			try {
				// All files are parsed into the same network, so their tweets are merged into one
				// result.
				parseInto(filePath, dynamicMetaNetwork);
			} catch (Exception e) {
				System.err.println("Error parsing file: " + filePath + "\r\n" + e.getMessage());
				// The modal dialog has no parent and blocks this thread until the user dismisses
				// it, once for each failing file.
				JOptionPane.showMessageDialog(null,"<html>There was a parsing error.","Parse Error",JOptionPane.ERROR_MESSAGE);
			}
		}
		finishParsing(dynamicMetaNetwork);
		addResult(dynamicMetaNetwork);
	}
	
	// Parses a JSON array of tweet objects.
	private void parseInto(String filePath, DynamicMetaNetwork dynamicMetaNetwork) throws Exception {
		byte [] byteBuffer = Files.readAllBytes(new File(filePath).toPath());
		String jsonStr = new String(byteBuffer, "UTF-8");
		TweetInfo tweetInfo = new TweetInfo();
		HashTagLink hashTagLink = new HashTagLink();
		MentionsLink mentionsLink = new MentionsLink();
		// The root must be a JSON array; any other root fails this cast, and read reports and
		// skips the file.
		JSONArray jsonRoot = (JSONArray) JSONSerializer.toJSON(jsonStr);
		for (int i = 0; i < jsonRoot.size(); i++) {
			JSONObject jsonObject = jsonRoot.getJSONObject(i);
			// Parse the tweet info
			try {
				tweetInfo.setJsonObject(jsonObject);
				parseTweetInfo(dynamicMetaNetwork, tweetInfo);
			} catch (Exception e) {
				System.err.println("Error parsing info: " + jsonObject);
				// A dialog appears for every tweet whose info fails, so a file with many bad
				// records raises as many dialogs.
				JOptionPane.showMessageDialog(null,"<html>There was a parsing error.","Parse Error",JOptionPane.ERROR_MESSAGE);
			}
			
			// This read sits outside the try. setJsonObject stores the element before anything
			// else, so this is the current tweet's id_str even when the info step failed. If the
			// read itself throws, the exception leaves parseInto and the rest of the file is
			// skipped.
			final String tweetId = tweetInfo.getTweetId();
			
			// Now parse tweet links
			JSONObject jsonEntities = jsonObject.getJSONObject("entities");
			if (jsonEntities != null) {
				JSONArray hashTagArray = jsonEntities.getJSONArray("hashtags");
				if (hashTagArray != null) {
					for (Object objLink : hashTagArray) {
						JSONObject jsonHashtag = (JSONObject)objLink;
						// The same holder is refilled for each hashtag and passed on at once,
						// before the next entry overwrites it.
						hashTagLink.setHashTagObject(tweetId, jsonHashtag);
						parseTweetLink(dynamicMetaNetwork, hashTagLink);
					}
				}
				JSONArray userMentionsArray = jsonEntities.getJSONArray("user_mentions");
				if (userMentionsArray != null) {
					for (Object objLink : userMentionsArray) {
						JSONObject jsonUserMention = (JSONObject)objLink;
						mentionsLink.setMentionsObject(tweetId, jsonUserMention);
						parseTweetLink(dynamicMetaNetwork, mentionsLink);
					}
				}
			}
		}
	}
	
	/**
	 * Presents one Twitter tweet object as an ITweetInfo. setJsonObject must run first, because it
	 * caches the geo coordinates, user, place and retweeted_status objects that the getters read.
	 */
	private class TweetInfo implements ITweetInfo {
		JSONObject jsonObject;
		JSONObject geo;
		JSONArray geoCoords;
		JSONObject user;
		JSONObject place;
		JSONObject retweetedStatus;
		
		void setJsonObject(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
			this.geo = jsonObject.getJSONObject("geo");
			this.geoCoords = null;
			if (geo != null) {
				this.geoCoords = geo.getJSONArray("coordinates");
			}
			this.user = jsonObject.getJSONObject("user");
			this.place = jsonObject.getJSONObject("place");
			this.retweetedStatus = jsonObject.getJSONObject("retweeted_status");
		}
		
		@Override
		public String getTweetId() {
			return jsonObject.getString("id_str");
		}

		@Override
		public SimpleDateFormat getDateFormat() {
			return DATE_FORMAT;
		}

		@Override
		public String getDateString() {
			return jsonObject.getString("created_at");
		}

		@Override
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
			boolean rval = false;
			// A tweet counts as a retweet when a retweeted_status object was found, and
			// getRetweetId then gives that embedded tweet's id_str.
			if (retweetedStatus != null) {
				rval = true;
			}
			return rval;
		}
		
		@Override
		public int getRetweetCount() {
			return jsonObject.getInt("retweet_count");
		}

		@Override
		public String getRetweetId() {
			String rval = null;
			if (retweetedStatus != null) {
				rval = retweetedStatus.getString("id_str");
			}
			return rval;
		}

		@Override
		public String getTweetMessage() {
			return jsonObject.getString("text");
		}

		@Override
		public String getLatitudeString() {
			String rval = null;
			if (geoCoords != null) {
				rval = geoCoords.getString(1);
			}
			return rval;
		}

		@Override
		public String getLongitudeString() {
			String rval = null;
			if (geoCoords != null) {
				rval = geoCoords.getString(0);
			}
			return rval;
		}

		@Override
		public String getLocationTitle() {
			String rval = null;
			if (place != null) {
				rval = place.getString("full_name");
			}
			return rval;
		}
	}
	
	/**
	 * A hashtag entity becomes a Knowledge link, and its "text" is used exactly as given, with no
	 * lowercasing.
	 */
	private class HashTagLink implements ITweetLink {
		String tweetId;
		String targetId;
		
		void setHashTagObject(String tweetId, JSONObject jsonObject) {
			this.tweetId = tweetId; 
			targetId = jsonObject.getString("text");
		}
		
		@Override
		public String getTweetId() {
			return tweetId;
		}

		@Override
		public NodesetType getTargetType() {
			return NodesetType.Knowledge;
		}

		@Override
		public String getTargetId() {
			return targetId;
		}
	}
	
	/**
	 * A user mention becomes an Agent link keyed by the mentioned user's "id" field rather than
	 * the screen name, which matches the numeric id used for senders.
	 */
	private class MentionsLink implements ITweetLink {
		String tweetId;
		String targetId;
		
		void setMentionsObject(String tweetId, JSONObject jsonObject) {
			this.tweetId = tweetId; 
			targetId = jsonObject.getString("id");
		}
		
		@Override
		public String getTweetId() {
			return tweetId;
		}

		@Override
		public NodesetType getTargetType() {
			return NodesetType.Agent;
		}

		@Override
		public String getTargetId() {
			return targetId;
		}
	}
}
