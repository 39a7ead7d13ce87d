/*
 * Collects a start node, an end node and the nodesets to route through for a shortest path report.
 * initUI builds two single-node pickers in titled boxes above a nodeset checklist. Both
 * updatePanel overloads fill all three controls from one list of nodesets: either the panel's
 * nodesets to analyze or every nodeset of a given meta-network. Callers read the choices through
 * the three getters, and validateUserInput accepts any state.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodesetSelectorComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.SingleEntitySelectorComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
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

/**
 * Panel used to collect a selection of agents for calculating the shortest path
 * between them
 *
 */
public class ShortestPathReportPanel extends AbstractReportPanel {

    private static final String INSTRUCTIONS = "<html>Select the two nodes (start and end) " +
            "that you want to find the shortest path between.";
    private static final String INSTRUCTIONS2 = "<html>Select the nodesets to use when computing the shortest path. " +
            "Not using a nodeset can potentially increase the shortest path length.";
    private NodesetSelectorComponent nodesetSelectorComponent;
    private SingleEntitySelectorComponent sourceEntitySelectorComponent;
    private SingleEntitySelectorComponent targetEntitySelectorComponent;

    /**
     * Create a new panel
     *
     * @param aWizardPanel panel that contains wizard navigation buttons
     * @param aParentDialog main interface dialog
     */
    public ShortestPathReportPanel(OldWizardMainPanel aWizardPanel, Window aParentDialog) {
        super(aWizardPanel, aParentDialog);
        // The three selector fields stay null until initUI assigns them here, and every other
        // method depends on them.
        initUI();
    }

    /**
     * Create and lay out the panel controls
     */
    private void initUI() {
        sourceEntitySelectorComponent = new SingleEntitySelectorComponent();
        targetEntitySelectorComponent = new SingleEntitySelectorComponent();
        nodesetSelectorComponent = new NodesetSelectorComponent(BorderLayout.EAST);

        Box topBox = Box.createVerticalBox();
        topBox.add(WindowUtils.alignLeft(INSTRUCTIONS));
        topBox.add(Box.createVerticalStrut(10));
        JPanel startPanel = new JPanel();
        startPanel.setLayout(new BoxLayout(startPanel, BoxLayout.Y_AXIS));
        startPanel.setBorder(new TitledBorder("Start node"));
        startPanel.add(WindowUtils.alignLeft(sourceEntitySelectorComponent));
        topBox.add(WindowUtils.alignLeft(startPanel));

        topBox.add(Box.createVerticalStrut(6));
        JPanel endpanel = new JPanel();
        endpanel.setLayout(new BoxLayout(endpanel, BoxLayout.Y_AXIS));
        endpanel.setBorder(new TitledBorder("End node"));
        endpanel.add(WindowUtils.alignLeft(targetEntitySelectorComponent));
        // Only the end box gets a trailing strut, adding 8 pixels below its picker.
        endpanel.add(Box.createVerticalStrut(8));
        topBox.add(WindowUtils.alignLeft(endpanel));

        Box centerBox = new Box(BoxLayout.Y_AXIS);
        centerBox.add(Box.createVerticalStrut(10));
        centerBox.add(WindowUtils.alignLeft(INSTRUCTIONS2));
        centerBox.add(Box.createVerticalStrut(5));
        centerBox.add(WindowUtils.alignLeft(nodesetSelectorComponent));

        // Sets a BorderLayout on the content panel so the node pickers go NORTH and the nodeset
        // list fills the remaining CENTER space.
        getContentPanel().setLayout(new BorderLayout());
        getContentPanel().add(WindowUtils.alignLeft(topBox), BorderLayout.NORTH);
        getContentPanel().add(WindowUtils.alignLeft(centerBox), BorderLayout.CENTER);
    }

    /**
     * Return the source node entity
     *
     * @return the source entity
     */
    public OrgNode getShortestPathSourceNode() {
        // Reads the picker each time it is called, so the result follows the latest selection
        // rather than a stored copy.
        return sourceEntitySelectorComponent.getSelectedNode();
    }

    /**
     * Return the target node entity
     *
     * @return the target entity
     */
    public OrgNode getShortestPathTargetNode() {
        return targetEntitySelectorComponent.getSelectedNode();
    }

    public List<Nodeset> getSelectedNodesets() {
        return nodesetSelectorComponent.getSelectedNodesets();
    }

    /**
     * Recache values from the main model
     */
    @Override
    public void updatePanel() {
        super.updatePanel();
        // The same nodesets feed the routing list and both pickers, so the start and end nodes can
        // come from any nodeset offered for routing.
        final List<Nodeset> analyzableNodesets = getNodesetsToAnalyze();
        nodesetSelectorComponent.initialize(analyzableNodesets);

        sourceEntitySelectorComponent.populate(analyzableNodesets);
        targetEntitySelectorComponent.populate(analyzableNodesets);
    }

    /** Fills the nodeset selector and the start and end node pickers from the meta-network's nodesets. */
    public void updatePanel(MetaMatrix metaMatrix) {
        // Unlike the no-argument version, this skips super.updatePanel() and uses every nodeset of
        // the given meta-network rather than the nodesets to analyze.
        final List<Nodeset> nodesets = metaMatrix.getNodesets();
        nodesetSelectorComponent.initialize(nodesets);
        sourceEntitySelectorComponent.populate(nodesets);
        targetEntitySelectorComponent.populate(nodesets);
    }

    @Override
    protected boolean validateUserInput() {
        // Every state is accepted; neither the node choices nor the nodeset selection is checked
        // here.
        return true;
    }
}
