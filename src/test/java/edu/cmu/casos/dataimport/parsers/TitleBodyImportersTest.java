/*
 * Checks that the reddit, YouTube, Blogtrackers and Talkwalker importers turn a small saved file
 * into the expected nodesets, links and date. Each test builds the file text inline and passes it
 * through the shared read helper, then looks up graphs by name and asserts single link values. The
 * helper always takes the importer's first result, so every test expects one meta-network per
 * file.
 */
package edu.cmu.casos.dataimport.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.DateType;
import edu.cmu.casos.dataimport.blogtrackers.BlogtrackersImporter;
import edu.cmu.casos.dataimport.reddit.RedditImporter;
import edu.cmu.casos.dataimport.talkwalker.TalkwalkerColumn;
import edu.cmu.casos.dataimport.talkwalker.TalkwalkerImporter;
import edu.cmu.casos.dataimport.youtube.YouTubeImporter;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/** Saved social-media files read by the importers of posts with a title and a body (reddit, YouTube, Blogtrackers, Talkwalker). */
public class TitleBodyImportersTest {

	/**
	 * Writes the text as UTF-8 to a temporary file with the given suffix, runs the importer on
	 * that path and returns the meta-network of its first result; the file is removed when the JVM
	 * exits.
	 */
	private static MetaMatrix read(AbstractGraphImporter importer, String suffix, String text) throws Exception {
		File file = File.createTempFile("posts", suffix);
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		importer.read(file.getPath());
		return importer.getFirstResult().getMetaMatrix();
	}

	@Test
	public void importsRedditPostsAndComments() throws Exception {
		RedditImporter importer = new RedditImporter();
		// Format detection is switched on, so the importer itself must work out the reddit layout
		// from the header row.
		importer.setAutoDetectFileFormat(true);
		MetaMatrix metaNetwork = read(importer, ".csv", "author,id,body,subreddit,subreddit_id,title,parent_id\n"
				+ "alex,p1,<missing>,news,t5_1,Storm coming,\n"
				+ "tom,c1,I agree,news,t5_1,,t3_p1\n");
		// Both alex and tom are expected as authors: the post row gives alex and the comment row
		// gives tom.
		assertEquals(2, metaNetwork.getNodeset("Author").getSize());
		assertEquals(1f, metaNetwork.getGraph("Post x Author").getLinkValue("p1", "alex"), 0f);
		// The comment row's parent_id t3_p1 is expected to resolve to post p1.
		assertEquals(1f, metaNetwork.getGraph("Comment x Post").getLinkValue("c1", "p1"), 0f);
		// The body is the literal <missing>, so the expected word "storm" comes from the title
		// "Storm coming", in lower case.
		assertEquals(1f, metaNetwork.getGraph("Post x Word").getLinkValue("p1", "storm"), 0f);
	}

	@Test
	public void importsUndatedRedditPostsOverTime() throws Exception {
		RedditImporter importer = new RedditImporter();
		importer.setAutoDetectFileFormat(true);
		// An empty DateInfo is set while the row has no date column; the post must still be linked
		// to its author.
		importer.setDateInfo(new DateInfo());
		MetaMatrix metaNetwork = read(importer, ".csv", "author,id,body,subreddit,subreddit_id,title,parent_id\n"
				+ "alex,p1,<missing>,news,t5_1,Storm coming,\n");
		assertEquals(1f, metaNetwork.getGraph("Post x Author").getLinkValue("p1", "alex"), 0f);
	}

	@Test
	public void importsYouTubeVideosAndComments() throws Exception {
		// One JSON object per line, with the channel nested and the comments in an array, so two
		// comments hang off one video.
		MetaMatrix metaNetwork = read(new YouTubeImporter(), ".json", "{\"video_id\":\"v1\",\"title\":\"Cats\",\"category_id\":\"pets\","
				+ "\"channel\":{\"channel_id\":\"ch1\",\"channel_name\":\"CatTV\"},"
				+ "\"comment\":[{\"comment_id\":\"c1\",\"commenter_id\":\"u1\",\"comment_displayed\":\"lovely cats\"},"
				+ "{\"comment_id\":\"c2\",\"commenter_id\":\"u2\",\"comment_displayed\":\"funny\"}]}\n");
		assertEquals(1f, metaNetwork.getGraph("Video x Channel").getLinkValue("v1", "ch1"), 0f);
		assertEquals(1f, metaNetwork.getGraph("Comment x Video").getLinkValue("c2", "v1"), 0f);
		assertEquals(1f, metaNetwork.getGraph("Comment x Commenter").getLinkValue("c1", "u1"), 0f);
		// The word "cats" is expected from the comment text "lovely cats".
		assertEquals(1f, metaNetwork.getGraph("Comment x Word").getLinkValue("c1", "cats"), 0f);
	}

	@Test
	public void importsBlogtrackersPosts() throws Exception {
		MetaMatrix metaNetwork = read(new BlogtrackersImporter(), ".json", "[{\"BlogSiteName\":\"site\",\"Blogger\":\"ann\",\"Title\":\"Storm news\","
				+ "\"Post\":\"rain\",\"PostingDate\":\"2020-01-01 10:00:00\",\"Comments\":\"\",\"PositiveEmotion\":1,\"NegativeEmotion\":2,"
				+ "\"Location\":\"US\",\"Language\":\"English\",\"Permalink\":\"http://blog\"}]");
		// The JSON has no post id; the test expects the first post to be named "1".
		assertEquals(1f, metaNetwork.getGraph("Blogger x Post").getLinkValue("ann", "1"), 0f);
		assertEquals(1f, metaNetwork.getGraph("Post x BlogSite").getLinkValue("1", "site"), 0f);
		assertEquals(1f, metaNetwork.getGraph("Post x Word").getLinkValue("1", "storm"), 0f);
	}

	@Test
	public void datesABlogtrackersPostAtNoon() throws Exception {
		BlogtrackersImporter importer = new BlogtrackersImporter();
		// The date format names only the day, while PostingDate also carries a time of 12:30:00.
		importer.setDateInfo(new DateInfo(DateType.DATE_STRING, "yyyy-MM-dd"));
		MetaMatrix metaNetwork = read(importer, ".json", "[{\"BlogSiteName\":\"site\",\"Blogger\":\"ann\",\"Title\":\"Storm\","
				+ "\"Post\":\"rain\",\"PostingDate\":\"2020-01-01 12:30:00\",\"Comments\":\"\",\"PositiveEmotion\":1,\"NegativeEmotion\":2,"
				+ "\"Location\":\"US\",\"Language\":\"English\",\"Permalink\":\"http://blog\"}]");
		// The expected value keeps the 12:30 time instead of cutting it to midnight; both sides
		// are parsed in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-01-01 12:30"), new Date(metaNetwork.getDate().getTime()));
	}

	@Test
	public void importsTalkwalkerExport() throws Exception {
		// Builds a header from every TalkwalkerColumn name in lower case, each at its ordinal, so
		// the columns line up with the enum order.
		String[] header = new String[TalkwalkerColumn.values().length];
		String[] row = new String[header.length];
		for (TalkwalkerColumn column : TalkwalkerColumn.values()) {
			header[column.ordinal()] = column.name().toLowerCase();
		}
		// Every cell starts empty, and only the fields the assertions need are filled in.
		Arrays.fill(row, "");
		row[TalkwalkerColumn.URL.ordinal()] = "http://news/1";
		row[TalkwalkerColumn.TITLE.ordinal()] = "Storm";
		// Unlike the other cells, the entity URLs cell holds an empty list, "[]".
		row[TalkwalkerColumn.ENTITY_URLS.ordinal()] = "[]";
		row[TalkwalkerColumn.EXTRA_AUTHOR_ATTRIBUTES_ID.ordinal()] = "ann";
		// Cells are joined with tabs, which matches the .tsv suffix.
		MetaMatrix metaNetwork = read(new TalkwalkerImporter(), ".tsv", String.join("\t", header) + "\n" + String.join("\t", row) + "\n");
		assertNotNull(metaNetwork.getNodeset("url").getNode("http://news/1"));
		// The expected graph names are the lower-case column names joined by " x ".
		assertEquals(1f, metaNetwork.getGraph("url x title").getLinkValue("http://news/1", "Storm"), 0f);
		assertEquals(1f, metaNetwork.getGraph("url x author").getLinkValue("http://news/1", "ann"), 0f);
	}
}
