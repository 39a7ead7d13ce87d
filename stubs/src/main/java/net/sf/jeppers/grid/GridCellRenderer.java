// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served).
package net.sf.jeppers.grid;

import java.awt.Component;

public interface GridCellRenderer {
    Component getRendererComponent(int row, int column, Object value, CellStyle style, boolean isSelected,
            boolean hasFocus, JGrid grid);
}
