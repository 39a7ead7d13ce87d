package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.OraUI.wizard.OldWizardSubPanel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.Window;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

/**
 * <p>An abstract wizard panel to configure the options for a report.  For example,
 * one report could be the top nodes by betweenness centrality.</p>
 *
 */
public abstract class AbstractReportPanel extends OldWizardSubPanel {

	/**
	 * Creates a new AbstractReportPanel.
	 * @param mainPanel		the mainPanel reference, provided to super()
	 * @param parentWindow the parentWindow reference, provided to super()
	 */
	public AbstractReportPanel(OldWizardMainPanel mainPanel, Window parentWindow) {
		super(mainPanel, parentWindow);
		getContentPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	/**
	 * Returns a typecast of the parentWindow class.
	 */
	protected final GenerateReportsDialog getGenerateReportsDialog() {
		// Assumes the parent window is a GenerateReportsDialog. Any other window throws
		// ClassCastException.
		return (GenerateReportsDialog) parentWindow;
	}

	/*
	 * (non-Javadoc)
	 * @see edu.cmu.casos.OraUI.wizard.OldWizardSubPanel#onFinishButtonClicked()
	 */
	@Override
	public void onFinishButtonClicked() {
		// The report runs only when validation passes. A failed validation leaves the wizard open.
		if (validateUserInput()) getGenerateReportsDialog().runReport();
	}

	/*
	 * (non-Javadoc)
	 * @see edu.cmu.casos.OraUI.wizard.OldWizardSubPanel#onNextButtonClicked()
	 */
	@Override
	public boolean onNextButtonClicked() {
		return validateUserInput();
	}

	/**
	 * Subclasses may implement this to make changes to the UI components.
	 */
	public void onMetaMatrixSelection() {
	}

	/**
	 * Returns the nodesets in the model that will be analyzed.
	 */
	public List<Nodeset> getNodesetsToAnalyze() {
		return getGenerateReportsDialog().getNodesetsToAnalyze();
	}

	/**
	 * Returns the graphs in the model that will be analyzed.
	 */
	public List<Graph> getGraphsToAnalyze() {
		return getGenerateReportsDialog().getGraphsToAnalyze();
	}

	/**
	 * Returns true of a series meta-matrix will be generated from the model,
	 * otherwise returns false.
	 */
	public boolean isCreateMetaMatrix() {
		return getGenerateReportsDialog().isCreateMetaMatrix();
	}

	/**
	 * Returns the number of nodesets and graphs that will be analyzed.
	 */
	public int getNumberOfSelectedDatasetItems() {
		// A plain sum with no duplicates removed. For example, 2 nodesets and 3 graphs gives 5.
		return getNodesetsToAnalyze().size() + getGraphsToAnalyze().size();
	}

	/**
	 * This method is intended to be overriden so the child class can validate
	 * the user's input in the panel.  This method is called by default in
	 * onFinishButtonClicked() and onNextButtonClicked().  If a child
	 * does not override this method, this method returns true;
	 */
	protected boolean validateUserInput() {
		// Subclasses that return false should tell the user why, because the caller just stays on
		// the page.
		return true;
	}

	/**
	 * Displays the message (html format is supported) with a title with the
	 * error icon.
	 */
	protected void showMessageDialog(String title, String message) {
		JOptionPane.showMessageDialog(this, message, title,
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Returns the class containing all the data for the report.
	 */
	public OraReport.ReportData getReportData() {
		// The default returns null. Subclasses that supply report data override this.
		return null;
	}

}
