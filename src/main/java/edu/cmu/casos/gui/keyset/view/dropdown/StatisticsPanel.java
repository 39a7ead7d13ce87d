/*
 * Shows summary statistics for a column's visible values, rebuilding its contents on each
 * initialize call. The data type picks the view: NUMBER gets a label-value form of minimum,
 * maximum, average, standard deviation and average plus standard deviation, while category, date
 * and URI types get a sortable two-column value and frequency table built from the item histogram.
 * When the needed histogram or statistics are null, only the caption is shown.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.util.Histogram;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

class StatisticsPanel extends WindowUtils.VerticalBoxPanel {

	public StatisticsPanel() {
		super();
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}


	public void initialize(DropdownData data) {
		// Clears the previous view first; without this, repeated calls would stack captions and
		// tables.
		super.removeAll();
		alignLeft("<html>Statistics for the visible values:");
		strut(10);

		// Types not listed here get only the caption and the spacer.
		switch (data.getType()) {
			case NUMBER:
				initializeNumber(data);
				break;
			case CATEGORY_NUMBER:
				initializeNumberCategory(data);
				break;
			case CATEGORY_TEXT:
				initializeTextCategory(data);
				break;
			case DATE:
				initializeDate(data);
				break;
			case URI:
				initializeTextCategory(data);
				break;
		}
	}

	private void initializeDate(DropdownData data) {
		initializeTextCategory(data);
	}

	private void initializeTextCategory(DropdownData data) {
		JTable table = createCategoryTable(data);
		if (table != null) {
			alignLeft(new JScrollPane(table));
		}
	}

	private void initializeNumberCategory(DropdownData data) {
		JTable table = createCategoryTable(data);
		if (table != null) {
			alignLeft(new JScrollPane(table));
		}
	}

	private void initializeNumber(DropdownData data) {
		WindowUtils.VerticalFormPanel panel = createNumericalStatisticsForm(data);
		if (panel != null) {
			alignLeft(panel);
		}
	}


	/**
	 * Create a table for displaying category statistics.
	 */
	private JTable createCategoryTable(final DropdownData data) {
		// Make sure we have all data
		if (data.getItemHistogram() == null) {
			return null;
		}

		// Create lightweight table model.
		final Histogram.Entries entries = data.getItemHistogram().entries();
		// The model reads straight from the histogram entries without copying them, taking its row
		// count from entries.size().
		AbstractTableModel model = new AbstractTableModel() {
			@Override
			public int getColumnCount() { return 2; }
			@Override
			public String getColumnName(int col) { return col == 0 ? "Value": "Frequency"; }
			@Override
			public int getRowCount() { return entries.size(); }
			@Override
			public Object getValueAt(int row, int col) {
				return col == 0 ? entries.keys[row] : entries.frequencies[row];
			}
			@Override
			public Class<?> getColumnClass(int col) { return col == 0 ? String.class : Integer.class; }
		};

		JTable table = new JTable(model);
		TableUtils.setDefaultSettings(table);
		table.setAutoCreateRowSorter(true);
		return table;
	}

	/**
	 * Create a form panel with items and their statistics present.
	 * This form has two columns. The first column has labels,
	 * second has values.
	 */
	private WindowUtils.VerticalFormPanel createNumericalStatisticsForm(DropdownData data) {
		IncrementalStatistics s = data.getItemStatistics();

		// No statistics means nothing to show, and the caller then adds nothing beyond the
		// caption.
		if (s == null) {
			return null;
		}

		WindowUtils.VerticalFormPanel form = new WindowUtils.VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.PREFERRED);
		form.addRow("Minimum:", CasosNumberFormat.format(s.getMin()));
		form.addRow("Maximum:", CasosNumberFormat.format(s.getMax()));
		form.addRow("Average:", CasosNumberFormat.format(s.getAverage()));
		form.addRow("Stddev:", CasosNumberFormat.format(s.getStandardDev()));
		// Example: an average of 4.0 and a standard deviation of 1.5 show 5.5.
		form.addRow("Average + Stddev:", CasosNumberFormat.format(s.getAverage() + s.getStandardDev()));
		return form;

	}


}
