package edu.cmu.casos.script;

import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/** 
 * SORASCSFileChooser is a customized JFileChooser that filters out files not 
 * of the specified type.
 */
public class SORASCSFileChooser extends JFileChooser {
	private static final Logger logger = Logger.getLogger (SORASCSFileChooser.class);

	public SORASCSFileChooser () {
		initializeDefaults ();
	}

	/**
	 * The accept-all filter is removed, so the cast in getSelectedFile always sees a script
	 * filter.
	 */
	private void initializeDefaults () {
		setFileSelectionMode (JFileChooser.FILES_ONLY);
		setMultiSelectionEnabled (false);
		setDialogTitle ("Browse");
		setApproveButtonText ("Select");
		setAcceptAllFileFilterUsed (false);
	}

	/**
	 * Returns the chosen file, adding the active filter's extension when the name has none. For
	 * example, "run" becomes "run.aos", while "run.txt" is returned unchanged.
	 */
	public File getSelectedFile () {
		File file = super.getSelectedFile ();
		SORASCSFileChooserFileFilter filter = null;
		String filePath = null;
		File newFile = null;

		// If no file is selected
		if (file == null) {
			return file;
		}

		// If the filter has not been set
		filter = (SORASCSFileChooserFileFilter) getFileFilter ();
		if (filter == null) {
			return file;
		}

		// If the selected file contains the right extension
		if (filter.accept (file)) {
			return file;
		}

		// If the selected file contains some other extension 
		filePath = file.getPath ();
		// Any dot in the path counts, including one in a folder name, so "a.b/run" gets no
		// extension added.
		if (filePath.indexOf (".") >= 0) {
			return file;
		}

		// If this point is reached, the selected file does not contain
		// any extension.
		newFile = new File (filePath + filter.getFileFilter ().getType ());
		return newFile;
	}

	public void addChoosableFileFilters (Vector<SORASCSFileChooserFileFilter> 
			fileFilters) 
	{
		if (fileFilters == null) {
			throw new NullPointerException ("The file filters cannot be null.");
		}
 
		for (FileFilter fileFilter : fileFilters) {
			addChoosableFileFilter (fileFilter);
		}
	}	
}
