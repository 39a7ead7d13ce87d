/*
 * Shows and edits five report formatting preferences: header text, footer text, decimal precision,
 * decimal format and whether Flash charts are enabled. The constructor builds the controls first,
 * because createContentPanel only arranges existing fields. load copies each preference from the
 * controller into its control, and save writes each control's value back under the same key. apply
 * does nothing beyond save, so both write straight to the controller.
 */
package edu.cmu.casos.OraUI.preferences.reports;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.preferences.PreferencesPage;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

/**
 * The panel used to edit report formatting options.
 *
 */
public class ReportFormattingPanel extends PreferencesPage {
	/**
	 * The single source and target of every preference this panel reads or writes.
	 */
	private final OraController oraController;

	private JTextArea headerTextArea;
	private JSpinner decimalPrecisionSpinner;
	private JComboBox<String> decimalFormatCombobox;
	private JCheckBox enableFlashChartsCheckbox;
	private JTextArea footerTextArea;

	/**
	 * Constructor.
	 * @param oraController the ora controller
	 */
	public ReportFormattingPanel(OraController oraController) {
		this.oraController = oraController;
		setTitle("Report Formatting");
		setDescription("Select the options for report formatting.");
		createControls();
	}

	private void createControls() {
		headerTextArea = new JTextArea(3, 80);
		headerTextArea.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		decimalPrecisionSpinner = new JSpinner();
		// Starts at 4 decimal places, is limited to 0 through 6, and moves one place per step; the
		// value is an Integer.
		decimalPrecisionSpinner.setModel(new SpinnerNumberModel(4, 0, 6, 1));
		decimalPrecisionSpinner.setToolTipText(
			"<html>Specify the number of decimal places to use<br>" +
			"when printing decimal numbers in the reports.");

		decimalFormatCombobox = new JComboBox<String>();
		// These two strings are the only choices, so a stored format is shown only if it equals
		// one of them; the non-editable combobox keeps its current selection for any other value.
		decimalFormatCombobox.addItem("Fixed");
		decimalFormatCombobox.addItem("Scientific");
		decimalFormatCombobox.setToolTipText(OraConstants.Preference.REPORTS_DECIMAL_FORMAT.getDescription());
		enableFlashChartsCheckbox = new JCheckBox("Enable Flash (animated) charts", false);
		enableFlashChartsCheckbox.setToolTipText(
			"<html>Click to enable animated charts in the<br>" +
			"reports by using Flash components.<br>" +
			"Flash is enabled on most browsers.");
		
		footerTextArea = new JTextArea(3, 80);
		footerTextArea.setBorder(BorderFactory.createLineBorder(Color.black, 1));
	}

	@Override
	public void load() {
		// set values for controls
		headerTextArea.setText((String)oraController.getPreferenceValue(OraConstants.Preference.REPORTS_HEADER_TEXT));
		// The stored precision must be an Integer, or this cast throws ClassCastException.
		decimalPrecisionSpinner.setValue((Integer)oraController.getPreferenceValue(OraConstants.Preference.REPORTS_PRECISION));
		decimalFormatCombobox.setSelectedItem(oraController.getPreferenceValue(OraConstants.Preference.REPORTS_DECIMAL_FORMAT));
		// The stored value is unboxed to boolean, so a missing (null) preference throws
		// NullPointerException here.
		enableFlashChartsCheckbox.setSelected((Boolean)oraController.getPreferenceValue(OraConstants.Preference.REPORTS_ENABLE_FLASH_CHARTS));
		footerTextArea.setText((String)oraController.getPreferenceValue(OraConstants.Preference.REPORTS_FOOTER_TEXT));
	}

	@Override
	public void apply() {
		save();
	}

	@Override
	public void save() {
		// save values for controls
		oraController.setPreferenceValue(OraConstants.Preference.REPORTS_HEADER_TEXT, headerTextArea.getText());
		// The spinner's Integer is stored as-is, which matches the Integer cast in load.
		oraController.setPreferenceValue(OraConstants.Preference.REPORTS_PRECISION, decimalPrecisionSpinner.getValue());
		// Stores the selected string, one of the two choices added in createControls.
		oraController.setPreferenceValue(OraConstants.Preference.REPORTS_DECIMAL_FORMAT, decimalFormatCombobox.getSelectedItem());
		oraController.setPreferenceValue(OraConstants.Preference.REPORTS_ENABLE_FLASH_CHARTS, enableFlashChartsCheckbox.isSelected());
		oraController.setPreferenceValue(OraConstants.Preference.REPORTS_FOOTER_TEXT, footerTextArea.getText());
	}

	@Override
	protected JPanel createContentPanel() {
		// lay out controls
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("Choose how to display floating point numbers:");
		panel.strut(10);
		// Puts the format combobox and the precision spinner on one row, indented 25 under the
		// heading.
		panel.indentLeft(WindowUtils.alignLeft(panel,
			"Format:", 3, decimalFormatCombobox, 5,
			"Precision:", decimalPrecisionSpinner), 25);

		panel.strut(20);
		panel.alignLeft(enableFlashChartsCheckbox);

		panel.strut(20);
		panel.alignLeft("<html>Enter any optional header text to appear at the top of each report:");
		panel.strut(3);
		panel.alignLeft(headerTextArea);

		panel.strut(20);
		panel.alignLeft("<html>Enter any optional footer text to appear at the bottom of each report:");
		panel.strut(3);
		panel.alignLeft(footerTextArea);

		return WindowUtils.createNorthPanel(panel);
	}
}
