/*
 * Paints String cells in one reused, centered text field. The field is colored with the grid's
 * selection colors whatever the selected flag is.
 */
package edu.cmu.casos.ora.gui.matrixeditor;

import java.awt.Component;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.GridCellRenderer;
import net.sf.jeppers.grid.JGrid;

public class TextCellRenderer extends JTextField implements GridCellRenderer {

    public TextCellRenderer() {
    }

    public Component getRendererComponent(int row, int col, Object value, CellStyle cellStyle, boolean selected,
                                          boolean hasFocus, JGrid grid) {
        // A non-String value is rejected with a RuntimeException naming its class before the cast.
        if (!(value instanceof String))
            throw new RuntimeException("TextCellRenderer must have String value: " + "class " +
                    value.getClass().getName() + " is not valid.");

        this.setText((String) value);
        this.setForeground(grid.getSelectionForegroundColor());
        this.setBackground(grid.getSelectionBackgroundColor());
        // Only horizontal alignment is set, because a text field has no vertical alignment
        // setting.
        this.setHorizontalAlignment(SwingConstants.CENTER);

        return this;
    }
}
