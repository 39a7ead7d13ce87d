/*
 * Base for the report wizard pages, pulling all shared report data from the owning
 * GenerateReportsDialog, which it reaches by casting the parent window. A dirty flag set by
 * onMetaMatrixSelection defers refreshing: the next onSetCurrentPanel runs updatePanel once and
 * clears the flag. Finish and Next both run validateUserInput first, and Finish runs the report
 * only when validation passes.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardSubPanel;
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
 * Wrapper to the generate reports dialog
 * manages:
 * 1) the java window object that generates the GUI elements
 * 2) our metamatrix networks and metamatrix series objects
 * 3) our current generate reports dialog
 * 4) report data global dataset and report data dataset settings
 */

@SuppressWarnings("serial")
public abstract class AbstractReportPanel extends OldWizardSubPanel
{
    /**
     * Marks that the meta-matrix selection changed since this page last refreshed; starts false.
     */
    private boolean dirty = false;

    public AbstractReportPanel(OldWizardMainPanel mainPanel, Window parentWindow)
    {
        super(mainPanel, parentWindow);
        // Gives the page content a 10-pixel empty margin on every side.
        getContentPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    protected final GenerateReportsDialog getGenerateReportsDialog()
    {
        // Each accessor below goes through this cast, so the parent window must be a
        // GenerateReportsDialog or a ClassCastException follows.
        return (GenerateReportsDialog) this.parentWindow;
    }


    public  boolean isDirty() 
    {
        return dirty;
    }

    public  void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }
    
    @Override
    public void onFinishButtonClicked()
    {
        // The report runs only on valid input; on failure the subclass's validation has already
        // shown its own message.
        if (validateUserInput())
            getGenerateReportsDialog().runReport();
    }
    
    @Override
    public boolean onNextButtonClicked()
    {
        return validateUserInput();
    }

    public void onMetaMatrixSelection()
    {
        setDirty(true);
    }
    
    @Override
    public void onSetCurrentPanel()
    {
        // Refreshes only when the selection changed since the last visit, and clears the flag so
        // later visits skip the work.
        if (isDirty())
        {
            updatePanel();
            setDirty(false);
        }
    }
    
    public void updatePanel()
    {
    }
    
    public MetaMatrix getFirstMetaMatrix()
    {
        return getGenerateReportsDialog().getReportMetaMatrix();
    }

    public IMetaMatrixSeries getMetaMatrixSeries()
    {
        return getGenerateReportsDialog().getReportMetaMatrixSeries();
    }

    public List<Nodeset> getNodesetsToAnalyze()
    {
        return getGenerateReportsDialog().getNodesetsToAnalyze();
    }

    public List<String> getNodesetIdsToAnalyze()
    {
        // Ids come out in the same order as the node sets; no node sets gives an empty list.
        List<String> ids = new ArrayList<String>();
        
        for (Nodeset nodeset : getNodesetsToAnalyze())
        {
            ids.add(nodeset.getId());
        }
        
        return ids;
    }
    
    public List<Graph> getGraphsToAnalyze()
    {
        return getGenerateReportsDialog().getGraphsToAnalyze();
    }

    public boolean isCreateMetaMatrix()
    {
        return getGenerateReportsDialog().isCreateMetaMatrix();
    }
    
    public OrganizationFactory.NodesetType getCreateMetaMatrixNodesetType()
    {
        return getGenerateReportsDialog().getCreateMetaMatrixNodesetType();
    }
    
    public String getCreateMetaMatrixNodesetId()
    {
        return getGenerateReportsDialog().getCreateMetaMatrixNodesetId();
    }

	public int getNumberOfSelectedDatasetItems() {
		// Counts node sets and graphs together; for example two node sets and three graphs give 5.
		return getNodesetsToAnalyze().size() + getGraphsToAnalyze().size();
	}

	/** 
	 * This method is overridden by subclasses to validate user input.
	 * @return true if valid user input, otherwise return false.
	 */
	protected boolean validateUserInput()
	{
		// Subclasses should override this method.
		return true;
	}
	
	/**
	 * Shows a modal error-type dialog centered on this panel, with the title and message in the
	 * order the JOptionPane call expects.
	 */
	protected void showMessageDialog(String title, String message)
	{
		JOptionPane.showMessageDialog
		(
			this, 
			message,
			title,
			JOptionPane.ERROR_MESSAGE
		);
	}
	
	public OraReport.ReportData getReportData() {
		return null;
	}

}
