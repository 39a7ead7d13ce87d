package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Splits compound concepts of a thesaurus: an entry whose conceptTo joins names with "and" or "&"
 * (e.g. smith_and_jones) becomes one entry per name, each keeping the entry's other columns.
 */
public class ConceptSplitter {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: input_thesaurus output_thesaurus");
			System.exit(1);
		}
		try {
			List<String[]> rows = CSVUtils.getRows(args[0]);
			List<String> out = new ArrayList<String>();
			int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
			for (int i = 0; i < rows.size(); i++) {
				String[] row = rows.get(i);
				// Header rows get one pass with null, so they are written unchanged. The split
				// needs spaces or underscores around and/&, so anderson stays whole:
				// smith_and_jones gives smith and jones.
				for (String part : i < c[3] ? new String[] { null } : CSVUtils.cell(row, c[1]).split("(?i)[_ ]+(and|&)[_ ]+")) {
					if (part != null)
						row[c[1]] = part;
					// The same array is reused, so each line is built before the next part
					// overwrites it.
					out.add(CSVUtils.makeRowFromArray(row));
				}
			}
			FileUtils.writeLines(new File(args[1]), "utf-8", out);
		} catch (Exception e) {
			Debug.exceptHandler(e, "ConceptSplitter");
		}
	}
}
