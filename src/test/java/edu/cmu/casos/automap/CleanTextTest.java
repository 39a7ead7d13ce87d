package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Clean text: case, punctuation, numbers. */
public class CleanTextTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cleansTexts() throws Exception {
		File in = tmp.newFolder("in"), lower = tmp.newFolder("lower"), nopunct = tmp.newFolder("nopunct"), nonum = tmp.newFolder("nonum");
		Tools.write(in, "a.txt", "The Cat sat, on 3 Mats!\n");
		// Each step reads the previous step's output folder, so the order matters: punctuation
		// removal sees already lowercased text.
		Tools.run("edu.cmu.casos.automap.Lowercase", in.getPath(), lower.getPath());
		Tools.run("edu.cmu.casos.automap.RemovePunct", lower.getPath(), nopunct.getPath());
		Tools.run("edu.cmu.casos.automap.RemoveNumbers", nopunct.getPath(), nonum.getPath());
		assertEquals("the cat sat, on 3 mats!", Tools.read(lower, "a.txt").trim());
		assertEquals("the cat sat on 3 mats", Tools.read(nopunct, "a.txt").trim());
		// Removing "3" keeps the spaces on both sides of it, hence the double space in "on  mats".
		assertEquals("the cat sat on  mats", Tools.read(nonum, "a.txt").trim());
	}
}
