/*
 * Accepts a file when its path ends with a fixed extension that must begin with a period.
 * getDefaultFilterVector builds one filter for each entry of TYPES.
 */
package edu.cmu.casos.script;

import java.io.File;
import java.io.FileFilter;
import java.util.Vector;

import org.apache.log4j.Logger;

/** 
 * SORASCSFileFilter is a class that filters a file for specified file types.
 */
public class SORASCSFileFilter implements FileFilter {
	private static final Logger logger = Logger.getLogger (SORASCSFileFilter.class);

	public static final String TYPE_AOS = ".aos";
	public static final String[] TYPES = { TYPE_AOS };

	private String type = null;

	public SORASCSFileFilter (String type) {
		setType (type);
	}

	public void setType (String type) {
		if (type == null) {
			throw new NullPointerException ("The file type cannot be null.");
		}
		// The leading period keeps the match on the extension, so ".aos" does not match "chaos".
		if (!type.startsWith (".")) {
			throw new IllegalArgumentException ("The file type must start with a period.");
		}

		this.type = type;
	}

	public String getType () {
		return type;
	}

	public boolean accept (File file) {
		return isValidType (file);
	}

	public boolean isValidType (File file) {
		// A case-sensitive suffix test: "notes.aos" passes, while "notes.AOS" and "notes.aos.bak"
		// fail.
		return file.getPath ().endsWith (type);
	}

	public static Vector<SORASCSFileFilter> getDefaultFilterVector () {
		Vector<SORASCSFileFilter> filters = new Vector<SORASCSFileFilter> ();
		for (String type : TYPES) {
			filters.add (new SORASCSFileFilter (type));
		}
		return filters;
	}
}
