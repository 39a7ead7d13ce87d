/*
 * A panel that sets a text column's custom filter, with a match-operation combo box and a
 * search-text field side by side. initialize copies the text and match operation from the
 * drop-down data, and the getters read them back. setEnabled switches both controls together.
 */
package edu.cmu.casos.OraUI.MatrixEditor;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;

import info.clearthought.layout.TableLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Filtering options for a column of text values: a match operation and a search string.
 */
@SuppressWarnings("serial")
class CustomTextFilter extends JPanel {
	private final JTextField textField = new JTextField();
	private final JComboBox matchOperationSelector = new JComboBox(FilterFactory.MatchOperation.values());

	CustomTextFilter() {
		// The combo box takes its preferred width, then comes a 2-pixel gap, and the text field
		// fills the rest, all in one row at preferred height.
		double[][] size = { { TableLayout.PREFERRED, 2, TableLayout.FILL }, { TableLayout.PREFERRED } };
		setLayout(new TableLayout(size));
		add(matchOperationSelector, "0, 0");
		add(textField, "2, 0");
		setToolTipText("<html>Create a search string using wildcards:<br> (*) designates any sequence of characters<br>(?) designates a single character");
	}

	@Override
	public void setEnabled(boolean enabled) {
		textField.setEnabled(enabled);
		matchOperationSelector.setEnabled(enabled);
	}

	public void initialize(ExcelDropdown.Data data) {
		textField.setText(data.getCustomTextFilterString());
		matchOperationSelector.setSelectedItem(data.getCustomTextFilterMatch());
	}

	/** Resets only the text; the chosen match operation stays. */
	public void clear() {
		textField.setText("");
	}

	public String getSearchString() {
		return textField.getText();
	}

	public FilterFactory.MatchOperation getMatchOperation() {
		// The cast holds because the combo box is built only from MatchOperation values.
		return (FilterFactory.MatchOperation) matchOperationSelector.getSelectedItem();
	}
}
