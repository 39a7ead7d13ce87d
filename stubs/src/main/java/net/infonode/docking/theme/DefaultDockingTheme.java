// Stand-in for InfoNode Docking Windows (net.infonode.docking.theme.DefaultDockingTheme, not served).
package net.infonode.docking.theme;

public class DefaultDockingTheme extends DockingWindowsTheme {
}
