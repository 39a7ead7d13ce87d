/*
 * Shows numeric cells with the grid's usual styling but with CasosNumberFormat text. The
 * superclass prepares the component, and then its text is replaced.
 */
package edu.cmu.casos.ora.gui.matrixeditor;

import edu.cmu.casos.gui.CasosNumberFormat;

import java.awt.Component;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.GenericCellRenderer;
import net.sf.jeppers.grid.JGrid;

public class NumberCellRenderer extends GenericCellRenderer {

    public NumberCellRenderer() {
    }


    public Component getRendererComponent(int row, int col, Object value, CellStyle cellStyle, boolean selected,
                                          boolean hasFocus, JGrid grid) {
        Component c = super.getRendererComponent(row, col, value, cellStyle, selected, hasFocus, grid);

        // The value is cast to Number, so a value of any other type fails here.
        setText(CasosNumberFormat.format((Number) value));
        return c;
    }
}
