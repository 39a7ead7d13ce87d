/*
 * Builds the settings panel for Louvain subgrouping, which holds a short description and one check
 * box that starts unchecked. The caller reads the box through isExamineNodesInRandomOrder, and
 * validateValues always accepts.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

public class LouvainParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {
    protected JCheckBox examineNodesInRandomOrder;

    public LouvainParametersControl() {
        super(SubgroupAlgorithm.LOUVAIN);
        // The box starts unchecked, so by default the run is not randomized, which the tooltip
        // gives as the way to reproduce results.
        examineNodesInRandomOrder = new JCheckBox("Examine nodes in random order", false);
        examineNodesInRandomOrder.setToolTipText("<html>Check to examine nodes in random order during optimization.<br>" +
                                                "This can produce a better solution.<br>" +
                                                "Un-check to remove randomization and reproduce results.");

        WindowUtils.setOpaqueRecursive(examineNodesInRandomOrder, false);

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft("<html>Computes community structure similar to Newman's algorithm, but it " +
                "is not hierarchical and often faster.");
        panel.strut(10);
        panel.alignLeft(examineNodesInRandomOrder);

        add(panel, BorderLayout.NORTH);
    }

    /**
     * Reads the check box on each call, so the caller always gets the box's current state.
     */
    public boolean isExamineNodesInRandomOrder() {
        return examineNodesInRandomOrder.isSelected();
    }

    /**
     * The only setting is a boolean, so no input can be invalid and this always returns true.
     */
    public boolean validateValues() {
        return true;
    }
}
