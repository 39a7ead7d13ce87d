/*
 * Collects, for each lowercased conceptFrom, the distinct conceptTo values, and for each
 * lowercased conceptTo, the distinct metaOntology values. It then reports every key holding more
 * than one value and prints the total of both reports.
 */
package edu.cmu.casos.automap;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks a thesaurus for conflicting entries, a conceptFrom mapped to more than one conceptTo or a
 * conceptTo given more than one metaOntology, and lists them.
 */
public class ConflictingThesauriEntires {

	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println("usage: thesaurus");
			System.exit(1);
		}
		try {
			List<String[]> rows = CSVUtils.getRows(args[0]);
			Map<String, Set<String>> to = new LinkedHashMap<String, Set<String>>(), meta = new LinkedHashMap<String, Set<String>>();
			int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
			for (int i = c == null ? 0 : c[3]; i < rows.size(); i++) {
				String[] row = rows.get(i);
				add(to, CSVUtils.cell(row, c[0]), CSVUtils.cell(row, c[1]));
				add(meta, CSVUtils.cell(row, c[1]), CSVUtils.cell(row, c[2]));
			}
			// The two maps are counted separately, so one entry can add to both totals.
			int found = report(to, "is mapped to") + report(meta, "has the metaOntologies");
			System.out.println(found + " conflicting entries found in " + args[0]);
		} catch (Exception e) {
			Debug.exceptHandler(e, "ConflictingThesauriEntires");
		}
	}

	/**
	 * Keys and values are lowercased so case variants collapse; an entry with an empty key or
	 * value is ignored. The linked map and set keep the report in order of first appearance.
	 */
	private static void add(Map<String, Set<String>> map, String key, String value) {
		if (key.length() == 0 || value.length() == 0)
			return;
		if (!map.containsKey(key.toLowerCase()))
			map.put(key.toLowerCase(), new LinkedHashSet<String>());
		map.get(key.toLowerCase()).add(value.toLowerCase());
	}

	private static int report(Map<String, Set<String>> map, String what) {
		int found = 0;
		for (Map.Entry<String, Set<String>> e : map.entrySet())
			if (e.getValue().size() > 1) {
				System.out.println("Conflict: " + e.getKey() + " " + what + " " + e.getValue());
				found++;
			}
		return found;
	}
}
