package edu.cmu.casos.ora.gui.mainview.inference;

import edu.cmu.casos.algorithms.InferredBeliefLinks;
import edu.cmu.casos.ora.gui.controller.OraController;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;

///////////////////////////////////////////////////////////////////////////
//
// Infers beliefs, plans, etc.
//
///////////////////////////////////////////////////////////////////////////

public class JudgementPanel extends InferencePanel<JudgementThesaurus.Entry>
{
	///////////////////////////////////////////////////////////////////////////
	// Constructor.

	public JudgementPanel(OraController oraController, BeliefInferenceControl parent)
	{
		// The panel edits the judgement thesaurus owned by the parent control, so changes here are
		// seen by the judgement run.
		super(oraController, parent, parent.getJudgementThesaurus());
	}

	///////////////////////////////////////////////////////////////////////////
	// Create the controls.

	@SuppressWarnings("unchecked")
	@Override
	public void createControls()
	{
		super.createControls();

		//
		// Use a combo box for the judgements.
		//
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(
			new JComboBox(InferredBeliefLinks.JudgementNodeId.values())));
	}

	///////////////////////////////////////////////////////////////////////////
	// Create a table model for the thesaurus.
	
	public TableModel createTableModel(AbstractThesaurus<JudgementThesaurus.Entry> thesaurus)
	{
		// This is the nested TableModel below, which also satisfies the javax TableModel return
		// type.
		return new JudgementPanel.TableModel(thesaurus);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Run the judgement inference.
	
	void inferBeliefs()
	{
		parent.runJudgement();
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Private classes.
	///////////////////////////////////////////////////////////////////////////
	// The belief judgement table model.

	static class TableModel extends AbstractTableModel
	{
		AbstractThesaurus<JudgementThesaurus.Entry> thesaurus;

		///////////////////////////////////////////////////////////////////////////
		// Constructor.

		TableModel(AbstractThesaurus<JudgementThesaurus.Entry> thesaurus)
		{
			this.thesaurus = thesaurus;
		}

		///////////////////////////////////////////////////////////////////////////
		// Get the belief inference column names.

		public String getColumnName(int col)
		{
			String name = "";

			// Columns other than 0 and 1 get an empty name.
			if(col == 0)
				name = "Node ID";
			else if(col == 1)
				name = "Judgement";

			return name;
		}

		///////////////////////////////////////////////////////////////////////////
		// The number of rows is the size of the thesaurus.
		///////////////////////////////////////////////////////////////////////////

		public int getRowCount()
		{
			// Rows map one to one onto thesaurus entries in list order.
			return thesaurus.getSize();
		}

		///////////////////////////////////////////////////////////////////////////
		// The number of columns: node ID and judgement.

		public int getColumnCount()
		{
			return 2;
		}

		///////////////////////////////////////////////////////////////////////////
		// The value for a particular row and column.

		public Object getValueAt(int row, int col)
		{
			//
			// Put the value we're looking for here.
			//
			Object value = null;

			//
			// Get the entry.
			//
			JudgementThesaurus.Entry entry = thesaurus.getEntry(row);

			//
			// Get the right judgement value.
			//
			if(col == 0)
				value = entry.nodeId;
			else if(col == 1)
				value = entry.judgement;

			return value;
		}

		///////////////////////////////////////////////////////////////////////////
		// Are the cells editable.

		public boolean isCellEditable(int row, int col)
		{
			//
			// All cells are editable.
			//
			return true;
		}

		///////////////////////////////////////////////////////////////////////////
		// Set the value at a certain row/column.

		public void setValueAt(Object value, int row, int col)
		{
			//
			// Get the row's entry.
			//
			JudgementThesaurus.Entry entry = thesaurus.getEntry(row);

			//
			// Set the right judgement value.
			//
			if(col == 0)
				entry.nodeId = (String) value;
			// Values for columns other than 0 and 1 are ignored, but the update event still fires.
			if(col == 1)
				entry.judgement = (InferredBeliefLinks.JudgementNodeId) value;

			//
			// Make sure the table gets updated.
			//
			fireTableCellUpdated(row, col);
		}

		///////////////////////////////////////////////////////////////////////////
		// Add a blank row.

		public void addBlankRow()
		{
			//
			// Remember the current row count.
			//
			int rowCount = getRowCount();
			// Unlike addBlankEntry, this appends the new entry at the end, matching the inserted
			// row index rowCount.
			JudgementThesaurus.Entry entry =
				new JudgementThesaurus.Entry();

			//
			// Add to the thesaurus.
			//
			thesaurus.
				getEntryList().add(entry);

			//
			// Notify the JTable that a row was added.
			//
			fireTableRowsInserted(rowCount, rowCount);
		}
	}
}
