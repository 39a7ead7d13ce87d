package edu.cmu.casos.gui;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the .csv files of a folder. */
public class CSVFilter implements FilenameFilter {
	public boolean accept(File dir, String name) {
		// Case is ignored, so data.CSV is accepted too. Only the name is checked, so a folder
		// ending in .csv also passes.
		return name.toLowerCase().endsWith(".csv");
	}
}
