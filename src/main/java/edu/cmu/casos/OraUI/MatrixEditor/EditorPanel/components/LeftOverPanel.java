/*
 * Lets the user check node ids in a filterable checkbox list and merge them into a single merge
 * node id picked from, or entered in, the row at the bottom. The Merge button of the embedded
 * MergeNodePanel calls back into mergeIsolates, which reads the checked ids and the merge id from
 * the two child panels and hands them to the shared MergelistController. The controller raises any
 * conflict or error dialogs and performs the merge. Callers fill and prune the node list through
 * addNodes and removeNodes.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** GUI Panel for handling all isolate nodes. */
class LeftOverPanel extends JPanel {
    final MergelistController controller;
    final NodeSelectorPanel nodeSelector = new NodeSelectorPanel();
    private final MergeNodePanel mergeNodePanel;

    LeftOverPanel(MergelistController controller) {
        super(new BorderLayout());
        this.controller = controller;
        nodeSelector.setBorder(BorderFactory.createTitledBorder("Select isolates to merge:"));
        this.mergeNodePanel = new MergeNodePanel(controller);
        this.mergeNodePanel.setBorder(BorderFactory.createTitledBorder("Merge the isolates into a specified merge node:"));
        // The choices are loaded once, from the targets the merge list holds when this panel is
        // built; nothing in this panel reloads them later.
        mergeNodePanel.setExistingTargetNodeIds(controller.getTargetNodeIds());
        mergeNodePanel.addMergeListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mergeIsolates();
            }
        });
        this.add(nodeSelector, BorderLayout.CENTER);
        this.add(mergeNodePanel, BorderLayout.SOUTH);
    }

    public void addNodes(Collection<String> nodeIds) {
        nodeSelector.addNodes(nodeIds);
    }

    public void removeNodes(Collection<String> nodeIds) {
        nodeSelector.removeNodes(nodeIds);
    }

    protected void mergeSelectedNodes() {
    }

    private void mergeIsolates() {
        List<String> selectedNodes = nodeSelector.getSelectedNodes();
        String mergeNodeId = mergeNodePanel.getMergeNodeId();
        // This panel is passed as the parent component for any dialog the controller shows.
        controller.mergeNodes(this, selectedNodes, mergeNodeId);
    }
}
