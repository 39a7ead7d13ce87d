/*
 * Shows two checkbox lists, one for node classes and one for networks, plus a checkbox asking for
 * a combined meta-matrix. initialize loads the full nodeset and graph lists, which are kept for
 * the not-selected and everything-selected queries. When filtering is on, each change in the node
 * class selection rebuilds the network list so it holds only graphs whose source and target
 * classes are both selected. GraphSelector can also drop non-square graphs.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * <p>A panel that can be used to select a combination of node classes and networks.</p>
 */
public class NodeclassAndNetworkSelectorPanel extends JPanel {
    /**
     * Full lists kept so the not-selected getters and isEverythingSelected can compare against
     * them.
     */
    private final List<Nodeset> allNodesets = new ArrayList<Nodeset>();
    private final List<Graph> allGraphs = new ArrayList<Graph>();
    private final CheckboxItemSelector<Nodeset> nodesetSelector = new CheckboxItemSelector<Nodeset>(BorderLayout.SOUTH);
    private final GraphSelector graphSelector = new GraphSelector(BorderLayout.SOUTH);
    private final JCheckBox createMetaMatrixSelector = new JCheckBox("Create a meta-matrix from selection");

    private boolean updateGraphsBasedOnNodesets;
    /**
     * Rebuilds the network list on every node class selection change.
     */
    private final ItemSelector.SelectionListener<Nodeset> nodesetSelectionListener = new ItemSelector.SelectionListener<Nodeset>() {
        public void selectionChanged(Nodeset entity) {
            updateAvailableGraphs();
        }
    };

    public NodeclassAndNetworkSelectorPanel() {
        nodesetSelector.addSelectionListener(nodesetSelectionListener);
        createMetaMatrixSelector.setToolTipText("<html>Create one network and one node class from the selected items");
        // The setter calls updateAvailableGraphs at once; allGraphs is still empty here, so the
        // network list starts empty.
        setUpdateGraphsBasedOnNodesets(true);

        // One column fills the width. The two selectors split the height evenly, and the checkbox
        // takes its preferred height.
        double[][] sizes = {
                {TableLayout.FILL},
                {0.5, 0.5, TableLayout.PREFERRED}
        };
        TableLayout layout = new TableLayout(sizes);
        layout.setVGap(5);
        setLayout(layout);
        add(nodesetSelector, "0,0");
        add(graphSelector, "0,1");
        add(createMetaMatrixSelector, "0,2");
    }

    public boolean isUpdateGraphsBasedOnNodesets() {
        return updateGraphsBasedOnNodesets;
    }

    public void setUpdateGraphsBasedOnNodesets(boolean updateGraphsBasedOnNodesets) {
        this.updateGraphsBasedOnNodesets = updateGraphsBasedOnNodesets;
        updateAvailableGraphs();
    }

    public void setNodesetSelectorVisible(boolean visible) {
        nodesetSelector.setVisible(visible);
    }

    public void setGraphSelectorVisible(boolean visible) {
        graphSelector.setVisible(visible);
    }



    public void initialize(MetaMatrix metaMatrix) {
        initialize(metaMatrix.getNodesets(), metaMatrix.getGraphList());
    }

    /**
     * The graph selector receives every graph here, unfiltered; filtering by the selected node
     * classes applies at the next updateAvailableGraphs call.
     */
    public void initialize(List<Nodeset> nodesets, List<Graph> graphs) {
        allNodesets.clear();
        allNodesets.addAll(nodesets);
        nodesetSelector.initialize(allNodesets);

        allGraphs.clear();
        allGraphs.addAll(graphs);
        graphSelector.initialize(allGraphs);

        nodesetSelector.setPanelBorder(BorderFactory.createTitledBorder("Node classes to analyze:"));
        graphSelector.setPanelBorder(BorderFactory.createTitledBorder("Networks to analyze:"));

        nodesetSelector.setScrollBorder(BorderFactory.createEmptyBorder());
        graphSelector.setScrollBorder(BorderFactory.createEmptyBorder());
    }


    public boolean isEverythingSelected() {
        return nodesetSelector.getSelectedCount() == allNodesets.size() && graphSelector.getSelectedCount() == allGraphs.size();
    }


    public List<Nodeset> getSelectedNodesets() {
        return nodesetSelector.getSelectedItems();
    }

    public List<Nodeset> getNotSelectedNodesets() {
        return difference(allNodesets, getSelectedNodesets());
    }

    public List<Graph> getSelectedGraphs() {
        return graphSelector.getSelectedItems();
    }

    public List<Graph> getNotSelectedGraphs() {
        return difference(allGraphs, getSelectedGraphs());
    }

    /**
     * Removes one equal element of list1 for each item in list2, so [A, B, C] minus [B] gives [A,
     * C]. The input lists are not changed.
     */
    private <T> List<T> difference(List<T> list1, List<T> list2) {
        List<T> diff = new ArrayList<T>(list1);
        for (T item : list2) {
            diff.remove(item);
        }
        return diff;
    }

    public boolean isCreateMetaMatrix() {
        return createMetaMatrixSelector.isSelected();
    }

    /**
     * Both endpoints must be selected, so selecting only agent keeps an agent-by-agent graph but
     * drops an agent-by-task one. Because GraphSelector.initialize sets defaultSelectionValue to
     * true, the offered graphs are rebuilt with that default selection.
     */
    private void updateAvailableGraphs() {
        List<Graph> availableItems = new ArrayList<Graph>();
        if (isUpdateGraphsBasedOnNodesets()) {
            List<Nodeset> selectedNodesets = getSelectedNodesets();
            for (Graph graph : allGraphs) {
                if (selectedNodesets.contains(graph.getSourceNodeClass()) && selectedNodesets.contains(graph.getTargetNodeClass())) {
                    availableItems.add(graph);
                }
            }
        } else {
            availableItems.addAll(allGraphs);
        }
        graphSelector.initialize(availableItems);
        graphSelector.setScrollBorder(BorderFactory.createEmptyBorder());
        // validate and repaint make the rebuilt checkbox list appear.
        validate();
        repaint();
    }

    /**
     * Standalone demo window that shows the panel for a meta-matrix read from a local file.
     */
    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame("Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        WindowUtils.setNativeLookAndFeel();

        MetaMatrix metaMatrix = MetaMatrixFactory.readFile("d:/embassy/data/embassy.xml");
        NodeclassAndNetworkSelectorPanel panel = new NodeclassAndNetworkSelectorPanel();
        panel.initialize(metaMatrix);
        panel.setUpdateGraphsBasedOnNodesets(true);
        frame.add(panel, BorderLayout.CENTER);
        frame.setSize(300, 200);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }


    class GraphSelector extends CheckboxItemSelector<Graph> {
        /**
         * Marker graph that isEntireMetaMatrixSelected and getSelectedGraphs look for through
         * contains and remove, which depend on Graph.equals.
         */
        private final Graph ENTIRE_META_NETWORK = new Graph("Entire meta-network",null,null,null );
        /**
         * When true, isAcceptable rejects graphs that are not square; it is false by default.
         */
        private boolean onlyUnimodal = false;

        public GraphSelector(String position) {
            super(position);
        }

        public boolean isOnlyUnimodal() {
            return onlyUnimodal;
        }

        public void setOnlyUnimodal(boolean onlyUnimodal) {
            this.onlyUnimodal = onlyUnimodal;
        }

        @Override
        public void initialize(List<? extends Graph> availableItems) {
            Parameters parameters = new Parameters();
            parameters.sortItems = false;
            parameters.defaultSelectionValue = true;

            // Filter out the undesired ones.
            List<Graph> availableGraphs = new ArrayList<Graph>();
            for (Graph graph : availableItems) {
                if (isAcceptable(graph)) {
                    availableGraphs.add(graph);
                }
            }

            initialize(parameters, availableGraphs);
        }

        private boolean isAcceptable(Graph graph) {
            if (isOnlyUnimodal()) {
                if (!graph.isSquare()) {
                    return false;
                }
            }
            return true;
        }

        public boolean isEntireMetaMatrixSelected() {
            return getSelectedItems().contains(ENTIRE_META_NETWORK);
        }

        /**
         * Removes the marker from the list returned by getSelectedItems and returns that same
         * list.
         */
        public List<Graph> getSelectedGraphs() {
            List<Graph> graphs = getSelectedItems();
            graphs.remove(ENTIRE_META_NETWORK);
            return graphs;
        }
    }
}
