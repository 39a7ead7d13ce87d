// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served): what changed in a grid model.
package net.sf.jeppers.grid;

import java.util.EventObject;

public class GridModelEvent extends EventObject {
    public static final int MODEL_CHANGED = 0;
    public static final int CELLS_UPDATED = 1;
    public static final int ROWS_UPDATED = 2;
    public static final int ROWS_INSERTED = 3;
    public static final int ROWS_DELETED = 4;
    public static final int COLUMNS_UPDATED = 5;
    public static final int COLUMNS_INSERTED = 6;
    public static final int COLUMNS_DELETED = 7;

    private final int type, firstRow, firstColumn, lastRow, lastColumn;

    public GridModelEvent(Object source, int type, int firstRow, int firstColumn, int lastRow, int lastColumn) {
        super(source);
        this.type = type;
        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
    }

    public int getType() { return type; }
    public int getFirstRow() { return firstRow; }
    public int getFirstColumn() { return firstColumn; }
    public int getLastRow() { return lastRow; }
    public int getLastColumn() { return lastColumn; }
}
