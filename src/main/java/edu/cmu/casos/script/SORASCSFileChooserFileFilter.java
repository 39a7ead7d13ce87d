/*
 * Adapts a SORASCSFileFilter to Swing's file-chooser FileFilter. It accepts every directory, so
 * the user can move through folders, plus any file the wrapped filter accepts, and it always shows
 * the same description. The static helpers turn a vector of SORASCSFileFilter into a vector of
 * these adapters, one for each input in the same order.
 */
package edu.cmu.casos.script;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/** 
 * SORASCSFileChooserFileFilter is a customized FileFilter for the 
 * SORASCSFileChooser.
 */
public class SORASCSFileChooserFileFilter extends FileFilter {
	private static final Logger logger = Logger.getLogger (SORASCSFileChooserFileFilter.class);

	/**
	 * The description of the file filter.
	 */
	private static final String DESCRIPTION = "Script Files (*.aos)";

	/**
	 * The file filter that performs the actual file filtering.
	 */
	private SORASCSFileFilter filter = null;

	public SORASCSFileChooserFileFilter (SORASCSFileFilter fileFilter) {
		setFileFilter (fileFilter);
	}

	/**
	 * A null filter is rejected here, so accept can call filter without a null check.
	 */
	public void setFileFilter (SORASCSFileFilter filter) {
		if (filter == null) {
			throw new NullPointerException ("The file filter cannot " 
				+ "be null.");
		}
		this.filter = filter;
	}

	public SORASCSFileFilter getFileFilter () {
		return filter;
	}

	public boolean accept (File file) {
		if (file == null) {
			return false;
		}
		// Directories pass whatever their name, which keeps them visible for navigation.
		return file.isDirectory () || filter.accept (file);
	}

	public String getDescription () {
		return DESCRIPTION;
	}	

	public static Vector<SORASCSFileChooserFileFilter>
			getDefaultFileChooserFilterVector () 
	{
		return getFileChooserFilterVector (SORASCSFileFilter
			.getDefaultFilterVector ());
	}

	public static Vector<SORASCSFileChooserFileFilter>
			getFileChooserFilterVector (Vector<SORASCSFileFilter> 
			fileFilters) 
	{
		Vector<SORASCSFileChooserFileFilter> fileChooserFileFilters = null;
		fileChooserFileFilters = new Vector<SORASCSFileChooserFileFilter> ();
		for (SORASCSFileFilter fileFilter : fileFilters) {
			fileChooserFileFilters.add (new SORASCSFileChooserFileFilter 
				(fileFilter));
		}
		return fileChooserFileFilters;
	}
}
