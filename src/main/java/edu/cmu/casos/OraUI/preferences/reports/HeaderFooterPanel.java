/*
 * A Swing preferences page that edits four report settings through the controller: header text,
 * decimal precision, the Flash chart toggle and footer text. The constructor builds the controls
 * and then lays them out. load copies each preference value into its control, and save writes the
 * control values back. apply does nothing, so edits stay only in the controls until save runs.
 */
package edu.cmu.casos.OraUI.preferences.reports;

import edu.cmu.casos.OraUI.OraConstants.Preference;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.preferences.IPreferencesPanel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class HeaderFooterPanel extends JPanel implements IPreferencesPanel {
    private final OraController oraController;
    private JTextArea headerTextArea;
    private LabeledSpinnerComponent decimalPrecisionSpinner;
    private JCheckBox enableFlashChartsCheckbox;
    private JTextArea footerTextArea;

    public HeaderFooterPanel(OraController oraController) {
        this.oraController = oraController;
        // createControls must run before layoutControls, because layout adds the fields it
        // creates; in the other order, null components would be added.
        createControls();
        layoutControls();
    }

    private void createControls() {
        headerTextArea = new JTextArea(3, 80);
        headerTextArea.setBorder(BorderFactory.createLineBorder(Color.black, 1));

        decimalPrecisionSpinner = new LabeledSpinnerComponent("Decimal precision:");
        // The spinner starts at 4, and the range is 0 to 6 in steps of 1. The value read in load
        // replaces this starting 4.
        SpinnerNumberModel model = new SpinnerNumberModel(4,0,6,1);
        decimalPrecisionSpinner.setModel(model);
        decimalPrecisionSpinner.setToolTipText("<html>Specify the number of decimal places to use<br>when printing decimal numbers in the reports.");

        enableFlashChartsCheckbox = new JCheckBox("Enable Flash (animated) charts", false);
        enableFlashChartsCheckbox.setToolTipText("<html>Click to enable animated charts in the<br>reports by using Flash components.<br>Flash is enabled on most browsers.");

        footerTextArea = new JTextArea(3, 80);
        footerTextArea.setBorder(BorderFactory.createLineBorder(Color.black, 1));
    }
    /**
     * Gets the component to be displayed in the window.
     *
     * @return the component.
     */
    public JComponent getComponent() {
        return this;
    }

    /**
     * Loads the settings into the components on the panel.
     */
    public void load() {
        // Each cast requires the stored preference to be the matching type (String, Integer or
        // Boolean); any other type throws ClassCastException here.
        headerTextArea.setText( (String) oraController.getPreferenceValue(Preference.REPORTS_HEADER_TEXT));
        decimalPrecisionSpinner.setValue( (Integer) oraController.getPreferenceValue(Preference.REPORTS_PRECISION));
        enableFlashChartsCheckbox.setSelected( (Boolean) oraController.getPreferenceValue(Preference.REPORTS_ENABLE_FLASH_CHARTS));
        footerTextArea.setText( (String) oraController.getPreferenceValue(Preference.REPORTS_FOOTER_TEXT));
    }

    /**
     * Applies the settings; this panel has nothing to apply.
     */
    public void apply() {

    }

    /**
     * Saves the settings from the components on the panel.
     */
    public void save() {
        oraController.setPreferenceValue(Preference.REPORTS_HEADER_TEXT, headerTextArea.getText());
        // The spinner value is stored as returned. load casts it back to Integer, so whatever this
        // stores must read back as an Integer.
        oraController.setPreferenceValue(Preference.REPORTS_PRECISION, decimalPrecisionSpinner.getValue());
        oraController.setPreferenceValue(Preference.REPORTS_ENABLE_FLASH_CHARTS, enableFlashChartsCheckbox.isSelected());
        oraController.setPreferenceValue(Preference.REPORTS_FOOTER_TEXT, footerTextArea.getText());
    }

    private void layoutControls() {
        setLayout(new BorderLayout());
        setBorder( new EmptyBorder(10,10,10,10));

        // All controls stack in one vertical box. Gaps of 3 pixels tie each label to its text
        // area, and gaps of 20 pixels separate the groups.
        Box box = Box.createVerticalBox();

        // Add header
        box.add( WindowUtils.alignLeft("<html>Enter any optional header text to appear at the top of each report:"));
        box.add( Box.createVerticalStrut(3));
        box.add( WindowUtils.alignLeft(headerTextArea));
        box.add( Box.createVerticalStrut(20));
        box.add( WindowUtils.alignLeft(decimalPrecisionSpinner));
        box.add( Box.createVerticalStrut(20));
        box.add( WindowUtils.alignLeft(enableFlashChartsCheckbox));
        box.add( Box.createVerticalStrut(20));
        box.add( WindowUtils.alignLeft("<html>Enter any optional footer text to appear at the bottom of each report:"));
        box.add( Box.createVerticalStrut(3));
        box.add( WindowUtils.alignLeft(footerTextArea));

        // BorderLayout.NORTH gives the box its preferred height, so the controls stay packed at
        // the top instead of stretching to fill the panel.
        this.add(box, BorderLayout.NORTH);

    }
}
