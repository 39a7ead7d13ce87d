// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served): a cell editor over a text field or
// check box, in the manner of javax.swing.DefaultCellEditor.
package net.sf.jeppers.grid;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class GenericCellEditor extends AbstractCellEditor implements GridCellEditor {
    protected JComponent editorComponent;
    protected EditorDelegate delegate;
    protected int clickCountToStart = 1;

    public GenericCellEditor() {
        this(new JTextField());
    }

    public GenericCellEditor(final JTextField textField) {
        editorComponent = textField;
        clickCountToStart = 2;
        delegate = new EditorDelegate() {
            public void setValue(Object value) {
                textField.setText(value != null ? value.toString() : "");
            }

            public Object getCellEditorValue() {
                return textField.getText();
            }
        };
        textField.addActionListener(delegate);
    }

    public GenericCellEditor(final JCheckBox checkBox) {
        editorComponent = checkBox;
        checkBox.setHorizontalAlignment(JCheckBox.CENTER);
        delegate = new EditorDelegate() {
            public void setValue(Object value) {
                checkBox.setSelected(Boolean.TRUE.equals(value) || "true".equals(String.valueOf(value)));
            }

            public Object getCellEditorValue() {
                return Boolean.valueOf(checkBox.isSelected());
            }
        };
        checkBox.addActionListener(delegate);
    }

    public GenericCellEditor(final JComboBox<?> comboBox) {
        editorComponent = comboBox;
        delegate = new EditorDelegate() {
            public void setValue(Object value) {
                comboBox.setSelectedItem(value);
            }

            public Object getCellEditorValue() {
                return comboBox.getSelectedItem();
            }
        };
        comboBox.addActionListener(delegate);
    }

    public Component getComponent() {
        return editorComponent;
    }

    public void setClickCountToStart(int count) {
        clickCountToStart = count;
    }

    public int getClickCountToStart() {
        return clickCountToStart;
    }

    public Object getCellEditorValue() {
        return delegate.getCellEditorValue();
    }

    public boolean isCellEditable(EventObject event) {
        return delegate.isCellEditable(event);
    }

    public boolean shouldSelectCell(EventObject event) {
        return delegate.shouldSelectCell(event);
    }

    public boolean stopCellEditing() {
        return delegate.stopCellEditing();
    }

    public void cancelCellEditing() {
        delegate.cancelCellEditing();
    }

    public Component getEditorComponent(int row, int column, Object value, CellStyle style, boolean isSelected, JGrid grid) {
        delegate.setValue(value);
        return editorComponent;
    }

    /** Hands the value between the cell and the editor component. */
    protected class EditorDelegate implements ActionListener, ItemListener {
        protected Object value;

        public Object getCellEditorValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public boolean isCellEditable(EventObject event) {
            if (event instanceof MouseEvent) {
                return ((MouseEvent) event).getClickCount() >= clickCountToStart;
            }
            return true;
        }

        public boolean shouldSelectCell(EventObject event) {
            return true;
        }

        public boolean stopCellEditing() {
            fireEditingStopped();
            return true;
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        public void actionPerformed(ActionEvent e) {
            GenericCellEditor.this.stopCellEditing();
        }

        public void itemStateChanged(ItemEvent e) {
            GenericCellEditor.this.stopCellEditing();
        }
    }
}
