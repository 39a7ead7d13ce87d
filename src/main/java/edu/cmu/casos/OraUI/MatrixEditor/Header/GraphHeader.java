/*
 * Provides a resizable header for the graph matrix editor that paints each cell in black text on a
 * configurable background, or in the shared selection colour when the cell is selected. Its
 * tooltips describe the node under the pointer, using the header's model, which is cast to
 * GraphHeaderGridModel. Over a resize border, the inherited resize hint is shown instead.
 */
package edu.cmu.casos.OraUI.MatrixEditor.Header;

import edu.cmu.casos.OraUI.MatrixEditor.Grid.AbstractGrid;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.GridCellRenderer;
import net.sf.jeppers.grid.JGrid;

@SuppressWarnings("serial")
public class GraphHeader extends AbstractResizeableGridHeader {
    /**
     * Background for unselected cells; it starts as white and can be changed through
     * setCustomBackground.
     */
    private Color background = Color.WHITE;

    public GraphHeader(JGrid childGrid, int orientation) {
        super(childGrid, orientation);
        setStyleModel(new DefaultStyleModel());
    }

    public Component prepareRenderer(GridCellRenderer renderer, int row, int column) {

        Component component = super.prepareRenderer(renderer, row, column);

        component.setForeground(Color.black);

        // The background is set explicitly on every call because the same renderer component may
        // be reused for other cells.
        if (isSelected(row, column)) {
            component.setBackground(AbstractGrid.SELECTED_BACKGROUND_COLOR);
        } else {
            component.setBackground(background);
        }

        return component;
    }

    public String getToolTipText(MouseEvent event) {
        // The resize hint takes priority over node details whenever the pointer is on a border.
        if (inResizeZone) {
            return super.getResizeToolTip();
        }

        int row = rowAtPoint(event.getPoint());
        int column = columnAtPoint(event.getPoint());


        // Assumes the header's model is a GraphHeaderGridModel; that model picks the node by row
        // or by column according to its orientation.
        OrgNode node = ((GraphHeaderGridModel) gridModel).getNode(row, column);

        String title = node.getTitle();
        String id = node.getId();
        String type = ((GraphHeaderGridModel) gridModel).getNodeset().getType();

        String toolTipText = "<html><table cellpadding=0 cellspacing=0>" +
                "<tr>" +
                "<td><b>Title </b><td>" + node.getTitle() +
                "<tr>";

        // The ID row is shown only when it differs from the title, so a node titled by its own ID
        // lists Title and Type only.
        if (!id.equals(title)) {
            toolTipText += "<td><b>ID </b><td>" + node.getId() +
                    "<tr>";
        }

        toolTipText += "<td><b>Type </b><td>" + type;

        return toolTipText;
    }


    public Color getCustomBackground() {
        return background;
    }

    public void setCustomBackground(Color background) {
        this.background = background;
    }
}
