/*
 * Tests two file tools and a chain of text clean-up steps, each step reading the folder the
 * previous one wrote. StripHeader output feeds SentenceSplitter, whose output is the input of
 * three RemoveSymByParam runs that differ only in how the symbols are given.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File operations and text clean-up steps: move/rename, strip headers, split sentences, remove symbols. */
public class FileStepsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void movesAndRenamesFiles() throws Exception {
		File a = tmp.newFolder("a"), b = tmp.newFolder("b");
		File f = Tools.write(a, "x.txt", "x\n");
		// The first call gets a folder as target, so the file moves into it keeping its name; the
		// second gets a file path and so renames it.
		Tools.run("edu.cmu.casos.automap.MoveFile", f.getPath(), b.getPath());
		Tools.run("edu.cmu.casos.automap.MoveFile", new File(b, "x.txt").getPath(), new File(b, "y.txt").getPath());
		assertTrue(!f.exists() && !new File(b, "x.txt").exists());
		assertEquals("x", Tools.read(b, "y.txt").trim());
	}

	@Test
	public void cleansTexts() throws Exception {
		File in = tmp.newFolder("in"), noHeader = tmp.newFolder("noHeader"), sentences = tmp.newFolder("sentences");
		Tools.write(in, "t.txt", "From: a@b\nSubject: x\nCats run. Dogs\nsleep! <b>Birds</b> #fly?\n");
		// -n2 strips the first two lines, the From and Subject lines.
		Tools.run("edu.cmu.casos.automap.StripHeader", "-n2", in.getPath(), noHeader.getPath());
		Tools.run("edu.cmu.casos.automap.SentenceSplitter", noHeader.getPath(), sentences.getPath());
		// Sentences are split after . and !, and the line break inside the second sentence is
		// expected to become a space.
		assertEquals("Cats run.\nDogs sleep!\n<b>Birds</b> #fly?", Tools.read(sentences, "t.txt").trim().replace("\r", ""));

		File inc = tmp.newFolder("inc"), exc = tmp.newFolder("exc"), user = tmp.newFolder("user");
		// -inc removes only the listed symbol #.
		Tools.run("edu.cmu.casos.automap.RemoveSymByParam", sentences.getPath(), inc.getPath(), "#", "-inc");
		assertTrue(Tools.read(inc, "t.txt").contains("<b>Birds</b> fly?"));
		// -exc keeps # but removes the brackets and slash of the tags, while the question mark
		// stays.
		Tools.run("edu.cmu.casos.automap.RemoveSymByParam", sentences.getPath(), exc.getPath(), "#", "-exc");
		assertTrue(Tools.read(exc, "t.txt").contains("bBirdsb #fly?"));
		File symbols = Tools.write(tmp.getRoot(), "symbols.txt", "<b>\n</b>\n");
		// A file argument lists whole strings, one per line, and each is removed, leaving the word
		// at the start of its line.
		Tools.run("edu.cmu.casos.automap.RemoveSymByParam", sentences.getPath(), user.getPath(), symbols.getPath());
		assertTrue(Tools.read(user, "t.txt").contains("\nBirds #fly?"));
	}
}
