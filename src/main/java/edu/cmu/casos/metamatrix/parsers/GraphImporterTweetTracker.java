package edu.cmu.casos.metamatrix.parsers;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Grapher to aid in the import of Tweet Tracker data.
 */
public class GraphImporterTweetTracker extends AbstractGraphImporterTwitter {
	
	/**
	 * One shared SimpleDateFormat instance; SimpleDateFormat keeps mutable state, so concurrent
	 * parses through it are not thread-safe.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/* (non-Javadoc)
	 * @see edu.cmu.casos.metamatrix.parsers.AbstractGraphImporterTwitter#read(java.lang.String[])
	 */
	@Override
	public void read(String...filePaths) throws Exception {
		// Each file becomes its own DynamicMetaNetwork result, unlike the JSON importers which
		// merge all files into one.
		for (String filePath : filePaths) {
			addResult(parse(filePath));
		}
	}
	
	private DynamicMetaNetwork parse(String filePath) throws Exception {
		// The extension is stripped twice, so a name like "tweets.info.tsv" yields "tweets".
		DynamicMetaNetwork dynamicMetaNetwork = new DynamicMetaNetwork(FileUtils.getFilenameNoExtension(FileUtils.getFilenameNoExtension(filePath)));
		dynamicMetaNetwork.setMetaMatrixEmulation(false);
		// Tweet and anonymizer maps are cleared per file, so ids from one file never link to nodes
		// of another.
		tweetNodeMap.clear();
		agentAnonymizerMap.clear();
		parse(dynamicMetaNetwork, filePath);
		if (isCreateEmptyIntermediaryKeyframes()) {
			createIntermediaryKeyframes(dynamicMetaNetwork, getAggregationParameters());
		}
		
		// Every keyframe, including empty intermediary ones created above, gets the chunk period
		// property.
		final String chunkTimePeriod = getChunkTimePeriod();
		for (MetaMatrix m : dynamicMetaNetwork.getKeyframeList()) {
			m.addProperty("chunkTimePeriod", IPropertyIdentity.Type.CATEGORY_TEXT.getTagName(), chunkTimePeriod);
		}
		return dynamicMetaNetwork;
	}
	
	private void parse(DynamicMetaNetwork dynamicMetaNetwork, String filePath) throws Exception {
		CSVReader csvReader = null;
		// Starts at 2 because the header line has already been consumed when the first data line
		// is counted.
		int curLine = 2;
		try {
			csvReader = createCSVReader(new File(filePath));
			String [] lineValues = csvReader.readNext();
			// The first line must have exactly as many columns as InfoColumn; its content is
			// otherwise ignored.
			int infoLength = InfoColumn.values().length;
			if (lineValues.length != infoLength) {
				throw new Exception("The Info file has " + lineValues.length + " columns, but " + infoLength + " were expected.");
			}
			boolean readingInfo = true;
			lineValues = csvReader.readNext();
			// Layout is: info header, info rows, then a row of a different width that ends the
			// info section.
			while (lineValues != null) {
				if (readingInfo) {
					// The first row whose width differs from the info width switches to link mode;
					// that row itself is dropped as a label line.
					if (lineValues.length != infoLength) {
						// End of info section
						readingInfo = false;
						lineValues = csvReader.readNext(); // skip column labels line
						curLine++;
						continue;
					}
				}
				// The row that ended the info section is skipped above; rows after it are parsed
				// as link lines.
				if (readingInfo) {
					// Info Line
					parseInfoLine(dynamicMetaNetwork, lineValues);
				} else {
					// Link Line
					parseLinkLine(dynamicMetaNetwork, lineValues);
				}
				lineValues = csvReader.readNext();
				// curLine is also advanced for the skipped label line, so error line numbers after
				// it stay in step.
				curLine++;
			}
		} catch (Exception e) {
			// Any failure aborts the whole file; only the message is kept, the original stack
			// trace is lost.
			throw new Exception("Error parsing Info file at line " + curLine + ": " + e.getMessage());
		} finally {
			if ( csvReader != null ) {
				csvReader.close();
			}
		}
	}
	
	/**
	 * Adds one tweet, its sender agent, an optional retweet edge and an optional location to the
	 * keyframe for the tweet's date.
	 */
	private void parseInfoLine(DynamicMetaNetwork dynamicMetaNetwork, final String [] lineValues) throws Exception {
		final int infoLength = InfoColumn.values().length;
		if (lineValues.length != infoLength) {
			throw new Exception("The Info file has " + lineValues.length + " columns, but " + infoLength + " were expected.");
		}
		
		final String tweetDateStr = lineValues[InfoColumn.DATE.ordinal()];
		// Without aggregation chunkDate stays null and all tweets land in a single "Combined"
		// keyframe.
		Date chunkDate = null;
		if (isAggregate()) {
			chunkDate = parseDate(DATE_FORMAT, tweetDateStr, getAggregationParameters());
		}

		// Keyframes are looked up by chunk date, so tweets in the same chunk share one MetaMatrix.
		MetaMatrix frameMetaMatrix = dynamicMetaNetwork.getKeyframeMetaNetwork(chunkDate);
		if (frameMetaMatrix == null) {
			String dateTxt = "Combined";
			if ( chunkDate != null ) {
				dateTxt = getDateFormatter().format(chunkDate);
			}
			frameMetaMatrix = new MetaMatrix(dateTxt);
			frameMetaMatrix.setDate(chunkDate);
			dynamicMetaNetwork.addKeyframe(frameMetaMatrix);
		}
		
		// Create Tweet Node
		Nodeset tweetNodeset = NodeClass.TWEET.getOrCreate(frameMetaMatrix);
		final String tweetId = lineValues[InfoColumn.TWEET_ID.ordinal()];
		OrgNode tweetNode = getOrCreateTweetNode(tweetNodeset, tweetId);
		
		Attribute.DATE.addValue(tweetNode, lineValues[InfoColumn.DATE.ordinal()]);
		// Create Tweet Sender Agent Node and connect
		
		final String senderId = lineValues[InfoColumn.SENDER_ID.ordinal()];
		// Agent nodes are keyed by the anonymized id, so the same sender maps to the same node
		// across rows.
		final String senderIdAnonymous = getOrCreateAnonymousAgentId(senderId);
		
		Nodeset agentNodeset = NodeClass.AGENT.getOrCreate(frameMetaMatrix);
		OrgNode senderAgent = agentNodeset.getOrCreateNode(senderIdAnonymous);
		// Any text other than a case-insensitive "true" counts as unverified.
		final boolean senderIsVerified = Boolean.parseBoolean(lineValues[InfoColumn.SENDER_IS_VERIFIED.ordinal()]);
		if (senderIsVerified) {
			Attribute.IS_VERIFIED.addValue(senderAgent, "1");
		}
		
		// Save Sender followers so we keep only the maximum value encountered.
		Attribute.NUMBER_FOLLOWERS.replaceValueWithMaximum(senderAgent, lineValues[InfoColumn.SENDER_FOLLOWER_COUNT.ordinal()]);
		
		// Edge direction is sender to tweet.
		Network.SENDER.createEdge(frameMetaMatrix, senderAgent, tweetNode);
		
		// Save Tweet info for linking
		tweetSenderMap.put(tweetNode, senderAgent);

		// Is Retweet
		final String retweetId = lineValues[InfoColumn.RETWEET_ID.ordinal()];
		// An empty retweet column means an original tweet.
		final boolean isRetweet = (retweetId != null && retweetId.isEmpty() == false);
		if (isRetweet) {
			Attribute.IS_RETWEET.addValue(tweetNode, "1");
			// Create Retweet Node and connect tweet to Retweet
			OrgNode retweetNode = getOrCreateTweetNode(tweetNodeset, retweetId);
			Network.RETWEETED_BY.createEdge(frameMetaMatrix, retweetNode, tweetNode);
			
			if (isCreateDerivedAgentRetweetedByNetwork()) {
				// The original sender is only known if the retweeted tweet's info row appeared
				// earlier in the file; otherwise no derived edge is made.
				OrgNode retweetSender = tweetSenderMap.get(retweetNode);
				if (retweetSender != null) {
					//if we know who the original tweeter is, make the edge flow out of him
					Network.DERIVED_AA_RETWEETED_BY.incrementEdge(frameMetaMatrix, retweetSender, senderAgent);
				}
			}
			
		}
		
		if (isStoreTweetText()) {
			final String tweetTxt = lineValues[InfoColumn.TWEET_TEXT.ordinal()];
			Attribute.MESSAGE.addValue(tweetNode, tweetTxt);
		}
		
		// Parse Latitude/Longitude data
		String lat = lineValues[InfoColumn.LATITUDE.ordinal()];
		String lon = lineValues[InfoColumn.LONGITUDE.ordinal()];
		// Both coordinates must be present; a lone latitude or longitude is ignored.
		if ( !lat.isEmpty() && !lon.isEmpty() ) {
			// Normalize counts at 6 decimals by trimming lat/lon doubles:
			lat = getLatLonString(lat);
			lon = getLatLonString(lon);
			// The location id is built from the trimmed values, so points equal to six decimals
			// merge into one node.
			String locationId = "Lat: " + lat + ", Lon: " + lon;
			// Create Location Node and connect.
			Nodeset locationNodeSet =  NodeClass.LOCATION.getOrCreate(frameMetaMatrix);
			OrgNode locationNode = locationNodeSet.getOrCreateNode(locationId);
			Attribute.LATITUDE.addValue(locationNode, lat);
			Attribute.LONGITUDE.addValue(locationNode, lon);
			
			Network.TWEET_LOCATION.createEdge(frameMetaMatrix, tweetNode, locationNode);
		}
	}
	
	private void parseLinkLine(DynamicMetaNetwork dynamicMetaNetwork, String [] lineValues) throws Exception {
		final int linkLength = LinkColumn.values().length;
		if (lineValues.length != linkLength) {
			throw new Exception("The link line has " + lineValues.length + " columns, but " + linkLength + " were expected.");
		}
		
		// Link rows reach tweets only through tweetNodeMap, so their info row must come before
		// them.
		OrgNode tweetNode = tweetNodeMap.get(lineValues[LinkColumn.TWEET_ID.ordinal()]);
		if (tweetNode == null) {
			/*
			 * The link line might refer to a Tweet for which no node was created;
			 * such lines are skipped.
			 */
			return;
		}
		
		// Targets are attached in the keyframe of the tweet itself, not one chosen from the link
		// row.
		MetaMatrix frameMetaMatrix = tweetNode.getMetaMatrix();
		NodesetType targetClass = NodesetType.parse(lineValues[LinkColumn.TARGET_CLASS.ordinal()]);
		final String targetId = lineValues[LinkColumn.TARGET_ID.ordinal()];
		if (targetClass == NodesetType.Agent) {
			// Create agent node and connect to tweet node
			final String targetIdAnonymous = getOrCreateAnonymousAgentId(targetId);
			Nodeset agentNodeset = NodeClass.AGENT.getOrCreate(frameMetaMatrix);
			OrgNode agentTargetNode = agentNodeset.getOrCreateNode(targetIdAnonymous);
			Network.MENTIONS.createEdge(frameMetaMatrix, tweetNode, agentTargetNode);
		} else if (targetClass == NodesetType.Knowledge) {
			// Create hashtag node and connect to tweet node
			Nodeset knowledgeNodeSet =  NodeClass.HASHTAG.getOrCreate(frameMetaMatrix);
			OrgNode kNode = knowledgeNodeSet.getOrCreateNode(targetId);
			Network.HASH_TAG.createEdge(frameMetaMatrix, tweetNode, kNode);
		} else {
			// Any class other than Agent or Knowledge aborts parsing of the file.
			throw new Exception("Unrecognized Target Class in link file: " + targetClass);
		}
	}
	
	/**
	 * Truncates rather than rounds: "40.12345678" becomes "40.123456"; values without a dot are
	 * returned unchanged.
	 */
	private String getLatLonString(String input) {
		String rval = input;
		if (rval != null) {
			// Trim values to six decimal places
			int index = rval.indexOf('.');
			if (index >= 0) {
				rval = rval.substring(0, Math.min(rval.length(), index + 7));
			}
		}
		return rval;
	}
	
	private CSVReader createCSVReader(File inputFile) throws Exception {
	    CharsetDecoder utf8Decoder = StandardCharsets.UTF_8.newDecoder();
	    // Bad byte sequences are dropped silently instead of raising an error.
	    utf8Decoder.onMalformedInput(CodingErrorAction.IGNORE);
	    utf8Decoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
	    InputStreamReader utf8Reader = new InputStreamReader(new FileInputStream(inputFile), utf8Decoder);
	    // Tab-separated with quote char 0, so quote characters in tweet text are kept as ordinary
	    // text.
	    return new CSVReader(utf8Reader, '\t', (char)0);
	}
	
	/**
	 * Column order of link rows; ordinals are used as indexes, so order must match the file.
	 */
	private static enum LinkColumn {
		TWEET_ID,
		TARGET_CLASS,
		TARGET_ID;
	}
	/**
	 * Column order of info rows; ordinals index the row, and the count sets the expected width.
	 */
	private static enum InfoColumn {
		TWEET_ID,
		RETWEET_ID,
		DATE,
		LATITUDE,
		LONGITUDE,
		TWEET_TEXT,
		SENDER_ID,
		SENDER_IS_VERIFIED,
		SENDER_FOLLOWER_COUNT;
	}

	
}
