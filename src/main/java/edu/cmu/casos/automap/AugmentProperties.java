package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Adds the settings a network was made with (window size, direction, text unit and reset, the
 * processing steps) as "name,value,type" rows to each properties file Properties wrote; values
 * given as "null" are left out.
 */
public class AugmentProperties {

	public static void main(String[] args) {
		if (args.length != 6) {
			System.out.println("usage: input_directory output_directory window_size direction text_unit_and_reset steps");
			System.exit(1);
		}
		// names[i] and types[i] pair with args[i + 2].
		String[] names = { "Window Size", "Direction", "Text Unit and Reset", "Processing Steps" };
		String[] types = { "Number", "Text", "Text", "Text" };
		try {
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("csv"))) {
				// The existing rows are kept and the new ones appended; running it twice on one
				// file adds them twice.
				List<String> lines = new ArrayList<String>(FileUtils.readLines(new File(args[0], name), "utf-8"));
				for (int i = 0; i < names.length; i++)
					if (!args[i + 2].equals("null"))
						lines.add(CSVUtils.makeRowFromArray(new String[] { names[i], args[i + 2], types[i] }));
				FileUtils.writeLines(new File(args[1], name), "utf-8", lines);
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "AugmentProperties");
		}
	}
}
