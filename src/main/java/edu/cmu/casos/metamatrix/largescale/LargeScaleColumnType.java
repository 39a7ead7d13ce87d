/*
 * Enumerates the roles a column can play; each constant carries a display label, which toString
 * returns instead of the constant's name.
 */
package edu.cmu.casos.metamatrix.largescale;

/**
 * Used to store column information.
 */
public enum LargeScaleColumnType {
    SOURCE_NODE_NAME("Source node"),
    TARGET_NODE_NAME("Target node"),
    LINK_VALUE("Link value"),
    ATTRIBUTE_VALUE("Attribute value"),;

    final String label;

    LargeScaleColumnType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

}
