/*
 * Connects the first wizard page to the wizard and exposes its settings to MatchQueryController,
 * forwarding each getter to FirstPage or to its attribute import panel. The page is built lazily
 * by getPageComponent, so the getters need that call to have run first; resetWizardManager makes
 * it. Finish is disabled here and clickFinish refuses, so the query can only run from the second
 * page.
 */
package edu.cmu.casos.OraUI.importdatawizard.matchQuery;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;

import java.util.List;

import javax.swing.JComponent;

//
// 1st Page - Filename selection, table view, node class selection
//
public class MatchQueryFirstPageManager extends WizardPageManager {
    protected MatchQueryController matchQueryController;
    protected WizardManager wizardManager;
    protected FirstPage firstPage;

    public MatchQueryFirstPageManager (OraController oraController, String thePageName, WizardPageManager previousPageManager,
                                       WizardManager wizardManager, MatchQueryController matchQueryController) {
        super (oraController, thePageName, previousPageManager);
        this.wizardManager = wizardManager;
        this.matchQueryController = matchQueryController;
     }

    /**
     * Package-private; the controller reads it each time it loads the file.
     */
    String getFilename() {
        return firstPage.getFilename();
    }

    public char getDelimiter() {
        return firstPage.importAttributesPanel.getDelimiter();
    }

    public List<Column> getColumnList() {
        return firstPage.importAttributesPanel.getColumnList();
    }

    public String getNetworkId () {
        return firstPage.getNetworkId();
    }

    public String getNodesetType () {
        return firstPage.getNodesetType();
    }

    public String getNodesetId () {
        return firstPage.getNodesetId();
    }

    public boolean isUseNodeColumnId () {
        return firstPage.importAttributesPanel.getUseNodeColumnId();
    }

    public int getNodeIdColumnIndex () {
        return firstPage.importAttributesPanel.getNodeColumnIndex();
    }

    public boolean isCreateNewNodes () {
        return firstPage.importAttributesPanel.isCreateNewNodes();
    }

    public boolean clickFinish () {
        // Never finish the wizard on the 1st panel.
        return false;
    }

    public void clickNext () {
    }

    /**
     * Routes to clickFinish, which always refuses, so finishing from this page does nothing.
     */
    public void finishActionPerformed() {
        clickFinish();
    }

    public void resetWizardManager() {
        // Builds the page if needed before Finish is turned off.
        getPageComponent();
        wizardManager.setFinishable(false);
    }
    
    public JComponent getPageComponent () {
        // Created once and reused, so the entries survive moves back and forth between pages.
        if (firstPage == null) {
            firstPage = new FirstPage(oraController);
        }
        return firstPage;
    }

}
