/*
 * Base grid that gives every cell a 1-based "[row,column]" tooltip and sends right-clicks to a
 * popup method each subclass supplies.
 */
package edu.cmu.casos.OraUI.MatrixEditor.Grid;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import net.sf.jeppers.grid.JGrid;

public abstract class AbstractGrid extends JGrid {
    public static Color SELECTED_BACKGROUND_COLOR = new Color(142, 177, 239);
    public static Color HIGHLIGHT_BACKGROUND_COLOR = Color.YELLOW;

    public AbstractGrid(int rows, int cols) {
        super(rows, cols);

        // A non-null tooltip text registers the grid with Swing's tooltip manager, so the per-cell
        // getToolTipText(MouseEvent) below is consulted.
        setToolTipText("");

        super.editCellAt(-1, -1);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3) {
                    showPopup(e);
                }
            }
        });
    }

    @Override
    public String getToolTipText(MouseEvent me) {
        int row = rowAtPoint(me.getPoint());
        int col = columnAtPoint(me.getPoint());
        // Indices are shown 1-based: the cell at row 0, column 2 reads "[1,3]".
        return "[" + (row + 1) + "," + (col + 1) + "]";
    }

    protected abstract void showPopup(MouseEvent e);

}
