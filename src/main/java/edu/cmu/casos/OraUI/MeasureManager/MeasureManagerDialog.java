/*
 * Builds the dialog that hosts a MeasureManagerView for a given MeasureManagerModel. It puts the
 * view in the center, opens with the properties tab visible, labels the cancel button Close and
 * uses 600 by 800 default bounds. An optional instruction panel goes in the north area. The model
 * is read back through the view, so the dialog and its view always share one model.
 */
package edu.cmu.casos.OraUI.MeasureManager;

import edu.cmu.casos.OraUI.MeasureManager.view.MeasureManagerView;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;

import java.awt.Window;

import javax.swing.JComponent;

/**
 * This class defines the measure selection dialog.
 * 
 *
 *
 */
public class MeasureManagerDialog extends OkayCancelCasosDialog {

	private final MeasureManagerView measureManagerView;

	public MeasureManagerDialog(OraController oraController,
			MeasureManagerModel measureManagerModel) {
		// The Ora main frame serves as the owner window when no other owner is given.
		this(oraController.getOraFrame(), oraController, measureManagerModel);
	}

	public MeasureManagerDialog(Window owner, OraController oraController,
			MeasureManagerModel measureManagerModel) {
		super(owner, true, oraController.getPreferencesModel());
		this.measureManagerView = new MeasureManagerView(oraController,
				measureManagerModel);

		setTitle("Measures Manager");
		setName("Measures Manager");

		// The properties tab is shown by default; callers can hide it later with
		// hidePropertiesTab().
		measureManagerView.showPropertiesTab();
		setCenterComponent(measureManagerView);

		setCancelButtonText("Close");
	}

	public void hidePropertiesTab() {
		measureManagerView.hidePropertiesTab();
	}

	public void showPropertiesTab() {
		measureManagerView.showPropertiesTab();
	}

	public void setInstructions(JComponent instructionPanel) {
		this.setNorthComponent(instructionPanel);
	}

	/*** OkayCancelCasosDialog methods ***/

	@Override
	protected void setDefaultBounds() {
		// The default size is 600 wide by 800 tall, placed at the top-left origin.
		super.setBounds(0, 0, 600, 800);
	}

	/**
	 * Access the data model underlying this dialog window
	 * 
	 * @return the data model that is associated with this dialog window
	 */
	public MeasureManagerModel getMeasureManagerModel() {
		return measureManagerView.getMeasureManagerModel();
	}

}
