/*
 * Document-modal dialog that wraps a ChangeListLoadPanel and forwards its format, file name and
 * thesaurus configuration to the caller. Controls are built and laid out in the constructor.
 * setVisible(LoadType) preselects the matching format before showing the dialog, and OK is
 * accepted only when the panel's own validation passes.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.changelist;

import edu.cmu.casos.automap.ChangeListManager;
import edu.cmu.casos.automap.thesaurus.AbstractThesaurusFileReader;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JComponent;

/**
 * Displays options for importing thesaurus/change list files
 */
public class ChangeListLoadDialog extends OkayCancelDialog {
	private final OraController oraController;
	private ChangeListLoadPanel loadPanel;

	public ChangeListLoadDialog(Window owner, OraController oraController) {
		super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
		setTitle("Load");
		this.oraController = oraController;
		setBounds(0, 0, 600, 500);
		createControls();
		layoutControls();
	}

	/**
	 * This is an overload, not an override of setVisible(boolean); it selects the format first so
	 * the panel already shows the matching description when the dialog opens.
	 */
	public void setVisible(ChangeListManager.LoadType loadType) {
		loadPanel.setSelectedLoadType(loadType);
		super.setVisible(true);
	}

	/**
	 * Places a caller-supplied component in the south region beneath the load panel.
	 */
	public void setOptionsPanel(JComponent optionsPanel) {
		super.setSouthComponent(optionsPanel);
	}

	protected void createControls() {
		loadPanel = new ChangeListLoadPanel(oraController);
		super.setValidateListener(new ValidateListener() {
			public boolean validate() {
				return ChangeListLoadDialog.this.validateControlState();
			}
		});
	}

	/**
	 * All checks, and any message shown to the user, come from the panel.
	 */
	protected boolean validateControlState() {
		if (!loadPanel.validateControlState()) {
			return false;
		}
		return true;
	}

	protected void layoutControls() {
		setCenterComponent(loadPanel);
	}

	public ChangeListLoadPanel.Format getSelectedFormat() {
		return loadPanel.getSelectedFormat();
	}

	public String getSelectedFilename() {
		return loadPanel.getSelectedFilename();
	}

	public AbstractThesaurusFileReader.ThesaurusFileConfiguration getThesaurusFileConfiguration() {
		return loadPanel.getThesaurusFileConfiguration();
	}
}
