/*
 * A filename filter that accepts every entry, ignoring both the directory and the name.
 */
package edu.cmu.casos.roe;

import java.io.File;
import java.io.FilenameFilter;

public class FileFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return true;
	}

}
