/*
 * Collects the inputs for a shortest-path report: a start node, an end node and the node classes
 * the path may pass through. Two SingleEntitySelectorComponents and a NodesetSelectorComponent are
 * filled from the report's meta-network each time onMetaMatrixSelection runs. If the dialog has no
 * meta-network, the selectors keep whatever they held before. The getters pass the current
 * selections straight through from the selector components, and validateUserInput accepts any
 * state.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodesetSelectorComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.SingleEntitySelectorComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ShortestPathReportPanel extends AbstractReportPanel {

    private static final String INSTRUCTIONS = "<html>Select the two nodes (start and end) that you want to find the shortest path between.";
    private static final String INSTRUCTIONS2 = "<html>Select the node classes to use when computing the shortest path. Not using a node class can potentially increase the shortest path length.";

    private NodesetSelectorComponent nodesetSelectorComponent;
    private SingleEntitySelectorComponent sourceEntitySelectorComponent;
    private SingleEntitySelectorComponent targetEntitySelectorComponent;

    public ShortestPathReportPanel(OldWizardMainPanel ownerPanel, Window dialog) {
        super(ownerPanel, dialog);
        initUI();
    }

    private void initUI() {
        sourceEntitySelectorComponent = new SingleEntitySelectorComponent();
        targetEntitySelectorComponent = new SingleEntitySelectorComponent();
        nodesetSelectorComponent = new NodesetSelectorComponent(BorderLayout.EAST);

        Box topComponents = Box.createVerticalBox();

        topComponents.add(WindowUtils.alignLeft(INSTRUCTIONS));

        topComponents.add(Box.createVerticalStrut(10));

        // Each node selector is wrapped in its own titled panel, so the two identical selectors
        // are told apart by their "Start node" and "End node" borders.
        JPanel sourceSelector = new JPanel();
        sourceSelector.setLayout(new BoxLayout(sourceSelector, BoxLayout.Y_AXIS));
        sourceSelector.setBorder(new TitledBorder("Start node"));
        sourceSelector.add(WindowUtils.alignLeft(sourceEntitySelectorComponent));
        topComponents.add(WindowUtils.alignLeft(sourceSelector));

        topComponents.add(Box.createVerticalStrut(6));

        JPanel targetSelector = new JPanel();
        targetSelector.setLayout(new BoxLayout(targetSelector, BoxLayout.Y_AXIS));
        targetSelector.setBorder(new TitledBorder("End node"));
        targetSelector.add(WindowUtils.alignLeft(targetEntitySelectorComponent));
        targetSelector.add(Box.createVerticalStrut(8));
        topComponents.add(WindowUtils.alignLeft(targetSelector));

        Box bottomComponents = new Box(BoxLayout.Y_AXIS);
        bottomComponents.add(Box.createVerticalStrut(10));
        bottomComponents.add(WindowUtils.alignLeft(INSTRUCTIONS2));
        bottomComponents.add(Box.createVerticalStrut(5));
        bottomComponents.add(WindowUtils.alignLeft(nodesetSelectorComponent));

        // Start and end selectors sit at the top at their preferred height, and the node-class
        // selector takes the center, so it gets any extra space.
        getContentPanel().setLayout(new BorderLayout());
        getContentPanel().add(WindowUtils.alignLeft(topComponents), BorderLayout.NORTH);
        getContentPanel().add(WindowUtils.alignLeft(bottomComponents), BorderLayout.CENTER);
    }

    public OrgNode getShortestPathSourceNode() {
        return sourceEntitySelectorComponent.getSelectedNode();
    }

    public OrgNode getShortestPathTargetNode() {
        return targetEntitySelectorComponent.getSelectedNode();
    }

    public List<Nodeset> getSelectedNodesets() {
        return nodesetSelectorComponent.getSelectedNodesets();
    }

    public void onMetaMatrixSelection() {
        MetaMatrix metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
        // With no meta-network there is nothing to populate, so returning early leaves the
        // selectors unchanged rather than passing null to them.
        if (metaMatrix == null) {
            return;
        }
        updatePanel(metaMatrix);
    }

    /**
     * Refills all three selectors from the same meta-network, so the start node, end node and node
     * classes always come from one source.
     */
    public void updatePanel(MetaMatrix metaMatrix) {
        nodesetSelectorComponent.initialize(metaMatrix);
        sourceEntitySelectorComponent.populate(metaMatrix);
        targetEntitySelectorComponent.populate(metaMatrix);
    }


    /**
     * Always returns true. No check is made here that a start node, an end node or any node class
     * is selected.
     */
    protected boolean validateUserInput() {
        return true;
    }
}
