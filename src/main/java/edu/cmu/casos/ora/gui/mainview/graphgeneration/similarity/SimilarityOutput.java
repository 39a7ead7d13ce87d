/*
 * Lists the output modes of the similarity calculation. Each mode pairs a display label, returned
 * by toString, with HTML tooltip text supplied through IToolTipProvider. The all-neighbors mode
 * gives every node pair a value, while the K and radius modes keep only neighbors picked by count
 * or by threshold R.
 */
package edu.cmu.casos.ora.gui.mainview.graphgeneration.similarity;

import edu.cmu.casos.gui.util.IToolTipProvider;

public enum SimilarityOutput implements IToolTipProvider {
    ALL_NEIGHBORS("All neighbors", "<html>Returns a fully dense network with values for all node pairs."),
    K_NEAREST_NEIGHBORS("K-Nearest neighbors", "<html>Returns a sparse network with values for the nearest K neighbors."),
    K_FARTHEST_NEIGHBORS("K-Farthest neighbors", "<html>Returns a sparse network with values for the farthest K neighbors."),
    RADIUS_NEAREST_NEIGHBORS("Nearest neighbors by Radius", "<html>Returns a sparse network with values less than R."),
    RADIUS_FARTHEST_NEIGHBORS("Farthest neighbors by Radius", "<html>Returns a sparse network with values for neighbors greather than R."),
	;

    final String label;
    final String tooltip;

    SimilarityOutput(String label, String tooltip) {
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
