package edu.cmu.casos.metamatrix.parsers.twitter;

import edu.cmu.casos.OraUI.mainview.algebraTool.MatrixAlgebraController;
import edu.cmu.casos.OraUI.mainview.algebraTool.MatrixOperation;
import edu.cmu.casos.util.Pair;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.parsers.GraphImporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Abstract class which provides the utility methods for writing a
 * twitter parser. 
 */
public abstract class AbstractGraphImporterTwitter extends GraphImporter {
	/**
	 * Type of twitter data
	 */
	public abstract TwitterFormat getTwitterFormat();	
	public void setFilenamesParsed(String[] filenames) {
		parsedFilenames.clear();
		for (String filename : filenames) {
			parsedFilenames.add(filename);
		}
	}
	
	public boolean isAnonymizeTweeters() {
		return anonymizeTweeters;
	}
	public void setAnonymizeTweeters(boolean anonymizeTweeters) {
		this.anonymizeTweeters = anonymizeTweeters;
	}
	public boolean isStoreTweetText() {
		return storeTweetText;
	}
	public void setStoreTweetText(boolean storeTweets) {
		this.storeTweetText = storeTweets;
	}
	public void setAggregate(boolean aggregate) {
		this.aggregate = aggregate;
	}
	public boolean isAggregate() {
		return aggregate;
	}
	public void setAggregationParameters(AggregationAlgorithm.DateParameters parameters) {
		this.aggregationParameters = parameters;
	}
	public AggregationAlgorithm.DateParameters getAggregationParameters() {
		return aggregationParameters;
	}
	public SimpleDateFormat getDateFormatter() {
		return dateFormatter;
	}
	public void setDateFormatter(SimpleDateFormat dateFormatter) {
		this.dateFormatter = dateFormatter;
	}
	public boolean isCreateEmptyIntermediaryKeyframes() {
		return createEmptyIntermediaryKeyframes;
	}

	public void setCreateEmptyIntermediaryKeyframes(boolean createEmptyIntermediaryKeyframes) {
		this.createEmptyIntermediaryKeyframes = createEmptyIntermediaryKeyframes;
	}

	public boolean isAddRetweetedNodesToCreationTimePeriod() {
		return true;
	}
	public boolean isAddRetweetedNodesToCurrentTimePeriod() {
		return true;
	}
	public boolean isCreateDerivedAgentMentionedByNetwork() {
		return createDerivedAgentMentionedByNetwork;
	}

	public void setCreateDerivedAgentMentionedByNetwork(
			boolean createDerivedAgentMentionedByNetwork) {
		this.createDerivedAgentMentionedByNetwork = createDerivedAgentMentionedByNetwork;
	}

	public boolean isCreateDerivedAgentCommonHashtagsNetwork() {
		return createDerivedAgentCommonHashtagsNetwork;
	}

	public void setCreateDerivedAgentCommonHashtagsNetwork(
			boolean createDerivedAgentCommonHashtagsNetwork) {
		this.createDerivedAgentCommonHashtagsNetwork = createDerivedAgentCommonHashtagsNetwork;
	}

	public boolean isCreateDerivedAgentRetweetedByNetwork() {
		return createDerivedAgentRetweetedByNetwork;
	}

	public void setCreateDerivedAgentRetweetedByNetwork(
			boolean createDerivedAgentRetweetedByNetwork) {
		this.createDerivedAgentRetweetedByNetwork = createDerivedAgentRetweetedByNetwork;
	}

	public boolean isCreateDerivedAgentHashtagNetwork() {
		return createDerivedAgentHashtagNetwork;
	}

	public void setCreateDerivedAgentHashtagNetwork(
			boolean createDerivedAgentHashtagNetwork) {
		this.createDerivedAgentHashtagNetwork = createDerivedAgentHashtagNetwork;
	}
	

	/**
	 * Create a dynamic meta-network by reading from a list of data files. This 
	 * method sets the state of this object, so that the data files that were
	 * read can be reported at a later time.
	 */
	@Override
	public void read(String... filenames) throws Exception {
		setFilenamesParsed(filenames);		
		//disable logging
		Logger.getRootLogger().setLevel(Level.OFF);		
		final DynamicMetaNetwork network = createDynamicMetaNetwork();
		for (String filename : filenames) {
			parseInto(filename, network);
		}
		finishParsing(network);		
		addResult(network);
	}
	

	/**
	 * Abstract method for reading 1 file into the given dynamic network.
	 * @param filename
	 * @param network
	 */
	abstract protected void parseInto(String filename, DynamicMetaNetwork network) throws Exception;
	
	public Diagnostics getDiagnostics() {
		return diagnostics;
	}

	/**
	 * Add a tweet to the meta-network. 
	 * @param dynamicMetaNetwork
	 * @param parsedData
	 */
	protected void parseTweetInfo(DynamicMetaNetwork dynamicMetaNetwork, ITweetInfo parsedData) throws Exception {
		this.diagnostics.incrementNumberOfTweetsParsed();
		
		// Get the tweet parameters
		final Date date = parseTweetDate(parsedData.getDateFormat(), parsedData.getDateString());
		final Date metaDate = this.isAggregate() ? this.aggregateTweetDate(date, this.getAggregationParameters()) : null;

		// Create the new tweets 
		final OrgNode tweetNode = this.getOrCreateTweetInfoNode(dynamicMetaNetwork, metaDate, parsedData);
		TwitterAttribute.TWEET_COUNT.incrementValue(this.senderNode);	
		
		// Set the retweet 
		OrgNode retweetedNode = null;
		if (parsedData.isRetweet()) {
			final ITweetInfo retweetInfo = parsedData.getRetweetInfo();
			if (retweetInfo != null) {
				// Create retweets in creation time and/or current time period. This method of creating retweets
				// will create a link between the retweet and a tweet that is given in full (original) form of the 
				// retweet. It assumes that every retweet node has info
				if (this.isAddRetweetedNodesToCreationTimePeriod()) {
					final OrgNode retweet = this.getOrCreateTweetInfoNode(dynamicMetaNetwork, retweetInfo); 
					if (Objects.equals(metaDate, retweet.getMetaMatrix().getDate())) {
						retweetedNode = retweet;
						TwitterAttribute.TWEET_COUNT.incrementValue(this.senderNode);
					}
				}
				if (this.isAddRetweetedNodesToCurrentTimePeriod() && retweetedNode == null) {
					retweetedNode = this.getOrCreateTweetInfoNode(dynamicMetaNetwork, metaDate, retweetInfo);
				}
			}
			else if (this.isAddRetweetedNodesToCurrentTimePeriod()) {
				final String retweetId = parsedData.getRetweetId();
				if (retweetId != null && !retweetId.isEmpty()) {
					retweetedNode = tweetNode.getContainer().getOrCreateNode(retweetId);
				}
		}			
		}
	
		// Create the retweet edge to the retweeted node if it exists
		if (retweetedNode != null) {
			final MetaMatrix tweetTimePeriod = tweetNode.getMetaMatrix();
			final MetaMatrix retweetedTimePeriod = retweetedNode.getMetaMatrix();

			TwitterNetwork.TWEET_RETWEETED_BY.createEdge(tweetTimePeriod, retweetedNode, tweetNode);
			if (!Objects.equals(metaDate, retweetedTimePeriod.getDate())) {
				this.diagnostics.incrementNumberOfRetweetsFromDifferentTimePeriod();
			}
		}

		// Add the remaining annotations to the tweet node (hashtags and mentions)
		this.createHashtags(parsedData, tweetNode);
		this.createMentions(parsedData, tweetNode);
	}
	
	private void createHashtags(ITweetInfo parsedData, OrgNode tweetNode) throws Exception {
		final MetaMatrix network = tweetNode.getMetaMatrix();

		// Add all the hashtags
		final List<String> hashTags = parsedData.getHashtags();
		if (hashTags != null && !hashTags.isEmpty()) {
			final Nodeset hashTagNodeset = TwitterNodeClass.HASHTAG.getOrCreate(tweetNode.getMetaMatrix());
			for (String hashTag : hashTags) {
				final OrgNode hashTagNode = hashTagNodeset.getOrCreateNode(hashTag);
				TwitterNetwork.HASH_TAG.createEdge(network, tweetNode, hashTagNode);
			}
		}		
	}
	private void createMentions(ITweetInfo parsedData, OrgNode tweetNode) throws Exception {
		final MetaMatrix network = tweetNode.getMetaMatrix();
		
		// Add mentioned users (with title if it exists)
		final List<String> mentionedIds = parsedData.getMentionIds();
		final List<String> mentionedTitles = parsedData.getMentionTitles();
		if (mentionedIds != null && !mentionedIds.isEmpty()) {
			if (mentionedTitles != null && (mentionedIds.size() != mentionedTitles.size())) {
				throw new Exception("The number of mention IDs differs from the number of mention titles.");
			}
			final Nodeset mentionedNodeset = TwitterNodeClass.AGENT.getOrCreate(network);
			for (int i = 0; i < mentionedIds.size(); ++i) {
				String mentionId = mentionedIds.get(i);
				String mentionTitle = (mentionedTitles != null) ? mentionedTitles.get(i) : null;
				OrgNode mentionedNode = mentionedNodeset.getOrCreateNode(this.getOrCreateAnonymousAgentId(mentionId));	
				if (!this.isAnonymizeTweeters()) {
					mentionedNode.setTitle(mentionTitle);
				}
				TwitterNetwork.MENTIONS.createEdge(network, tweetNode, mentionedNode);
			}
		}
	}
	
	/**
	 * Add the given link to the meta-network.
	 * @param dynamicNetwork
	 * @param link
	 */
	protected void parseTweetLink(DynamicMetaNetwork dynamicNetwork, ITweetLink link) throws Exception {
		// Get the tweet node and time period
		final OrgNode tweetNode = this.tweetNodeMap.get(link.getTweetId());
		if (tweetNode == null) {
			// Do not need to parse a link that was not created from parsing this tweet node
			return;
		}
		final MetaMatrix tweetTimePeriod = tweetNode.getMetaMatrix();
		
		// If the link is new.
		final NodesetType linkNodesetType = link.getTargetType();
		final String linkNodeId = link.getTargetId();
		final String linkNodeTitle = link.getTargetTitle();
		if (linkNodesetType == NodesetType.Agent) {
			// Create the mentioned node in the time period of the reference (most commonly it will be
			// a self-reference)
			final String anonId = this.getOrCreateAnonymousAgentId(linkNodeId);
			final Nodeset nodeset = TwitterNodeClass.AGENT.getOrCreate(tweetTimePeriod);
			final OrgNode node = nodeset.getOrCreateNode(anonId);
			if (!this.isAnonymizeTweeters()) {
				node.setTitle(linkNodeTitle);
			}
			
			// Add mentioned user link
			TwitterNetwork.MENTIONS.createEdge(tweetTimePeriod, tweetNode, node);
		}
		else if (linkNodesetType == NodesetType.Knowledge) {
			// Add hash tag
			final Nodeset nodeset = TwitterNodeClass.HASHTAG.getOrCreate(tweetTimePeriod);
			final OrgNode node = nodeset.getOrCreateNode(linkNodeId);
			TwitterNetwork.HASH_TAG.createEdge(tweetTimePeriod, tweetNode, node);
		}
	}
	/**
	 * Map of tweetId = tweetNode where the tweet node is in the dynamic network. 
	 * This is a convenience map for quickly finding tweet nodes when attaching
	 * tweet links (e.g. add hashtags after parsing a tweet)
	 */
	private final Map<String, OrgNode> tweetNodeMap = new HashMap<String, OrgNode>();
	private OrgNode getOrCreateTweetNode(Nodeset tweetNodeset, String id) {
		final OrgNode node = tweetNodeset.getOrCreateNode(id);
		this.tweetNodeMap.put(node.getId(), node);
		return node;
	}
	
	private final Map<String, String> agentAnonymizerMap = new HashMap<String, String>();
	private String getOrCreateAnonymousAgentId(String id) {
		if (!this.isAnonymizeTweeters()) {
			return id;
		}
		final String formattedId = id.trim().toLowerCase();
		String anonId = this.agentAnonymizerMap.get(formattedId);
		if (anonId == null) {
			anonId = String.valueOf(this.agentAnonymizerMap.size() + 1);
			this.agentAnonymizerMap.put(formattedId, anonId);
		}
		return anonId;
	}
	
	private Date parseTweetDate(SimpleDateFormat dateFormat, String dateString) throws ParseException {
		Date tweetDate = null;
		if (dateString == null) {
			tweetDate = null;
		}
		else if (dateFormat == null) {
			try {
				tweetDate = new Date(Long.parseLong(dateString)); 
			}
			catch(Exception e) {
				tweetDate = null;
			}
		}
		else {
			tweetDate = dateFormat.parse(dateString);
		}
		return tweetDate;
	}
	
	
	/**
	 * Return the date of the meta-matrix that this tweet date belongs to according to the given aggregation parameters.
	 * @param tweetDate
	 * @param dateParameters
	 */
	private Date aggregateTweetDate(Date tweetDate, AggregationAlgorithm.DateParameters dateParameters) throws ParseException {
		if (tweetDate == null) {
			return null;
		}
		Date aggregatedDate = MetaDateUtils.createStartDate(tweetDate, dateParameters.getAggregationOption(), dateParameters.getAggregationAmount());
		Date lastAggregatedDate = aggregatedDate;
		if (dateParameters.getAggregationAmount() > 1) {
			while (!tweetDate.before(aggregatedDate)) {
				lastAggregatedDate = aggregatedDate;
				aggregatedDate = MetaDateUtils.incrementDate(aggregatedDate, dateParameters.getAggregationOption(), dateParameters.getAggregationAmount());
			}
		}
		return lastAggregatedDate;
	}
	
	/**
	 * Create empty keyframes for the time periods between the first and last keyframes that were created
	 * when parsing the tweets. This is so that the user can scroll from the first keyframe created to the last keyframe
	 * of data.
	 * @param network
	 * @param dateParameters
	 */
	private void createIntermediaryKeyframes(DynamicMetaNetwork network, AggregationAlgorithm.DateParameters dateParameters) {
		SimpleDateFormat dateFormatter = this.getDateFormatter();
		Date date = network.getFirstDate();
		if (date == null) {
			return;
		}
		while (date.before(network.getLastDate())) {
			date = MetaDateUtils.incrementDate(date, dateParameters.getAggregationOption(), dateParameters.getAggregationAmount());
			MetaMatrix mmx = network.getKeyframeMetaNetwork(date);
			if (mmx == null) {
				mmx = new MetaMatrix(dateFormatter.format(date));
				mmx.setDate(date);
				network.addKeyframe(mmx);
			}
		}
	}	
	
	/**
	 * Initialize the meta-network that the data will be parsed into.
	 */
	private DynamicMetaNetwork createDynamicMetaNetwork() {
		final DynamicMetaNetwork network = new DynamicMetaNetwork(getDynamicMetaMatrixId());
		network.setMetaMatrixEmulation(!this.isAggregate());
		this.tweetNodeMap.clear();
		this.agentAnonymizerMap.clear();
		this.diagnostics.clear();
		return network;
	}
	
	/**
	 * Get/Create the tweet node in the meta-network (will automatically add the tweet node to the network if needed).
	 * This is mainly used for retweets that may need to be stored in tweet nodes that may be found in other
	 * time periods of the meta-network.
	 * @param network
	 * @param parsedData
	 * @throws Exception 
	 */
	private OrgNode getOrCreateTweetInfoNode(DynamicMetaNetwork network, ITweetInfo parsedData) throws Exception {
		final Date date = parseTweetDate(parsedData.getDateFormat(), parsedData.getDateString());
		final Date metaDate = this.isAggregate() ? this.aggregateTweetDate(date, this.getAggregationParameters()) : null;	
		return this.getOrCreateTweetInfoNode(network, metaDate, parsedData);
	}

	
	private OrgNode senderNode;

	/**
	 * Get/Create the tweet node in the keyframe of the given date, along with its sender, attributes and location.
	 * @param network
	 * @param metaDate
	 * @param parsedData
	 * @throws Exception 
	 */
	private OrgNode getOrCreateTweetInfoNode(DynamicMetaNetwork network, Date metaDate, ITweetInfo parsedData) throws Exception {
		// Get the time period of the meta-matrix to store the tweet in
		final Date tweetDate = parseTweetDate(parsedData.getDateFormat(), parsedData.getDateString());
		this.diagnostics.addDate(tweetDate);
		MetaMatrix network2 = network.getKeyframeMetaNetwork(metaDate);
		if (network2 == null) {
			network2 = new MetaMatrix((metaDate == null) ? this.getDynamicMetaMatrixId() : this.getDateFormatter().format(metaDate));
			network2.setDate(metaDate);
			network.addKeyframe(network2);
		}
		final MetaMatrix tweetTimePeriod = network2;
		
		// Add the tweets to the network
		final Nodeset tweetNodeSet = TwitterNodeClass.TWEET.getOrCreate(tweetTimePeriod);
		final OrgNode tweetNode = this.getOrCreateTweetNode(tweetNodeSet, parsedData.getTweetId());
		if (tweetDate != null) {
			TwitterAttribute.DATE.addValue(tweetNode, OUTPUT_DATE_FORMAT.format(tweetDate));
		}

		final String anonId = this.getOrCreateAnonymousAgentId(parsedData.getSenderId());
		final Nodeset senderNodeset = TwitterNodeClass.AGENT.getOrCreate(tweetTimePeriod);		
		this.senderNode = senderNodeset.getOrCreateNode(anonId);	
		if (!this.isAnonymizeTweeters()) {
			this.senderNode.setTitle(parsedData.getSenderTitle());
		}
		
		if (parsedData.isSenderVerified()) {
			TwitterAttribute.IS_VERIFIED.addValue(this.senderNode, "1");
		}
		TwitterAttribute.NUMBER_FOLLOWERS.replaceValueWithMaximum(this.senderNode, parsedData.getSenderFollowerCount());
		
		if (parsedData.isRetweet()) {
			TwitterAttribute.IS_RETWEET.addValue(tweetNode, "1");
		}

		if (parsedData.getRetweetCount() > 0) {
			TwitterAttribute.RETWEET_COUNT.replaceValueWithMaximum(tweetNode, parsedData.getRetweetCount());
		}
		TwitterNetwork.SENDER.createEdge(tweetTimePeriod, this.senderNode, tweetNode); 
		
		// Store the message text if enabled, with unicode outliers removed
		if (this.isStoreTweetText()) {
			final String message = parsedData.getTweetMessage();
			if (message != null) {
				final String nonOutlierMessage = this.tweetMessageUnicodeOutliers.matcher(message.trim()).replaceAll("");
				TwitterAttribute.MESSAGE.addValue(tweetNode, nonOutlierMessage);
			}
		}
		
		// Add any locations attached to this node
		// Title can be null for other twitter formats. 
		String lat = parsedData.getLatitudeString();
		String lon = parsedData.getLongitudeString();
		if (lat != null && lon != null) {
			String locationNodeId = "Lat: " + lat + ", Lon: " + lon;
			String locationTitle = parsedData.getLocationTitle();
			Nodeset locationNodeset = TwitterNodeClass.LOCATION.getOrCreate(tweetTimePeriod);
			final OrgNode locationNode = locationNodeset.getOrCreateNode(locationNodeId, locationTitle);
			TwitterAttribute.LATITUDE.addValue(locationNode, lat);
			TwitterAttribute.LONGITUDE.addValue(locationNode, lon);
			TwitterNetwork.TWEET_LOCATION.createEdge(tweetTimePeriod, tweetNode, locationNode);
		}
		
		return tweetNode;
	}
	
	private String getLocationNodeId(String lat, String lon) {
		String locationNodeId = lat + ", " + lon;  
		try {
			double latd = Double.valueOf(lat); 
			double lond = Double.valueOf(lon); 
			
			locationNodeId = String.format("LAT: %.5f", latd);
			locationNodeId += ", ";
			locationNodeId += String.format("LON: %.5f", lond);
		}
		catch(NumberFormatException e) {}
		return locationNodeId;
	}
	/**
	 * Add the derived graphs and, if enabled, the empty intermediary keyframes, then store the
	 * import meta-data in each time period.
	 * @param network
	 */
	private void finishParsing(DynamicMetaNetwork network) {
		this.createDerivedGraphs(network);
		if (this.isCreateEmptyIntermediaryKeyframes()) {
			this.createIntermediaryKeyframes(network, this.getAggregationParameters());
		}
		
		// Add meta data to each keyframe 
		final String parsedFileString = this.getParsedFilenamesString();
		final String aggregatedIntervalString = this.getAggregationPeriodString();
		final String twitterFormatString = this.getTwitterFormat().toString();
		final String firstTweetDateString = this.diagnostics.earliestDate == null ? "" : OUTPUT_DATE_FORMAT.format(this.diagnostics.earliestDate);
		final String lastTweetDateString = this.diagnostics.latestDate == null ? "" : OUTPUT_DATE_FORMAT.format(this.diagnostics.latestDate);
		try { 
			for (MetaMatrix timePeriod : network.getKeyframeList()) {
				TwitterMetaDataAttribute.IMPORT_FILES.addValue(timePeriod, parsedFileString);
				TwitterMetaDataAttribute.IMPORT_FILE_FORMAT.addValue(timePeriod, twitterFormatString);
				TwitterMetaDataAttribute.IMPORT_FIRST_TWEET_DATE.addValue(timePeriod, firstTweetDateString);
				TwitterMetaDataAttribute.IMPORT_LAST_TWEET_DATE.addValue(timePeriod, lastTweetDateString);
				TwitterMetaDataAttribute.IMPORT_AGGREGATION_PERIOD.addValue(timePeriod, aggregatedIntervalString);
				
				// Add the actual first/last dates
				final Pair<Date, Date> firstAndLast = this.getFirstAndLastTweetDates(timePeriod);
				TwitterMetaDataAttribute.FIRST_TWEET_DATE.addValue(timePeriod, firstAndLast.getFirst() == null ? "" : OUTPUT_DATE_FORMAT.format(firstAndLast.getFirst()));
				TwitterMetaDataAttribute.LAST_TWEET_DATE.addValue(timePeriod, firstAndLast.getSecond() == null ? "" : OUTPUT_DATE_FORMAT.format(firstAndLast.getSecond()));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void createDerivedGraphs(DynamicMetaNetwork network) {
		for (MetaMatrix timePeriod : network.getKeyframeList()) {
			if (this.isCreateDerivedAgentRetweetedByNetwork()) {
				this.createAgentRetweetedByGraph(timePeriod);
			}
			if (this.isCreateDerivedAgentMentionedByNetwork()) {
				this.createAgentMentionedByNetwork(timePeriod);
			}
			if (this.isCreateDerivedAgentCommonHashtagsNetwork()) {
				this.createAgentCommonHashtagsNetwork(timePeriod);
			}
			if (this.isCreateDerivedAgentHashtagNetwork()) {
				this.createAgentHashtagNetwork(timePeriod);
			}
		}
	}
	
	private boolean createAgentCommonHashtagsNetwork(MetaMatrix timePeriod) {
		// Create the derived graph by matrix multiplication
		final List<String> graphIds = Arrays.asList(TwitterNetwork.SENDER.id, TwitterNetwork.HASH_TAG.id, TwitterNetwork.HASH_TAG.id, TwitterNetwork.SENDER.id);
		final List<Boolean> transposeFlags = Arrays.asList(false, false, true, true); 
		final List<Float> exponents = Arrays.asList(1.f, 1.f, 1.f, 1.f);  
		try {
			return MatrixAlgebraController.run(timePeriod, graphIds, transposeFlags, exponents, MatrixOperation.MULTIPLY, TwitterNetwork.DERIVED_AA_COMMON_HASHTAGS.id);
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}	
	
	private boolean createAgentHashtagNetwork(MetaMatrix timePeriod) {
		// Create the derived graph by matrix multiplication
		final List<String> graphIds = Arrays.asList(TwitterNetwork.SENDER.id, TwitterNetwork.HASH_TAG.id);
		final List<Boolean> transposeFlags = Arrays.asList(false, false); 
		final List<Float> exponents = Arrays.asList(1.f, 1.f);  
		try {
			return MatrixAlgebraController.run(timePeriod, graphIds, transposeFlags, exponents, MatrixOperation.MULTIPLY, TwitterNetwork.DERIVED_AGENT_HASHTAG.id);
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean createAgentMentionedByNetwork(MetaMatrix timePeriod) {
		// Create the derived graph by matrix multiplication
		final List<String> graphIds = Arrays.asList(TwitterNetwork.MENTIONS.id, TwitterNetwork.SENDER.id);
		final List<Boolean> transposeFlags = Arrays.asList(true, true); 
		final List<Float> exponents = Arrays.asList(1.f, 1.f);  
		try {
			return MatrixAlgebraController.run(timePeriod, graphIds, transposeFlags, exponents, MatrixOperation.MULTIPLY, TwitterNetwork.DERIVED_AA_MENTIONED_BY.id);
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean createAgentRetweetedByGraph(MetaMatrix timePeriod) {
		// Check if the graph is empty
		final Graph retweetGraph = timePeriod.getGraph(TwitterNetwork.TWEET_RETWEETED_BY.id);
		if (retweetGraph == null || retweetGraph.getEdgeCount() == 0) {
			return false;
		}
		
		// Create the derived graph by matrix multiplication
		final List<String> graphIds = Arrays.asList(TwitterNetwork.SENDER.id, TwitterNetwork.TWEET_RETWEETED_BY.id, TwitterNetwork.SENDER.id);
		final List<Boolean> transposeFlags = Arrays.asList(false, false, true); 
		final List<Float> exponents = Arrays.asList(1.f, 1.f, 1.f);  
		try {
			return MatrixAlgebraController.run(timePeriod, graphIds, transposeFlags, exponents, MatrixOperation.MULTIPLY, TwitterNetwork.DERIVED_AA_RETWEETED_BY.id);
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private String getDynamicMetaMatrixId() {
		StringBuilder builder = new StringBuilder();
		String twitterFormat = this.getTwitterFormat().toString();		
		builder.append(twitterFormat);
		
		// Add the aggregated time period (if it exists)
		String aggregatedIntervals = this.getAggregationPeriodString();
		if (aggregatedIntervals != null) {
			builder.append(" - ");
			builder.append(aggregatedIntervals);
		}
		
		return builder.toString();
	}
	
	/**
	 * Utility method (use to store in the meta-data)
	 */
	private String getParsedFilenamesString() {
		StringBuilder builder = new StringBuilder();
		int idx = 0;
		for (String filename : this.parsedFilenames) {
			if (idx > 0) {
				builder.append(", ");
			}
			if (idx++ == 10) {
				int count = this.parsedFilenames.size() - idx;
				builder.append(" (" + count + " more files...)");
			}
			builder.append(filename);
		}
		return builder.toString();
	}

	/**
	 * Utility method to find the first and last tweet dated in the meta-matrix (this information is provided by 
	 * the {@link TwitterAttribute#DATE} attribute)
	 * @param timePeriod
	 */
	private Pair<Date, Date> getFirstAndLastTweetDates(MetaMatrix timePeriod) {
		// Get the tweet set
		final Nodeset tweetNodeset = TwitterNodeClass.TWEET.get(timePeriod);
		if (tweetNodeset == null) {
			return new Pair<Date, Date>(null, null);
		}
		
		// Sort the set by date format. 
		final SortedSet<Date> dates = new TreeSet<Date>(MetaDateUtils.METADATE_COMPARATOR);
		for (OrgNode tweet: tweetNodeset.getNodeList()) {
			try {
				Date date = OUTPUT_DATE_FORMAT.parse(TwitterAttribute.DATE.getValue(tweet));
				dates.add(date);
			}
			catch(Exception e) {
			}
		}
		if (dates.isEmpty()) {
			return new Pair<Date, Date>(null, null);
		}
		return new Pair<Date, Date>(dates.first(), dates.last());
	}

	/**
	 * Utility method for getting the aggregation period string
	 */
	private String getAggregationPeriodString() {
		if (this.isAggregate()) {
			return this.getAggregationParameters().getAggregationAmount() + " " + this.getAggregationParameters().getAggregationOption().toString();
		}
		return null;
	}

	/**
	 * Count the number of lines in the given file (0 if the file cannot be read).
	 * @param filename
	 */
	protected long getNumberOfLines(String filename) {
		int lineCount = 0;
		try (LineNumberReader reader = new LineNumberReader(new FileReader(new File(filename)))) {
			while (reader.skip(Long.MAX_VALUE) > 0) {}
			lineCount = reader.getLineNumber();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return lineCount;
	}

	
	/*
	 * Counters and date range collected while parsing.
	 */
	public static class Diagnostics {
		private int numberOfTweetsParsed;
		private int numberOfRetweetsFromDifferentTimePeriod;
		private Date earliestDate;
		private Date latestDate;
		
		/**
		 * Clear all the diagnostics (used to start counting from an initial state).
		 */
		public void clear() {
			this.numberOfTweetsParsed = 0;
			this.numberOfRetweetsFromDifferentTimePeriod = 0;
			this.earliestDate = null;
			this.latestDate = null;
		}
		
		/**
		 * Add the given date to the diagnostics. This will constantly update the latest and earliest dates.
		 * @param date
		 */
		public void addDate(Date date) {
			if (date == null) {
				return;
			}
			if (this.earliestDate == null || date.before(this.earliestDate)) {
				this.earliestDate = date;
			}
			if (this.latestDate == null || date.after(this.latestDate)) {
				this.latestDate = date;
			}			
		}
		public void incrementNumberOfTweetsParsed() {
			this.numberOfTweetsParsed++;
		}
		public void incrementNumberOfRetweetsFromDifferentTimePeriod() {
			this.numberOfRetweetsFromDifferentTimePeriod++;
		}
		public int getNumberOfTweetsParsed() {
			return numberOfTweetsParsed;
		}
		public int getNumberOfRetweetsFromDifferentTimePeriod() {
			return numberOfRetweetsFromDifferentTimePeriod;
		}
		/**
		 * Earliest date during the parse
		 */
		public Date getEarliestDate() {
			return earliestDate;
		}

		/**
		 * Latest date during the parse
		 */
		public Date getLatestDate() {
			return latestDate;
		}
	}
	
	private final SimpleDateFormat OUTPUT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final List<String> parsedFilenames = new ArrayList<String>();
	private final Diagnostics diagnostics = new Diagnostics();
	private final Pattern tweetMessageUnicodeOutliers = Pattern.compile("[^\\u0000-\\uFFEF]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.CANON_EQ);
	
	/*
	 * Aggregation parameters
	 */
	private AggregationAlgorithm.DateParameters aggregationParameters;
	private SimpleDateFormat dateFormatter;
	private boolean createEmptyIntermediaryKeyframes = true;
	private boolean storeTweetText = true;
	private boolean anonymizeTweeters = false;	
	private boolean aggregate;
	
	// Derived relationships
	private boolean createDerivedAgentMentionedByNetwork = false;
	private boolean createDerivedAgentCommonHashtagsNetwork = false;
	private boolean createDerivedAgentRetweetedByNetwork = false;
	private boolean createDerivedAgentHashtagNetwork = false;
}
