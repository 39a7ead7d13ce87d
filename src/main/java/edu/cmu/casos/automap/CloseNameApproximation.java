/*
 * Rewrites each entry's conceptTo using two maps: a per-metaOntology list of accepted names, and a
 * cache from metaOntology plus name to the chosen name. Every row, header included, is written
 * back out as CSV.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import com.wcohen.ss.JaroWinkler;

/**
 * Joins close names in a thesaurus: a conceptTo whose Jaro-Winkler distance (0-100) to an earlier
 * conceptTo of the same metaOntology is within the threshold is replaced by that earlier name,
 * e.g. jon_smith by john_smith.
 */
public class CloseNameApproximation {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_thesaurus output_thesaurus distance_threshold(1-100)");
			System.exit(1);
		}
		try {
			int threshold = Integer.parseInt(args[2].trim());
			JaroWinkler jaroWinkler = new JaroWinkler();
			List<String[]> rows = CSVUtils.getRows(args[0]);
			List<String> out = new ArrayList<String>();
			Map<String, String> replacement = new HashMap<String, String>();
			Map<String, List<String>> kept = new HashMap<String, List<String>>();
			int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
			for (int i = 0; i < rows.size(); i++) {
				String[] row = rows.get(i);
				String to = CSVUtils.cell(row, c[1]), meta = CSVUtils.cell(row, c[2]);
				if (i >= c[3] && !to.isEmpty()) {
					// A name seen before under the same metaOntology reuses its cached choice and
					// is not compared again.
					if (!replacement.containsKey(meta + "," + to)) {
						List<String> names = kept.computeIfAbsent(meta, k -> new ArrayList<String>());
						String name = to;
						for (String earlier : names)
							if ((1 - jaroWinkler.score(to.toLowerCase(), earlier.toLowerCase())) * 100 <= threshold) {
								name = earlier;
								break;
							}
						// Only names that were not replaced join the list, so a replaced name is
						// never offered as a target and chains of replacements cannot form.
						if (name == to)
							names.add(to);
						replacement.put(meta + "," + to, name);
					}
					row[c[1]] = replacement.get(meta + "," + to);
				}
				out.add(CSVUtils.makeRowFromArray(row));
			}
			FileUtils.writeLines(new File(args[1]), "utf-8", out);
		} catch (Exception e) {
			Debug.exceptHandler(e, "CloseNameApproximation");
		}
	}
}
