/*
 * An editing component for a column header that opens a popup to edit the column's filter and,
 * where the listener allows, its id and type. setValue loads new data and marks it unchanged.
 * showPopup fills the popup from the data and marks it dirty. getValue writes every popup setting
 * back into the same data object, but only if the popup was shown. Apply and a second header click
 * stop cell editing, and Cancel cancels it, so the cell editor decides when the settings are
 * committed.
 */
package edu.cmu.casos.OraUI.MatrixEditor;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.popup.JidePopup;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The editing component of a column header: shows the header label; its button opens a popup with
 * the filter panel and, for an editable identity, the id and type of the column.
 */
@SuppressWarnings("serial")
class Editor extends JComponent {
	private final CellEditor cellEditor;
	private final ExcelDropdown.ExcelDropdownListener listener;

	/**
	 * Edited in place: getValue changes this object and returns it rather than a new one.
	 */
	private ExcelDropdown.Data value;
	/** True once the popup has been shown for the current value. */
	private boolean isValueDirty = false;

	private final HeaderLabel headerLabel = new HeaderLabel();
	private final FilterPanel filterPanel;
	private final JTextField idField = new JTextField();
	private final JComboBox typeComboBox = new JComboBox(IPropertyIdentity.Type.values());
	private final JPanel identityPanel = new JPanel(new BorderLayout(5, 0));
	private final JidePopup popup = new JidePopup();

	Editor(final CellEditor cellEditor, ExcelDropdown.ExcelDropdownListener listener) {
		this.cellEditor = cellEditor;
		this.listener = listener;
		filterPanel = new FilterPanel(cellEditor);

		identityPanel.add(idField, BorderLayout.CENTER);
		identityPanel.add(typeComboBox, BorderLayout.EAST);

		JButton applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cellEditor.stopCellEditing();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cellEditor.cancelCellEditing();
			}
		});
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.addButton(applyButton);
		buttonPanel.addButton(cancelButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));

		JPanel content = new JPanel(new BorderLayout(0, 5));
		content.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		content.add(identityPanel, BorderLayout.NORTH);
		content.add(filterPanel, BorderLayout.CENTER);
		content.add(buttonPanel, BorderLayout.SOUTH);
		popup.setContentPane(content);
		popup.setResizable(true);
		popup.setPreferredPopupSize(new Dimension(250, 400));

		// The header button toggles the popup; closing it commits like Apply.
		headerLabel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				popup.setOwner(Editor.this);
				if (popup.isPopupVisible()) {
					// The popup closes only if stopping the edit succeeds; a refused stop leaves
					// it open.
					if (cellEditor.stopCellEditing()) {
						popup.hidePopup();
					}
				} else {
					showPopup();
				}
			}
		});

		double[][] size = { { TableLayout.FILL }, { TableLayout.FILL } };
		setLayout(new TableLayout(size));
		add(headerLabel, "0, 0");
	}

	private void showPopup() {
		isValueDirty = true;
		filterPanel.initialize(value);
		// The custom filter view follows the column type: numerical types get number conditions
		// and all others get text matching.
		if (value.getType().isNumerical()) {
			filterPanel.showCustomNumberFilter();
		} else {
			filterPanel.showCustomTextFilter();
		}
		idField.setText(value.getNewId());
		typeComboBox.setSelectedItem(value.getType());
		// The identity fields are hidden unless the listener says the identity can be edited, but
		// getValue still reads them back.
		identityPanel.setVisible(listener.isEditableIdentity(value.getIdentity()));
		popup.showPopup();
	}

	/**
	 * The data of the column, with the settings of the popup committed once it has been shown for
	 * this value.
	 */
	public ExcelDropdown.Data getValue() {
		if (isValueDirty) {
			// When everything is selected, this is recorded through selectAll rather than as a
			// list of every item.
			if (filterPanel.isAllSelected()) {
				value.selectAll();
			} else {
				value.setSelectedItems(filterPanel.getSelectedItems());
			}
			value.setBlankItemSelected(filterPanel.isBlankSelected());
			value.setCustomFilter(filterPanel.isCustomFilter());
			value.setCustomTextFilterString(filterPanel.getTextFilterString());
			value.setCustomTextFilterMatch(filterPanel.getTextFilterMatchOperation());
			value.setCustomNumberFilterValues(filterPanel.getNumberFilterValues());
			// The id and type are written back even when the identity panel was hidden; they then
			// hold the values showPopup loaded.
			value.setId(idField.getText());
			value.setType((IPropertyIdentity.Type) typeComboBox.getSelectedItem());
		}
		return value;
	}

	public void setValue(Object object) {
		value = (ExcelDropdown.Data) object;
		// A new value discards the popup's settings until the popup is shown again.
		isValueDirty = false;
		headerLabel.initialize(value);
	}
}
