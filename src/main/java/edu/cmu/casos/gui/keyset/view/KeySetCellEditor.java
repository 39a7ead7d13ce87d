/*
 * Text-field editor for key-set grid cells that shows values with the same formatting as
 * KeySetCellRenderer. When editing ends, it converts the typed text back according to the column's
 * property identity, numeric or not, single or multi-valued. The column being edited is recorded
 * in getEditorComponent and read by the delegate through getCurrentColumnIdentity.
 */
package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.keyset.model.KeySetGridModel;
import edu.cmu.casos.gui.util.PropertyUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JTextField;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.GenericCellEditor;
import net.sf.jeppers.grid.JGrid;

public class KeySetCellEditor extends GenericCellEditor {

	private final KeySetGridModel<?> gridModel;
	private final StringBuilder stringBuilder = new StringBuilder();
	private JTextField textField = new JTextField();
	private int currentColumn;

	public KeySetCellEditor(KeySetGridModel<?> gridModel) {
		this.gridModel = gridModel;
		this.editorComponent = textField;
		
		// Editing starts after the number of clicks set here, so a single click does not open the
		// editor.
		this.clickCountToStart = 2;
		
		this.delegate = new EditorDelegate() {
			private Object originalValue;

			public void setValue(Object value) {
				// The unedited value is kept so that getCellEditorValue can return it when
				// conversion yields nothing.
				this.originalValue = value;
				IPropertyIdentity identity = getCurrentColumnIdentity();

				String displayString;
				if (identity.getType().isNumerical()) {
					displayString = KeySetCellRenderer.getDisplayNumberText(stringBuilder, identity, value);
				} else {
					displayString = KeySetCellRenderer.getDisplayText(stringBuilder, identity, value);
				}
				textField.setText(displayString);
			}

			public Object getCellEditorValue() {
				IPropertyIdentity identity = getCurrentColumnIdentity();
				String text = textField.getText();

				// Empty text returns null instead of the original value, so clearing the field
				// clears the cell.
				if (text.isEmpty()) {
					return null;
				}

				final Object result;
				String string = null;

				// Only numeric columns are converted. Text in other columns is returned as typed,
				// even for multi-valued ones.
				if (identity.isSingleValued()) {
					if (identity.getType().isNumerical()) {
						string = PropertyUtils.createDataModelNumberString(text);
						result = string;
					} else {
						result = text;
					}
				} else {
					if (identity.getType().isNumerical()) {
						// Multi-valued numeric text is split on the delimiter, and each part is
						// converted and joined again with the shared builder.
						Collection<String> delimitedCollection = PropertyUtils.parseDelimitedString(text);
						result = PropertyUtils.createDelimitedDataModelNumberString(stringBuilder, delimitedCollection);
					} else {
						result = text;
					}
				}

				// fall back to the value that was being edited when conversion fails
				return (result == null) ? originalValue : result;
			}
		};

		// The delegate also listens for actions from the text field, such as pressing Enter.
		textField.addActionListener(delegate);
	}

	private IPropertyIdentity getCurrentColumnIdentity() {
		return gridModel.getColumnIdentity(currentColumn);
	}

	public Component getEditorComponent(final int row, final int column, final Object value, final CellStyle style,
			final boolean isSelected, final JGrid grid) {
		// The column is stored before the superclass builds the editor, so every identity lookup
		// by the delegate reads this column.
		this.currentColumn = column;
		return super.getEditorComponent(row, column, value, style, isSelected, grid);
	}

	public Component getComponent() {
		return this.editorComponent;
	}

}
