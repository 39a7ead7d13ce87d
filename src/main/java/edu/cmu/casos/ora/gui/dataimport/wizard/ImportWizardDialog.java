/*
 * Hosts the import wizard in a dialog over the ORA frame: the introduction page is the start page
 * of a WizardManager, and a WizardComponent showing that manager fills the content pane. The start
 * page is reset along with the dialog, and each show or hide returns the wizard to its start.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.wizard.WizardComponent;
import edu.cmu.casos.ora.gui.wizard.WizardManager;

import java.awt.BorderLayout;

public class ImportWizardDialog extends  CasosDialog {

    WizardManager wizardManager;
    private final WizardComponent wizardComponent;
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

    public void reset()   {
        super.reset();
        pageManager.reset();
    }

    public void setVisible(boolean isVisible) {
        // Acts only on a real change. Each show or hide disables Finish and returns the wizard to
        // the introduction page, so a reopened dialog starts over.
        if (isVisible != isVisible()) {
            wizardManager.setFinishable(false);
            wizardManager.setStartPage(pageManager);
            super.setVisible(isVisible);
        }
    }

    protected void setDefaultBounds() {
        // The default size is 700 by 500 pixels at the screen's top-left corner.
        setBounds(0, 0, 700, 500);
    }

    public void resetPage() {
        wizardComponent.resetPage();
    }

    public void updateView() {
        wizardComponent.updateView();
    }
}
