/*
 * A modal close confirmation dialog. It stacks a panel of unsaved meta-networks and one for the
 * unsaved change list, each only when dirty, above a restart panel, and grows taller for each
 * panel shown. The panels receive the dialog itself, and their data is loaded later through
 * initialize(). The dialog exposes save operations and the restart choices so a caller can act
 * after it closes. Two static helpers ask the same save questions in standalone option dialogs
 * without building this dialog.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class ExitDialog extends OkayCancelDialog {
	/**
	 * Fetched once when the class loads, so a later look-and-feel change does not update these
	 * icons.
	 */
	static final Icon WARNING_ICON = UIManager.getIcon("OptionPane.warningIcon");
	static final Icon INFORMATION_ICON = UIManager.getIcon("OptionPane.informationIcon");
	static final Icon QUESTION_ICON = UIManager.getIcon("OptionPane.questionIcon");

	private final OraController oraController;

	private UnsavedMetaNetworksPanel unsavedMetaNetworksPanel;
	private UnsavedChangeListsPanel unsavedChangeListsPanel;
	private RestartPanel restartPanel;
	
	public ExitDialog(OraController oraController) {
		super(oraController.getOraFrame(), true);
		setTitle("Close ORA-NetScenes");
		setOkayButtonText("Close");

		this.oraController = oraController;

		// isDirty is asked of these panels just below, before initialize() has been called on
		// them.
		unsavedMetaNetworksPanel = new UnsavedMetaNetworksPanel(this);
		unsavedChangeListsPanel = new UnsavedChangeListsPanel(this);
		restartPanel = new RestartPanel(this);

		// Calculate height for windows with large number of unsaved organizations / changelists
		int height = 200;
		WindowUtils.VerticalBoxPanel vbox = new WindowUtils.VerticalBoxPanel();
		if (unsavedMetaNetworksPanel.isDirty()) {
			vbox.add(WindowUtils.alignLeft(unsavedMetaNetworksPanel));
			vbox.strut(10);
			height += 50;
		}
		if (unsavedChangeListsPanel.isDirty()) {
			vbox.add(WindowUtils.alignLeft(unsavedChangeListsPanel));
			vbox.strut(10);
			height += 50;
		}
		vbox.add(restartPanel);

		this.setCenterComponent(vbox);
		this.setBounds(0, 0, 325, height);
		
	}

	@Override
	public WindowUtils.Location getOkayCancelButtonLocation() {
		return WindowUtils.Location.CENTER;
	}

	/**
	 * Get a set of unsaved DynamicMetaNetworks
	 * @return the meta-networks whose dirty bit is set
	 */
	public List<DynamicMetaNetwork> getDirtyMetaNetworks() {
		// A fresh list on every call, in the order of the dataset model's list; it is empty when
		// nothing is dirty.
		List<DynamicMetaNetwork> unsaved = new ArrayList<DynamicMetaNetwork>();
		for (DynamicMetaNetwork m : oraController.getDatasetModel().getDynamicMetaMatrixList()) {
			if (m.getDirtyBit())
				unsaved.add(m);
		}
		return unsaved;
	}

	public ChangeList getChangeList() {
		return oraController.getChangeListManager().getChangelist();
	}

	public void initialize() {

		unsavedMetaNetworksPanel.initialize(oraController);
		unsavedChangeListsPanel.initialize(oraController);
	}

	public boolean saveDirtyMetaNetworks() {
		boolean success = true;
		List<DynamicMetaNetwork> unsavedMetaMatrixList = getDirtyMetaNetworks();
		for (DynamicMetaNetwork m : unsavedMetaMatrixList) {
			// The non-short-circuit &= still tries every remaining network after a failure, and it
			// returns false if any save failed. The last argument is true exactly when the network
			// has no filename yet.
			success &= oraController.saveFile(m, oraController.getOraFrame(), m.getFilename().isEmpty());
		}
		return success;
	}
	public boolean saveDirtyChangeLists() {
		boolean success = oraController.getChangeListManager().saveChangeList(oraController.getOraFrame(), oraController.getPreferencesModel());
		return success;
	}

	public boolean isRestorePreferences() {
		return restartPanel.isRestorePreferences();
	}

	public Object getRestoreWorkspacePreferenceValue() {
		return restartPanel.getRestoreWorkspacePreferenceValue();
	}

	public Object getRestoreWorkspaceCheckbox() {
		return restartPanel.getRestoreWorkspaceCheckbox();
	}

	public boolean isRestoreWorkspace() {
		return restartPanel.isRestoreWorkspace();
	}

	public OraController getOraController() {
		return oraController;
	}


	/*
		Helper methods
	 */
	public static void promptToSaveDirtyChangeLists(OraController oraController) {
		// Prompts only when the current change list is dirty; otherwise this does nothing.
		if (oraController.getChangeListManager().getChangelist().isDirty()) {

			// Ask user whether to save or discard the recorded change list
			final String localizedYesButtonText = "Save";
			final String localizedNoButtonText = "Discard";
			String[] options = new String[]{localizedYesButtonText, localizedNoButtonText};
			final String dialogText = "<html>There is a record of node delete, merge, and move operations from this session." +
					"<br><br>Do you want to save or discard the change list?" +
					"<br>";

			int answer = JOptionPane.showOptionDialog(oraController.getOraFrame(),
					dialogText,
					"Save Change Lists?",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null, options, options[0]);
			// The dialog returns the index of the chosen option, so "Save" (index 0) equals
			// YES_OPTION. "Discard" (1) or closing the window (CLOSED_OPTION, -1) saves nothing.
			if (answer == JOptionPane.YES_OPTION) {
				// Save current changelist to file
				oraController.getChangeListManager().saveChangeList(oraController.getOraFrame(), oraController.getPreferencesModel());
			}
		}
	}

	public static void promptToSaveModifiedOrganizations(OraController oraController) {
		// Ask user whether to save or discard modified meta-networks
		final String localizedYesButtonText = "Save Meta-Networks";
		final String localizedNoButtonText = "Discard Changes";
		String[] options = new String[]{localizedYesButtonText, localizedNoButtonText};
		final String dialogText = "<html>Unsaved modified meta-networks exist in the editor." +
				"<br>Do you want to save them or discard all changes?"+
				"<br></html>";

		// Despite its name, this list holds every dynamic meta-network, so dirtiness is checked
		// again in the save loop.
		List<DynamicMetaNetwork> unsavedMetaMatrixList = oraController.getDatasetModel().getDynamicMetaMatrixList();
		boolean dirty = false;
		for (DynamicMetaNetwork m : unsavedMetaMatrixList) {
			if (m.getDirtyBit())
				dirty = true;
		}
		if (dirty) {
			int answer = JOptionPane.showOptionDialog(oraController.getOraFrame(),
					dialogText,
					"Save Modified Meta-Networks?",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null, options, options[0]);
			if (answer == JOptionPane.YES_OPTION) {
				// Save unsaved DynamicMetaNetworks
				for (DynamicMetaNetwork m : unsavedMetaMatrixList) {
					if (m.getDirtyBit())
						oraController.saveFile(m, oraController.getOraFrame(), m.getFilename().isEmpty());
				}
			}
		}

	}

	public boolean isDirtyChangeList() {
		return getChangeList().isDirty();
	}
}
