/*
 * Reads one or more ITC tweet files, each a JSON array, into one shared dynamic meta-network named
 * "ITC Tweets". For each element, a reused TweetInfo adapter is passed to the inherited
 * parseTweetInfo. Each entry of the element's "links" array is then wrapped in a reused TweetLink
 * and passed to parseTweetLink. A failing file, info record or link is printed to standard error
 * and parsing moves on. After all files, finishParsing runs once and the network becomes the only
 * result. This data has no retweet references or coordinates, so those adapter methods return
 * false or null.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.NodesetType;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Grapher to aid in the import of Twitter ITC data.
 */
public class GraphImporterTwitterITC extends AbstractGraphImporterTwitter {
	/**
	 * Handed to the base parsing code through TweetInfo.getDateFormat, so published_at date
	 * strings must have this minute-level form, such as 2015-03-01 14:05.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/* (non-Javadoc)
	 * @see edu.cmu.casos.metamatrix.parsers.AbstractGraphImporterTwitter#read(java.lang.String[])
	 */
	@Override
	public void read(String... filePaths) throws Exception {
		// Setting the log4j root logger to OFF silences logging for the whole process from here
		// on, not only for this importer.
		Logger.getRootLogger().setLevel(Level.OFF); // Turn off Logging
		// Every file feeds this one network, so tweets from all files share its keyframes and
		// there is one result in total, not one per file.
		DynamicMetaNetwork dynamicMetaNetwork = createDynamicMetaNetwork("ITC Tweets");
		for (String filePath : filePaths) {
			try {
				parseInto(filePath, dynamicMetaNetwork);
			} catch (Exception e) {
				// A failing file is only reported; whatever it added before the failure stays in
				// the network.
				System.err.println("Error parsing file: " + filePath + "\r\n" + e.getMessage());
			}
		}
		finishParsing(dynamicMetaNetwork);
		addResult(dynamicMetaNetwork);
		
	}
	
	private void parseInto(String filePath, DynamicMetaNetwork dynamicMetaNetwork) throws Exception {
		byte [] byteBuffer = Files.readAllBytes(new File(filePath).toPath());
		String jsonStr = new String(byteBuffer, "UTF-8");
		
		// One adapter of each kind serves every element; each set call overwrites the fields the
		// getters read.
		TweetInfo tweetInfo = new TweetInfo();
		TweetLink tweetLink = new TweetLink();
		// The file root must be a JSON array, since any other root fails this cast and read skips
		// the whole file.
		JSONArray jsonRoot = (JSONArray) JSONSerializer.toJSON(jsonStr);
		for (int i = 0; i < jsonRoot.size(); i++) {
			JSONObject jsonObject = jsonRoot.getJSONObject(i);
			// Parse the tweet info
			String tweetId = null;
			try {
				tweetInfo.setJsonObject(jsonObject);
				// The id is taken before parseTweetInfo runs, so the links can still be attached
				// when only the info step fails.
				tweetId = tweetInfo.getTweetId();
				parseTweetInfo(dynamicMetaNetwork, tweetInfo);
			} catch (Exception e) {
				// If the id could not be read, tweetInfo may still hold the previous tweet, so the
				// links of this element are skipped.
				System.err.println("Error parsing info: " + jsonObject);
				if (tweetId == null) {
					continue;
				}
			}
			
			// Now parse tweet links
			JSONArray linkArray = jsonObject.optJSONArray("links");
			// optJSONArray yields null when "links" is absent or not an array, and such a tweet
			// then simply gets no links.
			if (linkArray != null) {
				for (Object objLink : linkArray) {
					try {
						// An empty title makes charAt throw inside setJsonObject, and only that
						// one link is skipped.
						tweetLink.setJsonObject(tweetId, (JSONObject)objLink);
						parseTweetLink(dynamicMetaNetwork, tweetLink);
					} catch (Exception e) {
						System.err.println("Error parsing links: " + objLink);
					}
				}
			}
		}
	}
	
	private void parse(String filePath, DynamicMetaNetwork dynamicMetaNetwork) throws Exception {
		byte [] byteBuffer = Files.readAllBytes(new File(filePath).toPath());
		String jsonStr = new String(byteBuffer, "UTF-8");
		JSONArray jsonRoot = (JSONArray) JSONSerializer.toJSON(jsonStr);
		for (int i = 0; i < jsonRoot.size(); i++) {
			JSONObject jsonObject = jsonRoot.getJSONObject(i);
			JSONObject jsonFields = jsonObject.getJSONObject("cgm_fields");
			System.out.println(jsonFields);
			
			jsonFields.getLong("global_id");
			jsonFields.getString("content");
			
			jsonFields = jsonObject.getJSONObject("published_at");
			jsonFields.getString("date_string");
			
			jsonFields = jsonObject.getJSONObject("source_specific_fields");
			JSONObject authorFields = jsonFields.getJSONObject("micro_author");
			authorFields.getString("screen_name").toLowerCase();
			authorFields.getBoolean("verified");
			authorFields.getInt("followers_count");
			
			JSONArray linksArray = jsonObject.getJSONArray("links");
			System.out.println(linksArray);
			if (linksArray != null) {
				for (Object objLinksObj : linksArray) {
					JSONObject linkObj = (JSONObject) objLinksObj;
					String title = linkObj.getString("title");
					if (title.charAt(0) == '#') {
						System.out.println("Hashtag = " + title);
					} else if (title.charAt(0) == '@') {
						System.out.println("Mentions = " +title);
					}
				}
			}
		}
	}
	
	/**
	 * Presents one ITC element as an ITweetInfo. setJsonObject must run first, because it caches
	 * the nested cgm_fields, author, source_specific_fields and micro_author objects that the
	 * getters read.
	 */
	private class TweetInfo implements ITweetInfo {
		JSONObject jsonObject;
		JSONObject cgm_fields;
		JSONObject source_specific_fields;
		JSONObject author;
		JSONObject micro_author;
		
		void setJsonObject(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
			this.cgm_fields = jsonObject.getJSONObject("cgm_fields");
			this.author = cgm_fields.getJSONObject("author");
			this.source_specific_fields = jsonObject.getJSONObject("source_specific_fields");
			this.micro_author = source_specific_fields.getJSONObject("micro_author");
		}
		
		@Override
		public String getTweetId() {
			return cgm_fields.getString("global_id");
		}

		@Override
		public SimpleDateFormat getDateFormat() {
			return DATE_FORMAT;
		}

		@Override
		public String getDateString() {
			JSONObject getPublishedAt = jsonObject.getJSONObject("published_at");
			if (getPublishedAt != null) {
				return getPublishedAt.getString("date_string");
			}
			return null;
		}

		@Override
		public String getSenderId() {
			String rval = null;
			String url = cgm_fields.getString("url");
			if (url != null) {
				// The author id is in the url between '.com/' and the next '/'
				rval = url.substring(19, url.indexOf('/', 20)).toLowerCase();
			}
			return rval;
		}

		@Override
		public String getSenderTitle() {
			return author.getString("parsed_author");
		}

		@Override
		public boolean isSenderVerified() {
			// micro_author may be a null object, so check first
			return (micro_author.isNullObject() ? false : micro_author.getBoolean("verified"));
		}

		@Override
		public int getSenderFollowerCount() {
			// micro_author may be a null object, so check first
			return (micro_author.isNullObject() ? 0 : micro_author.getInt("followers_count"));
		}

		@Override
		public boolean isRetweet() {
			// The ITC Twitter files do not include Re-tweet references in the Twitter data
			return false;
		}
		
		@Override
		public String getRetweetId() {
			return null; // see isRetweet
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
			/* Geographic coordinates are not included in the ITC Tweet data: Use null */
			return null;
		}

		@Override
		public String getLongitudeString() {
			/* Geographic coordinates are not included in the ITC Tweet data: Use null */
			return null;
		}

		@Override
		public String getLocationTitle() {
			/* Locations are not included in the ITC Tweet data: Use null */
			return null;
		}
	}
	
	/**
	 * Holds one links entry; the tweet id comes from the enclosing element, because the link JSON
	 * does not carry it.
	 */
	private class TweetLink implements ITweetLink {
		String tweetId;
		NodesetType targetType;
		String targetId;
		
		void setJsonObject(String tweetId, JSONObject jsonObject) {
			this.tweetId = tweetId; 
			targetId = jsonObject.getString("title");
			// A leading '#' marks a hashtag (Knowledge) and '@' marks a mention (Agent); any other
			// first character gives Unknown.
			if (targetId.charAt(0) == '#') {
				targetType = NodesetType.Knowledge;
			} else if (targetId.charAt(0) == '@') {
				targetType = NodesetType.Agent;
			} else {
				targetType = NodesetType.Unknown;
			}
			// The first character is dropped whatever it is, then the rest is lowercased, so
			// "#NewsDay" gives Knowledge with id "newsday".
			targetId = targetId.substring(1).toLowerCase();
		}
		
		@Override
		public String getTweetId() {
			return tweetId;
		}

		@Override
		public NodesetType getTargetType() {
			return targetType;
		}

		@Override
		public String getTargetId() {
			return targetId;
		}
	}
}
