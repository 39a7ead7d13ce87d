/*
 * Settings for filtering tweets during import: flags for importing locations and URLs, and begin
 * and end dates. Words, languages, senders, mentions and hashtags each get accept and reject lists
 * and a match operation, which defaults to CONTAINS.
 */
package edu.cmu.casos.dataimport.twitter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * For filtering tweets.
 */
public class FilterOptions
{
	public boolean importLocations = true;
	public boolean importUrls = true;
	public Date beginTweetDate;
	public Date endTweetDate;

	public final FilterStrings filterWords = new FilterStrings();
	public final FilterStrings filterLanguages = new FilterStrings();
	public final FilterStrings filterSenders = new FilterStrings();
	public final FilterStrings filterMentions = new FilterStrings();
	public final FilterStrings filterHashtags = new FilterStrings();

	public static class FilterStrings
	{
		public final List<String> accept = new ArrayList<String>();
		public final List<String> reject = new ArrayList<String>();
		public StringFilterOperation operation = StringFilterOperation.CONTAINS;
	}

	public enum StringFilterOperation
	{
		EXACT_MATCH,
		CONTAINS;
	}

}
