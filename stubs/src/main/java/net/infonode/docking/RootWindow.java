// Stand-in for InfoNode Docking Windows (net.infonode.docking.RootWindow, not served): the panel
// that shows the window layout set with setWindow, and opens floating windows. A saved layout is
// not read back: read throws, and callers then apply their default layout.
package net.infonode.docking;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.util.ViewMap;

public class RootWindow extends DockingWindow {
    private final RootWindowProperties rootWindowProperties = new RootWindowProperties();
    private DockingWindow window;

    /** The map's views are restored into this root window when they are not in a layout. */
    public RootWindow(ViewMap views) {
        for (int i = 0; i < views.getViewCount(); i++) {
            views.getViewAtIndex(i).rootWindow = this;
        }
    }

    public void setWindow(DockingWindow newWindow) {
        removeAll();
        window = newWindow;
        if (newWindow != null) {
            add(newWindow, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    public DockingWindow getWindow() {
        return window;
    }

    /** Adds the window below the present layout. */
    public void addWindow(DockingWindow newWindow) {
        newWindow.rootWindow = this;
        setWindow(window == null ? newWindow : new SplitWindow(false, 0.7f, window, newWindow));
    }

    public RootWindowProperties getRootWindowProperties() {
        return rootWindowProperties;
    }

    public FloatingWindow createFloatingWindow(Point location, Dimension size, View view) {
        FloatingWindow floatingWindow = new FloatingWindow(view);
        floatingWindow.rootWindow = this;
        Window owner = SwingUtilities.getWindowAncestor(this);
        JDialog dialog = new JDialog(owner, view.getTitle());
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(floatingWindow, BorderLayout.CENTER);
        dialog.setLocation(location);
        dialog.setSize(size);
        return floatingWindow;
    }

    public void write(ObjectOutputStream out, boolean writeViews) throws IOException {
        // Writes only the int 0 in this stub, whereas InfoNode writes the window layout here.
        out.writeInt(0);
    }

    public void read(ObjectInputStream in, boolean readViews) throws IOException {
        throw new IOException("Saved docking layouts are not read back");
    }
}
