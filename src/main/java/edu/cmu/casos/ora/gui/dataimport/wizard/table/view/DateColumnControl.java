/*
 * Panel for choosing whether the imported table has a date column, which header names it, its date
 * format, and whether parsing creates deltas or keyframes. The enable check box drives the rest:
 * its change listener enables or disables the combo box, the date type selector and the deltas box
 * together, and all three start disabled. getDateColumnName and validateState act on the date
 * settings only while the box is checked.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view;

import edu.cmu.casos.dataimport.DateType;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.gui.controls.date.DateTypeSelector;
import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DateColumnControl extends WindowUtils.VerticalBoxPanel implements IDateControl {
    private final JCheckBox enableCheckBox;
    private final JComboBox<String> dateColumnComboBox;
    private final DateTypeSelector dateTypeSelector;
    private final JCheckBox createDeltasControl;

    public DateColumnControl() {
        enableCheckBox = new JCheckBox("Dynamic meta-network date column:", false);
        dateColumnComboBox = new JComboBox<>();
        dateTypeSelector = DateTypeSelector.createHorizontal();
        createDeltasControl = new JCheckBox("Create deltas", false);
        createDeltasControl.setToolTipText("<html>Check to create deltas, or un-check to create keyframes when parsing.<br>" +
                "This changes only the representation of the result.");

        initializeControls();
        layoutControls();
    }

    public void setHeaderListModel(HeaderListModel model) {
        // Removing all items drops the selection, so the earlier item is saved first and selected
        // again once the new header names are in place.
        Object header = dateColumnComboBox.getSelectedItem();
        dateColumnComboBox.removeAllItems();

        for (Header h : model.getHeaderList()) {
            dateColumnComboBox.addItem(h.getName());
        }

        dateColumnComboBox.setSelectedItem(header);
    }

    private void initializeControls() {
        // A ChangeListener on a check box also fires on hover and press, but enableControls only
        // copies the current selected state, so repeated calls are harmless.
        enableCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                enableControls(enableCheckBox.isSelected());
            }
        });
    }

    private void layoutControls() {
        alignLeft(enableCheckBox, dateColumnComboBox, "which has", dateTypeSelector);
        alignLeft(createDeltasControl);
        // Matches the check box's initial unchecked state.
        enableControls(false);
    }

    private void enableControls(boolean e) {
        dateColumnComboBox.setEnabled(e);
        dateTypeSelector.setEnabled(e);
        createDeltasControl.setEnabled(e);
    }

    public boolean isDateSelected() {
        return enableCheckBox.isSelected();
    }

    public void setDateSelected(boolean selected) {
        // Changing the selection fires the change listener, so the dependent controls follow.
        enableCheckBox.setSelected(selected);
    }

    public String getDateColumnName() {
        // Returns null while the date column is disabled, whatever the combo box shows.
        return (isDateSelected()) ? (String) dateColumnComboBox.getSelectedItem() : null;
    }

    public void setHeader(int index) {
        // The index must lie between -1 and the item count minus 1; -1 clears the selection.
        dateColumnComboBox.setSelectedIndex(index);
    }

    public String getDateFormatString() {
        return dateTypeSelector.getDateFormatString();
    }

    public void setDateFormatString(String s) {
        dateTypeSelector.setDateFormatString(s);
    }

    public DateType getDateType() {
        return dateTypeSelector.getDateType();
    }

    public boolean isCreateDeltas() {
        return createDeltasControl.isSelected();
    }

    public boolean validateState() {
        // When the date column is off there is nothing to check, so the state passes.
        return (isDateSelected()) ? dateTypeSelector.validateState(this) : true;
    }
}
