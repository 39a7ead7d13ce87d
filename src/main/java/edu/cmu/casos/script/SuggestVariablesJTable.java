package edu.cmu.casos.script;

import java.util.Vector;

import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * Custom JTable used by the suggest variables dialog.
 */
public class SuggestVariablesJTable extends JTable
{
	private static final Logger logger = Logger.getLogger(SuggestVariablesJTable.class);

	SuggestVariablesJTable(final Vector rowData, final Vector columnNames) {
		super(rowData, columnNames);
		initialize();
	}

	private void initialize()
	{
		setShowGrid(false);
	}

	/*
	 * this method makes it so check boxes can be created in the table.
	 */
	/* (non-Javadoc)
	 * @see javax.swing.JTable#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass(final int c)
	{
		// The column class comes from row 0, so Boolean values show as check boxes; with an empty
		// table this would fail, since there is no row 0.
		return getValueAt(0, c).getClass();
	}

	/*
	 * this method makes it so only the check box column and the suggested
	 * name column can be edited.
	 */
	/* (non-Javadoc)
	 * @see javax.swing.JTable#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(final int row, final int column)
	{
		// Editability depends only on the column, so every row's check box and suggested name can
		// be edited.
		for (int counter = 0; counter < SuggestVariables.EDITABLE_COLUMNS.length; counter++)
		{
			if (column == SuggestVariables.EDITABLE_COLUMNS[counter])
			{
				return true;
			}
		}
		return false;
	}
}
