/*
 * Edits one custom report: a name field, a description field and a measure manager view that is
 * rebuilt for each report. setCustomReport copies the report into the fields and replaces the
 * measure view, and the nested dialog wraps this panel. The dialog runs validateUserInput as its
 * validation step and, through its Close (okay) button listener, copies the fields back into the
 * report with updateFromControls. initialize needs setCustomReport to have been called first,
 * because measureManagerView stays null until updateToControls creates it.
 */
package edu.cmu.casos.ora.gui.preferences.reports;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerView;
import edu.cmu.casos.ora.gui.reports.CustomReport;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for editing a custom report: its name, its description, and the
 * measures it contains.
 */
public class ModifyCustomReportComponent extends JPanel
{
  private static final String INSTRUCTIONS =
      "<html>A custom report consists of a report name, a description, and one or more measures." +
          " For each measure selected, which input networks and other parameters can also be set." +
          " Click Close to save the report.";

  private final OraController oraController;

  private final JTextField name = new JTextField();
  private final JTextField description = new JTextField();

  /**
   * Holder whose single child is swapped for a new MeasureManagerView each time a report is set,
   * so the rest of the layout is built only once.
   */
  private final JPanel measureManagerPanel = new JPanel(new BorderLayout());

  private CustomReport customReport;
  /**
   * Null until setCustomReport runs; initialize dereferences it.
   */
  private MeasureManagerView measureManagerView;

  public ModifyCustomReportComponent(OraController oraController) {
    super(new BorderLayout());
    this.oraController = oraController;
    layoutControls();
  }

  /** Initializes the measure manager view. */
  public void initialize() {
    this.measureManagerView.initialize();
  }

  private void layoutControls() {
    final AbstractFormPanel north = new AbstractFormPanel();

    // Rows stack top to bottom in call order: instructions, a gap, the name row, the description
    // row, then another gap before the measure area.
    north.addLabel(north, INSTRUCTIONS);
    north.addVerticalStrut(10);
    north.addLabeledComponent(north, "Report ID:", this.name);
    north.addLabeledComponent(north, "Description:", this.description);
    north.addVerticalStrut(10);

    this.add(north, BorderLayout.NORTH);
    this.add(this.measureManagerPanel, BorderLayout.CENTER);
  }

  // ********************************************************************
  // Report Panel API
  // ********************************************************************
  private String getReportName() {
    return this.name.getText().trim();
  }

  // ********************************************************************
  // User Interface Implementation
  // ********************************************************************
  private boolean validateUserInput() {
    // Checks run in order and stop at the first failure: an empty name after trimming, a name that
    // the measures model already maps to a report id, then a name already used by a custom report.
    // Each failure shows its own error dialog, moves focus back to the name field and returns
    // false.
    boolean valid = true;
    final String reportName = getReportName();
    if (StringUtils.isEmpty(getReportName())) {
      JOptionPane.showMessageDialog(this, "Please enter a report name.", "No Report Name",
          JOptionPane.ERROR_MESSAGE);
      this.name.requestFocus();
      valid = false;
    } else if (this.oraController.getOraMeasuresModel().getReportIdByName(reportName) != null) {
      JOptionPane.showMessageDialog(this,
          "<html>A report with that name already exists.<br>Please enter a different report name.",
          "Duplicate Report Name",
          JOptionPane.ERROR_MESSAGE);
      this.name.requestFocus();
      valid = false;
    } else if (this.oraController.getCustomReportsModel().getReport(reportName) != null) {
      JOptionPane.showMessageDialog(this,
          "<html>A custom report with that name already exists.<br>Please enter a different report name.",
          "Duplicate Report Name", JOptionPane.ERROR_MESSAGE);
      this.name.requestFocus();
      valid = false;
    }
    return valid;
  }

  private void updateFromControls() {
    // Validation looks at the trimmed name, but the id and the name are both stored from the field
    // text exactly as typed, and the description goes through addDescription.
    this.customReport.setId(this.name.getText());
    this.customReport.setName(this.name.getText());
    this.customReport.addDescription(this.description.getText());
  }

  private void updateToControls() {
    this.name.setText(this.customReport.getName());
    this.description.setText(this.customReport.getDescription());
    // The new view is bound to the report's own measures manager model, so measure selections are
    // held there rather than copied by updateFromControls.
    this.measureManagerView =
        new MeasureManagerView(this.oraController, this.customReport.getMeasuresManagerModel());
    // Clearing first keeps exactly one measure view in the holder when a second report is loaded
    // into the same panel.
    this.measureManagerPanel.removeAll();
    this.measureManagerPanel.add(this.measureManagerView, BorderLayout.CENTER);
  }

  public CustomReport getCustomReport() {
    return this.customReport;
  }

  public void setCustomReport(CustomReport customReport) {
    this.customReport = customReport;
    updateToControls();
  }

  public static class ModifyCustomReportDialog extends OkayCancelCasosDialog {
    private final ModifyCustomReportComponent modifyCustomReportComponent;

    public ModifyCustomReportDialog(JFrame frame, OraController oraController,
                                    boolean modal) {
      super(frame, modal, oraController.getPreferencesModel());
      setTitle("Modify Custom Report");
      this.modifyCustomReportComponent = new ModifyCustomReportComponent(oraController);
      initialize();
    }

    protected void initialize() {
      setCenterComponent(this.modifyCustomReportComponent);

      setValidateListener(new ValidateListener() {
        @Override
        public boolean validate() {
          return ModifyCustomReportDialog.this.modifyCustomReportComponent.validateUserInput();
        }
      });

      setOkayButtonText("Close");
      // Runs only for the okay button, so Cancel leaves the report's name, id and description
      // untouched.
      addOkayButtonListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          ModifyCustomReportDialog.this.modifyCustomReportComponent.updateFromControls();
        }
      });
    }

    public void setCustomReport(CustomReport customReport) {
      this.modifyCustomReportComponent.setCustomReport(customReport);
    }

    @Override
    protected void setDefaultBounds() {
      // Fixed size of 600 by 800 at the screen origin.
      setBounds(0, 0, 600, 800);
    }
  }
}
