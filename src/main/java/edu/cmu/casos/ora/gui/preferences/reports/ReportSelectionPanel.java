/*
 * Preferences page that shows one checkbox per report from the measures model and stores each
 * checkbox state as a boolean preference keyed by report id. createContentPanel fills reportList
 * and builds the selector, so load and save rely on it having run first. load copies preferences
 * into the checkboxes and save writes them back. apply also rebuilds the menu bar so the change
 * shows at once.
 */
package edu.cmu.casos.ora.gui.preferences.reports;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.preferences.PreferencesPage;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

public class ReportSelectionPanel extends PreferencesPage{
	private final OraController controller;
	private CheckboxItemSelector<OraReport> reportSelector;
	private List<OraReport> reportList;

	public ReportSelectionPanel(OraController controller) {
		this.controller = controller;
		setTitle("Available Reports");
		setDescription("Select the reports to be available in the system.");
	}

	@Override
	protected JPanel createContentPanel() {
		reportList = controller.getOraMeasuresModel().getReportList();
		reportSelector = new CheckboxItemSelector<>(BorderLayout.EAST);
		reportSelector.initialize(reportList);

		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("<html>Select the reports to be available in the system:");
		panel.strut(5);
		panel.alignLeft(reportSelector);

		return panel;
	}

	@Override
	public void load() {
		for (OraReport report : reportList) {
			Boolean availableReport = controller.getPreferencesModel().getBooleanValue(report.getId());
			// A report with no stored preference counts as selected, so every report is available
			// by default.
			reportSelector.setSelected(report, (availableReport == null ? true : availableReport.booleanValue()));
			reportSelector.getItemComponent(report).setText(report.getName());
		}
	}

	@Override
	public void apply() {
		save();
		controller.getOraFrame().getMenuManager().updateMenuBar();
	}

	@Override
	public void save() {
		for (OraReport report : reportList) {
			// A selected report stores null instead of TRUE, so only deselected reports are
			// recorded, as FALSE; load reads that null back as selected.
			controller.getPreferencesModel().setBooleanValue(report.getId(),
					(reportSelector.isSelected(report) ? null : Boolean.FALSE));
		}
	}

	@Override
	public boolean isCreated() {
		return super.isInitialized();
	}
}
