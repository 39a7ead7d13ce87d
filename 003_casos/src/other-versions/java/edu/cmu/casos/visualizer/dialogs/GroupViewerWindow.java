/*
 * Builds a non-modal dialog that finds groups of nodes in the network currently shown in the
 * visualizer and displays them there. Compute reads the selected algorithm and its parameter
 * panel: CONCOR, Newman, Girvan-Newman and Johnson produce hierarchical clusters that are stored
 * as levels running from many groups to few, while KFog and AlphaFog only build a link set. The
 * group-count spinner then drives showGroups, which picks a stored level, reruns KFog or k-means
 * for the chosen count, or runs AlphaFog. The resulting fuzzy groups go to the controller, the
 * undo stack and any open color grid. The computed flag, the cached visible meta-matrix and the
 * current fuzzy groups are shared across these steps, so Compute has to run before the spinner has
 * an effect, before Grid View is enabled, and before Color Groups does anything.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithm;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AlgorithmTabComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.mainview.colorGrid.ColorGridFrame;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.fog.algo.AlphaFog;
import edu.cmu.casos.fog.algo.KFog;
import edu.cmu.casos.fog.convert.GraphToLinks;
import edu.cmu.casos.fog.model.FuzzyGroup;
import edu.cmu.casos.fog.model.LinkSet;
import edu.cmu.casos.fog.model.VectorFG;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NewMeasure;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.GraphGeneration;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachEdge;
import edu.cmu.casos.visualizer.touchgraph.view.MetaEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.undo.Undo;

import java.awt.BorderLayout;
import java.awt.Color;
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
 * Group Viewer Window.
 */
public class GroupViewerWindow extends CasosDialog {

    private final VisualizerController controller;
    private LabeledSpinnerComponent groupCountSpinner;
    private SpinnerNumberModel spinnerNumberModel;
    private ChangeListener groupCountChangeListener;
    private JButton gridviewButton;
    private JComboBox algorithms;

    /**
     * Hierarchical levels from the last Compute: index 0 is the initial partition and each later
     * index has one merge applied. It stays null for KFog, AlphaFog and k-means.
     */
    private List<List<List<OrgNode>>> allTimeGroups;
    /**
     * Groups currently on display, read by Color Groups and Grid View; null until showGroups has
     * produced a result.
     */
    private List<? extends FuzzyGroup> fuzzyGroups;
    /**
     * Gates showGroups so that spinner changes do nothing until Compute has run for the currently
     * selected algorithm; selecting another algorithm clears it.
     */
    private boolean computed = false;
    private ColorGridFrame cgFrame;
    private JComponent parametersComponent;
    private SubgroupAlgorithmSelector algorithmSelector = new SubgroupAlgorithmSelector(SubgroupAlgorithm.values());
    private SubgroupAlgorithmSelector.ConcorParametersControl concorParameters;
    private SubgroupAlgorithmSelector.JohnsonParametersControl johnsonParameters;
    private SubgroupAlgorithmSelector.KMeansParametersControl kmeansParameters;
    private SubgroupAlgorithmSelector.KFogParametersControl kfogParameters;
    private SubgroupAlgorithmSelector.AlphaFogParametersControl alphafogParameters;
    /**
     * Cached network that the algorithms run on. Showing the dialog refreshes it from the
     * controller, and Reset clears it so the next Compute reads it again.
     */
    private MetaMatrix visibleMetaMatrix = null;
    /**
     * Link set built by Compute for KFog or AlphaFog and reused each time the spinner asks for a
     * new grouping.
     */
    private LinkSet linkSet;

    public GroupViewerWindow(VisualizerController controller) {
        super(controller.getFrame(), false, controller.getOraController().getPreferencesModel());
        setTitle("Group Viewer");
        this.controller = controller;

        // The widgets must exist before showAlgorithmParameters, because it reads the combo box
        // and fills the parameter panel.
        buildUIComponents();
        showAlgorithmParameters();
    }

    @Override
    public void setVisible(boolean show) {
        super.setVisible(show);
        if (show) {
            visibleMetaMatrix = controller.getVisibleMetaMatrix();
        }
        // K-means parameters depend on the network as currently shown, so they are reinitialised
        // each time the dialog is shown, after the cached matrix has been refreshed.
        if (show) kmeansParameters.initialize(visibleMetaMatrix);
    }

    private void buildUIComponents() {
        JPanel main = new JPanel();
        main.setLayout(new BorderLayout());
        main.setBorder(new EmptyBorder(10, 10, 10, 10));

        Box verticalBox = new Box(BoxLayout.Y_AXIS);

        JLabel description = new JLabel("<html>This window lets you compute and visualize groups within the currently visible network. " +
                " Select the algorithm to use, click Compute, and then select the number of groups to view.");

        verticalBox.add(Box.createVerticalStrut(5));
        verticalBox.add(WindowUtils.alignLeft(description));
        verticalBox.add(Box.createVerticalStrut(5));

        buildAlgorithmControls(verticalBox);
        verticalBox.add(Box.createVerticalStrut(5));
        buildParameterControls(verticalBox);
        verticalBox.add(Box.createVerticalStrut(10));
        buildNumberOfGroupsControls(verticalBox);
        verticalBox.add(Box.createVerticalStrut(10));

        main.add(WindowUtils.alignLeft(verticalBox), BorderLayout.NORTH);
        Box horizontalBox = new Box(BoxLayout.X_AXIS);
        buildControlButtons(horizontalBox);
        main.add(horizontalBox, BorderLayout.SOUTH);
        add(main);
    }

    private void buildControlButtons(Box panel) {
        JButton compute = new JButton("Compute");
        compute.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                compute();
            }
        });

        gridviewButton = new JButton("Grid View");
        gridviewButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                gridView();
            }
        });

        JButton colorGroups = new JButton("Color Groups");
        colorGroups.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                colorAction();
            }
        });

        // Grid View has no groups to show until Compute runs, which enables it.
        gridviewButton.setEnabled(computed);
        panel.add(compute);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(gridviewButton);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(colorGroups);
        panel.add(Box.createHorizontalGlue());

        JButton reset = new JButton("Reset");
        reset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing the cache makes the next Compute take the network again from the
                // controller after all entities are shown.
                visibleMetaMatrix = null;
                controller.showAllEntitiesMenu();
            }
        });

        panel.add(reset);
        panel.add(Box.createHorizontalStrut(5));
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        panel.add(close);
    }

    private void buildAlgorithmControls(Box verticalBox) {
        Box horizontalBox = new Box(BoxLayout.X_AXIS);

        // COMPONENTS and ATTRIBUTE are removed, so the combo box offers every other subgroup
        // algorithm.
        List algsList = new ArrayList<SubgroupAlgorithm>(Arrays.asList(SubgroupAlgorithm.values()));
        algsList.remove(SubgroupAlgorithm.COMPONENTS);
        algsList.remove(SubgroupAlgorithm.ATTRIBUTE);

        algorithms = new JComboBox(algsList.toArray());
        algorithms.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                algorithmSelected();
            }
        });

        verticalBox.add(Box.createVerticalStrut(5));
        horizontalBox.add(new LabeledComponent("SubgroupAlgorithm:", algorithms));
        horizontalBox.add(Box.createHorizontalGlue());
        verticalBox.add(WindowUtils.alignLeft(horizontalBox));
    }

    private void buildParameterControls(Box verticalBox) {
        parametersComponent = new JPanel();
        parametersComponent.setLayout(new BoxLayout(parametersComponent, BoxLayout.Y_AXIS));
        algorithmSelector.initUI();
        // Each algorithm's own group-count control is hidden because the shared spinner below
        // supplies that count; CONCOR also hides its levels setting, since every merge level is
        // kept anyway.
        concorParameters = (SubgroupAlgorithmSelector.ConcorParametersControl) algorithmSelector.getParametersComponent(SubgroupAlgorithm.CONCOR);
        concorParameters.setLevelsVisible(false);
        johnsonParameters = (SubgroupAlgorithmSelector.JohnsonParametersControl) algorithmSelector.getParametersComponent(SubgroupAlgorithm.JOHNSON);
        johnsonParameters.numberOfGroups.setVisible(false);
        kmeansParameters = (SubgroupAlgorithmSelector.KMeansParametersControl) algorithmSelector.getParametersComponent(SubgroupAlgorithm.KMEANS);
        kmeansParameters.numberOfGroups.setVisible(false);
        kfogParameters = (SubgroupAlgorithmSelector.KFogParametersControl) algorithmSelector.getParametersComponent(SubgroupAlgorithm.KFOG);
        kfogParameters.setShowNumberOfGroupsSpinner(false);
        kfogParameters.setShowGraphSelector(true);
        // The fog panels are initialised with the controller's current meta-matrix rather than the
        // visible one, and both start with 4 trees per node and a tree size of 4, which
        // createLinkSet uses for square graphs.
        kfogParameters.initialize(controller.getCurrentMetaMatrix());
        kfogParameters.setTreesPerNode(4);
        kfogParameters.setTreeSize(4);
        alphafogParameters = (SubgroupAlgorithmSelector.AlphaFogParametersControl) algorithmSelector.getParametersComponent(SubgroupAlgorithm.ALPHAFOG);
        alphafogParameters.setShowGraphSelector(true);
        alphafogParameters.initialize(controller.getCurrentMetaMatrix());
        alphafogParameters.setTreesPerNode(4);
        alphafogParameters.setTreeSize(4);
        verticalBox.add(WindowUtils.alignLeft(parametersComponent));
    }

    private void buildNumberOfGroupsControls(Box verticalBox) {
        groupCountSpinner = new LabeledSpinnerComponent("Number of groups to view:");
        // Starting range is 1 to 1000. setSpinnerNumberModel narrows it to the level sizes after a
        // hierarchical Compute, while KFog and k-means keep this range.
        spinnerNumberModel = new SpinnerNumberModel(1, 1, 1000, 1);
        groupCountChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                showGroups();
            }
        };

        spinnerNumberModel.addChangeListener(groupCountChangeListener);
        groupCountSpinner.setModel(spinnerNumberModel);
        // Disabled until either Compute runs or showAlgorithmParameters enables it for KFog or
        // k-means.
        groupCountSpinner.setEnabled(false);

        verticalBox.add(WindowUtils.wrapLeft(groupCountSpinner));
    }

    private void algorithmSelected() {
        showAlgorithmParameters();
    }

    private void showAlgorithmParameters() {
        // Swaps in the selected algorithm's panel and resets state, so groups computed with a
        // previous algorithm are not reused. The spinner is re-enabled only for algorithms that
        // take a group count: KFog and k-means. AlphaFog hides the spinner, and Newman and
        // Girvan-Newman hide the empty parameter panel.
        parametersComponent.removeAll();
        parametersComponent.setVisible(true);
        groupCountSpinner.setVisible(true);
        groupCountSpinner.setEnabled(false);
        computed = false;
        SubgroupAlgorithm selectedAlgorithm = getSelectedAlgorithm();
        AlgorithmTabComponent.AbstractParametersComponent parameterComponent = algorithmSelector.getParametersComponent(selectedAlgorithm);
        parameterComponent.setEnabled(true);
        parametersComponent.add(parameterComponent);

        if (selectedAlgorithm == SubgroupAlgorithm.KFOG) {
            groupCountSpinner.setEnabled(true);
        } else if (selectedAlgorithm == SubgroupAlgorithm.KMEANS) {
            groupCountSpinner.setEnabled(true);
        } else if (selectedAlgorithm == SubgroupAlgorithm.ALPHAFOG) {
            groupCountSpinner.setVisible(false);
        } else if (selectedAlgorithm == SubgroupAlgorithm.NEWMAN || selectedAlgorithm == SubgroupAlgorithm.GIRVAN_NEWMAN) {
            parametersComponent.setVisible(false);
        }

        // The panel's children changed after it was laid out, so layout and painting are redone.
        validate();
        repaint();
    }

    private SubgroupAlgorithm getSelectedAlgorithm() {
        SubgroupAlgorithm selectedAlgorithm = (SubgroupAlgorithm) algorithms.getSelectedItem();
        return selectedAlgorithm;
    }

    private void gridView() {
        if (cgFrame == null) {
            // The frame is created on first use. Later calls reload it with the current groups and
            // show it again, because closing it only hides it.
            cgFrame = ColorGridFrame.createColorGrid(
                    controller.getCurrentMetaMatrix(),
                    fuzzyGroups, controller.getOraController());
        } else {
            cgFrame.reload(fuzzyGroups, controller.getCurrentMetaMatrix());
            cgFrame.setVisible(true);
        }
    }

    private void colorAction() {

        // Nothing is colored until Compute has produced groups.
        if (fuzzyGroups == null) return;
        // Each group gets its own colour from an evenly spread spectrum; a node in two or more
        // groups ends up black.
        int groups = fuzzyGroups.size();

        List<Color> colors = ColorDistribution.distributedColorSpectrum(groups);
        Map<OrgNode, Color> elementColor = new HashMap<OrgNode, Color>();
        for (int i = 0; i < groups; i++) {
            Color c = colors.get(i);
            List<OrgNode> members = fuzzyGroups.get(i).getMembers();
            for (OrgNode e : members) {
                Color color = elementColor.get(e);
                if (color == null) {
                    elementColor.put(e, c);
                } else {
                    // nodes that belong to more than one group are shown in black
                    elementColor.put(e, Color.black);
                }
            }
        }
        // Holds the underlying edges behind every visible meta-edge, which are coloured black.
        // Self-loops are skipped, and edges that are not meta-edges are not collected.
        final List edgesToColor = new ArrayList();

        TGForEachEdge edgeColorer = new TGForEachEdge() {
            @Override
            public void forEachEdge(TGEdge edge) {
                if (edge.from == edge.to) {
                    return;
                } else if (edge instanceof MetaEdge) {
                    MetaEdge meta = (MetaEdge) edge;
                    for (TGEdge e : meta.getContainedEdges()) {
                        edgesToColor.add(e.getEdge());
                    }
                }
            }
        };

        controller.getTgPanel().getVisibleNodes().forAllEdges(edgeColorer);

        // Both colourings are added as view-model rules, edges first and then nodes, keyed on the
        // collected edges and on the node-to-colour map.
        controller.getViewModel().addRule(GenericRules.createByElementListRule(edgesToColor, Color.black),
                ViewProperty.EDGE_COLOR);

        controller.getViewModel().addRule(GenericRules.createByMap(elementColor),
                ViewProperty.NODE_COLOR);
    }

    private void compute() {

        if (visibleMetaMatrix == null) {
            visibleMetaMatrix = controller.getVisibleMetaMatrix();
        }

        gridviewButton.setEnabled(true);
        // Meta-nodes are expanded so the algorithms and the display work on individual nodes.
        controller.getTgPanel().metaNodeManager.expandAllMetaNodes();

        SubgroupAlgorithm selectedAlgorithm = getSelectedAlgorithm();
        Algorithms.HierarchicalClusters clusters = null;
        GraphGeneration.BoolGraph subgroupGraph = null;

        groupCountSpinner.setEnabled(true);

        // The hierarchical algorithms return clusters that are turned into levels at once. The fog
        // algorithms only prepare a link set here and switch on edge weights, leaving the grouping
        // to showGroups; k-means does nothing here.
        if (selectedAlgorithm == SubgroupAlgorithm.CONCOR) {
            clusters = Algorithms.computeConcorClusters(visibleMetaMatrix, concorParameters.isUseRows(), concorParameters.isUseCols());
        } else if (selectedAlgorithm == SubgroupAlgorithm.NEWMAN) {
            clusters = Algorithms.computeNewmanClusters(visibleMetaMatrix);
        } else if (selectedAlgorithm == SubgroupAlgorithm.GIRVAN_NEWMAN) {
            clusters = Algorithms.computeGirvanNewmanClusters(visibleMetaMatrix);
        } else if (selectedAlgorithm == SubgroupAlgorithm.JOHNSON) {
            clusters = Algorithms.computeJohnsonClusters(visibleMetaMatrix, johnsonParameters.relationshipType.getSelectedItem().toString(),
                    johnsonParameters.linkMethod.getSelectedItem().toString());
        } else if (selectedAlgorithm == SubgroupAlgorithm.KFOG) {
            linkSet = createLinkSet(kfogParameters);
            controller.showEdgeWeights(true);
        } else if (selectedAlgorithm == SubgroupAlgorithm.ALPHAFOG) {
            linkSet = createLinkSet(alphafogParameters);
            controller.showEdgeWeights(true);
        }
        computed = true;
        // Cleared first so that a fog or k-means run does not keep levels from an earlier
        // hierarchical run.
        allTimeGroups = null;
        if (clusters != null) {
            allTimeGroups = constructGroups(clusters, visibleMetaMatrix);
        } else if (subgroupGraph != null) {
            allTimeGroups = constructGroups(subgroupGraph, visibleMetaMatrix);
        }
        // The spinner bounds are set before the first display, so showGroups reads a count that
        // lies inside the computed range.
        setSpinnerNumberModel();
        showGroups();
    }

    private void setSpinnerNumberModel() {
        if (allTimeGroups != null) {
            // The listener is detached while the bounds change, because setValue would otherwise
            // fire showGroups before Compute's own call. For example, an initial partition of 5
            // groups with 3 merges gives levels of size 5, 4, 3 and 2, so the range is 2 to 5 and
            // the value starts at 2.
            spinnerNumberModel.removeChangeListener(groupCountChangeListener);
            int initial = 1;
            int max = 100;

            int smallNumberOfGroups = allTimeGroups.get(allTimeGroups.size() - 1).size();
            int largeNumberGroups = allTimeGroups.get(0).size();
            spinnerNumberModel.setMinimum(smallNumberOfGroups);
            spinnerNumberModel.setMaximum(largeNumberGroups);
            spinnerNumberModel.setValue(smallNumberOfGroups);
            spinnerNumberModel.addChangeListener(groupCountChangeListener);
        }
    }

    private void showGroups() {
        // Spinner events that arrive before Compute, or after a new algorithm was chosen, are
        // ignored.
        if (!computed) return;

        controller.getTgPanel().metaNodeManager.expandAllMetaNodes();

        int numberOfGroups = ((Integer) spinnerNumberModel.getValue()).intValue();

        // KFog and k-means are rerun for every spinner change with the new count. AlphaFog ignores
        // the count and uses its alpha and iteration settings. The hierarchical algorithms only
        // look up a stored level.
        if (getSelectedAlgorithm() == SubgroupAlgorithm.KFOG) {
            fuzzyGroups = KFog.doKFog(linkSet, numberOfGroups);
        } else if (getSelectedAlgorithm() == SubgroupAlgorithm.ALPHAFOG) {

            Float param1 = alphafogParameters.getAlpha();
            Integer param2 = alphafogParameters.getIterations();

            fuzzyGroups = AlphaFog.doAlphaFog(linkSet, param1.floatValue(), param2);
        } else if (getSelectedAlgorithm() == SubgroupAlgorithm.KMEANS) {
            List<String> attributeIds = kmeansParameters.getAttributeIds();
            Algorithms.computeKMeans(visibleMetaMatrix,
                    kmeansParameters.getInitializeType().getTagName(),
            kmeansParameters.getClusterMethod().getTagName(),
                    numberOfGroups,
                    attributeIds.toArray(new String[attributeIds.size()]),
                    kmeansParameters.getAttributeWeight());

            // computeKMeans leaves its result on the nodes as a measure named "k-means", which is
            // read back here to form the groups.
            fuzzyGroups = createFuzzyGroupsFromMeasure(visibleMetaMatrix, "k-means");

        } else {
            fuzzyGroups = findListForSize(allTimeGroups, numberOfGroups);

        }
        showFuzzyGroups(fuzzyGroups);

        controller.doAutoZoomLater(50);
    }

    private void showFuzzyGroups(List<? extends FuzzyGroup> fuzzyGroups) {
        if (fuzzyGroups != null) {
            controller.showFuzzyGroups(fuzzyGroups);
            try {
                // The display call is recorded on the undo stack as a reflective call with the
                // same groups. A failure to find the method is only printed, and the groups stay
                // on screen.
                Undo.pushFuture(controller.getClass().getMethod("showFuzzyGroups", List.class), new Object[]{fuzzyGroups}, controller);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An open grid is refreshed so it matches the graph view; a hidden grid is refreshed
            // only when Grid View is pressed.
            if (cgFrame != null && cgFrame.isVisible()) {
                cgFrame.reload(fuzzyGroups, controller.getCurrentMetaMatrix());
            }
        }
    }

    private LinkSet createLinkSet(SubgroupAlgorithmSelector.AbstractFogParametersControl fogParametersControl) {

        Graph selectedGraph = fogParametersControl.getSelectedGraph();
        // With no graph selected the result is null; showGroups then passes a null link set to the
        // fog algorithm. A square graph is sampled into random trees using the tree count and
        // size; a rectangular one is converted directly, using the source/target choice.
        if (selectedGraph == null) {
            return null;
        } else if (selectedGraph.isSquare()) {
            linkSet = GraphToLinks.randomTrees(selectedGraph, fogParametersControl.getTreesPerNode(), fogParametersControl.getTreeSize());
        } else {
            linkSet = GraphToLinks.fromRectangular(selectedGraph, fogParametersControl.isSourceSelected());
        }
        return linkSet;
    }

    private List<VectorFG> findListForSize(List<List<List<OrgNode>>> allGroups, int sizeNumberOfGroups) {
        if (allGroups != null) {
            // Scans from the last level, which has the fewest groups, towards the first, and
            // returns the first level with at least the requested number of groups. With levels of
            // sizes 3 and 2, a request for 3 skips the size-2 level and returns the size-3 one. A
            // request above every level's size, or a missing hierarchy, gives null.
            for (int i = allGroups.size() - 1; i >= 0; i--) {
                List<List<OrgNode>> result = allGroups.get(i);
                int resultSize = result.size();

                if (resultSize >= sizeNumberOfGroups)
                    return createFuzzyGroups(result);
            }
        }
        return null;
    }

    private List<VectorFG> createFuzzyGroups(Collection<List<OrgNode>> result) {
        List<VectorFG> fuzzyGroups = new ArrayList<VectorFG>();
        for (List<OrgNode> group : result) {
            // Each crisp group becomes one fuzzy group in the same order, and each node keeps its
            // group list's membership.
            VectorFG fuzzyGroup = new VectorFG(group);
            fuzzyGroups.add(fuzzyGroup);
        }
        return fuzzyGroups;
    }

    private List<List<List<OrgNode>>> constructGroups(GraphGeneration.BoolGraph subgroupGraph, MetaMatrix visibleMetaMatrix) {

        List<List<List<OrgNode>>> allGroups = new ArrayList<List<List<OrgNode>>>();

        List<List<OrgNode>> levelGroup = new ArrayList<List<OrgNode>>();

        List<OrgNode> allNodesList = visibleMetaMatrix.getAllNodesList();

        // Each non-null row of the graph's edge table is one group, and its entries are indexes
        // into the meta-matrix node list. Only one level is produced.
        for (int row = 0; row < subgroupGraph.rows; row++) {
            if (subgroupGraph.edges[row] != null) {
                List<OrgNode> groups = new ArrayList<OrgNode>();
                for (int col = 0; col < subgroupGraph.edges[row].length; col++) {
                    groups.add(allNodesList.get(subgroupGraph.edges[row][col]));
                }
                levelGroup.add(groups);
            }
        }
        allGroups.add(levelGroup);
        return allGroups;

    }


    /**
     * Construct list of list of list of OrgNode's. The first index represents the level in the hierarchical clustering tree.
     * The second index represents the index of the group within the level.  The third list is a list of the nodes in the
     * group.
     *
     * @param hc				Hierarchical clusters.
     * @param visibleMetaMatrix	Meta-matrix whose nodes are grouped.
     * @return					List of list of list of OrgNode's.
     */
    public static List<List<List<OrgNode>>> constructGroups(Algorithms.HierarchicalClusters hc, MetaMatrix visibleMetaMatrix) {
        // Level 0 groups node i under the value initialGroupMembership[i], so the membership array
        // is indexed in the same order as getAllNodesList. Groups appear in the order of their
        // first member. For example, memberships [0,0,1,2] give [[n0,n1],[n2],[n3]].
        List<List<List<OrgNode>>> allGroups = new ArrayList<List<List<OrgNode>>>();
        Map<Integer, List<OrgNode>> groupToEntities = new HashMap<Integer, List<OrgNode>>();

        List<OrgNode> allNodesList = visibleMetaMatrix.getAllNodesList();

        List<List<OrgNode>> levelGroup = new ArrayList<List<OrgNode>>();
        for (int idx = 0; idx < hc.initialGroupMembership.length; idx++) {
            OrgNode node = allNodesList.get(idx);
            int group = hc.initialGroupMembership[idx];
            List<OrgNode> members = groupToEntities.get(group);
            if (members == null) {
                members = new ArrayList<OrgNode>();
                levelGroup.add(members);
                groupToEntities.put(group, members);
            }
            members.add(node);
        }
        allGroups.add(levelGroup);

        // Each join merges the groups that hold its source and target node into a new list
        // appended at the end, giving one group fewer per level. Continuing the example, joining
        // n1 with n2 yields [[n3],[n0,n1,n2]].
        for (int i = 0; i < hc.sourceJoinNodes.length; i++) {
            OrgNode joinNode = hc.sourceJoinNodes[i];
            OrgNode joinNodeRight = hc.targetJoinNodes[i];
            List<OrgNode> joinNodeGroup = findGroup(joinNode, levelGroup);
            List<OrgNode> joinNodeRightGroup = findGroup(joinNodeRight, levelGroup);
            List<OrgNode> union = new ArrayList<OrgNode>();
            union.addAll(joinNodeGroup);
            union.addAll(joinNodeRightGroup);
            // The previous level is shallow-copied before removal, so levels already stored keep
            // their own group lists. The inner lists can be shared because merged groups are
            // always new lists.
            levelGroup = (List<List<OrgNode>>) ((ArrayList<List<OrgNode>>) levelGroup).clone();
            levelGroup.remove(joinNodeGroup);
            levelGroup.remove(joinNodeRightGroup);
            levelGroup.add(union);
            allGroups.add(levelGroup);
            System.out.println(i);
        }
        return allGroups;
    }

    public static List<OrgNode> findGroup(OrgNode member, List<List<OrgNode>> levelGroup) {
        // Membership is tested by object identity, not equals, and the first group holding the
        // node wins; null means it is in none.
        for (List<OrgNode> l : levelGroup) {
            for (OrgNode node : l) {
                if (node == member) return l;
            }
        }
        return null;
    }

    private List<? extends FuzzyGroup> createFuzzyGroupsFromMeasure(MetaMatrix mm, String groupMeasureName) {
        Map<Integer, List<OrgNode>> groupValueToNode = new HashMap<Integer, List<OrgNode>>();

        // Nodes without the named measure are left out of every group. Values are truncated to
        // int, so 0.0 and 0.7 share group 0. Groups follow the map's iteration order, not the
        // order of the values.
        for (OrgNode node : mm.getAllNodesList()) {
            NewMeasure nm = node.getNewMeasure(groupMeasureName);
            if (nm == null) continue;

            int groupValue = (int) nm.getValue();
            List<OrgNode> groupNodes = groupValueToNode.get(groupValue);
            if (groupNodes == null) {
                groupNodes = new ArrayList<OrgNode>();
                groupValueToNode.put(groupValue, groupNodes);
            }
            groupNodes.add(node);
        }
        return createFuzzyGroups(groupValueToNode.values());

    }

    @Override
    protected void setDefaultBounds() {
        // Default placement is the screen's top-left corner at 350 by 700 pixels.
        setBounds(0, 0, 350, 700);
    }
}
