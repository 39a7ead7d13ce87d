package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.CreateMetaNetworkDialog;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This is the wizard page for creating a new meta-network.
 *
 */
public class CreateMetaNetworkPageManager extends WizardPageManager {

	// Reference to the GUI for this page
	protected CreateMetaNetworkPage importPage;


	// Reference to the wizard manager
	protected WizardManager wizardManager;

	// Constructor
	public CreateMetaNetworkPageManager(OraController oraController, String label, WizardPageManager previousPage,
			WizardManager wizardManager) {
		super(oraController, label, previousPage);

		this.wizardManager = wizardManager;

	}

	public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
		return (SelectMetaMatrixPageManager) this.getPreviousPage();
	}

	// User has clicked the Finish button
	@Override
	public boolean clickFinish() {

		// Invalid input makes Finish fail; any message to the user comes from the control panel.
		if (!importPage.validateUserSelections()) {
			return false;
		}
		try {
			final MetaMatrix metaMatrix = importPage.controlPanel.createMetaMatrix();
			// The meta-network is added to the dataset before it is visualized, so a failure while
			// visualizing still leaves it added, while the error dialog says it might not have
			// been created.
			oraController.getDatasetModel().add(metaMatrix);
			if (importPage.controlPanel.isVisualize()) {
				oraController.visualizeMetaMatrix(metaMatrix, true);
			}
		} catch (Exception e) {
			// The "<br>" is not inside an html message, so it shows as literal text.
			JOptionPane.showMessageDialog(null,
					"An unexpected error occured. The meta-network might not have been created.<br>" + e.getMessage(),
					"Unexpected Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	// clickNext method not needed for this page
	@Override
	public void clickNext() {
	}

	// User has clicked the Finish button
	@Override
	public void finishActionPerformed() {
		clickFinish();
	}

	// We have returned from a later page, so reset wizard manager back to enabling finish
	@Override
	public void resetWizardManager() {
		wizardManager.setFinishable(true);
	}

	// Get the GUI for this page
	@Override
	public JComponent getPageComponent() {
		if (importPage == null) {
			importPage = new CreateMetaNetworkPage();
		}

		return importPage;
	}
	
	/**
	 * This is the inner JComponent for the page gui.
	 */
	private class CreateMetaNetworkPage extends JPanel {

		protected CreateMetaNetworkDialog.Panel controlPanel;
		
		public CreateMetaNetworkPage() {
			super(new BorderLayout());
			createControls();
			layoutControls();
		}

		public boolean validateUserSelections() {
			return controlPanel.validateUserSelections();
		}
		
		public CreateMetaNetworkDialog.Panel getControlPanel() {
			return controlPanel;
		}
		
		private void createControls() {
			// The panel receives this page as its owner component.
			controlPanel = new CreateMetaNetworkDialog.Panel(this);

		}

		protected void layoutControls() {
			this.add(controlPanel, BorderLayout.CENTER);
		}
		
	}
}
