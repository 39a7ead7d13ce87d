// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served): one rectangular range of selected
// cells, and the anchor cell where it started.
package net.sf.jeppers.grid;

import javax.swing.event.EventListenerList;

public class SelectionModel {
    private int anchorRow = -1, anchorColumn = -1;
    private int firstRow = -1, firstColumn = -1, lastRow = -1, lastColumn = -1;
    private final EventListenerList listenerList = new EventListenerList();

    /** Selects the cells between the two corners; the first corner becomes the anchor. */
    public void setSelectionRange(int row0, int column0, int row1, int column1) {
        anchorRow = row0;
        anchorColumn = column0;
        setRange(row0, column0, row1, column1);
    }

    /** Selects from the anchor to the given cell, keeping the anchor. */
    public void extendSelection(int row, int column) {
        if (anchorRow < 0) {
            setSelectionRange(row, column, row, column);
        } else {
            setRange(anchorRow, anchorColumn, row, column);
        }
    }

    private void setRange(int row0, int column0, int row1, int column1) {
        firstRow = Math.min(row0, row1);
        lastRow = Math.max(row0, row1);
        firstColumn = Math.min(column0, column1);
        lastColumn = Math.max(column0, column1);
        fireSelectionChanged();
    }

    public void clearSelection() {
        anchorRow = anchorColumn = firstRow = firstColumn = lastRow = lastColumn = -1;
        fireSelectionChanged();
    }

    public boolean isSelectionEmpty() { return firstRow < 0 || firstColumn < 0; }

    public boolean isSelected(int row, int column) {
        return !isSelectionEmpty() && row >= firstRow && row <= lastRow && column >= firstColumn && column <= lastColumn;
    }

    public int getAnchorRow() { return anchorRow; }
    public int getAnchorColumn() { return anchorColumn; }
    public int getFirstSelectedRow() { return firstRow; }
    public int getFirstSelectedColumn() { return firstColumn; }
    public int getLastSelectedRow() { return lastRow; }
    public int getLastSelectedColumn() { return lastColumn; }

    public void addSelectionModelListener(SelectionModelListener listener) {
        listenerList.add(SelectionModelListener.class, listener);
    }

    public void removeSelectionModelListener(SelectionModelListener listener) {
        listenerList.remove(SelectionModelListener.class, listener);
    }

    protected void fireSelectionChanged() {
        SelectionModelEvent event = new SelectionModelEvent(this);
        for (SelectionModelListener l : listenerList.getListeners(SelectionModelListener.class)) l.selectionChanged(event);
    }
}
