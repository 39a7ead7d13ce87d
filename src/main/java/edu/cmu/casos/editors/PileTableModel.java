/*
 * Loads a UTF-8 CSV file on a background SwingWorker, taking its first line as the column names
 * and the remaining lines as rows, then writes them back the same way in saveFile. The editor is
 * registered as the task's property change listener, so it sees the task's progress. The table
 * reads from and edits the shared data and columnNames, which openFile replaces wholesale. isDone
 * and cancel act on the most recent task.
 */
package edu.cmu.casos.editors;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.script.Debug;

/**
 * Table of the pile sort editor: the rows of a CSV file, its first line the column names, every
 * cell editable. openFile loads on a background task whose progress goes to the editor.
 */
public class PileTableModel extends AbstractTableModel {
	private PileSortGUI gui;
	private String[] columnNames = new String[0];
	private List<String[]> data = new ArrayList<String[]>();
	private SwingWorker<Void, Void> task;

	public PileTableModel(PileSortGUI gui) {
		this.gui = gui;
	}

	public int getRowCount() {
		return data.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Object getValueAt(int row, int column) {
		String[] line = data.get(row);
		// Rows shorter than the header read as empty: a two-cell row asked for column 3 returns
		// "".
		return column < line.length ? line[column] : "";
	}

	public boolean isCellEditable(int row, int column) {
		return true;
	}

	public void setValueAt(Object value, int row, int column) {
		String[] line = data.get(row);
		// Widens a short row to the header width before writing; the new cells are null, and
		// getValueAt returns them as null, not "".
		if (column >= line.length) {
			line = java.util.Arrays.copyOf(line, columnNames.length);
			data.set(row, line);
		}
		line[column] = value == null ? "" : value.toString();
		fireTableCellUpdated(row, column);
	}

	public void openFile(final String fileName) {
		task = new SwingWorker<Void, Void>() {
			protected Void doInBackground() throws Exception {
				CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(fileName), "utf-8"));
				List<String[]> lines = reader.readAll();
				reader.close();
				// Taking the header off leaves only data rows; an empty file yields no columns and
				// no rows.
				columnNames = lines.isEmpty() ? new String[0] : lines.remove(0);
				data = new ArrayList<String[]>(lines);
				return null;
			}

			// Progress 100 is set once the task is done, so the editor finds it done.
			protected void done() {
				fireTableStructureChanged();
				setProgress(100);
			}
		};
		task.addPropertyChangeListener(gui);
		task.execute();
	}

	public boolean saveFile(String fileName) {
		try {
			CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(fileName), "utf-8"));
			writer.writeNext(columnNames);
			writer.writeAll(data);
			// Write errors are reported through checkError rather than thrown, so they are checked
			// here before closing.
			if (writer.checkError()) {
				throw new java.io.IOException("Write error");
			}
			writer.close();
		} catch (Exception e) {
			System.out.println(Debug.exceptionMessage("PileTableModel.saveFile()"));
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean isDone() {
		// False before any openFile call has created a task.
		return task != null && task.isDone();
	}

	public void cancel(boolean mayInterrupt) {
		if (task != null) {
			task.cancel(mayInterrupt);
		}
	}
}
