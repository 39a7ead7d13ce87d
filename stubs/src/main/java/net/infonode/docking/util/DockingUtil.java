// Stand-in for InfoNode Docking Windows (net.infonode.docking.util.DockingUtil, not served).
package net.infonode.docking.util;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;

public class DockingUtil {

    /** The root window shows the map's views (the later ones below the first). */
    public static RootWindow createRootWindow(ViewMap views, ViewMap viewSerializer, boolean createWindowPopupMenu) {
        // Unlike InfoNode, never adds window popup menus.
        RootWindow rootWindow = new RootWindow(views);
        for (int i = 0; i < views.getViewCount(); i++) {
            rootWindow.addWindow(views.getViewAtIndex(i));
        }
        return rootWindow;
    }

    public static void addWindow(DockingWindow window, RootWindow rootWindow) {
        rootWindow.addWindow(window);
    }
}
