package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;

/**
 * Unites the action word lists POSVerbExtractor wrote (Verb,frequency; .csv or .txt) into
 * union.csv: each verb with its total frequency and the number of texts it occurs in.
 */
public class ActionExtractionUnion {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: input_directory output_directory");
			System.exit(1);
		}
		try {
			Map<String, int[]> verbs = new TreeMap<String, int[]>();
			for (File file : new File(args[0]).listFiles()) {
				// Files that are neither .csv nor .txt give no rows.
				List<String[]> rows = file.getName().matches("(?i).*\\.(csv|txt)") ? CSVUtils.getRows(file) : new ArrayList<String[]>();
				// Row 0 of each file is its header and is skipped.
				for (int i = 1; i < rows.size(); i++)
					if (rows.get(i).length > 1) {
						// The TreeMap sorts verbs case-sensitively; counts[0] is the total
						// frequency, counts[1] the number of files.
						int[] counts = verbs.computeIfAbsent(rows.get(i)[0], k -> new int[2]);
						// Run with 3 in a.csv and 2 in b.csv gives run,5,2; a non-numeric
						// frequency stops the whole run.
						counts[0] += Integer.parseInt(rows.get(i)[1].trim());
						counts[1]++;
					}
			}
			List<String> lines = new ArrayList<String>();
			lines.add("Verb,frequency,number_of_texts");
			for (Map.Entry<String, int[]> e : verbs.entrySet())
				lines.add(CSVUtils.makeRowFromArray(new String[] { e.getKey(), "" + e.getValue()[0], "" + e.getValue()[1] }));
			FileUtils.writeLines(new File(args[1], "union.csv"), "utf-8", lines);
		} catch (Exception e) {
			Debug.exceptHandler(e, "ActionExtractionUnion");
		}
	}
}
