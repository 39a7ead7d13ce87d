/*
 * Provides a Swing editor for one custom report's name, description and measure selection, plus a
 * nested dialog that hosts it. setCustomReport loads a report into the fields, and the dialog's
 * setVisible refreshes the measure list from the current dataset before showing. When Close is
 * pressed, the dialog's validate listener rejects a blank name and its Close listener writes the
 * field values back into the same report object. setCustomReport must be called before Close is
 * pressed, because updateFromControls writes into the held report.
 */
package edu.cmu.casos.OraUI.preferences.customReports;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerFrame;
import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.ReportsManager.CustomReportsModel.CustomReport;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ModifyCustomReportComponent extends JComponent
{
    /**
     * Refers to Close because the dialog renames its okay button to that text.
     */
    private static final String INSTRUCTIONS = "<html>Set the parameters for the report below. They will be " +
            "saved when you select Close.";
    /**
     * The report being edited; it stays null until setCustomReport is called and is updated in
     * place rather than replaced.
     */
    private CustomReport customReport;
    private final OraController oraController;
    private JTextField name;
    private JTextField description;
    private MeasureManagerFrame.MeasureSelectorPanel measureSelectorPanel;

    /**
     * Controls must exist before layoutControls adds them, and the selector's instructions can
     * only be set once it is created.
     */
    public ModifyCustomReportComponent(OraController oraController)
    {
        this.oraController = oraController;
        createControls();
        layoutControls();

        measureSelectorPanel.setInstructions("<html>Select the measures to use in the report:");
    }

    /**
     * Reloads the selector from the dataset model's current meta-matrix series; the dialog calls
     * this on every setVisible.
     */
    public void populate()
    {
        measureSelectorPanel.populate(oraController.getDatasetModel().getMetaMatrixSeries());
    }

    private void createControls()
    {
        name = new JTextField();
        description = new JTextField();
        measureSelectorPanel = new MeasureManagerFrame.MeasureSelectorPanel();
    }

    private void layoutControls()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(WindowUtils.alignLeft(INSTRUCTIONS));
        add(Box.createVerticalStrut(10));
        add(WindowUtils.alignLeft(new LabeledComponent("Report name:", name)));
        add(Box.createVerticalStrut(10));
        add(WindowUtils.alignLeft(new LabeledComponent("Report description:", description)));
        add(Box.createVerticalStrut(10));
        add(WindowUtils.alignLeft(measureSelectorPanel));
    }

    /**
     * Trimming means a name of only spaces, such as "   ", fails just like an empty one: the user
     * sees an error and focus returns to the name field.
     */
    private boolean validateUserInput()
    {
        boolean ret = true;

        // Only the name is required; a blank description is accepted.
        if (name.getText().trim().isEmpty())
        {
            JOptionPane.showMessageDialog(this, "Please enter a report name.", "No Report Name", JOptionPane.ERROR_MESSAGE);
            name.requestFocus();
            ret = false;
        }

        return ret;
    }

    /**
     * The report id and its original name are both taken from the name field, so renaming a report
     * also changes its id.
     */
    private void updateFromControls()
    {
        // The raw field text is stored untrimmed, so " Weekly " keeps its surrounding spaces in
        // both the id and the name.
        customReport.setId(name.getText());
        customReport.setOriginalName(name.getText());
        customReport.setDescription(description.getText());
        // The selector panel's current model becomes the report's measure model, carrying over
        // whatever measures the user ticked.
        customReport.setMeasuresManagerModel(measureSelectorPanel.getMeasureManagerModel());
    }

    private void updateToControls()
    {
        name.setText(customReport.getOriginalName());
        description.setText(customReport.getDescription());
        // Reports with no measure model yet get a fresh one built from the application's measures
        // model.
        if (customReport.getMeasuresManagerModel() != null)
            measureSelectorPanel.setMeasureManagerModel(customReport.getMeasuresManagerModel());
        else
            measureSelectorPanel.setMeasureManagerModel(new MeasureManagerModel(oraController.getOraMeasuresModel(), false));
    }

    /**
     * Returns the same object passed to setCustomReport, including any edits applied by Close.
     */
    public CustomReport getCustomReport()
    {
        return customReport;
    }

    /**
     * Loading a report overwrites anything typed into the fields since the last load.
     */
    public void setCustomReport(CustomReport customReport)
    {
        this.customReport = customReport;
        updateToControls();
    }

    /**
     * Wraps the editor in an okay/cancel dialog built on the controller's preferences model, so
     * editing one report needs only setCustomReport and setVisible.
     */
    public static class ModifyCustomReportDialog extends OkayCancelCasosDialog
    {

        private final ModifyCustomReportComponent modifyCustomReportComponent;

        public ModifyCustomReportDialog(JFrame frame, OraController controller, boolean modal)
        {
            super(frame, modal, controller.getPreferencesModel());
            modifyCustomReportComponent = new ModifyCustomReportComponent(controller);
            initialize();
        }

        protected void initialize()
        {
            setCenterComponent(modifyCustomReportComponent);
            // The validate listener checks the input; a blank name keeps the dialog open.
            setValidateListener(new ValidateListener()
            {
                @Override
                public boolean validate()
                {
                    return modifyCustomReportComponent.validateUserInput();
                }
            });
            setOkayButtonText("Close");
            // Copies the field values into the report only when Close is pressed. Cancel leaves
            // the report object untouched.
            addOkayButtonListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    modifyCustomReportComponent.updateFromControls();
                }
            });
        }


        public void setVisible(boolean visible)
        {
            // The measure list is refreshed from the current dataset series each time the dialog
            // is shown or hidden, before the base class changes its visibility.
            modifyCustomReportComponent.populate();
            super.setVisible(visible);
        }

        public void setCustomReport(CustomReport customReport)
        {
            modifyCustomReportComponent.setCustomReport(customReport);
        }

        @Override
        protected void setDefaultBounds()
        {
            // Fixed size of 600 by 800 at the screen origin, overriding the base class's default
            // placement.
            setBounds(0, 0, 600, 800);
        }
    }
}
