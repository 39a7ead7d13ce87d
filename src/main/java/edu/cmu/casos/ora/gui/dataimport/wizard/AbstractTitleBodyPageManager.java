/*
 * Wizard step that turns an AbstractTitleBodyPage's settings into an importer run. On Finish,
 * clickFinish validates the page and asks the subclass for an importer. It then copies the
 * previous page's new-or-extend choice and every page setting onto the importer. Finally it runs
 * the import in a progress task whose closing dialog reports success or cancellation. The subclass
 * supplies the importer and the page. The titleBodyPage field must be set before Finish, since
 * every step reads it.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.parsers.AbstractGraphImporterTitleBody;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import javax.swing.JOptionPane;

/**
 * Manages the GUI to import title or body files
 */
public abstract class AbstractTitleBodyPageManager extends WizardPageManager {
    protected AbstractTitleBodyPage titleBodyPage;

    public AbstractTitleBodyPageManager(OraController oraController, String pageName,
                                        SelectMetaMatrixPageManager titleBodyPageManager, WizardManager wizardManager) {
        // The previous page passed here is what getSelectMetaMatrixPageManager later casts back.
        super(oraController, pageName, titleBodyPageManager);
        this.wizardManager = wizardManager;
    }

    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
        return (SelectMetaMatrixPageManager) getPreviousPage();
    }

    /**
     * Returns false only when a text-parsing setting throws. The error is shown in a dialog and
     * clickFinish abandons the importer. Settings applied before the failure remain on that
     * discarded importer.
     */
    protected boolean setImportParameters(AbstractGraphImporterTitleBody importer) {
        DataImportWizardUtils.setCreateNewOrExtendImporterOptions(getSelectMetaMatrixPageManager(), importer);

        // Set the import options.
        importer.setCreateSeparateResultPerFile(titleBodyPage.isCreateSeparateResultsPerFile());
        // DateInfo stays null unless aggregation is on, in which case it copies the page's
        // aggregation option and amount.
        DateInfo dateInfo = null;
        if (titleBodyPage.isAggregate()) {
            dateInfo = new DateInfo();
            final AggregationParametersByDate aggregationParameters = titleBodyPage.getAggregateParameters();
            dateInfo.setAggregationOption(aggregationParameters.getAggregationOption());
            dateInfo.setAggregationAmount(aggregationParameters.getAggregationAmount());
        }
        importer.setDateInfo(dateInfo);

        // Select the parsing options.
        try {
            importer.setParseTitleWords(titleBodyPage.isParseTextTitle());
            importer.setParseBodyWords(titleBodyPage.isParseTextBody());
            importer.setTextParsingOptions(titleBodyPage.getTextParsingOptions());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(getPageComponent(), ex.getMessage(),
                    "Text Parsing Options Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Set the remove-infrequently-used-words filter parameter.
        importer.setMinimumWordCount(titleBodyPage.getMinimumWordUsage());

        importer.setCreateDerivedNetworks(titleBodyPage.isCreateDerivedGraphs());
        return true;
    }

    protected abstract AbstractGraphImporterTitleBody createImporter();

    public abstract AbstractTitleBodyPage getPageComponent();

    /**
     * Each stage can stop the finish: page validation first, then parameter copying. Only after
     * both pass does the import start.
     */
    public boolean clickFinish() {
        if (!titleBodyPage.validateControlState()) {
            return false;
        }

        final AbstractGraphImporterTitleBody importer = createImporter();

        if (!setImportParameters(importer)) {
            return false;
        }

        final String type = importer.getDataTypeName();

        // The closing dialog reports cancellation or success, using the importer's data type name
        // in the message.
        new GraphImporterProgressTask(this, "Importing " + type + " data") {
            protected void showDiagnosticDialog() {
                if (isCanceled()) {
                    JOptionPane.showMessageDialog(wizardManager.getWizardDialog(), type + " data import was canceled.", "Canceled", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(wizardManager.getWizardDialog(), "Successfully imported " + type + " data.", "Success", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }.execute(importer, titleBodyPage.getFilenames());

        // Returns the importer's own success flag after execute has been called.
        return importer.isSuccess();
    }

    public void clickNext() {

    }

    /**
     * The button action discards clickFinish's result.
     */
    public void finishActionPerformed() {
        clickFinish();
    }

    /**
     * Marks the wizard as able to finish whenever this manager is reset.
     */
    public void resetWizardManager() {
        wizardManager.setFinishable(true);
    }
}
