// Stand-in for InfoNode Docking Windows (net.infonode.docking.theme.LookAndFeelDockingTheme, not served).
package net.infonode.docking.theme;

public class LookAndFeelDockingTheme extends DockingWindowsTheme {
}
