/*
 * Manages the wizard page for the Survey Monkey import. It lazily builds one SurveyMonkeyPage. On
 * finish it turns the page's schema and file list into a SurveyMonkeyImporter run under a progress
 * task. The page becomes finishable as soon as the wizard resets it, and there is no next step.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.surveymonkey;

import edu.cmu.casos.dataimport.surveymonkey.SurveyMonkeyImporter;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.GraphImporterProgressTask;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

public class SurveyMonkeyPageManager extends WizardPageManager {

    protected SurveyMonkeyPage surveyMonkeyPage;


    public SurveyMonkeyPageManager(OraController oraController, String viewName, WizardPageManager previousPage, WizardManager wizardManager) {
        super(oraController, viewName, previousPage);
        this.wizardManager = wizardManager;
    }

    /**
     * Returns the previous create page
     *
     * @return The previous create page
     */
    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
        // Throws ClassCastException if the previous page is of any other type.
        return (SelectMetaMatrixPageManager) getPreviousPage();
    }

    @Override
    public boolean clickFinish() {
        // surveyMonkeyPage is set only by getPageComponent, so that must have been called before
        // finishing; a failed validation returns false before any import starts.
        if (!surveyMonkeyPage.validateControlState()) {
            return false;
        }

        SurveyMonkeyImporter importer = new SurveyMonkeyImporter();
        importer.setSchema(surveyMonkeyPage.getSchema());
        GraphImporterProgressTask progressTask = new GraphImporterProgressTask(this, "Importing Survey Monkey");
        progressTask.execute(importer, surveyMonkeyPage.getSurveyMonkeyDataFilenames());

        // The finish result is the importer's own success flag.
        return importer.isSuccess();
    }

    @Override
    public void clickNext() {

    }

    @Override
    public void finishActionPerformed() {
        clickFinish();
    }

    @Override
    public void resetWizardManager() {
        // Allows Finish right away, since this page has no next step.
        wizardManager.setFinishable(true);
    }

    @Override
    public SurveyMonkeyPage getPageComponent() {

        if (surveyMonkeyPage == null) {
            surveyMonkeyPage = new SurveyMonkeyPage(this);
        }

        return surveyMonkeyPage;
    }
}
