package edu.cmu.casos.gui.util;

import edu.cmu.casos.automap.conceptmap.LineFileWriter;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.controls.DeleteButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import sun.swing.SwingUtilities2;

public class TableUtils {

    public static final String SELECT_ITEM = "Select...";

    /**
     * Create standard JComboBox editor and renderer for each cell of a column.
     * A null cell shows SELECT_ITEM.
     * @param <T>
     * @param table
     * @param columnIndex
     * @param values
     * @return the editor and renderer controls of the column
     */
    public static <T> ComboboxColumnControls<T> createComboBoxColumn(JTable table, int columnIndex, T[] values) {
        ComboboxColumnControls<T> control = new ComboboxColumnControls<T>();
        int comboBoxItemCount = values.length;
        control.editor = new JComboBox<T>(values);

        ColumnComboboxRenderer<T> renderer = new ColumnComboboxRenderer<T>(values);
        control.renderer = renderer;
        TableColumn diTypeColumn = table.getColumnModel().getColumn(columnIndex);
        diTypeColumn.setCellEditor(new DefaultCellEditor(control.editor));
        diTypeColumn.setCellRenderer(renderer);

        // max is 12 then scrollbar on drag down.
        if (comboBoxItemCount <= 12) {
            // Up to 12 items are all shown without a scrollbar. Above 12, the JComboBox default
            // row count is kept. The renderer holds one extra item, the placeholder.
            control.editor.setMaximumRowCount(comboBoxItemCount);
            control.renderer.setMaximumRowCount(comboBoxItemCount);
        }      
        return control;
    }

    /**
     * Caller provides the JComboBox box used as the editor; the values are
     * added to it. One can change the 'prototype display' in a combobox so
     * that any item in the list is the same size and the list looks nicer.
     *
     * @param <T>
     * @param table
     * @param columnIndex
     * @param box (with possible changed 'prototype display' behavior)
     * @param values
     * @return the renderer installed on the column
     */
    public static <T> ColumnComboboxRenderer<T> createComboBoxColumn(JTable table, int columnIndex, JComboBox<Object> box,
            T[] values) {
        // Values are appended to whatever the box already holds. The editor gets no SELECT_ITEM,
        // but the renderer does.
        for (Object value : values) {
            box.addItem(value);
        }

        ColumnComboboxRenderer<T> renderer = new ColumnComboboxRenderer<T>(values);
        TableColumn protocolColumn = table.getColumnModel().getColumn(columnIndex);
        protocolColumn.setCellEditor(new DefaultCellEditor(box));
        protocolColumn.setCellRenderer(renderer);
        return renderer;
    }

    public static class ColumnComboboxRenderer<T> extends JComboBox<Object>
            implements TableCellRenderer {

        public ColumnComboboxRenderer() {
        }

        public ColumnComboboxRenderer(T[] items) {
            this(Arrays.asList(items));
        }

        public ColumnComboboxRenderer(Collection<T> items) {
            this();
            // The placeholder sits at index 0 so a null cell has an item to show.
            addItem(SELECT_ITEM);
            for (Object item : items) {
                addItem(item);
            }

        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            if (value == null) {
                this.setSelectedItem(SELECT_ITEM);
            } else {
                // The value should be one of the items; a non-editable JComboBox ignores any other
                // value.
                this.setSelectedItem(value);
            }
            return this;
        }
    }

    public static class ColumnComboboxRendererWithoutSelect<T> extends JComboBox<T> // use for rendering combo as a string selection (not enterable)...
            implements TableCellRenderer {

        public ColumnComboboxRendererWithoutSelect(T[] items) {
            super(items);
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            // A null value clears the selection, since there is no placeholder item.
            this.setSelectedItem(value);
            return this;
        }
    }

    public static class ColumnCheckboxRenderer extends
            JCheckBox implements TableCellRenderer {

        /**
         * Sets the selected state of the checkbox to the value. If the value is
         * null, set unselected.
         *
         * @param table
         * @param value
         * @param isSelected
         * @param hasFocus
         * @param row
         * @param column
         * @return
         */
        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            // A non-null value must be a Boolean, or the cast throws ClassCastException.
            setSelected((value != null && ((Boolean) value).booleanValue()));
            return this;
        }
    }

    public static class ComboboxColumnControls<T> {

        public JComboBox<T> editor;
        /**
         * Typed as Object because the renderer also holds the SELECT_ITEM string.
         */
        public JComboBox<Object> renderer;
    }

    public static JCheckBox createCheckBoxColumn(JTable table, int columnIndex) {
        JCheckBox editor = new JCheckBox();

        TableColumn diTypeColumn = table.getColumnModel().getColumn(columnIndex);
        diTypeColumn.setCellEditor(new DefaultCellEditor(
                editor));
        diTypeColumn.setCellRenderer(new ColumnCheckboxRenderer());
        return editor;

    }

    /**
     * Add a delete button column to the table.
     *
     * @param table
     * @param model
     */
    public static void addDeleteButtonColumn(JTable table, final DefaultTableModel model) {
        model.addColumn("Delete");
        // The new column is the last one: with 3 columns, "Delete" becomes index 3 and the count
        // is 4, hence count - 1.
        int lastColumnIndex = model.getColumnCount();
        new TableUtils.ButtonDeleteColumn(table, lastColumnIndex - 1).addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        // JButton notifies action listeners from the most recently added, so this
                        // removal runs before the fireEditingStopped listener added in initialize,
                        // while getEditingRow still names the row whose button was clicked.
                        model.removeRow(table.convertRowIndexToModel(table.getEditingRow()));
                    }
                });
    }

    public static void setDefaultSettings(JTable table) {
        // dont reorder columns
        table.getTableHeader().setReorderingAllowed(false);
        // commit edits when the table loses focus
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // allow table sorting
        table.setAutoCreateRowSorter(true);
        // resize all columns proportionally
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        setRowHeightWhenFontChanges(table);
    }

    /**
     * Tooltips are assigned in column order. Extra entries beyond the column count are ignored,
     * and missing ones leave columns without a tip. Each call attaches a new header listener.
     */
    public static void setHeaderToolTips(JTable table, IToolTipProvider[] providers) {
        ColumnHeaderToolTips tips = new ColumnHeaderToolTips(table);
        int columnIndex = 0;
        for (IToolTipProvider provider : providers) {
            if (columnIndex < table.getColumnCount()) {
                tips.setToolTip(columnIndex++, provider.getToolTipText());
            }
        }
    }

    public static void setHeaderToolTips(JTable table, String[] tooltips) {
        ColumnHeaderToolTips tips = new ColumnHeaderToolTips(table);
        int columnIndex = 0;
        for (String toolTipText : tooltips) {
            if (columnIndex < table.getColumnCount()) {
                tips.setToolTip(columnIndex++, toolTipText);
            }
        }
    }

    public static JTextField setSelectAllCellEditor(JTable table, int columnIndex) {
        JTextField textField = new JTextField();
        SelectAllCellEditor cellEditor = new SelectAllCellEditor(textField);
        table.getColumnModel().getColumn(columnIndex).setCellEditor(cellEditor);
        return textField;
    }


    public static void setColumnRenderer(JTable table, int index, TableCellRenderer renderer) {
        table.getColumnModel().getColumn(index).setCellRenderer(renderer);
    }

    public static void saveTable(LineFileWriter writer, JTable table) {

        // Rows and columns come from the model, so the output ignores view sorting and column
        // order. Null cells are written as empty strings.
        int numRows = table.getModel().getRowCount();
        int numCols = table.getModel().getColumnCount();
        TableModel model = table.getModel();
        // One array is refilled for each row, so writeNext must have used its contents before the
        // next row overwrites them.
        String rowArray[] = new String[numCols];
        // write headers
        for (int i = 0; i < numCols; i++) {
            rowArray[i] = model.getColumnName(i);
        }
        writer.writeNext(rowArray);

        // write body
        for (int row = 0; row < numRows; row++) {
            for (int col = 0; col < numCols; col++) {
                Object value = model.getValueAt(row, col);
                rowArray[col] = value == null ? "" : value.toString();
            }
            writer.writeNext(rowArray);
        }


    }

    /**
     * Copy the whole table (header and cells) to the system clipboard as
     * tab-separated text.
     *
     * @param table
     * @return false if the system clipboard is not accessible
     */
    public static boolean copyToClipboard(JTable table) {

        // Returns false without touching the clipboard when access is denied.
        if (!SwingUtilities2.canAccessSystemClipboard()) {
            return false;
        }

        Clipboard sysClip = table.getToolkit().getSystemClipboard();
        if (sysClip == null) {
            return false;
        }
        // Cells are tab-separated and every row ends with a newline. With headers A and B and one
        // row (1, null), the text is "A\tB\n1\t\n".
        StringBuilder buffer = new StringBuilder();
        TableModel model = table.getModel();
        int numRows = model.getRowCount();

        int numCols = model.getColumnCount();
        for (int colIndex = 0; colIndex < numCols; colIndex++) {
            if (colIndex > 0) {
                buffer.append("\t");
            }
            buffer.append(model.getColumnName(colIndex));
        }
        buffer.append("\n");
        // copies the entire table

        for (int rowIndex = 0; rowIndex < numRows; rowIndex++) {
            for (int colIndex = 0; colIndex < numCols; colIndex++) {
                if (colIndex > 0) {
                    // tab is the cell separator
                    buffer.append("\t");
                }
                Object valueAt = model.getValueAt(rowIndex, colIndex);
                if (valueAt != null) {
                    buffer.append(valueAt.toString());
                }
            }
            // newline per row
            buffer.append("\n");
        }

        StringSelection buffSelection = new StringSelection(buffer.toString());

        // A null owner means no lost-ownership notification.
        sysClip.setContents(buffSelection, null);
        return true;
    }

    /**
     * You should generally call this when a table is first setup (e.g.
     * setupTable)
     *
     * @param table
     */
    public static void setRowHeightWhenFontChanges(final JTable table) {
        final int nullGraphicsPadding = 9;
        final int graphicsPadding = 5;
        table.setRowHeight(WindowUtils.getFontHeightMax(table, nullGraphicsPadding, graphicsPadding));

        // Each call adds another listener. setDefaultSettings already calls this, so calling it
        // again on the same table adds a second listener.
        table.addPropertyChangeListener("font", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                table.setRowHeight(WindowUtils.getFontHeightMax(table, nullGraphicsPadding, graphicsPadding));

            }
        });
    }

    /**
     * Use after table header and data are added
     *
     * @param table
     * @param columnMin
     * @param columnMax
     */
    public static void autosizeColumnWidths(JTable table, int columnMin, int columnMax) {
        final TableColumnModel columnModel = table.getColumnModel();
        for (int column = 0; column < table.getColumnCount(); column++) {
            int width = columnMin; // Min width
            int columnMargin = columnModel.getColumnMargin();
            // Each width starts at the larger of columnMin and the current width plus margin, then
            // grows to fit the widest rendered cell. With min 50, current width 75, margin 1 and a
            // widest cell of 120, the result is 121. With max 300 and a 400-pixel cell, the result
            // is capped at 300. When columnMin exceeds columnMax, columnMax wins.
            width = Math.max(columnModel.getColumn(column).getWidth() + columnMargin, width);
            // Only rows in the view are measured, and every cell is rendered once, so cost grows
            // with rows times columns.
            for (int row = 0; row < table.getRowCount(); row++) {
                TableCellRenderer renderer = table.getCellRenderer(row, column);
                Component comp = table.prepareRenderer(renderer, row, column);
                width = Math.max(comp.getPreferredSize().width + columnMargin, width);
            }
            // Set the width
            int cappedWidth = Math.min(width, columnMax);
            columnModel.getColumn(column).setPreferredWidth(cappedWidth);
        }
        // Auto-resize is turned off so the preferred widths are kept. This overrides
        // AUTO_RESIZE_ALL_COLUMNS from setDefaultSettings.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    public static class ColumnHeaderToolTips extends MouseMotionAdapter {

        private final JTable table;
        // Current column whose tooltip is being displayed.
        // This variable is used to minimize the calls to setToolTipText().
        private TableColumn currentColumn;

        // Maps TableColumn objects to tooltips
        private Map<TableColumn, String> tooltipMap = new HashMap<TableColumn, String>();

        public ColumnHeaderToolTips(JTable table) {
            super();
            this.table = table;
            table.getTableHeader().addMouseMotionListener(this);
        }

        // Maps TableColumn object to tooltip text
        public void setToolTip(int columnIndex, String tooltip) {
            TableColumn column = table.getColumnModel().getColumn(columnIndex);
            // A null tooltip removes the entry. Entries are keyed by TableColumn object, so they
            // follow a column if it is moved but are lost if the columns are recreated.
            if (tooltip == null) {
                tooltipMap.remove(column);
            } else {
                tooltipMap.put(column, tooltip);
            }
        }

        @Override
        public void mouseMoved(MouseEvent evt) {
            JTableHeader header = (JTableHeader) evt.getSource();
            TableColumnModel columnModel = header.getTable().getColumnModel();
            // Past the last column the index is -1 and the column is null. The HashMap lookup of
            // null gives null, which clears the header tooltip.
            int index = columnModel.getColumnIndexAtX(evt.getX());
            TableColumn column = null;
            if (index >= 0) {
                column = columnModel.getColumn(index);
            }
            // Setting the header text only when the column changes avoids a call on every mouse
            // move.
            if (column != currentColumn) {
                header.setToolTipText(tooltipMap.get(column));
                currentColumn = column;
            }
        }

        public void clear() {
            tooltipMap.clear();
        }
    }

    public static class SelectAllCellEditor extends DefaultCellEditor {

        public SelectAllCellEditor(final JTextField field) {
            super(field);
            field.addFocusListener(new FocusAdapter() {

                @Override
                public void focusGained(FocusEvent e) {
                    // Selecting all text on focus lets typing replace the whole cell value.
                    field.selectAll();
                }
            });
        }
    }

    /**
     * A ButtonColumn whose render and edit buttons are delete buttons.
     */
    public static class ButtonDeleteColumn extends ButtonColumn {

        public ButtonDeleteColumn(JTable table, int column) {
            super(table, column);
            // The column is limited to 50 pixels.
            table.getColumnModel().getColumn(column).setMaxWidth(50);
            // Renderer and editor need separate button instances, since the rendered component is
            // only painted while the editor is a live child of the table.
            initialize(new DeleteButton(), new DeleteButton());
        }
    }

    /**
     * The ButtonColumn class provides a renderer and an editor that looks like
     * a JButton. The renderer and editor will then be used for a specified
     * column in the table.
     *
     * this looks and acts like a button. used in deletable row buttons.
     *
     */
    public static class ButtonColumn extends AbstractCellEditor
            implements TableCellRenderer, TableCellEditor, ActionListener {

        private final JTable table;
        private final int column;

        JButton renderButton;
        JButton editButton;
        String text;
        boolean useSelectedColors = false;

        /**
         * Create the ButtonColumn to be used as a renderer and editor. The
         * renderer and editor are installed on the TableColumn of the
         * specified column by initialize.
         *
         * @param table the table containing the button renderer/editor
         * @param column the column to be added to
         */
        public ButtonColumn(JTable table, int column) {
            this.table = table;
            this.column = column;
        }

        public ButtonColumn(String label, JTable table, int column) {
            this(table, column);
            initialize(label);
        }

        public void initialize(String label) {
            initialize(new JButton(label), new JButton());
        }

        /**
         * This must run before setToolTip or addActionListener, which dereference the buttons. The
         * two-argument constructor leaves them null.
         */
        public void initialize(JButton colorButton, JButton editButton) {
            //
            //  Keep reference to original renderer and editor      
            //
            this.renderButton = colorButton;
            this.editButton = editButton;

            editButton.setFocusPainted(false);
            // This listener is added before any caller's listener, so it is notified last.
            editButton.addActionListener(this);
            TableColumnModel columnModel = table.getColumnModel();
            columnModel.getColumn(column).setCellRenderer(this);
            columnModel.getColumn(column).setCellEditor(this);

        }

        public void setToolTip(String toolTip) {
            this.editButton.setToolTipText(toolTip);
            this.renderButton.setToolTipText(toolTip);
        }

        public boolean isUseSelectedColors() {
            return useSelectedColors;
        }

        public void setUseSelectedColors(boolean useSelectedColor) {
            this.useSelectedColors = useSelectedColor;
        }

        //
        //  Implement TableCellRenderer interface
        //
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // Unless selected colors are enabled, the button keeps the look-and-feel button
            // background even on selected rows.
            if (isSelected && isUseSelectedColors()) {
                renderButton.setForeground(table.getSelectionForeground());
                renderButton.setBackground(table.getSelectionBackground());
            } else {
                renderButton.setForeground(table.getForeground());
                renderButton.setBackground(UIManager.getColor("Button.background"));
            }

            return renderButton;
        }

        //
        //  Implement TableCellEditor interface
        //
        /*
         *	The editor button shows the cell value as its label
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            // Stopping the edit writes text back into the model, so a non-String value becomes its
            // toString form and null becomes an empty string.
            this.text = (value == null) ? "" : value.toString();
            editButton.setText(text);
            return editButton;
        }

        /*
         *	The editor value is the label shown on the editor button.
         */
        @Override
        public Object getCellEditorValue() {
            return text;
        }

        /**
         * Add a listener that is invoked when the edit button is pressed.
         *
         * @param listener the action listener
         */
        public void addActionListener(ActionListener listener) {
            editButton.addActionListener(listener);
        }

        public void removeActionListener(ActionListener listener) {
            editButton.removeActionListener(listener);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Pressing the edit button ends the edit, so the model receives getCellEditorValue,
            // the cell value's string form.
            fireEditingStopped();
        }
    }

    public static class VerifiedLabelRenderer extends JLabel implements TableCellRenderer {

        private String errorTooltip;
        private String okayTooltip;

        private Color errorBackgroundColor = Color.RED;
        private Color okayBackgroundColor = Color.WHITE;

        public VerifiedLabelRenderer(InputVerifier verifier) {
            super();
            setOpaque(true);

        }

        // overide this
        public boolean isVerified(Object object) {
            return false;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // A null value is shown as empty text.
            setText(value == null ? StringUtils.EMPTY_STRING : value.toString());
            if (isVerified(value)) {
                setBackground(okayBackgroundColor);
            } else {
                setBackground(Color.red);
            }
            return this;
        }
    }
}
