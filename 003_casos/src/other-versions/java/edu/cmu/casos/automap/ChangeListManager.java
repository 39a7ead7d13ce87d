package edu.cmu.casos.automap;

import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ChangeListManager {
	private final ChangeList changelist;
	/**
	 * A single line object is reused for every add, so the change list must keep its own copy of
	 * the values or later adds will overwrite earlier ones.
	 */
	private final ChangeListLine changelistLine;
	private final ChangeListStrings changelistStrings; // convenience class for generating changeline string arrays
	private final ChangelistFileReader reader;
	private final ChangelistFileWriter writer;
	private final ChangeListApplicator applicator;

	/**
	 * Default constructor. Intializes all internal data structures.
	 */
	public ChangeListManager() {
		changelist = new ChangeList();
		changelistLine = new ChangeListLine();
		changelistStrings = new ChangeListStrings();
		reader = new ChangelistFileReader();
		writer = new ChangelistFileWriter();
		applicator = new ChangeListApplicator();
	}

	public ChangeList getChangelist() {
		return changelist;
	}

	/**
	 * Adds an operation to delete the given node.
	 *
	 * @param deleteNode
	 */
	public void addDelete(OrgNode deleteNode) {
		try {
			// Any failure is only printed, so a bad node is silently left out of the change list.
			changelistLine.initialize(changelistStrings.createDelete(deleteNode));
			changelist.add(changelistLine);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds an operation to merge the first node into the second.
	 *
	 * @param fromNode - the node to be merged into toNode.
	 * @param toNode - the node to be merged into.
	 */
	public void addMerge(OrgNode fromNode, OrgNode toNode) {
		try {
			changelistLine.initialize(changelistStrings.createMerge(fromNode, toNode));
			// Merges go through addNormalized, while deletes use plain add.
			changelist.addNormalized(changelistLine);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addMerge(OrgNode fromNode, String toName) {
		try {
			changelistLine.initialize(changelistStrings.createMerge(fromNode, toName));
			changelist.addNormalized(changelistLine);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds an operation to merge the named node of the nodeset into the new node name.
	 *
	 * @param nodeset - the nodeset of the node
	 * @param currentName - existing node name to be renamed
	 * @param toName - new node name
	 */
	public void addMerge(Nodeset nodeset, String currentName, String toName) {
		try {
			changelistLine.initialize(changelistStrings.createMerge(nodeset, currentName, toName));
			changelist.addNormalized(changelistLine);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isEmptyChangeList() {
		return changelist.isEmpty();
	}

	public boolean isDirtyChangeList() {
		return changelist.isDirty();
	}

	/**
	 * Applies the changelist to the given matrix.
	 *
	 * @param updatingMatrix
	 * @return
	 */
	public ChangeListApplicatorStats applyChangelist(MetaMatrix updatingMatrix) {
		try {
			applicator.run(changelist, updatingMatrix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stats are returned even when the run threw, so they may reflect only part of the work.
		return applicator.getChangeStats();
	}

	////////////////////////////////////////////////////////////////////
	// Save and Load change file
	////////////////////////////////////////////////////////////////////

	public boolean saveChangeList(Component parent, PreferencesModel prefs) {
		if (isEmptyChangeList()) {
			JOptionPane.showMessageDialog(parent, "The change list is empty and cannot be saved.", "Empty Change List", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		String exportFilePath = promptSave(parent, prefs);
		if (null == exportFilePath)
			return false;

		return saveChangeList(parent, exportFilePath);
	}

	/**
	 * Saves the change list to the given file path.
	 * @param parent
	 * @param savePath
	 * @return
	 */
	public boolean saveChangeList(Component parent, String savePath) {
		try {
			writer.write(changelist, savePath);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parent, "<html>There was an error saving the change list:<br>" + e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Loads a changelist from the user selected file.
	 * @param parent
	 * @param prefs
	 * @return
	 */
	public boolean loadChangeList(Component parent, PreferencesModel prefs) {
		String loadPath = promptLoad(parent, prefs);
		if (null == loadPath)
			return false;

		return loadChangeList(parent, loadPath);
	}

	public boolean loadChangeList(Component parent, String loadPath) {
		try {
			// The current list is cleared before reading. If the read fails, the earlier contents
			// are already gone and may be partly replaced.
			changelist.clear();
			reader.readInto(changelist, loadPath);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parent, "<html>There was an error loading the change list:<br>" + e.getMessage(), "Load Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the file path to save the change list.
	 * @param prefs
	 * @return null if not file was selected.
	 */
	private String promptSave(Component parent, PreferencesModel prefs) {
		String fileName = null;
		CasosFileChooser dialog = new CasosFileChooser(prefs);
		dialog.setDialogTitle("Save Change List");
		dialog.setFileFilter(OraFileFormats.CSV_FORMAT.getFileFilter());
		if (CasosFileChooser.APPROVE_OPTION == dialog.showSaveDialog(parent)) {
			// The chosen name is forced to the CSV extension; load uses the selected path as it
			// is.
			fileName = FileUtils.getPathReplaceExtension(dialog.getSelectedFile().getAbsolutePath(), OraFileFormats.CSV_FORMAT.getExtension());
		}
		return fileName;
	}

	/**
	 * Returns the file path to load the change list.
	 * @param prefs
	 * @return null if not file was selected.
	 */
	private String promptLoad(Component parent, PreferencesModel prefs) {
		String fileName = null;
		CasosFileChooser dialog = new CasosFileChooser(prefs);
		dialog.setDialogTitle("Load Change List");
		dialog.setFileFilter(OraFileFormats.CSV_FORMAT.getFileFilter());
		if (CasosFileChooser.APPROVE_OPTION == dialog.showOpenDialog(parent)) {
			fileName = dialog.getSelectedFile().getAbsolutePath();
		}
		return fileName;
	}
}
