package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Processing lists: meta lists, anaphora, n-gram text, properties, action union, data extraction. */
public class ConceptAndMetaListsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buildsLists() throws Exception {
		File d = tmp.newFolder("d"), cl = tmp.newFolder("cl"), pos = tmp.newFolder("pos"), in = tmp.newFolder("in"), out = tmp.newFolder("out");
		Tools.write(cl, "a.csv", "concept,frequency\njohn,2\ncat,1\n");
		// The meta lookup ignores case, so "John" in the thesaurus tags the concept "john". A
		// concept with no entry gets an empty meta field ("cat,1,").
		Tools.run("edu.cmu.casos.automap.AddMeta", Tools.write(d, "meta.csv", "John,agent\n").getPath(), cl.getPath(),
				new File(out, "meta").getPath(), "meta");
		assertEquals("concept,frequency,meta\njohn,2,agent\ncat,1,", Tools.read(new File(out, "meta"), "a.csv").trim().replace("\r", ""));

		Tools.write(pos, "a.csv", "concept,pos\nJohn,NNP\nsaid,VBD\nhe,PRP\n");
		Tools.run("edu.cmu.casos.automap.Anaphora", pos.getPath(), new File(out, "ana").getPath());
		// The pronoun "he" (PRP) is replaced by the nearest preceding proper noun, "John",
		// together with its NNP tag.
		assertEquals("concept,pos\nJohn,NNP\nsaid,VBD\nJohn,NNP", Tools.read(new File(out, "ana"), "a.csv").trim().replace("\r", ""));

		Tools.write(in, "a.txt", "The big cat, 3 dogs and $5 million on March 3, 2010.\n");
		Tools.run("edu.cmu.casos.automap.BigramText", in.getPath(), new File(out, "bigram").getPath(), "2");
		// The comma after "cat" is dropped before pairing, giving "cat_3".
		assertTrue(Tools.read(new File(out, "bigram"), "a.txt").startsWith("The_big big_cat cat_3 3_dogs"));
		Tools.run("edu.cmu.casos.automap.ExtractNumerics", in.getPath(), new File(out, "numbers").getPath());
		String numbers = Tools.read(new File(out, "numbers"), "a.csv").replace("\r", "");
		// A date containing a comma is quoted in the CSV, and its concept form joins the words
		// with underscores and drops the comma.
		assertTrue(numbers, numbers.contains("\n3,3,resource,,number,1\n") && numbers.contains("\n$5 million,$5_million,resource,,currency,1\n")
				&& numbers.contains("\"March 3, 2010\",march_3_2010,event,,date,1"));

		Tools.write(d, "props.csv", "Number of Words,10,Number\n");
		// The arguments 2, U and S=1 are appended as rows after the existing property. The final
		// "null" adds no row.
		Tools.run("edu.cmu.casos.automap.AugmentProperties", d.getPath(), new File(out, "props").getPath(), "2", "U", "S=1", "null");
		assertEquals("Number of Words,10,Number\nWindow Size,2,Number\nDirection,U,Text\nText Unit and Reset,S=1,Text",
				Tools.read(new File(out, "props"), "props.csv").trim().replace("\r", ""));

		File verbs = tmp.newFolder("verbs");
		Tools.write(verbs, "a.csv", "Verb,frequency\nsaid,2\nwon,1\n");
		Tools.write(verbs, "b.csv", "Verb,frequency\nsaid,1\n");
		Tools.run("edu.cmu.casos.automap.ActionExtractionUnion", verbs.getPath(), out.getPath());
		// Frequencies are summed across files (said: 2 + 1 = 3), and number_of_texts counts the
		// files containing the verb.
		assertEquals("Verb,frequency,number_of_texts\nsaid,3,2\nwon,1,1", Tools.read(out, "union.csv").trim().replace("\r", ""));
	}
}
