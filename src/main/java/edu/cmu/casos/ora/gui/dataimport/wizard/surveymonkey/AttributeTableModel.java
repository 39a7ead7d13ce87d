/*
 * Table model for the attribute panel, with columns taken from the Column enum. A row counts as
 * selected when its type cell is not "Select...", and the question column is read-only.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.surveymonkey;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import javax.swing.table.DefaultTableModel;

public class AttributeTableModel extends DefaultTableModel {

    AttributeTableModel() {
        setColumnIdentifiers(Column.values());
    }

    public boolean isSelected(int row) {
        return getValueAt(row, Column.ATTRIBUTE_TYPE.ordinal()) != "Select...";
    }

    public IPropertyIdentity.Type getValueType(int row) {
        return (IPropertyIdentity.Type) super.getValueAt(row, Column.ATTRIBUTE_TYPE.ordinal());
    }

    public String getId(int row) {
        return (String) super.getValueAt(row, Column.ATTRIBUTE_NAME.ordinal());
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column != Column.QUESTION.ordinal();
    }

    /**
     * Setting the type back to "Select..." also clears the ID, so an unselected row keeps no
     * leftover name. The nested call targets another column, so it does not recurse further.
     */
    @Override
    public void setValueAt(Object aValue, int row, int column) {
        super.setValueAt(aValue, row, column);
        if (column == Column.ATTRIBUTE_TYPE.ordinal()  && aValue == "Select...") {
            setValueAt(null, row, Column.ATTRIBUTE_NAME.ordinal());
        }
    }

    /**
     * Declaration order fixes the model column indices read through ordinal(), and toString
     * supplies the header text.
     */
    public enum Column {
        QUESTION("Question"),
        ATTRIBUTE_TYPE("Attribute Type"),
        ATTRIBUTE_NAME("Attribute ID");

        private final String label;

        Column(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }


    }
}
