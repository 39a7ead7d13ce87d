/*
 * Shows one row per pair of Minkowski and attenuation values, with chi-square statistics from a
 * worker's output. rows keeps the keys in insertion order and map holds the latest output for each
 * key. The table model reads both: the first two columns come from the key and the rest from the
 * output. updateEntry adds or replaces an entry, getSelectedOutput maps the selected row back to
 * its output, and clearResults empties both collections and installs a fresh model.
 */
package edu.cmu.casos.scm.wizard;

import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.scm.worker.WorkerCellOutput;
import edu.cmu.casos.scm.worker.WorkerStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class CalculationResultTable extends JTable { 
	
	/**
	 * Row order is the order of first insertion. updateEntry appends a key only when map.put
	 * returns null.
	 */
	private List<Key> rows = new ArrayList<Key>();
	private Map<Key, WorkerCellOutput> map = new HashMap<Key, WorkerCellOutput> ();

	enum Column {
		MINKOWSKI("Minkowski"), 
		ATTENUATION("Attenuation"), 
		REPETITIONS("Repetitions"), 
		CHISQUARE_MIN("<html>&Chi;<sup>2</sup> - Min"), 
		CHISQUARE_STDDEV("<html>&Chi;<sup>2</sup> - Stddev"), 
		DISPERSON("Dispersion"), 
		Z_SCORE("Z-Score"), 
		;
		String label;
		private Column(String label) {
			this.label = label;
		}
		public String toString() {
			return label;
		}
	}

	public CalculationResultTable() {
		setDefaultModel();
		TableUtils.setDefaultSettings(this);
		super.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public void addSelectionListener(ListSelectionListener listener) {
		getSelectionModel().addListSelectionListener(listener);
	}
	
	private void setDefaultModel() {
		setModel(new AbstractTableModel() {
			
			@Override
			public int getRowCount() {
				return rows.size();
			}
			
			@Override
			public int getColumnCount() {
				return Column.values().length;
			}
			
			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				final Key row = rows.get(rowIndex);
				final WorkerCellOutput data = map.get(row);
				// The column index follows the enum declaration order, so reordering the constants
				// reorders the table columns.
				switch(Column.values()[columnIndex]) {
				case ATTENUATION: return row.attenuation;
				case MINKOWSKI: return row.minkowski;
				case REPETITIONS: return data.chiSquareStats.getCount();
				case CHISQUARE_MIN: return data.chiSquareStats.getMin();
				case CHISQUARE_STDDEV: return data.chiSquareStats.getStandardDev();
				case DISPERSON: return data.bestChiSquareResult.dispersion;
				case Z_SCORE: return data.bestChiSquareResult.zScore;
				}
				return null;
			}
			
			public String getColumnName(int column) {
				return Column.values()[column].toString();
			}
			
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return Double.class;
			}
		});
	}
	
	public void updateEntry(double minkowski, double attenuation, WorkerStatus workerStatus) {
		Key key = new Key(minkowski, attenuation);
		// put returns the previous output. Null means the key is new, so it is appended as a row;
		// otherwise only the output is replaced and the row keeps its place. For example, updating
		// (2.0, 0.5) twice leaves one row showing the second output.
		if (null == map.put(key, workerStatus.output)) {
			// key not present before
			rows.add(key);
		}
		// The model fires no change events, so the table is refreshed through revalidate and
		// repaint.
		revalidate();
		repaint();
	}
	
	/**
	 * Two keys are equal only when both doubles match exactly. So 0.1 reached by two different
	 * calculations can form two separate rows. hashCode hashes the same two fields to stay
	 * consistent with equals.
	 */
	private class Key {
		private final double attenuation;
		private final double minkowski;
		
		Key(double minkowski, double attenuation) {
			this.minkowski = minkowski;
			this.attenuation = attenuation;
		}
		
		public boolean equals(Object object) {
			boolean same = false;
			if (object instanceof Key) {
				Key that = (Key)object;
				same = that.minkowski == this.minkowski && that.attenuation == this.attenuation;
			}
			return same;
		}
		
		public int hashCode() {
			return Objects.hash(minkowski, attenuation);
		}
	}

	public WorkerCellOutput getSelectedOutput() {
		// The view row is mapped to the model row, since the two can differ when the table is
		// sorted. A -1 result means nothing is selected.
		int index = convertRowIndexToModel(getSelectedRow());
		if (index == -1) {
			return null;
		}
		Key key = rows.get(index);
		return map.get(key);
	}

	public void clearResults() {
		rows.clear();
		map.clear();
		// A new model makes the table rebuild its columns and row count from the emptied
		// collections.
		setDefaultModel();
		revalidate();
		repaint();
	}
}
