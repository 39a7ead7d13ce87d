/*
 * Wizard panel that lets the user choose one of the saved custom reports and edit it before
 * running. Each time the panel becomes current, onSetCurrentPanel reloads the list from the
 * controller's custom reports model and reselects the report last passed to
 * setSelectedCustomReport. The Modify button opens an editor dialog on the selected report and
 * writes the reports file once that dialog returns.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.CustomReportsModel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.preferences.customReports.ModifyCustomReportComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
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

@SuppressWarnings("serial")
public class CustomReportPanel extends AbstractReportPanel {
    private String INSTRUCTIONS = "<html>A custom report contains measures selected by the user. The report can be modified before running.";
    /**
     * Taken from the owning dialog's frame in the constructor; the report list and the save both
     * go through it.
     */
    private final OraController oraController;
    /**
     * Created on the first Modify click and reused afterwards.
     */
    private ModifyCustomReportComponent.ModifyCustomReportDialog modifyCustomReportDialog = null;
    private JComboBox reportSelector;
    /**
     * Remembered so the choice survives the list being rebuilt in onSetCurrentPanel.
     */
    private OraReport selectedReport;

    public CustomReportPanel(OldWizardMainPanel parent, Window owner) {
        super(parent, owner);
        // Depends on the superclass constructor having already linked this panel to its reports
        // dialog.
        oraController = this.getGenerateReportsDialog().getOraFrame().getController();
        initUI();
    }

    private void initUI() {
        JPanel reportChoicePanel = new JPanel();
        reportChoicePanel.setLayout(new BorderLayout());

        Box vBox = new Box(BoxLayout.Y_AXIS);

        vBox.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS)));
        vBox.add(Box.createVerticalStrut(5));
        reportSelector = new JComboBox();
        vBox.add(WindowUtils.alignLeft(new LabeledComponent("Custom reports:", reportSelector)));

        vBox.add(Box.createVerticalStrut(10));
        JButton modifyButton = new JButton("Modify");
        modifyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                modifyReport();
            }
        });
        vBox.add(WindowUtils.alignLeft(modifyButton));

        reportChoicePanel.add(vBox, BorderLayout.NORTH);

        getContentPanel().add(reportChoicePanel, BorderLayout.CENTER);
    }

    @Override
    public void onSetCurrentPanel() {
        reportSelector.removeAllItems();

        for (CustomReportsModel.CustomReport customReport : getCustomReports()) {
            reportSelector.addItem(customReport);
        }

        // Without this step, the rebuilt combo box would fall back to its default selection and
        // lose the caller's choice.
        if (selectedReport != null) {
            reportSelector.setSelectedItem(selectedReport);
        }
    }

    /**
     * Opens a modal dialog where the user can modify the selected report.
     */
    private void modifyReport() {
        if (modifyCustomReportDialog == null) {
            modifyCustomReportDialog = new ModifyCustomReportComponent.ModifyCustomReportDialog(this.getGenerateReportsDialog().getOraFrame(), oraController, true);
        }
        // Passes null to the editor when no report is listed.
        modifyCustomReportDialog.setCustomReport(getSelectedCustomReport());
        // Blocks until the dialog closes, so the save below runs only after editing is finished.
        modifyCustomReportDialog.setVisible(true);

        // After this dialog is closed, save the custom reports
        oraController.getCustomReportsModel().saveCustomReportsFile();
    }

    /**
     * Stores the report as well as selecting it, so later calls to onSetCurrentPanel can select it
     * again.
     */
    public void setSelectedCustomReport(OraReport report) {
        this.selectedReport = report;
        reportSelector.setSelectedItem(report);
    }

    public CustomReportsModel.CustomReport getSelectedCustomReport() {
        return (CustomReportsModel.CustomReport) reportSelector.getSelectedItem();
    }

    protected List<CustomReportsModel.CustomReport> getCustomReports() {
        return oraController.getCustomReportsModel().getReportList();
    }

    @Override
    protected boolean validateUserInput() {
        return true;
    }
}
