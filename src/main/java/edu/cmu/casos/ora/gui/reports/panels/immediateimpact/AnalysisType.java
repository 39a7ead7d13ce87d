/*
 * Lists the kinds of impact analysis, each with a short label that combo boxes show through
 * toString and an HTML description shown as explanatory text.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

enum AnalysisType {
    /**
     * The leading html tag makes Swing render the text as HTML, letting a label wrap the long
     * sentences.
     */
    ADD_OR_REMOVE( "Change Analysis", "<html>Choose nodes to add or remove, and choose links to add, remove, or modify in value. The changes in measure values are then reported." ),
    REPLICATION_ADDITION( "Add Nodes Replication Analysis", "<html>Specify one or more nodes to add. The links to add to other nodes can be specified in a variety of ways. The changes in measure values are then reported." ),
    REPLICATION_REMOVAL( "Remove Nodes Replication Analysis", "<html>Select the number of nodes to remove from each nodeset. Each replication consists of removing randomly selected nodes and computing measures. The impact is measured by the change in the measure values." );

    private String label;
    private String description;

    AnalysisType( String label, String description ) {
        this.label = label;
        this.description = description;
    }

    @Override
    public String toString() {
        return label;
    }

    public String getDescription() {
        return description;
    }
}
