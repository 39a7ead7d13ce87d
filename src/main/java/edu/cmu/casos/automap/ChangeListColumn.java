/*
 * Enumerates the columns of a change list table, each carrying a readable heading.
 */
package edu.cmu.casos.automap;

public enum ChangeListColumn {
    TOTAL_DEGREE("Total Degree"), FREQUENCY("Frequency"), TFIDF("TF-IDF"), ACTION("Action"),
    CURRENT_NODE_ID("Current Node ID"), NEW_NODE_ID("New Node ID"),
    CURRENT_NODE_CLASS("Current Nodeset Class"), NEW_NODE_CLASS("New Nodeset Class"),
    CURRENT_NODESET_ID("Current Nodeset ID"), NEW_NODESET_ID("New Nodeset ID"),
    CURRENT_NODE_TYPE("Current Node Type"), NEW_NODE_TYPE("New Node Type");
    private String label;

    ChangeListColumn(String displayName) {
        this.label = displayName;
    }

    /**
     * Returns the heading text rather than the constant's name.
     */
    public String toString() {
        return label;
    }
}
