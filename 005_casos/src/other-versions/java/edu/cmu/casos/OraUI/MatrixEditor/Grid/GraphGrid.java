/*
 * Swing grid that shows the edge values of a graph, with source nodes as rows and target nodes as
 * columns, taken from a GraphGridModel. Right clicks, tooltips and the Ctrl+A, Ctrl+D and Delete
 * keys are handed to the owning editor panel. Swing data transfer goes through an
 * EditorTransferHandler built from this grid and that panel. Cell colours give selection priority
 * over row or column highlighting.
 */
package edu.cmu.casos.OraUI.MatrixEditor.Grid;

import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.AbstractEditorPanel;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.EditorTransferHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;

import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;

/**
 * Grid that displays the edge values of a graph between source and target nodes.
 * A grid displays the data that is being edited by the user.
 */
public class GraphGrid extends AbstractGrid {

    /**
     * Panel that shows the context menu and carries out select-all, fill-down and clear for this
     * grid.
     */
    protected final AbstractEditorPanel editorPanel;

    public GraphGrid(AbstractEditorPanel editor, int rows, int columns, boolean binaryView) {
        super(rows, columns);
        editorPanel = editor;
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                if (me.getButton() == MouseEvent.BUTTON3) showPopup(me);
            }
        });
        // The handler is given both the grid and the panel, so transfers can read the cells and
        // apply changes through the panel.
        setTransferHandler(new EditorTransferHandler(this, editor));
    }

    /**
     * The grid model must be a GraphGridModel; every node lookup below depends on this cast.
     */
    private GraphGridModel getModel() {
        return (GraphGridModel) super.getGridModel();
    }

    /**
     * Writes v into each cell where row equals column, up to the smaller dimension; a 3x5 grid
     * sets (0,0), (1,1) and (2,2). It calls the model directly, so isCellEditable is never
     * checked. The repaint is needed because the model's setValueAt fires no change event.
     */
    public void setDiagonal(Object v) {
        int n = Math.min(getRowCount(), getColumnCount());
        for (int i = 0; i < n; i++) {
            getModel().setValueAt(v, i, i);
        }
        repaint();
    }

    // displays things like:
    //   From Node0
    //     To Node1
    @Override
    public String getToolTipText(MouseEvent me) {
        // The mouse point is turned into a cell, and its row and column give the source and target
        // nodes named in the tooltip.
        int row = rowAtPoint(me.getPoint());
        int col = columnAtPoint(me.getPoint());
        String fromName = getModel().getSourceNode(row).getTitle();
        String toName = getModel().getTargetNode(col).getTitle();

        return "<html><table cellpadding=0 cellspacing=0><tr><td><b>From </b><td>" + fromName + "<tr><td><b>To</b><td>" + toName;
    }

    @Override
    protected void showPopup(final MouseEvent me) {
        editorPanel.showSelectedCellContextMenu(me);
    }

    @Override
    public Component prepareRenderer(GridCellRenderer r, int row, int col) {
        Component c = super.prepareRenderer(r, row, col);

        // Order matters: a selected cell in a highlighted row shows the selection colour, and only
        // unselected cells show the highlight.
        if (isSelected(row, col)) {
            c.setBackground(SELECTED_BACKGROUND_COLOR);
        } else if (getModel().isHighlightedRow(row) || getModel().isHighlightedColumn(col)) {
            c.setBackground(HIGHLIGHT_BACKGROUND_COLOR);
        } else {
            c.setBackground(Color.WHITE);
        }
        c.setForeground(Color.BLACK);
        return c;
    }

    @Override
    public Component prepareEditor(GridCellEditor e, int r, int c) {
        Object value = gridModel.getValueAt(r, c);
        boolean selected = isSelected(r, c);

        Component editor = e.getEditorComponent(r, c, value, styleModel.getCellStyle(r, c), selected, this);
        // Selecting the text lets typing replace the old value, and the thick border marks the
        // cell being edited.
        if (editor instanceof JTextField) {
            ((JTextField) editor).selectAll();
            ((JTextField) editor).setBorder(new LineBorder(Color.BLACK, 2));
        }
        return editor;
    }

    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // Commands run only on key press, so the matching release goes to the superclass bindings.
        // The modifiers must be exactly Ctrl for A and D.
        if (pressed) {
            if (e.getKeyCode() == KeyEvent.VK_A && e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
                editorPanel.selectAll();
                return true;
            } else if (e.getKeyCode() == KeyEvent.VK_D && e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
                editorPanel.fillDownCells();
                return true;
            } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                editorPanel.clearSelectedCells();
                return true;
            }
        }

        return super.processKeyBinding(ks, e, condition, pressed);
    }
}
