/*
 * Edits filter rows, each holding a Field, an Operation, an expression string and a delete button,
 * with column indexes taken from the TableColumn ordinals. The Operation cell's editor and
 * renderer are chosen per row from the row's Field type: number operations for NUMBER fields and
 * text operations for any other type. getFilter(row) hands the row's three values to the
 * FilterFactory. If that throws, the row is flagged in errorRow so the expression renderer paints
 * it red until a later getFilter call on that row succeeds. The model override keeps a row's
 * operation consistent when its field changes to a text field.
 */
package edu.cmu.casos.gui.keyset.filter;

import edu.cmu.casos.gui.controls.EnumTable;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.Field;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.FilterType;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.IField;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.IFilter;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.Operation;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.AbstractCreatePanel;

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
 * Customize this table.
 *
 * T Filter type
 */
public class FilterTable<T> extends EnumTable<FilterTable.TableColumn> {

    /**
     * Supplies candidate text and numeric values for a column token; the table only stores it
     * through its getter and setter.
     */
    public static interface IExpressionValueProvider {

        public List<String> getTextValues(Object columnToken);

        public List<Float> getNumberValues(Object columnToken);
    }

    /**
     * Column indexes come from ordinal(), so the constant order must not change.
     */
    public static enum TableColumn {

        /**
         * Declaration order is the column order used throughout, through ordinal().
         */
        FIELD("Field"),
        OPERATION("Operation"),
        EXPRESSION("Expression"),
        DELETE("Delete");
        /**
         * Returned by toString.
         */
        String title;

        TableColumn(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }
    protected final FilterFactory<T> filterFactory;
    private IExpressionValueProvider expressionValueProvider;
    /**
     * Its first element becomes the operation of every new row, through getDefaultColumnValue.
     */
    private final DefaultComboBoxModel NUMBER_MODEL = new DefaultComboBoxModel(FilterFactory.Operation.getNumberOperations().toArray());
    private final DefaultComboBoxModel TEXT_MODEL = new DefaultComboBoxModel(FilterFactory.Operation.getTextOperations().toArray());
    private final List<? extends IField> fields;
    /**
     * Each combo box backs one of the two editors, and each renderer gets the same operation list,
     * so a row shows and edits the same choices.
     */
    private final JComboBox numberComboBox = new JComboBox(NUMBER_MODEL);
    private final JComboBox textComboBox = new JComboBox(TEXT_MODEL);
    private final DefaultCellEditor numberEditor = new DefaultCellEditor(numberComboBox);
    private final AbstractCreatePanel.ColumnComboboxRenderer numberRenderer = new AbstractCreatePanel.ColumnComboboxRenderer(FilterFactory.Operation.getNumberOperations().toArray());
    private final DefaultCellEditor textEditor = new DefaultCellEditor(textComboBox);
    private final AbstractCreatePanel.ColumnComboboxRenderer textRenderer = new AbstractCreatePanel.ColumnComboboxRenderer(FilterFactory.Operation.getTextOperations().toArray());
    /**
     * Used to check whether a row's current operation is still allowed after its field changes to
     * a text field.
     */
    private final List<Operation> TEXT_OPERATIONS = FilterFactory.Operation.getTextOperations();
    /**
     * One error flag per row index, up to 100 entries; getFilter sets and clears it, and
     * setExpressionRendererColor reads it.
     */
    private final boolean[] errorRow = new boolean[100];
    private TableCellRenderer expressionRenderer;

    public FilterTable(FilterFactory<T> filterFactory, List<? extends IField> fields) {
        super(TableColumn.class);
        this.filterFactory = filterFactory;
        this.fields = fields;
        // The Field column offers every field given; the Operation column's combo lists every
        // Operation, but getCellEditor and getCellRenderer replace it per row with the number or
        // text list.
        createComboBoxTableColumn(TableColumn.FIELD.ordinal(), fields.toArray());
        createComboBoxTableColumn(TableColumn.OPERATION.ordinal(), FilterFactory.Operation.values());
        setShowGrid(false);

        expressionRenderer = new DefaultTableCellRenderer() {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JComponent c = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // Shares its colouring with the other expression renderer, so error rows show red.
                return setExpressionRendererColor(row, isSelected, c);
            }
        };
        // The delete column is capped at 40 pixels wide; clicking its button removes the row being
        // edited, which is the row whose button was pressed.
        getColumnModel().getColumn(TableColumn.DELETE.ordinal()).setMaxWidth(40);
        TableUtils.ButtonDeleteColumn myEditor = new TableUtils.ButtonDeleteColumn(FilterTable.this, TableColumn.DELETE.ordinal());
        myEditor.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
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

    /**
     * Remove all the rows.
     */
    @Override
    public void clear() {
        // Removes every row from the model; the errorRow flags are left as they are.
        model.clear();
    }

    /**
     * Get a filter based on the row.
     *
     * row Zero based row
     * @return Filter or null if error.
     */
    public IFilter<T> getFilter(int row) {
        IFilter<T> filter = null;

        // A row index outside the table returns null, the same result as an expression error.
        if (row >= 0 && row < getRowCount()) {
            // Get the row data and clear its error mark
            List<Object> data = getRowData(row);
            // The flag is cleared before parsing, so a corrected expression loses its red
            // background on the next call.
            errorRow[row] = false;

            try {
                // Cast failures on the row values are caught below too and also mark the row as an
                // error.
                Field field = (Field) data.get(TableColumn.FIELD.ordinal());
                filter = filterFactory.createFilter(field,
                        (Operation) data.get(TableColumn.OPERATION.ordinal()),
                        (String) data.get(TableColumn.EXPRESSION.ordinal()));
            } catch (Exception e) {
                // Format error
                errorRow[row] = true;
                // Repaints so the expression renderer picks up the new red background at once.
                repaint();
            }
        }

        return filter;
    }

    @Override
    protected edu.cmu.casos.gui.controls.EnumTable.Model createModel(Class<TableColumn> columnEnumClass) {
        return new EnumTable.Model(columnEnumClass) {

            @Override
            public void setValueAt(Object value, int row, int column) {
                // The four-argument call stores the value with its last flag false and returns a
                // boolean that decides whether the single cell-updated event below is fired.
                boolean newValue = super.setValueAt(value, row, column, false);
                if (column == TableColumn.FIELD.ordinal()) {
                    Field token = (Field) value;
                    Operation operation = (Operation) FilterTable.this.getModel().getValueAt(row, TableColumn.OPERATION.ordinal());
                    // Example: a row set to a number field with an operation not in the text list,
                    // then switched to a TEXT field, gets EQUALS as its operation and an empty
                    // expression. A switch to a number field changes nothing else.
                    if (token.getType() == FilterType.TEXT && !TEXT_OPERATIONS.contains(operation)) {
                        super.setValueAt(FilterFactory.Operation.EQUALS, row, TableColumn.OPERATION.ordinal(), false);
                        super.setValueAt("", row, TableColumn.EXPRESSION.ordinal());
                    }
                }
                if (newValue) {
                    fireTableCellUpdated(row, column);
                }
            }
        };
    }

    @Override
    protected Object getDefaultColumnValue(int column) {
        if (column == TableColumn.OPERATION.ordinal()) {
            // New rows start with the first number operation, the first field and an empty
            // expression; fields.get(0) needs at least one field.
            return NUMBER_MODEL.getElementAt(0);
        } else if (column == TableColumn.FIELD.ordinal()) {
            return fields.get(0);
        }
        return "";
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        if (column == TableColumn.OPERATION.ordinal()) {
            // Chosen per row, so rows with different field types offer different operation lists
            // in the same column.
            return isNumberModelRow(row) ? numberEditor : textEditor;
        }
        return super.getCellEditor(row, column);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (column == TableColumn.OPERATION.ordinal()) {
            return isNumberModelRow(row) ? numberRenderer : textRenderer;
        } else if (column == TableColumn.EXPRESSION.ordinal()) {
            // Every expression cell uses the renderer that colours error rows red.
            return expressionRenderer;
        }
        return super.getCellRenderer(row, column);
    }

    private boolean isNumberModelRow(int row) {
        // A row's Field type decides which operation list it offers.
        Field field = (Field) getModel().getValueAt(row, TableColumn.FIELD.ordinal());
        // Any type other than NUMBER, including TEXT, uses the text operation list.
        return field.getType() == FilterType.NUMBER;
    }

    private void configureExpressionColumn() {
        getColumnModel().getColumn(TableColumn.EXPRESSION.ordinal());
    }

    private JComponent setExpressionRendererColor(int row, boolean isSelected, JComponent c) {
        // The error colour takes priority over the selection colour, so a selected bad row still
        // shows red.
        if (errorRow[row]) {
            c.setBackground(Color.red);
        } else if (isSelected) {
            c.setBackground(getSelectionBackground());
        } else {
            c.setBackground(getBackground());
        }
        return c;
    }

    class ExpressionColumnManager {

        /**
         * Colours cells exactly as expressionRenderer does, through setExpressionRendererColor.
         */
        DefaultTableCellRenderer noChoicesRenderer = new DefaultTableCellRenderer() {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JComponent c = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                return setExpressionRendererColor(row, isSelected, c);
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
