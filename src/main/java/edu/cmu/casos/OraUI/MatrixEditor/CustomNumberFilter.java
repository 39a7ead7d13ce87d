/*
 * Swing panel that edits a two-row numeric filter: each row pairs an operation combo box with a
 * number field, and And/Or radio buttons join the rows. initialize loads a stored
 * NumberFilterValues or falls back to clear(). getValues copies the controls into a new
 * NumberFilterValues and validates it. setEnabled switches every child control together.
 */
package edu.cmu.casos.OraUI.MatrixEditor;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.Utils.WindowUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Filtering options for a column of numbers: two rows, each a comparison and a value, joined by
 * And or Or.
 */
@SuppressWarnings("serial")
class CustomNumberFilter extends JPanel {
	/**
	 * The items are the NumberOperation constants in declaration order, so the indices used in
	 * clear() follow that order.
	 */
	private final JComboBox firstOperationComboBox = new JComboBox(FilterFactory.NumberOperation.values());
	private final NumberField firstNumberField = new NumberField();
	private final JRadioButton andConnector = new JRadioButton("And", true);
	private final JRadioButton orConnector = new JRadioButton("Or");
	private final JComboBox secondOperationComboBox = new JComboBox(FilterFactory.NumberOperation.values());
	private final NumberField secondNumberField = new NumberField();

	CustomNumberFilter() {
		setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));
		// Two columns (the combo at preferred width, the field filling the rest) and three rows:
		// first condition, connectors, second condition.
		double[][] size = { { TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } };
		TableLayout layout = new TableLayout(size);
		layout.setHGap(1);
		setLayout(layout);
		add(firstOperationComboBox, "0, 0");
		add(firstNumberField, "1,0");

		Box boolConnectors = Box.createHorizontalBox();
		boolConnectors.add(andConnector);
		boolConnectors.add(orConnector);
		// The connector box spans both columns, centred horizontally and aligned to the top of its
		// row.
		add(boolConnectors, "0, 1, 1, 1, c, t");
		add(secondOperationComboBox, "0, 2");
		add(secondNumberField, "1, 2");

		WindowUtils.createButtonGroup(andConnector, orConnector);
	}

	/**
	 * Only the child controls are switched; super.setEnabled is not called, so the panel's own
	 * enabled flag is unchanged.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		firstOperationComboBox.setEnabled(enabled);
		firstNumberField.setEnabled(enabled);
		andConnector.setEnabled(enabled);
		orConnector.setEnabled(enabled);
		secondOperationComboBox.setEnabled(enabled);
		secondNumberField.setEnabled(enabled);
	}

	/**
	 * With no number filter stored for the column, the controls fall back to the clear() defaults.
	 */
	public void initialize(ExcelDropdown.Data data) {
		ExcelDropdown.NumberFilterValues values = data.getCustomNumberFilterValues();
		if (values == null) {
			clear();
		} else {
			firstOperationComboBox.setSelectedItem(values.firstOperation);
			firstNumberField.setText(values.firstValueString);
			andConnector.setSelected(values.connector == FilterFactory.Connector.AND);
			// Or is selected for any connector other than AND, including null.
			orConnector.setSelected(values.connector != FilterFactory.Connector.AND);
			secondOperationComboBox.setSelectedItem(values.secondOperation);
			secondNumberField.setText(values.secondValueString);
		}
	}

	/** A new snapshot of the controls on each call; the value strings are parsed by validate(). */
	public ExcelDropdown.NumberFilterValues getValues() {
		ExcelDropdown.NumberFilterValues values = new ExcelDropdown.NumberFilterValues();
		values.firstOperation = (FilterFactory.NumberOperation) firstOperationComboBox.getSelectedItem();
		values.firstValueString = firstNumberField.getText();
		// Whenever And is not selected, the result is OR.
		values.connector = andConnector.isSelected() ? FilterFactory.Connector.AND : FilterFactory.Connector.OR;
		values.secondOperation = (FilterFactory.NumberOperation) secondOperationComboBox.getSelectedItem();
		values.secondValueString = secondNumberField.getText();
		values.validate();
		return values;
	}

	/** Defaults: the first operation, And, and the third operation for the second row. */
	public void clear() {
		firstOperationComboBox.setSelectedIndex(0);
		firstNumberField.clear();
		andConnector.setSelected(true);
		// Index 2 needs at least three NumberOperation constants; otherwise
		// JComboBox.setSelectedIndex throws IllegalArgumentException.
		secondOperationComboBox.setSelectedIndex(2);
		secondNumberField.clear();
	}
}
