/*
 * Header for a graph grid whose cells are node checkboxes or numeric sums, drawn in header
 * colours. Selecting rows or columns by pressing on the header is turned off, but resizing still
 * works. Instead, a header cell is drawn selected when the child grid's selection covers its
 * index. A listener repaints the header on each child selection change so that shading keeps up.
 * Tooltips and the nodeset come from the header's model, which must be a GraphHeaderGridModel for
 * the casts to hold.
 */
package edu.cmu.casos.ora.gui.matrixeditor.header;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.keyset.view.GridUtilities;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.matrixeditor.NumberCellRenderer;
import edu.cmu.casos.ora.gui.matrixeditor.grid.AbstractGrid;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.GridCellRenderer;
import net.sf.jeppers.grid.JGrid;
import net.sf.jeppers.grid.SelectionModel;
import net.sf.jeppers.grid.SelectionModelEvent;
import net.sf.jeppers.grid.SelectionModelListener;

/**
 * Edit row/column headers convenient for editing graphs
 * 
 */
public class GraphHeader extends AbstractResizeableGridHeader
{

    public GraphHeader(JGrid childGrid, int orientation)
    {
        super(childGrid, orientation);

        setStyleModel(GridUtilities.HEADER_BACKGROUND_COLOR);
        setSelectionBackgroundColor(AbstractGrid.SELECTED_BACKGROUND_COLOR);
        setFocusBackgroundColor(AbstractGrid.SELECTED_BACKGROUND_COLOR);
        // With highlighting off, the base mousePressed and mouseDragged return before touching the
        // child grid's selection.
        setDoHighlighting(false);

        SelectionModelListener sel = new SelectionModelListener()
        {

            @Override
            public void selectionChanged(final SelectionModelEvent event)
            {
                GraphHeader.this.repaint();
            }
        };
        childGrid.getSelectionModel().addSelectionModelListener(sel);
    }

    /**
     * Set renderer, style, etc. using the specified background color
     * 
     * @param bg
     *            background color
     * 
     */
    protected void setStyleModel(final Color bg)
    {
        DefaultStyleModel newModel;
        newModel = new DefaultStyleModel();

        GraphHeaderCellRenderer renderer = new GraphHeaderCellRenderer();
        // Node cells get the checkbox renderer, while Number values, the row or column sums, get
        // the numeric renderer.
        newModel.setRenderer(GraphHeaderCellValue.class, renderer);

        NumberCellRenderer numRenderer = new NumberCellRenderer();
        newModel.setRenderer(Number.class, numRenderer);

        GraphHeaderCellEditor graphEditor = new GraphHeaderCellEditor();
        // Only node cells get an editor, and the model reports sum cells as not editable.
        newModel.setEditor(GraphHeaderCellValue.class, graphEditor);

        CellStyle style = newModel.getDefaultCellStyle();
        style.setFont(this.getFont());
        style.setFormat(CasosNumberFormat.get());
        // A HORIZONTAL (column) header centres the text; row headers are right-aligned.
        style.setHorizontalAlignment(orientation == SwingConstants.HORIZONTAL ? SwingConstants.CENTER
                : SwingConstants.RIGHT);
        style.setBackgroundColor(bg);
        style.setForegroundColor(Color.black);

        // Replacing the whole model lets setCustomBackground rebuild renderers, editor and style
        // with a new colour.
        setStyleModel(newModel);

    }

    /**
     * Render the cell, marking it selected when its row or column is selected
     * in the child grid
     */
    public Component prepareRenderer(GridCellRenderer renderer, int row, int column)
    {
        // Selection comes from the child grid rather than this header, and focus is always false.
        return renderer.getRendererComponent(row, column,
                gridModel.getValueAt(row, column), styleModel
                        .getCellStyle(row, column),
                isSelectedInChildGrid(row, column), false, // hasFocus
                this);
    }

    /**
     * A header cell counts as selected when its index lies inside the child grid's first-to-last
     * selected range, using columns for orientation HORIZONTAL and rows otherwise.
     */
    private boolean isSelectedInChildGrid(int row, int column)
    {
        SelectionModel m = getChildGrid().getSelectionModel();
        int c0 = (orientation == SwingConstants.HORIZONTAL ? m.getFirstSelectedColumn() : m
                .getFirstSelectedRow());
        int c1 = (orientation == SwingConstants.HORIZONTAL ? m.getLastSelectedColumn() : m
                .getLastSelectedRow());
        // Example: with child columns 2 to 5 selected, column-header cell 4 is selected and cell 6
        // is not.
        int x = (orientation == SwingConstants.HORIZONTAL ? column : row);
        return (c0 <= x) && (x <= c1); // selected
    }

    @Override
    public String getToolTipText(final MouseEvent event)
    {
        // particular node
        if (this.inResizeZone)
            return super.getResizeToolTip();
        int row = this.rowAtPoint(event.getPoint());
        int column = this.columnAtPoint(event.getPoint());
        String node = ((GraphHeaderGridModel) gridModel).getNode(row, column);
        String titlePropertyId = this.getNodeset().getNodeTitlePropertyId();
        String nodeSetId = this.getNodeset().getId();
        String nodeSetType = this.getNodeset().getType();

        // Builds an HTML table with Name, an optional title-property row added only when the
        // nodeset has a title property id, then the nodeset id and its class.
        String tooltip = "<html>"
                + "<table cellpadding=0 cellspacing=0>"
                + "<tr><td><b>Name"
                + " "
                + "</b><td>"
                + node
                + "<tr>";
        if(titlePropertyId != null)
        		tooltip += "<td><b>"
                + titlePropertyId
                + " "
                + "</b><td>"
                + getNodeset().getNodeTitle(node) + "<tr>";
        tooltip+="<td><b>Nodeset"
                + " "
                + "</b><td>"
                + nodeSetId
                + "<tr>"
                + "<td>" + "<b>Class " + "</b><td>" + nodeSetType;
        return tooltip;

    }

    /**
     * Convenience method to return the nodeset shown by this header.
     */
    private Nodeset getNodeset()
    {
        return ((GraphHeaderGridModel) gridModel).getNodeset();
    }

    public void setCustomBackground(Color color)
    {
        this.setStyleModel(color);

    }
}
