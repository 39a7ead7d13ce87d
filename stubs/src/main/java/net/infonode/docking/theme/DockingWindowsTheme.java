// Stand-in for InfoNode Docking Windows themes (net.infonode.docking.theme, not served): a theme
// only supplies root window properties; the stand-in draws with the Swing look and feel.
package net.infonode.docking.theme;

import net.infonode.docking.properties.RootWindowProperties;

public abstract class DockingWindowsTheme {
    private final RootWindowProperties rootWindowProperties = new RootWindowProperties();

    public RootWindowProperties getRootWindowProperties() {
        return rootWindowProperties;
    }
}
