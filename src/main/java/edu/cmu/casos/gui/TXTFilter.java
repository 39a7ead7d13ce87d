package edu.cmu.casos.gui;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the .txt files of a folder. */
public class TXTFilter implements FilenameFilter {
	/**
	 * Matches the extension in any letter case, so .TXT files are accepted.
	 */
	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(".txt");
	}
}
