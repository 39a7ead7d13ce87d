/*
 * Checks the concept-list, source-list and tagging tools on small inputs written into a temporary
 * folder. ConceptList counts a one-column word file, ConceptSourceList groups tagged concepts
 * across files, and PosTagger tags a sentence with a model that PosModel.make builds inside the
 * test folder, once from its default data and once from data that includes bracket tags.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Extract concepts: concept list with frequencies, POS tags. */
public class ExtractConceptsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractsConcepts() throws Exception {
		File csv = tmp.newFolder("csv"), cl = tmp.newFolder("cl"), in = tmp.newFolder("in"), pos = tmp.newFolder("postags");
		// cat appears twice, so it is the most frequent concept and the relative frequency is each
		// count over that maximum: 2/2 = 1.0 for cat, 1/2 = 0.5 for dog and big_cat. big_cat holds
		// an underscore and is expected with gram type ngram even though the run asks for single.
		Tools.write(csv, "a.csv", "concept\ncat\ndog\ncat\nbig_cat\n");
		Tools.run("edu.cmu.casos.automap.ConceptList", csv.getPath(), cl.getPath(), "single");
		// Rows are expected sorted by concept, each counted in one text, with three blank cells at
		// the end.
		assertEquals("concept,frequency,relative_frequency-within_text,gram_type,number_of_texts,Evaluation,Potency,Action\n"
				+ "big_cat,1,0.5,ngram,1, , , \ncat,2,1.0,single,1, , , \ndog,1,0.5,single,1, , , ",
				Tools.read(cl, "a.csv").replace("\r", "").replaceAll("\n$", ""));

		Tools.write(in, "a.txt", "John met Mary.\n");
		// PosModel.make builds a model file under the pos folder and returns it; the ptb and csv
		// arguments select the tag set and the output format.
		Tools.run("edu.cmu.casos.automap.PosTagger", in.getPath(), pos.getPath(), PosModel.make(tmp.newFolder("pos")).getPath(), "ptb", "csv");
		String tags = Tools.read(pos, "a.csv");
		// The pattern only asks for upper-case letters or dots per tag, so the check does not
		// depend on which tag the small model picks, and any rows after the three words may
		// follow.
		assertTrue(tags, tags.replace("\r", "").matches("concept,pos\nJohn,[A-Z.]+\nmet,[A-Z.]+\nMary,[A-Z.]+\n[\\s\\S]*"));
	}

	@Test
	public void relativeFrequencyIsAtMostOneWhenTheLastConceptIsTheMostFrequent() throws Exception {
		File csv = tmp.newFolder("csv"), cl = tmp.newFolder("cl");
		// dog, the last concept, has the highest count, so the maximum must take it into account:
		// 1/2 = 0.5 for cat and 2/2 = 1.0 for dog, with no value above 1.
		Tools.write(csv, "a.csv", "concept\ncat\ndog\ndog\n");
		Tools.run("edu.cmu.casos.automap.ConceptList", csv.getPath(), cl.getPath(), "single");
		assertEquals("concept,frequency,relative_frequency-within_text,gram_type,number_of_texts,Evaluation,Potency,Action\n"
				+ "cat,1,0.5,single,1, , , \ndog,2,1.0,single,1, , , ",
				Tools.read(cl, "a.csv").replace("\r", "").replaceAll("\n$", ""));
	}

	@Test
	public void sourceListHeaderNamesTheInputColumns() throws Exception {
		File csv = tmp.newFolder("csv"), out = tmp.newFolder("out");
		// One concept seen with two tags is expected to collapse into one row whose pos cell joins
		// NN and VB with a space, with the source file name and a count of 2.
		Tools.write(csv, "a.csv", "concept,pos\ncat,NN\ncat,VB\n");
		Tools.run("edu.cmu.casos.automap.ConceptSourceList", csv.getPath(), out.getPath(), "unigram");
		// The header keeps the leading spaces before metaOntology and metaName.
		assertEquals("concept,pos,source,frequency, metaOntology, metaName\ncat,NN VB,a.csv,2",
				Tools.read(out, "ConceptSourceList.csv").replace("\r", "").trim());
	}

	@Test
	public void tagsWithAModelTrainedOnBracketTags() throws Exception {
		File in = tmp.newFolder("in"), pos = tmp.newFolder("postags");
		Tools.write(in, "a.txt", "John met Mary.\n");
		// The training sentence holds brackets tagged -LRB- and -RRB-; the tagged output must
		// still start with the three words and their tags.
		File model = PosModel.make(tmp.newFolder("pos"), "John/NNP met/VBD (/-LRB- Mary/NNP )/-RRB- ./.");
		Tools.run("edu.cmu.casos.automap.PosTagger", in.getPath(), pos.getPath(), model.getPath(), "ptb", "txt");
		// Runs of whitespace are collapsed so the check does not depend on how the tagger breaks
		// lines.
		String tagged = Tools.read(pos, "a.txt").replaceAll("\\s+", " ");
		assertTrue(tagged, tagged.startsWith("John/NNP met/VBD Mary/NNP"));
	}
}
