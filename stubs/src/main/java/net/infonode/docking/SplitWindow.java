// Stand-in for InfoNode Docking Windows (net.infonode.docking.SplitWindow, not served): two
// windows side by side (horizontal) or one above the other, the first taking the given share.
package net.infonode.docking;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JSplitPane;

public class SplitWindow extends DockingWindow {

    public SplitWindow(boolean horizontal, float dividerLocation, DockingWindow leftWindow, DockingWindow rightWindow) {
        final JSplitPane splitPane = new JSplitPane(horizontal ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT,
                true, leftWindow, rightWindow);
        final double share = dividerLocation;
        splitPane.setResizeWeight(share);
        splitPane.setBorder(null);
        splitPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                splitPane.setDividerLocation(share);
                splitPane.removeComponentListener(this);
            }
        });
        add(splitPane, BorderLayout.CENTER);
    }
}
