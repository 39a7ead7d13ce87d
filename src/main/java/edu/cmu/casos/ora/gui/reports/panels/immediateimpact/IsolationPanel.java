/*
 * Lets the user pick nodes from the controller's nodesets in a tabbed selector. The picked nodes
 * are the panel's result, and picking none counts as empty input. initialize() replaces the
 * selector created with the field and adds the new one to the layout, so it should run before
 * updatePanel() fills it. release() resets the selector.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedPanel;

import java.awt.BorderLayout;
import java.util.List;

public class IsolationPanel extends ImmediateImpactPanel {

    private NodeSelectorTabbedPanel nodeSelector = new NodeSelectorTabbedPanel();

    public IsolationPanel(ImmediateImpactReportPanel controller) {
        super(controller);
    }

    @Override
    public void updatePanel() {
        nodeSelector.initialize(controller.getNodesetsToAnalyze());
    }

    @Override
    public void initialize() {
        nodeSelector = new NodeSelectorTabbedPanel();
        add(nodeSelector, BorderLayout.CENTER);
    }

    @Override
    public boolean validateUserInput() {
        return true;
    }

    @Override
    public void release() {
        nodeSelector.reset();
    }

    public List<OrgNode> getSelectedNodes() {
        return nodeSelector.getSelectedNodes();
    }

    @Override
    public boolean isEmptyUserInput() {
        return getSelectedNodes().isEmpty();
    }
}
