package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Resolves names in a thesaurus: an entry whose conceptTo is a single name (e.g. "smith") is
 * pointed at the full name (e.g. "john_smith") when exactly one full-name conceptTo ends with it.
 */
public class NameResolution {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: input_thesaurus output_thesaurus");
			System.exit(1);
		}
		try {
			List<String[]> rows = CSVUtils.getRows(args[0]);
			// The default columns are never read for an empty file, since both loops are empty.
			int[] c = rows.isEmpty() ? new int[] { 0, 1, 2, 0 } : CSVUtils.thesaurusColumns(rows.get(0));
			Set<String> fullNames = new LinkedHashSet<String>();
			// A full name is any conceptTo that holds an underscore or a space. Exact duplicates
			// are kept once.
			for (String[] row : rows.subList(c[3], rows.size()))
				if (CSVUtils.cell(row, c[1]).matches(".*[_ ].*"))
					fullNames.add(CSVUtils.cell(row, c[1]));
			List<String> lines = new ArrayList<String>();
			for (int i = 0; i < rows.size(); i++) {
				String[] row = rows.get(i);
				String to = CSVUtils.cell(row, c[1]).toLowerCase();
				List<String> matches = new ArrayList<String>();
				// Only data rows with a single-word conceptTo are resolved.
				if (i >= c[3] && !to.isEmpty() && !to.matches(".*[_ ].*"))
					for (String name : fullNames)
						if (name.toLowerCase().endsWith("_" + to) || name.toLowerCase().endsWith(" " + to))
							matches.add(name);
				// When two full names end with the name, including case variants such as
				// "john_smith" and "John_Smith", the entry is left unchanged. A resolved row is
				// changed in place.
				if (matches.size() == 1)
					row[c[1]] = matches.get(0);
				lines.add(CSVUtils.makeRowFromArray(row));
			}
			FileUtils.writeLines(new File(args[1]), "utf-8", lines);
		} catch (Exception e) {
			Debug.exceptHandler(e, "NameResolution");
		}
	}
}
