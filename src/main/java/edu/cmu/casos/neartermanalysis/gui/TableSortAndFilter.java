/*
 * Keeps a list of model row indices that updateRows rebuilds by filtering and then sorting, and
 * maps each view row through that list to the wrapped model for reads, edits and editability. The
 * list is rebuilt on every change the model reports, on each filter change and on each header
 * click.
 */
package edu.cmu.casos.neartermanalysis.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another table model whose value in the filter column contains the filter word,
 * sorted by the column whose header was clicked last (a shift-click sorts descending).
 */
public class TableSortAndFilter extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final TableModel model;
	/**
	 * View row i shows model row rows.get(i); the list is always replaced whole, never changed in
	 * place.
	 */
	private List<Integer> rows = new ArrayList<Integer>();
	private String filterWord = "";
	private int filterColumn;
	/**
	 * -1 leaves rows in model order until a header is clicked.
	 */
	private int sortColumn = -1;
	private boolean ascending = true;

	public TableSortAndFilter(TableModel model) {
		this.model = model;
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Rebuilding before firing keeps the row indices in range of the model's new row
				// count.
				updateRows();
				fireTableDataChanged();
			}
		});
		updateRows();
	}

	/**
	 * Keeps the rows whose value in the column contains the word, ignoring case; an empty word
	 * keeps every row.
	 */
	public void setFilterWord(String word, int column) {
		filterWord = word == null ? "" : word.toLowerCase();
		filterColumn = column;
		updateRows();
	}

	public void addMouseListenerToHeaderInTable(final JTable table) {
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Converts the clicked view column to a model column so moved columns still sort
				// by the right data; -1 means no column was hit.
				int column = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
				if (column < 0)
					return;
				sortColumn = column;
				ascending = !e.isShiftDown();
				updateRows();
				fireTableDataChanged();
			}
		});
	}

	private void updateRows() {
		List<Integer> newRows = new ArrayList<Integer>();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (filterWord.isEmpty()) {
				newRows.add(i);
			} else {
				Object value = model.getValueAt(i, filterColumn);
				if (value != null && value.toString().toLowerCase().contains(filterWord))
					newRows.add(i);
			}
		}
		if (sortColumn >= 0) {
			// Collections.sort is stable, so rows with equal values keep their model order.
			Collections.sort(newRows, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					int c = compareValues(model.getValueAt(a, sortColumn), model.getValueAt(b, sortColumn));
					return ascending ? c : -c;
				}
			});
		}
		rows = newRows;
	}

	@SuppressWarnings("unchecked")
	private static int compareValues(Object a, Object b) {
		// Nulls sort first: null against 5 gives -1, 5 against null gives 1, two nulls give 0.
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		// Same-class Comparables use their own order; anything else compares as text, where 10
		// comes before 9.
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable<Object>) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(rows.get(row), column);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(rows.get(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, rows.get(row), column);
	}
}
