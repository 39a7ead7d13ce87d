// Stand-in for InfoNode Docking Windows (net.infonode.docking.theme.ClassicDockingTheme, not served).
package net.infonode.docking.theme;

public class ClassicDockingTheme extends DockingWindowsTheme {
}
