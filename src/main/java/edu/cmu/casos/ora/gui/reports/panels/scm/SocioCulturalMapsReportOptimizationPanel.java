/*
 * Second SCM report page, which adds model optimization inputs to the options gathered on
 * SocioCulturalMapsReportPanel.
 */
package edu.cmu.casos.ora.gui.reports.panels.scm;

import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.AbstractReportPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.scm.SCMInputParameters;
import edu.cmu.casos.scm.wizard.InputModelOptimizationPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

public class SocioCulturalMapsReportOptimizationPanel extends AbstractReportPanel implements ActionListener  {
	private final SocioCulturalMapsReportPanel mainReportPanel;
	private InputModelOptimizationPanel inputOptimizationParametersPanel;	
	
	public SocioCulturalMapsReportOptimizationPanel(OldWizardMainPanel parentWindow, SocioCulturalMapsReportPanel mainReportPanel, GenerateReportsDialog dlg) {
		super(parentWindow, dlg);
		this.mainReportPanel = mainReportPanel;
		inputOptimizationParametersPanel = new InputModelOptimizationPanel();
		getContentPanel().add(inputOptimizationParametersPanel, BorderLayout.CENTER);
	}

	@Override
	public void updatePanel() {
		super.updatePanel();
	}

	/**
	 * Fills a new object in two passes. The main panel first sets the frequency data, correlation
	 * attributes and publish flags, and the optimization panel then adds its own settings, so it
	 * writes last if the two overlap.
	 */
	public SCMInputParameters getParameters() {
		SCMInputParameters parameters = new SCMInputParameters();
		mainReportPanel.getParameters(parameters);
		inputOptimizationParametersPanel.getParameters(parameters);
		return parameters;
	}
}
