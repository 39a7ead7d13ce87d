package edu.cmu.casos.automap;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Moves a file into a directory (an existing directory, or a path ending with a separator) or,
 * otherwise, to the given file name, which renames it.
 */
public class MoveFile {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: input_file output_location");
			System.exit(1);
		}
		try {
			File target = new File(args[1]);
			// A trailing separator marks a directory even when it does not exist yet; the true
			// flag creates it. Otherwise moveFile fails if the target file already exists.
			if (target.isDirectory() || args[1].endsWith("/") || args[1].endsWith(File.separator))
				FileUtils.moveFileToDirectory(new File(args[0]), target, true);
			else
				FileUtils.moveFile(new File(args[0]), target);
		} catch (Exception e) {
			Debug.exceptHandler(e, "MoveFile");
		}
	}
}
