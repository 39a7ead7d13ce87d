package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Makes meta lists: adds to each concept list (a .csv with a "concept" column) a "meta" column with
 * the concept's category from the meta-network thesaurus (concept,metaOntology rows, or a master
 * thesaurus); it stays empty for a concept the thesaurus does not categorize.
 */
public class AddMeta {

	public static void main(String[] args) {
		if (args.length != 4) {
			System.out.println("usage: meta_thesaurus concept_list_directory output_directory meta");
			System.exit(1);
		}
		try {
			List<String[]> thesaurus = CSVUtils.getRows(args[0]);
			// An empty thesaurus gives all zeros, i.e. no header and nothing to read.
			int[] c = thesaurus.isEmpty() ? new int[4] : CSVUtils.thesaurusColumns(thesaurus.get(0));
			// With no header, concepts come from column 0 and categories from column 1; with one,
			// from conceptTo and metaOntology. A missing metaOntology column (-1) reads as "", so
			// no entries are made.
			int conceptColumn = c[3] == 0 ? 0 : c[1], metaColumn = c[3] == 0 ? 1 : c[2];
			Map<String, String> meta = new HashMap<String, String>();
			for (String[] row : thesaurus.subList(c[3], thesaurus.size()))
				if (!CSVUtils.cell(row, metaColumn).isEmpty() && !CSVUtils.cell(row, metaColumn).matches("[#!].*"))
					meta.put(CSVUtils.cell(row, conceptColumn).toLowerCase(), CSVUtils.cell(row, metaColumn));
			new File(args[2]).mkdirs();
			for (String name : Utils.getFileList(args[1], new FileExtensionFilter("csv"))) {
				List<String[]> rows = CSVUtils.getRows(new File(args[1], name));
				List<String> lines = new ArrayList<String>();
				// Without a "concept" column no lines are made, and an empty file is written.
				int concept = rows.isEmpty() ? -1 : CSVUtils.findColumnIndex(rows.get(0), "concept");
				for (int i = 0; i < rows.size() && concept >= 0; i++) {
					List<String> row = new ArrayList<String>(Arrays.asList(rows.get(i)));
					// The header row gets the "meta" column name; a concept not found gets "".
					row.add(i == 0 ? "meta" : meta.getOrDefault(CSVUtils.cell(rows.get(i), concept).toLowerCase(), ""));
					lines.add(CSVUtils.makeRow(row));
				}
				FileUtils.writeLines(new File(args[2], name), "utf-8", lines);
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "AddMeta");
		}
	}
}
