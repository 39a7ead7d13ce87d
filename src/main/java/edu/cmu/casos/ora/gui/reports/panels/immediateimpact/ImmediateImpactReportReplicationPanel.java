/*
 * Page for replication analysis. It shows a replication-count spinner and a node-and-link selector
 * under two instruction texts supplied by the caller. The constructor only creates the spinner.
 * initialize(...) supplies the selector and texts, then clears and rebuilds the content, so it can
 * be called again with new ones. updatePanel() refills the selector with the current nodesets, and
 * the getters read the spinner and the selector.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.NodeAndLinkSelectionComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.util.MinMaxPair;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpinnerNumberModel;

public class ImmediateImpactReportReplicationPanel extends ImmediateImpactReportNodeSelectionBase {

    private LabeledSpinnerComponent numberOfReplicationsSpinner;

    private String instructions1;
    private String instructions2;
    boolean initialized = false;

    public ImmediateImpactReportReplicationPanel(OldWizardMainPanel parent, Window parentWindow) {
        super(parent, parentWindow);
        this.numberOfReplicationsSpinner = new LabeledSpinnerComponent("Number of replications:");
        // Starts at 100 replications, allows 1 to 100000, and steps by 100.
        numberOfReplicationsSpinner.setModel(new SpinnerNumberModel(100, 1, 100000, 100));
        instructions1 = null;
    }

    public void initialize(NodeAndLinkSelectionComponent nodeSelector, String instructions1, String instructions2) {
        setNodeAndLinkSelector(nodeSelector);
        this.instructions1 = instructions1;
        this.instructions2 = instructions2;
        // Clearing first stops a repeated call from adding a second copy of the layout.
        getContentPanel().removeAll();
        initUI();
    }

    @Override
    public void updatePanel() {
        // The selector is refilled after the base refresh, replacing its earlier contents.
        super.updatePanel();
        getNodeAndLinkSelector().populate(getNodesetsToAnalyze());
    }

    protected void initUI() {

        JPanel replicationPanel = new JPanel(new BorderLayout());
        WindowUtils.VerticalBoxPanel top = new WindowUtils.VerticalBoxPanel();
        top.alignLeft(instructions1);
        top.strut(20);
        top.alignLeft(numberOfReplicationsSpinner);

        top.strut(35);
        top.alignLeft(instructions2);
        replicationPanel.add(top, BorderLayout.NORTH);

        replicationPanel.add(new JScrollPane(getNodeAndLinkSelector()), BorderLayout.CENTER);
        getContentPanel().add(WindowUtils.alignLeft(replicationPanel), BorderLayout.CENTER);
    }


    public int getNumberOfReplications() {
        return numberOfReplicationsSpinner.getValue();
    }

    @Override
    protected boolean validateUserInput() {
        return true;
    }

    public Map<String, MinMaxPair> getMinMaxLinksRangeForAddition() {
        return getNodeAndLinkSelector().getMinMaxLinksRangeForReplicationAddition();
    }

    public Map<String, Integer> getNodesetSizes() {
        return getNodeAndLinkSelector().getNodesetMap();
    }
}
