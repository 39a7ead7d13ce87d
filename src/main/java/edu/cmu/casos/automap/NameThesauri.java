package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Name thesaurus: turns a named-entity union (.csv with a "concept" column) into a thesaurus that
 * joins each name of several words into one concept, e.g. "John Smith" to "John_Smith".
 */
public class NameThesauri {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: named_entity_union_file output_thesaurus");
			System.exit(1);
		}
		try {
			List<String[]> rows = CSVUtils.getRows(args[0]);
			// When there is no "concept" column, the column found here decides which cell each row
			// gives.
			int concept = rows.isEmpty() ? -1 : CSVUtils.findColumnIndex(rows.get(0), "concept");
			List<String> lines = new ArrayList<String>();
			// A fresh two-column header is written whatever the input's header is.
			lines.add("conceptFrom,conceptTo");
			// Starts at 1 to skip the input header.
			for (int i = 1; i < rows.size(); i++) {
				String name = CSVUtils.cell(rows.get(i), concept);
				// Only names with an ordinary space qualify. Runs of whitespace collapse to one
				// underscore, so "John  Smith" becomes "John_Smith".
				if (name.contains(" "))
					lines.add(CSVUtils.makeRowFromArray(new String[] { name, name.replaceAll("\\s+", "_") }));
			}
			FileUtils.writeLines(new File(args[1]), "utf-8", lines);
		} catch (Exception e) {
			Debug.exceptHandler(e, "NameThesauri");
		}
	}
}
