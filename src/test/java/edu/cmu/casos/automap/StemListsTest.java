/*
 * Stems a one-word-per-line delete list with the Krovetz editor tool and a thesaurus CSV with the
 * Porter editor tool, then checks that lowercase entries are stemmed while capitalised ones are
 * kept as given.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Stem delete lists and thesauri (K-Stemmer, Porter), as the editors and script do. */
public class StemListsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void stemsListsAndThesauri() throws Exception {
		File d = tmp.newFolder("lists");
		Tools.run("edu.cmu.casos.automap.EditorKStem", Tools.write(d, "delete.txt", "horses\nCats\n").getPath(), new File(d, "k.txt").getPath(), "n");
		// horses is stemmed to horse, while the capitalised Cats comes back unchanged.
		assertEquals("horse\nCats", Tools.read(d, "k.txt").trim().replace("\r", ""));
		Tools.run("edu.cmu.casos.automap.EditorPStem",
				Tools.write(d, "t.csv", "conceptFrom,conceptTo,metaOntology,metaName\nrunning cats,runner,,\nJumping,jump,,\n").getPath(),
				new File(d, "p.csv").getPath(), "english", "no_caps");
		// Only the conceptFrom cells change; the capitalised Jumping, the conceptTo column and the
		// header are kept as written.
		assertEquals("conceptFrom,conceptTo,metaOntology,metaName\nrun cat,runner,,\nJumping,jump,,", Tools.read(d, "p.csv").trim().replace("\r", ""));
	}
}
