/*
 * Resolves one MergeList problem at a time. setProblem loads the problem's node ids into a
 * checkbox list, and the Merge button merges the checked nodes into the id chosen in the
 * MergeNodePanel. Merging goes through the shared MergelistController. Only when it reports
 * success are the merged ids removed from both the problem and the checklist, so what remains is
 * what still needs merging.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.automap.MergeList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** GUI Panel for resolving one problem. */
@SuppressWarnings("ALL")
class ProblemMergePanel extends JPanel {

    private final MergelistController controller;
    private final NodeSelectorPanel nodeSelectorPanel = new NodeSelectorPanel();
    private final MergeNodePanel mergeNodePanel;
    /**
     * Set by setProblem and used by mergeSelectedNodes to drop merged ids.
     */
    private MergeList.Problem problem;

    public ProblemMergePanel(MergelistController controller) {
        super(new BorderLayout());
        this.controller = controller;
        nodeSelectorPanel.setBorder(BorderFactory.createTitledBorder("Select the nodes to merge:"));
        this.mergeNodePanel = new MergeNodePanel(controller);
        mergeNodePanel.setBorder(BorderFactory.createTitledBorder("Enter a merge node and click the button:"));
        mergeNodePanel.setExistingTargetNodeIds(controller.getTargetNodeIds());
        mergeNodePanel.addMergeListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mergeSelectedNodes();
            }
        });
        this.add(nodeSelectorPanel, BorderLayout.CENTER);
        this.add(mergeNodePanel, BorderLayout.SOUTH);
    }

    public void setProblem(MergeList.Problem problem) {
        this.problem = problem;
        // Replacing the list drops the nodes of any earlier problem.
        nodeSelectorPanel.setNodes(problem.getNodeIds());
    }

    private void mergeSelectedNodes() {
        // A private copy is passed to all three calls below, so the controller, the problem and
        // the checklist all get the same ids.
        List<String> mergeList = new ArrayList<String>(nodeSelectorPanel.getSelectedNodes());
        if (controller.mergeNodes(this, mergeList, mergeNodePanel.getMergeNodeId())) {
            // After a failed or cancelled merge, the problem and the checklist are both left
            // unchanged.
            problem.removeNodes(mergeList);
            nodeSelectorPanel.removeNodes(mergeList);
        }
    }
}
