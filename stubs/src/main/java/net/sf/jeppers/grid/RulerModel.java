// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served): sizes of the rows (or columns) of a grid.
package net.sf.jeppers.grid;

public interface RulerModel {
    int getCount();

    void setCount(int count);

    int getSize(int index);

    void setSize(int index, int size);

    int getDefaultSize();

    void setDefaultSize(int size);

    /** Start of the entry in pixels. */
    int getPosition(int index);

    /** Entry at a pixel position, -1 outside. */
    int getIndex(int position);

    int getTotalSize();

    void insertEntries(int index, int count);

    void removeEntries(int index, int count);

    void addRulerModelListener(RulerModelListener listener);

    void removeRulerModelListener(RulerModelListener listener);
}
