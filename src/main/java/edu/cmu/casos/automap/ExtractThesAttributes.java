/*
 * Reads a thesaurus and takes every header column outside the standard six as an attribute column.
 * It groups rows by metaOntology, keyed by conceptTo, and writes one file per metaOntology. That
 * file holds a "concept,..." header and one row per conceptTo.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Writes the attribute columns of a master thesaurus (those after its standard columns) to one
 * attribute file per metaOntology in the output directory, e.g. agent.csv, with a
 * "concept,attribute..." header and a row per conceptTo, as AddOraAttributes reads them.
 */
public class ExtractThesAttributes {

	/**
	 * Header cells are trimmed and lowercased before this lookup, so "ConceptTo " counts as
	 * standard.
	 */
	static final List<String> STANDARD = Arrays.asList("conceptfrom", "conceptto", "metaontology", "metaname", "casoswhat", "casoswhy");

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: input_thesaurus output_directory");
			System.exit(1);
		}
		try {
			List<String[]> rows = CSVUtils.getRows(args[0]);
			int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
			// Nothing is written for an empty file or when no row is counted before the entries,
			// since the attribute names come from row 0.
			if (c == null || c[3] == 0)
				return;
			List<Integer> columns = new ArrayList<Integer>();
			List<String> header = new ArrayList<String>(Arrays.asList("concept"));
			for (int i = 0; i < rows.get(0).length; i++)
				if (!STANDARD.contains(rows.get(0)[i].trim().toLowerCase())) {
					columns.add(i);
					header.add(rows.get(0)[i].trim());
				}
			Map<String, Map<String, String>> files = new LinkedHashMap<String, Map<String, String>>();
			// Every row after row 0 is taken as an entry.
			for (String[] row : rows.subList(1, rows.size())) {
				List<String> values = new ArrayList<String>(Arrays.asList(CSVUtils.cell(row, c[1])));
				for (int i : columns)
					values.add(CSVUtils.cell(row, i));
				String meta = CSVUtils.cell(row, c[2]);
				// Rows are skipped when there are no attribute columns, when metaOntology is empty
				// or starts with "#" or "!", or when conceptTo is empty.
				if (!columns.isEmpty() && !meta.isEmpty() && !meta.startsWith("#") && !meta.startsWith("!") && !values.get(0).isEmpty())
					files.computeIfAbsent(meta, k -> new LinkedHashMap<String, String>()).put(values.get(0), CSVUtils.makeRow(values));
			}
			for (Map.Entry<String, Map<String, String>> file : files.entrySet()) {
				List<String> lines = new ArrayList<String>(Arrays.asList(CSVUtils.makeRow(header)));
				lines.addAll(file.getValue().values());
				// The file name is the metaOntology exactly as written, so "agent" and "Agent" go
				// to separate files.
				FileUtils.writeLines(new File(args[1], file.getKey() + ".csv"), "utf-8", lines);
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "ExtractThesAttributes");
		}
	}
}
