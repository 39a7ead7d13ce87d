package edu.cmu.casos.automap;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Strips the first n lines (the header) from each text file of a directory: -nN input_directory
 * output_directory.
 */
public class StripHeader {

	public static void main(String[] args) {
		// The count is part of the flag, e.g. "-n5".
		if (args.length != 3 || !args[0].startsWith("-n")) {
			System.out.println("usage: -n<number_of_lines> input_directory output_directory");
			System.exit(1);
		}
		try {
			// A count that is not a number goes to Debug.exceptHandler and nothing is written. A
			// negative count makes subList throw.
			int n = Integer.parseInt(args[0].substring(2).trim());
			new File(args[2]).mkdirs();
			for (String name : Utils.getFileList(args[1], new FileExtensionFilter("txt"))) {
				List<String> lines = FileUtils.readLines(new File(args[1], name), "utf-8");
				// A file shorter than n lines is written empty instead of failing.
				FileUtils.writeLines(new File(args[2], name), "utf-8", lines.subList(Math.min(n, lines.size()), lines.size()));
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "StripHeader");
		}
	}
}
