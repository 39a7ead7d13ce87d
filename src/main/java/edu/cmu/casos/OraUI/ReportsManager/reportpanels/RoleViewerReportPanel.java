/*
 * Lets the user choose ego nodes for the Role Viewer report. The constructor lays out a tabbed
 * node selector. updatePanel refills it from the nodesets chosen for analysis, validateUserInput
 * refuses to continue when no node is picked, and getSelectedNodes passes the choice on to report
 * generation.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedPanel;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

/**
 * Panel for the Role Viewer report that lets the user select which nodes to
 * analyze.
 */
public class RoleViewerReportPanel extends AbstractReportPanel {

    private final NodeSelectorTabbedPanel nodeSelector;

    public RoleViewerReportPanel(final OldWizardMainPanel oldWizardMainPanel, final GenerateReportsDialog parent) {
        super(oldWizardMainPanel, parent);

        Box vbox = new Box(BoxLayout.Y_AXIS);

        Box topBox = new Box(BoxLayout.Y_AXIS);
        topBox.add(WindowUtils.alignLeft(new JLabel("<html>Select agents to analyze")));
        topBox.add(Box.createVerticalStrut(10));

        nodeSelector = new NodeSelectorTabbedPanel();
        nodeSelector.setBorder(new TitledBorder("Select one or more ego nodes"));
        topBox.add(WindowUtils.alignLeft(nodeSelector));
        topBox.add(Box.createVerticalStrut(10));

        // Together with the strut above, this leaves 20 pixels below the selector.
        topBox.add(Box.createVerticalStrut(10));
        vbox.add(WindowUtils.alignLeft(topBox));

        getContentPanel().add(WindowUtils.alignLeft(vbox), BorderLayout.CENTER);
    }

    /**
     * Initialize the list of nodes to display
     */
    @Override
    public void updatePanel() {
        super.updatePanel();
        // The selector is reinitialized on every update, so its contents follow the current
        // nodesets to analyze.
        nodeSelector.initialize(getNodesetsToAnalyze());
    }

    /**
     * @return The nodes that have been selected by the user.
     */
    public List<OrgNode> getSelectedNodes() {
        return nodeSelector.getSelectedNodes();
    }

    @Override
    protected boolean validateUserInput() {
        // At least one node is required. On an empty selection the user sees an error dialog and
        // stays on this panel.
        if (getSelectedNodes().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "Please select at least one node.",
                    "No Nodes Selected",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
