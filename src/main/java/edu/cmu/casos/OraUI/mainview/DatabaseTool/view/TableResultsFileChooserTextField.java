package edu.cmu.casos.OraUI.mainview.DatabaseTool.view;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsExcel;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A filename text field with drop down and file chooser buttons for an Ora table/results file to open/save
 */
public class TableResultsFileChooserTextField extends CasosFileChooserTextField {

  private boolean excel;
  private String excelWorksheetName;

  public TableResultsFileChooserTextField(OraController oraController) {
    this(oraController.getPreferencesModel(), null, true);
  }

  public TableResultsFileChooserTextField(PreferencesModel preferencesModel, String openDialogTitle, boolean useDropDowns) {
    super(preferencesModel, openDialogTitle, useDropDowns);
    this.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        // The Excel state is reset first on every change, so a non-Excel filename never keeps a
        // worksheet chosen for an earlier file.
        excel = false;
        excelWorksheetName = null;
        String filename = getFilename();
        if (TableResultsExcel.isMatchingFilenameExtension(filename)) {
          excel = true;
          // Get list of Excel worksheets
          String[] worksheetNames = TableResultsExcel.getWorksheets(filename);
          // With two or more worksheets the user picks one; cancelling the dialog leaves the
          // worksheet name null.
          if (worksheetNames.length > 1) {
            // If there are 2 or more, allow user to select one
            excelWorksheetName = (String) JOptionPane.showInputDialog(
                TableResultsFileChooserTextField.this,
                "Select a worksheet:",
                "Select Excel Worksheet",
                JOptionPane.PLAIN_MESSAGE,
                null, worksheetNames, worksheetNames[0]);
          } else if (worksheetNames.length > 0) {
            // Use the only worksheet in Excel
            excelWorksheetName = worksheetNames[0];
          }
          excel = excelWorksheetName != null;
          // Called only for Excel files, so the displayed text can pick up the worksheet suffix
          // that getFilename now adds.
          updateFilenameText();
        }
      }
    });
  }

  /**
   * For an Excel file this returns "path:worksheet", e.g. "book.xlsx:Sheet1". If no worksheet was
   * chosen, the file is not flagged as Excel and no suffix is added.
   */
  @Override
  public String getFilename() {
    String filename = super.getFilename();
    if (isExcel()) {
      return filename + ":" + getExcelWorksheetName();
    } else {
      return filename;
    }
  }

  /**
   * Return the filename extension, without any worksheet suffix
   *
   * @return String representing the filename extension
   */
  public String getExtension() {
    // Uses the superclass filename so the ":worksheet" suffix cannot end up in the extension.
    String filename = super.getFilename();
    return FileUtils.getExtension(filename, false);
  }

  /**
   * @return whether the selected filename is an Excel workbook
   */
  public boolean isExcel() {
    return excel;
  }

  /**
   *
   * @return the selected filename's Excel worksheet name, or null if none
   */
  public String getExcelWorksheetName() {
    return excelWorksheetName;
  }
}
