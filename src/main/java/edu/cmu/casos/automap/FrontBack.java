package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Applies front and back rules to a thesaurus: a rule (rules file rows after its header: word,
 * -, metaOntology, -, front|back) gives its metaOntology to each entry without one whose conceptTo
 * begins (front) or ends (back; either when not given) with the rule's word, e.g. university_of_x
 * becomes an organization, x_river a location.
 */
public class FrontBack {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_thesaurus output_thesaurus rules_file");
			System.exit(1);
		}
		try {
			List<String[]> rules = CSVUtils.getRows(args[2]);
			List<String[]> rows = CSVUtils.getRows(args[0]);
			List<String> out = new ArrayList<String>();
			// Here c[1] is read as the conceptTo column, c[2] as the metaOntology column (rules
			// apply only when it is not negative) and c[3] as the first row after the header. An
			// empty file leaves c null, but the loop then never runs.
			int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
			for (int i = 0; i < rows.size(); i++) {
				String[] row = rows.get(i);
				// Splits conceptTo on runs of underscores and spaces, so "university_of_x" gives
				// [university, of, x].
				List<String> words = Arrays.asList(CSVUtils.cell(row, c[1]).toLowerCase().split("[_ ]+"));
				// Rules start at 1 to skip their header. Header rows and rows that already have a
				// metaOntology pass through unchanged. The loop stops as soon as a rule fills the
				// cell, so the first matching rule wins.
				for (int r = 1; r < rules.size() && i >= c[3] && c[2] >= 0 && CSVUtils.cell(row, c[2]).isEmpty(); r++) {
					String word = CSVUtils.cell(rules.get(r), 0).toLowerCase(), where = CSVUtils.cell(rules.get(r), 4).toLowerCase();
					// Single-word concepts never match. A where value other than front or back
					// tests both ends.
					if (words.size() > 1 && (!where.equals("back") && words.get(0).equals(word)
							|| !where.equals("front") && words.get(words.size() - 1).equals(word))) {
						// Rows shorter than the metaOntology column are widened so that the cell
						// exists.
						row = Arrays.copyOf(row, Math.max(row.length, c[2] + 1));
						row[c[2]] = CSVUtils.cell(rules.get(r), 2);
					}
				}
				out.add(CSVUtils.makeRowFromArray(row));
			}
			FileUtils.writeLines(new File(args[1]), "utf-8", out);
		} catch (Exception e) {
			Debug.exceptHandler(e, "FrontBack");
		}
	}
}
