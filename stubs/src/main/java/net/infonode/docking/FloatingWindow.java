// Stand-in for InfoNode Docking Windows (net.infonode.docking.FloatingWindow, not served): a
// window of its own holding one view; getTopLevelAncestor() is that window.
package net.infonode.docking;

import java.awt.BorderLayout;

public class FloatingWindow extends DockingWindow {

    FloatingWindow(View view) {
        add(view, BorderLayout.CENTER);
    }
}
