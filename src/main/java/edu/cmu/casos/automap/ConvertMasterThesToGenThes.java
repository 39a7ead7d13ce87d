/*
 * Copies the conceptFrom and conceptTo of each data row of a master thesaurus into a two-column
 * CSV with no header. Rows whose metaOntology begins with # or ! are skipped.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Converts a master thesaurus into a generalization thesaurus: one conceptFrom,conceptTo row per
 * entry, leaving out delete ("#") and ignored ("!") entries.
 */
public class ConvertMasterThesToGenThes {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: master_thesaurus output_file");
			System.exit(1);
		}
		try {
			List<String[]> rows = CSVUtils.getRows(args[0]);
			List<String> out = new ArrayList<String>();
			int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
			for (int i = c == null ? 0 : c[3]; i < rows.size(); i++) {
				String[] row = rows.get(i);
				String from = CSVUtils.cell(row, c[0]), to = CSVUtils.cell(row, c[1]), meta = CSVUtils.cell(row, c[2]);
				// Rows missing either concept are dropped; a thesaurus without a metaOntology
				// column gives an empty meta, so such rows are all kept.
				if (from.length() > 0 && to.length() > 0 && !meta.startsWith("#") && !meta.startsWith("!"))
					out.add(CSVUtils.makeRowFromArray(new String[] { from, to }));
			}
			FileUtils.writeLines(new File(args[1]), "utf-8", out);
		} catch (Exception e) {
			Debug.exceptHandler(e, "ConvertMasterThesToGenThes");
			// A failure ends the process with status 1.
			System.exit(1);
		}
	}
}
