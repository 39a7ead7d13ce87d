/*
 * Writes three one-line texts and a script that lowercases them, then runs SuperScript's main with
 * the script and a thread count of 2. Steps are started in process and user.dir points at the
 * temporary folder. It checks that each thread got its own script copy and input folder in the
 * temp workspace, and that every text came out lowercased in the shared output folder.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** SuperScript splits the texts over 2 threads, each running a copy of the script, and gathers the outputs (run under Xvfb). */
public class SuperScriptTest {

	/** Threads that run steps at once can leave one step's exit trap installed; let this JVM end. */
	@AfterClass
	public static void removeExitTrap() {
		System.setSecurityManager(null);
	}


	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void runsAScriptInTwoThreads() throws Exception {
		File texts = folder.newFolder("texts");
		String[] lines = {"Hello World.", "The Quick Brown Fox.", "ALPHA Beta."};
		for (int i = 0; i < lines.length; i++)
			Files.write(new File(texts, "t" + i + ".txt").toPath(), (lines[i] + "\n").getBytes(StandardCharsets.UTF_8));
		File lower = new File(folder.getRoot(), "lower");
		File tmp = new File(folder.getRoot(), "tmp");
		File script = folder.newFile("script.aos");
		Files.write(script.toPath(), ("<Script><Settings><AutoMap textDirectory=\"" + texts.getPath() + "\" tempWorkspace=\"" + tmp.getPath()
				+ "\" textEncoding=\"UTF-8\" deleteTemp=\"n\"/></Settings><PreProcessing><FormatCase changeCase=\"l\" outputDirectory=\""
				+ lower.getPath() + "\"/></PreProcessing></Script>").getBytes(StandardCharsets.UTF_8));

		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", folder.getRoot().getPath());
		// The mode is a static field, so steps stay in-process for any later test in this JVM.
		ScriptRunHelper.executionMode = ScriptRunHelper.ExecutionT.INTERNAL;
		try {
			SuperScript.main(new String[] {script.getPath(), "2"});
		} finally {
			System.setProperty("user.dir", userDir);
		}

		assertTrue(new File(tmp, "script0.config").isFile() && new File(tmp, "script1.config").isFile());
		// Three texts over two threads are expected to split as two into input0 and one into
		// input1.
		assertEquals(2, new File(tmp, "input0").list().length);
		assertEquals(1, new File(tmp, "input1").list().length);
		// Each output keeps its input's name, so t0.txt to t2.txt are compared line by line
		// against the lowercased originals.
		for (int i = 0; i < lines.length; i++)
			assertEquals(lines[i].toLowerCase(), new String(Files.readAllBytes(new File(lower, "t" + i + ".txt").toPath()), StandardCharsets.UTF_8).trim());
	}
}
