package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Copies the text files of a directory to the output directory, leaving out each file whose text
 * (ignoring case and spacing) repeats one earlier in name order; the log gets a
 * "duplicate,original" row for each file left out.
 */
public class Dedupe {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_directory output_directory log_file");
			System.exit(1);
		}
		try {
			Map<String, String> seen = new HashMap<String, String>();
			List<String> log = new ArrayList<String>();
			String[] names = Utils.getFileList(args[0], new FileExtensionFilter("txt"));
			// Sorting makes the kept copy the first name in order, whatever order the listing
			// gives.
			Arrays.sort(names);
			for (String name : names) {
				File file = new File(args[0], name);
				// Texts differing only in case or spacing collide, e.g. "Hello  World\n" and
				// "hello world".
				String key = FileUtils.readFileToString(file, "utf-8").toLowerCase().replaceAll("\\s+", " ").trim();
				if (seen.containsKey(key))
					log.add(CSVUtils.makeRowFromArray(new String[] { name, seen.get(key) }));
				else {
					seen.put(key, name);
					FileUtils.copyFile(file, new File(args[1], name));
				}
			}
			FileUtils.writeLines(new File(args[2]), "utf-8", log);
		} catch (Exception e) {
			Debug.exceptHandler(e, "Dedupe");
		}
	}
}
