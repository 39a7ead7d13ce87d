// Stand-in for InfoNode Docking Windows (net.infonode.docking, not served): the base of the
// windows the root window lays out. Closing hides a window; restoring shows it again, placing it
// in its root window if it is not in one.
package net.infonode.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class DockingWindow extends JPanel {
    RootWindow rootWindow;

    protected DockingWindow() {
        super(new BorderLayout());
    }

    public void close() {
        setVisible(false);
        revalidateParent();
    }

    public void restore() {
        if (rootWindow != null && !SwingUtilities.isDescendingFrom(this, rootWindow)) {
            rootWindow.addWindow(this);
        }
        setVisible(true);
        revalidateParent();
    }

    private void revalidateParent() {
        if (getParent() != null) {
            getParent().revalidate();
            getParent().repaint();
        }
    }
}
