/*
 * Drives the delete-list tools in order, each one reading a file an earlier step wrote into the
 * shared lists folder. A master thesaurus becomes delete.txt, which is then applied to a text in
 * Rhetorical and Direct modes and to a thesaurus and a concept list, so the order of the calls
 * matters.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Delete lists: from a master thesaurus, on texts (rhetorical, direct), on thesauri and concept lists. */
public class DeleteListsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void appliesDeleteLists() throws Exception {
		File dir = tmp.newFolder("lists"), in = tmp.newFolder("in"), out = tmp.newFolder("out");
		// Only rows whose metaOntology is # are expected in the delete list; the cats row maps to
		// agent and must be left out.
		Tools.write(dir, "master.csv", "conceptFrom,conceptTo,metaOntology,metaName\nthe,the,#,\nof,of,#,\ncats,cat,agent,\n");
		Tools.run("edu.cmu.casos.automap.ConvertMasterThesToDeleteList", new File(dir, "master.csv").getPath(), new File(dir, "delete.txt").getPath());
		assertEquals("the\nof", Tools.read(dir, "delete.txt").trim().replace("\r", ""));

		Tools.write(in, "a.txt", "The king of the hill.\n");
		// Rhetorical mode with the extra false argument puts xxx in place of each deleted word and
		// writes a log of word, replacement and count. Matching ignores case: The at the start and
		// the later the both count, giving 2, and the log is expected to list of before the.
		Tools.run("edu.cmu.casos.automap.Delete", in.getPath(), out.getPath(), "Rhetorical", new File(dir, "delete.txt").getPath(), "false",
				new File(dir, "log.csv").getPath());
		assertEquals("xxx king xxx xxx hill.", Tools.read(out, "a.txt").trim());
		assertEquals("of,xxx,1\nthe,xxx,2", Tools.read(dir, "log.csv").trim().replace("\r", ""));
		// Direct mode drops the deleted words entirely, and the full stop stays attached to hill.
		Tools.run("edu.cmu.casos.automap.Delete", in.getPath(), out.getPath(), "Direct", new File(dir, "delete.txt").getPath());
		assertEquals("king hill.", Tools.read(out, "a.txt").trim());

		// The delete list is applied to the master thesaurus, keeping the header and only the rows
		// whose conceptFrom is not listed.
		Tools.run("edu.cmu.casos.automap.DeleteListThesauri", new File(dir, "delete.txt").getPath(), new File(dir, "master.csv").getPath(),
				new File(dir, "kept.csv").getPath());
		assertEquals("conceptFrom,conceptTo,metaOntology,metaName\ncats,cat,agent,", Tools.read(dir, "kept.csv").trim().replace("\r", ""));
		Tools.write(dir, "cl.csv", "concept,frequency\nthe,4\nking,1\n");
		// The fourth argument false is passed for a concept list; the expected result keeps the
		// header and drops the row for the.
		Tools.run("edu.cmu.casos.automap.DeleteListThesauri", new File(dir, "delete.txt").getPath(), new File(dir, "cl.csv").getPath(),
				new File(dir, "cl2.csv").getPath(), "false");
		assertEquals("concept,frequency\nking,1", Tools.read(dir, "cl2.csv").trim().replace("\r", ""));
	}
}
