package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.Field;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.FilterType;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.IField;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.IFilter;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.Operation;
import edu.cmu.casos.OraUI.importcsvtable.view.CreatePanel;
import edu.cmu.casos.gui.util.TableUtils;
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
 * Table of filter rows, one per row: a field, an operation, an expression and a delete button.
 * Column order follows the TableColumn ordinals, which the code uses as column indexes.
 */
public class FilterTable<T> extends EnumTable<FilterTable.TableColumn> {

    public static interface IExpressionValueProvider {

        List<String> getTextValues(Object id);
        List<Float> getNumberValues(Object id);
    }

    protected final FilterFactory<T> filterFactory;

    private IExpressionValueProvider expressionValueProvider;

    public enum TableColumn  {

        FIELD("Field"),
        OPERATION("Operation"),
        EXPRESSION("Expression"),
        DELETE("Delete");

        String title;

        TableColumn(String title) {

            this.title = title;
        }

        @Override
        public String toString() {

            return title;
        }
    }

    /**
     * Two combo models and two editor/renderer pairs are kept so the operation column can switch
     * between number and text operations row by row, based on that row's field type.
     */
    private final DefaultComboBoxModel NUMBER_MODEL = new DefaultComboBoxModel(
        Operation.getNumberOperations().toArray()
    );

    private final DefaultComboBoxModel TEXT_MODEL = new DefaultComboBoxModel(
        Operation.getTextOperations().toArray()
    );

    private final List<? extends IField> fields;

    private final JComboBox numberComboBox = new JComboBox(NUMBER_MODEL);
    private final JComboBox textComboBox = new JComboBox(TEXT_MODEL);

    private final DefaultCellEditor numberEditor = new DefaultCellEditor(numberComboBox);

    private final CreatePanel.ColumnComboboxRenderer numberRenderer =
            new CreatePanel.ColumnComboboxRenderer(
            FilterFactory.Operation.getNumberOperations().toArray()
    );

    private final DefaultCellEditor textEditor = new DefaultCellEditor(textComboBox);

    private final CreatePanel.ColumnComboboxRenderer textRenderer =
            new CreatePanel.ColumnComboboxRenderer(
            FilterFactory.Operation.getTextOperations().toArray()
    );
    
    private final List<Operation> TEXT_OPERATIONS = Operation.getTextOperations();

    /**
     * Error flags indexed by row number, with a fixed size of 100. getFilter writes to it and the
     * expression renderer reads it, so a row index of 100 or more would go past the end of the
     * array.
     */
    private final boolean errorRow[] = new boolean[100];

    private TableCellRenderer expressionRenderer;

    public FilterTable(FilterFactory<T> filterFactory, List<? extends IField> fields) {

        super(TableColumn.class);

        this.filterFactory = filterFactory;

        this.fields = fields;

        // The OPERATION column starts with every Operation value; getCellEditor and
        // getCellRenderer then narrow it per row to the number or text set.
        createComboBoxTableColumn(TableColumn.FIELD.ordinal(), fields.toArray());
        createComboBoxTableColumn(TableColumn.OPERATION.ordinal(), Operation.values());

        this.setShowGrid(false);

        // Expression cells are drawn red while their row is flagged in errorRow, so a failed parse
        // stays visible until getFilter runs again on that row.
        expressionRenderer = new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(
                    JTable table,
                    Object value,
                    boolean selected,
                    boolean hasFocus,
                    int row,
                    int column) {

                JComponent cell = (JComponent)
                    super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);

                return setExpressionRendererColor(row, selected, cell);
            }
        };


        this.getColumnModel().getColumn(TableColumn.DELETE.ordinal()).setMaxWidth(40);

        TableUtils.ButtonDeleteColumn deleteColumn = new TableUtils.ButtonDeleteColumn(this, TableColumn.DELETE.ordinal());

        deleteColumn.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // The row being edited is the row whose delete button was pressed, because the
                // button column works through the cell editor.
                model.removeRow(FilterTable.this.getEditingRow());
            }
        });
    }

    public IExpressionValueProvider getExpressionValueProvider() {
        return expressionValueProvider;
    }

    public void setExpressionValueProvider(IExpressionValueProvider expressionValueProvider) {
        this.expressionValueProvider = expressionValueProvider;
    }

    @Override
    public void clear() {

        this.model.clear();
    }

    /**
     * Creates a filter for the indicated row. Returns the filter or null if there was an error.
     * Also sets the error row attribute so that the error row can be repainted.
     *
     * @param row the index of the row
     * @return the filter
     */
    public IFilter<T> getFilter(int row) {

        IFilter<T> filter = null;

        // An out-of-range row returns null and leaves errorRow alone. Any exception from
        // createFilter, including a bad cast, marks the row as an error and also returns null.
        if (row >= 0 && row < this.getRowCount()) {

            List rowValue = getRowData(row);

            // The flag is cleared first so a row that now parses is no longer drawn red.
            errorRow[row] = false;

            try {

                Field field = (Field) rowValue.get(TableColumn.FIELD.ordinal());

                filter = filterFactory.createFilter(
                        field,
                        (Operation) rowValue.get(TableColumn.OPERATION.ordinal()),
                        (String) rowValue.get(TableColumn.EXPRESSION.ordinal())
                );

            } catch (Exception e) {

                errorRow[row] = true;
                this.repaint();
            }
        }

        return filter;
    }

    /**
     * Creates the model. The model is the same as a regular EnumTable model
     * except for the setValueAt method, which enforces the logic underlying
     * our selection of operations.
     *
     * @param columnClass the enum class used for the table column headers
     * @return the table model
     */
    @Override
    protected Model createModel(Class<TableColumn> columnClass) {

        return new Model(columnClass) {

            @Override
            public void setValueAt(Object value, int row, int col) {

                // We handle the row-fire externally:

                boolean changed = super.setValueAt(value, row, col, false);

                if (col == TableColumn.FIELD.ordinal()) {

                    Field field = (Field) value;

                    Operation operation =
                        (Operation) FilterTable.this.getModel().getValueAt(row, TableColumn.OPERATION.ordinal());

                    // When a row changes to a text field while it holds an operation that is not
                    // valid for text, the operation is reset to EQUALS and the expression is
                    // cleared. This keeps the row consistent with the text operation editor.
                    if (field.getType() == FilterType.TEXT &&
                            !FilterTable.this.TEXT_OPERATIONS.contains(operation)) {

                        super.setValueAt(Operation.EQUALS, row, TableColumn.OPERATION.ordinal(), false);
                        // Unlike the call just above it, this call uses the plain overload, so it
                        // may fire its own event.
                        super.setValueAt("", row, TableColumn.EXPRESSION.ordinal());
                    }
                }

                /*
                 * Fires the table-cell-updated event for the changed cell.
                 */
                if (changed) {
                    
                    this.fireTableCellUpdated(row, col);
                }
            }
        };

    }

    @Override
    protected Object getDefaultColumnValue(int column) {

        if (column == TableColumn.OPERATION.ordinal()) {

            // New rows default to the first number operation and to the first field. fields must
            // therefore not be empty, or get(0) throws.
            return this.NUMBER_MODEL.getElementAt(0);

        } else if (column == TableColumn.FIELD.ordinal()) {

            return fields.get(0);

        } else {

            return "";
        }
    }

    /**
     * This returns the cell editor for the indicated row/column. If the column is the
     * operation column, then the editor will depend on the type (number or text) of the
     * field in the same row.
     *
     * @param row the row index
     * @param column the column index
     * @return the editor for the indicated cell
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {

        if (column == TableColumn.OPERATION.ordinal()) {

            return isNumberModelRow(row) ? this.numberEditor : this.textEditor;

        } else {

            return super.getCellEditor(row, column);
        }
    }

    /**
     * This returns the renderer for the indicated row/column. If the column is the
     * operation column, then the renderer will depends on the type (number or text) of the
     * field in the same row.
     *
     * @param row the row index
     * @param column the column index
     * @return the renderer for the indicated cell
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {

        if (column == TableColumn.OPERATION.ordinal()) {

            return isNumberModelRow(row) ? this.numberRenderer : this.textRenderer;

        } else if (column == TableColumn.EXPRESSION.ordinal()) {

            return expressionRenderer;

        } else {

            return super.getCellRenderer(row, column);
        }
    }

    private boolean isNumberModelRow(int row) {

        // Column 0 is FIELD. A field of any type other than NUMBER gets the text operations.
        return ((Field) this.getModel().getValueAt(row, 0)).getType() == FilterType.NUMBER;
    }

    private void configureExpressionColumn() {

        this.getColumnModel().getColumn(TableColumn.EXPRESSION.ordinal());

    }

    private JComponent setExpressionRendererColor(int row, boolean selected, JComponent cell) {

        // The error colour takes precedence over selection, so a row with an error stays red even
        // while it is selected.
        if (errorRow[row]) {

            cell.setBackground(Color.red);

        } else if (selected) {

            cell.setBackground(getSelectionBackground());

        } else {

            cell.setBackground(getBackground());
        }

        return cell;
    }

    class ExpressionColumnManager {

        DefaultTableCellRenderer noChoicesRenderer = new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(
                    JTable table,
                    Object value,
                    boolean selected,
                    boolean hasFocus,
                    int row,
                    int column) {

                JComponent cell = (JComponent)
                    super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);

                return setExpressionRendererColor(row, selected, cell);
            }
        };


        TableCellEditor getEditor(int row) {

            if (FilterTable.this.getExpressionValueProvider() != null) {


            }

            return null;
        }

        TableCellRenderer getRenderer(int row) {

            if (FilterTable.this.getExpressionValueProvider() != null) {


            }

            return null;
        }
    }
}
