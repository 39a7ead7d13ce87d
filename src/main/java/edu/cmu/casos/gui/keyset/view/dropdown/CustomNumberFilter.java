/*
 * Lets the user build a two-part numeric condition: an operator and a number in each of two rows,
 * joined by exclusive And/Or radio buttons. initialize loads a stored NumberFilterValues into the
 * controls, or resets them when none is stored. getValues builds a new NumberFilterValues from the
 * current controls on each call. isEmpty is derived from getValues, so it reflects the field text
 * at the moment it is called.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Provides filtering options for Numerical types. Two filter rows are included, each
 * with a comparison operator and a value. The filter rows are combined with an
 * AND or OR Boolean operator.
 */
class CustomNumberFilter extends JPanel {

    private JComboBox<FilterFactory.NumberOperation> firstOperationComboBox = new JComboBox<FilterFactory.NumberOperation>(FilterFactory.NumberOperation.values());
    private NumberField firstNumberField = new NumberField();
    private JRadioButton andConnector = new JRadioButton("And", true);
    private JRadioButton orConnector = new JRadioButton("Or");
    private JComboBox<FilterFactory.NumberOperation> secondOperationComboBox = new JComboBox<FilterFactory.NumberOperation>(FilterFactory.NumberOperation.values());
    private NumberField secondNumberField = new NumberField();

    CustomNumberFilter() {
        setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));
        // Column 0 takes the operator combo at its preferred width and column 1 gives the rest to
        // the number field. The three rows are the first condition, the connectors and the second
        // condition.
        double[][] size = { { TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } };
        TableLayout layout = new TableLayout(size);
        layout.setHGap(1);
        setLayout(layout);
        add(firstOperationComboBox, "0, 0");
        add(firstNumberField, "1,0");

        Box boolConnectors = Box.createHorizontalBox();
        boolConnectors.add(andConnector);
        boolConnectors.add(orConnector);
        // The TableLayout constraint spans columns 0 to 1 of row 1, centered horizontally and
        // aligned to the top, so the radio buttons sit centered between the two conditions.
        add(boolConnectors, "0, 1, 1, 1, c, t");
        add(secondOperationComboBox, "0, 2");
        add(secondNumberField, "1, 2");

        WindowUtils.createButtonGroup(andConnector, orConnector);
    }

    /**
     * Forwards the flag to each child control so the whole filter is enabled or disabled at once.
     */
    public void setEnabled(boolean enabled) {
        firstOperationComboBox.setEnabled(enabled);
        firstNumberField.setEnabled(enabled);
        andConnector.setEnabled(enabled);
        orConnector.setEnabled(enabled);
        secondOperationComboBox.setEnabled(enabled);
        secondNumberField.setEnabled(enabled);
    }

    public void initialize(DropdownData value) {
        NumberFilterValues values = value.getCustomNumberFilterValues();
        if (values == null) {
            clear();
        } else {
            firstOperationComboBox.setSelectedItem(values.firstOperation);
            firstNumberField.setText(CasosNumberFormat.format(values.firstValue));
            andConnector.setSelected(values.connector == FilterFactory.Connector.AND);
            // Any connector other than AND, including null, selects Or.
            orConnector.setSelected(values.connector != FilterFactory.Connector.AND);
            secondOperationComboBox.setSelectedItem(values.secondOperation);
            secondNumberField.setText(CasosNumberFormat.format(values.secondValue));
        }
    }

    public boolean isValidState() {
        // TODO: validate both numbers
        return true;
    }

    public NumberFilterValues getValues() {
        NumberFilterValues values = new NumberFilterValues();
        values.firstOperation = (FilterFactory.NumberOperation) firstOperationComboBox.getSelectedItem();
        // The field text is converted with null as the fallback value, and isEmpty treats a null
        // value as an unfilled field.
        values.firstValue = CasosNumberFormat.floatValueElse(firstNumberField.getText(), null);
        values.secondValue = CasosNumberFormat.floatValueElse(secondNumberField.getText(), null);
        values.connector = andConnector.isSelected() ? FilterFactory.Connector.AND : FilterFactory.Connector.OR;
        values.secondOperation = (FilterFactory.NumberOperation) secondOperationComboBox.getSelectedItem();
        return values;
    }

    public void clear() {
        // Defaults are chosen by position in NumberOperation.values(), index 0 for the first row
        // and index 2 for the second, so reordering that enum changes them. The connector resets
        // to And.
        firstOperationComboBox.setSelectedIndex(0);
        firstNumberField.clear();
        andConnector.setSelected(true);
        orConnector.setSelected(false);
        secondOperationComboBox.setSelectedIndex(2);
        secondNumberField.clear();
    }

    /**
     * The operators and the connector are ignored here. With 5 in the first field and the second
     * field blank, the filter is not empty.
     */
    public boolean isEmpty() {
        // only an empty filter if both number fields are empty
        NumberFilterValues vals = getValues();
        return (vals.firstValue == null && vals.secondValue == null);
    }
}
