/*
 * Builds a dialog page where the user describes two delimited files to merge on a shared key
 * column. Each file gets its own MergeFileInfoPanel, and both panels draw on the controller's
 * preferences model. The panels exist only once createContentPanel has run, so validation and the
 * two getters depend on that call happening first.
 */
package edu.cmu.casos.ora.gui.datafiles.wizard;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.datafiles.MergeFileInfo;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.datafiles.MergeFileInfoPanel;

import javax.swing.JPanel;

public class MergePage extends MultiplePageCasosDialog.Page {

	private final DataFilesDialog controller;
	private MergeFileInfoPanel firstFileInfo;
	private MergeFileInfoPanel secondFileInfo;

	MergePage(DataFilesDialog controller) {
		this.controller = controller;
		setTitle("Merge Two Files");
	}

	@Override
	protected JPanel createContentPanel() {
		// Each panel is initialized right after construction, before the layout adds it.
		firstFileInfo = new MergeFileInfoPanel(this.controller.getPreferencesModel());
		firstFileInfo.initialize();

		secondFileInfo = new MergeFileInfoPanel(this.controller.getPreferencesModel());
		secondFileInfo.initialize();

		WindowUtils.VerticalBoxPanel vp = new WindowUtils.VerticalBoxPanel();
		vp.alignLeft("<html>Merge two delimited files by selecting a column that they have in common - the key column." +
				" Each pair of lines whose key values match will be concatenated and output.");
		vp.strut(10);
		vp.alignLeft(new TitledSeparator("<html><b>First file:"));
		vp.strut(5);
		vp.alignLeft(firstFileInfo);
		vp.strut(20);
		vp.alignLeft(new TitledSeparator("<html><b>Second file:"));
		vp.strut(5);
		vp.alignLeft(secondFileInfo);

		return WindowUtils.createBorderPanel(null, WindowUtils.createScrollPane(vp), null);
	}

	@Override
	protected void pageOpened() {
	}

	@Override
	public boolean validateControlState() {
		// The checks short-circuit: when the first panel fails, the second is never validated.
		if (!firstFileInfo.validateControlState()) {
			return false;
		}
		if (!secondFileInfo.validateControlState()) {
			return false;
		}
		return true;
	}

	/**
	 * Reads the panel's current state on each call, so results reflect the latest edits.
	 */
	public MergeFileInfo getFirstFileInfo() {
		return firstFileInfo.getFileInfo();
	}

	public MergeFileInfo getSecondFileInfo() {
		return secondFileInfo.getFileInfo();
	}
}
