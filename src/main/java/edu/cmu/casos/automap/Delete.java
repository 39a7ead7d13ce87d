package edu.cmu.casos.automap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Delete list: removes from each text file the words and phrases of a delete list. With
 * "Rhetorical" adjacency each one leaves the placeholder xxx, so the words around it keep their
 * distance; with "Direct" adjacency it goes without a trace. The optional log gets one
 * "text,placeholder,count" row per deletion.
 */
public class Delete {

	public static void main(String[] args) {
		// The fifth argument (encrypted) is not read here; the log is written only when the sixth
		// is given.
		if (args.length < 4 || args.length > 6) {
			System.out.println("usage: input_directory output_directory Direct|Rhetorical delete_list (encrypted) (log_file)");
			System.exit(1);
		}
		try {
			// Any mode starting with r or R is Rhetorical; every other mode deletes with an empty
			// replacement.
			String placeholder = args[2].toLowerCase().startsWith("r") ? TextUtilities.getDummy() : "";
			Thesaurus thesaurus = new Thesaurus();
			for (String word : readList(args[3]))
				thesaurus.addEntry(word, placeholder);
			// The last argument is true only when a log file is given, whose rows come from
			// getReplacements.
			TranslationEngine engine = new TranslationEngine(thesaurus, null, args.length == 6);
			General.translate(args[0], args[1]);
			if (args.length == 6)
				General.writeLog(engine.getReplacements(), args[5]);
		} catch (Exception e) {
			Debug.exceptHandler(e, "Delete");
		}
	}

	/** The entries of a delete list: the first field of each non-blank line. */
	static List<String> readList(String file) throws IOException {
		// Lines are read as UTF-8 and their first fields trimmed. Blank entries are skipped;
		// repeats are kept.
		List<String> words = new ArrayList<String>();
		for (String line : FileUtils.readLines(new File(file), "utf-8")) {
			String word = CSVUtils.getColumn(line, 0);
			if (word != null && word.trim().length() > 0)
				words.add(word.trim());
		}
		return words;
	}
}
