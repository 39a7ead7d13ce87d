/*
 * Lists the two kinds of data nodes can be compared on, a network or nodeset attributes, each with
 * a display label and an HTML tooltip.
 */
package edu.cmu.casos.ora.gui.mainview.graphgeneration.similarity;

import edu.cmu.casos.gui.util.IToolTipProvider;

public enum SimilarityInput implements IToolTipProvider {

    NETWORK("Network", "<html>A network that contains characteristics for each node<br>(e.g. agent x knowledge) that can be used to compare nodes."),
    NODESET_ATTRIBUTES("Node Attributes", "<html>Nodeset attributes that can be used to compare nodes.");

    final String label;
    final String description;

    private SimilarityInput(String label, String description) {
        this.label = label;
        this.description = description;
    }

    /**
     * Returning the label makes combo boxes show it instead of the constant name.
     */
    @Override
    public String toString() {
        return label;
    }

    @Override
    public String getToolTipText() {
        return description;
    }


}
