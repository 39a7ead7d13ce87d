/*
 * Table model that binds JSON fields to nodesets, with one column each for the field, the nodeset
 * class and the nodeset ID.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.json;

@SuppressWarnings("serial")
public class NodesetBindingTableModel extends JsonTableModel {

    // Models the columns of the nodeset binding table
    public enum Column implements ITableColumn {
        JSON_FIELD ("JSON Field"),
        NODESET_TYPE("Nodeset Class"),
        NODESET_ID("Nodeset ID");


        public String toString() {
            return label;
        }
        String label;
        Column(String label) {
            this.label = label;
        }
        public String getId() {
            return this.name();
        }
        public int getIndex() {
            return this.ordinal();
        }
    }


    NodesetBindingTableModel() {
        super(Column.values());
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    @Override
    public void setValueAt(Object o, int row, int column) {
        super.setValueAt(o, row, column);
        // Choosing a nodeset class also fills in the nodeset ID with its name
        if (column == 1) {
            // Column 1 is the NODESET_TYPE ordinal and 2 is NODESET_ID. Writing through super
            // skips this override, so there is no second pass. A null class clears the ID;
            // otherwise the ID becomes the class's toString text.
            super.setValueAt(o == null ? null : o.toString(), row, 2);
        }
    }

}
