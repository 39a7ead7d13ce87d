/*
 * Presents a baseline graph with a delta network overlaid, and turns cell edits into delta link
 * operations instead of writing to the graph. Reads take the baseline value, which is replaced by
 * the delta link's value when a non-NULL operation exists. Writes compare the new value with the
 * baseline edge to pick ADD, MODIFY or REMOVE. When the value matches the baseline, any existing
 * delta link is dropped instead.
 */
package edu.cmu.casos.OraUI.MatrixEditor.Grid;

import edu.cmu.casos.metamatrix.DeltaLink;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.DeltaGraphEditorPanel;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.ILink;

public class DeltaGraphGridModel extends GraphGridModel {
    /**
     * Supplies the delta network, the per-cell removal state and delta link creation used by the
     * overrides below.
     */
    DeltaGraphEditorPanel editorPanel;

    public DeltaGraphGridModel(DeltaGraphEditorPanel editorPanel, Graph graph, boolean isBinaryView) {
        super(graph, isBinaryView);
        this.editorPanel = editorPanel;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Editability depends only on the panel's removal state, so the parent's self-loop rule is
        // not applied here.
        return !editorPanel.isRemoved(row, col);
    }

    @Override
    public Object getValueAt(int row, int col) {
        Object value = super.getValueAt(row, col);

        OrgNode fromNode = sourceNodes.getNode(row);
        OrgNode toNode = targetNodes.getNode(col);

        // if it's baseline, then just return the value
        if (editorPanel.getDeltaNetwork() == null)
            return value;

        // get operation from Delta
        ILink link = editorPanel.getDeltaNetwork().getLink(fromNode.getId(), toNode.getId());
        if (link == null)
            return value;
        DeltaLink deltaLink = (DeltaLink) link;
        if (deltaLink.getOperation() == DynamicOperation.NULL)
            return value;
        Float newValue = deltaLink.getValue();
        // A REMOVE shows as zero whatever value the delta link holds; a baseline of 3.0 with
        // REMOVE displays 0.0, or false in binary view.
        if (deltaLink.getOperation() == DynamicOperation.REMOVE)
            newValue = 0f;
        return getValueAt(newValue.floatValue());
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        OrgNode fromNode = sourceNodes.getNode(row);
        OrgNode toNode = targetNodes.getNode(col);

        try {
            // Input that convertValue rejects, including null, throws and is swallowed by the
            // catch, so neither the graph nor the delta network changes.
            float floatValue = convertValue(value);

            Edge oldGraphLink = graph.getLink(fromNode, toNode);
            DynamicOperation operation = DynamicOperation.NULL; // indicates no operation: use original graph
            // The operation is decided against the baseline graph. With a baseline of 2.0, input
            // "5" gives MODIFY, "2" gives NULL and "0" gives REMOVE. With no baseline edge, "0"
            // gives NULL.
            if (floatValue == 0f) {
                if (oldGraphLink != null)
                    operation = DynamicOperation.REMOVE;
            } else {
                if (oldGraphLink != null) {
                    if (oldGraphLink.getValue() != floatValue)
                        operation = DynamicOperation.MODIFY;
                } else
                    operation = DynamicOperation.ADD;
            }

            if (operation != DynamicOperation.NULL) {
                // The value is passed as the float's string form, so input "5" arrives as "5.0".
                editorPanel.getOrCreateLink(fromNode.getId(), toNode.getId(), Float.toString(floatValue), operation);
            } else {
                // see if there was a previously-associated Delta link
                DeltaLink operLink = editorPanel.getLink(row, col);
                // Dropping the stale delta link makes the cell read the baseline value again.
                if (operLink != null) {
                    // remove from delta network
                    editorPanel.getDeltaNetwork().removeLink(operLink);
                }
            }

        } catch (Exception ex) {
        }
    }
}
