/*
 * Drives the GitHub import wizard step. On Finish it validates the page and configures a
 * GitHubImporter from the page's choices and from the preceding meta-network selection page. It
 * then starts the importer in a GraphImporterProgressTask with the chosen Event files. The
 * importer either creates a new meta-network under the id from that page or populates the one
 * chosen for extension. The task's completion hook shows either a canceled message or a success
 * message.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.github;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dataimport.github.GitHubImporter;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.GraphImporterProgressTask;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import javax.swing.JOptionPane;

public class GitHubPageManager extends WizardPageManager {
    protected GitHubPage githubPage;

    public GitHubPageManager(OraController oraController, String pageId, WizardPageManager previousPage, WizardManager wizardManager) {
        super(oraController, pageId, previousPage);
        this.wizardManager = wizardManager;
    }

    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
        // Casts the previous page, so this manager must follow a SelectMetaMatrixPageManager; any
        // other predecessor throws ClassCastException.
        return (SelectMetaMatrixPageManager) getPreviousPage();
    }

    public boolean isCreateNewDynamicMetaNetworks() {
        return getSelectMetaMatrixPageManager().isCreateNewMetaMatrix();
    }

    public boolean isExtendingExistingDynamicMetaNetwork() {
        // Defined as the negation of creating new networks, so exactly one of the two methods
        // returns true.
        return !isCreateNewDynamicMetaNetworks();
    }

    public boolean clickFinish() {
        // Returning false before building anything keeps the wizard on this page when validation
        // fails.
        if (!(githubPage.validateControlState())) {
            return false;
        }

        // Build Importer from page controls
        final GitHubImporter importer = new GitHubImporter();
        importer.setCreateSeparateResultPerFile(githubPage.isCreateSeparateResultsPerFile());
        importer.setImportFileMap(githubPage.getAttributeFilesMap());
        // Create a new meta-network or extend the selected one
        if (getSelectMetaMatrixPageManager().isCreateNewMetaMatrix()) {
            importer.setCreateNewMetaMatrixId(getSelectMetaMatrixPageManager().getCreateNewMetaMatrixId());
        } else {
            importer.setDynamicMetaNetworkToPopulate(getSelectMetaMatrixPageManager().getMetaMatrixToExtend());
        }

        // getAggregateParameters returns null when aggregation is off, so it is read only inside
        // this branch; in the other case clearAggregation is called explicitly.
        if (githubPage.isAggregate()) {
            AggregationParametersByDate agregationParameters = githubPage.getAggregateParameters();
            importer.setAggregation(agregationParameters.getAggregationOption(), agregationParameters.getAggregationAmount());
        } else {
            importer.clearAggregation();
        }
        importer.setCreateDerivedGraphs(githubPage.isCreateDerivedGraphs());
        importer.setCreateBinaryEventGraphs(githubPage.isCreateBinaryEventGraphs());

        // The hook tells cancellation apart from success; it shows no separate message for a
        // failed import.
        new GraphImporterProgressTask(this, "Importing GitHub data") {
            @Override
            protected void showDiagnosticDialog() {
                if (isCanceled()) {
                    JOptionPane.showMessageDialog(GitHubPageManager.this.wizardManager.getWizardDialog(), "GitHub data import was canceled.", "Canceled", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(GitHubPageManager.this.wizardManager.getWizardDialog(), "Successfully imported GitHub data.", "Success", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }.execute(importer, githubPage.getEventFilenames());
        // The result comes from the importer's own success flag, not from a value returned by the
        // task.
        return importer.isSuccess();
    }

    public void clickNext() {
    }

    public void finishActionPerformed() {
        this.clickFinish();
    }

    public void resetWizardManager() {
        wizardManager.setFinishable(true);
    }

    public GitHubPage getPageComponent() {
        // Created on the first request and reused afterwards, so clickFinish and the wizard work
        // with the same page controls.
        if (githubPage == null) {
            githubPage = new GitHubPage(this);
        }
        return githubPage;
    }
}
