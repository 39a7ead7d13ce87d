/*
 * Counts how often each conceptFrom/conceptTo pair occurs in a thesaurus, ignoring case. It prints
 * every pair seen more than once with its count, then the number of such pairs.
 */
package edu.cmu.casos.automap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks a thesaurus for entries that stand more than once (same conceptFrom and conceptTo, in
 * any case) and lists them.
 */
public class DuplicateThesauriEntries {

	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println("usage: thesaurus");
			System.exit(1);
		}
		try {
			List<String[]> rows = CSVUtils.getRows(args[0]);
			// A LinkedHashMap keeps pairs in first-seen order, so duplicates are printed in file
			// order.
			Map<String, Integer> count = new LinkedHashMap<String, Integer>();
			int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
			// For an empty file c is null and rows is empty, so the loop starts at 0 and does not
			// run.
			for (int i = c == null ? 0 : c[3]; i < rows.size(); i++) {
				// The key is the two cells joined as one CSV row and lowercased, so "Bob,Paris"
				// and "bob,PARIS" count as one pair.
				String entry = CSVUtils.makeRowFromArray(new String[] { CSVUtils.cell(rows.get(i), c[0]), CSVUtils.cell(rows.get(i), c[1]) }).toLowerCase();
				count.put(entry, count.containsKey(entry) ? count.get(entry) + 1 : 1);
			}
			int found = 0;
			for (Map.Entry<String, Integer> e : count.entrySet())
				if (e.getValue() > 1) {
					System.out.println("Duplicate entry (" + e.getValue() + " times): " + e.getKey());
					found++;
				}
			System.out.println(found + " duplicate entries found in " + args[0]);
		} catch (Exception e) {
			Debug.exceptHandler(e, "DuplicateThesauriEntries");
		}
	}
}
