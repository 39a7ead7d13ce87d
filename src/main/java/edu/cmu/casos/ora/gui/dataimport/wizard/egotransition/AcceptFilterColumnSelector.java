/*
 * Lets the user choose one file column and type the value a line must hold in it for that line to
 * be used. Callers call create to build the column list and text field, then initialize to fill
 * the list from the file's headers. They read the choice back through the two getters.
 * validateControlState must pass before the choice is read, and it shows an error dialog for the
 * first missing part.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.egotransition;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.ora.gui.dataimport.wizard.trails.HeaderComboBox;

import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Selects a column and the value a file line must hold in it to be used.
 */
public class AcceptFilterColumnSelector extends JPanel {
    private HeaderComboBox columnSelector;
    private JTextField valueField;

    /**
     * Components sit left-aligned, 3 pixels apart, with no vertical gap, so the row reads "column
     * = value".
     */
    public AcceptFilterColumnSelector() {
        super(new FlowLayout(FlowLayout.LEFT, 3, 0));
    }

    /**
     * Must run before any other method here, because both fields stay null until it does.
     */
    public void create() {
        columnSelector = new HeaderComboBox();
        valueField = new JTextField(12);
        add(columnSelector);
        add(new JLabel("="));
        add(valueField);
    }

    /**
     * The column list comes from the header list model's current headers, so this is called again
     * when the headers change.
     */
    public void initialize(HeaderListModel headerListModel) {
        columnSelector.populateWithSelect(headerListModel.getHeaderList());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The panel is set first and then each child, so the combo box and text field follow the
        // panel's state.
        super.setEnabled(enabled);
        columnSelector.setEnabled(enabled);
        valueField.setEnabled(enabled);
    }

    public Header getSelectedHeader() {
        return columnSelector.getSelectedHeader();
    }

    public String getSelectedColumnValue() {
        return valueField.getText();
    }

    /**
     * The column is checked before the value, and the value is only tested for being empty, so a
     * single space passes.
     */
    public boolean validateControlState(Window window) {
        if (!columnSelector.validateControlState(window, "Please select the column to filter lines by.", "No Column Selected")) {
            return false;
        }
        if (getSelectedColumnValue().isEmpty()) {
            JOptionPane.showMessageDialog(window, "Please enter the column value of the lines to use.", "No Value Entered", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
