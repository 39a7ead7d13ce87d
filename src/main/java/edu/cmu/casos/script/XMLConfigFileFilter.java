/*
 * Swing file-chooser filter, shown as "XML Config File", that lets through directories and any
 * file whose path ends in one of the suffixes in GlobalEventManager.SCRIPT_FILE_TYPES.
 */
package edu.cmu.casos.script;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Provides XML Config Files filter
 */
public class XMLConfigFileFilter extends FileFilter {
	private static final Logger logger = Logger.getLogger(XMLConfigFileFilter.class);
	private static final String description = new String("XML Config File");

	@Override
	public boolean accept(File file) {
		// Directories are accepted so the chooser can still open them.
		if (file.isDirectory()) {
			return true;
		} else {
			for (int counter = 0; counter < GlobalEventManager.SCRIPT_FILE_TYPES.length; counter++) {
				// The suffix match is case-sensitive.
				if (file.getPath().endsWith(GlobalEventManager.SCRIPT_FILE_TYPES[counter])) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
