/*
 * Wizard panel for a drill-down report: the user picks two nodes and the node classes the search
 * is limited to. When a meta-network is selected, both node selectors and the node-class selector
 * are filled from it. The report reads the choices through getNode1, getNode2 and
 * getSelectedNodesets. Before the wizard moves on, validateUserInput requires at least one node
 * class.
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
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class DrillDownReportPanel extends AbstractReportPanel {
    private static final String INSTRUCTIONS = "<html>Select two nodes to expand.";
    private static final String INSTRUCTIONS2 = "<html>Select the nodes classes to limit the search to:";

    private NodesetSelectorComponent nodesetSelectorComponent;
    private SingleEntitySelectorComponent entity1SelectorComponent;
    private SingleEntitySelectorComponent entity2SelectorComponent;

    public DrillDownReportPanel(OldWizardMainPanel parent, Window owner) {
        super(parent, owner);
        initUI();
    }

    private void initUI() {
        entity1SelectorComponent = new SingleEntitySelectorComponent();
        entity2SelectorComponent = new SingleEntitySelectorComponent();
        // The node-class checklist is placed on the east side of its component.
        nodesetSelectorComponent = new NodesetSelectorComponent(BorderLayout.EAST);

        JLabel instructionsLabel1 = new JLabel(INSTRUCTIONS);
        JLabel instructionsLabel2 = new JLabel(INSTRUCTIONS2);

        // Top block: instructions and the two node selectors, docked at the north of the content
        // panel.
        Box box1 = new Box(BoxLayout.Y_AXIS);
        box1.add(WindowUtils.alignLeft(instructionsLabel1));
        box1.add(Box.createVerticalStrut(8));
        box1.add(WindowUtils.alignLeft(entity1SelectorComponent));
        box1.add(Box.createVerticalStrut(8));
        box1.add(WindowUtils.alignLeft(entity2SelectorComponent));
        box1.add(Box.createVerticalStrut(8));

        // Bottom block: the node-class selector, which fills the centre of the content panel.
        Box box2 = new Box(BoxLayout.Y_AXIS);
        box2.add(WindowUtils.alignLeft(instructionsLabel2));
        box2.add(WindowUtils.alignLeft(nodesetSelectorComponent));

        getContentPanel().setLayout(new BorderLayout());
        getContentPanel().add(WindowUtils.alignLeft(box1), BorderLayout.NORTH);
        getContentPanel().add(WindowUtils.alignLeft(box2), BorderLayout.CENTER);
    }

    public OrgNode getNode1() {
        return entity1SelectorComponent.getSelectedNode();
    }

    public OrgNode getNode2() {
        return entity2SelectorComponent.getSelectedNode();
    }

    public List<Nodeset> getSelectedNodesets() {
        return nodesetSelectorComponent.getSelectedNodesets();
    }

    /**
     * Returns early, leaving every selector unchanged, when the dialog has no meta-network;
     * otherwise all three selectors are loaded from the same meta-network.
     */
    @Override
    public void onMetaMatrixSelection() {
        MetaMatrix mm = this.getGenerateReportsDialog().getReportMetaMatrix();
        if (mm == null) return;
        nodesetSelectorComponent.initialize(mm);
        entity1SelectorComponent.populate(mm);
        entity2SelectorComponent.populate(mm);
    }

    @Override
    protected boolean validateUserInput() {
        if (getSelectedNodesets().isEmpty()) {
            showMessageDialog("No Node Class Selected","<html>Please select a node class.");
            return false;
        }
        return true;
    }
}
