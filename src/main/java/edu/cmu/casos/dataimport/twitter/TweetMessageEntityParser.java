package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.OraConstants;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser for tweet entities. We recognize the following entities in a tweet:
 * <ul>
 * 	<li> Re-tweet (ex. RT @someone: the re-tweeted message)
 * 	<li> Hashtags (ex. the #first and #second hashtags)
 * 	<li> Mention (ex. @someone check this out)
 * 	<li> URLs (ex. check out http://www.example.com)
 * </ul> 
 *
 */
public class TweetMessageEntityParser {
	private static final String EMPTY_STRING = "";
	/**
	 * Characters that end a hashtag; a hashtag followed by none of them runs to the end of the
	 * message.
	 */
	private static final String HASHTAG_TERMINATORS = " #!$%^&*+.,\"':)];?@\\";
	private final StringBuilder tweetMessage = new StringBuilder();
	private boolean isRetweet = false;
	private String retweetId;
	private String retweetMessage;
	private final List<String> hashtags = new ArrayList<String>();
	private final List<String> mentions = new ArrayList<String>();
	private final List<String> urls = new ArrayList<String>();
	private boolean onlyAlphaNumeric = true;
	/**
	 * Default constructor.
	 */
	public TweetMessageEntityParser() {
		// Presized so typical messages do not force the buffer to grow.
		tweetMessage.ensureCapacity(10000);
	}
	/**
	 * Parses the hashtags, mentions and URLs and returns the remains of the tweet message.
	 * After calling this method, use the accessor methods to retrieve hashtags, mentions, urls
	 * as well as whether or not the tweet is a retweet.
	 * @param tweetMessage the tweet message to be parsed.
	 * @return The remains of the tweet message as the tweet message will be changed. The parsed strings are removed from the tweet message.
	 * @throws Exception declared by the parsing methods.
	 */
	public String parseEverything(String tweetMessage) throws Exception {
		// Order matters: mentions first, so a leading "RT @name:" is detected before anything is
		// removed; URLs last.
		setTweetMessage(tweetMessage);
		parseMentions(mentions);
		parseHashtags(hashtags);
		parseReferences(urls);
		return this.tweetMessage.toString();
	}
	public String parseEverything(String tweetMessage, List<String> hashtags, List<String> mentions, List<String> referencedUrls) throws Exception {
		setTweetMessage(tweetMessage);
		parseMentions(mentions);
		parseHashtags(hashtags);
		parseReferences(referencedUrls);
		return this.tweetMessage.toString();
	}
	public boolean isRetweet() {
		return isRetweet;
	}
	public String getRetweetId() {
		return retweetId;
	}
	public String getRetweetMessage() {
		return retweetMessage;
	}
	public List<String> getHashtags() {
		return hashtags;
	}
	public List<String> getMentions() {
		return mentions;
	}
	public List<String> getUrls() {
		return urls;
	}
	private void setTweetMessage(String tweetMessageIn) {
		// Resets retweet state so values from the previous message do not carry over.
		this.tweetMessage.setLength(0);
		isRetweet = false;
		retweetId = null;
		retweetMessage = null;

		if (tweetMessageIn != null) {
			tweetMessage.append(tweetMessageIn);
		}
	}
	/**
	 * Parses hashtags in the tweetMessage, trims them (removes punctuation), adds each to the given list
	 * and removes them from the tweet message.
	 */
	private void parseHashtags(List<String> hashtags) throws Exception {
		/*
		 * Looking for a hashtag starts with charactor #, terminating with any HASHTAG_TERMINATORS
		 */
		hashtags.clear();
		int index = 0;
		while (index < tweetMessage.length()) {
			boolean terminatedByPunc = false;

			index = tweetMessage.indexOf("#", index);
			if (index == -1) {
				break;
			}
			// Skip repeated '#' characters.
			while (index+1 < tweetMessage.length() && tweetMessage.charAt(index+1) == '#') {
				++index;
			}
			// A '#' right after '&' is treated as part of an HTML entity such as "&#39;", not a
			// hashtag.
			if (index > 0 && tweetMessage.charAt(index-1) == '&') {
				++index;
				continue;
			}
			// Skips a '#' following an escaped "&amp;"; only checked when index is above 5.
			if (index > 5 && tweetMessage.substring(index-5, index).equalsIgnoreCase("&amp;")) {
				++index;
				continue;
			}

			// eat the #
			++index;
			// a hashtag is found with an index
			int endIndex = index;

			/*
			 * Continue to look for the terminator
			 */
			for (; endIndex < tweetMessage.length() && !terminatedByPunc; ++endIndex) {
				for (int i = 0; i < HASHTAG_TERMINATORS.length(); i++) {
					if (tweetMessage.charAt(endIndex) == HASHTAG_TERMINATORS.charAt(i)) {
						// Steps back so the loop's own increment leaves endIndex on the terminator
						// itself.
						--endIndex;
						terminatedByPunc = true;
						break;
					}
				}
			}
			// If the terminator is not found till the end of the message, i.e endIndex == tweetMessage.length()
			if (!terminatedByPunc && endIndex == tweetMessage.length()) {
				terminatedByPunc = true;
			}

			// Found a hashtag based on a terminator
			if (terminatedByPunc && endIndex - index > 1) {
				// Found a hashtag; add it to the list.
				final String hashtag = tweetMessage.substring(index, endIndex);
				addTrimmedString(hashtag, hashtags);

				// Note: we remove the preceeding # character as well.
				tweetMessage.replace(index-1, endIndex, EMPTY_STRING);
				// Update the index and set it to the tail (as it is shifted) of the replaced string.
				--index;
			} 
			// Set up index to the end of the string 
			else {
				index = endIndex;
			}
		}
	}
	/**
	 * Parses mentions in the tweetMessage, adds each to the given list and removes them from the tweet message.
	 * This method sets the isRetweet flag by detecting that the tweet message starts with "RT @".
	 * When the tweet is a re-tweet, the re-tweeted person is added to the mentions.
	 * Precondition: re-tweet must be at the beginning of the string.
	 */
	private void parseMentions(List<String> mentions) throws Exception {
		/*
		 * Start looking for mentions
		 */
		mentions.clear();
		int index = 0;
		/* Determine if this is a re-tweet by assuming the case of re-tweet must be like 'RT @' at the beggining */
		isRetweet = tweetMessage.indexOf("RT @") == 0;
		/* If re-tweet */
		if (isRetweet) {
			int endIndex = tweetMessage.indexOf(":");
			if (endIndex != -1) {
				// Offset 4 skips "RT @"; for "RT @sampleuser: hi" the retweet id is "sampleuser"
				// and the message "hi".
				retweetId = tweetMessage.substring(4, endIndex);
				retweetMessage = tweetMessage.substring(endIndex+1).trim();
				addTrimmedString(retweetId, mentions);
			}
			/* Remove RT and the mention like of "RT @name:" (eg.) */
			tweetMessage.replace(0, endIndex+1, EMPTY_STRING);
			// Starting at -1 works because indexOf treats a negative start as 0.
			index = -1;
		}
		while (index < tweetMessage.length()) {
			index = tweetMessage.indexOf("@", index);
			if (index == -1) {
				break;
			}

			// eat the @
			++index;
			// a mention is found with an index
			int endIndex = index;
			/* Continue the search till:
			 * 		1. a space
			 * 		or 
			 * 		2. end of tweet
			 */
			for (; endIndex < tweetMessage.length() && !Character.isSpaceChar(tweetMessage.charAt(endIndex)); ++endIndex) {
			}
			
			// Found a mention based on a terminator (space)
			if (endIndex - index > 1) {
				final String mention = tweetMessage.substring(index, endIndex);
				addTrimmedString(mention, mentions);

				// Removes the '@' and the mention; the text after it slides into the freed place.
				tweetMessage.replace(index-1, endIndex, EMPTY_STRING);
				index = index - 1;
			} else {
				index = endIndex;
			}
		}
	}
	/**
	 * Parses web references in the tweetMessage, adds each to the given list and removes them from the tweet message.
	 */
	private void parseReferences(List<String> urls) throws Exception {
		/*
		 * Start looking for urls
		 */
		urls.clear();
		int index = 0;
		while (index < tweetMessage.length()) {
			index = tweetMessage.indexOf("http", index);
			if (index == -1) {
				break;
			}

			// a url is found with an index
			int endIndex = tweetMessage.indexOf(" ", index + 1);
			if (endIndex == -1) {
				endIndex = tweetMessage.length();
			}
			// found url
			final String url = tweetMessage.substring(index, endIndex);
			addTrimmedString(url, urls);

			// The remaining text shifts left to index, so the next search resumes at the same
			// index.
			tweetMessage.replace(index, endIndex, EMPTY_STRING);
		}
	}
	/** 
	 * Trims punctuation characters from the string, returns the trimmed string or an empty string if the original string was entirely punctuation.
	 */
	private String trimPunctuation(String tweet) {
		int indexBegin = 0;
		int indexEnd = tweet.length();
		// In this mode the front trims up to the first letter, so leading digits are dropped,
		// while the end keeps digits.
		if (onlyAlphaNumeric) {
			while (indexBegin < indexEnd && !Character.isAlphabetic(tweet.codePointAt(indexBegin))) {
				++indexBegin;
			}
			// Move in the end past characters that are not letters or digits.
			while (indexEnd > indexBegin && !Character.isLetterOrDigit(tweet.codePointAt(indexEnd-1))) {
				--indexEnd;
			}			
		} else {
			while (indexBegin < indexEnd && !Character.isLetterOrDigit(tweet.charAt(indexBegin))) {
				++indexBegin;
			}
			// Move in the end past characters that are not letters or digits.
			while (indexEnd > indexBegin && !Character.isLetterOrDigit(tweet.charAt(indexEnd-1))) {
				--indexEnd;
			}
		}

		// Returns the same instance when nothing was trimmed, avoiding a new substring.
		if (indexBegin == 0 && indexEnd == tweet.length()) {
			// keep the string unchanged when nothing is trimmed.
			return tweet;
		}

		if (indexBegin == indexEnd) {
			return EMPTY_STRING;
		}
			
		tweet = tweet.substring(indexBegin, indexEnd);
		return tweet;
	}
	private boolean addTrimmedString(String s, List<String> trimmedList) {
		s = trimPunctuation(s);
		// Not collecting strings that contain only one character.
		if (s.length() >= 2) {
			trimmedList.add(s);
			return true;
		}
		return false;
	}
	private static void print(String label, List<String> list) {
		System.out.println("---------------------------------------------");
		System.out.println(label);
		for (String s : list) {
			System.out.println(s);
		}
	}
	public static void test() throws Exception {
		String s = "RT @sampleuser: Banya ya anay yo. Baka keda yo igual na mga MNLF, nuay banya-banya. Yuck! :D";
		TweetMessageEntityParser parser = new TweetMessageEntityParser();

		String output = parser.parseEverything(s);

		System.out.println("Input: " + s);
		print("Mentions:", parser.getMentions());
		print("Hashtags:", parser.getHashtags());
		print("Urls:", parser.getUrls());
		System.out.println("Remainder: " + output);
	}
	/**
	 * Links the tweet to one hashtag node per token, creating nodes as needed; null or empty
	 * tokens do nothing.
	 */
	public static void createConceptNodesAndLinks(List<String> tokens, OrgNode tweet) throws Exception {
		MetaMatrix network = tweet.getMetaMatrix();
		if (tokens == null || tokens.isEmpty()) {
			return;
		}
		// The hashtag nodeset is created only once tokens are known to exist.
		final Nodeset hashtagNodeset = EnumUtility.getOrCreate(TwitterNodeset.HASHTAG, tweet.getMetaMatrix());
		for (String token : tokens) {
			final OrgNode hashtag = hashtagNodeset.getOrCreateNode(token);
			EnumUtility.createEdge(TwitterNetwork.TWEET_HASHTAG, network, tweet, hashtag);
		}
	}
	public static void main(String[] args) throws Exception {
		test();
		final File folderIn = new File("F:/user/Projects/sample/data/All Phases");
		final File folderOut = new File("F:/user/Projects/sample/data/All Phases-Concepts");
		final String[] filenames = folderIn.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".xml");
			}
		});
		for (String filename : filenames) {
			System.out.println(filename);
			final MetaMatrix network = DynetmlImporter.readFileAsMetaMatrix(folderIn.getAbsolutePath() + OraConstants.FILE_SEPARATOR + filename);
			network.writeToFile(new File(folderOut.getAbsolutePath() + OraConstants.FILE_SEPARATOR + filename));
		}
	}
}
