/*
 * Wizard page where the user picks an Ego nodeset, a State network whose source is that nodeset,
 * and the nodes to analyze in each. Controls are built in lazyInitialize, and updatePanel refills
 * the Ego nodeset choices from the report dialog. Picking an Ego nodeset rebuilds the State
 * network list and the Ego node list. Picking a State network rebuilds the State node list from
 * its target nodeset and tells the controller. validateUserInput requires all four choices.
 */
package edu.cmu.casos.ora.gui.reports.panels.trails;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Select the Ego and State nodesets for analysis
 */
class NodeSelectionPage extends PageListPanel.Page {
    private final TrailsReportPanel controller;
    private JComboBox<Object> egoNodesetSelector;
    private JComboBox<Object> stateGraphSelector;
    private ItemListener egoNodesetListener;
    NodeSelectorPanel egoNodeSelectorPanel;
    NodeSelectorPanel stateNodeSelectorPanel;
    private JTabbedPane centerTabbedPane;

    /**
     * Only stores the controller; the combo boxes and selector panels are created in
     * lazyInitialize, so other methods need that to run first.
     */
    NodeSelectionPage(TrailsReportPanel controller) {
        super("Select Nodes");
        this.controller = controller;
    }

    public void clear() {
        egoNodeSelectorPanel.clear();
        stateNodeSelectorPanel.clear();
    }

    @Override
    public void lazyInitialize() {
        super.lazyInitialize();

        egoNodesetSelector = new JComboBox<Object>();
        // Created here but attached only in updatePanel, after the Ego combo box is filled. State
        // graphs are rebuilt before Ego nodes.
        egoNodesetListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                populateStateGraphs();
                populateEgoNodes();
            }
        };
        stateGraphSelector = new JComboBox<Object>();
        // Attached once and never removed, so clearing or refilling the State combo also refreshes
        // the State nodes and notifies the controller.
        stateGraphSelector.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                populateStateNodes();
                controller.updateSelectedStateNodeset();
            }
        });
        egoNodeSelectorPanel = new NodeSelectorPanel(controller);
        egoNodeSelectorPanel.setInstructions("<html>Select the Ego nodes to analyze. " +
                        "Import attributes for the nodeset using the button to the right.");
        stateNodeSelectorPanel = new NodeSelectorPanel(controller);
        stateNodeSelectorPanel.setInstructions("<html>Select the State nodes to analyze. " +
                        "Import attributes for the nodeset using the button to the right.");

        final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft("Select an Ego Nodeset:");
        panel.alignLeft(egoNodesetSelector);
        panel.strut(5);
        panel.alignLeft("Select a State Network:");
        panel.alignLeft(stateGraphSelector);
        panel.strut(5);

        centerTabbedPane = new JTabbedPane();
        centerTabbedPane.addTab("Ego Nodes", egoNodeSelectorPanel);
        centerTabbedPane.addTab("State Nodes", stateNodeSelectorPanel);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(centerTabbedPane, BorderLayout.CENTER);
    }

    /**
     * Allow the user to select a state graph/network.
     * Populate using user-selected graphs that span from the selected ego nodeset to
     * another nodeset.
     */
    protected void populateStateGraphs() {
        // Emptying the combo fires the State listener, which clears the State node list before the
        // new graphs go in.
        stateGraphSelector.removeAllItems();

        final List<Graph> graphs = new ArrayList<Graph>();
        final Nodeset selectedEgoNodeset = getSelectedEgoNodeset();
        if (selectedEgoNodeset != null) {
            final List<Graph> userSelectedGraphs = controller.getGenerateReportsDialog().getGraphsToAnalyze();
            for (Graph graph : userSelectedGraphs) {
                // Compares by identity, so only graphs whose source is this exact Nodeset object
                // are offered.
                if (graph.getSourceNodeset() == selectedEgoNodeset) {
                    graphs.add(graph);
                }
            }
        }

        // Also adds the SELECT_ITEM placeholder, which the getters below map to null.
        ComboBoxUtils.populateWithSelect(stateGraphSelector, graphs);
    }

    protected void populateEgoNodes() {
        egoNodeSelectorPanel.clear();
        final Nodeset selectedEgoNodeset = getSelectedEgoNodeset();
        if (selectedEgoNodeset != null) {
            egoNodeSelectorPanel.initialize(selectedEgoNodeset.getInfo(), controller.getAllNodeIds(selectedEgoNodeset));
        }
    }

    protected void populateStateNodes() {
        stateNodeSelectorPanel.clear();
        final Graph selectedStateGraph = getSelectedStateGraph();
        if (selectedStateGraph != null) {
            stateNodeSelectorPanel.initialize(selectedStateGraph.getTargetNodeset().getInfo(),
                    controller.getAllNodeIds(selectedStateGraph.getTargetNodeset()));
        }
    }

    public Nodeset getSelectedEgoNodeset() {
        final Object selectedItem = egoNodesetSelector.getSelectedItem();
        // Casting a null selection yields null, so an empty combo box also returns null.
        return (selectedItem == ComboBoxUtils.SELECT_ITEM) ? null : (Nodeset) selectedItem;
    }

    public Nodeset getSelectedStateNodeset() {
        final Object selectedItem = stateGraphSelector.getSelectedItem();

        // Gives the target nodeset of the chosen graph, which is the nodeset the State nodes come
        // from.
        return (selectedItem == null || (selectedItem == ComboBoxUtils.SELECT_ITEM)) ?
                null : ((Graph) selectedItem).getTargetNodeset();
    }

    public Graph getSelectedStateGraph() {
        final Object selectedItem = stateGraphSelector.getSelectedItem();

        return (selectedItem == null || (selectedItem == ComboBoxUtils.SELECT_ITEM)) ?
                null : (Graph) selectedItem;
    }

    /**
     * Resets both combo boxes through ComboBoxUtils when the page is released.
     */
    @Override
    public void release() {
        ComboBoxUtils.reset(egoNodesetSelector);
        ComboBoxUtils.reset(stateGraphSelector);
    }

    @Override
    public void updatePanel() {
        // Detached while refilling so each interim selection does not rebuild the State graphs and
        // Ego nodes; afterwards the State list keeps its old items until the user picks an Ego
        // nodeset.
        egoNodesetSelector.removeItemListener(egoNodesetListener);
        ComboBoxUtils.populateWithSelect(
                egoNodesetSelector, controller.getGenerateReportsDialog().getNodesetsToAnalyze());
        egoNodesetSelector.addItemListener(egoNodesetListener);

        centerTabbedPane.setSelectedIndex(0);
        // Empties both node lists, which then stay empty until new selections rebuild them.
        clear();
    }

    @Override
    public boolean validateUserInput() {
        // Checks run in order Ego nodeset, Ego nodes, State nodes, State network, and stop at the
        // first failure with its own message.
        if (getSelectedEgoNodeset() == null) {
            JOptionPane.showMessageDialog(this, "Please select an Ego nodeset.", "No Ego Nodeset Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (egoNodeSelectorPanel.getSelectedNodes().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select at least one Ego node.", "No Ego Node Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (stateNodeSelectorPanel.getSelectedNodes().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select at least one State node.", "No State Node Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (getSelectedStateGraph() == null) {
            JOptionPane.showMessageDialog(this, "Please select a State network.", "No State Network Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
