/*
 * Each test starts a small line-protocol server built on Jobs.lines, or creates a file-based svn
 * repository. It then runs one extractor's main in a separate JVM and checks the files written
 * into a temporary folder. The news and pop3 helpers hold a fixed list of articles or messages and
 * recognise only the commands named in their switch; any other command gets an error line. Line
 * servers are closed by try-with-resources when each test ends.
 */
package edu.cmu.casos.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;

/**
 * The extractors of news, mail and svn servers read from servers on this machine: a small NNTP and
 * POP3 server on 127.0.0.1, and a local svn repository.
 */
public class ServerExtractorsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The two articles alternate header block and body, every line ending in CRLF. news numbers
	 * them 1 and 2 with the ids <a1@local> and <a2@local>.
	 */
	private static final String[] ARTICLES = {
		"From: alice@example.org\r\nNewsgroups: local.test\r\nSubject: First post\r\nDate: Mon, 02 Jan 2012 10:00:00 +0000\r\n"
				+ "Message-ID: <a1@local>\r\n", "Hello news\r\n",
		"From: bob@example.org\r\nNewsgroups: local.test\r\nSubject: Re: First post\r\nDate: Tue, 03 Jan 2012 10:00:00 +0000\r\n"
				+ "Message-ID: <a2@local>\r\n", "Hello again\r\n"};

	/**
	 * A news server on 127.0.0.1 for the group local.test, holding the articles given as header and
	 * body pairs, numbered from 1.
	 */
	private static ServerSocket news(String... articles) throws Exception {
		// Strings come in pairs, so the 4 strings of ARTICLES give a count of 2.
		int count = articles.length / 2;
		// The current article number lives in an array so the lambda can change it; it is shared
		// by every connection to this server.
		int[] current = {0};
		return Jobs.lines("200 local news\r\n", cmd -> {
			String[] w = cmd.split(" ");
			switch (w[0].toUpperCase()) {
			case "GROUP":
				// The reply gives count, first and last number, and group name; a count of 2
				// yields "211 2 1 2 local.test".
				return "211 " + count + " 1 " + count + " local.test\r\n";
			case "STAT":
				// STAT n selects article n, which HEAD and BODY then return.
				current[0] = Integer.parseInt(w[1]);
				return "223 " + current[0] + " <a" + current[0] + "@local>\r\n";
			case "HEAD":
				// Article n's header is at index 2n-2 and its body at 2n-1, so n=2 reads indices 2
				// and 3. A line holding only "." ends the multi-line reply.
				return "221 " + current[0] + " <a" + current[0] + "@local>\r\n" + articles[2 * current[0] - 2] + ".\r\n";
			case "BODY":
				return "222 " + current[0] + " <a" + current[0] + "@local>\r\n" + articles[2 * current[0] - 1] + ".\r\n";
			case "LAST":
				// The number is decremented before it is read, so from article 2 the reply is "223
				// 1 <a1@local>". From article 1, the reply is 422.
				return current[0] > 1 ? "223 " + --current[0] + " <a" + current[0] + "@local>\r\n" : "422 no previous article\r\n";
			case "QUIT":
				return "205 bye\r\n";
			default:
				return "500 unknown\r\n";
			}
		});
	}

	/** A POP3 server on 127.0.0.1 holding the messages, numbered from 1. */
	private static ServerSocket pop3(String... messages) throws Exception {
		// Any user and password are accepted. Multi-line replies end with a line holding only ".".
		return Jobs.lines("+OK local pop3\r\n", cmd -> {
			String[] w = cmd.split(" ");
			switch (w[0].toUpperCase()) {
			case "STAT":
				// The size is the sum of the message string lengths.
				return "+OK " + messages.length + " " + Arrays.stream(messages).mapToInt(String::length).sum() + "\r\n";
			case "LIST":
				return "+OK " + w[1] + " " + messages[Integer.parseInt(w[1]) - 1].length() + "\r\n";
			case "TOP":
				String m = messages[Integer.parseInt(w[1]) - 1];
				// TOP ignores any line count and sends the headers through the blank line; adding
				// 4 keeps the CRLFCRLF that ends them.
				return "+OK\r\n" + m.substring(0, m.indexOf("\r\n\r\n") + 4) + ".\r\n";
			case "RETR":
				return "+OK " + messages[Integer.parseInt(w[1]) - 1].length() + "\r\n" + messages[Integer.parseInt(w[1]) - 1] + ".\r\n";
			case "USER": case "PASS": case "NOOP": case "QUIT":
				return "+OK\r\n";
			default:
				return "-ERR unknown\r\n";
			}
		});
	}

	@Test
	public void nntpExtractorWritesHeadersAndBodies() throws Exception {
		try (ServerSocket server = news(ARTICLES)) {
			File out = tmp.newFolder();
			// The arguments are host:port, the group name and the output folder.
			String log = Jobs.run("edu.cmu.casos.wizard.NNTPExtractor", "127.0.0.1:" + server.getLocalPort(), "local.test", out.getPath());
			assertTrue(log, log.contains("2 messages"));
			// The file name is the Message-ID with the angle brackets dropped and '@' turned into
			// '_', so <a1@local> becomes a1_local. The body is the subject line followed by the
			// text.
			assertEquals("First post\nHello news\n", Jobs.read(new File(out, "body/a1_local.txt")));
			assertEquals("Re: First post\nHello again\n", Jobs.read(new File(out, "body/a2_local.txt")));
			// The CRLF line ends from the server are expected as plain newlines.
			assertTrue(Jobs.read(new File(out, "header/a2_local.txt")).startsWith("From: bob@example.org\nNewsgroups: local.test\n"));
		}
	}

	@Test
	public void nntpExtractorWritesArticleWithoutSubject() throws Exception {
		try (ServerSocket server = news("From: alice@example.org\r\nDate: Mon, 02 Jan 2012 10:00:00 +0000\r\nMessage-ID: <a1@local>\r\n",
				"No subject\r\n")) {
			File out = tmp.newFolder();
			String log = Jobs.run("edu.cmu.casos.wizard.NNTPExtractor", "127.0.0.1:" + server.getLocalPort(), "local.test", out.getPath());
			assertTrue(log, log.contains("1 messages"));
			// With no Subject header, the first line of the body is empty.
			assertEquals("\nNo subject\n", Jobs.read(new File(out, "body/a1_local.txt")));
		}
	}

	@Test
	public void mailExtractorWritesHeaderBodyAndAttachment() throws Exception {
		String headers = "From: Alice <alice@example.org>\r\nTo: bob@example.org\r\nSubject: Plans\r\n"
				+ "Date: Mon, 02 Jan 2012 10:00:00 +0000\r\nMessage-ID: <m1@local>\r\nMIME-Version: 1.0\r\n"
				+ "Content-Type: multipart/mixed; boundary=\"XX\"\r\n\r\n";
		// The message is multipart: one plain-text part and one octet-stream attachment named
		// notes.txt.
		String message = headers + "--XX\r\nContent-Type: text/plain\r\n\r\nMeet at noon.\r\n"
				+ "--XX\r\nContent-Type: application/octet-stream\r\nContent-Disposition: attachment; filename=\"notes.txt\"\r\n\r\n"
				+ "agenda\r\n--XX--\r\n";
		try (ServerSocket server = pop3(message)) {
			File out = tmp.newFolder();
			String log = Jobs.run("edu.cmu.casos.wizard.MailExtractor", "pop3", "alice", "secret",
					"127.0.0.1:" + server.getLocalPort(), out.getPath());
			assertTrue(log, log.contains("1 emails"));
			// No trailing newline is expected. The attachment file name joins the message id and
			// the attachment's own name.
			assertEquals("Plans\nMeet at noon.", Jobs.read(new File(out, "body/m1_local.txt")));
			assertTrue(Jobs.read(new File(out, "header/m1_local.txt")).startsWith("From: Alice <alice@example.org>\nTo: bob@example.org\n"));
			assertEquals("agenda", Jobs.read(new File(out, "attachments/m1_local_notes.txt")));
		}
	}

	@Test
	public void mailExtractorSkipsUndatedMessageAndWritesSignedBody() throws Exception {
		// The first message has no Date header; the second is multipart/signed, with the text part
		// followed by a signature part.
		String[] msgs = {"Subject: Undated\r\nMessage-ID: <m1@local>\r\n\r\nNo date.\r\n",
			"Subject: Signed\r\nDate: Mon, 02 Jan 2012 10:00:00 +0000\r\nMessage-ID: <m2@local>\r\nMIME-Version: 1.0\r\n"
				+ "Content-Type: multipart/signed; protocol=\"application/pgp-signature\"; boundary=\"XX\"\r\n\r\n"
				+ "--XX\r\nContent-Type: text/plain\r\n\r\nSigned text.\r\n"
				+ "--XX\r\nContent-Type: application/pgp-signature\r\n\r\nSIG\r\n--XX--\r\n"};
		try (ServerSocket server = pop3(msgs)) {
			File out = tmp.newFolder();
			// With --start-date set, only the dated message is expected to be counted.
			String log = Jobs.run("edu.cmu.casos.wizard.MailExtractor", "--start-date=2000-01-01", "pop3", "alice", "secret",
					"127.0.0.1:" + server.getLocalPort(), out.getPath());
			assertTrue(log, log.contains("1 emails"));
			// Only the signed text part appears in the body, and the signature part is absent.
			assertEquals("Signed\nSigned text.", Jobs.read(new File(out, "body/m2_local.txt")));
		}
	}

	@Test
	public void svnExtractorWritesLogMessagesAndChangedPaths() throws Exception {
		// FSRepositoryFactory.setup() registers SVNKit's handler for file: repository URLs, which
		// the local repository below needs.
		FSRepositoryFactory.setup();
		File src = tmp.newFolder("src");
		Jobs.write(src, "docs/a.txt", "text");
		SVNURL url = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repo"), true, false);
		// The import commits src with the message "first import" as revision 1 of the new
		// repository.
		SVNClientManager.newInstance().getCommitClient().doImport(src, url, "first import", null, false, true, SVNDepth.INFINITY);
		File out = tmp.newFolder("out");
		// Here the output folder comes first and the repository URL second.
		Jobs.run("edu.cmu.casos.wizard.SVNExtractor", out.getPath(), url.toString());
		assertEquals("first import\n", Jobs.read(new File(out, "body/1.txt")));
		String concepts = Jobs.read(new File(out, "concept/svn.csv"));
		// The imported path and revision1 are both resource concepts, and the semantic row links
		// them with the value 1.
		assertTrue(concepts, concepts.contains("/docs/a.txt,resource") && concepts.contains("revision1,resource"));
		assertTrue(Jobs.read(new File(out, "semantic/svn.csv")).contains("revision1,/docs/a.txt,1"));
	}
}
