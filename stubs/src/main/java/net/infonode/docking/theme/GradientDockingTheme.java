// Stand-in for InfoNode Docking Windows (net.infonode.docking.theme.GradientDockingTheme, not served).
package net.infonode.docking.theme;

public class GradientDockingTheme extends DockingWindowsTheme {
    /**
     * Unlike InfoNode, ignores all four styling flags.
     */
    public GradientDockingTheme(boolean opaqueTitleBars, boolean shadowEnabled, boolean highlightedBold, boolean focusHighlighterEnabled) {
    }
}
