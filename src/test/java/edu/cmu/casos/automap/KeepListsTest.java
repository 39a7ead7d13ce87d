/*
 * Runs keep and merge tools in sequence over shared folders: Keep on a text in Direct and
 * Rhetorical modes, KeepConcepts on a concept list, Merge of two concept lists and
 * MergeDeleteLists of two delete lists. The same gen.csv serves as keep list for the first two
 * tools, and the concept list written for KeepConcepts is reused as Merge input.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Keep lists and merged lists: keep words in texts and concepts in lists, merge concept and delete lists. */
public class KeepListsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void keepsAndMerges() throws Exception {
		File in = tmp.newFolder("in"), direct = tmp.newFolder("direct"), rhetorical = tmp.newFolder("rhetorical"), lists = tmp.newFolder("lists");
		// The kept words are expected to come from the conceptTo column: animal and dog are kept,
		// although neither cats nor fido is in the text.
		File keep = Tools.write(lists, "gen.csv", "conceptFrom,conceptTo\ncats,animal\nfido,dog\n");
		Tools.write(in, "t.txt", "the animal saw the dog\n");
		Tools.run("edu.cmu.casos.automap.Keep", keep.getPath(), in.getPath(), direct.getPath(), "Direct");
		Tools.run("edu.cmu.casos.automap.Keep", keep.getPath(), in.getPath(), rhetorical.getPath(), "Rhetorical");
		// Direct drops every other word; Rhetorical puts xxx in each one's place.
		assertEquals("animal dog", Tools.read(direct, "t.txt").trim());
		assertEquals("xxx animal xxx xxx dog", Tools.read(rhetorical, "t.txt").trim());

		File concepts = tmp.newFolder("concepts"), kept = tmp.newFolder("kept");
		Tools.write(concepts, "t.csv", "concept,frequency\nanimal,2\nthe,5\nDog,1\n");
		Tools.run("edu.cmu.casos.automap.KeepConcepts", concepts.getPath(), kept.getPath(), keep.getPath());
		// Dog is kept despite its capital, so matching ignores case, and its original case is
		// written back.
		assertEquals("concept,frequency\nanimal,2\nDog,1", Tools.read(kept, "t.csv").trim().replace("\r", ""));

		Tools.write(lists, "b.csv", "concept,frequency\nDog,4\ncat,1\n");
		Tools.run("edu.cmu.casos.automap.Merge", new File(concepts, "t.csv").getPath(), new File(lists, "b.csv").getPath(), new File(lists, "merged.csv").getPath());
		// Rows of the first list keep their order, the Dog counts add up to 1 + 4 = 5, and cat,
		// found only in the second list, is appended.
		assertEquals("concept,frequency\nanimal,2\nthe,5\nDog,5\ncat,1", Tools.read(lists, "merged.csv").trim().replace("\r", ""));

		Tools.write(lists, "d1.txt", "the\na\n");
		Tools.write(lists, "d2.txt", "an\nthe\n");
		// The output path comes first, then the inputs; the union is expected sorted, with the
		// duplicate the written once.
		Tools.run("edu.cmu.casos.automap.MergeDeleteLists", new File(lists, "delete.txt").getPath(), new File(lists, "d1.txt").getPath(), new File(lists, "d2.txt").getPath());
		assertEquals("a\nan\nthe", Tools.read(lists, "delete.txt").trim().replace("\r", ""));
	}
}
