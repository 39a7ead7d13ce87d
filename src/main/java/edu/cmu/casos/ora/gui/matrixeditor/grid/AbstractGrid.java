package edu.cmu.casos.ora.gui.matrixeditor.grid;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import net.sf.jeppers.grid.JGrid;

/**
 * Handles grid methods that are common to all grids
 */
public abstract class AbstractGrid extends JGrid {
    public static Color SELECTED_BACKGROUND_COLOR = new Color(142, 177, 239);
    public static Color HIGHLIGHT_BACKGROUND_COLOR = new Color(255, 255, 175);


    public AbstractGrid(int rowCount, int columnCount) {
        super(rowCount, columnCount);
        // A non-null tool tip text registers the grid with Swing's tool tip manager, so the
        // per-cell getToolTipText(MouseEvent) below is consulted on hover.
        this.setToolTipText("");

        // start with no cell being edited
        super.editCellAt(-1, -1);

        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // BUTTON3 is the right mouse button; other clicks never open the context menu.
                if (evt.getButton() == MouseEvent.BUTTON3) {
                    showPopup(evt);
                }
            }
        });
    }


    public String getToolTipText(MouseEvent evt) {
        int row = rowAtPoint(evt.getPoint());
        int col = columnAtPoint(evt.getPoint());

        // Indexes are shown one-based, so the top-left cell reads [1,1].
        return "[" + (row+1) + "," + (col+1) + "]";
    }

    /**
     * Shows the right-click context menu for the selected cell
     * @param evt the mouse event that triggered the popup
     */
    protected abstract void showPopup(MouseEvent evt);


}
