package edu.cmu.casos.automap;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Converts a master thesaurus into a delete list: the conceptFrom of each entry whose metaOntology
 * is "#" (as ConvertToMaster writes delete entries), one a line.
 */
public class ConvertMasterThesToDeleteList {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: master_thesaurus output_file");
			System.exit(1);
		}
		try {
			List<String[]> rows = CSVUtils.getRows(args[0]);
			// The linked set drops repeated words, case-sensitively, and keeps file order.
			Set<String> words = new LinkedHashSet<String>();
			int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
			for (int i = c == null ? 0 : c[3]; i < rows.size(); i++) {
				String from = CSVUtils.cell(rows.get(i), c[0]);
				// Any metaOntology starting with # counts. Entries with a blank conceptFrom are
				// skipped.
				if (from.length() > 0 && CSVUtils.cell(rows.get(i), c[2]).startsWith("#"))
					words.add(from);
			}
			FileUtils.writeLines(new File(args[1]), "utf-8", words);
		} catch (Exception e) {
			Debug.exceptHandler(e, "ConvertMasterThesToDeleteList");
			// Exit status 1 lets a calling script see the failure.
			System.exit(1);
		}
	}
}
