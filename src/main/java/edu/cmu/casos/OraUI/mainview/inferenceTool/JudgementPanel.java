/*
 * Judgement tab of the inference control: a two-column table of node ID and judgement over the
 * shared judgement thesaurus, where Run hands the list to the control's judgement inference.
 */
package edu.cmu.casos.OraUI.mainview.inferenceTool;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.algo.InferredBeliefLinks;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;

public class JudgementPanel extends InferencePanel<JudgementThesaurus.Entry>
{
    public JudgementPanel(OraController oraController, BeliefInferenceControl parent)
    {
        super(oraController,parent,parent.getJudgementThesaurus());
    }

    /**
     * Runs from the InferencePanel constructor before this class's fields are set, and the table
     * exists once super.createControls returns. Column 1 gets a combo box of every JudgementNodeId
     * value, so edits there can only produce one of those enum values.
     */
    @Override public void createControls()
    {
        super.createControls();
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox(InferredBeliefLinks.JudgementNodeId.values())));
    }

    @Override
    public TableModel createTableModel(AbstractThesaurus<JudgementThesaurus.Entry> thesaurus)
    {
        return new TableModel(thesaurus);
    }

    @Override
    void inferBeliefs()
    {
        parent.runJudgement();
    }

    static class TableModel extends AbstractTableModel
    {
        AbstractThesaurus<JudgementThesaurus.Entry> thesaurus;

        TableModel(AbstractThesaurus<JudgementThesaurus.Entry> thesaurus)
        {
            this.thesaurus = thesaurus;
        }

        public String getColumnName(int col)
        {
            String s = "";
            if (col == 0) s = "Node ID";
            else if (col == 1) s = "Judgement";
            return s;
        }

        public int getRowCount()
        {
            return thesaurus.getSize();
        }

        public int getColumnCount()
        {
            return 2;
        }

        public Object getValueAt(int row, int col)
        {
            JudgementThesaurus.Entry e = thesaurus.getEntry(row);
            if (col == 0) return e.nodeId;
            if (col == 1) return e.judgement;
            return null;
        }

        public boolean isCellEditable(int row, int col)
        {
            return true;
        }

        public void setValueAt(Object value, int row, int col)
        {
            JudgementThesaurus.Entry e = thesaurus.getEntry(row);
            if (col == 0) e.nodeId = (String) value;
            // The cast holds because column 1's combo editor returns the chosen JudgementNodeId,
            // while column 0 uses the default text editor and returns a String.
            if (col == 1) e.judgement = (InferredBeliefLinks.JudgementNodeId) value;
            fireTableCellUpdated(row,col);
        }

        /**
         * Appends one blank entry at the end and announces just that row, unlike the panel's full
         * refresh.
         */
        public void addBlankRow()
        {
            int n = getRowCount();
            thesaurus.getEntryList().add(new JudgementThesaurus.Entry());
            fireTableRowsInserted(n,n);
        }
    }
}
