// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served): listener handling of a grid model.
package net.sf.jeppers.grid;

import javax.swing.event.EventListenerList;

public abstract class AbstractGridModel implements GridModel {
    protected EventListenerList listenerList = new EventListenerList();

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public void setValueAt(Object value, int row, int column) {
    }

    public void addGridModelListener(GridModelListener listener) {
        listenerList.add(GridModelListener.class, listener);
    }

    public void removeGridModelListener(GridModelListener listener) {
        listenerList.remove(GridModelListener.class, listener);
    }

    public void fireGridChanged(GridModelEvent event) {
        for (GridModelListener l : listenerList.getListeners(GridModelListener.class)) {
            l.gridChanged(event);
        }
    }

    public void fireGridModelChanged() {
        fireGridChanged(new GridModelEvent(this, GridModelEvent.MODEL_CHANGED, 0, 0, getRowCount() - 1, getColumnCount() - 1));
    }

    public void fireGridCellUpdated(int row, int column) {
        fireGridChanged(new GridModelEvent(this, GridModelEvent.CELLS_UPDATED, row, column, row, column));
    }
}
