/*
 * Lets the user pick the ego nodes for a sphere of influence report. The constructor places an
 * instruction label, with an explanatory tooltip, above a tabbed node selector. updatePanel
 * refills that selector from the nodesets to analyze. validateUserInput blocks progress with an
 * error dialog until at least one node is chosen.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.NodeSelectorTabbedPanel;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel used to collect agents for the sphere of influence report
 *
 */
public class SphereOfInfluenceReportPanel extends AbstractReportPanel {

    private final NodeSelectorTabbedPanel nodeSelector = new NodeSelectorTabbedPanel();

    public SphereOfInfluenceReportPanel(OldWizardMainPanel aWizardPanel, GenerateReportsDialog aParentDialog) {
        super(aWizardPanel, aParentDialog);
        WindowUtils.VerticalBoxPanel topBox = new WindowUtils.VerticalBoxPanel();
        final String selectLabel = "<html>Select the ego nodes to analyze.";
        topBox.alignLeft(selectLabel);
        String tip = "<html>A sphere of influence network is the ego node," +
                "<br>the nodes directly connected to it, and" +
                "<br>the connections between them." +
                "<br>Each ego network is analyzed separately.";
        // The tooltip is set on the whole top box rather than on the label alone.
        topBox.setToolTipText(tip);

        topBox.strut(10);
        WindowUtils.VerticalBoxPanel centerBox = new WindowUtils.VerticalBoxPanel();
        centerBox.alignLeft(nodeSelector);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(topBox, BorderLayout.NORTH);
        panel.add(centerBox, BorderLayout.CENTER);

        getContentPanel().add(WindowUtils.alignLeft(panel), BorderLayout.CENTER);
    }

    @Override
    public void onSetDefaultFocus() {
        // Passes focus to the next component in the focus cycle instead of giving it to a control
        // on this panel.
        transferFocus();
    }

    @Override
    public void updatePanel() {
        super.updatePanel();
        nodeSelector.initialize(getNodesetsToAnalyze());
    }

    public List<OrgNode> getSelectedNodes() {
        return nodeSelector.getSelectedNodes();
    }

    public int getEgonetRadius() {
        // Always 1, in line with the tooltip's description of an ego node plus the nodes directly
        // connected to it.
        return 1;
    }

    @Override
    protected boolean validateUserInput() {
        List<OrgNode> selectedNodes = getSelectedNodes();
        if (selectedNodes.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select at least one node.", "No Nodes Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
