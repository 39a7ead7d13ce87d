/*
 * Preferences page that ties five report formatting preferences to Swing controls: header text,
 * decimal precision, decimal format, the JavaScript chart switch and footer text. The constructor
 * builds the controls, load copies each preference value into its control, save writes each
 * control's value back, and apply just calls save. createContentPanel only arranges the controls,
 * so createControls must run before it or load, which is why the constructor calls it first.
 */
package edu.cmu.casos.ora.gui.preferences.reports;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraPreference;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.preferences.PreferencesPage;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

public class ReportFormattingPanel extends PreferencesPage
{
  private final OraController oraController;

  // Instance Variables.
  private JTextArea headerTextArea;

  private JSpinner decimalPrecisionSpinner;
  private JComboBox<String> decimalFormatCombobox;
  private JCheckBox enableJavaScriptChartsCheckbox;
  private JTextArea footerTextArea;

  /**
   * Creates the preferences page for report formatting options.
   *
   * @param controller the ORA controller holding the preferences.
   */
  public ReportFormattingPanel(OraController controller)
  {
    this.oraController = controller;
    setTitle("Report Formatting");
    setDescription("Select the options for report formatting.");

    createControls();
  }

  private void createControls()
  {

    this.headerTextArea = new JTextArea(3, 80);
    this.headerTextArea.setBorder(
        BorderFactory.createLineBorder(Color.black, 1));

    this.decimalPrecisionSpinner = new JSpinner();
    // Spinner starts at 4 and steps by 1 between 0 and 6, so the value saved as
    // REPORTS_DECIMAL_PRECISION is an Integer in that range when the user sets it through the
    // spinner.
    this.decimalPrecisionSpinner.setModel(new SpinnerNumberModel(4, 0, 6, 1));
    this.decimalPrecisionSpinner.setToolTipText("<html>" +
        "Specify the number of decimal places to use<br>" +
        "when printing decimal numbers in the reports.");
    // The two item strings are the values stored under REPORTS_DECIMAL_FORMAT; load selects one by
    // matching the stored value against them.
    this.decimalFormatCombobox = new JComboBox<String>();
    this.decimalFormatCombobox.addItem("Fixed");
    this.decimalFormatCombobox.addItem("Scientific");
    this.decimalFormatCombobox.setToolTipText(
        OraPreference.REPORTS_DECIMAL_FORMAT.getDescription());

    this.enableJavaScriptChartsCheckbox = new JCheckBox(
        "Enable JavaScript (animated) charts", false);
    this.enableJavaScriptChartsCheckbox.setToolTipText("<html>" +
        "Click to enable animated charts in the<br>" +
        "reports by using JavaScript components.<br>" +
        "JavaScript is enabled on most browsers.");
    this.footerTextArea = new JTextArea(3, 80);
    this.footerTextArea.setBorder(
        BorderFactory.createLineBorder(Color.black, 1));

  }

  @Override
  public void load()
  {
    this.headerTextArea.setText(
        (String) this.oraController.getPreferenceValue(
            OraPreference.REPORTS_HEADER_TEXT));
    this.decimalPrecisionSpinner.setValue(
        (Integer) this.oraController.getPreferenceValue(
            OraPreference.REPORTS_DECIMAL_PRECISION));
    // On this non-editable combo box, a stored value that equals neither "Fixed" nor "Scientific"
    // leaves the current selection unchanged.
    this.decimalFormatCombobox.setSelectedItem(
        this.oraController.getPreferenceValue(
            OraPreference.REPORTS_DECIMAL_FORMAT));
    // Casting to the primitive boolean unboxes the stored Boolean, so a null preference value here
    // throws a NullPointerException.
    this.enableJavaScriptChartsCheckbox.setSelected((boolean)
        this.oraController.getPreferenceValue(
            OraPreference.REPORTS_ENABLE_JAVASCRIPT_CHARTS));
    this.footerTextArea.setText(
        (String) this.oraController.getPreferenceValue(
            OraPreference.REPORTS_FOOTER_TEXT));
  }

  @Override
  public void apply()
  {
    // Apply and save write the same five values, so applying already stores them in the
    // preferences.
    save();
  }

  @Override
  public void save()
  {
    this.oraController.setPreferenceValue(OraPreference.REPORTS_HEADER_TEXT,
        this.headerTextArea.getText());
    this.oraController.setPreferenceValue(
        OraPreference.REPORTS_DECIMAL_PRECISION,
        this.decimalPrecisionSpinner.getValue());
    this.oraController.setPreferenceValue(
        OraPreference.REPORTS_DECIMAL_FORMAT,
        this.decimalFormatCombobox.getSelectedItem());
    this.oraController.setPreferenceValue(
        OraPreference.REPORTS_ENABLE_JAVASCRIPT_CHARTS,
        this.enableJavaScriptChartsCheckbox.isSelected());
    this.oraController.setPreferenceValue(OraPreference.REPORTS_FOOTER_TEXT,
        this.footerTextArea.getText());
  }

  @Override
  protected JPanel createContentPanel()
  {
    final WindowUtils.VerticalBoxPanel panel =
        new WindowUtils.VerticalBoxPanel();

    panel.alignLeft("Choose how to display floating point numbers:");
    panel.strut(10);
    // Format and precision share one row, indented 25 from the explanatory label above it.
    panel.indentLeft(
        WindowUtils.alignLeft(panel,
            "Format:", 3, this.decimalFormatCombobox,
            5, "Precision:", this.decimalPrecisionSpinner),
        25);

    panel.strut(20);
    panel.alignLeft(this.enableJavaScriptChartsCheckbox);

    // The struts of 20 separate the number, chart, header and footer sections, while the struts of
    // 3 keep each text area close to its prompt.
    panel.strut(20);
    panel.alignLeft("<html>Enter any optional header text to appear at the " +
        "top of each report:");
    panel.strut(3);
    panel.alignLeft(this.headerTextArea);

    panel.strut(20);
    panel.alignLeft("<html>Enter any optional footer text to appear at the " +
        "bottom of each report:");
    panel.strut(3);
    panel.alignLeft(this.footerTextArea);

    return WindowUtils.createNorthPanel(panel);
  }
}
