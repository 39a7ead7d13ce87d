/*
 * Table model for the network panel that keeps the derived IDs in step. Choosing a nodeset class
 * fills the nodeset ID with the class name. It also fills the network ID with the respondent
 * nodeset id and the class joined by " x ". Editing the nodeset ID rebuilds the network ID.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.surveymonkey;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.surveymonkey.ResponseValueType;
import edu.cmu.casos.metamatrix.NodesetType;

import javax.swing.table.DefaultTableModel;

public class NetworkTableModel extends DefaultTableModel {
    private final ISurveyMonkeyController controller;

    NetworkTableModel(ISurveyMonkeyController controller) {
        this.controller = controller;
        setColumnIdentifiers(Column.values());
    }

    /**
     * Rows whose class cell still holds the placeholder are skipped by validation and populate.
     */
    public boolean isSelected(int row) {
        return getValueAt(row, Column.NODESET_TYPE.ordinal()) != "Select...";
    }

    public ResponseValueType getResponseValueType(int row) {
        return (ResponseValueType) super.getValueAt(row, Column.RESPONSE_TYPE.ordinal());
    }

    public NodesetType getNodesetType(int row) {
        return (NodesetType) super.getValueAt(row, Column.NODESET_TYPE.ordinal());
    }

    public String getNodesetId(int row) {
        return (String) super.getValueAt(row, Column.NODESET_ID.ordinal());
    }

    public String getNetworkId(int row) {
        return (String) super.getValueAt(row, Column.NETWORK_ID.ordinal());
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column != Column.QUESTION.ordinal();
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // The edited value is stored first. The derived cells are then written through
        // super.setValueAt, so those writes do not re-enter the derivation below.
        super.setValueAt(aValue, row, column);
        if (column == Column.NODESET_TYPE.ordinal()) {
            String id = null;
            String networkId = null;
            // Example: a respondent id of "agent" and the class "Resource" give the nodeset ID
            // "Resource" and the network ID "agent x Resource". Setting the class back to
            // "Select..." clears both IDs to null.
            if (aValue != "Select...") {
                id = aValue.toString();
                networkId = controller.getRespondentNodesetInfo().id + " x " + aValue.toString();
            }
            super.setValueAt(id, row, Column.NODESET_ID.ordinal());
            super.setValueAt(networkId, row, Column.NETWORK_ID.ordinal());
        }

        if (column == Column.NODESET_ID.ordinal()) {
            String networkId = null;
            // An empty or null nodeset ID clears the network ID rather than building one without a
            // target name.
            if (!StringUtils.isEmpty((String) aValue)) {
                networkId = controller.getRespondentNodesetInfo().id + " x " + aValue.toString();
            }
            super.setValueAt(networkId, row, Column.NETWORK_ID.ordinal());
        }
    }

    /**
     * Declaration order fixes the model column indices used through ordinal().
     */
    public enum Column {
        QUESTION("Question"),
        RESPONSE_TYPE("Response values"),
        NODESET_TYPE("Nodeset Class"),
        NODESET_ID("Nodeset ID"),
        NETWORK_ID("Network ID");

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
