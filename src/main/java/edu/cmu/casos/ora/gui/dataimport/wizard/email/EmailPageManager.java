/*
 * Drives the email import step of a wizard. On Finish it checks the page's controls, copies every
 * setting from the lazily built EmailPage into a new GraphImporterEmail, and runs that importer in
 * a GraphImporterProgressTask. The task's end-of-import hook calls back into showDiagnosticDialog,
 * which summarizes the importer's Diagnostics in a message dialog. The page must already exist
 * through getPageComponent before clickFinish runs, because clickFinish reads the emailPage field
 * directly.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.email;

import edu.cmu.casos.dataimport.email.Diagnostics;
import edu.cmu.casos.dataimport.email.EmailFormat;
import edu.cmu.casos.dataimport.email.GraphImporterEmail;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.GraphImporterProgressTask;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import javax.swing.JOptionPane;

public class EmailPageManager extends WizardPageManager {
    protected EmailPage emailPage;

    public EmailPageManager(OraController oraController, String pageId, WizardPageManager previousPage, WizardManager wizardManager) {
        super(oraController, pageId, previousPage);
        this.wizardManager = wizardManager;
    }

    /**
     * Casts the previous page, so this manager has to be constructed with a
     * SelectMetaMatrixPageManager as its predecessor; any other page type throws
     * ClassCastException here.
     */
    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
        return (SelectMetaMatrixPageManager)getPreviousPage();
    }

    public boolean clickFinish() {
        // A failed validation keeps the wizard on this page by returning false before any importer
        // is created.
        if(!(emailPage.validateControlState())) {
            return false;
        }

        final GraphImporterEmail thisImporter = createGraphImporter(emailPage.getFormat());
        thisImporter.setParameter(GraphImporterEmail.Parameter.USER, emailPage.getUsername());
        thisImporter.setParameter(GraphImporterEmail.Parameter.PASSWORD, emailPage.getPassword());
        thisImporter.setParameter(GraphImporterEmail.Parameter.SERVER, emailPage.getServerName());
        thisImporter.setParameter(GraphImporterEmail.Parameter.FOLDER, emailPage.getFolderName());
        thisImporter.setStoreMessage(emailPage.isStoreEmailText());
        thisImporter.setParseEmailText(emailPage.isParseEmailText());
        // The page asks whether to create only nodes, so the flag is inverted: a checked box means
        // no edges are created.
        thisImporter.setCreateEdges(! emailPage.isOnlyCreateNodes());
        thisImporter.setCreateDerivedAgentAgentNetwork(emailPage.isCreateAgentAgent());
        thisImporter.setCreateDerivedAgentCommonConceptsNetwork(emailPage.isCreateAgentCommonConcepts());
        thisImporter.setCreateDerivedAgentConceptNetwork(emailPage.isCreateAgentConcept());
        thisImporter.setCreateDerivedConceptByConceptNetwork(emailPage.isCreateConceptByConcept());
        thisImporter.setFilterOptions(emailPage.getFilterOptions());
        thisImporter.setThesaurusOptions(emailPage.getConceptParsingOptions());
        thisImporter.setAggregationParameters(emailPage.getAggregationParameters());
        thisImporter.setDateFormatter(emailPage.getDateFormatter());
        thisImporter.setCreateEmptyIntermediaryKeyframes(emailPage.isCreateIntermediaryDates());

        // The anonymous subclass routes the task's end-of-import hook to this manager's dialog,
        // casting the task's importer field back to the email importer type.
        GraphImporterProgressTask task = new GraphImporterProgressTask(EmailPageManager.this,"Importing emails"){
            @Override
            protected void showDiagnosticDialog() {
                EmailPageManager.this.showDiagnosticDialog((GraphImporterEmail)importer);
            }
        };
        task.execute(thisImporter);

        // Waits for the task's boolean result; any exception thrown while getting it is reported
        // as an unsuccessful finish.
        try {
            return task.get();
        } catch (Exception e) {
            return false;
        }
    }

    private void showDiagnosticDialog(GraphImporterEmail importer) {
        // Clears the busy cursor on the wizard dialog first, so the modal message is not shown
        // under a wait cursor.
        BusyCursor.clear(wizardManager.getWizardDialog());
        String message = "<html>";
        Diagnostics diagnostics = importer.getDiagnostics();

        if(diagnostics.hasParsingErrors()) {
            message += "There were parsing errors.<br>";
            message += diagnostics.getParsingErrors();
        } else {
            message += "The import was successful.<br><br>";
        }
        int numberOfEmailsParsed = diagnostics.getNumberOfEmailsParsed();
        // With zero emails the statistics table is skipped entirely. Otherwise one row is added
        // per available statistic: for example, 12 emails with both dates known gives three rows,
        // and each date is formatted with the importer's own date formatter.
        if(numberOfEmailsParsed == 0) {
            message += "No emails were parsed.";
        } else {
            message += "<table cellpadding=2 cellspacing=2>";
            message += "<tr><td>Emails parsed:<td>" + numberOfEmailsParsed;
            if(diagnostics.getEarliestDate() != null) {
                message += "<tr><td>Earliest date:<td>" + importer.getDateFormatter().format(diagnostics.getEarliestDate());
            }
            if(diagnostics.getLatestDate() != null) {
                message += "<tr><td>Latest date:<td>" + importer.getDateFormatter().format(diagnostics.getLatestDate());
            }
            message += "</table><br>";
        }
        // The title and icon depend only on whether parsing errors occurred, not on how many
        // emails were parsed.
        if(diagnostics.hasParsingErrors()) {
            JOptionPane.showMessageDialog(wizardManager.getWizardDialog(), message, "Errors", JOptionPane.WARNING_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(wizardManager.getWizardDialog(), message, "Success", JOptionPane.INFORMATION_MESSAGE);

        }
    }

    // To add a different importer, modify this method
    private GraphImporterEmail createGraphImporter(EmailFormat format) {
        // Both IMAP formats share one importer class; for any other format the method returns
        // null.
        GraphImporterEmail importer = null;
        switch(format) {
            case IMAP:
            case GMAIL_IMAP:
                importer = new GraphImporterEmail();
                break;
        }
        return importer;
    }

    public void clickNext() {
    }

    public void finishActionPerformed() {
        this.clickFinish();
    }

    /**
     * Enables Finish and switches the page to its import options tab, creating the page first if
     * it does not exist yet.
     */
    public void resetWizardManager() {
        wizardManager.setFinishable(true);
        getPageComponent().showImportOptionsTab();
    }

    public EmailPage getPageComponent() {
        // Created on the first request and reused on every later call, so the same controls keep
        // their state.
        if(emailPage == null) {
            emailPage = new EmailPage(this);
        }
        return emailPage;
    }
}
