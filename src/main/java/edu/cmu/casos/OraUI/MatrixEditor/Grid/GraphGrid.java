package edu.cmu.casos.OraUI.MatrixEditor.Grid;

import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.AbstractEditorPanel;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.EditorTransferHandler;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.GraphEditorPanel;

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
 * Representation of a grid that edits a Graph.
 *
 *
 */
public class GraphGrid extends AbstractGrid {
    /**
     * The panel that owns the grid. It handles select all, fill down, clear and the cell context
     * menu.
     */
    protected final AbstractEditorPanel editorPanel;

    /**
     * Constructor.
     *
     * @param editorPanel The editor panel that owns this grid.
     * @param rows        The number of rows.
     * @param cols        The number of columns.
     * @param isBinary    Specifies if the network is displayed as a binary network.
     */
    public GraphGrid(GraphEditorPanel editorPanel, int rows, int cols, boolean isBinary) {
        super(rows, cols);
        this.editorPanel = editorPanel;

        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3)
                    showPopup(e);
            }
        });

        // Clipboard transfer goes through a handler bound to both this grid and its panel.
        setTransferHandler(new EditorTransferHandler(this, editorPanel));
    }

    /**
     * The grid model must be a GraphGridModel before any method that calls this runs.
     */
    private GraphGridModel getModel() {
        return (GraphGridModel) super.getGridModel();
    }

    /**
     * Updates all cells along the diagonal, starting at the upper-left
     * and working toward the lower-right.
     *
     * @param value The Object to place along the diagonal.
     */
    public void setDiagonal(Object value) {
        // Only the square part is written. For example, a 3x5 grid sets (0,0), (1,1) and (2,2).
        int min = Math.min(getRowCount(), getColumnCount());
        for (int i = 0; i < min; i++) {
            // Writes go straight to the model, so isCellEditable is not consulted here.
            getModel().setValueAt(value, i, i);
        }
        this.repaint();
    }

    // the tool tip contains the row and column title
    @Override
    public String getToolTipText(MouseEvent me) {
        // Replaces the "[row,col]" tooltip of AbstractGrid with the row and column node titles.
        int row = rowAtPoint(me.getPoint());
        int col = columnAtPoint(me.getPoint());
        String fromNode = getModel().getSourceNode(row).getTitle();
        String toNode = getModel().getTargetNode(col).getTitle();
        return "<html><table cellpadding=0 cellspacing=0>" +
               "<tr><td><b>From </b><td>" + fromNode +
               "<tr><td><b>To</b><td>" + toNode;
    }

    // display the popup menu for the currently-selected cells
    @Override
    protected void showPopup(MouseEvent e) {
        editorPanel.showSelectedCellContextMenu(e);
    }

    @Override
    public Component prepareRenderer(GridCellRenderer renderer,
                                     int row,
                                     int column) {
        Component comp = super.prepareRenderer(renderer,
                                               row,
                                               column);
        // Selection takes precedence over highlighting. A cell is highlighted when either its row
        // node or its column node is.
        if (isSelected(row, column))
            comp.setBackground(SELECTED_BACKGROUND_COLOR);
        else if (getModel().isHighlightedRow(row) || getModel().isHighlightedColumn(column))
            comp.setBackground(HIGHLIGHT_BACKGROUND_COLOR);
        else
            comp.setBackground(Color.WHITE);
        comp.setForeground(Color.BLACK);
        return comp;
    }

    @Override
    public Component prepareEditor(GridCellEditor editor, int row, int col) {
        Component comp = editor.getEditorComponent(row, col,
                                                   gridModel.getValueAt(row, col),
                                                   styleModel.getCellStyle(row, col),
                                                   isSelected(row, col),
                                                   this);
        if (comp instanceof JTextField) {
            ((JTextField) comp).selectAll();
            ((JTextField) comp).setBorder(new LineBorder(Color.BLACK, 2));
        }
        return comp;
    }


    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
                                        int condition, boolean pressed) {
        // Shortcuts act only on key press. Release events fall through to the default bindings.
        if (pressed) {
            // Edit -> Select All (Ctrl + A)
            if (e.getKeyCode() == KeyEvent.VK_A && e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
                editorPanel.selectAll();
                return true;

            }

            // Edit -> Fill Down (Ctrl + D)
            if (e.getKeyCode() == KeyEvent.VK_D && e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
                editorPanel.fillDownCells();
                return true;
            }

            // Delete key
            if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                editorPanel.clearSelectedCells();
                return true;
            }
        }
        return super.processKeyBinding(ks, e, condition, pressed);
    }
}
