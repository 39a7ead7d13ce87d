/*
 * Lets a user tick nodesets and networks (graphs) from a meta-matrix, and can narrow the network
 * list to graphs that touch the ticked nodesets. Ticking a nodeset runs updateAvailableGraphs,
 * which rebuilds the graph checklist from computeAvailableGraphs and then fires a change event.
 * Ticking a graph only fires the change event. The inherited allNodesets and allGraphs hold the
 * full sets, while the two selectors hold what is shown and ticked. layoutControls gives the two
 * checklists equal halves, and adds a create-meta-matrix control below them when
 * useCreateMetaMatrix is set.
 */
package edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.mainview.transform.TransformParametersControl;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.border.Border;

/**
 * This class provides an interface for selecting subsets of nodesets and networks.
 * It supports dependencies of subsets of networks based on the nodesets.
 */
public class NodesetAndNetworkSelectorPanel extends AbstractNodesetAndNetworkSelectorPanel {

    /**
     * Checklist of nodesets; when nodeset-based filtering is on, its selection decides which
     * graphs are offered.
     */
    protected final CheckboxItemSelector<Nodeset> nodesetSelector = new CheckboxItemSelector<>(BorderLayout.SOUTH);
    /**
     * Checklist of graphs, refilled by updateAvailableGraphs each time the nodeset selection
     * changes.
     */
    protected final GraphSelector graphSelector = new GraphSelector(BorderLayout.SOUTH);
    /**
     * Option to merge the chosen items into one network and one nodeset; it is placed in the
     * layout only when useCreateMetaMatrix is true.
     */
    protected final TransformParametersControl.CreateMetaMatrixControl createMetaMatrixSelector = new TransformParametersControl.CreateMetaMatrixControl();
    protected final ItemSelector.SelectionListener<Nodeset> nodesetSelectionListener;

    /**
     * The titles are read when layoutControls builds the borders, so a changed title shows only
     * after the next layout.
     */
    private String nodesetSelectorTitle = "Nodesets to analyze:";
    private String graphSelectorTitle = "Networks to analyze:";
    /**
     * When true, a graph is offered only if both its source and target nodesets are selected; when
     * false, one end is enough.
     */
    private boolean fullyIncidentGraphs = true;
    private boolean onlyUnimodalGraphs = false;
    private boolean useCreateMetaMatrix = true;

    public NodesetAndNetworkSelectorPanel() {
        // The graph list is refreshed before listeners are notified, so listeners see a graph list
        // that matches the new nodesets.
        nodesetSelectionListener = new ItemSelector.SelectionListener<Nodeset>() {
            public void selectionChanged(final Nodeset nodeset) {
                updateAvailableGraphs();
                fireChangeEvent();
            }
        };
        nodesetSelector.addSelectionListener(nodesetSelectionListener);

        graphSelector.addSelectionListener(new ItemSelector.SelectionListener<Graph>() {
            public void selectionChanged(Graph data) {
                fireChangeEvent();
            }
        });

        createMetaMatrixSelector.setToolTipText("<html>Create one network and one nodeset from the selected items");
    }

    /**
     * Clears every nodeset tick, then ticks only the given nodesets; the graph selection is left
     * as it is.
     */
    public void selectOnlyNodesets(List<Nodeset> nodesets) {
        nodesetSelector.setAllSelected(false);
        for (Nodeset nodeset : nodesets) {
            nodesetSelector.setSelected(nodeset, true);
        }
    }

    /**
     * The source and target nodesets of the given graphs are ticked first, and graph ticks are
     * applied afterwards. All graph ticks are then cleared and exactly the given graphs are
     * ticked. For example, graphs [A→B] leave nodesets A and B ticked and only that graph ticked.
     */
    public void selectOnlyGraphs(List<Graph> graphs) {
        nodesetSelector.setAllSelected(false);
        for (Graph graph : graphs) {
            nodesetSelector.setSelected(graph.getSourceNodeset(), true);
            nodesetSelector.setSelected(graph.getTargetNodeset(), true);
        }
        graphSelector.setAllSelected(false);
        for (Graph graph : graphs) {
            graphSelector.setSelected(graph, true);
        }
    }

    @Override
    public void reset() {
        // Inherited state is reset first, then both selectors are cleared.
        super.reset();
        nodesetSelector.reset();
        graphSelector.reset();
    }

    public void setNodesetSelectorTitle(String nodesetSelectorTitle) {
        this.nodesetSelectorTitle = nodesetSelectorTitle;
    }

    public void setGraphSelectorTitle(String graphSelectorTitle) {
        this.graphSelectorTitle = graphSelectorTitle;
    }

    /** Determines if all of the nodesets of the graph must be selected.  Default is true. */
    public void setFullyIncidentGraphs(boolean fullyIncidentGraphs) {
        this.fullyIncidentGraphs = fullyIncidentGraphs;
    }

    /** Determines if all of the nodesets of the graph must be selected.*/
    public boolean isFullyIncidentGraphs() {
        return fullyIncidentGraphs;
    }

    /**
     * Stores the flag and passes it straight to the graph selector, so it takes effect without a
     * relayout.
     */
    public void setOnlyShowUnimodalGraphs(boolean onlyUnimodalGraphs) {
        this.onlyUnimodalGraphs = onlyUnimodalGraphs;
        graphSelector.setOnlyUnimodal(onlyUnimodalGraphs);
    }

    public boolean isOnlyShowUnimodalGrahps() {
        return onlyUnimodalGraphs;
    }

    public boolean isUseCreateMetaMatrix() {
        return useCreateMetaMatrix;
    }

    /**
     * Only stores the flag; the layout changes at the next layoutControls call, unlike
     * setCreateMetaMatrixVisible.
     */
    public void setUseCreateMetaMatrix(boolean useCreateMetaMatrix) {
        this.useCreateMetaMatrix = useCreateMetaMatrix;
    }

    @Override
    protected void layoutControls() {
        // First clean up any existing layout.
        super.removeAll();

        // Small inner padding shared by both titled borders; the scroll borders are cleared below
        // so only this compound border frames each list.
        Border scrollBorder = BorderFactory.createEmptyBorder(3,1,0,1);

        nodesetSelector.setPanelBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(nodesetSelectorTitle), scrollBorder));

        graphSelector.setPanelBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(graphSelectorTitle), scrollBorder));

        nodesetSelector.setScrollBorder(null);
        graphSelector.setScrollBorder(null);

        // Both branches split the height evenly between the two checklists. With the meta-matrix
        // option, a row sized to the control's preferred height follows, then a last row of size
        // 1.
        if (isUseCreateMetaMatrix()) {
            final double F = TableLayout.FILL;
            final double[][] size = {
                    {F}, // Cols
                    {0.50, 0.50, TableLayout.PREFERRED, 1}}; // rows

            // Define a table layout and pass it as a parameter to the panel.
            TableLayout tableLayout = new TableLayout(size);
            tableLayout.setVGap(5);
            setLayout(tableLayout);

            // Constraint strings name a "column,row" cell of the table layout.
            add(nodesetSelector, "0,0");
            add(graphSelector, "0,1");

            add(createMetaMatrixSelector, "0,2");
        } else {
            final double F = TableLayout.FILL;
            final double[][] size = {
                    {F}, // Cols
                    {0.50, 0.50}}; // rows

            // Define a table layout and pass it as a parameter to the panel.
            TableLayout tableLayout = new TableLayout(size);
            tableLayout.setVGap(5);
            setLayout(tableLayout);

            add(nodesetSelector, "0,0");
            add(graphSelector, "0,1");
        }
    }

    /** Defines the visibility of the nodeset selector */
    public void setNodesetSelectorVisible(boolean visible) {
        nodesetSelector.setVisible(visible);
    }

    /** Defines the visibility of the graph selector */
    public void setGraphSelectorVisible(boolean visible) {
        graphSelector.setVisible(visible);
    }

    /** Defines the visibility of the create meta-matrix control and lays out the controls accordingly */
    public void setCreateMetaMatrixVisible(boolean visible) {
        // The flag is set before layoutControls so the rebuild picks the layout with the control's
        // row, or the one without it.
        createMetaMatrixSelector.setVisible(visible);
        useCreateMetaMatrix = visible;
        layoutControls();
    }

    /**
     * True only when the ticked counts equal the full nodeset and graph totals. If filtering
     * leaves the graph selector holding fewer graphs than allGraphs, the graph count cannot reach
     * that total.
     */
    public boolean isEverythingSelected() {
        return (nodesetSelector.getSelectedCount() == allNodesets.size() && graphSelector.getSelectedCount() == allGraphs.size());
    }

    /**
     * Source and target views both return the same single nodeset selection, since this panel does
     * not separate the two roles.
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

    public NodesetInfo getCreateMetaMatrixNodesetData() {
        return createMetaMatrixSelector.getNodesetData();
    }

    /**
     * Builds the list of graphs to offer. With nodeset filtering off, every graph in allGraphs is
     * offered in its original order. With it on, each end of a graph counts as included if it is
     * among the selected nodesets. Example: with {A} selected, graph A→B has its source in and its
     * target out, so it is kept only when fullyIncidentGraphs is false. Graph A→A is kept either
     * way, and graph B→C is never kept.
     */
    protected List<Graph> computeAvailableGraphs() {
        List<Graph> graphs = new ArrayList<>();

        if (isUpdateGraphsBasedOnNodesets()) {
            // Reduce the set of graphs to only those that are associated with the selected nodesets.
            List<Nodeset> srcNodesets = new ArrayList<>(getSelectedSourceNodesets());
            List<Nodeset> trgNodesets = new ArrayList<>(getSelectedTargetNodesets());

            for (Graph graph : allGraphs) {
                boolean sourceIncluded = (srcNodesets.contains(graph.getSourceNodeset()) ||
                        trgNodesets.contains(graph.getSourceNodeset()));
                boolean targetIncluded = (srcNodesets.contains(graph.getTargetNodeset()) ||
                        trgNodesets.contains(graph.getTargetNodeset()));

                if (isFullyIncidentGraphs()) {

                    if (sourceIncluded && targetIncluded) {
                        graphs.add(graph);
                    }
                } else {
                    if (sourceIncluded || targetIncluded) {
                        graphs.add(graph);
                    }
                }

            }
        } else {
            graphs.addAll(allGraphs);
        }
        return graphs;
    }

    /**
     * Reloads the nodeset checklist with every nodeset; the nodeset choices themselves are never
     * filtered.
     */
    protected void updateAvailableNodesets() {
        nodesetSelector.initialize(allNodesets);
    }

    /**
     * validate and repaint follow because the checklist's contents, and possibly its size, change
     * after initialize.
     */
    protected void updateAvailableGraphs() {
        graphSelector.initialize(computeAvailableGraphs());
        validate();
        repaint();
    }

    /**
     * Manual test harness that loads a meta-matrix from disk and shows the panel in a frame, with
     * one selected end enough to offer a graph and nodeset filtering turned on after
     * initialization.
     */
    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame("Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        WindowUtils.setNativeLookAndFeel();
        MetaMatrix matrix = DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml");

        NodesetAndNetworkSelectorPanel panel = new NodesetAndNetworkSelectorPanel();
        panel.setNodesetSelectorTitle("Find groups that contain these nodes:");
        panel.setGraphSelectorTitle("Select networks to determine the clusters:");
        panel.setFullyIncidentGraphs(false);
        panel.initialize(matrix);
        panel.setUpdateGraphsBasedOnNodesets(true);

        frame.add(panel, BorderLayout.CENTER);
        frame.setSize(300, 500);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
