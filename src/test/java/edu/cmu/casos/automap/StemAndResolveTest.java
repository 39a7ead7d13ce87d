/*
 * Runs a Porter stemmer, a Krovetz stemmer and pronoun resolution over the same two-sentence text,
 * each writing into its own folder, and compares the outputs. The resolver is given the path of a
 * POS model trained on a tagged copy of that text.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Stem and resolve: Porter and Krovetz stemming, pronoun resolution with a POS model. */
public class StemAndResolveTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void stemsAndResolves() throws Exception {
		File in = tmp.newFolder("in"), ps = tmp.newFolder("ps"), ks = tmp.newFolder("ks"), pr = tmp.newFolder("pr");
		Tools.write(in, "a.txt", "The cats were running. John met Mary and he smiled!\n");
		Tools.run("edu.cmu.casos.automap.PStemmerMain", in.getPath(), ps.getPath(), "english", "no_caps");
		Tools.run("edu.cmu.casos.automap.KStemmer", in.getPath(), ks.getPath(), "false");
		Tools.run("edu.cmu.casos.automap.PronounResolution", in.getPath(), pr.getPath(), PosModel.make(tmp.newFolder("pos")).getPath());
		// Porter reduces cats, running and smiled, while Krovetz keeps running; both leave were
		// and the names as they are.
		assertEquals("The cat were run. John met Mary and he smile!", Tools.read(ps, "a.txt").trim());
		assertEquals("The cat were running. John met Mary and he smile!", Tools.read(ks, "a.txt").trim());
		// Only the pronoun changes: he is replaced by Mary rather than John, and nothing is
		// stemmed.
		assertEquals("The cats were running. John met Mary and Mary smiled!", Tools.read(pr, "a.txt").trim());
	}
}
