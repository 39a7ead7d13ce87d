/*
 * Wraps a filterable checkbox list of node id strings so owners can append, replace or remove
 * entries and read back the ids the user has checked.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.gui.controls.filtered.FilteredCheckboxList;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;

/** GUI Panel for selecting nodes merging nodes. */
class NodeSelectorPanel extends JPanel {
    private FilteredCheckboxList<String> nodeSelector = new FilteredCheckboxList<String>();

    public NodeSelectorPanel() {
        super(new BorderLayout());
        this.add(nodeSelector, BorderLayout.CENTER);
    }

    public void addNodes(Collection<String> nodes) {
        nodeSelector.addItems(nodes);
    }

    public void setNodes(Collection<String> nodes) {
        // Clearing first turns this into a replace, whereas addNodes alone appends to whatever is
        // already listed.
        nodeSelector.clear();
        addNodes(nodes);
    }

    public void removeNodes(Collection<String> nodeIds) {
        nodeSelector.removeItems(nodeIds);
    }

    public List<String> getSelectedNodes() {
        // Only checked ids come back; unchecked entries, even when visible, are left out.
        return nodeSelector.getCheckedItems();
    }
}
