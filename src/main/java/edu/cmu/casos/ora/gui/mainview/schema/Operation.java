package edu.cmu.casos.ora.gui.mainview.schema;

import edu.cmu.casos.gui.util.IToolTipProvider;

/**
 * The operations on the derived data.
 *
 */
enum Operation implements IToolTipProvider {
    // note: labels and descriptions are associated with the operation apply page operation selection list
    REMOVE_NETWORKS(
            "Remove networks",
            "<html>Remove all derived data from the selected meta-networks."
    ),
    /**
     * Order here is the order shown in the operation combo box; REMOVE_NETWORKS comes first and so
     * is the default.
     */
    RECOMPUTE_NETWORKS(
            "Recompute networks",
            "<html>Recompute all derived data from the selected meta-networks."
    );

    final String label;
    final String description;

    Operation(final String label, final String description) {
        this.label = label;
        this.description = description;
    }

    /**
     * The combo box shows the label, so this must stay the display text.
     */
    public String toString() {
        return label;
    }

    @Override
    public String getToolTipText() {
        return description;
    }
}
