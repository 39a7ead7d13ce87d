// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served): a label showing the cell value.
package net.sf.jeppers.grid;

import java.awt.Component;

import javax.swing.JLabel;

public class GenericCellRenderer extends JLabel implements GridCellRenderer {

    public GenericCellRenderer() {
        setOpaque(true);
    }

    public Component getRendererComponent(int row, int column, Object value, CellStyle style, boolean isSelected,
            boolean hasFocus, JGrid grid) {
        String text = "";
        if (value != null) {
            text = value.toString();
            if (style != null && style.getFormat() != null) {
                try {
                    text = style.getFormat().format(value);
                } catch (IllegalArgumentException e) {
                    // a value the format does not take keeps its own text
                }
            }
        }
        setText(text);
        setBorder(null);
        if (style != null) {
            setFont(style.getFont());
            setHorizontalAlignment(style.getHorizontalAlignment());
            setVerticalAlignment(style.getVerticalAlignment());
        }
        if (isSelected) {
            setBackground(grid.getSelectionBackgroundColor());
            setForeground(grid.getSelectionForegroundColor());
        } else if (style != null) {
            setBackground(style.getBackgroundColor());
            setForeground(style.getForegroundColor());
        }
        return this;
    }
}
