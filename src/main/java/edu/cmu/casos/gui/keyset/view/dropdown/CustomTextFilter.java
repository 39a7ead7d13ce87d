/*
 * Offers a string match for text columns: a match-operation selector beside a search field, with a
 * tooltip explaining the * and ? wildcards. Its state is loaded from DropdownData and read back
 * unchanged. An empty search string counts as no filter.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import edu.cmu.casos.gui.keyset.filter.FilterFactory;

import info.clearthought.layout.TableLayout;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel that provides filtering options when the column value is a String.
 */
class CustomTextFilter extends JPanel {

    private JTextField textField = new JTextField();
    private JComboBox<FilterFactory.MatchOperation> matchOperationSelector = new JComboBox<FilterFactory.MatchOperation>(FilterFactory.MatchOperation.values());

    CustomTextFilter() {
        // Initialize the JComponents within the panel
        double[][] size = { { TableLayout.PREFERRED, 2, TableLayout.FILL }, { TableLayout.PREFERRED } };
        // The fixed 2-pixel middle column puts a small gap between the selector and the text
        // field, and the field fills the remaining width.
        setLayout(new TableLayout(size));
        add(matchOperationSelector, "0, 0");
        add(textField, "2, 0");

        setToolTipText("<html>Create a search string using wildcards:<br> (*) designates any sequence of characters<br>(?) designates a single character");
    }

    public void setEnabled(boolean enabled) {
        textField.setEnabled(enabled);
        matchOperationSelector.setEnabled(enabled);
    }

    /**
     * Restores both the stored search string and the stored match operation, so reopening the
     * popup shows the last committed text filter.
     */
    public void initialize(DropdownData value) {
        textField.setText(value.getCustomTextFilterString());
        matchOperationSelector.setSelectedItem(value.getCustomTextFilterMatch());
    }

    /**
     * When the search string is empty this shows a modal error dialog before returning false, so
     * it should only be called from a user action.
     */
    public boolean isValidState() {
        if (getSearchString().isEmpty()) {
            //TODO: set focus to textField
            JOptionPane.showMessageDialog(this, "Please enter a search string.", "No Search String", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Only the text is reset, and the chosen match operation stays as it is. isEmpty is true after
     * this call.
     */
    public void clear() {
        textField.setText("");
    }

    public String getSearchString() {
        return textField.getText();
    }

    public FilterFactory.MatchOperation getMatchOperation() {
        return (FilterFactory.MatchOperation) matchOperationSelector.getSelectedItem();
    }

    public boolean isEmpty() {
        return getSearchString().isEmpty();
    }
}
