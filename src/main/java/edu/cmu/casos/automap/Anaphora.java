package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Replaces a personal pronoun by the last proper noun of the same number; as a tool, in the
 * concept,pos files PosTagger wrote.
 */
public class Anaphora {

	/**
	 * Possessive forms count too, so "his" is replaced by the noun itself.
	 */
	private static final List<String> SINGULAR = Arrays.asList("he", "she", "him", "her", "it", "his", "its", "hers");
	private static final List<String> PLURAL = Arrays.asList("they", "them", "their", "theirs");

	/**
	 * Returns the word to write and its POS tag: the last singular (NNP) or plural (NNPS) subject
	 * for a matching pronoun, else the word and tag unchanged.
	 */
	public static String[] convertAnaphora(String word, String posTag, String lastSingular, String lastSingularTag,
			String lastPlural, String lastPluralTag) {
		// Compared in lower case, so "He" matches as well.
		String lower = word.toLowerCase();
		// Before any proper noun of that number is seen, the pronoun is kept.
		if (lastSingular != null && SINGULAR.contains(lower))
			return new String[] { lastSingular, lastSingularTag };
		if (lastPlural != null && PLURAL.contains(lower))
			return new String[] { lastPlural, lastPluralTag };
		return new String[] { word, posTag };
	}

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: pos_directory output_directory");
			System.exit(1);
		}
		try {
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("csv"))) {
				List<String> lines = new ArrayList<String>();
				// Reset for each file; [0] is the last noun, [1] its tag.
				String[] singular = { null, "NNP" }, plural = { null, "NNPS" };
				for (String[] row : CSVUtils.getRows(new File(args[0], name))) {
					// The first row (the header) and rows with fewer than two fields are copied as
					// they are.
					if (row.length > 1 && lines.size() > 0) {
						// A proper noun becomes the latest one of its number and is written
						// unchanged.
						if (row[1].equals("NNP") || row[1].equals("NNPS"))
							(row[1].equals("NNP") ? singular : plural)[0] = row[0];
						else
							row = convertAnaphora(row[0], row[1], singular[0], singular[1], plural[0], plural[1]);
					}
					lines.add(CSVUtils.makeRowFromArray(row));
				}
				FileUtils.writeLines(new File(args[1], name), "utf-8", lines);
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "Anaphora");
		}
	}
}
