/*
 * Checks the twitter importers on small files written by the write helper. Two JSON tweets are
 * shared: an original and a retweet that embeds it. assertTweets holds the checks shared by the
 * plain JSON importer and the Pulse importer, which wraps each tweet in an envelope. Further tests
 * cover the text of a tweet with an emoji, SR records, quote tweets, delimited rows with empty
 * coordinates, and a stemmer topic file read into a meta-network that already exists.
 */
package edu.cmu.casos.dataimport.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.pulse.PulseImporter;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTextDelimited.Field;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTextDelimited.Script;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.parsers.twitter.GraphImporterTwitterSR;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

/** Saved tweet files (one JSON tweet a line) read by the twitter importer, and Pulse files that wrap the same tweets. */
public class TwitterImportersTest {

	/**
	 * Tweet 1 by alex mentions tom and carries the hashtag rain.
	 */
	private static final String TWEET = "{\"id_str\":\"1\",\"created_at\":\"Wed Jan 01 10:00:00 +0000 2020\",\"text\":\"storm @tom #rain\","
			+ "\"user\":{\"id_str\":\"alex\",\"screen_name\":\"alex\"},"
			+ "\"entities\":{\"hashtags\":[{\"text\":\"rain\"}],\"user_mentions\":[{\"screen_name\":\"tom\",\"id_str\":\"tom\"}]}}";
	/**
	 * Tweet 2 by tom retweets tweet 1 in full, inside retweeted_status, and mentions alex.
	 */
	private static final String RETWEET = "{\"id_str\":\"2\",\"created_at\":\"Wed Jan 01 11:00:00 +0000 2020\",\"text\":\"RT @alex: storm\","
			+ "\"user\":{\"id_str\":\"tom\",\"screen_name\":\"tom\"},\"retweeted_status\":" + TWEET + ","
			+ "\"entities\":{\"user_mentions\":[{\"screen_name\":\"alex\",\"id_str\":\"alex\"}]}}";

	/**
	 * Writes one file per test and returns its path; the file is deleted when the JVM exits.
	 */
	private static String write(String text) throws Exception {
		File file = File.createTempFile("tweets", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	private static void assertTweets(MetaMatrix metaNetwork) {
		// Two tweets and only two agents are expected: alex and tom each send a tweet, and each is
		// also the other's mention.
		assertEquals(2, metaNetwork.getNodeset("Tweet").getSize());
		assertEquals(2, metaNetwork.getNodeset("Agent").getSize());
		Graph sender = metaNetwork.getGraph("Agent x Tweet - Sender");
		assertEquals(1f, sender.getLinkValue("alex", "1"), 0f);
		assertEquals(1f, sender.getLinkValue("tom", "2"), 0f);
		assertEquals(1f, metaNetwork.getGraph("Tweet x Hashtag").getLinkValue("1", "rain"), 0f);
	}

	@Test
	public void importsTweetsAndRetweets() throws Exception {
		GraphImporterTwitterJSON importer = new GraphImporterTwitterJSON();
		// A default FilterOptions is set before reading.
		importer.setFilterOptions(new FilterOptions());
		importer.read(write(TWEET + "\n" + RETWEET + "\n"));

		// The parsing errors go into the failure message, so a failing case shows what went wrong.
		assertTrue(importer.getDiagnostics().getParsingErrors().toString(), importer.getDiagnostics().getParsingErrors().isEmpty());
		assertEquals(2, importer.getDiagnostics().getNumberOfTweetsParsed());
		MetaMatrix metaNetwork = importer.getFirstResult().getMetaMatrix();
		assertTweets(metaNetwork);
		// The retweet link goes from the original tweet 1 to the retweet 2.
		assertEquals(1f, metaNetwork.getGraph("Tweet x Tweet - Retweeted-By").getLinkValue("1", "2"), 0f);
		assertEquals(1f, metaNetwork.getGraph("Tweet x Agent - Mentions").getLinkValue("1", "tom"), 0f);
	}

	@Test
	public void keepsAnEmojiOfTheTweetText() throws Exception {
		GraphImporterTwitterJSON importer = new GraphImporterTwitterJSON();
		importer.setFilterOptions(new FilterOptions());
		// Puts a surrogate pair (one emoji) into the tweet text.
		importer.read(write(TWEET.replace("storm @tom", "storm \uD83C\uDF89 @tom")));

		// Both halves of the pair must be kept in the tweet's MESSAGE property.
		assertEquals("storm \uD83C\uDF89 @tom #rain", importer.getFirstResult().getMetaMatrix().getNodeset("Tweet").getNode("1").getPropertyValue("MESSAGE"));
	}

	@Test
	public void importsSrTweetsWithTheLastHashtagAndUnderscoredMentions() throws Exception {
		GraphImporterTwitterSR importer = new GraphImporterTwitterSR();
		// Here "#rain" is the last token of the message, and the mention "@tom_b" contains an
		// underscore.
		importer.read(write("{\"tweet_id\":\"1\",\"time_created\":\"1577872800000\",\"user_id\":\"alex\",\"screen_name\":\"alex\","
				+ "\"message\":\"storm @tom_b #rain\",\"loc\":null}\n"));

		MetaMatrix metaNetwork = importer.getFirstResult().getMetaMatrix();
		Graph hashtags = metaNetwork.getGraph("Tweet x Hashtag");
		// A null graph is allowed to fail this assertion instead of throwing, so a missing hashtag
		// shows up as the message text.
		assertTrue("the hashtag that ends the message is read", hashtags != null && hashtags.getLinkValue("1", "rain") == 1f);
		// The underscore is expected to be part of the mention, giving "tom_b".
		assertEquals(1f, metaNetwork.getGraph("Tweet x Agent - Mentions").getLinkValue("1", "tom_b"), 0f);
	}

	@Test
	public void importsPulseTweets() throws Exception {
		PulseImporter importer = new PulseImporter();
		// Filter options are set on the inner twitter importer that the Pulse importer hands the
		// tweets to.
		importer.getTwitterImporter().setFilterOptions(new FilterOptions());
		// Each line wraps one tweet in a {"type":"tweet_traptor","doc":...} envelope.
		importer.read(write("{\"type\":\"tweet_traptor\",\"doc\":" + TWEET + "}\n{\"type\":\"tweet_traptor\",\"doc\":" + RETWEET + "}\n"));

		// Both lines are expected to go into a single result.
		assertEquals(1, importer.getResults().size());
		assertTweets(importer.getResults().get(0).getMetaMatrix());
	}

	@Test
	public void keepsTheMentionsOfAQuoteTweet() throws Exception {
		GraphImporterTwitterJSON importer = new GraphImporterTwitterJSON();
		importer.setFilterOptions(new FilterOptions());
		// Tweet 2 by sam quotes tweet 1 and has its own mention of tom.
		importer.read(write("{\"id_str\":\"2\",\"created_at\":\"Wed Jan 01 11:00:00 +0000 2020\",\"text\":\"@tom look\","
				+ "\"user\":{\"id_str\":\"sam\",\"screen_name\":\"sam\"},\"quoted_status\":" + TWEET + ","
				+ "\"entities\":{\"user_mentions\":[{\"screen_name\":\"tom\",\"id_str\":\"tom\"}]}}\n"));

		MetaMatrix metaNetwork = importer.getFirstResult().getMetaMatrix();
		// The quoting tweet's own mention must survive the embedded quoted tweet.
		assertEquals(1f, metaNetwork.getGraph("Tweet x Agent - Mentions").getLinkValue("2", "tom"), 0f);
	}

	@Test
	public void importsATextDelimitedRowWithEmptyCoordinates() throws Exception {
		Script script = new Script();
		// Fields are mapped to column indexes 0 to 3, in the same order as the file's header.
		script.fieldColumnMap.addField(Field.status_id, 0);
		script.fieldColumnMap.addField(Field.user_id, 1);
		script.fieldColumnMap.addField(Field.geo_coord_latitude, 2);
		script.fieldColumnMap.addField(Field.geo_coord_longitude, 3);
		GraphImporterTwitterTextDelimited importer = new GraphImporterTwitterTextDelimited();
		importer.setFilterOptions(new FilterOptions());
		importer.setScript(script);
		// The first data row has empty lat and lon cells, and the second has both.
		importer.read(write("id,user,lat,lon\n1,alex,,\n2,tom,40.5,-80\n"));

		// Both rows are expected as tweets, so empty coordinates must not drop a row.
		assertEquals(2, importer.getFirstResult().getMetaMatrix().getNodeset("Tweet").getSize());
	}

	@Test
	public void readsAStemmerFileWithNamedTopicColumns() throws Exception {
		MetaMatrix metaNetwork = new MetaMatrix();
		// The Tweet nodeset is created in advance, and the importer works on this network instead
		// of building its own.
		EnumUtility.getOrCreate(TwitterNodeset.TWEET, metaNetwork);
		GraphImporterTwitterStemmer importer = new GraphImporterTwitterStemmer();
		importer.setMetaMatrixList(Collections.singletonList(metaNetwork));
		// After the lang column come two topic columns, sports (0.25) and politics (0.75).
		importer.read(write("doc,tweet,text,lon,lat,time,lang,sports,politics\nd1,1,storm,0,0,0,en,0.25,0.75\n"));

		Graph topics = EnumUtility.get(TwitterStemmerNetwork.TWEET_STEMMER_TOPIC, metaNetwork);
		// The second topic column, politics, is expected as node "Topic-2" with its value 0.75.
		assertEquals(0.75f, topics.getLinkValue("1", "Topic-2"), 0f);
	}
}
