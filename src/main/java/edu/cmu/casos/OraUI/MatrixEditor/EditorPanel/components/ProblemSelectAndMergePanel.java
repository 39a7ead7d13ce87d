/*
 * Stacks a problem combo box above a node checklist and a merge-node row, all sharing one
 * MergelistController. Choosing a problem in the combo box reloads the checklist with that
 * problem's nodes. The Merge button passes the checked nodes and the chosen merge id to the
 * controller. After a successful merge it removes those nodes from both the currently selected
 * problem and the checklist.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.automap.MergeList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** GUI Panel for selecting and merging problems. */
@SuppressWarnings("ALL")
class ProblemSelectAndMergePanel extends JPanel {
    private final ProblemSelectorPanel problemSelectorPanel;
    private final NodeSelectorPanel nodeSelectorPanel;
    private final MergeNodePanel mergeNodePanel;
    private final MergelistController controller;

    public ProblemSelectAndMergePanel(MergelistController controller) {
        super(new BorderLayout());
        this.controller = controller;
        problemSelectorPanel = new ProblemSelectorPanel();
        nodeSelectorPanel = new NodeSelectorPanel();
        problemSelectorPanel.addProblemSelectionListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // A combo box fires DESELECTED for the old item and SELECTED for the new one; only
                // SELECTED reloads the nodes.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setProblem(problemSelectorPanel.getSelectedProblem());
                }
            }
        });
        nodeSelectorPanel.setBorder(BorderFactory.createTitledBorder("Select the nodes to merge:"));
        mergeNodePanel = new MergeNodePanel(this.controller);
        mergeNodePanel.setBorder(BorderFactory.createTitledBorder("Enter a merge node and click the button:"));
        // The choices are loaded once here, from the targets the merge list holds when this panel
        // is built.
        mergeNodePanel.setExistingTargetNodeIds(controller.getTargetNodeIds());
        mergeNodePanel.addMergeListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mergeSelectedNodes();
            }
        });

        this.add(problemSelectorPanel, BorderLayout.NORTH);
        this.add(nodeSelectorPanel, BorderLayout.CENTER);
        this.add(mergeNodePanel, BorderLayout.SOUTH);
    }

    public void addProblems(List<MergeList.Problem> problems) {
        // Adding the first problem to an empty combo box selects it, and the SELECTED event then
        // loads its nodes into the checklist.
        problemSelectorPanel.addProblems(problems);
    }


    public void setProblem(MergeList.Problem problem) {
        nodeSelectorPanel.setNodes(problem.getNodeIds());
    }

    private void mergeSelectedNodes() {
        List<String> mergeList = new ArrayList<String>(nodeSelectorPanel.getSelectedNodes());
        if (controller.mergeNodes(this, mergeList, mergeNodePanel.getMergeNodeId())) {
            // The problem updated is whatever the combo box has selected at click time, which is
            // the one whose nodes are listed, since each selection reloads the checklist.
            problemSelectorPanel.getSelectedProblem().removeNodes(mergeList);
            nodeSelectorPanel.removeNodes(mergeList);
        }
    }
}
