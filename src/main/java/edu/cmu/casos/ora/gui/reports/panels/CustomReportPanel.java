/*
 * Offers a panel for choosing one of the user's custom reports and editing it before the report
 * runs. The list is reloaded from the controller's custom reports model each time updatePanel
 * runs. A report passed to setSelectedCustomReport is remembered, so it is selected again after
 * the list is refilled. The Modify button opens a shared edit dialog on the current selection and
 * then saves the custom reports file.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.preferences.reports.ModifyCustomReportComponent;
import edu.cmu.casos.ora.gui.reports.CustomReport;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Custom Report
 */
public class CustomReportPanel extends AbstractReportPanel {
	private String INSTRUCTIONS = "<html>A custom report contains measures selected by the user. " +
			"The report can be modified before running.";
	private final OraController oraController;
	private ModifyCustomReportComponent.ModifyCustomReportDialog modifyCustomReportDialog = null;
	private JComboBox reportSelector;
	private OraReport selectedReport;

	public CustomReportPanel(OldWizardMainPanel wizard, Window owner) {
		super(wizard, owner);
		// The controller comes from the reports dialog's frame once the base constructor has run,
		// and both modifyReport and getCustomReports depend on it.
		this.oraController = getGenerateReportsDialog().getOraFrame().getController();
		initUI();
	}

	private void initUI() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		Box box = new Box(BoxLayout.Y_AXIS);
		box.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS)));
		box.add(Box.createVerticalStrut(5));

		reportSelector = new JComboBox();
		box.add(WindowUtils.alignLeft(new LabeledComponent("Custom reports:", reportSelector)));

		box.add(Box.createVerticalStrut(10));
		JButton modifyReportButton = new JButton("Modify");
		modifyReportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				modifyReport();
			}
		});
		box.add(WindowUtils.alignLeft(modifyReportButton));
		panel.add(box, BorderLayout.NORTH);
		getContentPanel().add(panel, BorderLayout.CENTER);
	}

	public void updatePanel() {
		ComboBoxUtils.populate(reportSelector, getCustomReports());
		// Refilling replaces the combo's items, so the remembered report is applied again to keep
		// the user's earlier choice.
		if (selectedReport != null) {
			reportSelector.setSelectedItem(selectedReport);
		}
	}

	private void modifyReport() {
		// The edit dialog is built on first use and then reused for every later edit.
		if (modifyCustomReportDialog == null) {
			modifyCustomReportDialog = new ModifyCustomReportComponent.ModifyCustomReportDialog(getGenerateReportsDialog().getOraFrame(), oraController, true);
		}

		// The dialog edits whichever report is selected when Modify is pressed. The save call runs
		// after setVisible returns.
		modifyCustomReportDialog.setCustomReport(getSelectedCustomReport());
		modifyCustomReportDialog.setVisible(true);
		oraController.getCustomReportsModel().saveCustomReportsFile();
	}

	/**
	 * Tries to select the given report. If the report does not exist in the
	 * combo box, the current selection is kept.
	 *
	 * @param report the report to select
	 */
	public void setSelectedCustomReport(OraReport report) {
		// The report is stored as well as selected, so a later updatePanel can restore it after
		// refilling the combo.
		this.selectedReport = report;
		reportSelector.setSelectedItem(report);
	}

	public CustomReport getSelectedCustomReport() {
		return (CustomReport) reportSelector.getSelectedItem();
	}

	protected List<CustomReport> getCustomReports() {
		return oraController.getCustomReportsModel().getReportList();
	}

	protected boolean validateUserInput() {
		// Performs no checks, so this panel always accepts its input.
		return true;
	}
}
