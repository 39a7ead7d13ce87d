package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Convert documents: text encoding. */
public class ConvertDocumentsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsEncoding() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		Tools.write(in, "a.txt", "Caf\u00e9 text\n");
		Tools.run("edu.cmu.casos.automap.ConvertTextEncoding", in.getPath(), out.getPath(), "UTF-8");
		assertEquals("Caf\u00e9 text", Tools.read(out, "a.txt").trim());
	}
}
