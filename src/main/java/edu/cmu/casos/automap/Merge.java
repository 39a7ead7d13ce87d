/*
 * Merges two concept list files into one. The second file's rows, minus its header, are added to
 * the first file's rows, and the first file's header locates the concept and frequency columns for
 * both files; rows keyed by concept keep first-seen order.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Merges two concept lists into one: each concept once, with the columns of its first row and,
 * where the lists have a frequency column, the sum of its frequencies.
 */
public class Merge {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: concept_list_1 concept_list_2 output_file");
			System.exit(1);
		}
		try {
			List<String[]> rows = CSVUtils.getRows(args[0]);
			List<String[]> second = CSVUtils.getRows(args[1]);
			// Math.min skips the second file's header row, yet still works when that file is
			// empty, where it gives subList(0, 0).
			rows.addAll(second.subList(Math.min(1, second.size()), second.size()));
			String[] header = rows.isEmpty() ? new String[0] : rows.get(0);
			// With no concept column the first column is used; a negative frequency index turns
			// off summing.
			int concept = Math.max(0, CSVUtils.findColumnIndex(header, "concept")), frequency = CSVUtils.findColumnIndex(header, "frequency");
			Map<String, String[]> merged = new LinkedHashMap<String, String[]>();
			for (String[] row : rows.subList(Math.min(1, rows.size()), rows.size())) {
				String[] first = merged.get(CSVUtils.cell(row, concept));
				// Later duplicates add into the stored first row's array, e.g. frequencies 3 and 4
				// leave "7"; a non-integer cell throws.
				if (first == null)
					merged.put(CSVUtils.cell(row, concept), row);
				else if (frequency >= 0)
					first[frequency] = String.valueOf(Integer.parseInt(CSVUtils.cell(first, frequency)) + Integer.parseInt(CSVUtils.cell(row, frequency)));
			}
			List<String> lines = new ArrayList<String>();
			lines.add(CSVUtils.makeRowFromArray(header));
			for (String[] row : merged.values())
				lines.add(CSVUtils.makeRowFromArray(row));
			FileUtils.writeLines(new File(args[2]), "utf-8", lines);
		} catch (Exception e) {
			Debug.exceptHandler(e, "Merge");
		}
	}
}
