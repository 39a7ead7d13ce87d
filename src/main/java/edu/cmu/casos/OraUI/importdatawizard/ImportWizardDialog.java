/*
 * Hosts the import wizard in a dialog whose start page is an IntroductionPageManager. The
 * constructor links the wizard manager to both the page manager and the wizard component before
 * calling initialize(). setVisible restarts the wizard on each real show or hide. The static
 * promptAnonymizer offers to open an anonymize dialog for imported meta-matrices.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.anonymizeTool.AnonymizeDialog;
import edu.cmu.casos.OraUI.wizard.WizardComponent;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.JOptionPane;

public class ImportWizardDialog extends CasosDialog {
	WizardManager wizardManager;
	private final WizardComponent wizardComponent;
	protected static AnonymizeDialog anonymizeDialog;

	private final IntroductionPageManager pageManager;

	public ImportWizardDialog(OraController oraController) {
		super(oraController.getOraFrame(), false, oraController.getPreferencesModel());
		setTitle("Import Data into ORA");

		wizardManager = new WizardManager();
		pageManager = new IntroductionPageManager(oraController, "Import Data", this);
		wizardManager.setStartPage(pageManager);
		wizardComponent = new WizardComponent(oraController, this);
		wizardComponent.setWizardManager(wizardManager);
		pageManager.setWizardManager(wizardManager);
		pageManager.initialize();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(wizardComponent, BorderLayout.CENTER);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Acts only on an actual change, so repeated calls with the same value do not reset the
		// wizard. Each change resets it to its start page and leaves it not finishable.
		if (visible != isVisible()){
			this.wizardManager.setFinishable(false);
			this.wizardManager.setStartPage(pageManager);
			super.setVisible(visible);
		}
		
	}

	/**
	 * Does nothing for an empty list. Option index 0 is "Yes"; "No" is the default, and closing
	 * the prompt gives -1, which is treated as no. The anonymize dialog is created once with the
	 * first parent and controller, and later calls reuse that instance.
	 */
	public static void promptAnonymizer(Window parent, OraController oraController, List<MetaMatrix> metaMatrices) {
		if(metaMatrices.isEmpty()){
			return;
		}
		
		String message = "Would you like to anonymize the data?";
		final String[] yesNoOptions = {"Yes", "No"};
		int userSelection = JOptionPane.showOptionDialog(parent, message,
				"Import Successful", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, yesNoOptions,
				yesNoOptions[1]);

		//user has chosen to anonymize the loaded data
		if (userSelection == 0) {
			if (anonymizeDialog == null) {
				anonymizeDialog = new AnonymizeDialog(parent, oraController);
			}

			anonymizeDialog.initialize(metaMatrices);
			anonymizeDialog.setVisible(true);
		}
	}

	@Override
	protected void setDefaultBounds() {
		this.setBounds(0, 0, 700, 500);
	}
	
	public void resetPage() {
		wizardComponent.resetPage();
	}
	
	public void updateView() {
		wizardComponent.updateView();
	}

}
