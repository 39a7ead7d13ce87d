/*
 * Covers generalization thesauri from conversion to use and checking. One test runs
 * ConvertMasterThesToGenThes, General, CombineThesauri and three checkers that print to standard
 * output; the other calls TranslationEngine directly. The engine holds its exception list in a
 * static field, so the second test resets it afterwards to keep it from reaching other tests.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Generalization thesauri: from a master thesaurus, on texts, combined, checked. */
public class GeneralizationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void generalizesAndChecksThesauri() throws Exception {
		File dir = tmp.newFolder("thes"), in = tmp.newFolder("in"), out = tmp.newFolder("out");
		// The master holds a # row, a duplicate cats,cat row, cats mapped to two targets and a
		// cat, feline, cats loop, one case for each checker below.
		File master = Tools.write(dir, "master.csv", "conceptFrom,conceptTo,metaOntology,metaName\nnew york,new_york,location,\nthe,the,#,\n"
				+ "cats,cat,agent,\ncat,feline,,\nfeline,cats,,\ncats,kitty,,\ncats,cat,agent,\n");
		Tools.run("edu.cmu.casos.automap.ConvertMasterThesToGenThes", master.getPath(), new File(dir, "gen.csv").getPath());
		// The # row is dropped and every other row is kept as a two-column pair in input order,
		// the duplicate included.
		assertEquals("new york,new_york\ncats,cat\ncat,feline\nfeline,cats\ncats,kitty\ncats,cat", Tools.read(dir, "gen.csv").trim().replace("\r", ""));

		Tools.write(in, "a.txt", "Cats love New York.\n");
		// Matching ignores case and new york is replaced as one phrase; the log gives source,
		// target and count for each entry used.
		Tools.run("edu.cmu.casos.automap.General", in.getPath(), out.getPath(), Tools.write(dir, "g.csv", "new york,new_york\ncats,cat\n").getPath(),
				new File(dir, "log.csv").getPath());
		assertEquals("cat love new_york.", Tools.read(out, "a.txt").trim());
		assertEquals("cats,cat,1\nnew york,new_york,1", Tools.read(dir, "log.csv").trim().replace("\r", ""));

		Tools.write(dir, "b.csv", "conceptFrom,conceptTo,metaOntology,metaName\nbirds,bird,,\n");
		// The second argument is one string holding both input paths, each in quotes and led by a
		// space; the output quotes every value.
		Tools.run("edu.cmu.casos.automap.CombineThesauri", new File(dir, "all.csv").getPath(),
				" \"" + new File(dir, "g.csv") + "\" \"" + new File(dir, "b.csv") + "\"");
		String all = Tools.read(dir, "all.csv");
		assertTrue(all, all.contains("\"cats\",\"cat\"") && all.contains("\"birds\",\"bird\""));

		PrintStream stdout = System.out;
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer to capture the reports, and restored in finally
		// even if a tool throws.
		System.setOut(new PrintStream(report, true, "utf-8"));
		try {
			Tools.run("edu.cmu.casos.automap.DuplicateThesauriEntries", master.getPath());
			Tools.run("edu.cmu.casos.automap.ConflictingThesauriEntires", master.getPath());
			Tools.run("edu.cmu.casos.automap.CircularLogicFinder", master.getPath());
		} finally {
			System.setOut(stdout);
		}
		String text = report.toString("utf-8");
		// The conflict lists the targets in file order, and cat to feline to cats to cat forms the
		// one circle.
		assertTrue(text, text.contains("Duplicate entry (2 times): cats,cat") && text.contains("Conflict: cats is mapped to [cat, kitty]")
				&& text.contains("1 circles found"));
	}

	@Test
	public void appliesACaseKeptKeyOfTheExceptionList() throws Exception {
		File dir = tmp.newFolder("thes");
		// The constructor is called only for the static state it sets. US is on the exception
		// list, so it is matched with its case kept: US becomes united_states while the lower-case
		// us is left alone.
		new TranslationEngine(Tools.write(dir, "g.csv", "US,united_states\ncats,cat\n").getPath(), Tools.write(dir, "ex.txt", "US\n").getPath(), false);
		try {
			// Cats still matches cats regardless of case; NO_ADJACENCY is passed as the second
			// argument.
			assertEquals("cat met us in the united_states.", TranslationEngine.replaceConcepts("Cats met us in the US.", "NO_ADJACENCY").trim());
		} finally {
			// Clears the static exception list so later uses of TranslationEngine start without
			// it.
			TranslationEngine.exceptionList = null;
		}
	}
}
