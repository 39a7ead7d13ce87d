// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served): the data behind a grid.
package net.sf.jeppers.grid;

public interface GridModel {
    int getRowCount();

    int getColumnCount();

    Object getValueAt(int row, int column);

    void setValueAt(Object value, int row, int column);

    boolean isCellEditable(int row, int column);

    void addGridModelListener(GridModelListener listener);

    void removeGridModelListener(GridModelListener listener);
}
