/*
 * Draws Boolean grid cells as a centered check box. The single renderer instance is reconfigured
 * and returned for every cell, so a cell's look depends only on the settings made in the call that
 * paints it.
 */
package edu.cmu.casos.ora.gui.matrixeditor;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.GridCellRenderer;
import net.sf.jeppers.grid.JGrid;

public class BinaryCellRenderer extends JCheckBox implements GridCellRenderer {

    public BinaryCellRenderer() {
    }

    public Component getRendererComponent(int row, int col, Object value, CellStyle cellStyle, boolean selected,
                                          boolean hasFocus, JGrid grid) {
        // Any non-Boolean value is rejected with a RuntimeException naming its class, because the
        // cast below needs a Boolean.
        if (!(value instanceof Boolean))
            throw new RuntimeException("BinaryCellRenderer must have Boolean value: " + "class " +
                    value.getClass().getName() + " is not valid.");

        this.setSelected((Boolean) value);
        // The grid's selection colors are applied whatever the selected flag says.
        this.setForeground(grid.getSelectionForegroundColor());
        this.setBackground(grid.getSelectionBackgroundColor());
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setVerticalAlignment(SwingConstants.CENTER);

        return this;
    }
}
