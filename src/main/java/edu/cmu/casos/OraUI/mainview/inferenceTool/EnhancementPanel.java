/*
 * Enhancement tab of the inference control: a three-column table over the shared enhancement
 * thesaurus, where Run hands the list to the control's enhancement inference.
 */
package edu.cmu.casos.OraUI.mainview.inferenceTool;

import edu.cmu.casos.OraUI.controller.OraController;

import javax.swing.table.AbstractTableModel;

public class EnhancementPanel extends InferencePanel<EnhancementThesaurus.Entry>
{
    public EnhancementPanel(OraController oraController, BeliefInferenceControl parent)
    {
        super(oraController,parent,parent.getEnhancementThesaurus());
    }

    @Override
    public TableModel createTableModel(AbstractThesaurus<EnhancementThesaurus.Entry> thesaurus)
    {
        return new TableModel(thesaurus);
    }

    @Override
    void inferBeliefs()
    {
        parent.runEnhancement();
    }

    /**
     * Maps each thesaurus entry to one row, with columns 0, 1 and 2 being source node, target node
     * and connector; the row index passed in is a model index, which is the entry's list position.
     */
    static class TableModel extends AbstractTableModel
    {
        AbstractThesaurus<EnhancementThesaurus.Entry> thesaurus;

        TableModel(AbstractThesaurus<EnhancementThesaurus.Entry> thesaurus)
        {
            this.thesaurus = thesaurus;
        }

        public String getColumnName(int col)
        {
            String s = "";
            if (col == 0) s = "Source Node";
            else if (col == 1) s = "Target Node";
            else if (col == 2) s = "Connector";
            return s;
        }

        public int getRowCount()
        {
            return thesaurus.getSize();
        }

        public int getColumnCount()
        {
            return 3;
        }

        public Object getValueAt(int row, int col)
        {
            EnhancementThesaurus.Entry e = thesaurus.getEntry(row);
            if (col == 0) return e.sourceNodeId;
            if (col == 1) return e.targetNodeId;
            if (col == 2) return e.connector;
            // Column indexes past 2 yield null.
            return null;
        }

        public boolean isCellEditable(int row, int col)
        {
            return true;
        }

        /**
         * Values arrive as Strings because every column uses the table's default JTextField
         * editor; firing the cell update redraws the edited cell after the entry has been changed
         * in place.
         */
        public void setValueAt(Object value, int row, int col)
        {
            EnhancementThesaurus.Entry e = thesaurus.getEntry(row);
            if (col == 0) e.sourceNodeId = (String) value;
            if (col == 1) e.targetNodeId = (String) value;
            if (col == 2) e.connector = (String) value;
            fireTableCellUpdated(row,col);
        }
    }
}
