/*
 * Parameter panel for the co-cluster subgroup algorithm, with one random-order option and checks
 * on the data chosen earlier. initialize records whether exactly one nodeset and at least two
 * networks of the same type were selected. validateValues later reports the first failed check in
 * a dialog and returns false.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class CoClusterParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {
    /**
     * Checked by default; the tooltip links it to randomised versus reproducible optimisation.
     */
    protected JCheckBox examineNodesInRandomOrder = new JCheckBox("Examine nodes in random order", true);
    protected boolean isClusterNodesetsOkay;
    protected boolean isSelectedGraphsOkay;

    public CoClusterParametersControl() {
        super(SubgroupAlgorithm.CO_CLUSTER);
        examineNodesInRandomOrder.setToolTipText(
                "<html>Check to examine nodes in random order during optimization.<br>" +
                        "This can produce a better solution.<br>" +
                        "Un-check to remove randomization and reproduce results.");

        WindowUtils.setOpaqueRecursive(examineNodesInRandomOrder, false);

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft("<html>Computes community structure on each unimodal " +
                "network separately using Louvain's. " +
                "Nodes are put in the same output cluster only if they were clustering together across all Louvain " +
                "clusterings.");
        panel.strut(10);
        panel.alignLeft(examineNodesInRandomOrder);
        add(panel, BorderLayout.NORTH);
    }

    public boolean isExamineNodesInRandomOrder() {
        return examineNodesInRandomOrder.isSelected();
    }

    /**
     * Records whether exactly one nodeset to cluster and at least two networks
     * of the same type are selected.
     */
    public void initialize(SelectDataPage.AnalysisMode mode, List<Nodeset> nodesets, List<Graph> graphs) {
        // For example, two selected nodesets set this to false, so validation stops at the nodeset
        // message before the network check.
        isClusterNodesetsOkay = nodesets.size() == 1;
        try {
            // The size test runs first, so a single network skips the type check. If the type
            // check throws, the trace is printed and isSelectedGraphsOkay keeps its earlier value,
            // which is false on first use.
            isSelectedGraphsOkay = graphs.size() >= 2 && GraphMeasures.validateAllSameType(graphs, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean validateValues() {
        // Checks run in order, and each failure shows its own information dialog, so the user sees
        // at most one message per attempt.
        if (!isClusterNodesetsOkay) {
            JOptionPane.showMessageDialog(this,
                    "<html>Multiple nodesets have been selected to cluster." +
                            "<br>Please select only one nodeset.",
                    "Multiple Nodesets in Clusters",
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        if (!isSelectedGraphsOkay) {
            JOptionPane.showMessageDialog(this,
                    "<html>At least two unimodal networks must be selected.",
                    "Invalid Networks",
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }
}
