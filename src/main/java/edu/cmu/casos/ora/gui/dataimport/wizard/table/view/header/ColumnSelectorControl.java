package edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class ColumnSelectorControl extends WindowUtils.VerticalBoxPanel {
	protected final HeaderListModel headerListModel;
	protected JComboBox<String> columnSelector;

	public ColumnSelectorControl(HeaderListModel headerListModel) {
		this.headerListModel = headerListModel;
	}


	/**
	 * Must be called before update() or the listener methods, since columnSelector is null until
	 * then.
	 */
	public void initialize() {
		createControls();
		layoutControls();
	}

	protected void createControls() {
		columnSelector = new JComboBox<>();
	}

	protected void layoutControls() {
		alignLeft(columnSelector);
	}

	public void update() {
		// Removing and adding items fires the action listeners, so a listener may see a selection
		// of -1 or an early one while this loop runs.
		columnSelector.removeAllItems();
		for (int i = 0; i < headerListModel.getSize(); i++) {
			columnSelector.addItem(headerListModel.getHeaderName(i));
		}
		validate();
		repaint();
	}

	/**
	 * Enable the controls.
	 */
	public void setEnabled(boolean state) {
		columnSelector.setEnabled(state);
	}

	/**
	 * Add a listener for column selection changes.
	 */
	public void addColumnSelectionListener(ActionListener listener) {
		columnSelector.addActionListener(listener);
	}

	/**
	 * Get the index of the selected column.
	 *
	 * @return
	 */
	public int getSelectedColumnIndex() {
		return columnSelector.getSelectedIndex();
	}

	/**
	 * Select the column by name.
	 *
	 * @param name
	 */
	public void setSelectedColumn(String name) {
		// A name not in the list is ignored because the combo box is not editable.
		columnSelector.setSelectedItem(name);
	}

	/**
	 * Validate user created data.
	 *
	 * @param parent
	 * @return
	 */

	public boolean validateControlState(Window parent) {
		// Always passes; subclasses may override it to add checks.
		return true;
	}
}
