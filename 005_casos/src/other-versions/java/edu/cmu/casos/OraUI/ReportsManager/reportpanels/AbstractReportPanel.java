package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.OraUI.wizard.OldWizardSubPanel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

/**
 * Base class for report wizard pages. The parent window must be a GenerateReportsDialog, or
 * getGenerateReportsDialog throws ClassCastException.
 */
public abstract class AbstractReportPanel extends OldWizardSubPanel {

    private boolean dirty = false;

    public AbstractReportPanel(OldWizardMainPanel wizard, Window parent) {
        super(wizard, parent);
        this.getContentPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    protected final GenerateReportsDialog getGenerateReportsDialog() {
        return (GenerateReportsDialog) parentWindow;
    }

    public boolean isDirty() {
        return dirty;
    }


    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * The report runs only when this page's input validates, and on failure the user stays on the
     * page.
     */
    @Override
    public void onFinishButtonClicked() {
        if (validateUserInput()) {
            getGenerateReportsDialog().runReport();
        }
    }

    @Override
    public boolean onNextButtonClicked() {
        // Validate user selections before moving to next wizard panel
        return validateUserInput();
    }

    /**
     * Event that occurs when user selects a metamatrix
     */
    public void onMetaMatrixSelection() {
        setDirty(true);
    }

    @Override
    public void onSetCurrentPanel() {
        // The flag is cleared only after updatePanel, so an exception there leaves the page dirty
        // and it retries next time.
        if (isDirty()) {
            updatePanel();
            setDirty(false);
        }
    }

    /**
     * If report panels contain any UI that requires setup, this method gets called when the panel
     * becomes current and is dirty.
     */
    public void updatePanel() {
    }

    public MetaMatrix getFirstMetaMatrix() {
        return getGenerateReportsDialog().getReportMetaMatrix();
    }

    public IMetaMatrixSeries getMetaMatrixSeries() {
        return getGenerateReportsDialog().getReportMetaMatrixSeries();
    }

    /**
     * @return the selected nodesets in the multi-dataset tab at the top of the GenerateReportsDialog
     */
    public List<Nodeset> getNodesetsToAnalyze() {
        return getGenerateReportsDialog().getNodesetsToAnalyze();
    }

    /**
     * Returns a list of all selected node set ids for the analysis.
     * @return
     */
    public List<String> getNodesetIdsToAnalyze() {
        List<String> ids = new ArrayList<String>();
        for (Nodeset nodeset : getNodesetsToAnalyze()) {
            ids.add(nodeset.getId());
        }
        return ids;
    }    

    /**
     * @return the selected graphs in the multi-dataset tab at the top of the GenerateReportsDialog
     */
    public List<Graph> getGraphsToAnalyze() {
        return getGenerateReportsDialog().getGraphsToAnalyze();
    }

    /**
     * @return true if a metamatrix should be created from the selected nodesets/graphs in the multi-dataset tab at the top of the GenerateReportsDialog
     */
    public boolean isCreateMetaMatrix() {
        return getGenerateReportsDialog().isCreateMetaMatrix();
    }

    /**
     * @return If a metamatrix is created from the selected nodesets/graphs in the multi-dataset tab at
     * the top of the GenerateReportsDialog, then this returns the node type
     */
    public OrganizationFactory.NodesetType getCreateMetaMatrixNodesetType() {
        return getGenerateReportsDialog().getCreateMetaMatrixNodesetType();
    }

    /**
     * Counts selected nodesets and graphs together, e.g. 2 nodesets and 1 graph give 3.
     */
    public int getNumberOfSelectedDatasetItems() {
        return getNodesetsToAnalyze().size() + getGraphsToAnalyze().size();
    }

    /**
     * Validates user selections for analysis and returns true if valid, otherwise
     * return false if invalid or user needs to fix something.
     * @return
     */
    protected boolean validateUserInput() {
        // default to user selections are valid
        return true;
    }

    protected void showMessageDialog(String title, String messageHtml) {
        JOptionPane.showMessageDialog(this, messageHtml, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * @return Returns the ReportData that is used to generate a report. Can return null
     */
    public OraReport.ReportData getReportData() {
        return null;
    }

}
