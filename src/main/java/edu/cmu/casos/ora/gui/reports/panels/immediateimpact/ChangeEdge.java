/*
 * Value object describing one link edit: the graph ID, source and target node IDs, and the new
 * link value, with public mutable fields and a readable toString.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

public class ChangeEdge {

    public String graphId;
    public String sourceId;
    public String targetId;
    /**
     * The edit form tells the user that a value of zero deletes the link.
     */
    public float newValue;

    public ChangeEdge() {
    }

    public ChangeEdge( String graphId, String sourceId, String targetId, float newValue ) {
        this.graphId = graphId;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.newValue = newValue;
    }

    @Override
    public String toString() {
        return "Change edge: graph=" + graphId + ", source=" + sourceId + ", target=" + targetId + ", new value=" + newValue;
    }
};
