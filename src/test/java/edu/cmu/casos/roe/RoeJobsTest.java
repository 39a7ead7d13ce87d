/*
 * Runs three rule-extraction command-line tools on resources under /roe/ and compares each file
 * they write, line by line, with the exact expected text. LotsSplitter and TreeSplitter are given
 * output paths under the temporary root that do not exist yet. MagicLogic gets a folder that the
 * test creates. Each test has its own root, so no output carries over between them.
 */
package edu.cmu.casos.roe;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rule-extraction jobs: split a legal text into rule files, split parse trees, extract subjects/objects/conditions. */
public class RoeJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String res(String path) throws Exception {
		return new File(RoeJobsTest.class.getResource("/roe/" + path).toURI()).getAbsolutePath();
	}

	/**
	 * readAllLines decodes UTF-8 and drops line terminators, so a file of one line equals a
	 * one-element list whether or not it ends in a newline.
	 */
	static List<String> lines(File dir, String name) throws Exception {
		return Files.readAllLines(new File(dir, name).toPath());
	}

	@Test
	public void lotsSplitterWritesOneFilePerRule() throws Exception {
		// The folder is not created here, so LotsSplitter has to make it itself.
		File out = new File(tmp.getRoot(), "lots");
		// The text that matches no rule, here the heading, goes to a file named by the third
		// argument. The heading shows up as the file excd.
		LotsSplitter.main(new String[] {res("lot.txt"), out.getPath(), "-excd"});
		assertEquals(Arrays.asList("These rules apply to all forces"), lines(out, "Part1_Section2_Article1_Description0.txt"));
		assertEquals(Arrays.asList("The commander shall protect the civilian population."), lines(out, "Part1_Section2_Article1_Rule1.txt"));
		assertEquals(Arrays.asList("Soldiers may use force in self defence."), lines(out, "Part1_Section2_Article1_Rule2.txt"));
		assertEquals(Arrays.asList("The unit shall report every incident."), lines(out, "Part1_Section2_Article2_Rule1.txt"));
		assertEquals(Arrays.asList("Officers must keep records."), lines(out, "Annex2_Section1_Article3_Rule1.txt"));
		assertEquals(Arrays.asList("RULES OF ENGAGEMENT"), lines(out, "excd"));
		// Counting the entries pins the output exactly, so a file written beyond the asserted ones
		// makes the test fail.
		assertEquals(7, out.list().length);
	}

	@Test
	public void treeSplitterWritesOneFilePerSentenceTree() throws Exception {
		File out = new File(tmp.getRoot(), "split");
		// The tool is given the folder that holds trees/roe.txt, not the file itself.
		TreeSplitter.main(new String[] {new File(res("trees/roe.txt")).getParent(), out.getPath()});
		// Output files are named by the sentence index, an underscore, then the source file name.
		// Each holds the sentence, a blank line, the tree and a blank line.
		assertEquals(Arrays.asList("The commander shall protect the civilian population.", "",
				"(ROOT (S (NP (DT The) (NN commander)) (VP (MD shall) (VP (VB protect) (NP (DT the) (JJ civilian) (NN population)))) (. .)))", ""),
				lines(out, "0_roe.txt"));
		List<String> second = lines(out, "1_roe.txt");
		assertEquals("Soldiers and officers shall report every incident.", second.get(0));
		assertEquals("        (NP (DT every) (NN incident))))", second.get(7));
		assertEquals(2, out.list().length);
	}

	@Test
	public void magicLogicWritesSubjectObjectAndConditionLists() throws Exception {
		File out = tmp.newFolder("magic");
		// The word-list path is passed wrapped in parentheses, like "(all)". The input is the
		// folder of magic/rules.txt, and each result file takes the input's base name inside a
		// folder named after its option.
		MagicLogic.main(new String[] {"-conds", "(all)", "-subs", "-objs", "-sobs", "-excd", "-baseSubs", "-baseObjs",
				"-nonbaseSubs", "-nonbaseObjs", "(" + res("words.txt") + ")", new File(res("magic/rules.txt")).getParent(), out.getPath()});
		assertEquals(Arrays.asList("rules,military_commander", "rules,commander", "rules,civilian_population", "rules,Soldiers",
				"rules,officers", "rules,incident"), lines(out, "lawsArtSubsDir/rules.csv"));
		assertEquals(Arrays.asList("military commander", "Soldiers", "officers"), lines(out, "lawsSubsDir/rules.txt"));
		assertEquals(Arrays.asList("civilian population", "incident"), lines(out, "lawsObjsDir/rules.txt"));
		assertEquals(Arrays.asList("commander,military_commander", "officers,Soldiers"), lines(out, "lawsSubsSubsDir/rules.csv"));
		assertEquals(Arrays.asList("commander", "Soldiers", "officers"), lines(out, "lawsBaseSubsDir/rules.csv"));
		assertEquals(Arrays.asList("population", "incident"), lines(out, "lawsBaseObjsDir/rules.csv"));
		assertEquals(Arrays.asList("\"military_commander\",attribute", "\"commander\",attribute"), lines(out, "lawsNonbaseSubsDir/rules.csv"));
		assertEquals(Arrays.asList("\"civilian_population\",attribute", "\"population\",attribute"), lines(out, "lawsNonbaseObjsDir/rules.csv"));
		// the sentence with no "shall" is not processed
		assertEquals(Arrays.asList("Preamble."), lines(out, "excd"));
	}
}
