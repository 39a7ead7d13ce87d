package edu.cmu.casos.editors;

import au.com.bytecode.opencsv.CSVReader;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the Concept List Viewer: a concept list or n-gram CSV (a header with a "concept"
 * column, as the concept list tools write it), shown after a "Select" checkbox column.
 */
public class TableModel extends AbstractTableModel {
	/** Total of the frequency column of the loaded file (its row count when it has none). */
	public static int numConcepts = 0;
	/** The distinct concepts of the loaded file, sorted. */
	public static TreeSet<String> sortedData = new TreeSet<String>();
	public ArrayList<Row> data1 = new ArrayList<Row>();
	private Row columnNames = new Row();
	private boolean selectable;

	/** With selectable, column 0 is the Boolean selection flag and the only editable column. */
	public TableModel(boolean selectable) {
		this.selectable = selectable;
	}

	/** Reads the file; false when it has no "concept" column. */
	public boolean readFile(String path) throws IOException {
		List<String[]> lines = readAll(new File(path));
		// Column names are matched trimmed and ignoring case.
		int concept = lines.isEmpty() ? -1 : indexOf(lines.get(0), "concept");
		if (concept < 0) {
			return false;
		}
		String[] header = lines.remove(0);
		// Table column i shows file column i - 1; all[0] = -1 is the selection cell.
		int[] all = new int[header.length + 1];
		for (int i = 0; i < all.length; i++) {
			all[i] = i - 1;
		}
		columnNames = toRow(header, all);
		// toRow put FALSE in cell 0; the header row names it instead.
		columnNames.setValue(0, "Select");
		// Shifted by one for the selection column: file column 2 is table column 3.
		Row.conceptKey = concept + 1;
		int frequency = indexOf(header, "frequency");
		data1.clear();
		sortedData.clear();
		numConcepts = 0;
		for (String[] line : lines) {
			data1.add(toRow(line, all));
			sortedData.add(cell(line, concept));
			try {
				// A row without a frequency column, or with a non-numeric frequency, counts once.
				numConcepts += frequency < 0 ? 1 : Integer.parseInt(cell(line, frequency));
			} catch (NumberFormatException e) {
				numConcepts++;
			}
		}
		fireTableStructureChanged();
		return true;
	}

	/**
	 * Colors the table against another concept list (see compare) and adds the other file's
	 * concepts that it lacks. False when the file is no concept list.
	 */
	public boolean compareWith(File file) throws IOException {
		List<String[]> lines = readAll(file);
		if (lines.isEmpty() || indexOf(lines.get(0), "concept") < 0) {
			return false;
		}
		String[] header = lines.remove(0);
		// Rows are matched by Row.conceptKey, set by the last readFile.
		data1.addAll(compare(data1, columnNames.getRow(), Row.conceptKey, header, lines));
		fireTableDataChanged();
		return true;
	}

	/**
	 * Colors the rows against the lines of another file (header names its columns), matching rows
	 * by their key column: cells whose value differs from the other file's turn yellow, with the
	 * other value as their tool tip, and rows whose key the other file lacks turn red. Returns the
	 * other file's rows whose key no row has, in green, to be added.
	 */
	static ArrayList<TERow> compare(List<? extends Row> rows, List<?> columns, int key, String[] header,
			List<String[]> lines) {
		int[] from = columnsIn(header, columns);
		HashMap<String, String[]> other = new HashMap<String, String[]>();
		for (String[] line : lines) {
			// For a repeated key, the last line wins.
			other.put(cell(line, from[key]), line);
		}
		HashSet<Object> keys = new HashSet<Object>();
		for (Row row : rows) {
			keys.add(row.getValue(key));
			String[] line = other.get(row.getValue(key));
			// Each compare first resets colors and tool tips, so an earlier compare's marks do not
			// linger.
			row.updateColor(line == null ? Color.RED : Color.WHITE, false);
			for (int i = 1; i < columns.size(); i++) {
				row.setAltValue(i, null);
				if (line != null && from[i] >= 0 && !cell(line, from[i]).equals(row.getValue(i))) {
					row.updateColorAtCell(Color.YELLOW, i);
					row.setAltValue(i, cell(line, from[i]));
				}
			}
		}
		ArrayList<TERow> added = new ArrayList<TERow>();
		for (String[] line : lines) {
			// keys.add is false for a key already present, so each new key is added once, from its
			// first line.
			if (keys.add(cell(line, from[key]))) {
				added.add(toRow(line, from));
				added.get(added.size() - 1).updateColor(Color.GREEN, false);
			}
		}
		return added;
	}

	static List<String[]> readAll(File file) throws IOException {
		CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
		List<String[]> lines = reader.readAll();
		reader.close();
		return lines;
	}

	static int indexOf(String[] header, String name) {
		for (int i = 0; i < header.length; i++) {
			if (header[i].trim().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/** For each column after the first, the index of the header cell of the same name, or -1. */
	static int[] columnsIn(String[] header, List<?> columns) {
		int[] from = new int[columns.size()];
		// Index 0, the selection column, stays 0 and must not be read as a file column.
		for (int i = 1; i < from.length; i++) {
			from[i] = indexOf(header, String.valueOf(columns.get(i)));
		}
		return from;
	}

	/** The trimmed cell j of the line, empty where the line has none. */
	static String cell(String[] line, int j) {
		// A negative j stands for a column the file lacks.
		return j < 0 || j >= line.length ? "" : line[j].trim();
	}

	/** An unselected row of the line's cells at the given indexes (from[0] is not read). */
	static TERow toRow(String[] line, int[] from) {
		TERow row = new TERow(Boolean.FALSE);
		for (int i = 1; i < from.length; i++) {
			row.addValue(cell(line, from[i]));
		}
		return row;
	}

	public Row getColumnNames() {
		return columnNames;
	}

	public Row getRowAt(int i) {
		return data1.get(i);
	}

	public int getRowCount() {
		return data1.size();
	}

	public int getColumnCount() {
		return columnNames.getRow().size();
	}

	public String getColumnName(int i) {
		return (String) columnNames.getValue(i);
	}

	public Class getColumnClass(int i) {
		return i == 0 && selectable ? Boolean.class : String.class;
	}

	public boolean isCellEditable(int row, int col) {
		return col == 0 && selectable;
	}

	public Object getValueAt(int row, int col) {
		return data1.get(row).getValue(col);
	}

	public void setValueAt(Object value, int row, int col) {
		data1.get(row).setValue(col, value);
		fireTableCellUpdated(row, col);
	}

	public Color getColorAt(int row, int col) {
		return data1.get(row).getColor(col);
	}

	public Object getAltValueAt(int row, int col) {
		return data1.get(row).getAltValue(col);
	}
}
