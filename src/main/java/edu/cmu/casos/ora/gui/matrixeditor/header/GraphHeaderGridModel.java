package edu.cmu.casos.ora.gui.matrixeditor.header;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.matrixeditor.grid.GraphGridModel;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.RulerModel;

import javax.swing.SwingConstants;

/**
 * Model backing a row or column header of a graph grid.
 * 
 */
public class GraphHeaderGridModel extends AbstractGridModel
{

    private final GraphGridModel graphGridModel;
    private RulerModel ruler;
    private int orientation;
    private boolean editable;
    // whether the axis that contains totals is shown
    private boolean showTotals;

    /**
     * GraphHeaderGridModel use this to back a grid header
     * 
     * @param ruler
     *            model describing the rows or columns
     * @param graphGridModel
     *            model of the graph for which this grid models a header
     * @param orientation
     *            orientation (VERTICAL for rows, HORIZONTAL for columns)
     */
    public GraphHeaderGridModel(final RulerModel ruler,
            final GraphGridModel graphGridModel, final int orientation)
    {
        this.editable = true;
        this.showTotals = false;
        this.graphGridModel = graphGridModel;
        this.ruler = ruler;
        this.orientation = orientation;
    }

    public boolean isShowTotals()
    {
        return showTotals;
    }

    public void setShowTotals(final boolean showTotals)
    {
        this.showTotals = showTotals;
    }

    public Nodeset getNodeset()
    {
        Graph g = graphGridModel.getGraph();
        // A VERTICAL (row) header shows source nodes, and any other orientation shows target nodes.
        return orientation == SwingConstants.VERTICAL ? g.getSourceNodeset() : g
                .getTargetNodeset();
    }

    /**
     * Convenience method to map a row or column number to the node name it
     * represents of the source or target node list.
     * 
     * @param orientation
     *            VERTICAL for rows, otherwise columns
     * @param row
     *            number
     * @param column
     *            number
     */
    private String getNode(final int orientation, final int row, final int column)
    {
        String node;
        // Only the index along the header's own axis is used, as an index into the visible nodes.
        if (orientation == SwingConstants.VERTICAL)
            node = graphGridModel.getSourceNodes().getVisibleNode(row);
        else
            node = graphGridModel.getTargetNodes().getVisibleNode(column);
        return node;
    }

    public String getNode(final int row, final int column)
    {
        return getNode(orientation, row, column);
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(final boolean editable)
    {
        this.editable = editable;
    }

    @Override
    public Object getValueAt(final int row, final int column)
    {
        String node = getNode(row, column);
        // Evaluated before the totals check, so the node lookup also runs for totals cells.
        boolean checked = isSelected(node, row, column);
        if (isRowOrColumnSum(row, column))
        {
            if (orientation == SwingConstants.VERTICAL)
            {
                return graphGridModel.getRowSum(row);
            }
            else
            {
                return graphGridModel.getColumnSum(column);
            }
        }
        else
        {
            GraphHeaderCellValue value = new GraphHeaderCellValue();
            value.nodeset = (this.orientation == SwingConstants.VERTICAL) ? graphGridModel
                    .getGraph().getSourceNodeset() : graphGridModel.getGraph()
                    .getTargetNodeset();
            value.nodeId = node;
            value.selected = checked;
            return value;
        }
    }

    private boolean isSelected(final String node, final int row, final int column)
    {
        if (orientation == SwingConstants.VERTICAL)
        {
            return graphGridModel.getSourceNodes().isSelected(node);
        }
        else
        {
            return graphGridModel.getTargetNodes().isSelected(node);
        }
    }

    private boolean isRowOrColumnSum(final int row, final int column)
    {
        // Index 1 on the cross axis holds the totals; it exists only when showTotals makes the
        // count 2.
        return (orientation == SwingConstants.VERTICAL) ? column == 1 : row == 1;
    }

    @Override
    public boolean isCellEditable(final int row, final int column)
    {
        // Totals cells are read-only, and every node cell is editable, whatever the editable flag
        // says.
        return !isRowOrColumnSum(row, column);
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column)
    {
        // Anything other than a GraphHeaderCellValue is silently ignored.
        if (value instanceof GraphHeaderCellValue)
        {
            GraphHeaderCellValue v = (GraphHeaderCellValue) value;
            String node = getNode(row, column);
            if (orientation == SwingConstants.VERTICAL)
            {
                graphGridModel.selectRowNode(node, v.selected);
            }
            else
            {
                graphGridModel.selectColumnNode(node, v.selected);
            }
        }
    }

    @Override
    public int getRowCount()
    {
        // Row header: one row per ruler entry, and one column, or two when totals are shown.
        // Column header: the same with the axes swapped.
        return (orientation == SwingConstants.VERTICAL) ? ruler.getCount() : (isShowTotals()) ? 2
                : 1;
    }

    @Override
    public int getColumnCount()
    {
        return (orientation == SwingConstants.HORIZONTAL) ? ruler.getCount() : (isShowTotals()) ? 2
                : 1;
    }

}
