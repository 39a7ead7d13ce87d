/*
 * Copies the regular files at the top level of one folder into another, creating the target folder
 * first; subfolders are skipped. Each file goes through CopyFile's main with its source and target
 * paths.
 */
package edu.cmu.casos.gui;

import edu.cmu.casos.automap.CopyFile;

import java.io.File;

/** Copies every file of a folder into another folder (the script's CopyAllFiles step). */
public class CopyFiles {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("input: [input directory] [output directory]");
			System.exit(0);
		}
		copyFiles(args[0], args[1]);
	}

	public static void copyFiles(String fromDir, String toDir) {
		new File(toDir).mkdirs();
		File[] files = new File(fromDir).listFiles();
		// A missing source or one that is not a folder gives null and only prints a message.
		if (files == null) {
			System.out.println("Not a directory: " + fromDir);
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				CopyFile.main(new String[]{file.getPath(), new File(toDir, file.getName()).getPath()});
			}
		}
	}
}
