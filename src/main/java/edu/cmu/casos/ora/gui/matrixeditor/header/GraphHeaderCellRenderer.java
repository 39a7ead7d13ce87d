/*
 * Draws node header cells as a checkbox labelled with the node title and ticked from the value's
 * selected flag.
 */
package edu.cmu.casos.ora.gui.matrixeditor.header;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.GridCellRenderer;
import net.sf.jeppers.grid.JGrid;

public class GraphHeaderCellRenderer implements GridCellRenderer
{

    /**
     * One checkbox is reconfigured and returned for every cell.
     */
    private JCheckBox checkbox = new JCheckBox();

    public GraphHeaderCellRenderer()
    {
    }

    /**
     * @see GridCellRenderer
     */
    @Override
    public Component getRendererComponent(final int row, final int column,
            final Object value, final CellStyle style, final boolean isSelected,
            final boolean hasFocus, final JGrid grid)
    {
        // Other value types yield null; GraphHeader registers this renderer only for
        // GraphHeaderCellValue.
        if (value instanceof GraphHeaderCellValue)
        {
            GraphHeaderCellValue v = (GraphHeaderCellValue) value;
            checkbox.setText(v.toString());
            checkbox.setSelected(v.selected);
            Color bg = style.getBackgroundColor();
            // GraphHeader derives isSelected from the child grid's selection.
            if (isSelected)
                bg = grid.getSelectionBackgroundColor();
            checkbox.setBackground(bg);
            checkbox.setForeground(style.getForegroundColor());
            return checkbox;
        }
        else
            return null;
    }
}
