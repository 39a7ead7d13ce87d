/*
 * Builds the report selection wizard. One WizardManager is shared by the start page, a
 * ReportSelectionPage1Manager, and by the WizardComponent that fills the content pane. Page
 * managers reach the manager through getWizardManager and call resetPage after they change the
 * next page.
 */
package edu.cmu.casos.OraUI.reportselectionwizard;

import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.wizard.WizardComponent;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;

import java.awt.BorderLayout;

/**
 * Wizard that asks what the user wants to learn about the data and runs the report that fits.
 */
public class ReportSelectionWizardDialog extends CasosDialog {
    private final WizardManager wizardManager = new WizardManager();
    private final WizardComponent wizardComponent;

    public ReportSelectionWizardDialog(OraFrame oraFrame, PreferencesModel preferencesModel) {
        super(oraFrame, preferencesModel);

        ReportSelectionPage1Manager starterPage = new ReportSelectionPage1Manager(oraFrame.getController(), this);
        starterPage.setWizardManager(this.wizardManager);
        // The start page must be set before resetPage runs at the end of the constructor, because
        // resetPage shows the manager's current page component.
        this.wizardManager.setStartPage(starterPage);

        // The component must exist before resetPage, which only delegates to it; setWizardManager
        // also registers the component on the manager.
        this.wizardComponent = new WizardComponent(oraFrame.getController(), this);
        wizardComponent.setWizardManager(wizardManager);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(wizardComponent, BorderLayout.CENTER);
        setTitle("Report Selection Wizard");
        setSize(500, 600);
        setLocationRelativeTo(oraFrame);
        resetPage();
    }

    public WizardManager getWizardManager() {
        return wizardManager;
    }

    public void resetPage() {
        wizardComponent.resetPage();
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 600, 800);
    }
}
