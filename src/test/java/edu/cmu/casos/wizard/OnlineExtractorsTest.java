/*
 * Each test starts a fake web service with Jobs.serve, whose page function picks a reply by
 * request path or query. It then runs one extractor's main in a separate JVM through Jobs.run and
 * reads the files that job wrote under a fresh temporary folder. The page functions call base()
 * only while answering a request, so the URLs inside a feed carry the port the server was really
 * bound to. The server field is shared between each test and stop(), which shuts the server down
 * after every test. Tests that also open a line server close it with try-with-resources. Jobs.run
 * waits at most 120 seconds, so the assertions check whatever the job had written by then.
 */
package edu.cmu.casos.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The extractors of online sources (RSS, MediaWiki, Blogger, Twitter search and stream) fetch from
 * a server on 127.0.0.1 and write their text files. Twitter is pointed at it through twitter4j's
 * own settings (twitter4j.restBaseURL, searchBaseURL, streamBaseURL).
 */
public class OnlineExtractorsTest {
	/**
	 * TemporaryFolder gives each test its own directories and removes them after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Assigned by each test when it starts its server; it stays null if setup throws first, which
	 * is why stop() checks it.
	 */
	private HttpServer server;

	@After
	public void stop() {
		if (server != null) {
			// A delay of 0 closes the server at once, without waiting for exchanges still in
			// progress.
			server.stop(0);
		}
	}

	/**
	 * The port comes from the running server, because serve binds port 0 and lets the system
	 * choose one.
	 */
	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Test
	public void rssExtractorWritesEntriesAndFetchedLinks() throws Exception {
		// The lambda calls base() only when a request arrives, and by then server has been
		// assigned.
		server = Jobs.serve(ex -> {
			String path = ex.getRequestURI().getPath();
			// The first item has a link, an author, a date and an HTML-escaped description; the
			// second has no link, so it covers an entry with nothing to fetch.
			if (path.equals("/feed.xml")) {
				return new String[] {"application/rss+xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
						+ "<title>Local News</title><link>" + base() + "/</link><language>en</language>"
						+ "<item><title>First story</title><link>" + base() + "/story.html</link><author>alice@example.org</author>"
						+ "<pubDate>Mon, 02 Jan 2012 10:00:00 GMT</pubDate>"
						+ "<description>&lt;p&gt;Hello &lt;b&gt;world&lt;/b&gt;&lt;/p&gt;&lt;p&gt;Second part&lt;/p&gt;</description></item>"
						+ "<item><title>Second story</title><author>bob@example.org</author><description>plain</description></item>"
						+ "</channel></rss>"};
			}
			// Every other path gets null, which serve turns into a 404 with no body.
			return path.equals("/story.html") ? new String[] {"text/html", "<html><body><p>Story page</p></body></html>"} : null;
		});
		File out = tmp.newFolder();
		// The arguments are the --fetch-links switch, the feed URL and the output directory.
		Jobs.run("edu.cmu.casos.wizard.RSSExtractor", "--fetch-links", base() + "/feed.xml", out.getPath());
		// The escaped description decodes to two paragraphs, which are expected as two lines with
		// the bold tag removed and the title and a blank line above them.
		assertEquals("First story\n\nHello world\nSecond part\n", Jobs.read(new File(out, "body/0.txt")));
		assertEquals("Second story\n\nplain\n", Jobs.read(new File(out, "body/1.txt")));
		// Entries are numbered 0 and 1 in feed order, and the page fetched for entry 0 is saved
		// under links with that same index.
		assertTrue(Jobs.read(new File(out, "links/0.html")).contains("Story page"));
		// The item author is expected as an agent row, and the channel title as a property row.
		assertTrue(Jobs.read(new File(out, "concept/rss.csv")).contains("alice@example.org,agent"));
		assertTrue(Jobs.read(new File(out, "properties/rss.csv")).contains("title,Local News"));
	}

	@Test
	public void rssExtractorFetchesALinkServedWithoutContentType() throws Exception {
		// Jobs.lines writes its greeting as soon as a connection is accepted, so here the greeting
		// is a whole raw HTTP response with no Content-Type header. Content-Length 8 matches the 8
		// characters of "raw page". Every request line is answered with an empty string.
		try (java.net.ServerSocket page = Jobs.lines("HTTP/1.1 200 OK\r\nContent-Length: 8\r\n\r\nraw page", line -> "")) {
			// Every path returns the same one-item feed, whose link points at the raw line
			// server's port.
			server = Jobs.serve(ex -> new String[] {"application/rss+xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
					+ "<title>T</title><item><title>Story</title><link>http://127.0.0.1:" + page.getLocalPort() + "/raw</link></item></channel></rss>"});
			String log = Jobs.run("edu.cmu.casos.wizard.RSSExtractor", "--fetch-links", base() + "/feed.xml", tmp.newFolder().getPath());
			// Passing log as the message puts the extractor's whole output into the failure
			// report.
			assertTrue(log, log.contains("1 entries"));
		}
	}

	@Test
	public void mediaWikiExtractorWritesArticleAndRevisions() throws Exception {
		// The fake API answers only under /w/api.php. Requests with action=parse get rendered
		// HTML, and every other request gets the revision list.
		server = Jobs.serve(ex -> {
			String q = ex.getRequestURI().getQuery();
			if (!ex.getRequestURI().getPath().equals("/w/api.php")) {
				return null;
			}
			if (q.contains("action=parse")) {
				return new String[] {"application/json", "{\"parse\":{\"title\":\"Network\",\"text\":{\"*\":"
						+ "\"<p>A <a href=\\\"/wiki/Graph\\\">network</a> links nodes.</p><ul><li>Edges</li></ul>\"}}}"};
			}
			// Page 7 has two revisions, newest first: 12 by Bob with parent 11, and 11 by Alice
			// with parent 0.
			return new String[] {"application/json", "{\"query\":{\"pages\":{\"7\":{\"pageid\":7,\"title\":\"Network\",\"revisions\":["
					+ "{\"revid\":12,\"parentid\":11,\"user\":\"Bob\",\"timestamp\":\"2012-01-03T10:00:00Z\",\"comment\":\"more\"},"
					+ "{\"revid\":11,\"parentid\":0,\"user\":\"Alice\",\"timestamp\":\"2012-01-02T10:00:00Z\",\"comment\":\"new\"}]}}}}"};
		});
		File out = tmp.newFolder();
		// Only /w/api.php gets a reply here, so the extractor has to build its API URL from the
		// /w/ base.
		Jobs.run("edu.cmu.casos.wizard.MediaWikiExtractor", base() + "/w/", "Network", out.getPath());
		// The link text is kept while the anchor tag is dropped, and the list item becomes an
		// indented bullet line.
		assertEquals("A network links nodes.\n    * Edges\n", Jobs.read(new File(out, "body/Network.txt")));
		String concepts = Jobs.read(new File(out, "concept/Network.csv"));
		assertTrue(concepts, concepts.contains("Alice,agent") && concepts.contains("Bob,agent") && concepts.contains("12,resource"));
		// The row 11,12,1 ties parent revision 11 to revision 12 with the value 1.
		assertTrue(Jobs.read(new File(out, "semantic/Network.csv")).contains("11,12,1"));
	}

	@Test
	public void mediaWikiExtractorCrawlsTitleWithSlashAndNoLinks() throws Exception {
		// The replies are pared down: the parse result has no title and no links, and the single
		// revision has only an id and a user.
		server = Jobs.serve(ex -> ex.getRequestURI().getQuery().contains("action=parse")
				? new String[] {"application/json", "{\"parse\":{\"text\":{\"*\":\"<p>A rock band.</p>\"}}}"}
				: new String[] {"application/json", "{\"query\":{\"pages\":{\"8\":{\"title\":\"AC/DC\",\"revisions\":[{\"revid\":21,\"user\":\"Carol\"}]}}}}"});
		File out = tmp.newFolder();
		// The asserted file names show the slash in AC/DC replaced by an underscore.
		Jobs.run("edu.cmu.casos.wizard.MediaWikiExtractor", "--crawl-immediate", base() + "/w/", "AC/DC", out.getPath());
		assertEquals("A rock band.\n", Jobs.read(new File(out, "body/AC_DC.txt")));
		assertTrue(Jobs.read(new File(out, "concept/AC_DC.csv")).contains("Carol,agent"));
	}

	@Test
	public void bloggerExtractorWritesPostsAndComments() throws Exception {
		// Post 5's self link points at /feeds/posts/default/5, and its comments are served at
		// /feeds/5/comments/default. Every other path gets a 404.
		server = Jobs.serve(ex -> {
			String path = ex.getRequestURI().getPath();
			String atom = "application/atom+xml; charset=UTF-8";
			if (path.equals("/feeds/posts/default")) {
				return new String[] {atom, "<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom'>"
						+ "<id>tag:local,1999:blog-1</id><updated>2012-01-02T10:00:00Z</updated><title type='text'>Local blog</title>"
						+ "<entry><id>tag:local,1999:blog-1.post-5</id><published>2012-01-02T10:00:00Z</published>"
						+ "<updated>2012-01-02T10:00:00Z</updated><category scheme='http://www.blogger.com/atom/ns#' term='science'/>"
						+ "<title type='text'>A post</title><content type='html'>Post &lt;b&gt;text&lt;/b&gt;</content>"
						+ "<link rel='self' type='application/atom+xml' href='" + base() + "/feeds/posts/default/5'/>"
						+ "<author><name>Alice</name></author></entry></feed>"};
			}
			if (path.equals("/feeds/5/comments/default")) {
				return new String[] {atom, "<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom'>"
						+ "<id>tag:local,1999:blog-1.post-5.comments</id><updated>2012-01-03T10:00:00Z</updated><title type='text'>Comments</title>"
						+ "<entry><id>tag:local,1999:blog-1.post-9</id><published>2012-01-03T10:00:00Z</published>"
						+ "<updated>2012-01-03T10:00:00Z</updated><title type='text'>Re</title><content type='html'>Nice post</content>"
						+ "<author><name>Bob</name></author></entry></feed>"};
			}
			return null;
		});
		File out = tmp.newFolder();
		File temp = tmp.newFolder();
		// The arguments are the feed base, the output folder and a second folder. The concept file
		// is read from that second folder, not from out.
		Jobs.run("edu.cmu.casos.wizard.BloggerExtractor", base() + "/feeds", out.getPath(), temp.getPath());
		// File names are built from the entry id with ':', ',', '.' and '-' turned into
		// underscores. The comment's file is named after its own id (post-9) with "comment0"
		// appended.
		assertEquals("A post\nPost text\n", Jobs.read(new File(out, "body/tag_local_1999_blog_1_post_5.txt")));
		assertEquals("Nice post\n", Jobs.read(new File(out, "body/tag_local_1999_blog_1_post_9comment0.txt")));
		String concepts = Jobs.read(new File(temp, "concept/tag_local_1999_blog_1_post_5.csv"));
		// Post 5's concepts take in its comment's author as well as the category term, which is
		// typed as knowledge.
		assertTrue(concepts, concepts.contains("Alice,agent") && concepts.contains("Bob,agent") && concepts.contains("science,knowledge"));
	}

	@Test
	public void bloggerExtractorGoesOnWhenAPostHasNoCommentsFeed() throws Exception {
		// Only the posts feed is served, so the comments request for post 5 gets a 404. The post
		// also has no author and no category.
		server = Jobs.serve(ex -> ex.getRequestURI().getPath().equals("/feeds/posts/default") ? new String[] {"application/atom+xml",
				"<feed xmlns='http://www.w3.org/2005/Atom'><id>b</id><updated>2012-01-02T10:00:00Z</updated><title>B</title>"
				+ "<entry><id>p5</id><updated>2012-01-02T10:00:00Z</updated><title>A post</title><content>text</content>"
				+ "<link rel='self' type='application/atom+xml' href='" + base() + "/feeds/posts/default/5'/></entry></feed>"} : null);
		File out = tmp.newFolder();
		String log = Jobs.run("edu.cmu.casos.wizard.BloggerExtractor", base() + "/feeds", out.getPath(), tmp.newFolder().getPath());
		// One post with zero comments shows that the run went on after its comment fetch failed.
		assertTrue(log, log.contains("1 posts, 0 comments"));
	}

	@Test
	public void twitterExtractorSearchesTrendsAndBuildsFollowNetwork() throws Exception {
		// user holds the fields shared by the account object and the looked-up follower object.
		server = Jobs.serve(ex -> {
			String path = ex.getRequestURI().getPath();
			String json = "application/json";
			String user = "\"created_at\":\"Mon Jan 02 10:00:00 +0000 2012\",\"protected\":false,\"url\":null,\"time_zone\":\"UTC\"";
			switch (path) {
			// The search returns tweet 11 from alice to bob.
			case "/tw/search.json":
				return new String[] {json, "{\"page\":1,\"query\":\"casos\",\"results\":["
						+ "{\"created_at\":\"Mon, 02 Jan 2012 10:00:00 +0000\",\"from_user\":\"alice\",\"from_user_id\":1,\"id\":11,"
						+ "\"iso_language_code\":\"en\",\"text\":\"hello network science\",\"to_user\":\"bob\",\"to_user_id\":2}]}"};
			case "/tw/trends/1.json":
				return new String[] {json, "[{\"as_of\":\"2012-01-02T10:00:00Z\",\"created_at\":\"2012-01-02T10:00:00Z\","
						+ "\"locations\":[{\"name\":\"Worldwide\",\"woeid\":1}],\"trends\":[{\"name\":\"#first\",\"query\":\"first\"}]}]"};
			case "/tw/account/verify_credentials.json":
				return new String[] {json, "{\"id\":1,\"name\":\"Alice\",\"screen_name\":\"alice\",\"location\":\"Pittsburgh\"," + user + "}"};
			// alice has one follower, id 2, and follows no one; a next_cursor of 0 ends the
			// paging. users/lookup then resolves id 2 to Bob in Boston.
			case "/tw/followers/ids.json":
				return new String[] {json, "{\"ids\":[2],\"next_cursor\":0,\"previous_cursor\":0}"};
			case "/tw/friends/ids.json":
				return new String[] {json, "{\"ids\":[],\"next_cursor\":0,\"previous_cursor\":0}"};
			case "/tw/users/lookup.json":
				return new String[] {json, "[{\"id\":2,\"name\":\"Bob\",\"screen_name\":\"bob\",\"location\":\"Boston\"," + user + "}]"};
			default:
				return null;
			}
		});
		File out = tmp.newFolder();
		String url = base() + "/tw/";
		// The two -D settings send both the REST and search base URLs to the local /tw/ path.
		String log = Jobs.run(Arrays.asList("-Dtwitter4j.restBaseURL=" + url, "-Dtwitter4j.searchBaseURL=" + url),
				"edu.cmu.casos.wizard.TwitterExtractor", "--username=alice", "--password=secret", "--search=casos",
				"--current-trends", "--generate-network=1", out.getPath());
		assertTrue(log, log.contains("1 tweets"));
		// query_index lists each search with its index, and the tweet file name joins that index
		// with the tweet id, giving q0 and t11.
		assertEquals("0: casos\n", Jobs.read(new File(out, "body/query_index")));
		String tweet = Jobs.read(new File(out, "body/q0t11.txt"));
		assertTrue(tweet, tweet.contains("From: alice\nTo: bob\n\nhello network science"));
		assertEquals("#first\n", Jobs.read(new File(out, "body/current_trends.txt")));
		// Bob's row holds his screen name, name, location and time zone, then an empty field and
		// the type agent.
		assertTrue(Jobs.read(new File(out, "concept/twitter.csv")).contains("bob,Bob,Boston,UTC,,agent"));
		// The follower id 2 found for alice yields the link row alice,bob,1.
		assertTrue(Jobs.read(new File(out, "semantic/twitter.csv")).contains("alice,bob,1"));
	}

	@Test
	public void twitterStreamExtractorWritesStreamedStatuses() throws Exception {
		// The filter endpoint answers with three newline-separated JSON lines: two statuses with a
		// delete notice between them.
		server = Jobs.serve(ex -> {
			String user = "\"created_at\":\"Mon Jan 02 10:00:00 +0000 2012\"";
			return ex.getRequestURI().getPath().equals("/tw/statuses/filter.json") ? new String[] {"application/json",
					"{\"created_at\":\"Mon Jan 02 10:00:00 +0000 2012\",\"id\":21,\"text\":\"streamed one\",\"in_reply_to_screen_name\":\"bob\","
					+ "\"user\":{\"id\":1,\"name\":\"Alice\",\"screen_name\":\"alice\"," + user + "}}\n"
					+ "{\"delete\":{\"status\":{\"id\":5,\"user_id\":1}}}\n"
					+ "{\"created_at\":\"Mon Jan 02 10:01:00 +0000 2012\",\"id\":22,\"text\":\"streamed two\","
					+ "\"user\":{\"id\":2,\"name\":\"Bob\",\"screen_name\":\"bob\"," + user + "}}\n"} : null;
		});
		File out = tmp.newFolder();
		// Only streamBaseURL is redirected. With --max-tweets=2, the two statuses in the reply are
		// all the job is meant to take.
		Jobs.run(Arrays.asList("-Dtwitter4j.streamBaseURL=" + base() + "/tw/"), "edu.cmu.casos.wizard.TwitterStreamExtractor",
				"--keyword=network", "--max-tweets=2", "alice", "secret", out.getPath());
		assertEquals("streamed one\n", Jobs.read(new File(out, "body/21.txt")));
		assertEquals("streamed two\n", Jobs.read(new File(out, "body/22.txt")));
		// The To line of tweet 21 comes from its in_reply_to_screen_name field.
		assertTrue(Jobs.read(new File(out, "header/21.txt")).startsWith("From: alice\nTo: bob\nDate: "));
	}
}
