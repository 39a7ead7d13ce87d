/*
 * Builds dynamic meta-networks from tweet records. read sets up the filter, text options and
 * news-agency list, then builds either one DynamicMetaNetwork per file or one shared across all
 * files. Per-file reading is left to the subclass's parseInto, and parseTweetInfo is the protected
 * per-record step. That step places each accepted tweet in a keyframe chosen by its aggregated
 * date, or in a single undated keyframe when not aggregating. It then links retweet, quote and
 * reply targets and attaches hashtags, words, URLs and mentions. finishParsing runs NetMapper,
 * derived networks and optional empty keyframes, then stamps import metadata on every keyframe.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.parsers.AbstractGraphImporter;
import edu.cmu.casos.dataimport.schema.DatasetSchemaController;
import edu.cmu.casos.dataimport.table.text.TextMapperRunner;
import edu.cmu.casos.dataimport.text.DeleteListMap;
import edu.cmu.casos.dataimport.text.NewsAgencyList;
import edu.cmu.casos.dataimport.text.TextParserLanguage;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.dataimport.text.TextParsingUtils;
import edu.cmu.casos.gis.quickshape.QuickshapeAttributeFinder;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class AbstractGraphImporterTwitter extends AbstractGraphImporter {

	/**
	 * Used both to write the DATE attribute and to parse it back in getFirstAndLastTweetDates, so
	 * the two stay consistent only while they share this one pattern.
	 */
	private final SimpleDateFormat OUTPUT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssX");

	private final StringUtils.StripInvalidXMLCharacters stringCleaner = new StringUtils.StripInvalidXMLCharacters();
	private final TweetMessageParser tweetMessageParser = new TweetMessageParser();
	private final TweetMessageEntityParser tweetMessageEntityParser = new TweetMessageEntityParser();
	private final TwitterSchema schema = new TwitterSchema();

	/**
	 * Filenames of the current read call; setFilenamesParsed replaces them, and they are listed in
	 * the IMPORT_FILES metadata.
	 */
	private final List<String> parsedFilenames = new ArrayList<String>();
	/**
	 * Scratch list reused by createWords. It is cleared at the start of each call, so its contents
	 * are only meaningful within that call.
	 */
	private final List<String> wordIds = new ArrayList<String>(100);
	/**
	 * Maps a trimmed, lowercased agent id to a sequential number string. It is cleared in
	 * createDynamicMetaNetwork, so numbering restarts at 1 for each new DynamicMetaNetwork.
	 */
	private final Map<String, String> agentAnonymizerMap = new HashMap<String, String>();
	private final NewsAgencyList newsAgencyList = new NewsAgencyList();
	private final DeleteListMap deleteListMap = new DeleteListMap();

	/**
	 * When true, tweets go into keyframes keyed by their aggregated date. When false, every tweet
	 * shares the keyframe keyed by a null date.
	 */
	private boolean aggregate;
	private AggregationParametersByDate aggregationParameters;
	/**
	 * Names the dated keyframes. It must be set whenever aggregation is on, because
	 * getOrCreateTweetInfoNode and createIntermediaryKeyframes format dates with it.
	 */
	private SimpleDateFormat dateFormatter;

	// options
	private boolean createEmptyIntermediaryKeyframes = false;

	/**
	 * When true, a retweeted tweet is also created in the keyframe of its own creation date,
	 * besides the current tweet's keyframe.
	 */
	private boolean createRetweetedNodesInCreationTimePeriod = true;
	private boolean storeTweetText = true;

	private boolean parseTweetText = false;
	private boolean autoState = false;
	private boolean autoCountry = false;

	/**
	 * When false, nodes and attributes are still created, but no edge is added anywhere in this
	 * class.
	 */
	public boolean createEdges = true;
	private boolean anonymizeTweeters = false;

	/**
	 * A LinkedHashMap, so createDerivedData passes network ids in the order given to
	 * setCreateDerivedNetworks. Because keys are unique, a repeated network appears once.
	 */
	private Map<EnumUtility.IEnumNetwork, TwitterNetworkCreateOptions> createDerivedTwitterNetworkMap = new LinkedHashMap<EnumUtility.IEnumNetwork, TwitterNetworkCreateOptions>();
	private TweetFilter filter = new TweetFilter();
	/**
	 * Its importUrls and importLocations fields are read directly during parsing, so it must be
	 * set before read is called.
	 */
	private FilterOptions filterOptions;
	private TextParsingOptions textParsingOptions;

	private boolean createUsageMeasuresTweetAttributes = false;

	private final Diagnostics diagnostics = new Diagnostics();

	private final Collection<TwitterCustomAttribute> customAttributes = new ArrayList<TwitterCustomAttribute>();
	private final Collection<TwitterCustomNetwork> customNetworks = new ArrayList<TwitterCustomNetwork>();

	/**
	 * One failure message tied to the file it came from; toString renders it as "file: message".
	 */
	public static class ParsingError {
		public final String filename;
		public final String errorMessage;

		ParsingError(String filename, String errorMessage) {
			this.filename = filename;
			this.errorMessage = errorMessage;
		}

		public String toString() {
			return filename + ": " + errorMessage;
		}
	}

	/**
	 * Counters and the earliest/latest tweet date for a run. In per-file mode read makes one per
	 * file and merges it into the instance's copy with add.
	 */
	public static class Diagnostics {

		private int numberOfTweetsParsed;
		private int numberOfTweetsAccepted;
		private int numberOfRetweetsFromDifferentTimePeriod;
		private Date earliestDate;
		private Date latestDate;
		private List<ParsingError> parsingErrors = new ArrayList<ParsingError>();

		public void clear() {
			this.numberOfTweetsParsed = 0;
			this.numberOfTweetsAccepted = 0;
			this.numberOfRetweetsFromDifferentTimePeriod = 0;
			this.earliestDate = null;
			this.latestDate = null;
			this.parsingErrors.clear();
		}

		/**
		 * Merges another run: counts are summed, and the date range widens to the earlier of the
		 * two earliest dates and the later of the two latest dates, with null meaning no data. For
		 * example, earliest day 5 here and day 2 in source gives day 2. The source's errors are
		 * appended.
		 */
		public void add(Diagnostics source) {
			this.numberOfTweetsParsed += source.numberOfTweetsParsed;
			this.numberOfTweetsAccepted += source.numberOfTweetsAccepted;
			this.numberOfRetweetsFromDifferentTimePeriod += source.numberOfRetweetsFromDifferentTimePeriod;
			if (this.earliestDate == null) {
				this.earliestDate = source.earliestDate;
			} else if (source.earliestDate != null) {
				if (source.earliestDate.before(this.earliestDate)) {
					this.earliestDate = source.earliestDate;
				}
			}
			if (this.latestDate == null) {
				this.latestDate = source.latestDate;
			} else if (source.latestDate != null) {
				if (source.latestDate.after(this.latestDate)) {
					this.latestDate = source.latestDate;
				}
			}
			this.parsingErrors.addAll(source.getParsingErrors());
		}

		/**
		 * Null dates are ignored. The first non-null date sets both bounds, and later dates only
		 * widen them.
		 */
		public void addDate(Date date) {
			if (date == null)
				return;
			if (earliestDate == null) {
				earliestDate = date;
			} else if (date.before(earliestDate)) {
				earliestDate = date;
			}

			if (latestDate == null) {
				latestDate = date;
			} else if (date.after(latestDate)) {
				latestDate = date;
			}
		}

		public void incrementNumberOfTweetsParsed() {
			this.numberOfTweetsParsed++;
		}

		public void incrementNumberOfTweetsAccepted() {
			this.numberOfTweetsAccepted++;
		}

		public void incrementNumberOfRetweetsFromDifferentTimePeriod() {
			this.numberOfRetweetsFromDifferentTimePeriod++;
		}

		public int getNumberOfTweetsParsed() {
			return numberOfTweetsParsed;
		}

		public int getNumberOfTweetsAccepted() {
			return numberOfTweetsAccepted;
		}

		public int getNumberOfRetweetsFromDifferentTimePeriod() {
			return numberOfRetweetsFromDifferentTimePeriod;
		}

		public Date getEarliestDate() {
			return earliestDate;
		}

		public Date getLatestDate() {
			return latestDate;
		}

		/**
		 * Returns the live list, not a copy.
		 */
		public List<ParsingError> getParsingErrors() {
			return parsingErrors;
		}

		public void addParsingError(String filename, String errorMessage) {
			this.parsingErrors.add(new ParsingError(filename, errorMessage));
		}
	}

	public AbstractGraphImporterTwitter() {
		super();
	}

	public abstract TwitterFormat getTwitterFormat();

	/**
	 * Replaces the previous list rather than appending to it.
	 */
	public void setFilenamesParsed(String[] filenames) {
		parsedFilenames.clear();
		for (String filename : filenames) {
			parsedFilenames.add(filename);
		}
	}

	public boolean isCreateOneMetaNetworkPerFile() {
		return true;
	}

	public int getFilenamesCount() {
		return parsedFilenames.size();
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

	public void setStoreTweetText(boolean storeTweetText) {
		this.storeTweetText = storeTweetText;
	}

	public void setAutoState(boolean autoState) {
		this.autoState = autoState;
	}

	public boolean isAutoState() {
		return this.autoState;
	}

	public boolean isAutoCountry() {
		return autoCountry;
	}

	public void setAutoCountry(boolean autoCountry) {
		this.autoCountry = autoCountry;
	}

	public boolean isParseTweetText() {
		return parseTweetText;
	}

	public void setParseTweetText(boolean parseTweetText) {
		this.parseTweetText = parseTweetText;
	}

	public void setAggregate(boolean aggregate) {
		this.aggregate = aggregate;
	}

	public boolean isAggregate() {
		return aggregate;
	}

	public void setAggregationParameters(AggregationParametersByDate aggregationParameters) {
		this.aggregationParameters = aggregationParameters;
	}

	public AggregationParametersByDate getAggregationParameters() {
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

	public boolean isCreateRetweetedNodesInCreationTimePeriod() {
		return createRetweetedNodesInCreationTimePeriod;
	}

	public void setCreateRetweetedNodesInCreationTimePeriod(boolean createRetweetedNodesInCreationTimePeriod) {
		this.createRetweetedNodesInCreationTimePeriod = createRetweetedNodesInCreationTimePeriod;
	}

	/**
	 * Always true here; parseTweetInfo consults it before placing retweeted nodes in the current
	 * keyframe.
	 */
	public boolean isAddRetweetedNodesToCurrentTimePeriod() {
		return true;
	}

	/**
	 * Always true here; parseTweetInfo consults it before creating reply-target nodes.
	 */
	public boolean isAddInReplyToNodesToCurrentTimePeriod() {
		return true;
	}

	/**
	 * Returns the map's key view, in insertion order.
	 */
	public Collection<EnumUtility.IEnumNetwork> getCreateDerivedNetworks() {
		return createDerivedTwitterNetworkMap.keySet();
	}

	/**
	 * Each derived network becomes a key with fresh create options, and earlier entries are
	 * dropped.
	 */
	public void setCreateDerivedNetworks(List<TwitterNetworkDerived> derivedTwitterNetworks) {
		createDerivedTwitterNetworkMap.clear();
		for (TwitterNetworkDerived derivedTwitterNetwork : derivedTwitterNetworks) {
			createDerivedTwitterNetworkMap.put(derivedTwitterNetwork, new TwitterNetworkCreateOptions(derivedTwitterNetwork));
		}
	}

	public void setFilterOptions(FilterOptions filterOptions) {
		this.filterOptions = filterOptions;
	}

	public boolean isCreateEdges() {
		return createEdges;
	}

	public void setCreateEdges(boolean createEdges) {
		this.createEdges = createEdges;
	}

	/**
	 * Stores the options, initializes the per-language delete lists from them, and pushes them
	 * into the message parser. An exception from initialization propagates to the caller.
	 */
	public void setTextParsingOptions(TextParsingOptions textParsingOptions) throws Exception {
		this.textParsingOptions = textParsingOptions;
		this.deleteListMap.initialize(this.textParsingOptions);
		TextParsingUtils.setTextParsingOptions(tweetMessageParser, this.textParsingOptions);
	}

	public boolean isCreateTweetNodeUsageMeasureAttributes() {
		return createUsageMeasuresTweetAttributes;
	}

	public void setCreateTweetNodeUsageMeasureAttributes(boolean createUsageMeasuresTweetAttributes) {
		this.createUsageMeasuresTweetAttributes = createUsageMeasuresTweetAttributes;
	}

	public Collection<TwitterCustomAttribute> getCustomAttributes() {
		return customAttributes;
	}

	public void addCustomAttribute(TwitterCustomAttribute customAttribute) {
		customAttributes.add(customAttribute);
	}

	public Collection<TwitterCustomNetwork> getCustomNetworks() {
		return customNetworks;
	}

	public void addCustomNetwork(TwitterCustomNetwork customNetwork) {
		customNetworks.add(customNetwork);
	}

	/**
	 * Filter and parser options are applied before any record is parsed, so every record sees the
	 * current settings. The news-agency list is loaded and the instance diagnostics are cleared
	 * once per call. In single-result mode the network is named after filenames[0], so at least
	 * one filename is required.
	 */
	@Override
	public void read(String... filenames) throws Exception {

		filter.initialize(filterOptions);
		TextParsingUtils.setTextParsingOptions(tweetMessageParser, textParsingOptions);

		fireProgressIndeterminate("Loading list of news media...", true);
		newsAgencyList.loadFromNewsMediaThesaurus();

		diagnostics.clear();

		setFilenamesParsed(filenames);

		// Per-file mode: each file gets its own network and Diagnostics. Cancellation returns
		// before the next file, and a file that leaves an error is neither finished nor added.
		if (isCreateSeparateResultPerFile()) {
			int count = 0;
			for (String filename : filenames) {
				if (isCanceled()) {
					return;
				}

				// Shadows the field, but logParsingError still writes into the field's list
				// directly. This local's counts are merged only after the file finishes
				// successfully.
				Diagnostics diagnostics = new Diagnostics();
				DynamicMetaNetwork dmn = createDynamicMetaNetwork(filename);
				parseInto(diagnostics, filename, count++, dmn);
				if (isError()) {
					continue;
				}
				finishParsing(diagnostics, dmn);
				addResult(dmn);
				this.diagnostics.add(diagnostics);
			}

		} else {
			// Single-result mode: all files go into one network with the instance diagnostics.
			// Cancellation stops reading but still finishes what was parsed, while an error
			// discards the result.
			DynamicMetaNetwork dmn = createDynamicMetaNetwork(filenames[0]);
			int count = 0;

			for (String filename : filenames) {
				if (isCanceled()) {
					break;
				}
				parseInto(diagnostics, filename, count++, dmn);
			}

			if (isError()) {
				return;
			}

			finishParsing(diagnostics, dmn);
			// Events were switched off in createDynamicMetaNetwork for loading; they are switched
			// back on before the result is published.
			dmn.setEnableEvents(true);
			addResult(dmn);
		}
	}

	/**
	 * Receives the Diagnostics to update, the zero-based index of the file within this read, and
	 * the network to fill.
	 */
	protected abstract void parseInto(Diagnostics diagnostics, String filename, int count, DynamicMetaNetwork dmn) throws Exception;

	/**
	 * Always records into the instance diagnostics, whichever Diagnostics the current parse was
	 * given.
	 */
	protected void logParsingError(String filename, String errorMessage) {
		diagnostics.addParsingError(filename, errorMessage);
	}

	public Diagnostics getDiagnostics() {
		return this.diagnostics;
	}
	
	/**
	 * Counts every record as parsed, but counts it as accepted only after the filter passes it. A
	 * parse error in a formatted date propagates. Entities are attached to the tweet node, and to
	 * the retweeted node when full retweet data is present.
	 */
	protected void parseTweetInfo(Diagnostics diagnostics, DynamicMetaNetwork dmn, ITweetInfo tweetInfo) throws Exception {

		diagnostics.incrementNumberOfTweetsParsed();

		OrgNode retweetedNode = null;

		Date date;
		Date dateAggregated = null;

		{
			boolean isAggregate = isAggregate();

			date = parseTweetDate(tweetInfo.getDateFormat(), tweetInfo.getDateString());
			if (!filter.acceptTweet(tweetInfo, date))
				return;

			diagnostics.incrementNumberOfTweetsAccepted();

			// dateAggregated stays null without aggregation, which selects the single undated
			// keyframe.
			if (isAggregate) {
				dateAggregated = aggregateTweetDate(date, getAggregationParameters());
			}
		}

		// create tweet node
		OrgNode tweetNode = getOrCreateTweetInfoNode(diagnostics, dmn, dateAggregated, tweetInfo);

		// create retweeted node if exists
		OrgNode retweetedNodeMetaMatrixDate = null;

		{
			// check if this TweetInfo is a retweet
			ITweetInfo retweetInfo;

			// Full retweet data is handled here; a bare retweet id is handled in the else branch.
			if ((retweetInfo = tweetInfo.getRetweetInfo()) != null) {
				Date retweetedDate = parseTweetDate(retweetInfo.getDateFormat(), retweetInfo.getDateString());

				// The retweeted tweet must pass the same filter. If it is rejected, no retweeted
				// node or edge is made.
				if (this.filter.acceptTweet(retweetInfo, retweetedDate)) {

					// create the tweet in its creation period
					if (isCreateRetweetedNodesInCreationTimePeriod()) {
						// This overload computes the keyframe from the retweet's own date. For
						// example, a tweet bucketed to week 2 that retweets a week-1 tweet puts a
						// node in the week-1 keyframe, and that node is not reused here.
						retweetedNodeMetaMatrixDate = getOrCreateTweetInfoNode(diagnostics, dmn, retweetInfo);
						// The retweeted node is reused when its keyframe has the same date as
						// this tweet's period. Both are null when not aggregating, so the node is
						// reused then.
						if (Objects.equals(dateAggregated, retweetedNodeMetaMatrixDate.getMetaMatrix().getDate())) {
							retweetedNode = retweetedNodeMetaMatrixDate;
						}
					}

					// create the tweet in the current period
					if (isAddRetweetedNodesToCurrentTimePeriod() && retweetedNode == null) {
						// Falls back to a node in the current tweet's keyframe, so both ends of
						// the retweet edge lie in the same MetaMatrix.
						retweetedNode = getOrCreateTweetInfoNode(diagnostics, dmn, dateAggregated, retweetInfo);
					}
				}
			} else if (tweetInfo.getRetweetId() != null) {
				// With only a retweet id, a bare node with no attributes is created in the current
				// tweet nodeset.
				if (isAddRetweetedNodesToCurrentTimePeriod()) {
					String tweetId = tweetInfo.getRetweetId();
					if (StringUtils.isNotEmpty(tweetId)) {
						retweetedNode = getOrCreateTweetNode(tweetNode.getContainer(), tweetId);
					}
				}
			}
		}

		{
			// if this is a retweet or quote, map this tweet to the retweeted tweet
			if (retweetedNode != null) {
				// Quotes get TWEET_QUOTED_BY and other retweets get TWEET_RETWEETED_BY. Each edge
				// runs from the original to this tweet, inside this tweet's MetaMatrix.
				if (tweetInfo.isQuote()) {
					if (isCreateEdges()) {
						EnumUtility.createEdge(TwitterNetwork.TWEET_QUOTED_BY, tweetNode.getMetaMatrix(), retweetedNode, tweetNode);
					}
				} else {
					if (isCreateEdges()) {
						EnumUtility.createEdge(TwitterNetwork.TWEET_RETWEETED_BY, tweetNode.getMetaMatrix(), retweetedNode, tweetNode);
					}

					// Compared by value. When not aggregating both dates are null, so the counter
					// never increments.
					if (!Objects.equals(dateAggregated, retweetedNode.getMetaMatrix().getDate())) {
						diagnostics.incrementNumberOfRetweetsFromDifferentTimePeriod();
					}
				}

				// Hashtags, words, URLs and mentions of the original attach to the retweeted node
				// only when full retweet data exists; a bare id gets none.
				if (tweetInfo.getRetweetInfo() != null) {
					// map the entity nodes of the retweeted tweet to the retweeted node
					createHashtags(tweetInfo.getRetweetInfo(), retweetedNode);
					createWords(tweetInfo.getRetweetInfo(), retweetedNode);
					createUrls(tweetInfo.getRetweetInfo(), retweetedNode);
					createMentions(tweetInfo.getRetweetInfo(), retweetedNode);
				}
			}
		}

		if (isAddInReplyToNodesToCurrentTimePeriod()) {
			String inReplyToId = tweetInfo.getInReplyToId();
			if (StringUtils.isNotEmpty(inReplyToId)) {
				// The replied-to tweet is a bare node by id in the current keyframe; the edge runs
				// from it to the reply.
				OrgNode inReplyToTweetNode = getOrCreateTweetNode(tweetNode.getContainer(), inReplyToId);

				if (isCreateEdges()) {
					EnumUtility.createEdge(TwitterNetwork.TWEET_REPLIED_BY, tweetNode.getMetaMatrix(), inReplyToTweetNode, tweetNode);
				}
			}
		}

		// add entities given to this tweet
		createHashtags(tweetInfo, tweetNode);
		createWords(tweetInfo, tweetNode);
		createUrls(tweetInfo, tweetNode);
		createMentions(tweetInfo, tweetNode);
	}

	/**
	 * Empty hook; getOrCreateTweetInfoNode calls it only when the tweet has a non-empty sender id.
	 */
	protected void createCustomAttributes(ITweetInfo tweetInfo, OrgNode tweetNode, OrgNode senderNode) {
	}

	/**
	 * Empty hook, called under the same condition as createCustomAttributes.
	 */
	protected void createCustomNetworks(ITweetInfo tweetInfo, OrgNode tweetNode, OrgNode senderNode) {
	}

	/**
	 * Hashtags are always imported, whereas URLs depend on filterOptions.importUrls.
	 */
	private void createHashtags(ITweetInfo tweetInfo, OrgNode tweetNode) throws Exception {
		createTweetByTarget(tweetNode, tweetInfo.getHashtags(), TwitterNodeset.HASHTAG, TwitterNetwork.TWEET_HASHTAG);
	}

	private void createUrls(ITweetInfo tweetInfo, OrgNode tweetNode) throws Exception {
		if (filterOptions.importUrls) {
			createTweetByTarget(tweetNode, tweetInfo.getUrls(), TwitterNodeset.URL, TwitterNetwork.TWEET_URL);
		}
	}

	/**
	 * Mention ids and titles are parallel lists. Titles are optional, but when present their count
	 * must match the ids or an exception is thrown. Ids that clean to empty are skipped. Each id
	 * passes through the anonymizer, and titles are applied only when not anonymizing.
	 */
	private void createMentions(ITweetInfo tweetInfo, OrgNode tweetNode) throws Exception {
		MetaMatrix net = tweetNode.getMetaMatrix();

		List<String> mentionIds = tweetInfo.getMentionIds();
		List<String> mentionTitles = tweetInfo.getMentionTitles();

		if ((mentionIds == null) || (mentionIds.isEmpty())) {
			return;
		}

		if ((mentionTitles != null) && (mentionIds.size() != mentionTitles.size())) {
			throw new Exception("The number of mention IDs differs from the number of mention titles.");
		}

		Nodeset agentNodeset = EnumUtility.getOrCreate(TwitterNodeset.AGENT, net);

		for (int i = 0; i < mentionIds.size(); i++) {
			String mentionId = cleanString(mentionIds.get(i));

			if (StringUtils.isEmpty(mentionId)) {
				continue;
			}

			String mentionTitle = null;
			if (mentionTitles != null) {
				mentionTitle = cleanString(mentionTitles.get(i));
			}

			if (StringUtils.isEmpty(mentionId)) {
				continue;
			}

			OrgNode agentNode = agentNodeset.getOrCreateNode(getOrCreateAnonymousAgentId(mentionId));

			if (!isAnonymizeTweeters()) {
				agentNode.setTitle(mentionTitle);
			}

			if (isCreateEdges()) {
				EnumUtility.createEdge(TwitterNetwork.TWEET_MENTIONS, net, tweetNode, agentNode);
			}
		}
	}

	/**
	 * Gathers the record's own words. Text parsing happens here only when it is enabled and
	 * NetMapper is unavailable; otherwise runNetMapper handles it after all records are read.
	 */
	private void createWords(ITweetInfo tweetInfo, OrgNode tweetNode) throws Exception {
		// create word nodes for all parsed words associated with this tweet
		wordIds.clear();

		if (tweetInfo.getWords() != null) {
			wordIds.addAll(tweetInfo.getWords());
		}

		if (isParseTweetText() && !TextMapperRunner.isAvailable()) {

			String tweetText = cleanString(tweetInfo.getTweetMessage());
			// Entity parsing runs first, and its result is what the word parser sees.
			tweetText = tweetMessageEntityParser.parseEverything(tweetText);

			// The delete list is picked by the tweet's language, so stop words differ per
			// language.
			TextParserLanguage codeSegment = TextParserLanguage.parse(tweetInfo.getTweetMessageLanguage());
			tweetMessageParser.setDeleteList(deleteListMap.get(codeSegment));

			tweetMessageParser.apply(tweetText);
			wordIds.addAll(tweetMessageParser.getWords());
		}

		createTweetByTarget(tweetNode, wordIds, TwitterNodeset.WORD, TwitterNetwork.TWEET_WORD);
	}

	/**
	 * Entities are cleaned, and empty ones are skipped. Repeated entities resolve to the same node
	 * through getOrCreateNode.
	 */
	private void createTweetByTarget(OrgNode tweetNode, List<String> entities, TwitterNodeset twitterNodeset,
			TwitterNetwork twitterNetwork) throws Exception {

		if (entities == null || entities.isEmpty()) {
			return;
		}

		// Guards against pairing a network with a nodeset other than its own target, which would
		// put edges into the wrong nodeset.
		if (twitterNetwork.target != twitterNodeset) {
			throw new Exception("TwitterNodeset target does not match the twitter network target nodeset.");
		}

		MetaMatrix net = tweetNode.getMetaMatrix();
		Nodeset nodeset = EnumUtility.getOrCreate(twitterNodeset, net);

		for (String entity : entities) {
			entity = cleanString(entity);
			if (StringUtils.isEmpty(entity))
				continue;

			OrgNode entityNode = nodeset.getOrCreateNode(entity);

			if (isCreateEdges()) {
				EnumUtility.createEdge(twitterNetwork, net, tweetNode, entityNode);
			}
		}
	}

	/**
	 * Strips characters that are invalid in XML.
	 */
	protected String cleanString(String str) {
		return stringCleaner.run(str);
	}

	/**
	 * Returns null for an empty id; callers in parseTweetInfo check for a non-empty id first.
	 */
	protected OrgNode getOrCreateTweetNode(Nodeset tweetNodeset, String tweetId) {
		if (StringUtils.isEmpty(tweetId))
			return null;
		return tweetNodeset.getOrCreateNode(tweetId);
	}

	/**
	 * Without anonymization the cleaned id is returned unchanged. With it, ids are matched after
	 * trimming and lowercasing and numbered in order of first appearance. For example, "AbC" and "
	 * abc " both map to "1", and the next distinct id maps to "2".
	 */
	protected String getOrCreateAnonymousAgentId(String agentId) {
		agentId = cleanString(agentId);
		if (!isAnonymizeTweeters())
			return agentId;

		agentId = agentId.trim().toLowerCase();
		String replacement = agentAnonymizerMap.get(agentId);

		if (replacement == null) {
			replacement = String.valueOf(agentAnonymizerMap.size() + 1);
			agentAnonymizerMap.put(agentId, replacement);
		}

		return replacement;
	}

	/**
	 * A null string gives null. Without a format the string is read as epoch milliseconds, so
	 * "1000" is one second after the epoch, and unparsable text gives null. With a format, a
	 * ParseException propagates.
	 */
	private Date parseTweetDate(SimpleDateFormat inputDateFormat, String dateString) throws ParseException {
		if (dateString == null)
			return null;

		Date date;

		if (inputDateFormat == null) {

			try {
				date = new Date(Long.parseLong(dateString));
			} catch (Exception e) {
				return null;
			}

		} else {
			date = inputDateFormat.parse(dateString);
		}

		return date;
	}

	/**
	 * Rounds the date into its aggregation bucket using the configured option and amount.
	 */
	private Date aggregateTweetDate(Date date, AggregationParametersByDate aggregationParameters) throws ParseException {
		return MetaDateUtils.createAggregateDate(date, aggregationParameters.getAggregationOption(),
				aggregationParameters.getAggregationAmount());
	}

	/**
	 * Steps from the first keyframe date by one aggregation increment until passing the last,
	 * adding an empty keyframe for each missing date. Lookups only match if incrementDate lands on
	 * the same dates that aggregation produced.
	 */
	private void createIntermediaryKeyframes(DynamicMetaNetwork dmn, AggregationParametersByDate aggregationParameters) {
		if (isCanceled()) {
			return;
		}

		SimpleDateFormat dateFormatter = getDateFormatter();
		Date date = dmn.getFirstDate();
		if (date == null)
			return;

		while (date.before(dmn.getLastDate())) {
			date = MetaDateUtils.incrementDate(date, aggregationParameters.getAggregationOption(),
					aggregationParameters.getAggregationAmount());
			if (dmn.getKeyframeMetaNetwork(date) == null) {
				MetaMatrix net = new MetaMatrix(dateFormatter.format(date));
				net.setDate(date);
				dmn.addKeyframe(net);
			}
		}
	}

	/**
	 * The id combines format, period and file name. MetaMatrix emulation is on only without
	 * aggregation, and events stay off while loading. Clearing the anonymizer here restarts agent
	 * numbering for each network.
	 */
	private DynamicMetaNetwork createDynamicMetaNetwork(String filename) {
		DynamicMetaNetwork dynamicMetaNetwork = new DynamicMetaNetwork(getDynamicMetaMatrixId(filename));
		dynamicMetaNetwork.setMetaMatrixEmulation(!isAggregate());
		dynamicMetaNetwork.setEnableEvents(false);

		this.agentAnonymizerMap.clear();

		return dynamicMetaNetwork;
	}

	/**
	 * Derives the keyframe from the tweet's own date, or null when not aggregating, then
	 * delegates.
	 */
	private OrgNode getOrCreateTweetInfoNode(Diagnostics diagnostics, DynamicMetaNetwork dmn, ITweetInfo tweetInfo) throws Exception {
		// compute the keyframe date from the tweet's date string
		Date tweetDate = parseTweetDate(tweetInfo.getDateFormat(), tweetInfo.getDateString());
		if (isAggregate())
			tweetDate = aggregateTweetDate(tweetDate, getAggregationParameters());
		else
			tweetDate = null;

		return getOrCreateTweetInfoNode(diagnostics, dmn, tweetDate, tweetInfo);
	}

	/**
	 * realTweetDate picks the keyframe, while diagnostics record the raw, unbucketed date. A
	 * missing keyframe is created and named after the network id when undated, or after the
	 * formatted date otherwise. A tweet without an id throws.
	 */
	private OrgNode getOrCreateTweetInfoNode(Diagnostics diagnostics, DynamicMetaNetwork dmn, Date realTweetDate, ITweetInfo tweetInfo) throws Exception {
		Date date = parseTweetDate(tweetInfo.getDateFormat(), tweetInfo.getDateString());
		diagnostics.addDate(date);

		MetaMatrix net = dmn.getKeyframeMetaNetwork(realTweetDate);
		if (net == null) {
			net = new MetaMatrix(realTweetDate == null ? dmn.getId() : getDateFormatter().format(realTweetDate));
			net.setDate(realTweetDate);
			dmn.addKeyframe(net);
		}

		Nodeset tweetNodeset = EnumUtility.getOrCreate(TwitterNodeset.TWEET, net);
		String tweetId = tweetInfo.getTweetId();
		if (StringUtils.isEmpty(tweetId))
			throw new Exception("Tweet ID is null.");

		OrgNode tweetNode = getOrCreateTweetNode(tweetNodeset, tweetId);

		{ // add attributes to this node
			if (date != null) {
				EnumUtility.addValue(TwitterAttribute.DATE, tweetNode, OUTPUT_DATE_FORMAT.format(date));
			}

			if (tweetInfo.isRetweet()) {
				EnumUtility.setValue(TwitterAttribute.IS_RETWEET, tweetNode, "1");
			}

			if (tweetInfo.isQuote()) {
				EnumUtility.setValue(TwitterAttribute.IS_QUOTE, tweetNode, "1");
			}

			if (StringUtils.isNotEmpty(tweetInfo.getInReplyToId())) {
				EnumUtility.setValue(TwitterAttribute.IS_REPLY, tweetNode, "1");
			}

			// max
			if (tweetInfo.getRetweetCount() > 0) {
				// A zero count is skipped; otherwise the stored count is kept as the maximum seen
				// across records of the same tweet.
				EnumUtility.replaceValueWithMaximum(TwitterAttribute.RETWEET_COUNT, tweetNode, tweetInfo.getRetweetCount());
			}

			EnumUtility.setValue(TwitterAttribute.TWEET_SOURCE, tweetNode, tweetInfo.getTweetSource());

			if (isStoreTweetText()) {
				String tweetText = cleanString(tweetInfo.getTweetMessage());
				if (StringUtils.isNotEmpty(tweetText)) {
					EnumUtility.addValue(TwitterAttribute.MESSAGE, tweetNode, tweetText);
				}
			}

			EnumUtility.addValue(TwitterAttribute.LANGUAGE, tweetNode, tweetInfo.getTweetMessageLanguage());

			if (tweetInfo.getUrls() != null && tweetInfo.getUrls().size() > 0) {
				EnumUtility.addValue(TwitterAttribute.HAS_URL, tweetNode, "1");
			}

			// location of tweet?
			if (tweetInfo.isGeotagged()) {
				EnumUtility.setValue(TwitterAttribute.IS_GEOTAGGED, tweetNode, "1");

				if (this.filterOptions.importLocations) {
					String nodeId = getLocationNodeId(tweetInfo);
					String nodeLabel = tweetInfo.getLocationTitle();
					if (StringUtils.isNotEmpty(nodeId)) {
						OrgNode locationNode = EnumUtility.getOrCreate(TwitterNodeset.LOCATION, net).getOrCreateNode(nodeId, nodeLabel);
						// Reached only when the location id is non-empty, which requires both
						// coordinates to be non-null.
						String lat = getCoordinateString(tweetInfo.getLatitude());
						String lon = getCoordinateString(tweetInfo.getLongitude());

						EnumUtility.setValue(TwitterAttribute.LATITUDE, locationNode, lat);
						EnumUtility.setValue(TwitterAttribute.TWEET_LATITUDE, tweetNode, lat);
						EnumUtility.setValue(TwitterAttribute.LONGITUDE, locationNode, lon);
						EnumUtility.setValue(TwitterAttribute.TWEET_LONGITUDE, tweetNode, lon);

						if (isCreateEdges()) {
							EnumUtility.createEdge(TwitterNetwork.TWEET_LOCATION, net, tweetNode, locationNode);
						}
					}
				}
			}
		}

		{ // set sender of this tweet
			// The sender id goes through the anonymizer. An empty id returns early, so there is no
			// sender node, no SENDER_TWEET edge, and no custom hooks.
			String senderId = getOrCreateAnonymousAgentId(tweetInfo.getSenderId());

			if (StringUtils.isEmpty(senderId))
				return tweetNode;

			OrgNode senderNode = EnumUtility.getOrCreate(TwitterNodeset.AGENT, net).getOrCreateNode(senderId);
			setSenderTitle(senderNode, tweetInfo.getSenderTitle());

			if (tweetInfo.isSenderVerified()) {
				EnumUtility.addValue(TwitterAttribute.IS_VERIFIED, senderNode, "1");
			}

			EnumUtility.addValue(TwitterAttribute.LOCATION, senderNode, cleanString(tweetInfo.getSenderLocation()));
			EnumUtility.addValue(TwitterAttribute.LANGUAGE_SENDER, senderNode, tweetInfo.getTweetMessageLanguage());

			// max
			EnumUtility.replaceValueWithMaximum(TwitterAttribute.NUMBER_FOLLOWERS, senderNode, tweetInfo.getSenderFollowerCount());

			if (isCreateEdges()) {
				EnumUtility.createEdge(TwitterNetwork.SENDER_TWEET, net, senderNode, tweetNode);
			}

			createCustomAttributes(tweetInfo, tweetNode, senderNode);
			createCustomNetworks(tweetInfo, tweetNode, senderNode);
		}

		return tweetNode;
	}

	/**
	 * The news-agency test uses the raw title and is applied even when anonymizing; only the
	 * visible title is withheld.
	 */
	protected void setSenderTitle(OrgNode senderNode, String senderTitle) throws Exception {
		if (StringUtils.isNotEmpty(senderTitle)) {

			if (!isAnonymizeTweeters()) {
				senderNode.setTitle(cleanString(senderTitle));
			}

			if (newsAgencyList.isNewsAgency(senderTitle)) {
				EnumUtility.addValue(TwitterAttribute.IS_NEWS_AGENCY, senderNode, "1");
			}
		}
	}

	private String getCoordinateString(Double coordinate) {
		return String.format("%.5f", coordinate);
	}

	private String getLocationNodeId(ITweetInfo tweetInfo) {
		Double lat = tweetInfo.getLatitude();
		Double lon = tweetInfo.getLongitude();

		if (lat != null && lon != null) {
			return String.format("LAT: %.5f, LON: %.5f", lat, lon);
		} else {
			return null;
		}
	}

	/**
	 * Runs after all records are parsed. Import metadata is set per keyframe, so cancelling
	 * mid-loop leaves later keyframes unstamped. Exceptions in the loop are printed and swallowed.
	 */
	private void finishParsing(Diagnostics diagnostics, DynamicMetaNetwork dmn) {
		runNetMapper(dmn);

		createDerivedData(dmn);

		// Releases the shapefile lookup resources used for automatic state and country detection.
		if (autoCountry || autoState) {
			QuickshapeAttributeFinder.cleanUp();
		}

		if (isCreateEmptyIntermediaryKeyframes()) {
			createIntermediaryKeyframes(dmn, getAggregationParameters());
		}

		String aggregationPeriod = getAggregationPeriodString();
		String filesParsed = getParsedFilenamesString();
		String fileFormat = getTwitterFormat().toString();
		// Becomes an empty string when no tweet had a date.
		String firstTweetDate = diagnostics.earliestDate == null ? "" : OUTPUT_DATE_FORMAT.format(diagnostics.earliestDate);
		String lastTweetDate = diagnostics.latestDate == null ? "" : OUTPUT_DATE_FORMAT.format(diagnostics.latestDate);

		try {
			int total = dmn.getKeyframeCount();
			int count = 0;

			// The casts are needed because the keyframe list comes back untyped.
			for (MetaMatrix keyframe : (List<MetaMatrix>) (List) dmn.getKeyframeList()) {
				if (isCanceled()) {
					return;
				}

				fireProgress("Adding import meta-data...", count++, total);
				EnumUtility.setValue(TwitterMetaDataAttribute.IMPORT_FILES, keyframe, filesParsed);
				EnumUtility.setValue(TwitterMetaDataAttribute.IMPORT_FILE_FORMAT, keyframe, fileFormat);
				EnumUtility.setValue(TwitterMetaDataAttribute.IMPORT_FIRST_TWEET_DATE, keyframe, firstTweetDate);
				EnumUtility.setValue(TwitterMetaDataAttribute.IMPORT_LAST_TWEET_DATE, keyframe, lastTweetDate);
				EnumUtility.setValue(TwitterMetaDataAttribute.IMPORT_AGGREGATION_PERIOD, keyframe, aggregationPeriod);

				// Per-keyframe range from the tweets' DATE attributes. It is null when no date
				// parsed, and then these attributes are left unset.
				Pair<Date, Date> dates = getFirstAndLastTweetDates(keyframe);
				if (dates != null) {
					EnumUtility.setValue(TwitterMetaDataAttribute.FIRST_TWEET_DATE, keyframe,
							dates.getFirst() == null ? "" : OUTPUT_DATE_FORMAT.format(dates.getFirst()));
					EnumUtility.setValue(TwitterMetaDataAttribute.LAST_TWEET_DATE, keyframe,
							dates.getSecond() == null ? "" : OUTPUT_DATE_FORMAT.format(dates.getSecond()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when NetMapper is available and text parsing is on, which complements the local
	 * parsing in createWords. A failure is recorded as an error message rather than thrown, so
	 * finishParsing continues.
	 */
	private void runNetMapper(DynamicMetaNetwork dmn) {
		if (isCanceled()) {
			return;
		}

		if (!TextMapperRunner.isAvailable())
			return;
		if (!isParseTweetText())
			return;

		fireProgressIndeterminate("Parsing tweet messages with NetMapper...", true);

		TwitterNetMapper netMapper = new TwitterNetMapper();
		netMapper.setWorkQueue(getWorkQueue());
		netMapper.setThesaurusOptions(textParsingOptions);
		netMapper.setCreateEdges(isCreateEdges());

		netMapper.addOutputType(NetMapperSettings.OutputType.CONCEPT_LIST);
		if (createUsageMeasuresTweetAttributes) {
			netMapper.addOutputType(NetMapperSettings.OutputType.USAGE_MEASURES);
		}

		try {
			netMapper.run(dmn);
		} catch (Exception e) {
			e.printStackTrace();
			this.setErrorMessageTitle("Error Parsing Concepts");
			this.setErrorMessage("NetMapper could not create concepts for result " + dmn.getId() + ".");
		}
	}

	/**
	 * Gathers the selected derived network ids; with none, nothing is computed. Otherwise they are
	 * recomputed over all keyframes against the Twitter schema.
	 */
	private void createDerivedData(DynamicMetaNetwork dmn) {
		if (isCanceled()) {
			return;
		}

		List<String> networkIds = new ArrayList<String>();

		for (EnumUtility.IEnumNetwork enumNetwork : getCreateDerivedNetworks()) {
			networkIds.add(enumNetwork.getId());
		}

		if (networkIds.isEmpty())
			return;

		String[] networkIdArray = networkIds.toArray(new String[0]);
		MetaMatrixCompoundSeries mmcs = new MetaMatrixCompoundSeries(dmn.getKeyframeList());
		DatasetSchemaController.recomputeDerivedGraphs(schema, networkIdArray, true, mmcs, getWorkQueue());
	}

	/**
	 * With aggregation and file "/data/tweets.json", the id reads "<format> - <amount> <option>
	 * tweets"; without aggregation the period part is omitted.
	 */
	private String getDynamicMetaMatrixId(String filename) {
		String id = getTwitterFormat().toString();

		String aggregationPeriod = getAggregationPeriodString();
		if (aggregationPeriod != null) {
			id += " - " + aggregationPeriod;
		}

		if (StringUtils.isNotEmpty(filename)) {
			id += " " + FileUtils.getFilenameNoExtension(filename);
		}

		return id;
	}

	/**
	 * Lists at most ten names and then a count of the rest. With 12 files, count becomes 11 at the
	 * eleventh name, so it appends 12 - 11 + 1 = 2 after the ", " separator.
	 */
	private String getParsedFilenamesString() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (String filename : parsedFilenames) {
			if (count > 0) {
				sb.append(", ");
			}
			if (count++ == 10) {
				// only the first 10 filenames are listed
				sb.append(" (" + (parsedFilenames.size() - count + 1) + " more files...)");
				break;
			}
			sb.append(filename);
		}
		return sb.toString();
	}

	/**
	 * Dates are parsed back from each tweet's DATE attribute, and missing or unparsable ones are
	 * silently skipped. A keyframe with no tweet nodeset returns a pair of nulls, while one with
	 * no usable dates returns null.
	 */
	private Pair<Date, Date> getFirstAndLastTweetDates(MetaMatrix dmn) {
		Nodeset nodeset = EnumUtility.get(TwitterNodeset.TWEET, dmn);
		if (nodeset == null)
			return new Pair<Date, Date>(null, null);

		Date firstDate = null;
		Date lastDate = null;

		for (OrgNode node : (Iterable<OrgNode>) (Iterable) nodeset.getNodes()) {
			try {
				String dateString = EnumUtility.getValue(TwitterAttribute.DATE, node);
				Date date = OUTPUT_DATE_FORMAT.parse(dateString);
				if (date != null) {
					if (firstDate == null || date.before(firstDate)) {
						firstDate = date;
					}
					if (lastDate == null || date.after(lastDate)) {
						lastDate = date;
					}
				}

			} catch (Exception e) {
				// do nothing
			}
		}

		return firstDate == null ? null : new Pair<Date, Date>(firstDate, lastDate);
	}

	/**
	 * Null when not aggregating; otherwise "<amount> <option>", used in the network id and the
	 * IMPORT_AGGREGATION_PERIOD metadata.
	 */
	private String getAggregationPeriodString() {
		if (isAggregate()) {
			return getAggregationParameters().getAggregationAmount() + " " + getAggregationParameters().getAggregationOption().toString();
		}
		return null;
	}
}
