package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetRowHeaderGridModel;
import edu.cmu.casos.ora.gui.matrixeditor.BinaryCellRenderer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.GenericCellEditor;
import net.sf.jeppers.grid.JGridHeader;

/**
 * Row header for a KeySetGrid.
 */
public class KeySetRowHeader<ItemType>
        extends JGridHeader {
    /**
     * Key set model.
     */
    private KeySetModel<ItemType> keySetModel;
    /**
     * Component this row header belongs to.
     */
    private JComponent frame;
    /**
     * Selection value of the drag selection.
     */
    private boolean selectionValue;
    /**
     * Row where mouse was pressed for selection drag and drop.
     */
    private int startingRow;

    /**
     * Create a KeySetRowHeader from a KeySetGrid, KeySetModel, and JComponent.
     *
     * @param grid     grid to get the row header from.
     * @param keySetModel the key set model.
     * @param frame    component that the grid belongs to.
     */
    public KeySetRowHeader(KeySetGrid<ItemType> grid, final KeySetModel<ItemType> keySetModel, JComponent frame) {
        // 1 selects the row (left) header orientation.
        super(grid, 1);
        this.frame = frame;
        this.keySetModel = keySetModel;
        this.gridModel = new KeySetRowHeaderGridModel(keySetModel, rowModel);
        setGridModel(gridModel);
        // Header column 0 is 47 pixels wide.
        getColumnModel().setSize(0, 47);

        // Create a JCheckBox cell editor to show the row header is editable.
        GenericCellEditor rowHeaderCheckBoxEditor = new GenericCellEditor(new JCheckBox());
        // One click starts editing, so a single click toggles the checkbox.
        rowHeaderCheckBoxEditor.setClickCountToStart(1);
        BinaryCellRenderer rowHeaderSelectionRenderer = new BinaryCellRenderer();
        // Set the editor/renderer in the style model.
        DefaultStyleModel styleModel = new DefaultStyleModel();
        styleModel.setEditor(Boolean.class, rowHeaderCheckBoxEditor);
        styleModel.setRenderer(Boolean.class, rowHeaderSelectionRenderer);
        setStyleModel(styleModel);

        // Add the mouse adapter to get mouse events.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                KeySetRowHeader.this.mousePressed(event);
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent event) {
                KeySetRowHeader.this.mouseDragged(event);
            }
        });
    }

    /**
     * Invoked when a mouse is dragged on the row header.
     *
     * @param event mouse dragged event.
     */
    protected void mouseDragged(MouseEvent event) {
        int row = rowAtPoint(event.getPoint());
        // Rows are clamped to 0 and the last visible row, so a drag outside the header, where
        // rowAtPoint gives -1, still covers valid rows. Example: start 5, pointer at -1, range 0
        // to 5.
        int firstRow = Math.max(0, Math.min(row, startingRow));
        int lastRow = Math.min(keySetModel.getVisibleItemCount() - 1, Math.max(row, startingRow));
        for (int i = firstRow; i <= lastRow; i++) {
            ItemType element = keySetModel.getVisibleElementAt(i);
            // Every dragged row takes the value set at the press, so a drag selects or deselects
            // uniformly rather than toggling each row.
            keySetModel.setSelected(element, selectionValue, true);
        }
        // Repaint the frame so the other components can be updated if needed.
        frame.repaint();
    }

    /**
     * Invoked when a mouse is pressed on the row header.
     *
     * @param event mouse pressed event.
     */
    protected void mousePressed(MouseEvent event) {
        // The press row anchors later drags. It is not clamped, unlike the drag range.
        startingRow = rowAtPoint(event.getPoint());

        // Get the element at the specified row.
        ItemType element = keySetModel.getVisibleElementAt(startingRow);

        // The press decides whether the drag selects or deselects, by inverting the state of the
        // first row.
        selectionValue = !keySetModel.isSelected(element);

        // Change the selection status of the current clicked element.
        keySetModel.setSelected(element, selectionValue);
    }
}
