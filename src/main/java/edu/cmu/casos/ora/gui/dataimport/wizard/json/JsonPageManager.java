/*
 * Wires the JSON import page into the wizard. It creates the page lazily and keeps the wizard
 * finishable. On finish it turns the page's settings into a JsonImporter, applies the previous
 * page's create-or-extend choice, and runs the importer through a progress task.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import edu.cmu.casos.dataimport.json.JsonImporter;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.DataImportWizardUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.GraphImporterProgressTask;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class JsonPageManager extends WizardPageManager {
    // The graphical user interface component.
    protected JsonPage jsonPage;

    public JsonPageManager(OraController oraController, String pageName, WizardPageManager previous, WizardManager wizardManager) {
        super(oraController, pageName, previous);
        this.wizardManager = wizardManager;
    }
    /**
     * Assumes the previous wizard page is a SelectMetaMatrixPageManager; any other type makes the
     * cast throw.
     */
    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
        return (SelectMetaMatrixPageManager) getPreviousPage();
    }

    @Override
    public boolean clickFinish() {
        // Relies on getPageComponent having already created jsonPage. Invalid controls return
        // false, and the import does not start.
        if (!jsonPage.validateControlState()) {
            return false;
        }
        JsonImporter jsonImporter = new JsonImporter();
        jsonImporter.setOneJsonObjectPerLine(jsonPage.isOneJsonObjectPerLine());
        jsonImporter.setJsonScript(jsonPage.getJsonScript());
        jsonImporter.setCreateSeparateResultPerFile(jsonPage.isCreateSeparateResultsPerFile());

        DataImportWizardUtils.setCreateNewOrExtendImporterOptions(getSelectMetaMatrixPageManager(), jsonImporter);
        GraphImporterProgressTask task = new GraphImporterProgressTask(this, "Importing JSON");
        task.execute(jsonImporter, jsonPage.getJsonDataFilenames());
        // Success is read from the importer's error flag after execute returns, and the success
        // dialog appears only when that flag is clear.
        boolean success = !jsonImporter.isError();
        if (success) {
            JOptionPane.showMessageDialog(getWizardManager().getWizardDialog(),
                    "The data imported successfully.", "Import Successful", JOptionPane.INFORMATION_MESSAGE);
        }
        return success;
    }

    @Override
    public void clickNext() {

    }

    @Override
    public void finishActionPerformed() {
        // The boolean returned by clickFinish is discarded here.
        clickFinish();

    }

    @Override
    public void resetWizardManager() {
        wizardManager.setFinishable(true);

    }

    @Override
    public JsonPage getPageComponent() {
        // The page is created once and then reused, so control state survives repeated calls.
        if (jsonPage == null)
            jsonPage = new JsonPage(this);
        return jsonPage;
    }
}
