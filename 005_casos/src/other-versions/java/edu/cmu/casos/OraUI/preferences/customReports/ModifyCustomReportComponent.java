/*
 * Provides an editor for a custom report's name, description and measures, plus a nested dialog
 * that wraps it with okay and cancel buttons. setCustomReport() copies the report into the text
 * fields and builds a fresh MeasureManagerView over the report's measures model. initialize() must
 * therefore run only after a report is set, since the view is null until then. In the dialog, a
 * validate listener rejects a blank name, and the okay listener writes the fields back into the
 * same report object.
 */
package edu.cmu.casos.OraUI.preferences.customReports;

import edu.cmu.casos.OraUI.MeasureManager.view.MeasureManagerView;
import edu.cmu.casos.OraUI.ReportsManager.CustomReportsModel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ModifyCustomReportComponent
        extends JPanel {

    private static final String INSTRUCTIONS = "<html>A custom report consists of a " +
            "report name, a description, and one or more measures. For each measure " +
            "selected, which input networks and other parameters can also be set. " +
            "Click Close to save the report.";

    private final OraController oraController;

    private final JTextField name = new JTextField();
    private final JTextField description = new JTextField();
    private final JPanel measureManagerPanel = new JPanel(new BorderLayout());

    /**
     * Null until setCustomReport() is called; updateFromControls() and updateToControls() both
     * need it set.
     */
    private CustomReportsModel.CustomReport customReport;
    private MeasureManagerView measureManagerView;

    public ModifyCustomReportComponent(OraController oraController)
    {
        super(new BorderLayout());

        this.oraController = oraController;

        layoutControls();
    }

    public void initialize() {
        measureManagerView.initialize();
    }

    private void layoutControls() {
        final AbstractFormPanel formPanel = new AbstractFormPanel();

        formPanel.addLabel(formPanel, INSTRUCTIONS);
        formPanel.skipRows(1);

        formPanel.addLabeledComponent(formPanel, "Name:", name);
        formPanel.addLabeledComponent(formPanel, "Description:", description);

        formPanel.skipRows(1);

        add(formPanel, BorderLayout.NORTH);
        add(measureManagerPanel, BorderLayout.CENTER);
    }

    private boolean validateUserInput() {
        // A name made only of whitespace counts as empty; focus goes back to the name field so the
        // user can correct it.
        if (name.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please enter a report name.",
                    "No Report Name", JOptionPane.ERROR_MESSAGE);
            name.requestFocus();
            return false;
        }
        return true;
    }

    private void updateFromControls() {
        // The same text, untrimmed, becomes both the report id and its original name.
        customReport.setId(name.getText());
        customReport.setOriginalName(name.getText());
        customReport.setDescription(description.getText());
    }

    private void updateToControls() {
        name.setText(customReport.getOriginalName());
        description.setText(customReport.getDescription());

        // A new view is built on every call, and removeAll() drops the previous one, so the panel
        // holds exactly one measure view.
        measureManagerView = new MeasureManagerView(oraController, customReport.getMeasuresManagerModel());
        measureManagerPanel.removeAll();
        measureManagerPanel.add(measureManagerView, BorderLayout.CENTER);
    }

    public CustomReportsModel.CustomReport getCustomReport() {
        return customReport;
    }

    public void setCustomReport(CustomReportsModel.CustomReport customReport) {
        this.customReport = customReport;
        updateToControls();
    }


    /**
     * Wrap ModifyCustomReportComponent in an OkayCancelCasosDialog.
     */
    public static class ModifyCustomReportDialog
            extends OkayCancelCasosDialog
    {
        private final ModifyCustomReportComponent modifyCustomReportComponent;

        public ModifyCustomReportDialog(JFrame frame, OraController oraController, boolean modal)
        {
            super(frame, modal, oraController.getPreferencesModel());
            setTitle("Modify Custom Report");

            modifyCustomReportComponent = new ModifyCustomReportComponent(oraController);
            // initialize() runs at the end of construction, so the component, validator and okay
            // listener are wired before any report is set.
            initialize();
        }

        protected void initialize()
        {
            setCenterComponent(modifyCustomReportComponent);

            setValidateListener(new ValidateListener()   {
                @Override
                public boolean validate()
                {
                    return modifyCustomReportComponent.validateUserInput();
                }});

            setOkayButtonText("Close");

            addOkayButtonListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Writes the edited fields into the report object passed to setCustomReport().
                    // The measures were edited directly on that report's model through the view.
                    modifyCustomReportComponent.updateFromControls();
                }
            });
        }

        public void setCustomReport(CustomReportsModel.CustomReport customReport)
        {
            modifyCustomReportComponent.setCustomReport(customReport);
        }

        @Override
        protected void setDefaultBounds()
        {
            // Fixed size of 600 by 800 pixels, placed at the screen origin.
            setBounds(0, 0, 600, 800);
        }
    }
}
