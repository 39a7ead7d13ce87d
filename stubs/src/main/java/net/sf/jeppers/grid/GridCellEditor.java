// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served).
package net.sf.jeppers.grid;

import java.awt.Component;

import javax.swing.CellEditor;

public interface GridCellEditor extends CellEditor {
    Component getEditorComponent(int row, int column, Object value, CellStyle style, boolean isSelected, JGrid grid);
}
