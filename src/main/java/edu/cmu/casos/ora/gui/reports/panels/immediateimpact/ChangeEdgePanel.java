/*
 * Shows one tab per graph. Each tab holds its own ChangeEdgeDeleteButtonPanel of edge-change rows,
 * and the changes from all tabs are merged into one list for the report. initialize() must run
 * first, because it creates the tab pane and the panel list. updatePanel() then rebuilds every tab
 * from the controller's graphs, which throws away any rows already entered. The tabs and
 * changeEdgePanels are always added to and cleared together, so the list index matches the tab
 * order.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

public class ChangeEdgePanel extends ImmediateImpactPanel {

    private JTabbedPane tabbedPane;
    private List<ChangeEdgeDeleteButtonPanel> changeEdgePanels;

    public ChangeEdgePanel(ImmediateImpactReportPanel controller) {
        super(controller);
    }

    public void initialize() {
        tabbedPane = new JTabbedPane();
        changeEdgePanels = new ArrayList<ChangeEdgeDeleteButtonPanel>();
        add(tabbedPane, BorderLayout.CENTER);
    }

    public void initialize(Collection<Graph> graphs) {
        tabbedPane.removeAll();
        changeEdgePanels.clear();

        for (Graph graph : graphs) {
            ChangeEdgeDeleteButtonPanel changeEdgePanel = new ChangeEdgeDeleteButtonPanel();
            changeEdgePanel.initialize();
            changeEdgePanel.initialize(graph);
            changeEdgePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            changeEdgePanels.add(changeEdgePanel);
            // The tab title is the graph id. The panel sits in a scroll pane so that a long list
            // of rows can still be reached.
            tabbedPane.addTab(graph.getId(), WindowUtils.createScrollPane(changeEdgePanel));
        }
    }

    @Override
    public void release() {
        tabbedPane.removeAll();
        changeEdgePanels.clear();
    }

    @Override
    public void updatePanel() {
        initialize(controller.getGraphsToAnalyze());
    }

    @Override
    public boolean validateUserInput() {
        // Returns false at the first tab whose rows fail, without checking the later tabs.
        for (ChangeEdgeDeleteButtonPanel changeEdgePanel : changeEdgePanels) {
            if (!changeEdgePanel.validateUserInput()) {
                return false;
            }
        }
        return true;
    }

    public List<ChangeEdge> getEdgeChanges() {
        List<ChangeEdge> changes = new ArrayList<ChangeEdge>();
        for (ChangeEdgeDeleteButtonPanel changeEdgePanel : changeEdgePanels) {
            changes.addAll(changeEdgePanel.getChangeEdges());
        }
        return changes;
    }

    @Override
    public boolean isEmptyUserInput() {
        // Input counts as empty only when no tab holds a row. For example, three graphs with zero
        // rows each give true.
        return getEdgeChanges().isEmpty();
    }
}
