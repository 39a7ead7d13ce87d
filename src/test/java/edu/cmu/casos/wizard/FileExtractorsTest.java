/*
 * Runs three wizard jobs on small inputs written into a per-test temporary folder and checks their
 * output files through the Jobs read and write helpers. The CSV extractor and the document
 * splitter are called through their main methods; the header analyzer is started by class name
 * with Jobs.run.
 */
package edu.cmu.casos.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file-based jobs: split a CSV into columns, split a LexisNexis download, analyze mail headers. */
public class FileExtractorsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void csvExtractorSplitsRowsIntoStructuredAndUnstructuredFiles() throws Exception {
		File csv = Jobs.write(tmp.getRoot(), "in.csv", "alice,bob,hello there\ncarol,dave,second text\n");
		File out = tmp.newFolder("out");
		// Per the expected files, the first two columns go to structured/1.csv and the third
		// column to one unstructured file per row.
		CSVExtractor.main(new String[] {"A-B", "C", csv.getPath(), out.getPath()});
		assertEquals("alice,bob", Jobs.read(new File(out, "structured/1.csv")));
		assertEquals("hello there", Jobs.read(new File(out, "unstructured/1.txt")));
		assertEquals("second text", Jobs.read(new File(out, "unstructured/2.txt")));
	}

	@Test
	public void splitLexisWritesOneFilePerDocument() throws Exception {
		File in = Jobs.write(tmp.getRoot(), "lexis.txt", "Download header\n"
				+ "                1 of 2 DOCUMENTS\n\nThe Daily Paper\n\nFirst article text.\n"
				+ "                2 of 2 DOCUMENTS\n\nThe Other Paper\n\nSecond article text.\n");
		File out = tmp.newFolder("out");
		SplitLexis.main(new String[] {in.getPath(), out.getPath()});
		// Two documents give two files; the text before the first document marker gets no file of
		// its own.
		assertEquals(2, out.list().length);
		// Numbering starts at 2 for the first document, per the expected names.
		assertTrue(Jobs.read(new File(out, "zLexisNexis2.txt")).contains("First article text."));
		assertTrue(Jobs.read(new File(out, "zLexisNexis3.txt")).contains("Second article text."));
	}

	@Test
	public void analyzeHeaderWritesAgentsOrganizationsAndEvents() throws Exception {
		File in = tmp.newFolder("in");
		Jobs.write(in, "m1.txt", "From: Alice Smith <alice@cmu.example>\nTo: bob@acme.example, Carol <carol@acme.example>\n"
				+ "Subject: Plans\nDate: Mon, 02 Jan 2012 10:00:00 +0000\n\nbody\n");
		File out = new File(tmp.getRoot(), "out");
		File thesaurus = new File(tmp.getRoot(), "emails.csv");
		// The thesaurus file does not exist beforehand; the job creates it.
		Jobs.run("edu.cmu.casos.wizard.AnalyzeHeader", in.getPath(), out.getPath(), thesaurus.getPath());
		String concepts = Jobs.read(new File(out, "concept/m1.csv"));
		// The file contents are the failure message, so a failing run shows what was written.
		assertTrue(concepts, concepts.contains("Alice Smith,agent") && concepts.contains("bob@acme.example,agent")
				&& concepts.contains("acme.example,organization") && concepts.contains(",event"));
		String links = Jobs.read(new File(out, "semantic/m1.csv"));
		assertTrue(links, links.contains("Alice Smith,Carol,1") && links.contains("Carol,acme.example,1"));
		assertEquals("Subject,Plans\n", Jobs.read(new File(out, "properties/m1.csv")));
		assertTrue(Jobs.read(thesaurus).contains("alice@cmu.example"));
	}
}
