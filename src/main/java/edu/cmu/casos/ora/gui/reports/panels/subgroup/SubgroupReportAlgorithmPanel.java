/*
 * Assembles the subgroup report's wizard step from three pages in a fixed order: algorithm
 * selection, output attribute measures, and the output options page as the final page. The
 * algorithm page is refreshed whenever this panel becomes current, so its analysis mode and data
 * follow the choices in the shared data panel. The getters expose the pages so that values can be
 * read from them.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.ReportPagelistPanel;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

public class SubgroupReportAlgorithmPanel extends ReportPagelistPanel {

	private SubgroupReportAlgorithmPage algorithmPage;
	private SubgroupReportOutputAttributeMeasurePage outputAttributeMeasurePage;
	private SubgroupReportOutputOptionsPage outputOptionsPage;

	/**
	 * All three pages share the same data panel. The order of the addPage calls sets the order in
	 * which the pages appear, and addFinalPage marks the options page as the last one.
	 */
	public SubgroupReportAlgorithmPanel(OldWizardMainPanel wizardPanel,
		GenerateReportsDialog generateReportsDialog,
		SubgroupReportDataPanel subgroupDataPanel,
		OraMeasuresModel oraMeasuresModel) {
		super(wizardPanel, generateReportsDialog);
		algorithmPage = new SubgroupReportAlgorithmPage(subgroupDataPanel, oraMeasuresModel);
		outputAttributeMeasurePage = new SubgroupReportOutputAttributeMeasurePage(subgroupDataPanel);
		outputOptionsPage = new SubgroupReportOutputOptionsPage(subgroupDataPanel);
		addPage(algorithmPage);
		addPage(outputAttributeMeasurePage);
		addFinalPage(outputOptionsPage);
	}

	/**
	 * Runs the base class handling first, then updatePanel, which reads the mode again and
	 * refreshes the algorithm lists each time this panel is shown.
	 */
	public void onSetCurrentPanel() {
		super.onSetCurrentPanel();
		algorithmPage.updatePanel();
	}
	/**
	 * Gives the mode found by the most recent updatePanel, or ONE_MODE if that has not run yet.
	 */
	public SelectDataPage.AnalysisMode getAnalysisMode() { return algorithmPage.getAnalysisMode(); }
	public SubgroupReportAlgorithmPage getAlgorithmPage() {
		return algorithmPage;
	}

	public SubgroupReportOutputAttributeMeasurePage getOutputAttributeMeasurePage() {
		return outputAttributeMeasurePage;
	}

	public SubgroupReportOutputOptionsPage getOutputPage() {
		return outputOptionsPage;
	}

}
