package edu.cmu.casos.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files ending with one extension, given with or
 * without its dot ("csv" or ".csv").
 */
public class ConfigFileFilter extends FileFilter {
	private String extension;

	public ConfigFileFilter(String extension) {
		// Normalised so that "csv" and ".csv" both become ".csv".
		this.extension = extension.startsWith(".") ? extension : "." + extension;
	}

	public boolean accept(File f) {
		// Case is ignored on both sides. Folders always pass so the user can browse into them.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension.toLowerCase());
	}

	public String getDescription() {
		return "*" + extension;
	}
}
