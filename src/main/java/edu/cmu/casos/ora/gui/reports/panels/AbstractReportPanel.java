package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.gui.mainview.setoperations.union.MetaMatrixUnionDialog;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.ReportData;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardSubPanel;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * 
 * Overriding class should overide the following method  OldWizardSubPanel's
 * 				onFinishButtonClicked
 * 				onNextButtonClicked
 */
public class AbstractReportPanel extends OldWizardSubPanel {

	/**
	 * Set by onDataSelection and cleared only after updatePanel runs in onSetCurrentPanel, so a
	 * panel that is never shown never rebuilds its controls.
	 */
	private boolean dirty = false; // GUI element be updated before shown

	/**
	 * Construct.
	 */
	public AbstractReportPanel(OldWizardMainPanel parent, Window parentWindow) {
		super(parent, parentWindow);
	}

	public final GenerateReportsDialog getGenerateReportsDialog() {
		// The cast assumes the parent window passed to the constructor is a GenerateReportsDialog;
		// any other window makes every dialog-backed getter below throw ClassCastException.
		return (GenerateReportsDialog) parentWindow;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * The report runs only when validateUserInput passes; on failure the validator has already
	 * shown its own error dialog, so nothing more is reported here.
	 */
	public void onFinishButtonClicked() {
		if (validateUserInput()) {
			getGenerateReportsDialog().runReport();
		}
	}

	public boolean onNextButtonClicked() {
		return validateUserInput();
	}

	public void onDataSelection() {
		// Indicate that the panel needs updating.  Does not update actual panel at this point, 
		// because the panel may not be shown.  The update will occur if/when the panel is 
		// shown as the current panel.
		setDirty(true);
	}

	/**
	 * If panel is dirty, then update before displaying.
	 */
	public void onSetCurrentPanel() {
		if (isDirty()) {
			// updatePanel runs before the flag is cleared, so if it throws, the panel stays dirty
			// and the rebuild is tried again the next time it is shown.
			updatePanel();
			setDirty(false);
		}
	}

	/**
	 * Update panel based on new selected networks.
	 */
	public void updatePanel() {
		// Nothing default.
	}

	public void release() {
		// Nothing.
	}

	/**
	 * Returns null by default; callers must handle a panel that supplies no report data.
	 */
	public ReportData getReportData() {
		return null;
	}

	public MetaMatrix getFirstMetaMatrix() {
		return getGenerateReportsDialog().getReportMetaMatrix();
	}

	public IMetaMatrixSeries getMetaMatrixSeries() {
		return getGenerateReportsDialog().getReportMetaMatrixSeries();
	}

	public List<Nodeset> getNodesetsToAnalyze() {
		return getGenerateReportsDialog().getNodesetsToAnalyze();
	}

	/**
	 * Builds a new list in the same order as getNodesetsToAnalyze, so changing it does not touch
	 * the dialog's selection.
	 */
	public List<String> getNodesetIdsToAnalyze() {
		List<String> nodesetIds = new ArrayList<String>();
		for (final Nodeset nodeset: getNodesetsToAnalyze()) {
			nodesetIds.add(nodeset.getId());
		}
		return nodesetIds;
	}

	public List<Graph> getGraphsToAnalyze() {
		return getGenerateReportsDialog().getGraphsToAnalyze();	
	}

	/**
	 * @return true iff user requested create MetaMatrint
	 */
	public boolean isCreateMetaMatrix() {
		return getGenerateReportsDialog().isCreateMetaMatrix();
	}

	/**
	 * @return information for creating new MetaMatrix
	 */
	public NodesetInfo getCreateMetaMatrixNodesetData() {
		return getGenerateReportsDialog().getCreateMetaMatrixNodesetData();
	}

	/**
	 * Counts nodesets plus graphs; a subclass that overrides either getter changes this total too,
	 * as CommonMeasuresReportPanel does by counting only the checked graphs.
	 */
	public int getNumberOfSelectedDatasetItems() {
		return getNodesetsToAnalyze().size() + getGraphsToAnalyze().size();
	}

	/**
	 * Override this method to validate user input and give the user feedback if there
	 * is a problem.
	 * @return true if user input is valid for this panel.
	 */
	protected boolean validateUserInput() {
		// Subclasses that override this should still call validateMetaMatrixTypes or super, or
		// mixed meta-network types will reach runReport.
		return validateMetaMatrixTypes();
	}

	/**
	 * Validates that all MetaMatrices have the same type.  If not, then 
	 * post an error dialog.
	 * @return true if all MetaMatrices have same ORA_META_MATRIX_TYPE
	 */
	protected boolean validateMetaMatrixTypes() {
		return MetaMatrixUnionDialog.validateMetaMatrixTypes(this, getMetaMatrixSeries());
	}

	protected void showMessageDialog(String title, String message) {
		// Argument order differs from this method's signature: JOptionPane takes the message
		// before the title.
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
	}
}
