/*
 * Methods an editor panel offers for reaching its grid and model, parsing clipboard text into a
 * ClipboardDataArray, expanding the grid and updating the view.
 */
package edu.cmu.casos.ora.gui.matrixeditor;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.JGrid;

public interface IEditorPanel {
    JGrid getGrid();

    AbstractGridModel getGridModel();

    ClipboardDataArray parseClipboardData(String str)
            throws NumberFormatException, ClipboardDataArray.FormatException;

    boolean expand(int rowCount, int colCount, int startRow, int startCol);

    void update();

    Object getNewValue();

}
