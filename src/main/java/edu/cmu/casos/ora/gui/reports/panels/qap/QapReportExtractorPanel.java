package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.AbstractReportPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;

public class QapReportExtractorPanel extends AbstractReportPanel implements ActionListener {
	private InputGraphsControl inputDataSelector;

	/**
	 * createControls must run before layoutControls, which adds inputDataSelector to the content
	 * panel and would add null if the order were swapped.
	 */
	public QapReportExtractorPanel(OldWizardMainPanel originalWizardPanel, GenerateReportsDialog generateReportsDlg) {
		super(originalWizardPanel, generateReportsDlg);

		createControls();
		layoutControls();
	}

	@Override
	public void release() {
		super.release();
		// Guarded so that release is safe even if construction failed before the selector was
		// created.
		if (inputDataSelector != null) {
			inputDataSelector.reset();
		}
	}

	/**
	 * Setup panel and control UI
	 */
	void createControls() {
		// From the ORA controller, acquire the measures model used by the input selector
		OraMeasuresModel qap_model = getGenerateReportsDialog().getOraFrame().getController().getOraMeasuresModel();
		inputDataSelector = new InputGraphsControl(parentWindow, qap_model);
	}

	/**
	 * render UI controls.
	 */
	void layoutControls() {
		// add control panels to parent panel
		getContentPanel().add(inputDataSelector, BorderLayout.CENTER);
	}

	/**
	 * Validate input UI controls.
	 */
	@Override
	public boolean validateUserInput() {
		// The selector's own checks run first, so the extraction below only runs on input the
		// selector has already accepted.
		if (!inputDataSelector.validateControlState())
			return false;
		
		// Ensure there's at least one independent variable to work with.
		// For example, so long as the dependent network matches the
		// independent network there will be none of the latter.
		List<ExtractorController.Variable> extractedVariables = ExtractorController.runExtraction(getMetaMatrixSeries(), getNetworkExtractors());
 		// An empty extraction means no X variables exist, so later QAP pages would have nothing to
 		// regress on; the wizard is held on this page.
 		if (extractedVariables.size() == 0) {
 			JOptionPane.showMessageDialog(this, 
 					"<html>No independent networks can be created.<br>Is the dependent the same as the independent variable?", 
 					"No Independent Variable", JOptionPane.ERROR_MESSAGE);
 			return false;
 		}
		return true;
	}

	/**
	 * Populate UI.
	 */
	@Override
	public void updatePanel() {
		super.updatePanel();
		// Any failure while refreshing the tables is printed and swallowed, so the panel stays up
		// with its previous contents.
		try {
			// refresh tables
			this.inputDataSelector.initialize(getMetaMatrixSeries());
			revalidate();
			repaint();
		} catch(Exception e) {
			System.out.println(e);
		}
	}

	public Extractors getNetworkExtractors() {
		return this.inputDataSelector.getExtractors();
	}
	
	/**
	 * Runs the full extraction again on every call, so the count always reflects the current
	 * selector state rather than a cached value.
	 */
	public int getIndependentNetworkCount() {
		List<ExtractorController.Variable> extractedVariables = ExtractorController.runExtraction(super.getMetaMatrixSeries(), getNetworkExtractors());
		return extractedVariables.size();
	}
}
