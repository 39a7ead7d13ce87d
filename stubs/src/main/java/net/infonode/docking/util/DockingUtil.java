// Stand-in for InfoNode Docking Windows (net.infonode.docking.util.DockingUtil, not served).
package net.infonode.docking.util;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;

public class DockingUtil {

    public static RootWindow createRootWindow(ViewMap views, ViewMap viewSerializer, boolean createWindowPopupMenu) {
        return new RootWindow(views);
    }

    public static void addWindow(DockingWindow window, RootWindow rootWindow) {
        rootWindow.addWindow(window);
    }
}
