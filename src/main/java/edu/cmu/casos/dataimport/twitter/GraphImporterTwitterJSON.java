/*
 * Reads tweets stored as JSON, one line at a time, and feeds each tweet to the base importer's
 * parseTweetInfo. A line may be a JSON array of tweets, an object holding a "statuses" array, or a
 * single tweet object. Each tweet is loaded into one TweetInfo that is reused for the whole file.
 * TweetInfo pulls out the sender, location, entities, reply id and retweet or quote source, and
 * reads several field names through a key map that subclasses can rename. Custom attributes and
 * custom networks are read by JSON path from the same tweet object.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.JsonUtils;
import edu.cmu.casos.dataimport.json.JsonPathEvaluator;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphImporterTwitterJSON extends AbstractGraphImporterTwitter {

	/**
	 * Pattern for "created_at" values such as "Wed Oct 10 20:19:24 +0000 2018", where ZZZZ matches
	 * the "+0000" offset; handed out by TweetInfo.getDateFormat.
	 */
	private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZ yyyy", Locale.ENGLISH);

	@Override
	public TwitterFormat getTwitterFormat() {
		return TwitterFormat.TWITTER_JSON;
	}

	/**
	 * Factory hook, used both per file and for the nested retweet or quote source, so a subclass's
	 * TweetInfo and its key names apply at both levels.
	 */
	protected ITweetInfoJson createTweetInfoJson() {
		return new TweetInfo();
	}

	@Override
	protected void parseInto(Diagnostics diagnostics, String filename, int filenameCount, DynamicMetaNetwork metaNetwork) throws Exception {
		// One instance serves every tweet in this file; initialize resets its per-tweet state.
		ITweetInfoJson tweetInfo = createTweetInfoJson();
		File file = new File(filename);
		int numFiles = getFilenamesCount();
		// With a single file, progress is reported by line; with several files, it is reported by
		// file.
		if (numFiles == 1) {
			fireProgressIndeterminate("Counting number of lines in the file...", true);
		} else {
			fireProgress("Reading file: " + FileUtils.getFilenameNoExtension(filename) + "...", filenameCount, numFiles);
		}
		// Gives the total used in the per-line progress messages, at the cost of an extra pass
		// over the file.
		long numLines = FileUtils.getNumberOfLines(file);
		int lineCount = 0;
		try (BufferedReader reader = new BufferedReader(FileUtils.createUtf8Reader(file));) {
			String line;
			while ((line = reader.readLine()) != null) {
				lineCount++;
				if (numFiles == 1 && lineCount % 100 == 0) {
					fireProgress("Reading file line " + lineCount + " / " + numLines + "...", lineCount, (int) numLines);
				}
				if (line.trim().isEmpty()) {
					continue;
				}
				// Cancel is checked once per non-blank line; tweets already added stay in the
				// network.
				if (isCanceled()) {
					return;
				}

				try {
					JSONObject object = null;
					JSONArray jsonArray = null;
					// "[{...},{...}]" is parsed as an array, {"statuses":[...]} yields its array,
					// and any other object is taken as one tweet.
					if (line.startsWith("[")) {
						jsonArray = new JSONArray(line);
					} else {
						JSONObject json = new JSONObject(line);
						if (json.has("statuses")) {
							jsonArray = (JSONArray) json.get("statuses");
						} else {
							object = json;
						}
					}
					if (object != null) {
						parseTweetInto(diagnostics, object, tweetInfo, metaNetwork);
					}
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							parseTweetInto(diagnostics, jsonArray.getJSONObject(i), tweetInfo, metaNetwork);
						}
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
					if (numFiles == 1) {
						logParsingError(file.getName(), "Error on line " + lineCount + ": " + ex.getMessage());
					} else {
						logParsingError(file.getName(), "Error in file " + filename + " on line " + lineCount + ": " + ex.getMessage());
					}
				}
			}
		}
	}


	protected void parseTweetInto(Diagnostics diagnostics, JSONObject tweetObject, ITweetInfoJson tweetInfo, DynamicMetaNetwork metaNetwork) throws Exception {
		// Hook that lets a subclass unwrap the tweet from a wrapper object; returning null skips
		// the tweet.
		JSONObject jsonObject = getTwitterJsonObject(tweetObject);
		if (jsonObject != null) {
			tweetInfo.initialize(jsonObject);
			parseTweetInfo(diagnostics, metaNetwork, tweetInfo);
		}
	}

	protected JSONObject getTwitterJsonObject(JSONObject tweetObject) {
		return tweetObject;
	}

	/**
	 * Values that are empty after cleaning add nothing; a node whose nodeset type differs from the
	 * configured one causes an exception.
	 */
	private void addAttributeValue(EnumUtility.IEnumNodeset enumNodeset, IPropertyIdentity attInfo, OrgNode node, String value) throws Exception {
		value = cleanString(value);
		if (StringUtils.isEmpty(value)) {
			return;
		}

		NodesetType nodesetType = enumNodeset.getType();
		Nodeset nodeset = node.getContainer();
		if (nodeset.getNodesetType() != nodesetType) {
			throw new Exception("Cannot set the attribute for node " + node.getId() + " because the nodeset does not have the correct type = " + nodesetType);
		}
		node.addProperty(attInfo.getId(), attInfo.getType(), value);
	}


	@Override
	protected void createCustomAttributes(ITweetInfo tweetInfo, OrgNode tweetNode, OrgNode userNode) {
		JSONObject jsonObject = ((ITweetInfoJson) tweetInfo).getJsonObject();
		for (TwitterCustomAttribute customAtt : getCustomAttributes()) {
			// Attributes configured for the tweet nodeset, matched case-insensitively, go on the
			// tweet node; all others go on the user node.
			OrgNode attNode = (customAtt.nodeset.getId().equalsIgnoreCase(TwitterNodeset.TWEET.id) ? tweetNode : userNode);
			if (customAtt instanceof TwitterCustomAttributeJson) {
				TwitterCustomAttributeJson customAttributeJson = (TwitterCustomAttributeJson) customAtt;
				PropertyIdentity attInfo = new PropertyIdentity(customAttributeJson.attributeInfo);
				// Each key of the object becomes an attribute id, e.g. {"a":1,"b":"x"} adds a=1
				// and b=x; the copied attInfo is reused with its id reset per key, and nested
				// objects or arrays are skipped.
				if (customAttributeJson.keyValueIsAttributeIdAndValue) {
					JSONObject keyValuesObject = JsonPathEvaluator.getJsonObject(jsonObject, customAttributeJson.jsonField.getId());
					if (keyValuesObject != null) {
						Set<String> keys = keyValuesObject.keySet();
						for (String key : keys) {
							Object obj = keyValuesObject.get(key);
							if (obj instanceof Number || obj instanceof String || obj instanceof Boolean) {
								try {
									attInfo.setId(key);
									addAttributeValue(customAttributeJson.nodeset, attInfo, attNode, obj.toString());
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				} else {
					// Every scalar found at the path is added under the configured attribute; a
					// failure on one value is printed and the remaining values are still added.
					List<Object> values = new ArrayList<>();
					JsonPathEvaluator.getPathObjects(jsonObject, customAttributeJson.jsonField.getId(), values);
					for (Object obj : values) {
						if (obj instanceof Number || obj instanceof String || obj instanceof Boolean) {
							try {
								addAttributeValue(customAttributeJson.nodeset, customAttributeJson.attributeInfo, attNode, obj.toString());
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void createCustomNetworks(ITweetInfo tweetInfo, OrgNode tweetNode, OrgNode userNode) {
		JSONObject jsonObject = ((ITweetInfoJson) tweetInfo).getJsonObject();

		MetaMatrix metaMatrix = tweetNode.getMetaMatrix();
		for (TwitterCustomNetwork customNetworkInfo : getCustomNetworks()) {
			if (!(customNetworkInfo instanceof TwitterCustomNetworkJson)) {
				continue;
			}

			OrgNode otherNode = null;
			// Only the agent and tweet nodesets can be link sources; other custom networks are
			// skipped.
			if (customNetworkInfo.sourceNodeset == TwitterNodeset.AGENT) {
				otherNode = userNode;
			} else if (customNetworkInfo.sourceNodeset == TwitterNodeset.TWEET) {
				otherNode = tweetNode;
			}
			if (otherNode == null) {
				continue;
			}

			// The object's keys are target node ids and its values are link weights.
			JSONObject keyValuesObject = JsonPathEvaluator.getJsonObject(jsonObject, ((TwitterCustomNetworkJson) customNetworkInfo).jsonField.getId());

			Nodeset sourceNodeset = EnumUtility.getOrCreate(customNetworkInfo.sourceNodeset, metaMatrix);
			Nodeset targetNodeset = customNetworkInfo.targetNodeset.getOrCreate(metaMatrix);

			// The network is created even when the path yields no object.
			Graph graph = metaMatrix.getOrCreateNetwork(customNetworkInfo.id, sourceNodeset, targetNodeset);
			if (keyValuesObject != null) {
				Set<String> targetIds = keyValuesObject.keySet();
				for (String targetId : targetIds) {
					OrgNode targetNode = targetNodeset.getOrCreateNode(targetId);
					// For a key from keySet, has is true, so the key's own value is used; {"x":2}
					// adds 2 to the link from the source node to node x. The target node is
					// created before parsing, so it stays even when the value is not numeric.
					Object value = keyValuesObject.has(targetId) ? keyValuesObject.get(targetId) : 1;
					try {
						graph.incrementLinkValue(otherNode, targetNode, Float.parseFloat(value.toString()));
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/**
	 * Holds the fields of one tweet; initialize must run before any getter, and each call replaces
	 * the state left by the previous tweet.
	 */
	class TweetInfo implements ITweetInfoJson {
		JSONObject jsonObject;
		JSONObject user;
		JSONObject sourceStatus;
		ITweetInfoJson sourceTweetInfo;

		final TwitterLocationParser locationParser = new TwitterLocationParser();
		final Map<EnumUtility.IEnumAttribute, Object> twitterAttributeMap = new HashMap<>();

		JSONObject place;
		Double longitude, latitude;
		final List<String> hashtags = new ArrayList<>();
		final List<String> mentionIds = new ArrayList<>();
		final List<String> mentionTitles = new ArrayList<>();
		final List<String> words = new ArrayList<>();
		final List<String> urls = new ArrayList<>();
		String inReplyToStatusId;

		/**
		 * Maps each logical field to the JSON key actually read; rebuilt at each initialize.
		 */
		final EnumMap<TwitterKey, String> twitterKeyMap = new EnumMap<TwitterKey, String>(TwitterKey.class);

		boolean isQuoted = false;

		public void initialize(JSONObject jsonObject) throws Exception {
			// Runs first because the reply, URL, mention and text lookups below read key names
			// from this map.
			initializeTwitterKeyMap();

			this.jsonObject = jsonObject;
			this.user = JsonUtils.getSafeObject(jsonObject, "user");

			// get the place, geo location information
			parseLocation(jsonObject);

			// reset the hashtags, mentions, and other information that may have
			// been set previously
			hashtags.clear();
			mentionIds.clear();
			mentionTitles.clear();
			words.clear();
			urls.clear();

            // get the reply information
            this.inReplyToStatusId = JsonUtils.getSafeString(jsonObject, twitterKeyMap.get(TwitterKey.IN_REPLY_TO_STATUS_ID));

            // determine if this is a quoted tweet or a retweet
            JSONObject retweetedStatus=JsonUtils.getSafeObject(jsonObject, "retweeted_status");
            JSONObject quotedStatus=JsonUtils.getSafeObject(jsonObject, "quoted_status");
            // Reset here so a source from the previous tweet cannot carry over.
            this.sourceStatus=null;
            this.isQuoted=false;
            // When both are present, the quoted status wins over the retweeted one.
            if (quotedStatus!=null) {
                this.sourceStatus=quotedStatus;
                this.isQuoted=true;
            } else if (retweetedStatus!=null) {
                this.sourceStatus=retweetedStatus;
                this.isQuoted=false;
            }


			// get the retweet information
			if (this.sourceStatus != null) {
				// The nested TweetInfo is created once and reused for later sources.
				if (this.sourceTweetInfo == null) {
					this.sourceTweetInfo = createTweetInfoJson();
				}
				this.sourceTweetInfo.initialize(this.sourceStatus);
			}
			this.parseEntities(jsonObject);

			// remove mentions for retweet user
			if (this.sourceStatus != null && !this.isQuoted) {
				// Drops only the first mention, which the code treats as the retweeted user;
				// quotes keep all their mentions. Both lists are filled in step, so the same entry
				// leaves each.
				if (mentionIds.size() > 0) {
					mentionIds.remove(0);
				}
				if (mentionTitles.size() > 0) {
					mentionTitles.remove(0);
				}
			}
		}

		/**
		 * Loads the defaults from the enum; a subclass override calls this and then replaces
		 * single entries.
		 */
		protected void initializeTwitterKeyMap() {
			this.twitterKeyMap.clear();
			for (TwitterKey key : TwitterKey.values()) {
				this.twitterKeyMap.put(key, key.defaultJsonKey);
			}
		}

		public JSONObject getJsonObject() {
			return this.jsonObject;
		}


		protected void parseEntities(JSONObject jsonObject) {
			JSONObject entities = JsonUtils.getSafeObject(jsonObject, "entities");
			if (entities == null) return;
			this.parseHashtags(entities);
			this.parseMentions(entities);
			this.parseURLs(entities);
		}

		protected void parseURLs(JSONObject entities) {
			JSONArray urlArray = JsonUtils.getSafeArray(entities, "urls");
			if (urlArray == null) return;
			for (int i = 0; i < urlArray.length(); i++) {
				JSONObject urlObject = urlArray.getJSONObject(i);
				// expanded_url is preferred over url; an entry with neither is skipped.
				String url=this.getSafeString(urlObject, TwitterKey.EXPANDED_URL);
				if (url==null) {
					url=this.getSafeString(urlObject, TwitterKey.URL);
				}
				if (url!=null) {
					this.urls.add(url);
				}
			}
		}
		protected void parseMentions(JSONObject entities) {
			JSONArray mentionsArray = JsonUtils.getSafeArray(entities, "user_mentions");
			if (mentionsArray == null) return;
			for (int i = 0; i < mentionsArray.length(); i++) {
				JSONObject mention = mentionsArray.getJSONObject(i);
				// Uses id_str, then id, then the screen name; one entry goes into each list per
				// mention, keeping the two lists aligned by index.
				String mentionId = getId(mention);
				String mentionTitle = getSafeString(mention, TwitterKey.SCREEN_NAME);
				if (mentionId==null) {
					mentionId=mentionTitle;		// use screen name if mention Id not specified
				}
				this.mentionIds.add(mentionId);
				this.mentionTitles.add(mentionTitle);
			}
		}

		protected void parseHashtags(JSONObject entities) {
			JSONArray hashtagArray = JsonUtils.getSafeArray(entities, "hashtags");
			if (hashtagArray == null) return;
			for (int i = 0; i < hashtagArray.length(); i++) {
				JSONObject hashtag = hashtagArray.getJSONObject(i);
				// getString throws when "text" is missing, which ends this tweet through the
				// per-line catch in parseInto.
				this.hashtags.add(hashtag.getString("text"));
			}
		}

		protected void parseLocation(JSONObject jsonObject) throws JSONException {
			this.place = JsonUtils.getSafeObject(jsonObject, "place");
			// Cleared so a tweet without location keeps no coordinates from the previous tweet.
			this.longitude = null;
			this.latitude = null;

			// get the geolocation
			JSONObject geo = JsonUtils.getSafeObject(jsonObject, "geo");
			if (geo != null) {
				this.longitude = JsonUtils.getSafeDouble(geo, "longitude");
				this.latitude = JsonUtils.getSafeDouble(geo, "latitude");
			}
			// "coordinates" takes precedence over "geo" when both exist. A GeoJSON point is
			// [longitude, latitude]. For nested arrays, the first sub-array is used as the
			// point.
			JSONObject coordinates = JsonUtils.getSafeObject(jsonObject, "coordinates");
			JSONArray coords = JsonUtils.getSafeArray(coordinates, "coordinates");
			if (coords != null) {
				if (coords.get(0) instanceof JSONArray) { // nested coordinate arrays
					// E.g. [[-79.9,40.4],[-79.8,40.5]] gives longitude -79.9 and latitude 40.4.
					this.longitude = coords.getJSONArray(0).getDouble(0);
					this.latitude = coords.getJSONArray(0).getDouble(1);
				} else // point [x,y]
				{
					this.longitude = coords.getDouble(0);
					this.latitude = coords.getDouble(1);
				}
			}
			// The parser is given this TweetInfo, so it runs after place and coordinates are
			// stored; the geotag country and state steps run only when those options are on.
			try {
				// determine the place and user country
				this.locationParser.setTweetPlaceCountry(this, place);
				this.locationParser.setTweetUserCountry(this, place);

				// determine the geotag country and state
				if (isAutoCountry()) {
					this.locationParser.setTweetGeotagCountry(this);
					this.locationParser.setTweetCountry(this);
				}
				if (isAutoState()) {
					this.locationParser.setTweetGeotagState(this);
				}
			} catch (Exception ex) {

			}
		}


		public String getTweetId() {
			return this.getId(this.jsonObject);
		}

		public SimpleDateFormat getDateFormat() {
			return DATE_FORMAT;
		}


		public String getDateString() {
			return JsonUtils.getSafeString(this.jsonObject, "created_at");
		}


		public String getSenderId() {
			return this.getId(this.user);
		}

		public String getSenderTitle() {
			return this.getSafeString(this.user, TwitterKey.SCREEN_NAME);
		}


		public boolean isSenderVerified() {
			return JsonUtils.getSafeBoolean(this.user, "verified", false);
		}

		public int getSenderFollowerCount() {
			return JsonUtils.getSafeInteger(this.user, "followers_count", 0);
		}


		public boolean isRetweet() {
			return this.sourceStatus!=null && !isQuote();
		}
		public boolean isQuote() {
			return this.sourceStatus!=null && this.isQuoted;
		}

		/**
		 * Tries a number first; a string like "1,234" or "100+" is stripped to "1234" or "100" and
		 * parsed, while "1.5K" becomes "1.5", fails parseInt and gives 0.
		 */
		public int getRetweetCount() {
			try {
				return this.jsonObject.getInt("retweet_count");
			} catch (Exception ex) {
				try {
					String str=this.jsonObject.getString("retweet_count");
					str=str.replaceAll("[^0-9.]", "");
					int count=Integer.parseInt(str);
					return count;
				} catch (Exception ex2)	{
					return 0;
				}
			}
		}

		public String getRetweetId() {
			return null;
		}

		public ITweetInfo getRetweetInfo() {
			// Returns null when this tweet has no source, even though the reused nested TweetInfo
			// still exists.
			return (this.sourceStatus == null ? null : this.sourceTweetInfo);
		}


		public String getTweetMessage() {
			// Reads full_text (or the key a subclass maps to), then falls back to "text".
			String str=this.getSafeString(this.jsonObject, TwitterKey.TWEET_TEXT);
			if (str==null) {
				str=JsonUtils.getSafeString(this.jsonObject, "text");
			}
			return str;
		}


		public String getTweetMessageLanguage() {
			return JsonUtils.getSafeString(this.jsonObject, "lang");
		}


		public Double getLatitude() {
			return this.latitude;
		}


		public Double getLongitude() {
			return this.longitude;
		}

		/**
		 * Comes from the place object set by parseLocation; the JsonUtils helper is given null
		 * when no place exists.
		 */
		public String getLocationTitle() {
			return JsonUtils.getSafeString(this.place, "full_name");
		}


		public boolean isGeotagged() {
			return (getLongitude() != null && getLatitude() != null);
		}


		public List<String> getHashtags() {
			return this.hashtags;
		}


		public List<String> getMentionIds() {
			return this.mentionIds;
		}


		public List<String> getMentionTitles() {
			return this.mentionTitles;
		}


		public List<String> getWords() {
			return this.words;
		}


		public List<String> getUrls() {
			return this.urls;
		}


		public String getSenderUrl() {
			return this.getSafeString(this.user, TwitterKey.URL);
		}


		public String getSenderLocation() {
			return JsonUtils.getSafeString(this.user, "location");
		}

		/**
		 * id_str is checked before id.
		 */
		protected String getId(JSONObject jsonObject) {
			String id = null;
			if ((id = JsonUtils.getSafeString(jsonObject, "id_str")) != null) {
				return id;
			}
			if ((id = JsonUtils.getSafeString(jsonObject, "id")) != null) {
				return id;
			}
			return null;
		}

		public Map<EnumUtility.IEnumAttribute, Object> getTwitterAttributeValues() {
			return this.twitterAttributeMap;
		}

		public String getInReplyToId() {
			return this.inReplyToStatusId;
		}

        public String getTweetSource() {
            String str=this.getSafeString(this.jsonObject, TwitterKey.SOURCE);
            if (StringUtils.isEmpty(str)) {
                return null;
            }
            // strip the surrounding anchor tag
            if (str.endsWith("</a>")) {
                // For "<a href=\"...\">Web Client</a>", end points at "</a>", the last '>' before
                // it closes the opening tag, and the result is "Web Client".
                int end=str.length()-4;
                int start=str.lastIndexOf('>',end);
                str=str.substring(start+1, end);
            }
            return str;
        }

		/**
		 * Reads through the key map, so a subclass that renames a key changes what this returns.
		 */
		protected String getSafeString(JSONObject jsonObject, TwitterKey key) {
			return JsonUtils.getSafeString(jsonObject, this.twitterKeyMap.get(key));
		}
	}


	/**
	 * Logical names of the tweet fields whose JSON keys can be renamed, each with its default key.
	 */
	protected enum TwitterKey {
		IN_REPLY_TO_SCREEN_NAME("in_reply_to_screen_name"),
		IN_REPLY_TO_STATUS_ID("in_reply_to_status_id"),
		IN_REPLY_TO_USER_ID("in_reply_to_user_id"),
		EXPANDED_URL("expanded_url"),
		URL("url"),
		SCREEN_NAME("screen_name"),
		SOURCE("source"),
		TWEET_TEXT("full_text")
		;

		final String defaultJsonKey;
		TwitterKey(String defaultJsonKey) {
			this.defaultJsonKey=defaultJsonKey;
		}
	}
}
