/*
 * Feeds saved GitHub JSON-lines files to GitHubImporter and checks the User and Repo nodesets and
 * the per-event graphs it builds. Each test writes temporary files, sets the import file map and a
 * WorkQueue, and only then calls read on the events file. Users are keyed by login_h and repos by
 * name_h in both the event and the user files.
 */
package edu.cmu.casos.dataimport.github;

import static org.junit.Assert.assertEquals;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.util.WorkQueue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Saved GitHub event and user files (one JSON object a line) read into one meta-network. */
public class GitHubImporterTest {

	/**
	 * Returns the path, which is what the importer and the file map take; the file is deleted at
	 * JVM exit.
	 */
	private static String write(String text) throws Exception {
		File file = File.createTempFile("github", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	@Test
	public void importsEventsAndUsers() throws Exception {
		// ann and bob both push to r1, and bob also watches r2, giving 2 users, 2 repos and one
		// graph per event type.
		String events = write("{\"type\":\"PushEvent\",\"actor\":{\"login_h\":\"ann\"},\"repo\":{\"name_h\":\"r1\"},\"created_at\":\"2020-01-01T10:00:00Z\"}\n"
				+ "{\"type\":\"PushEvent\",\"actor\":{\"login_h\":\"bob\"},\"repo\":{\"name_h\":\"r1\"},\"created_at\":\"2020-01-02T10:00:00Z\"}\n"
				+ "{\"type\":\"WatchEvent\",\"actor\":{\"login_h\":\"bob\"},\"repo\":{\"name_h\":\"r2\"},\"created_at\":\"2020-01-02T11:00:00Z\"}\n");
		String users = write("{\"login_h\":\"ann\",\"company\":\"acme\"}\n{\"login_h\":\"bob\",\"company\":\"acme\"}\n");
		GitHubImporter importer = new GitHubImporter();
		GitHubFileTypeImportMap files = new GitHubFileTypeImportMap();
		// The user file is registered under USER so that company data joins the same users read
		// from the events.
		files.put(GitHubFileType.USER, Arrays.asList(users), true);
		importer.setImportFileMap(files);
		importer.setWorkQueue(new WorkQueue(null));
		importer.read(events);

		MetaMatrix metaNetwork = importer.getFirstResult().getMetaMatrix();
		// ann and bob appear in both files but each is counted once.
		assertEquals(2, metaNetwork.getNodeset("User").getSize());
		assertEquals(2, metaNetwork.getNodeset("Repo").getSize());
		assertEquals(1f, metaNetwork.getGraph("User x Repo - PushEvent").getLinkValue("ann", "r1"), 0f);
		assertEquals(1f, metaNetwork.getGraph("User x Repo - WatchEvent").getLinkValue("bob", "r2"), 0f);
		// A user's company is kept twice: as a User x Company link and as a "company" node
		// property.
		assertEquals(1f, metaNetwork.getGraph("User x Company").getLinkValue("ann", "acme"), 0f);
		assertEquals("acme", metaNetwork.getNodeset("User").getNodePropertyValue("bob", "company"));
	}

	@Test
	public void linksPullRequestAssigneesToTheRepo() throws Exception {
		// bob is not the actor; he is named only as an assignee inside payload.pull_request.
		String events = write("{\"type\":\"PullRequestEvent\",\"actor\":{\"login_h\":\"ann\"},\"repo\":{\"name_h\":\"r1\"},"
				+ "\"payload\":{\"pull_request\":{\"assignees\":[{\"login_h\":\"bob\"}]}},\"created_at\":\"2020-01-01T10:00:00Z\"}\n");
		GitHubImporter importer = new GitHubImporter();
		// An empty map means only the events file is read.
		importer.setImportFileMap(new GitHubFileTypeImportMap());
		importer.setWorkQueue(new WorkQueue(null));
		importer.read(events);

		MetaMatrix metaNetwork = importer.getFirstResult().getMetaMatrix();
		// The assignee, not the actor, gets the NumAssignments link to the event's repo.
		assertEquals(1f, metaNetwork.getGraph("User x Repo - NumAssignments").getLinkValue("bob", "r1"), 0f);
	}
}
