package edu.cmu.casos.automap;

import java.util.List;

/**
 * Checks a thesaurus for entries with a missing part, a blank conceptFrom or conceptTo or, where
 * the thesaurus has a metaOntology column, a blank metaOntology, and lists them.
 */
public class MissingThesauriEntries {

	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println("usage: thesaurus");
			System.exit(1);
		}
		try {
			List<String[]> rows = CSVUtils.getRows(args[0]);
			int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
			// metaOntology is checked only when its column exists and there is a header or the
			// first row has more than two cells. A headerless two-column thesaurus is not checked
			// for it.
			boolean meta = c != null && c[2] >= 0 && (c[3] == 1 || rows.get(0).length > 2);
			int found = 0;
			for (int i = c == null ? 0 : c[3]; i < rows.size(); i++) {
				String[] row = rows.get(i);
				if (CSVUtils.cell(row, c[0]).isEmpty() || CSVUtils.cell(row, c[1]).isEmpty() || meta && CSVUtils.cell(row, c[2]).isEmpty()) {
					// i + 1 gives 1-based positions counted from the first row, header included.
					System.out.println("Missing entry on line " + (i + 1) + ": " + CSVUtils.makeRowFromArray(row));
					found++;
				}
			}
			System.out.println(found + " entries with missing parts found in " + args[0]);
		} catch (Exception e) {
			Debug.exceptHandler(e, "MissingThesauriEntries");
		}
	}
}
