/*
 * Backs the network table of the JSON import wizard. Each row pairs a source and a target nodeset
 * binding with an optional link value field, an optional link type field and a network ID. Rows
 * live in the inherited DefaultTableModel storage and are read back through typed getters. Setting
 * a source or target cell regenerates the network ID from the two nodesets.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.dataimport.json.JsonScript;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;

public class GraphTableModel extends JsonTableModel {

    /**
     * Column order matters here: getIndex returns the ordinal, which is the model column index
     * that every getter reads. toString supplies the header text.
     */
    public enum Column implements ITableColumn {
        SOURCE("Source Node ID Field"),
        TARGET("Target Node ID Field"),
        EDGE_VALUES("Link Value"),
        GRAPH_NAME("Network ID"),
        EDGE_TYPE("Link Type");

        private final String label;

        Column(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        @Override
        public String getId() {
            return name();
        }

        @Override
        public int getIndex() {
            return ordinal();
        }
    }


    GraphTableModel() {
        super(Column.values());
    }


    public JsonScript.NodesetBinding getSource(int row) {
        return (JsonScript.NodesetBinding) super.getValueAt(row, Column.SOURCE.getIndex());
    }

    public JsonScript.NodesetBinding getTarget(int row) {
        return (JsonScript.NodesetBinding) super.getValueAt(row, Column.TARGET.getIndex());
    }


    public String getId(int row) {
        return (String) super.getValueAt(row, Column.GRAPH_NAME.getIndex());
    }

    public JsonField getIdField(int row) {
        return (JsonField) super.getValueAt(row, Column.GRAPH_NAME.getIndex());
    }

    public JsonField getLinkWeights(int row) {
        Object linkWeights = super.getValueAt(row, Column.EDGE_VALUES.getIndex());
        // The "Select..." placeholder counts as no field chosen and yields null. Any other value
        // must be a JsonField, or the cast throws.
        return (JsonField) (linkWeights == "Select..." ? null : linkWeights);
    }

    public JsonField getLinkType(int row) {
        Object linkType = super.getValueAt(row, Column.EDGE_TYPE.getIndex());
        return (JsonField) (linkType == "Select..." ? null : linkType);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        super.setValueAt(value, row, column);
        // Only source and target edits trigger renaming. The nested setValueAt call from
        // setDefaultName writes to GRAPH_NAME, so it does not recurse.
        if (column == Column.SOURCE.ordinal() || column == Column.TARGET.ordinal()) {
            setDefaultName(row);
        }
    }

    private void setDefaultName(int row) {
        JsonScript.NodesetBinding source = getSource(row);
        JsonScript.NodesetBinding target = getTarget(row);
        // The ID is derived only once both endpoints are chosen. For example, after setting just
        // the source, the network ID cell keeps whatever it held before.
        if (source == null || target == null) return;

        String id = MetaMatrixUtils.createDefaultGraphId(source.nodesetInfo.id, target.nodesetInfo.id);
        setValueAt(id, row, Column.GRAPH_NAME.ordinal());
        // Stores the generated String in the network ID column, then refreshes the whole row.
        fireTableRowsUpdated(row, row);
    }


}
