/*
 * Edits the parameter inputs of one measure as a grid. Each row is one OraMeasureInputValue from a
 * shared OraMeasureInputValues list; the first columns are the measure's matrix parameters and the
 * remaining columns are its scalar parameters. setMeasure installs a new TableModel only when the
 * measure object changes, which rebuilds the columns, and updateColumns then gives each matrix
 * column a combo-box editor listing the meta-matrix graphs that fit that parameter's type. Edits
 * write straight into the ParameterValue objects of the shared list, and addObject and clear grow
 * or trim that same list. A meta-matrix and a measure must be set before the table is shown or
 * edited.
 */
package edu.cmu.casos.OraUI.MeasureManager.view;

import edu.cmu.casos.OraUI.MatrixType;
import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A JTable that permits editing one or more parameters associated with one measure,
 * which involves both matrix parameters and scalar parameters.
 * Pre: setMeasure() called prior to use
 */
public class ParameterTable extends JTable {

    /**
     * Placeholder listed first in every combo box; setValueAt compares against this exact instance
     * to store null.
     */
    public static final String SELECT_ITEM = "<Select...>";

    protected MetaMatrix metaMatrix;
    protected OraMeasure measure;
    /**
     * Held by reference, not copied: rows added or removed here change the caller's
     * OraMeasureInputValues.
     */
    protected MeasureManagerModel.OraMeasureInputValues objects;

    public ParameterTable() {
        createControls();

        // Commit pending edits when the table loses focus
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setFillsViewportHeight(true);

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setRowHeight(22);
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
    }

    /**
     * Sets the measure with which the matrix columns in the table are associated.
     * Note that this preserves the current set of parameter inputs, so long as the measure isn't changing.
     * When the measure does change, the objects are all replaced.
     *
     */
    public void setMeasure(MetaMatrix metaMatrix, MeasureManagerModel.OraMeasureInputValues objects) {
        this.metaMatrix = metaMatrix;

        // If the measure has changed...
        if (measure != objects.getMeasure()) {
            // When the same measure arrives with a different list, the old list stays in use and
            // the new one is ignored; only the meta-matrix and the column editors are refreshed.
            measure = objects.getMeasure();
            this.objects = objects;

            // A new model makes JTable rebuild its columns from getColumnCount, and updateColumns
            // then decorates them.
            createColumns();
        }

        updateColumns();
    }

    public void setMetaMatrix(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
        updateColumns();
    }

    /**
     * Removes from the end down to index 1, so a list of 4 rows ends with only row 0, whose values
     * are not reset. No table-model event is fired; ParameterTablePanel revalidates and repaints
     * afterwards.
     */
    public void clear() {
        // Remove all of the items except the first one
        for (int i = objects.size() - 1; i > 0; i--) {
            objects.remove(i);
        }
    }

    protected void createControls() {
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
    }

    private void createColumns() {
        setModel(new TableModel());
    }

    /**
     * The new entry has one empty ParameterValue per parameter of the current measure, which
     * matches the column layout.
     */
    public MeasureManagerModel.OraMeasureInputValue createObject() {
        return new MeasureManagerModel.OraMeasureInputValue(measure);
    }

    public MeasureManagerModel.OraMeasureInputValues getObjects() {
        return objects;
    }

    public void addObject(MeasureManagerModel.OraMeasureInputValue object) {
        objects.add(object);
    }

    /**
     * Only matrix columns get custom editors and renderers, and scalar columns keep default text
     * editing. Column i pairs with the i-th matrix parameter because the model lists those first.
     * A non-null metaMatrix is needed once a measure is set.
     */
    private void updateColumns() {
        if (measure == null) {
            return;
        }
        int columnIndex = 0;
        if (measure.getMatrixParameters() != null) {
            for (OraMeasure.MatrixParameter matrixParameter : measure.getMatrixParameters()) {
                TableColumnModel columnModel = getColumnModel();
                TableColumn tableColumn = columnModel.getColumn(columnIndex);
                // A fresh editor is built on each call, so changing the meta-matrix replaces the
                // choices offered.
                DefaultCellEditor defaultCellEditor = new DefaultCellEditor(createMatchingComboBox(matrixParameter.getMatrixType()));
                tableColumn.setCellEditor(defaultCellEditor);

                // The renderer lists every graph of the meta-matrix without the type filter, so
                // any stored graph id can be shown as the selection.
                TableCellRenderer headerRenderer = new ColumnComboboxRenderer(metaMatrix.getGraphList());
                tableColumn.setCellRenderer(headerRenderer);
                columnIndex++;
            }
        }

        revalidate();
        repaint();
    }

    /**
     * Builds the editor's choices: the placeholder first, then the ids of graphs that pass the
     * type filter. An unrestricted type accepts every graph. A square type accepts only square
     * graphs and never reaches the node-class test. Any other type keeps a graph when its source
     * and target node classes match.
     */
    protected JComboBox createMatchingComboBox(MatrixType matrixType) {
        JComboBox cb = new JComboBox();
        cb.addItem(SELECT_ITEM);
        for (Graph graph : metaMatrix.getGraphList()) {
            // Only include graphs that match the specified type
            boolean include = false;
            if (matrixType.isUnrestricted()) {
                include = true;
            } else if (matrixType.isSquare()) {
                include = graph.isSquare();
            } else if (matrixType.isMatchingType(graph.getSourceNodeClass(), graph.getTargetNodeClass())) {
                include = true;
            }
            if (include) {
                cb.addItem(graph.getId());
            }
        }
        return cb;
    }

    class TableModel extends AbstractTableModel {

        /**
         * Example: with 2 matrix parameters and 1 scalar parameter, columns 0 and 1 are titled by
         * the matrix types' long names and column 2 by the scalar parameter's label.
         */
        public String getColumnName(int column) {
            String columnName = "";

            if (column < measure.getMatrixParameters().size()) {
                OraMeasure.MatrixParameter parameter = measure.getMatrixParameters().get(column);
                columnName = parameter.getMatrixType().getLongType();
            } else {
                int newColumn = column - measure.getMatrixParameters().size();
                OraMeasure.ScalarParameter parameter = measure.getScalarParameters().get(newColumn);
                columnName = parameter.getLabel();
            }
            return columnName;
        }

        public int getRowCount() {
            // Read live from the shared list, so rows added through addObject appear after a
            // revalidate and repaint, without a model event.
            return objects.size();
        }

        public int getColumnCount() {
            return measure.getMatrixParameters().size() + measure.getScalarParameters().size();
        }

        public Object getValueAt(int row, int column) {
            MeasureManagerModel.ParameterValue parameterValue = getParameterValue(row, column);
            return parameterValue.get();
        }

        public boolean isCellEditable(int row, int col) {
            return true;
        }

        public void setValueAt(Object value, int row, int column) {
            // Edits to a row past the end of the list are dropped.
            if (row >= objects.size()) {
                return;
            }
            // Identity comparison works because the combo box hands back the same SELECT_ITEM
            // constant it was given; picking the placeholder clears the stored value to null.
            if (value == null || value == SELECT_ITEM) {
                MeasureManagerModel.ParameterValue parameterValue = getParameterValue(row, column);
                parameterValue.set(null);
            } else {
                MeasureManagerModel.ParameterValue parameterValue = getParameterValue(row, column);
                parameterValue.set(value.toString());
            }
            fireTableCellUpdated(row, column);
        }

        /**
         * Example: with 2 matrix parameters, column 3 maps to scalar value index 1. The split uses
         * the measure's matrix-parameter count while the offset uses the row's own list size, so
         * the two must agree.
         */
        public MeasureManagerModel.ParameterValue getParameterValue(int row, int column) {
            MeasureManagerModel.ParameterValue parameterValue = null;

            MeasureManagerModel.OraMeasureInputValue object = objects.get(row);

            if (column < measure.getMatrixParameters().size()) {
                parameterValue = object.getMatrixParameterValues().get(column);
            } else {
                int newColumn = column - object.getMatrixParameterValues().size();
                parameterValue = object.getScalarParameterValues().get(newColumn);
            }
            return parameterValue;
        }
    }

    /**
     * Draws each matrix cell as a combo box that shows the stored graph id, or the placeholder
     * when none is set; one instance is reused for every cell in the column.
     */
    public static class ColumnComboboxRenderer extends JComboBox implements TableCellRenderer {
        public ColumnComboboxRenderer(List<Graph> graphList) {
            addItem(SELECT_ITEM);
            for (Graph graph : graphList) {
                addItem(graph.getId());
            }
        }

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
            if (value == null) {
                setSelectedItem(SELECT_ITEM);
            } else {
                setSelectedItem(value);
            }
            return this;
        }
    }
}
