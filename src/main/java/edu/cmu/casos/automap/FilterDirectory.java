package edu.cmu.casos.automap;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Copies the files of a directory whose names begin with the given prefix to the output directory.
 */
public class FilterDirectory {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_directory output_directory prefix");
			System.exit(1);
		}
		try {
			// mkdirs creates missing parent directories and does nothing when the directory
			// already exists.
			File outputDir = new File(args[1]);
			outputDir.mkdirs();
			// listFiles returns null when the input is not a directory, which ends in the
			// exception handler; subdirectories are skipped and the prefix match is
			// case-sensitive.
			for (File file : new File(args[0]).listFiles())
				if (file.isFile() && file.getName().startsWith(args[2]))
					FileUtils.copyFileToDirectory(file, outputDir);
		} catch (Exception e) {
			Debug.exceptHandler(e, "FilterDirectory");
		}
	}
}
