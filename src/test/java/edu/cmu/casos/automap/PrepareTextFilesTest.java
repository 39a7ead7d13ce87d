/*
 * Runs three file-preparation tools through their static main methods against temporary folders
 * and checks what they leave behind: a frequency list trimmed by percentage, the same list trimmed
 * by a tail fraction, and a folder of texts from which a near-duplicate is moved aside.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Prepare text files: trim by percentage and tail, move near-duplicates aside. */
public class PrepareTextFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void trimsAndDedupes() throws Exception {
		File dir = tmp.newFolder("lists"), in = tmp.newFolder("in"), out = tmp.newFolder("out");
		// The frequencies sum to 67, and both trims are expected to keep only b (50) and d (10),
		// in input order.
		File list = Tools.write(dir, "freq.csv", "concept,frequency\na,5\nb,50\nc,2\nd,10\n");
		Tools.run("edu.cmu.casos.automap.PercentageOfFile", list.getPath(), new File(dir, "pct.csv").getPath(), "50");
		Tools.run("edu.cmu.casos.automap.TailRemover", list.getPath(), new File(dir, "tail.csv").getPath(), "0.15");
		// Carriage returns are removed so the comparison holds on platforms that write CRLF line
		// endings.
		assertEquals("concept,frequency\nb,50\nd,10", Tools.read(dir, "pct.csv").trim().replace("\r", ""));
		assertEquals("concept,frequency\nb,50\nd,10", Tools.read(dir, "tail.csv").trim().replace("\r", ""));

		Tools.write(in, "a.txt", "one\ntwo\nthree\n");
		Tools.write(in, "b.txt", "one\ntwo\nthree\nfour\n");
		Tools.write(in, "c.txt", "something else\n");
		// All three lines of a.txt also appear in b.txt, so at a 0.8 threshold a.txt is expected
		// in out/dupes while b.txt and the unrelated c.txt remain in the input folder.
		Tools.run("edu.cmu.casos.automap.RemoveNearDupes", in.getPath(), out.getPath(), "0.8");
		assertTrue(new File(out, "dupes/a.txt").exists());
		assertTrue(new File(in, "b.txt").exists() && new File(in, "c.txt").exists());
	}
}
