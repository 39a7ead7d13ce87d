package edu.cmu.casos.automap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Keep list: keeps in each text file only the words and phrases of a keep list (a list, or the
 * conceptTo column of a thesaurus). With "Rhetorical" adjacency every other word leaves the
 * placeholder xxx, so the kept words keep their distance; with "Direct" adjacency it goes.
 */
public class Keep {

	public static void main(String[] args) {
		if (args.length != 4) {
			System.out.println("usage: keep_list input_directory output_directory Direct|Rhetorical");
			System.exit(1);
		}
		try {
			Thesaurus thesaurus = new Thesaurus();
			// Each keep word maps to itself, so it stays in the text while other words are treated
			// as unmatched.
			for (String word : readList(args[0]))
				thesaurus.addEntry(word, word);
			// Built for its effect: the static replaceConcepts below uses the last engine built.
			new TranslationEngine(thesaurus, null, false);
			// Any mode starting with "r" or "R" is rhetorical. Everything else, typos included, is
			// direct.
			String adjacency = args[3].toLowerCase().startsWith("r") ? "RHETORICAL_ADJACENCY" : "DIRECT_ADJACENCY";
			new File(args[2]).mkdirs();
			for (String name : Utils.getFileList(args[1], new FileExtensionFilter("txt"))) {
				List<String> lines = new ArrayList<String>();
				for (String line : FileUtils.readLines(new File(args[1], name), "utf-8"))
					lines.add(TranslationEngine.replaceConcepts(line, adjacency));
				FileUtils.writeLines(new File(args[2], name), "utf-8", lines);
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "Keep");
		}
	}

	/** The words of a keep list: the conceptTo of each thesaurus row, or the first field of a list. */
	static List<String> readList(String file) throws IOException {
		List<String[]> rows = CSVUtils.getRows(file);
		int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
		List<String> words = new ArrayList<String>();
		// Starts after the header when one is found. An empty file yields an empty list.
		for (String[] row : rows.subList(c == null ? 0 : c[3], rows.size())) {
			// Falls back to c[0] when the conceptTo cell is empty, so a one-column list gives its
			// single field.
			String word = CSVUtils.cell(row, c[1]).isEmpty() ? CSVUtils.cell(row, c[0]) : CSVUtils.cell(row, c[1]);
			if (!word.isEmpty())
				words.add(word);
		}
		return words;
	}
}
