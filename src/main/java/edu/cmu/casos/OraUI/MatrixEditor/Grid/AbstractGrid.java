package edu.cmu.casos.OraUI.MatrixEditor.Grid;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import net.sf.jeppers.grid.JGrid;

/**
 * Abstract root grid type displayed in a node set or matrix editor.
 * A grid displays the data that is being edited by the user.
 */
public abstract class AbstractGrid extends JGrid {

    public static Color SELECTED_BACKGROUND_COLOR = new Color(142, 177, 239);
    // light yellow
    public static Color HIGHLIGHT_BACKGROUND_COLOR = new Color(0xff, 0xff, 0xaf);

    public AbstractGrid(int rows, int columns) {
        super(rows, columns);
        // The empty tooltip registers the grid with Swing's tooltip manager, so
        // getToolTipText(MouseEvent) is asked for every hover.
        setToolTipText("");
        super.editCellAt(-1, -1);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                if (me.getButton() == MouseEvent.BUTTON3) showPopup(me);
            }
        });
    }

    @Override
    public String getToolTipText(MouseEvent me) {
        int row = rowAtPoint(me.getPoint());
        int col = columnAtPoint(me.getPoint());




        // Row and column indexes are zero-based, but the tooltip shows them one-based: the cell at
        // row 0, column 2 reads "[1,3]".
        return "[" + (row + 1) + "," + (col + 1) + "]";
    }

    protected abstract void showPopup(MouseEvent me);
}
