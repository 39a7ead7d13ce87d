/*
 * Draws the one-column row header beside a key-set grid, where each row shows a checkbox for that
 * item's selection. A press toggles the item under the pointer and remembers the new value.
 * Dragging then copies that value onto every visible row between the pressed row and the row under
 * the pointer, unless the model is in single selection mode. Selected header cells are painted
 * with the shared grid selection colour.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetRowHeaderGridModel;
import edu.cmu.casos.OraUI.MatrixEditor.BinaryCellRenderer;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.AbstractGrid;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.GenericCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;
import net.sf.jeppers.grid.JGridHeader;

public class KeySetRowHeader extends JGridHeader {

    private KeySetModel<?> keySetModel;
    private JComponent frame;

    private boolean selectionValue;
    private int startingRow;

    public KeySetRowHeader(KeySetGrid grid, KeySetModel<?> keySetModel, JComponent frame) {
        super( grid, 1 );
        this.frame = frame;
        this.keySetModel = keySetModel;

		gridModel = new KeySetRowHeaderGridModel( keySetModel, rowModel );
        setGridModel(gridModel);
        this.getColumnModel().setSize(0, 37);

        GenericCellEditor cellEditor = new GenericCellEditor(new JCheckBox());
        // Boolean cells start editing with their checkbox on a single click.
        cellEditor.setClickCountToStart(1);

        BinaryCellRenderer cellRenderer = new BinaryCellRenderer();

        DefaultStyleModel model = new DefaultStyleModel();
        model.setEditor(Boolean.class, cellEditor);
        model.setRenderer(Boolean.class, cellRenderer);
        this.setStyleModel(model);

        addMouseListener( new MouseAdapter() {
            public void mousePressed( MouseEvent e ) {
                KeySetRowHeader.this.mousePressed( e );
            }
        });

        // Adds drag behavior
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                KeySetRowHeader.this.mouseDragged( e );
            }
        });
    }

    /*
   * Implementation of drag behavior
   */
    protected void mouseDragged(MouseEvent e) {
        if (!keySetModel.isSingleSelectionMode()) {
            int endingRow = rowAtPoint(e.getPoint());
            // A point outside every row gives a negative index, and the drag step is then skipped.
            if (endingRow < 0) {
                return;
            }

            // Works in either direction. Pressing row 5 and dragging to row 2 sets rows 2 to 5 to
            // the pressed value.
            int minRow = Math.min(endingRow, startingRow);
            int maxRow = Math.max(endingRow, startingRow);

            for (int i = minRow; i <= maxRow; i++) {
                KeySetItem item = keySetModel.getVisibleElementAt(i);
                item.setSelected(selectionValue, false);
            }
            // A single selection event follows the whole range update, after which the owning
            // frame is repainted.
            keySetModel.fireItemSelectionEvent(null);
            frame.repaint();
        }
    }

    /*
    * Implementation of click
    */
    protected void mousePressed(MouseEvent e) {
        // Stored for mouseDragged, which uses it as the fixed end of the range.
        startingRow = rowAtPoint(e.getPoint());

        KeySetItem item = keySetModel.getVisibleElementAt(startingRow);
        // The toggled value is kept so the whole drag applies the same state rather than flipping
        // each row.
        selectionValue = !item.isSelected();
        item.setSelected(selectionValue);
    }

    @Override
    public Component prepareRenderer(GridCellRenderer gcr, int i, int i1) {
        Component rc = super.prepareRenderer(gcr, i, i1);
        // Only the background depends on the cell's selection state; the foreground is always
        // black.
        if (isSelected(i, i1)) {
            rc.setBackground(AbstractGrid.SELECTED_BACKGROUND_COLOR);
        } else {
            rc.setBackground(Color.WHITE);
        }
        rc.setForeground(Color.BLACK);
        return rc;
    }
}
