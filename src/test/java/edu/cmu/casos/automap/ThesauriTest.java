/*
 * Runs thesaurus tools through their static main methods: sorting with duplicate removal,
 * collapsing chains into a master thesaurus, merging CSVs whose column sets differ, converting a
 * review sheet into master form, and pulling one country's place names and aliases from
 * tab-separated files.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Build and maintain thesauri: dedupe/sort, master thesaurus, merge. */
public class ThesauriTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void maintainsThesauri() throws Exception {
		File d = tmp.newFolder("thes");
		// The expected output drops the repeated apple row but keeps zebra before apple, and
		// quotes every cell.
		Tools.run("edu.cmu.casos.automap.ThesauriSort", Tools.write(d, "t.csv", "zebra,animal\napple,fruit\napple,fruit\n").getPath(),
				new File(d, "sorted.csv").getPath(), "false");
		assertEquals("\"zebra\",\"animal\"\n\"apple\",\"fruit\"", Tools.read(d, "sorted.csv").trim().replace("\r", ""));

		// cats maps to cat and cat maps to feline, so both rows are expected to point at the end
		// of the chain, feline.
		Tools.run("edu.cmu.casos.automap.MasterThesauri", Tools.write(d, "m.csv", "cats,cat\ncat,feline\n").getPath(),
				new File(d, "master.csv").getPath());
		assertEquals("cats,feline\ncat,feline", Tools.read(d, "master.csv").trim().replace("\r", ""));

		// The output path comes first, then the input files; a.csv has a frequency column that
		// b.csv lacks.
		Tools.run("edu.cmu.casos.automap.MasterThesaurusMerge", new File(d, "merged.csv").getPath(),
				Tools.write(d, "a.csv", "conceptfrom,conceptto,metaontology,metaname,frequency\ndogs,dog,agent\ncats,cat,agent,,2\n").getPath(),
				Tools.write(d, "b.csv", "conceptfrom,conceptto,metaontology,metaname\nbirds,bird,,\n").getPath());
		String merged = Tools.read(d, "merged.csv");
		// a row shorter than its header (dogs) is read with empty trailing cells
		assertEquals(merged, true, merged.contains("\"cats\",\"cat\",\"agent\"") && merged.contains("\"dogs\",\"dog\",\"agent\"")
				&& merged.contains("\"birds\",\"bird\""));
	}

	@Test
	public void reviewRowsShorterThanTheHeaderAreConverted() throws Exception {
		File d = tmp.newFolder("review");
		Tools.run("edu.cmu.casos.automap.ConvertReviewToMaster", Tools.write(d, "review.csv",
				"CURRENT_concept,NEW_metaOntology,NEW_metaType,NEW_concept\ncats,agent,person\n").getPath(),
				new File(d, "master.csv").getPath());
		// The review row has three cells under four header columns; conceptTo repeats the current
		// concept, metaName stays empty and metaType takes the NEW_metaType value.
		assertEquals("\"conceptFrom\",\"conceptTo\",\"metaOntology\",\"metaName\",\"metaType\"\n\"cats\",\"cats\",\"agent\",,\"person\"",
				Tools.read(d, "master.csv").trim().replace("\r", ""));
	}

	@Test
	public void distillsLocationsWithTheirAliases() throws Exception {
		File d = tmp.newFolder("geo");
		// The country file links the name France to the code FR, which selects the place row whose
		// last column is FR.
		Tools.write(d, "countryInfo.txt", "#ISO\tISO3\tnumeric\tfips\tCountry\nFR\tFRA\t250\tFR\tFrance\n");
		Tools.write(d, "allCountries.txt", "1\tLe Havre\tLe Havre\tHavre,Le Havre-de-Grace\t49.5\t0.1\tP\tPPL\tFR\n");
		Tools.run("edu.cmu.casos.automap.LocationDistill", new File(d, "allCountries.txt").getPath(), new File(d, "countryInfo.txt").getPath(),
				"France", d.getPath(), "fr");
		// The place name and each comma-separated alternate name become rows that map to the place
		// name with its space turned into an underscore; the file is named from the fr prefix and
		// written to the folder argument.
		assertEquals("Le Havre,Le_Havre\nHavre,Le_Havre\nLe Havre-de-Grace,Le_Havre", Tools.read(d, "fr_general.csv").trim().replace("\r", ""));
	}
}
