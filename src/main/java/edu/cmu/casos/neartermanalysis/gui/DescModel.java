/*
 * Table model that lists simulation cases, one row per case, with the case detail, its background
 * and a Select checkbox. The checkbox is bound to a boolean array shared with the caller. Ticking
 * a box writes into that array, asks the line chart to redraw, and then notifies the table.
 */
package edu.cmu.casos.neartermanalysis.gui;

import edu.cmu.casos.neartermanalysis.core.SimulationCase;

import javax.swing.table.AbstractTableModel;

public class DescModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	
	private String[] columnNames = {"Isolation Info.","Isolation Background","Select"};
	private SimulationCase[] cases;
	private boolean[] selection;
	private ResultLineDialog lineChart;
	
	public DescModel(ResultLineDialog lineChart, SimulationCase[] cases, boolean[] selection)
	{
		this.lineChart = lineChart;
		this.cases = cases;
		// Kept as the caller's array, not copied, so edits here are seen by every holder of it.
		this.selection = selection;
	}
	public int getColumnCount() {
		return columnNames.length;
	}
	public int getRowCount() {
		return cases.length;
	}
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	/**
	 * Any column past 2 returns a placeholder string.
	 */
	public Object getValueAt(int row, int column) {
		if(column == 0)
			return cases[row].caseDetail;
		else if(column == 1)
			return cases[row].caseBackground;
		else if(column == 2)
			return new Boolean(selection[row]);
		else
			return "~~~";
	}
	
	public Class  getColumnClass(int column) {
		if(column == 0)
			return (new String()).getClass();
		else if(column == 1)
			return (new String()).getClass();
		else if(column == 2)
			return (new Boolean(false)).getClass();
		else
			return (new String()).getClass();
	}

	// * only the first column is not editable
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if(columnIndex<1)
			return false;
		return true;
	}
	
	// * jtable update
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// Edits to columns 0 and 1 are dropped; only the Select column changes state.
		if( columnIndex < 2)
			return;
		
		selection[rowIndex] = ((Boolean)aValue).booleanValue();
		// The chart is redrawn from the updated selection before the table hears of the change.
		lineChart .drawChart();
		
		fireTableCellUpdated(rowIndex,columnIndex);
	}
}
