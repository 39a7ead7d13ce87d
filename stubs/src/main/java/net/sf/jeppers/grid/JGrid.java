// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served): a spreadsheet grid that shows the
// cells of its GridModel through the renderers of its style model, selects ranges with mouse and
// keys, and edits cells through the editors of its style model, writing the value back to the model.
package net.sf.jeppers.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.CellRendererPane;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class JGrid extends JComponent implements Scrollable, GridModelListener, SelectionModelListener,
        CellEditorListener, RulerModelListener {

    protected GridModel gridModel;
    protected SelectionModel selectionModel = new SelectionModel();
    protected RulerModel rowModel;
    protected RulerModel columnModel;
    protected DefaultStyleModel styleModel = new DefaultStyleModel();
    protected GridCellEditor cellEditor;
    protected Component editorComp;
    protected int editingRow = -1, editingColumn = -1;
    protected final CellRendererPane rendererPane = new CellRendererPane();

    private boolean showGrid = true;
    private Color gridColor = new Color(208, 208, 208);
    private Color selectionBackgroundColor = new Color(184, 207, 229);
    private Color selectionForegroundColor = Color.BLACK;
    private Color focusBackgroundColor = Color.WHITE;
    private Color focusForegroundColor = Color.BLACK;

    public JGrid() {
        this(0, 0);
    }

    public JGrid(int rowCount, int columnCount) {
        this(new CellsModel(rowCount, columnCount), new DefaultRulerModel(rowCount, 20, SwingConstants.VERTICAL), new DefaultRulerModel(columnCount, 75, SwingConstants.HORIZONTAL));
    }

    public JGrid(GridModel gridModel) {
        this(gridModel, new DefaultRulerModel(gridModel.getRowCount(), 20, SwingConstants.VERTICAL), new DefaultRulerModel(gridModel.getColumnCount(), 75, SwingConstants.HORIZONTAL));
    }

    protected JGrid(GridModel gridModel, RulerModel rowModel, RulerModel columnModel) {
        this.rowModel = rowModel;
        this.columnModel = columnModel;
        rowModel.addRulerModelListener(this);
        columnModel.addRulerModelListener(this);
        selectionModel.addSelectionModelListener(this);
        setOpaque(true);
        setBackground(Color.WHITE);
        setFocusable(true);
        setLayout(null);
        add(rendererPane);
        setGridModel(gridModel);
        MouseAdapter mouse = new GridMouseHandler();
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        installKeyActions();
    }

    // ---- models

    public GridModel getGridModel() { return gridModel; }

    public void setGridModel(GridModel model) {
        if (gridModel != null) gridModel.removeGridModelListener(this);
        gridModel = model;
        gridModel.addGridModelListener(this);
        syncCounts();
        resizeAndRepaint();
    }

    public SelectionModel getSelectionModel() { return selectionModel; }

    public void setSelectionModel(SelectionModel model) {
        selectionModel.removeSelectionModelListener(this);
        selectionModel = model;
        selectionModel.addSelectionModelListener(this);
        repaint();
    }

    public RulerModel getRowModel() { return rowModel; }

    public RulerModel getColumnModel() { return columnModel; }

    public DefaultStyleModel getStyleModel() { return styleModel; }

    public void setStyleModel(DefaultStyleModel model) {
        styleModel = model;
        repaint();
    }

    /** Makes the rulers hold as many entries as the model has rows and columns. */
    protected void syncCounts() {
        if (rowModel.getCount() != gridModel.getRowCount()) rowModel.setCount(gridModel.getRowCount());
        if (columnModel.getCount() != gridModel.getColumnCount()) columnModel.setCount(gridModel.getColumnCount());
    }

    public int getRowCount() { return gridModel.getRowCount(); }

    public int getColumnCount() { return gridModel.getColumnCount(); }

    // ---- sizes and geometry

    public int getRowHeight(int row) { return rowModel.getSize(row); }

    public void setRowHeight(int height) { rowModel.setDefaultSize(height); }

    public void setRowHeight(int row, int height) { rowModel.setSize(row, height); }

    public int getColumnWidth(int column) { return columnModel.getSize(column); }

    public void setColumnWidth(int column, int width) { columnModel.setSize(column, width); }

    public int rowAtPoint(Point point) { return rowModel.getIndex(point.y); }

    public int columnAtPoint(Point point) { return columnModel.getIndex(point.x); }

    public Rectangle getCellBounds(int row, int column) {
        return new Rectangle(columnModel.getPosition(column), rowModel.getPosition(row), columnModel.getSize(column),
                rowModel.getSize(row));
    }

    public void ensureCellInVisibleRect(int row, int column) {
        if (row >= 0 && column >= 0) scrollRectToVisible(getCellBounds(row, column));
    }

    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) return super.getPreferredSize();
        return new Dimension(columnModel.getTotalSize(), rowModel.getTotalSize());
    }

    public void resizeAndRepaint() {
        revalidate();
        repaint();
    }

    // ---- colours

    public boolean getShowGrid() { return showGrid; }
    public void setShowGrid(boolean show) { showGrid = show; repaint(); }
    public Color getGridColor() { return gridColor; }
    public void setGridColor(Color color) { gridColor = color; repaint(); }
    public Color getSelectionBackgroundColor() { return selectionBackgroundColor; }
    public void setSelectionBackgroundColor(Color color) { selectionBackgroundColor = color; repaint(); }
    public Color getSelectionForegroundColor() { return selectionForegroundColor; }
    public void setSelectionForegroundColor(Color color) { selectionForegroundColor = color; repaint(); }
    public Color getFocusBackgroundColor() { return focusBackgroundColor; }
    public void setFocusBackgroundColor(Color color) { focusBackgroundColor = color; repaint(); }
    public Color getFocusForegroundColor() { return focusForegroundColor; }
    public void setFocusForegroundColor(Color color) { focusForegroundColor = color; repaint(); }

    // ---- rendering

    public boolean isSelected(int row, int column) {
        return selectionModel.isSelected(row, column);
    }

    private Class<?> getValueClass(int row, int column) {
        Object value = gridModel.getValueAt(row, column);
        return value == null ? Object.class : value.getClass();
    }

    public GridCellRenderer getCellRenderer(int row, int column) {
        return styleModel.getRenderer(getValueClass(row, column), row, column, this);
    }

    public GridCellEditor getCellEditor(int row, int column) {
        return styleModel.getEditor(getValueClass(row, column), row, column, this);
    }

    public Component prepareRenderer(GridCellRenderer renderer, int row, int column) {
        boolean hasFocus = selectionModel.getAnchorRow() == row && selectionModel.getAnchorColumn() == column
                && isFocusOwner();
        return renderer.getRendererComponent(row, column, gridModel.getValueAt(row, column),
                styleModel.getCellStyle(row, column), isSelected(row, column), hasFocus, this);
    }

    public Component prepareEditor(GridCellEditor editor, int row, int column) {
        return editor.getEditorComponent(row, column, gridModel.getValueAt(row, column),
                styleModel.getCellStyle(row, column), isSelected(row, column), this);
    }

    protected void paintComponent(Graphics g) {
        syncCounts();
        Rectangle clip = g.getClipBounds();
        if (clip == null) clip = new Rectangle(0, 0, getWidth(), getHeight());
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
        }
        int rows = Math.min(rowModel.getCount(), getRowCount());
        int columns = Math.min(columnModel.getCount(), getColumnCount());
        if (rows <= 0 || columns <= 0) return;
        int r0 = Math.max(0, rowModel.getIndex(clip.y));
        int r1 = rowModel.getIndex(clip.y + clip.height - 1);
        int c0 = Math.max(0, columnModel.getIndex(clip.x));
        int c1 = columnModel.getIndex(clip.x + clip.width - 1);
        r1 = (r1 < 0 || r1 >= rows) ? rows - 1 : r1;
        c1 = (c1 < 0 || c1 >= columns) ? columns - 1 : c1;
        for (int row = r0; row <= r1; row++) {
            for (int column = c0; column <= c1; column++) {
                if (row == editingRow && column == editingColumn && editorComp != null) continue;
                Rectangle cell = getCellBounds(row, column);
                Component component = prepareRenderer(getCellRenderer(row, column), row, column);
                rendererPane.paintComponent(g, component, this, cell.x, cell.y, cell.width, cell.height, true);
            }
        }
        if (showGrid) {
            g.setColor(gridColor);
            int right = columnModel.getPosition(c1 + 1) - 1, bottom = rowModel.getPosition(r1 + 1) - 1;
            for (int row = r0; row <= r1; row++) {
                int y = rowModel.getPosition(row + 1) - 1;
                g.drawLine(clip.x, y, Math.min(right, clip.x + clip.width), y);
            }
            for (int column = c0; column <= c1; column++) {
                int x = columnModel.getPosition(column + 1) - 1;
                g.drawLine(x, clip.y, x, Math.min(bottom, clip.y + clip.height));
            }
        }
    }

    // ---- editing

    public boolean isEditing() { return cellEditor != null; }
    public int getEditingRow() { return editingRow; }
    public int getEditingColumn() { return editingColumn; }
    public GridCellEditor getCurrentCellEditor() { return cellEditor; }
    public Component getEditorComponent() { return editorComp; }

    public boolean editCellAt(int row, int column) {
        return editCellAt(row, column, null);
    }

    public boolean editCellAt(int row, int column, EventObject event) {
        if (cellEditor != null && !cellEditor.stopCellEditing()) return false;
        if (row < 0 || column < 0 || row >= getRowCount() || column >= getColumnCount()) return false;
        if (!gridModel.isCellEditable(row, column)) return false;
        GridCellEditor editor = getCellEditor(row, column);
        if (editor == null || !editor.isCellEditable(event)) return false;
        Component component = prepareEditor(editor, row, column);
        if (component == null) return false;
        editorComp = component;
        component.setBounds(getCellBounds(row, column));
        add(component);
        component.validate();
        cellEditor = editor;
        editingRow = row;
        editingColumn = column;
        editor.addCellEditorListener(this);
        repaint();
        return true;
    }

    public void removeEditor() {
        if (cellEditor != null) cellEditor.removeCellEditorListener(this);
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        boolean hadFocus = editorComp != null && focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, editorComp);
        if (editorComp != null) remove(editorComp);
        cellEditor = null;
        editorComp = null;
        editingRow = editingColumn = -1;
        if (hadFocus) requestFocusInWindow();
        repaint();
    }

    public void editingStopped(ChangeEvent event) {
        if (cellEditor == null) return;
        Object value = cellEditor.getCellEditorValue();
        int row = editingRow, column = editingColumn;
        removeEditor();
        if (row >= 0 && column >= 0 && row < getRowCount() && column < getColumnCount()) {
            gridModel.setValueAt(value, row, column);
        }
        repaint();
    }

    public void editingCanceled(ChangeEvent event) {
        removeEditor();
    }

    // ---- listeners

    public void gridChanged(GridModelEvent event) {
        int type = event.getType();
        if (type == GridModelEvent.ROWS_INSERTED) {
            rowModel.insertEntries(event.getFirstRow(), event.getLastRow() - event.getFirstRow() + 1);
        } else if (type == GridModelEvent.ROWS_DELETED) {
            rowModel.removeEntries(event.getFirstRow(), event.getLastRow() - event.getFirstRow() + 1);
        } else if (type == GridModelEvent.COLUMNS_INSERTED) {
            columnModel.insertEntries(event.getFirstColumn(), event.getLastColumn() - event.getFirstColumn() + 1);
        } else if (type == GridModelEvent.COLUMNS_DELETED) {
            columnModel.removeEntries(event.getFirstColumn(), event.getLastColumn() - event.getFirstColumn() + 1);
        }
        syncCounts();
        if (cellEditor != null && (editingRow >= getRowCount() || editingColumn >= getColumnCount())) {
            cellEditor.cancelCellEditing();
            removeEditor();
        }
        resizeAndRepaint();
    }

    public void selectionChanged(SelectionModelEvent event) {
        repaint();
    }

    public void rulerChanged(EventObject event) {
        if (editorComp != null) editorComp.setBounds(getCellBounds(editingRow, editingColumn));
        resizeAndRepaint();
    }

    // ---- mouse and keys

    private class GridMouseHandler extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            if (e.isConsumed() || !isEnabled() || !SwingUtilities.isLeftMouseButton(e)) return;
            int row = rowAtPoint(e.getPoint()), column = columnAtPoint(e.getPoint());
            if (row < 0 || column < 0) return;
            if (cellEditor != null && (row != editingRow || column != editingColumn) && !cellEditor.stopCellEditing()) {
                cellEditor.cancelCellEditing();
            }
            if (!(row == editingRow && column == editingColumn)) requestFocusInWindow();
            if (e.isShiftDown()) {
                selectionModel.extendSelection(row, column);
            } else if (editCellAt(row, column, e)) {
                if (cellEditor != null && cellEditor.shouldSelectCell(e)) selectionModel.setSelectionRange(row, column, row, column);
                if (editorComp instanceof AbstractButton) {
                    ((AbstractButton) editorComp).doClick();
                } else if (editorComp != null) {
                    editorComp.requestFocusInWindow();
                }
            } else {
                selectionModel.setSelectionRange(row, column, row, column);
            }
        }

        public void mouseDragged(MouseEvent e) {
            if (e.isConsumed() || !isEnabled() || !SwingUtilities.isLeftMouseButton(e) || cellEditor != null) return;
            int row = rowAtPoint(e.getPoint()), column = columnAtPoint(e.getPoint());
            if (row < 0 || column < 0) return;
            selectionModel.extendSelection(row, column);
            ensureCellInVisibleRect(row, column);
        }
    }

    private void installKeyActions() {
        InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = getActionMap();
        String[][] keys = {{"UP", "selectPreviousRow"}, {"DOWN", "selectNextRow"}, {"LEFT", "selectPreviousColumn"},
                {"RIGHT", "selectNextColumn"}, {"ENTER", "selectNextRow"}, {"TAB", "selectNextColumn"},
                {"F2", "startEditing"}, {"ESCAPE", "cancel"}, {"HOME", "selectFirstColumn"}, {"END", "selectLastColumn"}};
        for (String[] key : keys) {
            inputMap.put(KeyStroke.getKeyStroke(key[0]), key[1]);
            if (key[1].startsWith("select")) {
                inputMap.put(KeyStroke.getKeyStroke("shift " + key[0]), key[1] + "ExtendSelection");
            }
        }
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), "selectAll");
        String[] names = {"selectPreviousRow", "selectNextRow", "selectPreviousColumn", "selectNextColumn",
                "selectFirstRow", "selectLastRow", "selectFirstColumn", "selectLastColumn"};
        for (String name : names) {
            actionMap.put(name, new GridAction(name, false));
            actionMap.put(name + "ExtendSelection", new GridAction(name, true));
        }
        actionMap.put("selectAll", new GridAction("selectAll", false));
        actionMap.put("cancel", new GridAction("cancel", false));
        actionMap.put("startEditing", new GridAction("startEditing", false));
    }

    private class GridAction extends AbstractAction {
        private final String name;
        private final boolean extend;

        GridAction(String name, boolean extend) {
            this.name = name;
            this.extend = extend;
        }

        public void actionPerformed(ActionEvent e) {
            int rows = getRowCount(), columns = getColumnCount();
            if (name.equals("cancel")) {
                if (cellEditor != null) cellEditor.cancelCellEditing();
                return;
            }
            if (name.equals("selectAll")) {
                if (rows > 0 && columns > 0) selectionModel.setSelectionRange(0, 0, rows - 1, columns - 1);
                return;
            }
            int row = Math.max(0, selectionModel.getAnchorRow()), column = Math.max(0, selectionModel.getAnchorColumn());
            if (name.equals("startEditing")) {
                if (editCellAt(row, column) && editorComp != null) editorComp.requestFocusInWindow();
                return;
            }
            if (extend && !selectionModel.isSelectionEmpty()) {
                // moves the far corner of the range, not the anchor
                row = row == selectionModel.getFirstSelectedRow() ? selectionModel.getLastSelectedRow() : selectionModel.getFirstSelectedRow();
                column = column == selectionModel.getFirstSelectedColumn() ? selectionModel.getLastSelectedColumn() : selectionModel.getFirstSelectedColumn();
            }
            if (name.equals("selectPreviousRow")) row--;
            else if (name.equals("selectNextRow")) row++;
            else if (name.equals("selectPreviousColumn")) column--;
            else if (name.equals("selectNextColumn")) column++;
            else if (name.equals("selectFirstRow")) row = 0;
            else if (name.equals("selectLastRow")) row = rows - 1;
            else if (name.equals("selectFirstColumn")) column = 0;
            else if (name.equals("selectLastColumn")) column = columns - 1;
            row = Math.max(0, Math.min(row, rows - 1));
            column = Math.max(0, Math.min(column, columns - 1));
            if (rows <= 0 || columns <= 0) return;
            if (cellEditor != null && !cellEditor.stopCellEditing()) return;
            if (extend) selectionModel.extendSelection(row, column);
            else selectionModel.setSelectionRange(row, column, row, column);
            ensureCellInVisibleRect(row, column);
        }
    }

    // ---- Scrollable

    public Dimension getPreferredScrollableViewportSize() {
        Dimension size = getPreferredSize();
        return new Dimension(Math.min(size.width, 450), Math.min(size.height, 400));
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return orientation == SwingConstants.VERTICAL ? rowModel.getDefaultSize() : columnModel.getDefaultSize();
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    public boolean getScrollableTracksViewportWidth() { return false; }

    public boolean getScrollableTracksViewportHeight() { return false; }

    /** The model of a grid made with a row and column count: cells that hold what is set in them. */
    private static class CellsModel extends AbstractGridModel {
        private final int rows, columns;
        private final java.util.Map<Point, Object> cells = new java.util.HashMap<Point, Object>();

        CellsModel(int rows, int columns) {
            this.rows = rows;
            this.columns = columns;
        }

        public int getRowCount() { return rows; }
        public int getColumnCount() { return columns; }
        public Object getValueAt(int row, int column) { return cells.get(new Point(column, row)); }
        public boolean isCellEditable(int row, int column) { return true; }

        public void setValueAt(Object value, int row, int column) {
            cells.put(new Point(column, row), value);
            fireGridCellUpdated(row, column);
        }
    }
}
