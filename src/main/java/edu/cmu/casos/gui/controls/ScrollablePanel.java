/*
 * Gives a scroll pane fixed step sizes: arrow steps move 16 pixels, and block steps move one
 * visible extent. The panel's width is forced to the viewport's, so no horizontal bar appears.
 */
package edu.cmu.casos.gui.controls;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A panel that, placed in a scroll pane, follows the viewport's width and scrolls vertically only.
 */
public class ScrollablePanel extends JPanel implements Scrollable {

    public ScrollablePanel() {
        super();
    }

    public ScrollablePanel(LayoutManager layout) {
        super(layout);
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 16;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A block step scrolls one full view along the given axis, e.g. 400 pixels when the
        // visible area is 400 pixels high.
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        // Returning false lets a taller panel grow past the viewport height, so the vertical bar
        // appears.
        return false;
    }
}
