package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.NodeSelectorTabbedPanel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * A panel for selecting the nodes to remove for an immediate impact report.
 *
 */
public class ImmediateImpactReportPanel extends AbstractReportPanel {

    private static final String INSTRUCTIONS1 = "<html><b>Impact Analysis:</b> select one or more nodes to remove from the input network. " +
            "The impact on the network will be determined by the corresponding change in the measure values.";

    private NodeSelectorTabbedPanel nodeSelector;

    public ImmediateImpactReportPanel(OldWizardMainPanel wizardMainPanel, Window window) {
        super(wizardMainPanel, window);

        // initialize the GUI
        initUI();
    }

    /**
     * Rebuilds the node choices each time this panel is shown, so they follow the meta-matrix
     * currently chosen for the report.
     */
    @Override
    public void onSetCurrentPanel() {
        super.onSetCurrentPanel();
        MetaMatrix metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();

        // check if meta-matrix has been loaded
        if (metaMatrix != null) {

            // initialize node nodeSelector
            nodeSelector.initialize(metaMatrix);
        }
    }

    /**
     * Unlike the other report panels this does not call a superclass initUI, so only the
     * instructions and node selector are placed in the content panel.
     */
    protected void initUI() {
        // create the content panel
        Box contentPanel = new Box(BoxLayout.Y_AXIS);

        // add the instructions label to the content panel
        contentPanel.add(new JLabel(INSTRUCTIONS1));

        contentPanel.add(Box.createVerticalStrut(15));

        // create the node nodeSelector component
        this.nodeSelector = new NodeSelectorTabbedPanel();

        // add the nodeSelector component to the content panel
        contentPanel.add(WindowUtils.alignLeft(this.nodeSelector));

        // add the content panel to the dialogs content panel
        getContentPanel().add(WindowUtils.alignLeft(contentPanel), BorderLayout.CENTER);
    }

    public List<OrgNode> getSelectedNodes() {
        return this.nodeSelector.getSelectedNodes();
    }

    /**
     * At least one node must be selected for removal; an empty selection shows a message and keeps
     * the user on this step.
     */
    @Override
    protected boolean validateUserInput() {

        if (this.getSelectedNodes().isEmpty()) {

            this.showMessageDialog("No Nodes Selected", "<html>Please select at least one node to remove.");
            return false;
        }

        return true;
    }
}
