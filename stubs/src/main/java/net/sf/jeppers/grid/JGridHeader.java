// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served): a row or column header of a grid.
// A row header (orientation 1) shares the grid's row ruler, a column header (0) its column ruler.
package net.sf.jeppers.grid;

import java.awt.Color;

import javax.swing.SwingConstants;

public class JGridHeader extends JGrid {
    private final int headerOrientation;

    public JGridHeader(JGrid grid, int orientation) {
        super(orientation == SwingConstants.VERTICAL ? new RowHeaderGridModel(grid.getRowModel())
                        : new ColumnHeaderGridModel(grid.getColumnModel()),
                orientation == SwingConstants.VERTICAL ? grid.getRowModel() : new DefaultRulerModel(1, 20, SwingConstants.VERTICAL),
                orientation == SwingConstants.VERTICAL ? new DefaultRulerModel(1, 75, SwingConstants.HORIZONTAL) : grid.getColumnModel());
        this.headerOrientation = orientation;
        setBackground(new Color(240, 240, 240));
        styleModel.getDefaultCellStyle().setBackgroundColor(new Color(240, 240, 240));
        styleModel.getDefaultCellStyle().setHorizontalAlignment(SwingConstants.CENTER);
    }

    /** Only the header's own ruler follows its model; the shared one follows the grid. */
    protected void syncCounts() {
        boolean rowHeader = headerOrientation == SwingConstants.VERTICAL;
        if (rowHeader && columnModel.getCount() != gridModel.getColumnCount()) columnModel.setCount(gridModel.getColumnCount());
        if (!rowHeader && rowModel.getCount() != gridModel.getRowCount()) rowModel.setCount(gridModel.getRowCount());
    }

    /** Numbers the rows of the ruler it is given, in one column. */
    public static class RowHeaderGridModel extends AbstractGridModel {
        protected final RulerModel ruler;

        public RowHeaderGridModel(RulerModel ruler) { this.ruler = ruler; }

        public int getRowCount() { return ruler.getCount(); }
        public int getColumnCount() { return 1; }
        public Object getValueAt(int row, int column) { return Integer.valueOf(row + 1); }
    }

    /** Numbers the columns of the ruler it is given, in one row. */
    public static class ColumnHeaderGridModel extends AbstractGridModel {
        protected final RulerModel ruler;

        public ColumnHeaderGridModel(RulerModel ruler) { this.ruler = ruler; }

        public int getRowCount() { return 1; }
        public int getColumnCount() { return ruler.getCount(); }
        public Object getValueAt(int row, int column) { return Integer.valueOf(column + 1); }
    }
}
