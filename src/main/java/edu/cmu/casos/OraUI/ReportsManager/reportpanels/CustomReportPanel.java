/*
 * Shows a wizard page listing the custom reports held by the controller's custom reports model,
 * with a Modify button that opens an editing dialog for the selected report. updatePanel reloads
 * the list from the model each time and then reselects the report last passed to
 * setSelectedCustomReport, so a chosen report survives the refresh. After the edit dialog's
 * setVisible call returns, the reports file is saved. Validation accepts any state.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.CustomReportsModel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.preferences.customReports.ModifyCustomReportComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;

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

public class CustomReportPanel extends AbstractReportPanel {

    private String INSTRUCTIONS = "<html>A custom report contains measures selected by the user. The report can be modified before running.";
    private final OraController oraController;
    /**
     * Created on the first Modify click and reused for every later edit.
     */
    private ModifyCustomReportComponent.ModifyCustomReportDialog modifyCustomReportDialog = null;
    private JComboBox reportSelector;
    private OraReport selectedReport;

    public CustomReportPanel(OldWizardMainPanel currentWizardPanel, Window parent) {
        super(currentWizardPanel, parent);
        // The controller is taken from the dialog's frame during construction, so
        // getGenerateReportsDialog must already work once the superclass constructor returns.
        oraController = getGenerateReportsDialog().getOraFrame().getController();
        initUI();
    }

    private void initUI() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        final Box vbox = new Box(BoxLayout.Y_AXIS);

        vbox.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS)));
        vbox.add(Box.createVerticalStrut(5));

        reportSelector = new JComboBox();
        vbox.add(WindowUtils.alignLeft(new LabeledComponent("Custom reports:", reportSelector)));
        vbox.add(Box.createVerticalStrut(10));

        final JButton modifyButton = new JButton("Modify");
        modifyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                modifyReport();
            }
        });
        vbox.add(WindowUtils.alignLeft(modifyButton));

        panel.add(vbox, BorderLayout.NORTH);
        getContentPanel().add(panel, BorderLayout.CENTER);
    }

    public void updatePanel() {
        // Clearing and reloading picks up reports that were added or changed in the model since
        // the page was last shown.
        reportSelector.removeAllItems();
        for (CustomReportsModel.CustomReport report : getCustomReports()) {
            reportSelector.addItem(report);
        }
        // If the remembered report is not in the reloaded list, a non-editable JComboBox ignores
        // it and keeps the first item selected.
        if (selectedReport != null) {
            reportSelector.setSelectedItem(selectedReport);
        }
    }

    private void modifyReport() {
        if (modifyCustomReportDialog == null) {
            modifyCustomReportDialog = new ModifyCustomReportComponent.ModifyCustomReportDialog(getGenerateReportsDialog().getOraFrame(), oraController, true);
        }
        // Passes the current combo selection, which is null when there are no custom reports.
        modifyCustomReportDialog.setCustomReport(getSelectedCustomReport());
        modifyCustomReportDialog.setVisible(true);

        // The file is written each time Modify is used, after setVisible returns, whether or not
        // anything was edited.
        oraController.getCustomReportsModel().saveCustomReportsFile();
    }

    public void setSelectedCustomReport(OraReport customReport) {
        // The report is remembered as well as selected so that updatePanel can restore it after
        // rebuilding the list.
        selectedReport = customReport;
        reportSelector.setSelectedItem(customReport);
    }

    public CustomReportsModel.CustomReport getSelectedCustomReport() {
        return (CustomReportsModel.CustomReport) reportSelector.getSelectedItem();
    }

    protected List<CustomReportsModel.CustomReport> getCustomReports() {
        return oraController.getCustomReportsModel().getReportList();
    }

    protected boolean validateUserInput() {
        // No checks are made, so an empty list or a null selection still lets the wizard continue.
        return true;
    }
}
