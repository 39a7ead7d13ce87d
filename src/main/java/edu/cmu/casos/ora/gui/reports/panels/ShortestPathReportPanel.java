/*
 * Collects the inputs of a shortest-path report: a start node, an end node and the nodesets the
 * path may pass through. The controls are built once in the constructor, and updatePanel fills all
 * three selectors from the same list of nodesets to analyze, so the endpoints on offer come from
 * the same data as the allowed nodesets. The getters read the current selections straight from the
 * components.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.reports.panels.components.SingleEntitySelectorComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetSelectorComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ShortestPathReportPanel extends AbstractReportPanel {
    private static final String INSTRUCTIONS = "<html>Select the two nodes (start and end) that you want to find the shortest path between.";
    private static final String INSTRUCTIONS2 = "<html>Select the nodesets to use when computing the shortest path. Not using a nodeset can potentially increase the shortest path length.";

    private NodesetSelectorComponent nodesetSelectorComponent;
    private SingleEntitySelectorComponent sourceEntitySelectorComponent;
    private SingleEntitySelectorComponent targetEntitySelectorComponent;

    public ShortestPathReportPanel(final OldWizardMainPanel wizard, final Window window) {
        super(wizard, window);
        initUI();
    }

    /**
     * After the superclass releases its own state, the three selectors are reset so they drop
     * their nodeset data.
     */
    public void release() {
        super.release();
        if (nodesetSelectorComponent != null) {
            nodesetSelectorComponent.reset();
            sourceEntitySelectorComponent.reset();
            targetEntitySelectorComponent.reset();
        }
    }

    private void initUI() {
        sourceEntitySelectorComponent = new SingleEntitySelectorComponent();
        targetEntitySelectorComponent = new SingleEntitySelectorComponent();
        // The EAST argument is passed through to the nodeset selector unchanged.
        nodesetSelectorComponent = new NodesetSelectorComponent(BorderLayout.EAST);

        // The instructions and the titled start and end panels go in a vertical box placed NORTH,
        // so they keep their preferred height while the nodeset box below takes the remaining
        // space.
        final Box vbox = Box.createVerticalBox();
        vbox.add(WindowUtils.alignLeft(INSTRUCTIONS));
        vbox.add(Box.createVerticalStrut(10));
        // source entities
        final JPanel p1 = new JPanel();
        p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
        TitledBorder b1 = new TitledBorder("Start node");
        p1.setBorder(b1);
        p1.add(WindowUtils.alignLeft(sourceEntitySelectorComponent));
        vbox.add(WindowUtils.alignLeft(p1));
        vbox.add(Box.createVerticalStrut(6));
        final JPanel p2 = new JPanel();
        p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));
        TitledBorder b2 = new TitledBorder("End node");
        p2.setBorder(b2);
        p2.add(WindowUtils.alignLeft(targetEntitySelectorComponent));
        p2.add(Box.createVerticalStrut(8));
        vbox.add(WindowUtils.alignLeft(p2));

        // nodeset selector
        final Box nodesetBox = new Box(BoxLayout.Y_AXIS);
        nodesetBox.add(Box.createVerticalStrut(10));
        nodesetBox.add(WindowUtils.alignLeft(INSTRUCTIONS2));
        nodesetBox.add(Box.createVerticalStrut(5));
        nodesetBox.add(WindowUtils.alignLeft(nodesetSelectorComponent));
        // The content panel's layout is replaced with a BorderLayout to hold the two NORTH and
        // CENTER regions.
        getContentPanel().setLayout(new BorderLayout());
        getContentPanel().add(WindowUtils.alignLeft(vbox), BorderLayout.NORTH);
        getContentPanel().add(WindowUtils.alignLeft(nodesetBox), BorderLayout.CENTER);

    }

    public OrgNode getShortestPathSourceNode() {
        // Returns whatever the start selector holds at call time.
        return sourceEntitySelectorComponent.getSelectedNode();
    }

    public OrgNode getShortestPathTargetNode() {
        return targetEntitySelectorComponent.getSelectedNode();
    }

    public List<Nodeset> getSelectedNodesets() {
        return nodesetSelectorComponent.getSelectedNodesets();
    }

    public void updatePanel() {
        super.updatePanel();
        // The same nodeset list feeds the nodeset selector and both endpoint selectors, so only
        // nodes from nodesets chosen for analysis can be picked as start or end.
        List<Nodeset> nodesets = getNodesetsToAnalyze();
        nodesetSelectorComponent.initialize(nodesets);
        sourceEntitySelectorComponent.populate(nodesets);
        targetEntitySelectorComponent.populate(nodesets);
    }

    /**
     * Accepts any state, including no start or end node chosen or the same node for both.
     */
    protected boolean validateUserInput() {
        return true;
    }
}
