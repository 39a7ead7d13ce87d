package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Decides whether a tweet passes the date, word, language, hashtag, sender and mention filters;
 * call initialize before use.
 */
public class TweetFilter {
	private Date beginTweetDate;
	private Date endTweetDate;
	final StringFilter wordFilter = new StringFilter();
	final StringFilter languageFilter = new StringFilter();
	final StringFilter senderFilter = new StringFilter();
	final StringFilter mentionFilter = new StringFilter();
	final StringFilter hashtagFilter = new StringFilter();
	private boolean isEmpty = true;
	private boolean isEmptyAccept = true;
	final TweetMessageEntityParser tweetMessageCleaner = new TweetMessageEntityParser();

	public void clear() {
		beginTweetDate = null;
		endTweetDate = null;
		wordFilter.clear();
		languageFilter.clear();
		senderFilter.clear();
		mentionFilter.clear();
		hashtagFilter.clear();

		isEmpty = true;
		isEmptyAccept = true;
	}
	public void initialize(FilterOptions options) {
		// Starts from the empty state; a null options object leaves every filter empty, so all
		// tweets are accepted.
		clear();

		if (options != null) {
			beginTweetDate = options.beginTweetDate;
			endTweetDate = options.endTweetDate;
			// The flags only ever go from true to false, and each setter below clears them further
			// if its filter has entries.
			isEmpty &= (beginTweetDate == null && endTweetDate == null);
			isEmptyAccept &= (beginTweetDate == null && endTweetDate == null);

			setFilterWords(options.filterWords);
			setFilterLanguages(options.filterLanguages);
			setFilterSenders(options.filterSenders);
			setFilterMentions(options.filterMentions);
			setFilterHashtags(options.filterHashtags);
		}
	}
	/**
	 * Returns true if the tweet should be accepted based on the filter settings.
	 * The algorithm is as follows:
	 * <ul>
	 * 	<li>If no filters are defined, then accept the tweet.
	 *  <li>If the tweet is rejected by date, word, language, hashtag, sender or mention filters, then reject the tweet and stop testing further conditions.
	 *  <li>Count the number of filters that accept the tweet. That is, count the number of filters where the word, language, hashtag, sender or mention matches one in its accept list.
	 *  <li>If this is an "empty accept filter", then accept the tweet. An "empty accept filter"
	 *  means that none of the word, language, hashtag, sender or mention filters contain an accept filter, just reject filters.
	 *  <li>If this is not an "empty accept filter" and at least one component is accepted, then accept the tweet.
	 *  Otherwise, reject the tweet.
	 * </ul>
	 * @param tweet the tweet to be filtered.
	 * @param tweetDate the date to be used. The date is passed as a separate parameter because the tweet parameter does not
	 * include a date.
	 * @return true if the tweet is accepted. Otherwise false.
	 */
	public boolean acceptTweet(ITweetInfo tweet, Date tweetDate) {
		// Fast path for the common case of no filtering at all.
		if (isEmptyFilter()) {
			return true;
		}

		// Accept the tweet if it passes all reject filters and one accept filter. 
		int acceptCount = 0;
		// Each test can reject at once; NULL means the filter had no opinion and neither counts
		// nor rejects.
		FilterResult dateResult = testDate(tweetDate);
		if (dateResult == FilterResult.REJECT) {
			return false;
		} else if (dateResult == FilterResult.ACCEPT) {
			++acceptCount;
		}

		FilterResult wordResult = testTweetMessage(tweet.getTweetMessage());
		if (wordResult == FilterResult.REJECT) {
			return false;
		} else if (wordResult == FilterResult.ACCEPT) {
			++acceptCount;
		}

		FilterResult languageResult = testTweetLanguage(tweet.getTweetMessageLanguage());
		if (languageResult == FilterResult.REJECT) {
			return false;
		} else if (languageResult == FilterResult.ACCEPT) {
			++acceptCount;
		}

		FilterResult hashtagResult = testHashtags(tweet.getHashtags());
		if (hashtagResult == FilterResult.REJECT) {
			return false;
		} else if (hashtagResult == FilterResult.ACCEPT) {
			++acceptCount;
		}
		
		FilterResult senderResult = testSender(tweet.getSenderId());
		if (senderResult == FilterResult.REJECT) {
			return false;
		} else if (senderResult == FilterResult.ACCEPT) {
			++acceptCount;
		}

		FilterResult mentionResult = testMentions(tweet.getMentionIds());
		if (mentionResult == FilterResult.REJECT) {
			return false;
		} else if (mentionResult == FilterResult.ACCEPT) {
			++acceptCount;
		}

		// When only reject lists exist, surviving every reject test is enough to accept.
		return isEmptyAcceptFilter() ? true : (acceptCount > 0);
	}
	public boolean isEmptyFilter() {
		return isEmpty;
	}
	public boolean isEmptyAcceptFilter() {
		return isEmptyAccept;
	}
	private void setFilterWords(FilterOptions.FilterStrings filterWords) {
		wordFilter.set(filterWords);
		isEmpty &= wordFilter.isEmpty();
		isEmptyAccept &= wordFilter.isEmptyAccept();
	}
	private void setFilterLanguages(FilterOptions.FilterStrings filterLanguages) {
		languageFilter.set(filterLanguages);
		isEmpty &= languageFilter.isEmpty();
		isEmptyAccept &= languageFilter.isEmptyAccept();
	}
	private void setFilterSenders(FilterOptions.FilterStrings filterSenders) {
		senderFilter.set(filterSenders);
		isEmpty &= senderFilter.isEmpty();
		isEmptyAccept &= senderFilter.isEmptyAccept();
	}
	private void setFilterMentions(FilterOptions.FilterStrings filterMentions) {
		mentionFilter.set(filterMentions);
		isEmpty &= mentionFilter.isEmpty();
		isEmptyAccept &= mentionFilter.isEmptyAccept();
	}
	private void setFilterHashtags(FilterOptions.FilterStrings filterHashtags) {
		hashtagFilter.set(filterHashtags);
		isEmpty &= hashtagFilter.isEmpty();
		isEmptyAccept &= hashtagFilter.isEmptyAccept();
	}
	public FilterResult testDate(Date tweetDate) {
		// A missing tweet date is never rejected by the date range.
		if (tweetDate == null) {
			return FilterResult.NULL;
		}
		if (beginTweetDate == null && endTweetDate == null) {
			return FilterResult.NULL;
		}
		if (beginTweetDate != null) {
			// Both bounds are inclusive: a date equal to a bound is accepted.
			if (tweetDate.before(beginTweetDate)) {
				return FilterResult.REJECT;
			}
		}
		if (endTweetDate != null) {
			if (tweetDate.after(endTweetDate)) {
				return FilterResult.REJECT;
			}
		}
		return FilterResult.ACCEPT;
	}
	public FilterResult testTweetMessage(String tweetMessage) {
		// An empty or null message is accepted by the word test, even when reject words exist.
		if (StringUtils.isEmpty(tweetMessage)) {
			return FilterResult.ACCEPT;
		} else if (wordFilter.isEmpty()) {
			return FilterResult.NULL;
		} else {
			String words = "";
			try {
				// Hashtags, mentions and URLs are stripped first, so only the remaining text is
				// matched against the word lists.
				words = tweetMessageCleaner.parseEverything(tweetMessage);
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure rejects the tweet rather than letting it through unfiltered.
				return FilterResult.REJECT;
			}

			// Words are split on space, comma, period and semicolon only.
			return wordFilter.run(words.split("[ ,.;]"));
		}
	}
	public FilterResult testTweetLanguage(String tweetLanguage) {
		return languageFilter.run(tweetLanguage);
	}
	public FilterResult testHashtags(List<String> hashtags) {
		// The hashtag and mention lists must not be null.
		return hashtagFilter.run(hashtags.toArray(new String[0]));
	}
	public FilterResult testSender(String sender) {
		return senderFilter.run(sender);
	}
	public FilterResult testMentions(List<String> mentions) {
		return mentionFilter.run(mentions.toArray(new String[0]));
	}
	/**
	 * One of
	 * <ul>
	 *  <li>ACCEPT when the target should be accepted</li>
	 *  <li>REJECT when the target should be rejected</li>
	 *  <li>NULL when the target has not been accepted or rejected</li>
	 * </ul>
	 */
	enum FilterResult {
		NULL, ACCEPT, REJECT
	};
	/**
	 * Accept and reject lists of lowercase strings, matched case-insensitively by CONTAINS (the
	 * default) or EXACT_MATCH.
	 */
	public static class StringFilter {
		private final List<String> accept = new ArrayList<String>();
		private final List<String> reject = new ArrayList<String>();
		private FilterOptions.StringFilterOperation operation = FilterOptions.StringFilterOperation.CONTAINS;

		public FilterOptions.StringFilterOperation getOperation() {
			return operation;
		}
		public void setOperation(FilterOptions.StringFilterOperation operation) {
			this.operation = operation;
		}
		public void clear() {
			reject.clear();
			accept.clear();
		}
		public boolean isEmpty() {
			return accept.isEmpty() && reject.isEmpty();
		}
		public boolean isEmptyAccept() {
			return accept.isEmpty();
		}
		public void set(FilterOptions.FilterStrings filter) {
			clear();

			for (String word : filter.accept) {
				// Entries are lowercased once here because values are lowercased before every
				// comparison.
				accept.add(word.toLowerCase());
			}
			for (String word : filter.reject) {
				reject.add(word.toLowerCase());
			}
		}
		/**
		 * Tests the values in order. The first value that is rejected by the reject filter gives REJECT,
		 * the first value that is accepted by the accept filter gives ACCEPT, whichever comes first.
		 * @param values the values to be tested.
		 * @return REJECT, ACCEPT, or NULL when no value is rejected or accepted.
		 */
		public FilterResult run(String[] values) {
			boolean isAccepted = false;
			for (String value : values) {
				if (isRejected(value)) {
					return FilterResult.REJECT;
				}
				// A value is checked against the reject list before the accept list, so a value
				// matching both gives REJECT.
				if (!isAccepted) {
					isAccepted = isAccepted(value);
					if (isAccepted) {
						return FilterResult.ACCEPT;
					}
				}
			}

			return FilterResult.NULL;
		}
		/**
		 * Unlike the array form, a single value that matches no accept entry is rejected when an
		 * accept list exists.
		 */
		public FilterResult run(String value) {
			if (isRejected(value)) {
				return FilterResult.REJECT;
			}
			
			if (accept.isEmpty()) {
				// There are no accept filters, so the value is neither accepted nor rejected.
				return FilterResult.NULL;
			}
			return isAccepted(value) ? FilterResult.ACCEPT : FilterResult.REJECT;
		}
		private boolean isRejected(String value) {
			// The value must not be null.
			String valueLowerCase = value.toLowerCase();
			for (String filterValue : reject) {
				switch (operation) {
					case CONTAINS: {
						if (valueLowerCase.contains(filterValue)) {
							return true;
						}
						break;
					}
					case EXACT_MATCH: {
						if (valueLowerCase.equals(filterValue)) {
							return true;
						}
						break;
					}
				}
			}
			return false;
		}
		private boolean isAccepted(String value) {
			String valueLowerCase = value.toLowerCase();
			for (String filterValue : accept) {
				switch (operation) {
					case CONTAINS: {
						if (valueLowerCase.contains(filterValue)) {
							return true;
						}
						break;
					}
					case EXACT_MATCH: {
						if (valueLowerCase.equals(filterValue)) {
							return true;
						}
						break;
					}
				}
			}
			return false;
		}
	}
}
