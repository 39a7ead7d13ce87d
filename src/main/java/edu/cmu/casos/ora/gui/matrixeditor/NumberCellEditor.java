/*
 * Edits numeric grid cells in a text field, starting on a double click. The delegate shows the
 * cell's Number in CasosNumberFormat and turns the edited text back into a number.
 */
package edu.cmu.casos.ora.gui.matrixeditor;

import edu.cmu.casos.gui.CasosNumberFormat;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.JTextField;

import net.sf.jeppers.grid.GenericCellEditor;

/**
 * Custom cell editor used to enter numbers.
 */
public class NumberCellEditor extends GenericCellEditor {

    private JTextField textField;

    public NumberCellEditor() {
        textField = new JTextField();
        this.editorComponent = textField;
        this.clickCountToStart = 2;
        delegate = new EditorDelegate() {

            private Object originalValue;

            public void setValue(Object value) {
                textField.setText((value != null) ? CasosNumberFormat.format((Number) value) : "");
                originalValue = value;
            }

            // An empty field yields null. Text that fails to parse yields the value the edit began
            // with, so a bad entry leaves the cell unchanged.
            public Object getCellEditorValue() {
                String value = textField.getText();
                if (value.isEmpty())
                    return null;
                else {
                    try {
                        return CasosNumberFormat.floatValue(value);
                    } catch (ParseException e) {
                        return originalValue;
                    }
                }
            }
        };

        // Pressing Enter fires the field's action event, which reaches the delegate.
        textField.addActionListener(delegate);
    }

    public Component getComponent() {
        return editorComponent;
    }

}
