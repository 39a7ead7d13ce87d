/*
 * Provides a non-modal dialog that runs a chosen subgroup algorithm on the visualizer's visible
 * network and shows the resulting groups in the visualizer, and optionally in a color grid.
 * Compute prepares one of three things: a list of grouping levels (hierarchical, Louvain or
 * Leiden), a link set (KFog, AlphaFog), or nothing up front (k-means). It then sets the spinner
 * range and calls showGroups. Each later spinner change calls showGroups again, which turns the
 * stored result into fuzzy groups for the chosen count. Choosing another algorithm clears the
 * computed flag, so showGroups does nothing until Compute is pressed again.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.GraphGeneration;
import edu.cmu.casos.fog.algorithms.AlphaFog;
import edu.cmu.casos.fog.algorithms.KFog;
import edu.cmu.casos.fog.convert.GraphToLinks;
import edu.cmu.casos.fog.model.FuzzyGroup;
import edu.cmu.casos.fog.model.LinkSet;
import edu.cmu.casos.fog.model.VectorFG;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMeasure;
import edu.cmu.casos.ora.gui.mainview.colorgrid.ColorGridFrame;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.AbstractFogParametersControl;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.AlphaFogParametersControl;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.ConcorParametersControl;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.JohnsonParametersControl;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.KFogParametersControl;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.KMeansParametersControl;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.LeidenParametersControl;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.SubgroupAlgorithm;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.SubgroupAlgorithmTabSelector;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.SubgroupParametersComponent;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.undo.Undo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Window which allows the user to apply a number of group algorithms to the network and visualize the result.
 */
public class GroupViewerWindow extends CasosDialog {
    private final VisualizerController controller;

    private LabeledSpinnerComponent groupCountSpinner;
    private SpinnerNumberModel spinnerNumberModel;
    private ChangeListener groupCountChangeListener;
    private JButton gridviewButton;
    private JComboBox algorithms;
    /**
     * Grouping levels from a hierarchical or community run. Index 0 holds the initial grouping and
     * each later level merges two groups of the one before. Louvain and Leiden store a single
     * level. Null after FOG and k-means runs.
     */
    private List<List<List<OrgNode>>> allTimeGroups;
    /**
     * Groups last built by showGroups; the grid view opens with these.
     */
    private List<? extends FuzzyGroup> fuzzyGroups;
    /**
     * Gates showGroups. It is set by compute and cleared whenever the algorithm changes, so
     * spinner changes before Compute do nothing.
     */
    private boolean computed = false;
    /**
     * Color grid window, created on the first Grid View click and reused afterwards.
     */
    private ColorGridFrame cgFrame;
    private JComponent parametersComponent;
    private SubgroupAlgorithmTabSelector algorithmSelector;

    // Algorithm parameters
    private ConcorParametersControl concorParameters;
    private JohnsonParametersControl johnsonParameters;
    private KMeansParametersControl kmeansParameters;
    private KFogParametersControl kfogParameters;
    private AlphaFogParametersControl alphafogParameters;

    /**
     * Snapshot of the visible network that every algorithm runs on. It is refreshed when the
     * dialog is shown, cleared by Reset, and refetched by compute when null.
     */
    private MetaMatrix visibleMetaMatrix = null;
    /**
     * Link set built by compute for KFog or AlphaFog and reused by showGroups on every spinner
     * change; null when no graph is selected.
     */
    private LinkSet linkSet;

    /**
     * The selector is created before the UI because buildParameterControls pulls each algorithm's
     * parameter control from it. showAlgorithmParameters runs last since it needs the panel and
     * spinner those steps create.
     */
    public GroupViewerWindow(VisualizerController controller) {
        super(controller.getFrame(), false, controller.getOraController().getPreferencesModel());
        this.setTitle("Group Viewer");
        this.controller = controller;

        algorithmSelector = new SubgroupAlgorithmTabSelector(this, controller.getOraController().getOraMeasuresModel(), SubgroupAlgorithm.values());
        buildUIComponents();
        showAlgorithmParameters();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Refetched on each show so the k-means setup below and later computes see the network
            // currently visible.
            visibleMetaMatrix = controller.getVisibleMetaMatrix();
        }

        // kmeansParameters is filled from the visible network's node sets and graphs. This needs
        // buildParameterControls to have run, which the constructor ensures.
        if (visible) {
            // Assume a one-mode analysis
            kmeansParameters.initialize(SelectDataPage.AnalysisMode.ONE_MODE, visibleMetaMatrix.getNodesets(), visibleMetaMatrix.getGraphs());

        }
    }

    /**
     * Build the UI components for this dialog
     */
    private void buildUIComponents() {
        JPanel dialogPane = new JPanel();
        dialogPane.setLayout(new BorderLayout());
        dialogPane.setBorder(new EmptyBorder(10, 10, 10, 10));

        Box topBoxPanel = new Box(BoxLayout.Y_AXIS);

        // Instructions for the user
        String instructions = "<html>" +
                "This window lets you compute and visualize groups within the currently visible network.  Select the " +
                "algorithm to use, click Compute, and then select the number of groups to view.";

        JLabel instructionsLabel = new JLabel(instructions);

        topBoxPanel.add(Box.createVerticalStrut(5));
        topBoxPanel.add(WindowUtils.alignLeft(instructionsLabel));
        topBoxPanel.add(Box.createVerticalStrut(5));

        // Generate the UI components for algorithm selection
        buildAlgorithmControls(topBoxPanel);

        topBoxPanel.add(Box.createVerticalStrut(5));

        // Build UI components for the algorithm parameters (which is an empty panel that
        // gets populated when the algorithm is changed)
        buildParameterControls(topBoxPanel);

        topBoxPanel.add(Box.createVerticalStrut(10));

        buildNumberOfGroupsControls(topBoxPanel);

        topBoxPanel.add(Box.createVerticalStrut(10));

        dialogPane.add(WindowUtils.alignLeft(topBoxPanel), BorderLayout.NORTH);

        // Now do the buttons
        Box buttonBoxPanel = new Box(BoxLayout.LINE_AXIS);
        buildControlButtons(buttonBoxPanel);
        dialogPane.add(buttonBoxPanel, BorderLayout.SOUTH);
        add(dialogPane);
    }

    /**
     * Build the compute, grid view, color groups, reset and close buttons
     *
     * @param panel the box the buttons are added to
     */
    private void buildControlButtons(Box panel) {
        JButton computeButton = new JButton("Compute");
        computeButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                compute();
            }
        });

        gridviewButton = new JButton("Grid View");
        gridviewButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                gridView();
            }
        });

        JButton colorButton = new JButton("Color Groups");
        colorButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                colorAction();
            }
        });
        // computed is still false here, so Grid View starts disabled and is enabled only by
        // compute.
        gridviewButton.setEnabled(computed);

        panel.add(computeButton);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(gridviewButton);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(colorButton);
        panel.add(Box.createHorizontalGlue());

        JButton resetButton = new JButton("Reset");
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Clear the visible meta matrix
                visibleMetaMatrix = null;
                // With the cache now null, the next Compute refetches the visible network after
                // this call restores all entities.
                controller.showAllEntitiesMenu();
            }
        });
        panel.add(resetButton);

        // Add a close button
        panel.add(Box.createHorizontalStrut(5));
        JButton dismissButton = new JButton("Close");
        dismissButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only hides the dialog; its computed state, stored groups and cached network
                // remain for when it is shown again.
                setVisible(false);
            }
        });
        panel.add(dismissButton);
    }

    private void buildAlgorithmControls(Box panel) {
        Box box = new Box(BoxLayout.X_AXIS);
        // COMPONENTS and ATTRIBUTE are removed, so the combo offers the remaining algorithms in
        // enum order. Its first entry is selected initially and drives the constructor's first
        // showAlgorithmParameters call.
        List list = new ArrayList(Arrays.asList(SubgroupAlgorithm.values()));
        list.remove( SubgroupAlgorithm.COMPONENTS );
        list.remove( SubgroupAlgorithm.ATTRIBUTE );
        algorithms = new JComboBox(list.toArray());
        // Each selection change rebuilds the parameter panel and resets the computed flag.
        algorithms.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                algorithmSelected();
            }
        });

        panel.add(Box.createVerticalStrut(5));
        box.add(new LabeledComponent("Grouping algorithm:", algorithms));
        box.add(Box.createHorizontalGlue());
        panel.add(WindowUtils.alignLeft(box));
    }

    private void buildParameterControls(Box panel) {
        parametersComponent = new JPanel();
        parametersComponent.setLayout( new BoxLayout( parametersComponent, BoxLayout.Y_AXIS ) );
        // The selector's UI must be initialized before its parameter components are fetched and
        // configured below.
        algorithmSelector.initializeUserInterface();

        // Configure the parameter controls of each algorithm

        concorParameters = (ConcorParametersControl)algorithmSelector.getParametersComponent(SubgroupAlgorithm.CONCOR);
        // The Concor levels control is hidden; the group-count spinner in this dialog picks which
        // level is shown.
        concorParameters.setLevelsVisible(false);

        johnsonParameters = (JohnsonParametersControl)algorithmSelector.getParametersComponent(SubgroupAlgorithm.JOHNSON);
        // The Johnson and k-means group-count controls are disabled; the dialog's spinner supplies
        // the count instead, as a level choice for Johnson and as the k passed to computeKMeans.
        johnsonParameters.setNumberOfGroupsEnabled(false);

        kmeansParameters = (KMeansParametersControl)algorithmSelector.getParametersComponent(SubgroupAlgorithm.KMEANS);
        kmeansParameters.setNumberOfGroupsEnabled(false);

        kfogParameters = (KFogParametersControl)algorithmSelector.getParametersComponent(SubgroupAlgorithm.KFOG);
        // KFog's own count spinner is hidden because showGroups passes the dialog spinner's value
        // to doKFog. The graph selector is filled once from the controller's current meta matrix,
        // not the visible one. Trees per node and tree size default to 4.
        kfogParameters.setShowNumberOfGroupsSpinner(false);
        kfogParameters.setShowGraphSelector(true);
        kfogParameters.initialize(controller.getCurrentMetaMatrix());
        kfogParameters.setTreesPerNode(4);
        kfogParameters.setTreeSize(4);

        alphafogParameters = (AlphaFogParametersControl)algorithmSelector.getParametersComponent(SubgroupAlgorithm.ALPHAFOG);
        // AlphaFog gets the same graph selector and tree defaults; its group count comes from
        // alpha and iterations rather than a spinner.
        alphafogParameters.setShowGraphSelector(true);
        alphafogParameters.initialize(controller.getCurrentMetaMatrix());
        alphafogParameters.setTreesPerNode(4);
        alphafogParameters.setTreeSize(4);

        panel.add(WindowUtils.alignLeft(parametersComponent));
    }

    private void buildNumberOfGroupsControls(Box panel) {
        groupCountSpinner = new LabeledSpinnerComponent("Number of groups to view:");
        // Placeholder range of 1 to 1000, starting at 1; setSpinnerNumberModel narrows it after
        // hierarchical and community runs.
        spinnerNumberModel = new SpinnerNumberModel(1, 1, 1000, 1);
        // Every value change redisplays groups, which showGroups ignores until compute has run.
        groupCountChangeListener = new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                showGroups();
            }
        };
        spinnerNumberModel.addChangeListener(groupCountChangeListener);
        groupCountSpinner.setModel(spinnerNumberModel);
        // Starts disabled; showAlgorithmParameters or compute enables it.
        groupCountSpinner.setEnabled(false);
        panel.add(WindowUtils.wrapLeft(groupCountSpinner));
    }

    private void algorithmSelected() {
        // Selecting an algorithm invalidates the group results; to get
        // any new results, they must actually hit compute.
        showAlgorithmParameters();
    }

    // Add the appropriate parameters to the parametersComponent panel for the given algorithm
    private void showAlgorithmParameters() {
        // Remove any previous parameter set up
        parametersComponent.removeAll();
        // Panel and spinner are reset to their defaults before the per-algorithm rules below hide
        // or enable parts.
        parametersComponent.setVisible(true);
        // Show the number of groups spinner, disabled until enabled below or by computing
        groupCountSpinner.setVisible(true);
        groupCountSpinner.setEnabled(false);
        // Switching algorithms invalidates any stored result; showGroups stays inert until compute
        // sets this again.
        computed = false;

        SubgroupAlgorithm alg = getSelectedAlgorithm();
        SubgroupParametersComponent comp = algorithmSelector.getParametersComponent( alg );
        comp.setEnabled(true);
        parametersComponent.add(comp);

        // Conditional settings
        if(comp instanceof LeidenParametersControl)
        {
            ((LeidenParametersControl)(comp)).setShowRandomSeed( false );
        }

        // KFog and k-means read the spinner directly in showGroups, so it is enabled even before
        // Compute; its changes still do nothing until computed.
        if(alg == SubgroupAlgorithm.KFOG)
        {
            groupCountSpinner.setEnabled( true );
        }
        else if( alg == SubgroupAlgorithm.KMEANS)
        {
            // The number of groups control on the k-means parameters is disabled, so the
            // spinner here is enabled instead.
            groupCountSpinner.setEnabled(true);
        }
        else if( alg == SubgroupAlgorithm.ALPHAFOG )
        {
            // AlphaFog determines its own group count, so the spinner is hidden.
            groupCountSpinner.setVisible(false);
        }
        else if( alg == SubgroupAlgorithm.NEWMAN || alg == SubgroupAlgorithm.GIRVAN_NEWMAN )
        {
            // Newman and Girvan-Newman show no parameters here; only the spinner remains, to
            // choose a level.
            parametersComponent.setVisible(false);
        }
        else if( alg == SubgroupAlgorithm.LOUVAIN || alg == SubgroupAlgorithm.LEIDEN)
        {
            // Louvain and Leiden yield a single level with no parameters shown, so both the panel
            // and the spinner are hidden.
            groupCountSpinner.setVisible(false);
            parametersComponent.setVisible(false);
        }
        // Revalidate and repaint so the swapped parameter component is laid out and drawn.
        validate();
        repaint();
    }

    private SubgroupAlgorithm getSelectedAlgorithm() {
        // The combo holds only SubgroupAlgorithm values, so the cast matches its items.
        return (SubgroupAlgorithm) algorithms.getSelectedItem();
    }

    private void gridView() {
        // The first click builds the grid from the last groups; later clicks reload it with the
        // current groups and show it again.
        if (cgFrame == null) {
            cgFrame = ColorGridFrame.createColorGrid(controller.getCurrentMetaMatrix(), fuzzyGroups, controller.getOraController());
        } else {
            cgFrame.reload(fuzzyGroups, controller.getCurrentMetaMatrix());
            cgFrame.setVisible(true);
        }
    }

    private void colorAction() {
        // Delegates to the controller's color-by-meta-node command, which acts on the visualizer's
        // current meta-nodes.
        controller.colorNodesByMetaNodesMenu();
    }

    private void compute() {
        // Falls back to the live visible network when Reset cleared the cache or the dialog was
        // never shown.
        if ( visibleMetaMatrix == null )
        {
            visibleMetaMatrix = controller.getVisibleMetaMatrix();
        }

        gridviewButton.setEnabled(true);
        // Meta-nodes from an earlier grouping are expanded before the algorithm runs.
        controller.getTgPanel().metaNodeManager.expandAllMetaNodes();

        SubgroupAlgorithm selectedAlgorithm = getSelectedAlgorithm();
        Algorithms.HierarchicalClusters clusters = null;
        GraphGeneration.BoolGraph bgraph = null;
        groupCountSpinner.setEnabled(true);

        // Hierarchical methods return clusters here. FOG methods only prepare a link set, and
        // k-means gets no branch; their groups are built in showGroups from the spinner value.
        if ( selectedAlgorithm == SubgroupAlgorithm.CONCOR )
        {
            clusters = Algorithms.computeConcorClusters( visibleMetaMatrix,
                    concorParameters.isUseRows(), concorParameters.isUseCols());
        }
        else if ( selectedAlgorithm == SubgroupAlgorithm.NEWMAN )
        {
            clusters = Algorithms.computeNewmanClusters( visibleMetaMatrix );
        }
        else if ( selectedAlgorithm == SubgroupAlgorithm.GIRVAN_NEWMAN )
        {
            clusters = Algorithms.computeGirvanNewmanClusters( visibleMetaMatrix );
        }
        else if ( selectedAlgorithm == SubgroupAlgorithm.JOHNSON )
        {
            clusters = Algorithms.computeJohnsonClusters( visibleMetaMatrix,
                    johnsonParameters.relationshipType.getSelectedItem().toString(),
                    johnsonParameters.linkMethod.getSelectedItem().toString() );
        }
        else if ( selectedAlgorithm == SubgroupAlgorithm.KFOG )
        {
            linkSet = createLinkSet(kfogParameters);
            // Edge weights are switched on for FOG runs.
            controller.showEdgeWeights(true);
        }
        else if( selectedAlgorithm == SubgroupAlgorithm.ALPHAFOG)
        {
            linkSet = createLinkSet(alphafogParameters);
            controller.showEdgeWeights(true);
        }
        else if ( selectedAlgorithm == SubgroupAlgorithm.LOUVAIN )
        {
            // Louvain leaves clusters null; its groups come from the community branch below, as do
            // Leiden's.
            clusters = null;
        }

        computed = true;
        // Cleared so that FOG and k-means runs leave no stale levels. This also makes
        // setSpinnerNumberModel fall back to its wide range.
        allTimeGroups = null;

        // Hierarchical clusters become one level per join, while Louvain and Leiden each produce a
        // single level.
        if (clusters != null)
        {
            allTimeGroups = constructGroups(clusters, visibleMetaMatrix);
        }
        else if (clusters == null && selectedAlgorithm == SubgroupAlgorithm.LOUVAIN)
        {
            allTimeGroups = constructLouvainGroups(visibleMetaMatrix);
        }
        else if (clusters == null && selectedAlgorithm == SubgroupAlgorithm.LEIDEN)
        {
            allTimeGroups = constructLeidenGroups(visibleMetaMatrix);
        }
        else if (bgraph != null)
        {
            allTimeGroups = constructGroups(bgraph, visibleMetaMatrix);
        }

        // The range is set before showGroups so the first display uses the new minimum.
        setSpinnerNumberModel();
        showGroups();
    }

    private void setSpinnerNumberModel() {
        // The listener is detached while bounds and value change so those updates do not trigger
        // showGroups; compute calls it once afterwards.
        spinnerNumberModel.removeChangeListener(groupCountChangeListener);
        if (allTimeGroups != null) {
            int min = 1;
            int max = 100;
            // The last level has the fewest groups and the first the most. Example: 5 initial
            // groups and 4 joins give levels of 5, 4, 3, 2 and 1 groups, so the range is 1 to 5,
            // starting at 1. A single Louvain level of 7 groups pins it to 7.
            int minGroups = allTimeGroups.get(allTimeGroups.size() - 1).size();
            int maxGroups = allTimeGroups.get(0).size();
            spinnerNumberModel.setMinimum(minGroups);
            spinnerNumberModel.setMaximum(maxGroups);
            spinnerNumberModel.setValue(minGroups);
        } else {
            // Without levels the range returns to 1 to 1000 and the current value is kept, which
            // KFog and k-means use as their group count.
            spinnerNumberModel.setMinimum(1);
            spinnerNumberModel.setMaximum(1000);
        }
        spinnerNumberModel.addChangeListener(groupCountChangeListener);
    }

    private void showGroups() {
        System.out.println("Entered Show Groups");
        // Spinner changes made before a compute arrive here and are ignored.
        if (!computed) {
            return;
        }

        controller.getTgPanel().metaNodeManager.expandAllMetaNodes();
        System.out.println("Nodes Expanded");

        int numberOfGroups = ((Integer) spinnerNumberModel.getValue()).intValue();

        if (getSelectedAlgorithm() == SubgroupAlgorithm.KFOG) {

            // KFog reruns on the stored link set for every spinner value.
            fuzzyGroups = KFog.doKFog(linkSet, numberOfGroups);

        } else if (getSelectedAlgorithm() == SubgroupAlgorithm.ALPHAFOG) {
            // AlphaFog ignores the spinner and runs with the panel's alpha and iteration count.
            double alpha = alphafogParameters.getAlpha();
            Integer numIterations = alphafogParameters.getIterations();

            fuzzyGroups = AlphaFog.doAlphaFog(linkSet, alpha, numIterations);
        } else if (getSelectedAlgorithm() == SubgroupAlgorithm.KMEANS) {
            List attrIds = kmeansParameters.getAttributeIds();
            // k-means reruns on every spinner change with the chosen count. The grouping is then
            // read back from each node's "k-means" measure.
            Algorithms.computeKMeans(visibleMetaMatrix, kmeansParameters.getInitializeType().getTagName(),
                    kmeansParameters.getClusterMethod().getTagName(), numberOfGroups,
                    ( String[])(attrIds.toArray(new String[attrIds.size()])), 1.f);
            fuzzyGroups = createFuzzyGroupsFromMeasure(visibleMetaMatrix, "k-means");
        } else {
            // Hierarchical, Louvain and Leiden results just pick a stored level; this is null when
            // no level has enough groups.
            fuzzyGroups = findListForSize(allTimeGroups, numberOfGroups);

        }
        // Null groups are skipped by showFuzzyGroups, leaving the view as it was.
        showFuzzyGroups(fuzzyGroups);


        controller.doAutoZoomLater(50);
    }

    private void showFuzzyGroups(List<? extends FuzzyGroup> fgGroups) {
        if (fgGroups != null) {
            controller.showFuzzyGroups(fgGroups);
            try {
                // Records the same showFuzzyGroups call with these groups in the undo system,
                // looked up by reflection on the controller's class. A lookup failure is only
                // printed, so the groups stay shown regardless.
                Undo.pushFuture(controller.getClass().getMethod("showFuzzyGroups", List.class), new Object[]{fgGroups},
                        controller);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // An open color grid is kept in sync; a hidden one is reloaded only when Grid View is
            // clicked.
            if (cgFrame != null && cgFrame.isVisible()) {
                cgFrame.reload(fgGroups, controller.getCurrentMetaMatrix());
            }
        }
    }

    private LinkSet createLinkSet(AbstractFogParametersControl params) {
        Graph graph = params.getSelectedGraph();
        // No selected graph yields no link set; compute then stores null.
        if (graph == null) {
            return null;
        }

        // Square graphs are sampled into random trees using the panel's trees per node and tree
        // size. Rectangular ones are converted directly, using the source-side choice. The field
        // is assigned here as well as by the caller.
        if (graph.isSquare()) {
            linkSet = GraphToLinks.randomTrees(graph, params.getTreesPerNode(), params.getTreeSize());
        } else {

            linkSet = GraphToLinks.fromRectangular(graph, params.isSourceSelected());
        }
        return linkSet;
    }

    private List<VectorFG> findListForSize(List<List<List<OrgNode>>> groups, int size) {
        if (groups != null) {
            // Scans from the fewest-group level upward and returns the first with at least size
            // groups. Example: levels of 5, 4, 3, 2 and 1 groups with size 3 check 1, then 2, then
            // 3, and return the 3-group level. Size 6 matches none and gives null.
            for (int i = groups.size() - 1; i >= 0; i--) {
                List<List<OrgNode>> list = groups.get(i);
                if (list.size() >= size) {
                    return createFuzzyGroups(list);
                }
            }
        }
        return null;
    }

    private List<VectorFG> createFuzzyGroups(Collection<List<OrgNode>> groups) {
        List<VectorFG> fuzzyGroups = new ArrayList<VectorFG>();
        for (List<OrgNode> list : groups) {
            // One VectorFG per node list, in the collection's iteration order.
            fuzzyGroups.add(new VectorFG(list));
        }
        return fuzzyGroups;
    }

    private List<List<List<OrgNode>>> constructGroups(GraphGeneration.BoolGraph distanceMatrix, MetaMatrix metaMatrix) {
        List<List<List<OrgNode>>> allTimeGroups = new ArrayList<List<List<OrgNode>>>();
        List<List<OrgNode>> clusters = new ArrayList<List<OrgNode>>();
        Iterable<OrgNode> nodes = metaMatrix.getAllNodes();
        // Node indices in the edge rows are positions in getAllNodes order.
        List<OrgNode> nodeList = IteratorUtils.toList(nodes);

        for (int row = 0; row < distanceMatrix.rows; row++) {
            // Each non-null row becomes one cluster, and the result is a single level.
            if (distanceMatrix.edges[row] != null) {
                List<OrgNode> nodeSet = new ArrayList<OrgNode>();
                for (int j = 0; j < distanceMatrix.edges[row].length; j++) {
                    nodeSet.add(nodeList.get(distanceMatrix.edges[row][j]));
                }
                clusters.add(nodeSet);
            }
        }

        allTimeGroups.add(clusters);
        return allTimeGroups;
    }

    public static List<List<List<OrgNode>>> constructLouvainGroups(MetaMatrix metaMatrix) {
        List<List<List<OrgNode>>> allTimeGroups = new ArrayList<List<List<OrgNode>>>();
        // One level only, since the community run gives a flat partition; an unsuccessful run
        // leaves that level empty.
        allTimeGroups.add( getLLGroups( metaMatrix, metaMatrix.getAllNodes(), metaMatrix.getNodeCount(), SubgroupAlgorithm.LOUVAIN ) );
        return allTimeGroups;
    }


    public static List<List<List<OrgNode>>> constructLeidenGroups(MetaMatrix metaMatrix) {
        List<List<List<OrgNode>>> allTimeGroups = new ArrayList<List<List<OrgNode>>>();
        allTimeGroups.add( getLLGroups( metaMatrix, metaMatrix.getAllNodes(), metaMatrix.getNodeCount(), SubgroupAlgorithm.LEIDEN ) );
        return allTimeGroups;
    }


    private static List<List<OrgNode>> getLLGroups( MetaMatrix metaMatrix, Iterable<OrgNode> nodes, int numNodes, SubgroupAlgorithm algo )
    {
        Map<Float, List<OrgNode> > llMap = new HashMap<Float, List<OrgNode> >();
        MetaMatrix mmNodes = metaMatrix;
        Algorithms.MeasureValue result;
        // Leiden or Louvain runs on the whole meta matrix with the arguments null, "union" and
        // true.
        if(algo == SubgroupAlgorithm.LEIDEN)
            result = Algorithms.computeLeiden( mmNodes, null, "union", true);
        else
            result = Algorithms.computeLouvain( mmNodes, null, "union", true);

        // On failure no groups are built and an empty list is returned.
        if( result.success )
        {
            // Group the nodes by their community value
            float[] membership = result.getNodeLevelValues();
            // membership is indexed in getAllNodes order, so k walks it alongside the iteration.
            // Example: values 0, 1 and 0 for nodes a, b and c give the groups {a, c} and {b}.
            int k = 0;
            for( OrgNode node : mmNodes.getAllNodes() )
            {
                List<OrgNode> cl = llMap.get(membership[k]);
                if( cl == null )
                {
                    cl = new ArrayList<OrgNode>();
                }
                cl.add(node);
                llMap.put(membership[k], cl);
                ++k;
            }

        }
        List<List<OrgNode> > louvainGroup = new ArrayList<List<OrgNode> >();

        // Values come out in HashMap order, so the group order is unspecified.
        for( List<OrgNode> ll : llMap.values() )
            louvainGroup.add(ll);

        return louvainGroup;
    }

    public static List<List<List<OrgNode>>> constructGroups(Algorithms.HierarchicalClusters hierarchicalDistances, MetaMatrix metaMatrix) {
        List<List<List<OrgNode>>> allTimeGroups = new ArrayList<List<List<OrgNode>>>();
        Map<Integer, List<OrgNode>> initialGroups = new HashMap<Integer, List<OrgNode>>();
        Iterable<OrgNode> nodes = metaMatrix.getAllNodes();
        List<List<OrgNode>> initialClusters = new ArrayList<List<OrgNode>>();
        // initialGroupMembership is read in getAllNodes order; groups are listed in the order
        // their first member appears.
        int i = 0;
        for (OrgNode node : nodes) {
            int groupNumber = hierarchicalDistances.initialGroupMembership[i];
            List<OrgNode> group = initialGroups.get(groupNumber);
            if (group == null) {
                group = new ArrayList<OrgNode>();
                initialClusters.add(group);
                initialGroups.put(groupNumber, group);
            }
            group.add(node);
            i++;
        }

        allTimeGroups.add(initialClusters);
        // Each join merges two groups into a new grouping level
        List<List<OrgNode>> groups = initialClusters;
        // Each join looks up the groups holding its source and target nodes in the previous level.
        for (int j = 0; j < hierarchicalDistances.sourceJoinNodes.length; j++) {
            OrgNode sourceNode = hierarchicalDistances.sourceJoinNodes[j];
            OrgNode targetNode = hierarchicalDistances.targetJoinNodes[j];
            List<OrgNode> sourceGroup = findGroup(sourceNode, groups);
            List<OrgNode> targetGroup = findGroup(targetNode, groups);
            List<OrgNode> newGroup = new ArrayList<OrgNode>();
            newGroup.addAll(sourceGroup);
            newGroup.addAll(targetGroup);
            // A shallow copy of the previous level is edited, so earlier levels in allTimeGroups
            // stay unchanged while the group lists themselves are shared. Example: {a}, {b}, {c}
            // joined on a and b gives {c}, {a, b} as the next level.
            groups = (List<List<OrgNode>>) ((ArrayList<List<OrgNode>>) groups).clone();
            groups.remove(sourceGroup);
            groups.remove(targetGroup);
            groups.add(newGroup);
            allTimeGroups.add(groups);
            System.out.println(j);
        }
        return allTimeGroups;
    }


    /**
     * Linear search by equals over every group; returns null when the node is in none.
     */
    public static List<OrgNode> findGroup(OrgNode node, List<List<OrgNode>> groups) {
        for (List<OrgNode> group : groups) {
            for (OrgNode orgNode : group) {
                if (orgNode.equals(node)) {
                    return group;
                }
            }
        }
        return null;
    }


    private List<? extends FuzzyGroup> createFuzzyGroupsFromMeasure(MetaMatrix mmx, String measureName) {
        // Nodes lacking the measure are left out. The rest are keyed by the intValue() of the
        // measure value, and the groups follow HashMap order.
        Map<Integer, List<OrgNode>> groupMap = new HashMap<Integer, List<OrgNode>>();

        for (OrgNode node : mmx.getAllNodes()) {
            IMeasure measure = node.getMeasure(measureName);
            if (measure != null) {
                int groupNumber = measure.getValue().intValue();
                List<OrgNode> list = groupMap.get(groupNumber);
                if (list == null) {
                    list = new ArrayList<OrgNode>();
                    groupMap.put(groupNumber, list);
                }
                list.add(node);
            }
        }
        return createFuzzyGroups(groupMap.values());
    }

    @Override
    protected void setDefaultBounds() {
        // Default placement at the top-left corner, 350 wide by 700 high.
        setBounds(0, 0, 350, 700);
    }
}
