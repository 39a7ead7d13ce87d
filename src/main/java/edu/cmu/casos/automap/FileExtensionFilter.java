package edu.cmu.casos.automap;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Simple file filter that uses the file extension, ie: *.ext. 
 * 
 */
public class FileExtensionFilter implements FilenameFilter {

	private String ext;

	/**
	 * Constructor takes file extension as parameter.
	 * 
	 * @param ext
	 */
	public FileExtensionFilter(String ext) {
		if (ext == null) {
			throw new NullPointerException();
		}
		this.ext = ext.toLowerCase();
	}

	@Override
	public boolean accept(File dir, String name) {
		// Matching ignores case, so "Data.CSV" passes for extension "csv"; a bare name like "csv"
		// without a dot does not.
		return name.toLowerCase().endsWith('.' + ext);
	}

	public String getExtension() {
		return ext;
	}

}
