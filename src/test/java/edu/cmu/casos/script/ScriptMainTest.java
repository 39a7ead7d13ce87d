/*
 * Runs a script through the script engine's main: AutoMap settings with a kept temp workspace,
 * then lowercasing, a delete list and a concept list, each writing to its own output folder. It
 * checks the lowercased text, and that the concept list has brown but not the deleted word quick.
 * A second test gives VibesParser an RSS feed with one untitled and one titled item and checks the
 * file written for the titled one.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The script engine runs a small script headless, its steps started in process. */
public class ScriptMainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void runsSettingsAndPreProcessingSteps() throws Exception {
		File texts = folder.newFolder("texts");
		Files.write(new File(texts, "a.txt").toPath(), "Hello World. The Quick Brown Fox.\n".getBytes(StandardCharsets.UTF_8));
		File lower = new File(folder.getRoot(), "lower"), deleted = new File(folder.getRoot(), "deleted"), concepts = new File(folder.getRoot(), "cl");
		File deleteList = folder.newFile("delete.txt");
		Files.write(deleteList.toPath(), "quick\n".getBytes(StandardCharsets.UTF_8));
		File script = folder.newFile("script.aos");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Script>\n <Settings>\n"
				+ "  <AutoMap textDirectory=\"" + texts.getPath() + "\" tempWorkspace=\"" + folder.newFolder("tmp").getPath()
				+ "\" textEncoding=\"UTF-8\" deleteTemp=\"n\" intermediate=\"y\"/>\n </Settings>\n <PreProcessing>\n"
				+ "  <FormatCase changeCase=\"l\" outputDirectory=\"" + lower.getPath() + "\"/>\n"
				+ "  <DeleteList deleteListLocation=\"" + deleteList.getPath() + "\" adjacency=\"d\" outputDirectory=\"" + deleted.getPath() + "\"/>\n"
				+ " </PreProcessing>\n <Processing>\n  <ConceptList outputDirectory=\"" + concepts.getPath() + "\"/>\n </Processing>\n</Script>\n";
		Files.write(script.toPath(), xml.getBytes(StandardCharsets.UTF_8));

		// The home (and its logging config, which the run rewrites) is the temporary folder.
		String userDir = System.getProperty("user.dir");
		// The working directory is the temporary folder only for the run; finally restores it even
		// when main throws.
		System.setProperty("user.dir", folder.getRoot().getPath());
		// The execution mode is a static field, so this setting stays in force for any later test
		// in the same JVM.
		ScriptRunHelper.executionMode = ScriptRunHelper.ExecutionT.INTERNAL;
		try {
			Main.main(new String[] {script.getPath()});
		} finally {
			System.setProperty("user.dir", userDir);
		}

		assertEquals("hello world. the quick brown fox.",
				new String(Files.readAllBytes(new File(lower, "a.txt").toPath()), StandardCharsets.UTF_8).trim());
		// The concept list is made from the text the delete list step wrote to its output folder.
		String list = new String(Files.readAllBytes(new File(concepts, "a.csv").toPath()), StandardCharsets.UTF_8);
		// Looking for "\nbrown," checks that brown begins a row of its own followed by a comma,
		// not just that the word appears somewhere.
		assertTrue(list, list.contains("\nbrown,") && !list.contains("quick"));
	}

	@Test
	public void vibesParserWritesAnItemWithoutTitle() throws Exception {
		File in = folder.newFolder("in"), out = folder.newFolder("out");
		Files.write(new File(in, "feed.xml").toPath(), ("<rss><item><pubDate>3/7/2011</pubDate><description>First.</description></item>"
				+ "<item><pubDate>3/8/2011</pubDate><title>Second</title><description>Second.</description></item></rss>").getBytes(StandardCharsets.UTF_8));
		new VibesParser().parseXML(in.getPath(), out.getPath());
		// The expected name 20110308Second1.txt joins the item's date 3/8/2011 written as
		// yyyyMMdd, its title Second and a trailing 1.
		assertEquals("Second.", new String(Files.readAllBytes(new File(out, "20110308Second1.txt").toPath()), StandardCharsets.UTF_8));
	}
}
