/*
 * An EnumTable whose columns follow TableColumn; each row holds a field, an operation, an
 * expression string and a delete button. The row's field type picks the operation cell's editor
 * and renderer: number fields get the number-operation combo, all others the text combo. getFilter
 * turns one row into a filter through the FilterFactory and records failures in errorRow, which
 * the expression renderer paints red. The custom model keeps text fields consistent by resetting
 * an operation that is not valid for text.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.importcsvtable.view.CreatePanel;
import edu.cmu.casos.Utils.controls.EnumTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table of filter rows, each made of a field, an operation and an expression.
 *
 */
public class FilterTable<T> extends EnumTable<FilterTable.TableColumn> {

    /**
     * Supplies candidate values for a field. It is stored through the setter and consulted only by
     * ExpressionColumnManager.
     */
    public static interface IExpressionValueProvider {
        List<String> getTextValues(Object field);

        List<Float> getNumberValues(Object field);
    }

    /**
     * Each constant's ordinal is its model column index, so the declaration order fixes the column
     * order; the title is the header text.
     */
    public enum TableColumn {
        FIELD("Field"),
        OPERATION("Operation"),
        EXPRESSION("Expression"),
        DELETE("Delete");

        String title;

        TableColumn(String title) {
            this.title = title;
        }

        public String toString() {
            return title;
        }
    }

    protected final FilterFactory<T> filterFactory;
    private IExpressionValueProvider expressionValueProvider;
    /**
     * Its first element is the default operation for new rows; see getDefaultColumnValue.
     */
    private final DefaultComboBoxModel NUMBER_MODEL =
            new DefaultComboBoxModel(FilterFactory.Operation.getNumberOperations().toArray());
    private final DefaultComboBoxModel TEXT_MODEL =
            new DefaultComboBoxModel(FilterFactory.Operation.getTextOperations().toArray());
    private final List<? extends FilterFactory.IField> fields;
    private final JComboBox numberComboBox = new JComboBox(NUMBER_MODEL);
    private final JComboBox textComboBox = new JComboBox(TEXT_MODEL);
    private final DefaultCellEditor numberEditor = new DefaultCellEditor(numberComboBox);
    private final CreatePanel.ColumnComboboxRenderer numberRenderer = new CreatePanel.ColumnComboboxRenderer(FilterFactory.Operation.getNumberOperations().toArray());
    private final DefaultCellEditor textEditor = new DefaultCellEditor(textComboBox);
    private final CreatePanel.ColumnComboboxRenderer textRenderer = new CreatePanel.ColumnComboboxRenderer(FilterFactory.Operation.getTextOperations().toArray());
    /**
     * Lets the model check whether a row's current operation is valid once a text field is chosen.
     */
    private final List<FilterFactory.Operation> TEXT_OPERATIONS = FilterFactory.Operation.getTextOperations();
    /**
     * One error flag per row index, with room for rows 0 to 99. getFilter sets a row's flag, and
     * the expression renderer reads it.
     */
    private final boolean[] errorRow = new boolean[100];
    private TableCellRenderer expressionRenderer;

    public FilterTable(FilterFactory<T> filterFactory, List<? extends FilterFactory.IField> fields) {
        super(TableColumn.class);
        this.filterFactory = filterFactory;
        this.fields = fields;
        createComboBoxTableColumn(TableColumn.FIELD.ordinal(), fields.toArray());
        // The operation column starts with every Operation, but getCellEditor and getCellRenderer
        // replace it per row with the number or text list.
        createComboBoxTableColumn(TableColumn.OPERATION.ordinal(), FilterFactory.Operation.values());

        setShowGrid(false);

        // Colors expression cells through setExpressionRendererColor so that rows whose filter
        // failed show red.
        expressionRenderer = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object o, boolean selected, boolean hasFocus,
                                                           int row, int column) {
                JComponent cell =
                        (JComponent) super.getTableCellRendererComponent(table, o, selected, hasFocus, row, column);
                return setExpressionRendererColor(row, selected, cell);
            }
        };

        getColumnModel().getColumn(TableColumn.DELETE.ordinal()).setMaxWidth(40);

        new CreatePanel.ButtonDeleteColumn(this, TableColumn.DELETE.ordinal()).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        // Removes the row currently being edited.
                        model.removeRow(getEditingRow());
                    }
                });
    }

    public IExpressionValueProvider getExpressionValueProvider() {
        return expressionValueProvider;
    }

    public void setExpressionValueProvider(IExpressionValueProvider expressionValueProvider) {
        this.expressionValueProvider = expressionValueProvider;
    }

    public void clear() {
        this.model.clear();
    }

    public FilterFactory.IFilter<T> getFilter(int row) {
        FilterFactory.IFilter<T> filter = null;
        // Out-of-range rows return null and leave errorRow untouched.
        if (row >= 0 && row < this.getRowCount()) {
            List rowData = this.getRowData(row);
            // The flag is cleared before each attempt, so a row that now builds cleanly loses its
            // red background.
            errorRow[row] = false;

            try {
                FilterFactory.Field filterField = (FilterFactory.Field) rowData.get(TableColumn.FIELD.ordinal());
                filter = filterFactory.createFilter(filterField, (FilterFactory.Operation) rowData.get(TableColumn.OPERATION.ordinal()), (String) rowData.get(TableColumn.EXPRESSION.ordinal()));
            } catch (Exception e) {
                // Any failure, such as a bad cast or the factory rejecting the expression, marks
                // the row and repaints so the red background appears; null is returned.
                errorRow[row] = true;
                this.repaint();
            }
        }
        return filter;
    }

    protected Model createModel(final Class<TableColumn> enumClass) {
        return new Model(enumClass) {
            public void setValueAt(Object valueAt, int row, int column) {
                // Writes without firing an event (the false argument), so the field-change fixups
                // below happen before a single update for the edited cell.
                boolean changed = super.setValueAt(valueAt, row, column, false);
                if (column == TableColumn.FIELD.ordinal()) {
                    FilterFactory.Field filterField = (FilterFactory.Field) valueAt;
                    FilterFactory.Operation filterType = (FilterFactory.Operation) FilterTable.this.getModel().getValueAt(row, TableColumn.OPERATION.ordinal());

                    // A text field only allows text operations; otherwise reset the operation and expression
                    if (filterField.getType() == FilterFactory.FilterType.TEXT) {
                        // Example: a row holding a number-only operation switches to a TEXT field,
                        // so the operation becomes EQUALS and the expression is cleared. Switching
                        // to a number field leaves the operation unchanged.
                        if (!(TEXT_OPERATIONS.contains(filterType))) {
                            super.setValueAt(FilterFactory.Operation.EQUALS, row, TableColumn.OPERATION.ordinal(), false);
                            super.setValueAt("", row, TableColumn.EXPRESSION.ordinal());
                        }
                    }
                }

                if (changed) {
                    fireTableCellUpdated(row, column);
                }
            }
        };
    }

    protected Object getDefaultColumnValue(int column) {
        if (column == TableColumn.OPERATION.ordinal()) {
            // New rows default to the first field and the first number operation. All other
            // columns start as an empty string.
            return NUMBER_MODEL.getElementAt(0);
        } else if (column == TableColumn.FIELD.ordinal()) {
            return fields.get(0);
        } else {
            return "";
        }
    }

    public TableCellEditor getCellEditor(int row, int column) {
        if (column == TableColumn.OPERATION.ordinal()) {
            // Column 0 holds the row's field, and its type decides which combo list the user can
            // pick from.
            return isNumberModelRow(row) ? numberEditor : textEditor;
        } else {
            return super.getCellEditor(row, column);
        }
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        if (column == TableColumn.OPERATION.ordinal()) {
            return isNumberModelRow(row) ? numberRenderer : textRenderer;
        } else if (column == TableColumn.EXPRESSION.ordinal()) {
            return this.expressionRenderer;
        } else {
            return super.getCellRenderer(row, column);
        }
    }

    private boolean isNumberModelRow(int row) {
        // Column 0 is FIELD's ordinal. Any type other than NUMBER is treated as text.
        return ((FilterFactory.Field) getModel().getValueAt(row, 0)).getType() == FilterFactory.FilterType.NUMBER;
    }

    private void configureExpressionColumn() {
        getColumnModel().getColumn(TableColumn.EXPRESSION.ordinal());
    }

    private JComponent setExpressionRendererColor(int row, boolean selected, JComponent renderer) {
        // Red wins over the selection color for failed rows. The other branches set the background
        // explicitly because DefaultTableCellRenderer reuses one component for every cell, and a
        // red value left on it would carry over to later cells.
        if (errorRow[row]) {
            renderer.setBackground(Color.red);
        } else {
            if (selected) {
                renderer.setBackground(getSelectionBackground());
            } else {
                renderer.setBackground(getBackground());
            }
        }
        return renderer;
    }

    class ExpressionColumnManager {
        /**
         * Renders expression cells with the same error coloring as expressionRenderer.
         */
        DefaultTableCellRenderer noChoicesRenderer = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object o, boolean selected, boolean hasFocus,
                                                           int row, int column) {
                JComponent cell =
                        (JComponent) super.getTableCellRendererComponent(table, o, selected, hasFocus, row, column);
                return setExpressionRendererColor(row, selected, cell);
            }
        };

        TableCellEditor getEditor(int row) {
            if (getExpressionValueProvider() != null) {
            }
            return null;
        }

        TableCellRenderer getRenderer(int row) {
            if (getExpressionValueProvider() != null) {
            }
            return null;
        }

    }
}
