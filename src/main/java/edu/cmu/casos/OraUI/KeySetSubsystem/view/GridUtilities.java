/*
 * Tells a JGrid, and its JScrollGrid when one is given, that its row and column counts changed, by
 * firing a GridModelEvent that spans only the added or removed indexes. It also ends or cancels
 * any cell edit in progress.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridModelEvent;
import net.sf.jeppers.grid.JGrid;
import net.sf.jeppers.grid.JScrollGrid;

/**
 * Consolidates common operations on grids used by OraUI.
 */
public class GridUtilities {

    /**
     * Columns are handled before rows, each only when its count differs. The scroll grid may be
     * null, in which case only the grid is notified.
     */
    public static void resizeGrid(JGrid theGrid, JScrollGrid theScrollGrid,
                                  int oldNumRows, int newNumRows,
                                  int oldNumCols, int newNumCols) {
        JScrollGrid sg = theScrollGrid;

        // change the column header size (horizontal)
        if (Math.abs(newNumCols-oldNumCols)>0) {
            // update the grid:
            GridModelEvent gme2 = null;
            // Growing from 3 to 5 columns gives a span from column 3 to 4; shrinking from 5 to 3
            // gives the same span, the indexes that no longer exist.
            if (newNumCols > oldNumCols) {
                // columns inserted
                gme2 = new GridModelEvent(theGrid.getGridModel(),
                                          6,
                                          0, oldNumCols,
                                          0, newNumCols - 1);
            } else {
                // columns deleted
                gme2 = new GridModelEvent(theGrid.getGridModel(),
                                          7,
                                          0, newNumCols,
                                          0, oldNumCols - 1);
            }
            theGrid.gridChanged(gme2); // update grid column display
            if (sg != null) sg.setShowColumnHeader(true);
        }

        // change the row header size (vertical)
        if (Math.abs(newNumRows-oldNumRows)>0) {
            // update the grid:
            GridModelEvent gme1 = null;
            // Rows use the same span rule as columns, placed in the row arguments with the column
            // bounds fixed at 0.
            if (newNumRows > oldNumRows) {
                // insert rows
                gme1 = new GridModelEvent(theGrid.getGridModel(),
                                          3,
                                          oldNumRows, 0,
                                          newNumRows - 1, 0);
            } else {
                // delete rows
                gme1 = new GridModelEvent(theGrid.getGridModel(),
                                          4,
                                          newNumRows, 0,
                                          oldNumRows - 1, 0);
            }
            // Notify the gridChanged
            theGrid.gridChanged(gme1);
            if (sg != null) sg.setShowRowHeader(true);
        }
    }

    /**
     * A null grid or no active editor does nothing. stopCellEditing asks the editor to finish the
     * edit, while cancelCurrentCellEditing below abandons it.
     */
    public static void stopCurrentCellEditing(JGrid grid) {
        if (grid != null) {
            GridCellEditor editor = grid.getCurrentCellEditor();
            if (editor != null) {
                editor.stopCellEditing();
            }
        }
    }

    public static void cancelCurrentCellEditing(JGrid theGrid) {
        if (theGrid != null) {
            GridCellEditor editor = theGrid.getCurrentCellEditor();
            if (editor != null) {
                editor.cancelCellEditing();
            }
        }
    }
}
