package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.apache.commons.io.FileUtils;

/**
 * Krovetz-stems the concepts of a delete list or thesaurus file, so it matches stemmed texts: the
 * conceptFrom column of a file with a header, else the first field of each line. The third
 * argument "y" stems capitalized words too.
 */
public class EditorKStem {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_file output_file stem_capitalized(y|n)");
			System.exit(1);
		}
		boolean caps = args[2].trim().equalsIgnoreCase("y");
		// With y, capitalized words are stemmed too.
		stemFile(args[0], args[1], concept -> KStemmer.stemText(concept, caps));
	}

	static void stemFile(String input, String output, UnaryOperator<String> stemmer) {
		try {
			List<String[]> rows = CSVUtils.getRows(input);
			List<String> out = new ArrayList<String>();
			// An empty file leaves c null; no row is read and an empty file is written.
			int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
			for (int i = 0; i < rows.size(); i++) {
				String[] row = rows.get(i);
				// Only the conceptFrom column is stemmed. Header rows, rows too short to have that
				// column and files where no column was found pass unchanged.
				if (i >= c[3] && c[0] >= 0 && c[0] < row.length)
					row[c[0]] = stemmer.apply(row[c[0]]);
				out.add(CSVUtils.makeRowFromArray(row));
			}
			FileUtils.writeLines(new File(output), "utf-8", out);
		} catch (Exception e) {
			Debug.exceptHandler(e, "EditorKStem");
		}
	}
}
