/*
 * Shows two checkbox lists, one of nodesets and one of networks, and an optional control for
 * creating a meta-matrix from the chosen items, all stacked in one column. Checking or unchecking
 * a nodeset rebuilds the network list from the inherited allGraphs and then fires a change event.
 * Checking a network only fires the event. The source and target nodeset getters both return the
 * same checked nodesets, so the network filter tests each end of a graph against one set. Titles
 * and the meta-matrix control's visibility are read by layoutControls, so they take effect only
 * when it runs.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.TransformParametersControl;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.border.Border;

/**
 * Provides a basic panel that allows the user to select any nodesets and networks from the loaded
 * MetaMatrix.
 * <p/>
 * This is meant to be the simplest possible implementation of an {@link AbstractNodesetAndNetworkSelectorPanel}.
 */
public class NodeclassAndNetworkSelectorPanel extends AbstractNodesetAndNetworkSelectorPanel {
    protected final CheckboxItemSelector<Nodeset> nodesetSelector = new CheckboxItemSelector<Nodeset>("South");
    protected final GraphSelector graphSelector = new GraphSelector("South");
    protected final TransformParametersControl.CreateMetaMatrixControl createMetaMatrixSelector = new TransformParametersControl.CreateMetaMatrixControl();

    /**
     * Kept in a field so the same listener instance stays reachable after being registered on
     * nodesetSelector.
     */
    protected final ItemSelector.SelectionListener<Nodeset> nodesetSelectionListener;

    private String nodesetSelectorTitle = "Nodesets to analyze:";
    private String graphSelectorTitle = "Networks to analyze:";

    /**
     * True keeps only graphs whose two ends are both among the checked nodesets. False keeps
     * graphs with at least one end among them.
     */
    private boolean fullyIncidentGraphs = true;

    public NodeclassAndNetworkSelectorPanel() {
        nodesetSelectionListener = new ItemSelector.SelectionListener<Nodeset>() {

            public void selectionChanged(Nodeset selectedItem) {
                // The network list is rebuilt before listeners are told, so a listener that reads
                // getSelectedGraphs sees the list filtered for the new nodeset choice.
                updateAvailableGraphs();
                fireChangeEvent();
            }
        };

        nodesetSelector.addSelectionListener(nodesetSelectionListener);

        graphSelector.addSelectionListener(new ItemSelector.SelectionListener<Graph>() {

            public void selectionChanged(Graph selectedItem) {
                fireChangeEvent();
            }
        });

        createMetaMatrixSelector.setToolTipText("<html>Create one network and one nodeset from the selected items");
    }

    /**
     * @param value The title to use when displaying the nodeset selector.
     */
    public void setNodesetSelectorTitle(String value) {
        // Read only by layoutControls, so setting it after layout changes nothing until the next
        // layout.
        this.nodesetSelectorTitle = value;
    }

    /**
     * @param value The title to use when displaying the graph selector.
     */
    public void setGraphSelectorTitle(String value) {
        this.graphSelectorTitle = value;
    }

    /**
     * Determines whether to show all graphs based on whether they are fully incident on the selected nodesets
     * or were just incident on one of the selected nodesets.  Defaults to fully-incident graphs.
     *
     * @param value Whether to show fully incident graphs or partially incident graphs.
     */
    public void setFullyIncidentGraphs(boolean value) {
        this.fullyIncidentGraphs = value;
    }

    /**
     * @return Whether to show fully incident graphs or partially incident graphs.
     */
    public boolean isFullyIncidentGraphs() {
        return fullyIncidentGraphs;
    }

    @Override
    protected void layoutControls() {
        // Clears the panel first, so a repeated call such as the one from
        // setCreateMetaMatrixVisible does not add each selector a second time.
        super.removeAll();

        final Border outerBorder;
        Border innerBorder;
        final TableLayout layout;

        // Layout
        outerBorder = BorderFactory.createEmptyBorder(3, 1, 0, 1);
        innerBorder = BorderFactory.createTitledBorder(nodesetSelectorTitle);
        nodesetSelector.setPanelBorder(BorderFactory.createCompoundBorder(innerBorder, outerBorder));

        innerBorder = BorderFactory.createTitledBorder(graphSelectorTitle);
        graphSelector.setPanelBorder(BorderFactory.createCompoundBorder(innerBorder, outerBorder));

        // With no scroll border, the titled panel border is the only frame drawn around each list.
        nodesetSelector.setScrollBorder(null);
        graphSelector.setScrollBorder(null);

        if (createMetaMatrixSelector.isVisible()) {
            // In TableLayout, row sizes between 0 and 1 are fractions, so the two lists split the
            // height evenly and the meta-matrix control takes only its preferred height below
            // them.
            double[][] sizes = {{TableLayout.FILL},
                                {0.5f, 0.5f, TableLayout.PREFERRED}};

            layout = new TableLayout(sizes);
            layout.setVGap(5);
            setLayout(layout);

            add(nodesetSelector, "0,0");
            add(graphSelector, "0,1");
            add(createMetaMatrixSelector, "0,2");
        } else {
            double[][] sizes = {{TableLayout.FILL},
                                {0.5f, 0.5f}};

            layout = new TableLayout(sizes);
            layout.setVGap(5);
            setLayout(layout);

            add(nodesetSelector, "0,0");
            add(graphSelector, "0,1");
        }
    }

    /**
     * Hides the list without a new layout, so its half of the column stays reserved.
     */
    public void setNodesetSelectorVisible(boolean value) {
        nodesetSelector.setVisible(value);
    }

    public void setGraphSelectorVisible(boolean value) {
        graphSelector.setVisible(value);
    }

    public void setCreateMetaMatrixVisible(boolean value) {
        createMetaMatrixSelector.setVisible(value);
        // Layout is redone here because the third row exists only while the meta-matrix control is
        // visible.
        layoutControls();
    }

    /**
     * Compares counts against the full inherited lists. While networks are filtered by nodeset,
     * graphSelector can hold fewer items than allGraphs, so this returns false even if every shown
     * network is checked.
     */
    public boolean isEverythingSelected() {
        return nodesetSelector.getSelectedCount() == allNodesets.size() && graphSelector.getSelectedCount() == allGraphs.size();
    }

    /**
     * Source and target both give the checked nodesets, so computeAvailableGraphs makes each of
     * its two contains tests against the same list.
     */
    public List<Nodeset> getSelectedSourceNodesets() {
        return getSelectedNodesets();
    }

    public List<Nodeset> getSelectedTargetNodesets() {
        return getSelectedNodesets();
    }

    public List<Nodeset> getSelectedNodesets() {
        return nodesetSelector.getSelectedItems();
    }

    public List<Graph> getSelectedGraphs() {
        return graphSelector.getSelectedItems();
    }

    public boolean isCreateMetaMatrix() {
        return createMetaMatrixSelector.isSelected();
    }

    public OrganizationFactory.NodesetType getCreateMetaMatrixNodesetType() {
        return createMetaMatrixSelector.getNodesetType();
    }

    public String getCreateMetaMatrixNodesetId() {
        return createMetaMatrixSelector.getNodesetId();
    }

    protected List<Graph> computeAvailableGraphs() {
        // Example: with only an agent nodeset checked, a graph from agent to location gets
        // fromMatch true and toMatch false. Fully incident mode leaves it out; partial mode keeps
        // it. With filtering on and no nodeset checked, the result is empty.
        List<Graph> availableGraphs = new ArrayList<Graph>();
        if (isUpdateGraphsBasedOnNodesets()) {
            List<Nodeset> selectedSourceNodesets = new ArrayList<Nodeset>(getSelectedSourceNodesets());
            List<Nodeset> selectedTargetNodesets = new ArrayList<Nodeset>(getSelectedTargetNodesets());

            for (Graph graph : allGraphs) {
                boolean fromMatch = selectedSourceNodesets.contains(graph.getSourceNodeClass()) || selectedTargetNodesets.contains(graph.getSourceNodeClass());
                boolean toMatch = selectedSourceNodesets.contains(graph.getTargetNodeClass()) || selectedTargetNodesets.contains(graph.getTargetNodeClass());

                if (isFullyIncidentGraphs()) {
                    if (fromMatch && toMatch) {
                        availableGraphs.add(graph);
                    }
                } else {
                    if (fromMatch || toMatch) {
                        availableGraphs.add(graph);
                    }
                }
            }
        } else {
            // With filtering off, every network is offered whatever nodesets are checked.
            availableGraphs.addAll(allGraphs);
        }

        return availableGraphs;
    }

    @Override
    protected void updateAvailableNodesets() {
        nodesetSelector.initialize(allNodesets);
    }

    @Override
    protected void updateAvailableGraphs() {
        // The list is rebuilt from computeAvailableGraphs. validate and repaint make the panel
        // show the new item count straight away.
        graphSelector.initialize(computeAvailableGraphs());
        validate();
        repaint();
    }

    /**
     * Opens a test window that reads a MetaMatrix from a file, uses custom titles and partially
     * incident networks, and turns on filtering only after initialize.
     */
    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame("Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        WindowUtils.setNativeLookAndFeel();
        MetaMatrix metaMatrix = MetaMatrixFactory.readFile("d:/embassy/data/embassy.xml");

        NodeclassAndNetworkSelectorPanel panel = new NodeclassAndNetworkSelectorPanel();
        panel.setNodesetSelectorTitle("Find groups that contain these nodes:");
        panel.setGraphSelectorTitle("Select networks to determine the clusters:");
        panel.setFullyIncidentGraphs(false);
        panel.initialize(metaMatrix);
        panel.setUpdateGraphsBasedOnNodesets(true);
        frame.add(panel, BorderLayout.CENTER);

        frame.setSize(300, 500);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
