/*
 * Gives the shared InferencePanel the enhancement thesaurus held by the parent control, plus an
 * editable three-column table over its entries. Inferring delegates to the parent's
 * runEnhancement, which reads the same entry objects that the table edits.
 */
package edu.cmu.casos.ora.gui.mainview.inference;

import edu.cmu.casos.ora.gui.controller.OraController;

import javax.swing.table.AbstractTableModel;

public class EnhancementPanel extends InferencePanel<EnhancementThesaurus.Entry>
{
    public EnhancementPanel(OraController oraController, BeliefInferenceControl parent)
    {
        super(oraController, parent, parent.getEnhancementThesaurus());
    }

    public TableModel createTableModel(AbstractThesaurus<EnhancementThesaurus.Entry> thesaurus)
    {
        return new TableModel(thesaurus);
    }

    void inferBeliefs()
    {
        parent.runEnhancement();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // TABLE MODEL


    static class TableModel extends AbstractTableModel
    {
        /**
         * Rows are read live from this thesaurus, so the row count follows its current size.
         */
        AbstractThesaurus<EnhancementThesaurus.Entry> thesaurus;

        TableModel(AbstractThesaurus<EnhancementThesaurus.Entry> thesaurus)
        {
            this.thesaurus = thesaurus;
        }

        /**
         * Columns 0, 1 and 2 map to the entry's source id, target id and connector; any other
         * index gets an empty name and a null value.
         */
        public String getColumnName(int col)
        {
            String colName = "";
            if (col == 0) colName = "Source Node ID";
            else if (col == 1) colName = "Target Node ID";
            else if (col == 2) colName = "Connector";

            return colName;
        }

        public int getRowCount()
        {
            return thesaurus.getSize();
        }

        public int getColumnCount()
        {
            return 3;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            EnhancementThesaurus.Entry e = thesaurus.getEntry(rowIndex);

            if (columnIndex == 0) return e.sourceNodeId;
            else if (columnIndex == 1) return e.targetNodeId;
            else if (columnIndex == 2) return e.connector;
            else return null;
        }


        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return true;
        }


        /**
         * Writes straight into the thesaurus entry, so the edit is what runEnhancement later sees.
         * The value is cast to String, and any other type throws ClassCastException.
         */
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            EnhancementThesaurus.Entry header = thesaurus.getEntry(rowIndex);

            if (columnIndex == 0) header.sourceNodeId = (String) value;
            if (columnIndex == 1) header.targetNodeId = (String) value;
            if (columnIndex == 2) header.connector = (String) value;

            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
