package edu.cmu.casos.editors;

import edu.cmu.casos.automap.AutoMapStemmer;
import edu.cmu.casos.automap.KStemmer;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import org.apache.lucene.search.spell.SpellChecker;

/**
 * Table model of the Thesauri Editor: column 0 the "Select" flag, then the thesaurus columns
 * (conceptFrom, conceptTo, metaOntology, metaName, ...). The long jobs run as a SwingWorker that
 * reports its progress to the editor and puts its rows in the table when it ends; only one job
 * should run at a time.
 */
public class TETableModel extends AbstractTableModel {
	/**
	 * Column order assumed for a thesaurus file without a header line.
	 */
	private static final String[] THESAURUS_COLUMNS = { "conceptFrom", "conceptTo", "metaOntology", "metaName" };
	/** The columns a thesaurus needs, kept when a file is loaded without its other columns. */
	private static final String[] REQUIRED = { "conceptFrom", "conceptTo", "metaOntology", "metaName", "metaType" };
	private ArrayList<TERow> data = new ArrayList<TERow>();
	/**
	 * Column 0 is always the Select flag; the thesaurus columns follow it.
	 */
	private ArrayList<String> columnNames = new ArrayList<String>(Arrays.asList("Select", "conceptFrom", "conceptTo",
			"metaOntology", "metaName"));
	private List<String[]> otherLines;
	private String[] otherHeader;
	private ProgressMonitor tmProgress;
	private Task processData;

	/** Loads a thesaurus file, with all its columns or only those a thesaurus needs. */
	public void addFile(GeneralizationViewerGUI gui, final File file, final boolean allColumns) {
		start(new Task(gui) {
			void work() throws IOException {
				// header takes a header line off lines, so every line left is an entry.
				List<String[]> lines = TableModel.readAll(file);
				String[] header = header(lines);
				ArrayList<String> names = new ArrayList<String>(Arrays.asList("Select"));
				// -1 stands for the Select cell, which toRow does not read from the line.
				ArrayList<Integer> from = new ArrayList<Integer>(Arrays.asList(-1));
				for (int j = 0; j < header.length; j++) {
					// Names are matched trimmed and ignoring case.
					if (allColumns || TableModel.indexOf(REQUIRED, header[j].trim()) >= 0) {
						names.add(header[j].trim());
						from.add(j);
					}
				}
				int[] index = new int[from.size()];
				for (int j = 0; j < index.length; j++) {
					index[j] = from.get(j);
				}
				rows = new ArrayList<TERow>();
				for (String[] line : lines) {
					rows.add(TableModel.toRow(line, index));
					progress(rows.size(), lines.size());
				}
				// columns becomes a new list, so done sees it differs from columnNames and
				// rebuilds the table structure.
				columns = names;
				System.out.println(rows.size() + " thesaurus entries were loaded from " + file.getPath());
			}
		});
	}

	/** Adds an entry from - to, its other cells empty. */
	public void addInput(String from, String to) {
		TERow row = new TERow(Boolean.FALSE, from, to);
		// Pads the row to the current column count, so every row has one cell per column.
		while (row.getSize() < columnNames.size()) {
			row.addValue("");
		}
		data.add(row);
		fireTableRowsInserted(data.size() - 1, data.size() - 1);
	}

	public void addColumn(GeneralizationViewerGUI gui, String name) {
		columnNames.add(name);
		for (TERow row : data) {
			row.addValue("");
		}
		fireTableStructureChanged();
	}

	public boolean containsColumn(String name) {
		return columnNames.contains(name);
	}

	public void removeColumn(GeneralizationViewerGUI gui, String name) {
		int i = columnNames.indexOf(name);
		// A name not in the table gives -1, and remove throws IndexOutOfBoundsException.
		columnNames.remove(i);
		for (TERow row : data) {
			// Every row drops the same cell index, keeping the rows in line with the column names.
			row.removeValue(i);
		}
		fireTableStructureChanged();
	}

	public void loadChangeList(File file) throws IOException {
		otherLines = TableModel.readAll(file);
		// A change list without a header line is read in THESAURUS_COLUMNS order.
		otherHeader = header(otherLines);
	}

	/**
	 * Applies the change list loaded last: each of its entries replaces the values of the entry with
	 * the same conceptFrom (changed cells turn yellow, the old value as their tool tip), and entries
	 * the thesaurus lacks are added in green.
	 */
	public void applyChangeList(GeneralizationViewerGUI gui) {
		start(new Task(gui) {
			private ArrayList<Object[]> changes = new ArrayList<Object[]>();
			private int[] from;

			void work() {
				int key = keyColumn();
				// from maps each table column to the change list's column, -1 where it has none.
				from = TableModel.columnsIn(otherHeader, columns);
				HashMap<Object, TERow> byKey = new HashMap<Object, TERow>();
				for (TERow row : rows) {
					// putIfAbsent keeps the first row of a repeated conceptFrom, so only that row
					// takes the changes.
					byKey.putIfAbsent(row.getValue(key), row);
				}
				for (int k = 0; k < otherLines.size() && !isCancelled(); k++) {
					String[] line = otherLines.get(k);
					// Keys are compared as trimmed cells, as toRow stores them.
					TERow row = byKey.get(TableModel.cell(line, from[key]));
					if (row == null) {
						row = TableModel.toRow(line, from);
						row.updateColor(Color.GREEN, false);
						rows.add(row);
						// The new entry goes in the map, so a later line with the same key updates
						// it instead of adding it again.
						byKey.put(row.getValue(key), row);
					}
					// Changes are only recorded here and applied in done, on the event thread; a
					// cancelled job applies none.
					changes.add(new Object[] { row, line });
					progress(k, otherLines.size());
				}
			}

			@Override
			protected void done() {
				if (!isCancelled()) {
					for (Object[] change : changes) {
						TERow row = (TERow) change[0];
						String[] line = (String[]) change[1];
						for (int i = 1; i < columns.size(); i++) {
							String value = TableModel.cell(line, from[i]);
							// A column the change list lacks (-1) keeps its value rather than
							// being blanked; rows just added match their line and stay green.
							if (from[i] >= 0 && !value.equals(row.getValue(i))) {
								// The old value becomes the cell's tool tip.
								row.setAltValue(i, (String) row.getValue(i));
								row.setValue(i, value);
								row.updateColorAtCell(Color.YELLOW, i);
							}
						}
					}
				}
				// super.done publishes the rows and sets progress 100 only after the changes are
				// in.
				super.done();
			}
		});
	}

	public void compareWith(File file) throws IOException {
		// The compared file is read just as a change list is; compare then uses it.
		loadChangeList(file);
	}

	/**
	 * Compares the thesaurus with the file given to compareWith, by conceptFrom: differing cells
	 * turn yellow (the other value as tool tip), entries only here red, and the other file's
	 * entries that this one lacks are added in green.
	 */
	public void compare(GeneralizationViewerGUI gui) {
		start(new Task(gui) {
			void work() {
				// The returned entries, green, are added after the existing ones.
				rows.addAll(TableModel.compare(rows, columns, keyColumn(), otherHeader, otherLines));
			}
		});
	}

	/** Adds the K-stems of the conceptFrom terms (see StemTask). */
	public void kStem(GeneralizationViewerGUI gui, final boolean stemCaps) {
		start(new StemTask(gui) {
			String stem(String term) {
				return KStemmer.stemText(term, stemCaps);
			}
		});
	}

	/** As kStem, with the Porter stemmer of the language. */
	public void pStem(GeneralizationViewerGUI gui, final String language, final boolean doNotStemCaps,
			final String wordSuffix) {
		start(new StemTask(gui) {
			String stem(String term) {
				return AutoMapStemmer.stemText(term, language.toLowerCase(), doNotStemCaps, wordSuffix);
			}
		});
	}

	/**
	 * Colors orange the conceptFrom and conceptTo cells (of three letters or more) that the
	 * dictionary lacks in their form and in lower case, and keeps five suggestions for each.
	 */
	public void checkForMisspellings(GeneralizationViewerGUI gui, final SpellChecker sc) {
		start(new Task(gui) {
			void work() throws IOException {
				for (int k = 0; k < rows.size() && !isCancelled(); k++) {
					// Only table columns 1 and 2 are checked, whatever they hold.
					for (int i = 1; i <= 2 && i < columns.size(); i++) {
						// These cells must be Strings; a null cell would throw.
						String word = (String) rows.get(k).getValue(i);
						if (word.length() >= 3 && !sc.exist(word) && !sc.exist(word.toLowerCase())) {
							rows.get(k).updateColorAtCell(Color.ORANGE, i);
							rows.get(k).addSpellingSuggestions(i, sc.suggestSimilar(word, 5));
						}
					}
					progress(k, rows.size());
				}
				System.out.println("Spell-checking completed.");
			}
		});
	}

	/** Indices must be ascending: each removal shifts the later rows down by one. */
	public void deleteRows(ArrayList<Integer> rowsToDelete) {
		for (int i = 0; i < rowsToDelete.size(); i++) {
			// Subtracting i offsets the earlier removals: deleting [2, 5] removes index 2, then
			// index 4, the old row 5.
			data.remove(rowsToDelete.get(i) - i);
			fireTableRowsDeleted(rowsToDelete.get(i) - i, rowsToDelete.get(i) - i);
		}
	}

	public void setProgressMonitor(ProgressMonitor monitor) {
		this.tmProgress = monitor;
	}

	public boolean isTaskDone() {
		// Throws NullPointerException before any job has started.
		return processData.isDone();
	}

	public void cancelTask(boolean mayInterrupt) {
		// Like isTaskDone, this needs a job to have been started.
		processData.cancel(mayInterrupt);
	}

	public TERow getRowAt(int i) {
		return data.get(i);
	}

	public String[] getColumnNames() {
		return columnNames.toArray(new String[0]);
	}

	public String getColumnName(int i) {
		return columnNames.get(i);
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	public int getRowCount() {
		return data.size();
	}

	public Class getColumnClass(int i) {
		// Column 0 renders as a checkbox.
		return i == 0 ? Boolean.class : String.class;
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	public Object getValueAt(int row, int col) {
		return data.get(row).getValue(col);
	}

	public void setValueAt(Object value, int row, int col) {
		data.get(row).setValue(col, value);
		fireTableCellUpdated(row, col);
	}

	public Color getColorAt(int row, int col) {
		return data.get(row).getColor(col);
	}

	public Object getAltValueAt(int row, int col) {
		return data.get(row).getAltValue(col);
	}

	/** The file's header line, taken off the lines, or the thesaurus columns for a file without one. */
	private static String[] header(List<String[]> lines) {
		// A first line counts as a header only if it has a conceptFrom cell; otherwise it stays as
		// an entry.
		if (!lines.isEmpty() && TableModel.indexOf(lines.get(0), "conceptFrom") >= 0) {
			return lines.remove(0);
		}
		return THESAURUS_COLUMNS;
	}

	private int keyColumn() {
		// Falls back to column 1 when the table has no conceptFrom column.
		return Math.max(1, columnNames.indexOf("conceptFrom"));
	}

	private void start(Task task) {
		// Only the task started last is kept; isTaskDone and cancelTask act on it alone.
		processData = task;
		task.execute();
	}

	/**
	 * A job on copies of the row and column lists, put in the table on the event thread when it
	 * ends; the final progress of 100 tells the editor that it is done.
	 */
	private abstract class Task extends SwingWorker<Void, Void> {
		/**
		 * A copy of the row list, so the job can add rows while the table still shows data; the
		 * TERow objects themselves are shared.
		 */
		protected ArrayList<TERow> rows = new ArrayList<TERow>(data);
		/**
		 * The same list as columnNames, not a copy; a job that changes the columns must assign a
		 * new list.
		 */
		protected ArrayList<String> columns = columnNames;
		private GeneralizationViewerGUI gui;

		Task(GeneralizationViewerGUI gui) {
			this.gui = gui;
			addPropertyChangeListener(gui);
		}

		abstract void work() throws IOException;

		void progress(int done, int of) {
			// Capped at 99 so only done reports 100; 50 of 200 gives 25, and of is taken as at
			// least 1.
			setProgress(Math.min(99, done * 100 / Math.max(1, of)));
		}

		@Override
		public Void doInBackground() throws IOException {
			work();
			return null;
		}

		@Override
		protected void done() {
			// get rethrows a failure of work; it is printed, and the rows are still put in the
			// table.
			try {
				get();
			} catch (CancellationException e) {
				// A cancelled job leaves the table and the progress as they were.
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
			data = rows;
			// A new column list means a newly loaded file: the editor is rebuilt and recolored.
			if (columns != columnNames) {
				columnNames = columns;
				fireTableStructureChanged();
				gui.setInitialized(true);
				gui.initializeColors();
			} else {
				fireTableDataChanged();
			}
			// Set last, once the table has the new rows.
			setProgress(100);
		}
	}

	/** Adds, in pink, an entry for each conceptFrom whose stem is not yet in the thesaurus. */
	private abstract class StemTask extends Task {
		StemTask(GeneralizationViewerGUI gui) {
			super(gui);
		}

		abstract String stem(String term);

		void work() {
			int key = keyColumn();
			HashSet<Object> terms = new HashSet<Object>();
			for (TERow row : rows) {
				// All existing keys, so a stem already in the thesaurus, or already added, is not
				// added again.
				terms.add(row.getValue(key));
			}
			int count = 0;
			// n is fixed at the start, so the added stem rows are not stemmed again.
			for (int k = 0, n = rows.size(); k < n && !isCancelled(); k++) {
				String stemmed = stem((String) rows.get(k).getValue(key));
				if (terms.add(stemmed)) {
					// The new row copies every cell of its source row; only its key changes.
					TERow row = new TERow(rows.get(k).getRow().toArray());
					row.setValue(key, stemmed);
					row.updateColor(Color.PINK, false);
					rows.add(row);
					count++;
				}
				progress(k, n);
			}
			System.out.println(count + " terms were added after stemming the current Thesaurus.");
		}
	}
}
