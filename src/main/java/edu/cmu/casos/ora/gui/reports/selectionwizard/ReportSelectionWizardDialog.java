/*
 * Hosts the report selection wizard in a dialog. It creates one WizardManager, makes a
 * ReportSelectionPage1Manager its start page, and shows the pages through a WizardComponent that
 * fills the dialog's centre. Page managers reach the shared manager through getWizardManager and
 * ask for a redraw through resetPage.
 */
package edu.cmu.casos.ora.gui.reports.selectionwizard;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.wizard.WizardComponent;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;

public class ReportSelectionWizardDialog extends CasosDialog {
    private final WizardManager wizardManager = new WizardManager();
    private final WizardComponent wizardComponent;

    /** Creates a new instance of ReportSelectionWizardDialog.
     * @param oraFrame Parent component.
     */
    public ReportSelectionWizardDialog(OraFrame oraFrame, PreferencesModel preferencesModel) {
        super(oraFrame, preferencesModel);

        ReportSelectionPage1Manager starterPage = new ReportSelectionPage1Manager(oraFrame.getController(), this);

        // The start page is linked to the manager and set as start before the component is
        // attached. This order matters because resetPage at the end of the constructor reads the
        // current page from the manager.
        starterPage.setWizardManager(this.wizardManager);
        this.wizardManager.setStartPage(starterPage);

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

    /**
     * These default bounds are 600 by 800, separate from the 500 by 600 size set in the
     * constructor.
     */
    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 600, 800);
    }
}
