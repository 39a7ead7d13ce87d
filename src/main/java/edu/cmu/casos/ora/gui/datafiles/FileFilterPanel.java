/*
 * Builds an optional single-column row filter for a data file: a checkbox turns it on, and a
 * column, a comparison criterion and a value define it. initalize creates every control, so it
 * must run before setHeaders or any getter. setHeaders then fills the column list from the file's
 * header row. getLineFilter turns the current choice into an ILineFilter through
 * LineFilterFactory, or returns null while the checkbox is clear.
 */
package edu.cmu.casos.ora.gui.datafiles;

import edu.cmu.casos.datafiles.ILineFilter;
import edu.cmu.casos.datafiles.LineFilterFactory;
import edu.cmu.casos.datafiles.LineFilterFactory.Criteria;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileFilterPanel extends JPanel {
	private String[] headers;
	private JCheckBox enableCheckbox;
	private JComboBox<String> columnSelector;
	private JComboBox<Criteria> criteriaSelector;
	private JTextField valueField;

	public FileFilterPanel() {
	}

	public void initalize() {
		enableCheckbox = new JCheckBox("Create a filter and use only rows where column:", false);
		columnSelector = new JComboBox<>();
		criteriaSelector = new JComboBox<>(Criteria.values());
		valueField = new JTextField();

		
    	// PREFERRED sizes a column to its preferred width and FILL gives the value field the remaining
    	// space.
    	double[] columns = new double[]{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL};
		double[] rows = new double[]{TableLayout.PREFERRED, TableLayout.PREFERRED};

		TableLayout layout = new TableLayout(columns, rows);
		layout.setHGap(5);

		this.setLayout(layout);
		// The constraint "0,0,2,0" spans the checkbox across all three columns of the first row,
		// with the column, criterion and value controls sharing the second row.
		this.add(enableCheckbox, "0,0,2,0");
		this.add(columnSelector, "0,1");
		this.add(criteriaSelector, "1,1");
		this.add(valueField, "2,1");

		ButtonTriggerEnable.Create(enableCheckbox, columnSelector, criteriaSelector, valueField);
    }

	public void setHeaders(String[] headers) {
		this.headers = headers;
		ComboBoxUtils.populate(columnSelector, headers);
	}

	public boolean validateControlState() {
		// A missing value is rejected only while filtering is on; with the checkbox clear this
		// check always passes.
		if (enableCheckbox.isSelected() && StringUtils.isEmpty(getCriteriaValue())) {
			JOptionPane.showMessageDialog(this, "Please enter a criteria value.", "No Criteria Value", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * The combo position equals the header position because setHeaders fills it in header order;
	 * Swing reports -1 when nothing is selected.
	 */
	private int getSelectedColumnIndex() { return columnSelector.getSelectedIndex(); }
	private Criteria getSelectedCriteria() { return (Criteria) criteriaSelector.getSelectedItem(); }
	private String getCriteriaValue() { return valueField.getText(); }
	
	public ILineFilter getLineFilter() {
		ILineFilter filter = null;

		// With the checkbox clear the method returns null, meaning no row filter.
		if (enableCheckbox.isSelected()) {
			filter = LineFilterFactory.createAcceptFilter(getSelectedColumnIndex(), getSelectedCriteria(), getCriteriaValue());
		}
		
		return filter;
	}
}
