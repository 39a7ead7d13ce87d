/*
 * Lists the grouping algorithms the group dialog offers: connected components, k-cores and equal
 * attribute values. Each constant carries a display label, returned by toString, and a tooltip.
 */
package edu.cmu.casos.ora.gui.mainview.groupviewer;

import edu.cmu.casos.gui.util.IToolTipProvider;

public enum Algorithm implements IToolTipProvider {
    COMPONENTS("Components", "Group nodes that are in the same connected component."),
    KCORE("K-Cores", "Find k-cores of a network."),
    ATTRIBUTES("Attribute Value", "Group nodes with the same attribute value.");

    final String label;
    final String tooltip;

    Algorithm(String label, String tooltip) {
        this.label = label;
        this.tooltip = tooltip;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public String getToolTipText() {
        return tooltip;
    }
}
