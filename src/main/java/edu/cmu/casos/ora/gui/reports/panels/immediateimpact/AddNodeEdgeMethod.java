package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.gui.util.IToolTipProvider;

/**
 * How links are created for nodes added in an immediate impact analysis; the name is written to
 * the script's edgeCreate method attribute.
 */
public enum AddNodeEdgeMethod implements IToolTipProvider {
    MANUAL( "Manual", "Create no links automatically" ),
    HIGHEST_DEGREE( "Highest degree", "Connect to the nodes with the highest degree" ),
    LOWEST_DEGREE( "Lowest degree", "Connect to the nodes with the lowest degree" ),
    RANDOM( "Random", "Connect to randomly chosen nodes" );

    final String label;
    final String description;

    AddNodeEdgeMethod( String label, String description ) {
        this.label = label;
        this.description = description;
    }

    /**
     * Lists and combo boxes show the label; renaming a constant changes the name written to
     * scripts.
     */
    @Override
    public String toString() {
        return label;
    }

    /**
     * The description serves as the tooltip.
     */
    public String getToolTipText() {
        return description;
    }
}
