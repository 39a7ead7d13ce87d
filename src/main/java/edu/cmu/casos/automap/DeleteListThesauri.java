package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Applies a delete list to a thesaurus: drops each entry whose conceptFrom or conceptTo is on the
 * list (in any case) and keeps the rest, header included. A concept list (first column "concept")
 * works the same way. The optional fourth argument (whether the list is encrypted) is not used:
 * the list is read as plain text.
 */
public class DeleteListThesauri {

	public static void main(String[] args) {
		if (args.length != 3 && args.length != 4) {
			System.out.println("usage: delete_list input_thesaurus output_thesaurus (encrypted)");
			System.exit(1);
		}
		try {
			Set<String> delete = new HashSet<String>();
			// Both sides are lowercased, so matching ignores case.
			for (String word : Delete.readList(args[0]))
				delete.add(word.toLowerCase());
			List<String[]> rows = CSVUtils.getRows(args[1]);
			List<String> out = new ArrayList<String>();
			int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
			for (int i = 0; i < rows.size(); i++) {
				String[] row = rows.get(i);
				// Header rows before c[3] are always kept. && binds tighter than ||, so an entry
				// stays only when neither concept is listed. An empty file yields an empty output.
				if (i < c[3] || !delete.contains(CSVUtils.cell(row, c[0]).toLowerCase())
						&& !delete.contains(CSVUtils.cell(row, c[1]).toLowerCase()))
					out.add(CSVUtils.makeRowFromArray(row));
			}
			FileUtils.writeLines(new File(args[2]), "utf-8", out);
		} catch (Exception e) {
			Debug.exceptHandler(e, "DeleteListThesauri");
		}
	}
}
