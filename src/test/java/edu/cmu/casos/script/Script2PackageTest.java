/*
 * Builds a one-step script on disk, runs Script2Package's main on it with an output folder, and
 * checks the package it writes. The script names a text folder and a delete list. The test expects
 * the texts copied under a folder named after the textDirectory attribute, and an Index.txt line
 * that pairs the delete list's original path with its copy.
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

/** Script2Package copies the texts and the files a script's steps read into one folder, listed in Index.txt. */
public class Script2PackageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void copiesTheScriptsFilesWithAnIndex() throws Exception {
		File texts = folder.newFolder("texts");
		Files.write(new File(texts, "a.txt").toPath(), "Hello".getBytes(StandardCharsets.UTF_8));
		File deleteList = folder.newFile("delete.txt");
		Files.write(deleteList.toPath(), "the\n".getBytes(StandardCharsets.UTF_8));
		File script = folder.newFile("script.aos");
		Files.write(script.toPath(), ("<Script><Settings><AutoMap textDirectory=\"" + texts.getPath() + "\"/></Settings><PreProcessing>"
				+ "<DeleteList deleteListLocation=\"" + deleteList.getPath() + "\" adjacency=\"Direct\"/></PreProcessing></Script>")
				.getBytes(StandardCharsets.UTF_8));
		File out = new File(folder.getRoot(), "package");

		// The arguments are the script path and the package folder, which does not exist before
		// the call.
		Script2Package.main(new String[] {script.getPath(), out.getPath()});

		assertEquals("Hello", new String(Files.readAllBytes(new File(out, "textDirectory/a.txt").toPath()), StandardCharsets.UTF_8));
		// Index.txt is read as one line; trim drops its line end, so index[0] is the original path
		// and index[1] the name of the copy, resolved against the package folder.
		String[] index = new String(Files.readAllBytes(new File(out, "Index.txt").toPath()), StandardCharsets.UTF_8).trim().split("\t");
		assertEquals(deleteList.getPath(), index[0]);
		assertTrue(new File(out, index[1]).isFile());
	}
}
