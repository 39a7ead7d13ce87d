// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served): a grid in a scroll pane with its
// row and column headers.
package net.sf.jeppers.grid;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class JScrollGrid extends JPanel implements RulerModelListener {
    private final JGrid grid;
    private final JScrollPane scrollPane;
    private JGridHeader rowHeader, columnHeader;
    private boolean showRowHeader = true, showColumnHeader = true;

    public JScrollGrid(JGrid grid) {
        super(new BorderLayout());
        this.grid = grid;
        scrollPane = new JScrollPane(grid);
        add(scrollPane, BorderLayout.CENTER);
        setRowHeader(new JGridHeader(grid, SwingConstants.VERTICAL));
        setColumnHeader(new JGridHeader(grid, SwingConstants.HORIZONTAL));
    }

    public JGrid getGrid() { return grid; }

    public JScrollPane getScrollPane() { return scrollPane; }

    public JGridHeader getRowHeader() { return rowHeader; }

    public JGridHeader getColumnHeader() { return columnHeader; }

    public void setRowHeader(JGridHeader header) {
        rowHeader = header;
        scrollPane.setRowHeaderView(showRowHeader ? header : null);
        rulerChanged(null);
    }

    public void setColumnHeader(JGridHeader header) {
        columnHeader = header;
        scrollPane.setColumnHeaderView(showColumnHeader ? header : null);
        rulerChanged(null);
    }

    public void setShowRowHeader(boolean show) {
        showRowHeader = show;
        setRowHeader(rowHeader);
    }

    public void setShowColumnHeader(boolean show) {
        showColumnHeader = show;
        setColumnHeader(columnHeader);
    }

    public void setCorner(Component corner) {
        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, corner);
    }

    public void rulerChanged(EventObject event) {
        if (rowHeader != null) rowHeader.revalidate();
        if (columnHeader != null) columnHeader.revalidate();
        grid.revalidate();
        scrollPane.revalidate();
        repaint();
    }
}
