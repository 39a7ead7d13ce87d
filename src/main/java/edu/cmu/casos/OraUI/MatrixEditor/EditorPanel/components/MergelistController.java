package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.automap.MergeList;

import java.awt.Component;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;

/** Controller for MergeList dialogs */ 
class MergelistController {

    private final MergeList mergelist;


    MergelistController(MergeList mergelist) {this.mergelist = mergelist;}

    /** Checks whether the given node id can be used as a merge node id.
     *
     * @param nodeId ID string for the node to test.
     * @return the problem type reported by the merge list for this node id.
     */
    public MergeList.ProblemType isValidMergeId(String nodeId) {
        return mergelist.isValidMergeNodeId(nodeId);
    }

    /** Merges the selected nodes into the specified merge node iff it is valid. If a conflict with the merge list
     * arises, a message dialog, using component c as the parent, will be raised and the merge will not proceed.
     *
     * @param c component to use as the parent when raising dialogs indicating merge conflicts
     * @param selectedNodes
     * @param mergeNodeId
     * @return  true if the merge is successful
     */
    public boolean mergeNodes(Component c, List<String> selectedNodes, String mergeNodeId) {
        // With no existing targets the merge proceeds without asking; any value other than
        // YES_OPTION cancels it.
        int confirmation = JOptionPane.YES_OPTION;
        List<String> targets = getTargetNodeIds(mergeNodeId);
        // More than one target means the chosen id is already ambiguous, so the merge is refused
        // outright by forcing a non-yes confirmation.
        if (targets.size() > 1) {
            String msg = "<br>The merge list is in a conflicted state.<br>.The node " + mergeNodeId +
                    " is already mapped to multiple nodes:<br><br>";
            for (String target : targets) {
                msg += target + "<br>";
            }
            JOptionPane.showMessageDialog(c, msg, "Conflicted Mergelist", JOptionPane.ERROR_MESSAGE);
            confirmation = JOptionPane.NO_OPTION;
        } else if (targets.size() == 1) {
            confirmation = JOptionPane.showConfirmDialog(c,
                    "<br>The node " + mergeNodeId + " already exists and is mapped to node " + targets.get(0) +
                            ".<br><br>Do you want to use this as the merge node id instead?", "Merge Node Already Exists",
                    JOptionPane.YES_NO_OPTION);
            mergeNodeId = targets.get(0);
        }
        boolean success = false;
        // Closing the confirm dialog returns -1, which is treated the same as No.
        if (confirmation == JOptionPane.YES_OPTION) {
            success = mergelist.resolveProblem(selectedNodes, mergeNodeId);
            // On failure the user is told here, so callers only need the boolean to decide whether
            // to update their own lists.
            if (!success) {
                JOptionPane.showMessageDialog(c, "The nodes could not be merged.", "Merge Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        return success;
    }

    /** Returns the list of the current target nodes in the merge list.
     *
     * @return list of target nodes
     */
    public List<String> getTargetNodeIds() {
        return mergelist.getTargetNodeIds();
    }

    /** Returns the list of target nodes to which the specified source node is merged.
     *
     * @param nodeId ID of the source node of the merge
     * @return the list of target nodes to which the specified source node is merged.
     */
    public List<String> getTargetNodeIds(String nodeId) {
        return mergelist.getTargetNodeIds(nodeId);
    }


    /** Returns the node stats for the given nodes.
     *
     * @param nodeIds list of node ids
     * @return list of node stats for the given nodes
     */
    public List<MergeList.NodeStats> getNodeStats(Collection<String> nodeIds) {
        return mergelist.getNodeStats(nodeIds);
    }
}
