package edu.cmu.casos.editors;

import java.awt.Color;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a delimited grid of ColumnRows: column 0 shows each row's selection flag and the
 * columns after it the row's cells, in the colors and with the tool tips a compare gave them.
 */
public class ColumnTableModel extends AbstractTableModel {
	private List<String> columnNames;
	private List<ColumnRow> rows;

	/** columnNames names the cells of the rows; the selection column is put before them. */
	public ColumnTableModel(List<String> columnNames, List<ColumnRow> rows) {
		this.columnNames = columnNames;
		this.rows = rows;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columnNames.size() + 1;
	}

	public String getColumnName(int col) {
		// Column 0 is the selection column, so table column col shows name col - 1.
		return col == 0 ? "Select" : columnNames.get(col - 1);
	}

	public Object getValueAt(int row, int col) {
		// The row cells start at table column 1, so column 3 reads cell 2.
		return col == 0 ? rows.get(row).isSelected() : rows.get(row).getColumnValue(col - 1);
	}

	/** The color of cell index of the row (index 0 is the first cell, in table column 1). */
	public Color getColorAt(int row, int index) {
		return rows.get(row).getColorValue(index);
	}

	/** The tool tip of the cell in table column col. */
	public String getToolTipAt(int row, int col) {
		// Unlike getColorAt, col counts the selection column, so table column 1 is cell 0.
		return rows.get(row).getToolTip(col - 1);
	}
}
