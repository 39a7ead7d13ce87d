/*
 * A dialog that lets the user pick a subgroup algorithm, edit its parameters and choose a number
 * of groups for the network set through setMetaMatrix. Selecting an entry in the algorithm combo
 * swaps the matching parameter panel from a shared SubgroupAlgorithmSelector into the Parameters
 * box and resets the computed flag. compute runs the chosen native algorithm on that network and
 * turns the result into allTimeGroups, a list of partitions. A hierarchical result is replayed
 * from leaves to root with one partition per merge, while a graph result gives a single partition.
 * findListForSize picks a partition with at least a requested number of groups and wraps each
 * group as a VectorFG.
 */
package edu.cmu.casos.loom.gui.view;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithm;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AlgorithmTabComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.fog.model.VectorFG;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.GraphGeneration;
import edu.cmu.casos.visualizer.VisualizerController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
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
import javax.swing.border.TitledBorder;

public class ClusteringAlgorithmSelector extends CasosDialog {
    private JComboBox algorithms;
    private LabeledSpinnerComponent groupCountSpinner;
    private SpinnerNumberModel spinnerNumberModel;

    /**
     * Each entry is one partition, a list of groups of OrgNodes, ordered from the finest grouping
     * to the coarsest.
     */
    private List<List<List<OrgNode>>> allTimeGroups;
    /**
     * Set by compute and cleared whenever an algorithm's panel is shown, so showGroups does
     * nothing until results match the current selection.
     */
    private boolean computed = false;
    private JComponent parametersComponent;

    /**
     * Supplies the parameter panels for every SubgroupAlgorithm; the dialog shows only one of them
     * at a time inside parametersComponent.
     */
    private SubgroupAlgorithmSelector algorithmSelector = new SubgroupAlgorithmSelector(SubgroupAlgorithm.values());
    private SubgroupAlgorithmSelector.ConcorParametersControl concorParameters;
    private SubgroupAlgorithmSelector.JohnsonParametersControl johnsonParameters;
    private SubgroupAlgorithmSelector.KMeansParametersControl kmeansParameters;

    /**
     * The network the algorithms run on and the k-means panel is initialized with; null until
     * setMetaMatrix is called.
     */
    private MetaMatrix visibleMetaMatrix = null;

    public ClusteringAlgorithmSelector(VisualizerController controller) {
        super(controller.getFrame(), false, controller.getOraController().getPreferencesModel());
        setTitle("Group Viewer");
        // The UI must be built first because showAlgorithmParameters uses the combo box, parameter
        // box and group spinner that this call creates.
        buildUIComponents();
        showAlgorithmParameters();
    }


    public void setMetaMatrix(MetaMatrix mm) {
        visibleMetaMatrix = mm;
    }
    public SubgroupAlgorithm getSelectedAlgorithm() {
        return (SubgroupAlgorithm) algorithms.getSelectedItem();
    }

    public SubgroupAlgorithm getAlgorithmParameters() {
        return (SubgroupAlgorithm) algorithms.getSelectedItem();
    }

    /**
     * Fixed order of the combo entries; NEWMAN comes first and so is the initial selection.
     */
    private List<SubgroupAlgorithm> getAlgorithms() {
        List<SubgroupAlgorithm> algList = new ArrayList<SubgroupAlgorithm>();
        algList.add(SubgroupAlgorithm.NEWMAN);
        algList.add(SubgroupAlgorithm.CONCOR);
        algList.add(SubgroupAlgorithm.COMPONENTS);
        algList.add(SubgroupAlgorithm.JOHNSON);
        algList.add(SubgroupAlgorithm.ATTRIBUTE);
        algList.add(SubgroupAlgorithm.KMEANS);
        return algList;
    }

    @Override
    public void setVisible(boolean show) {
        super.setVisible(show);
        // The k-means panel is re-initialized with the current network on every show or hide, so
        // setMetaMatrix must be called before showing for the panel to see the right network.
        kmeansParameters.initialize(visibleMetaMatrix);
    }

    private void buildUIComponents() {
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());
        content.setBorder(new EmptyBorder(10,10,10,10));

        Box page = new Box(BoxLayout.Y_AXIS);
        JLabel heading = new JLabel("<html>Select a clustering algorithm and set its parameters.");
        page.add(Box.createVerticalStrut(5));
        page.add(WindowUtils.alignLeft(heading));
        page.add(Box.createVerticalStrut(5));

        buildAlgorithmControls(page);
        page.add(Box.createVerticalStrut(5));
        buildParameterControls(page);
        page.add(Box.createVerticalStrut(10));
        buildNumberOfGroupsControls(page);
        page.add(Box.createVerticalStrut(10));

        content.add(WindowUtils.alignLeft(page), BorderLayout.NORTH);

        // control buttons
        Box controlButtons = new Box(BoxLayout.X_AXIS);
        buildControlButtons(controlButtons);
        content.add(controlButtons, BorderLayout.SOUTH);

        add(content);
    }

    private void buildControlButtons(Box buttons) {
        // close button
        buttons.add(Box.createHorizontalStrut(5));
        JButton doneButton = new JButton("Close");
        doneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Hides the dialog through the overridden setVisible, which also re-initializes
                // the k-means panel.
                setVisible(false);
            }
        });
        buttons.add(doneButton);
    }

    private void buildAlgorithmControls(Box page) {
        // combo box for algorithms
        Box algorithmComboBox = new Box(BoxLayout.X_AXIS);

        // The listener is attached after construction, so the initial selection triggers no
        // algorithmSelected call while the parameter box does not yet exist.
        algorithms = new JComboBox(getAlgorithms().toArray());
        algorithms.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                algorithmSelected();
            }
        });

        page.add(Box.createVerticalStrut(5));
        algorithmComboBox.add(new LabeledComponent("Algorithm:",algorithms));
        algorithmComboBox.add(Box.createHorizontalGlue());
        page.add(WindowUtils.alignLeft(algorithmComboBox));
    }

    private void buildParameterControls(Box page) {
        parametersComponent = new JPanel();
        parametersComponent.setLayout(new BoxLayout(parametersComponent, BoxLayout.Y_AXIS));
        parametersComponent.setBorder(new TitledBorder("Parameters"));

        // build parameter controls for all algorithms
        algorithmSelector.initUI();
        // initUI must run before these casts because it builds the panels that
        // getParametersComponent returns; the typed handles let compute read each algorithm's
        // options.
        concorParameters = (SubgroupAlgorithmSelector.ConcorParametersControl) algorithmSelector.getParametersComponent(SubgroupAlgorithm.CONCOR);
        johnsonParameters = (SubgroupAlgorithmSelector.JohnsonParametersControl) algorithmSelector.getParametersComponent(SubgroupAlgorithm.JOHNSON);
        kmeansParameters = (SubgroupAlgorithmSelector.KMeansParametersControl) algorithmSelector.getParametersComponent(SubgroupAlgorithm.KMEANS);


        page.add(WindowUtils.alignLeft(parametersComponent));
    }

    private void buildNumberOfGroupsControls(Box page) {
        // spinner for number of groups
        groupCountSpinner = new LabeledSpinnerComponent("Number of groups to view:");
        // Allows 1 to 1000 groups, starting at 1.
        spinnerNumberModel = new SpinnerNumberModel(1, 1, 1000, 1);

        groupCountSpinner.setModel(spinnerNumberModel);
        // Stays disabled until showAlgorithmParameters enables it.
        groupCountSpinner.setEnabled(false);

        page.add(WindowUtils.wrapLeft(groupCountSpinner));
    }

    private void algorithmSelected() {
        showAlgorithmParameters();
    }

    private void showAlgorithmParameters() {
        // Removes the previous algorithm's panel so only the selected one is shown.
        parametersComponent.removeAll();;
        parametersComponent.setVisible(true);


        groupCountSpinner.setVisible(true);
        groupCountSpinner.setEnabled(true);
        // Any earlier results belong to another algorithm, so showGroups is blocked until compute
        // runs again.
        computed = false;

        SubgroupAlgorithm algorithmToPreview = getSelectedAlgorithm();
        AlgorithmTabComponent.AbstractParametersComponent cmp = algorithmSelector.getParametersComponent(algorithmToPreview);
        cmp.setEnabled(true);
        parametersComponent.add(cmp);

        // Components yields a single partition from constructGroups, so there is no group count to
        // choose.
        if (algorithmToPreview == SubgroupAlgorithm.COMPONENTS) {
            groupCountSpinner.setEnabled(false);
        }

        // Needed because children changed after the dialog was laid out; without it the new panel
        // may not appear until the next layout pass.
        validate();
        repaint();
    }

    private void compute() {
        // Only CONCOR, NEWMAN and JOHNSON assign a result below, so for any other choice both
        // results stay null and allTimeGroups ends up null.
        SubgroupAlgorithm alg = getSelectedAlgorithm();
        Algorithms.HierarchicalClusters clusters = null;
        GraphGeneration.BoolGraph components = null;

        groupCountSpinner.setEnabled(true);

        if (alg == SubgroupAlgorithm.CONCOR) {
            // CONCOR takes flags from its panel that say whether rows and columns are used.
            clusters = Algorithms.computeConcorClusters(
                    visibleMetaMatrix, concorParameters.isUseRows(), concorParameters.isUseCols());
        } else if (alg == SubgroupAlgorithm.NEWMAN) {
            clusters = Algorithms.computeNewmanClusters(visibleMetaMatrix);
        } else if (alg == SubgroupAlgorithm.JOHNSON) {	    // extra parameters
            // Johnson receives the chosen relationship type and link method as their display
            // strings.
            clusters = Algorithms.computeJohnsonClusters(
                    visibleMetaMatrix,
                    johnsonParameters.relationshipType.getSelectedItem().toString(),
                    johnsonParameters.linkMethod.getSelectedItem().toString());
        } else if (alg == SubgroupAlgorithm.COMPONENTS) {
        }

        computed = true;

        // Cleared first so a run with no result does not leave the groups of a previous run.
        allTimeGroups = null;
        if (clusters != null) {
            allTimeGroups = constructGroups(clusters, visibleMetaMatrix);
        } else if (components != null) {
            allTimeGroups = constructGroups(components, visibleMetaMatrix);
        }

        showGroups();
    }

    private void showGroups() {
        if (!computed) {
            return;
        }

        int groupNumber = (Integer) spinnerNumberModel.getValue();
    }

    /**
     * Scans from the coarsest partition toward the finest and returns the first one with at least
     * the requested count; with partition sizes 5,4,3,2,1 and a request for 3, indices 4 and 3 are
     * skipped and index 2 is returned. A request larger than every size, or null input, gives
     * null.
     */
    private List<VectorFG> findListForSize(List<List<List<OrgNode>>> allGroups, int groups) {
        if (allGroups != null) {
            for (int c=allGroups.size()-1; c>=0; c--) {
                List<List<OrgNode>> partition = allGroups.get(c);
                if (partition.size() >= groups) {
                    return createFuzzyGroups(partition);
                }
            }
        }

        return null;
    }

    /**
     * Wraps each member list as one VectorFG, keeping the partition's order.
     */
    private List<VectorFG> createFuzzyGroups(Collection<List<OrgNode>> partition) {
        List<VectorFG> groups = new ArrayList<VectorFG>();
        for (List<OrgNode> group : partition) {
            groups.add(new VectorFG(group));
        }

        return groups;
    }

    /**
     * Each non-null row of the graph's edge lists becomes one group whose entries are indices into
     * mm.getAllNodesList(); null rows are skipped, and the result holds exactly one partition.
     */
    private List<List<List<OrgNode>>> constructGroups(GraphGeneration.BoolGraph graph, MetaMatrix mm) {
        List<List<List<OrgNode>>> allGroups = new ArrayList<List<List<OrgNode>>>();

        List<List<OrgNode>> groups = new ArrayList<List<OrgNode>>();

        List<OrgNode> allLocations = mm.getAllNodesList();
        for (int r=0; r<graph.rows; r++) {
            if (graph.edges[r] == null) {
                continue;
            }
            List<OrgNode> group = new ArrayList<OrgNode>();
            for (int c=0; c<graph.edges[r].length; c++) {
                group.add(allLocations.get(graph.edges[r][c]));
            }
            groups.add(group);
        }

        allGroups.add(groups);
        return allGroups;
    }

    /**
     * Construct groups.  Replays the hierarchical clustering result from leaves to root.
     * @param clusters the cluster result
     * @param mm metamatrix on which clusters are defined
     */
    private static List<List<List<OrgNode>>> constructGroups(Algorithms.HierarchicalClusters clusters, MetaMatrix mm) {
        List<List<List<OrgNode>>> allGroups = new ArrayList<List<List<OrgNode>>>();
        Map<Integer,List<OrgNode>> groups = new HashMap<Integer,List<OrgNode>>();

        // create all leaf groups and mapping from location to group
        List<OrgNode> allLocations = mm.getAllNodesList();
        List<List<OrgNode>> currentGroups = new ArrayList<List<OrgNode>>();
        // initialGroupMembership[c] is the leaf group id of the c-th node of mm.getAllNodesList();
        // nodes that share an id share a list, and groups are ordered by first appearance, so ids
        // 0,1,0 give [[n0,n2],[n1]].
        for (int c=0; c<clusters.initialGroupMembership.length; c++) {
            OrgNode location = allLocations.get(c);
            int groupId = clusters.initialGroupMembership[c];
            List<OrgNode> group = groups.get(groupId);
            if (group == null) {
                group = new ArrayList<OrgNode>();
                currentGroups.add(group);
                groups.put(groupId, group);
            }

            group.add(location);
        }

        allGroups.add(currentGroups);

        // walk through clusters, generating one new partition per cluster join
        for (int concentration=0; concentration<clusters.sourceJoinNodes.length; concentration++) {
            OrgNode join = clusters.sourceJoinNodes[concentration];
            OrgNode target = clusters.targetJoinNodes[concentration];
            List<OrgNode> joinGroup =findGroup(join, currentGroups);
            List<OrgNode> targetGroup = findGroup(target, currentGroups);

            // merge two groups
            List<OrgNode> merged = new ArrayList<OrgNode>();
            // In the merged group the source group's members come first, then the target group's.
            merged.addAll(joinGroup);
            merged.addAll(targetGroup);

            // new partition
            currentGroups = (List<List<OrgNode>>) ((ArrayList<List<OrgNode>>) currentGroups).clone();
            currentGroups.remove(joinGroup);
            currentGroups.remove(targetGroup);
            currentGroups.add(merged);

            allGroups.add(currentGroups);
        }

        return allGroups;
    }

    /**
     * Compares by identity and returns the first group that holds this exact OrgNode instance, or
     * null when none does.
     */
    private static List<OrgNode> findGroup(OrgNode target, List<List<OrgNode>> groups) {
        for (List<OrgNode> group : groups) {
            for (OrgNode location : group) {
                if (location == target) {
                    return group;    // TODO is this contains or ==?
                }
            }
        }

        return null;
    }

    protected void setDefaultBounds() {
        // Places the dialog at 0,0 with a size of 350 by 500 pixels.
        setBounds(0,0,350,500);
    }
}
