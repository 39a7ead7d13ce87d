/*
 * Dialog for choosing a clustering algorithm, editing its parameters and choosing how many groups
 * to view. A SubgroupAlgorithmSelector creates every parameter panel once. Selecting an algorithm
 * in the combo box swaps the matching panel into a single container, so entered values survive
 * switching. compute runs the chosen algorithm on the meta matrix given to setMetaMatrix and turns
 * the result into a list of groupings. For hierarchical clusters that list has one entry per merge
 * step, and findListForSize picks an entry and wraps each group as a VectorFG. setMetaMatrix
 * should be called before showing the dialog, because setVisible initializes the k-means
 * parameters from that matrix.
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

/** Shows the dialog which enables to select a clustering algorithm and its parameters in Loom. */
public class ClusteringAlgorithmSelector extends CasosDialog {

	private JComboBox algorithms;
	private LabeledSpinnerComponent groupCountSpinner;
	private SpinnerNumberModel spinnerNumberModel;
	/**
	 * Index 0 holds the initial grouping, and each later entry holds the grouping after one more
	 * merge. For hierarchical results the group counts therefore shrink along the list.
	 */
	private List<List<List<OrgNode>>> allTimeGroups;
	/**
	 * Reset to false whenever the algorithm changes, so showGroups returns early until compute
	 * runs again.
	 */
	private boolean computed = false;
	private JComponent parametersComponent;
	/**
	 * Built from every SubgroupAlgorithm value, so it can supply a parameter panel for any
	 * algorithm in the combo box.
	 */
	private SubgroupAlgorithmSelector algorithmSelector = new SubgroupAlgorithmSelector(SubgroupAlgorithm.values());
	private SubgroupAlgorithmSelector.ConcorParametersControl concorParameters;
	private SubgroupAlgorithmSelector.JohnsonParametersControl johnsonParameters;
	private SubgroupAlgorithmSelector.KMeansParametersControl kmeansParameters;
	private MetaMatrix visibleMetaMatrix = null;

	public ClusteringAlgorithmSelector(VisualizerController visController) {
		super(visController.getFrame(), false,
				visController.getOraController().getPreferencesModel());

		setTitle("Group Viewer");
		// Must run before showAlgorithmParameters, which reads the combo box, the parameter
		// container and the spinner that this call creates.
		buildUIComponents();
		showAlgorithmParameters();
	}

	public void setMetaMatrix(MetaMatrix metaMatrix) {
		visibleMetaMatrix = metaMatrix;
	}

	public SubgroupAlgorithm getSelectedAlgorithm() {
		return (SubgroupAlgorithm) algorithms.getSelectedItem();
	}

	/**
	 * Returns the selected algorithm constant, exactly like getSelectedAlgorithm, not any
	 * parameter values.
	 */
	public SubgroupAlgorithm getAlgorithmParameters() {
		return (SubgroupAlgorithm) algorithms.getSelectedItem();
	}

	/**
	 * The combo box lists the algorithms in this order, and a JComboBox built from a non-empty
	 * array selects its first item. Newman's parameters are therefore the ones shown first.
	 */
	private List<SubgroupAlgorithm> getAlgorithms() {
		List<SubgroupAlgorithm> list = new ArrayList<SubgroupAlgorithm>();
		list.add(SubgroupAlgorithm.NEWMAN);
		list.add(SubgroupAlgorithm.CONCOR);
		list.add(SubgroupAlgorithm.COMPONENTS);
		list.add(SubgroupAlgorithm.JOHNSON);
		list.add(SubgroupAlgorithm.ATTRIBUTE);
		list.add(SubgroupAlgorithm.KMEANS);
		return list;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Runs on every call, including the hide from the Close button, re-reading whatever matrix
		// is currently set.
		kmeansParameters.initialize(visibleMetaMatrix);
	}


	/**
	 * Stacks the header, algorithm row, parameter container and group spinner vertically at the
	 * top, and puts the Close button at the bottom.
	 */
	private void buildUIComponents() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(new EmptyBorder(10,10,10,10));

		// make a heading for the dialog
		Box headerBox = new Box(BoxLayout.Y_AXIS);
		JLabel header = new JLabel("<html>Select a clustering algorithm and set its parameters.");
		headerBox.add(Box.createVerticalStrut(5));
		headerBox.add(WindowUtils.alignLeft(header));
		headerBox.add(Box.createVerticalStrut(5));

		// add the other components to the panel
		buildAlgorithmControls(headerBox);
		headerBox.add(Box.createVerticalStrut(5));
		buildParameterControls(headerBox);
		headerBox.add(Box.createVerticalStrut(10));
		buildNumberOfGroupsControls(headerBox);
		headerBox.add(Box.createVerticalStrut(10));
		panel.add(WindowUtils.alignLeft(headerBox), BorderLayout.NORTH);

		// add a close button
		Box bottomRowBox = new Box(BoxLayout.LINE_AXIS);
		buildControlButtons(bottomRowBox);
		panel.add(bottomRowBox, BorderLayout.SOUTH);

		// add panel to dialog
		add(panel);
	}

	/** This adds control buttons to a box component. (only a close button here)*/
	private void buildControlButtons(Box box) {
		box.add(Box.createHorizontalStrut(5));
		JButton btn;
		btn = new JButton("Close");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ClusteringAlgorithmSelector.this.setVisible(false);
			}
		});
		box.add(btn);
	}

	/** Set up the algorithm selection, with a combo box
	 * @param box the box to add the components to
	 */
	private void buildAlgorithmControls(Box box) {
		Box algorithmBox = new Box(BoxLayout.X_AXIS);
		// The combo box fires an action on each selection change, and that action swaps in the
		// matching parameter panel.
		algorithms = new JComboBox(getAlgorithms().toArray());
		algorithms.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				algorithmSelected();
			}});

		box.add(Box.createVerticalStrut(5));
		algorithmBox.add(new LabeledComponent("Algorithm:", algorithms));
		algorithmBox.add(Box.createHorizontalGlue());
		box.add(WindowUtils.alignLeft(algorithmBox));
	}


	/** Build the container for the parameter controls of the selected algorithm. All controls
	 * are precreated by the algorithm selector and kept for later use.
	 */
	private void buildParameterControls(Box box) {
		parametersComponent = new JPanel();
		parametersComponent.setLayout(new BoxLayout(parametersComponent, BoxLayout.Y_AXIS));
		parametersComponent.setBorder(new TitledBorder("Parameters"));

		// initUI must run before getParametersComponent. The casts below rely on the selector
		// returning these concrete control types for CONCOR, JOHNSON and KMEANS, and compute reads
		// its inputs from them.
		algorithmSelector.initUI();
		concorParameters = 
				(SubgroupAlgorithmSelector.ConcorParametersControl) algorithmSelector.
				getParametersComponent(SubgroupAlgorithm.CONCOR);
		johnsonParameters = 
				(SubgroupAlgorithmSelector.JohnsonParametersControl) algorithmSelector.
				getParametersComponent(SubgroupAlgorithm.JOHNSON);
		kmeansParameters = 
				(SubgroupAlgorithmSelector.KMeansParametersControl) algorithmSelector.
				getParametersComponent(SubgroupAlgorithm.KMEANS);

		box.add(WindowUtils.alignLeft(parametersComponent));
	}

	private void buildNumberOfGroupsControls(Box box) {
		groupCountSpinner = new LabeledSpinnerComponent("Number of groups to view:");
		// Starts at 1, ranges from 1 to 1000 and steps by 1. It stays disabled until
		// showAlgorithmParameters enables it.
		spinnerNumberModel = new SpinnerNumberModel(1,1,1000,1);
		groupCountSpinner.setModel(spinnerNumberModel);
		groupCountSpinner.setEnabled(false);
		box.add(WindowUtils.wrapLeft(groupCountSpinner));
	}

	/** A new algorithm has been selected. Show the algorithm parameters.*/
	private void algorithmSelected() {
		showAlgorithmParameters();
	}

	/** Show the parameters for the selected algorithm. This uses <code>parametersComponent</code> as container,
	 * replacing its content with the parameter controls of the selected algorithm.
	 */
	private void showAlgorithmParameters() {
		// start fresh
		this.parametersComponent.removeAll();
		this.parametersComponent.setVisible(true);

		groupCountSpinner.setVisible(true);
		groupCountSpinner.setEnabled(true);
		computed = false;

		SubgroupAlgorithm algorithm = getSelectedAlgorithm();
		AlgorithmTabComponent.AbstractParametersComponent parameterComponent = algorithmSelector
				.getParametersComponent(algorithm);
		parameterComponent.setEnabled(true);
		parametersComponent.add(parameterComponent);
		// For COMPONENTS the spinner stays visible but is disabled.
		if (algorithm == SubgroupAlgorithm.COMPONENTS) {
			groupCountSpinner.setEnabled(false);
		}
		// validate recomputes the layout after the swap, and repaint then draws the new panel.
		validate();
		repaint();
	}

	/**
	 * Only CONCOR, NEWMAN and JOHNSON fill computedClusters here. For the other selections both
	 * results stay null, so allTimeGroups ends up null. JOHNSON passes the display text of its two
	 * combo selections as strings.
	 */
	private void compute() {
		SubgroupAlgorithm algorithm = getSelectedAlgorithm();
		Algorithms.HierarchicalClusters computedClusters = null;
		GraphGeneration.BoolGraph computedComponents = null;
		groupCountSpinner.setEnabled(true);
		if (algorithm == SubgroupAlgorithm.CONCOR) {
			computedClusters = Algorithms.computeConcorClusters(visibleMetaMatrix,
					concorParameters.isUseRows(), concorParameters.isUseCols());
		} else if (algorithm == SubgroupAlgorithm.NEWMAN) {
			computedClusters = Algorithms.computeNewmanClusters(visibleMetaMatrix);
		} else if (algorithm == SubgroupAlgorithm.JOHNSON) {
			computedClusters = Algorithms.computeJohnsonClusters(visibleMetaMatrix, johnsonParameters.relationshipType.getSelectedItem().toString(),
					johnsonParameters.linkMethod.getSelectedItem().toString());
		} else if (algorithm == SubgroupAlgorithm.COMPONENTS) {
		}

		computed = true;
		allTimeGroups = null;
		if (computedClusters != null) {
			allTimeGroups = constructGroups(computedClusters, visibleMetaMatrix);
		} else if (computedComponents != null) {
			allTimeGroups = constructGroups(computedComponents, visibleMetaMatrix);
		}
		showGroups();

	}

	private void showGroups() {
		if (!computed) {
			return;
		}
		Integer groupCount = (Integer) spinnerNumberModel.getValue();
	}

	/**
	 * Scans from the last grouping, which has the fewest groups, back toward the first. It returns
	 * the first grouping whose group count is at least desiredSize. With counts [5,4,3,2,1] and
	 * desiredSize 3, index 2 is chosen. With desiredSize 6, or null input, the result is null.
	 */
	private List<VectorFG> findListForSize(List<List<List<OrgNode>>> allGroups, int desiredSize) {
		if (allGroups != null) {
			for (int listIndex = allGroups.size() - 1; listIndex >= 0; listIndex--) {
				List<List<OrgNode>> list = allGroups.get(listIndex);
				if (list.size() >= desiredSize) {
					return createFuzzyGroups(list);
				}
			}
		}

		return null;
	}

	/**
	 * Wraps each node list in its own VectorFG, keeping the order of the groups.
	 */
	private List<VectorFG> createFuzzyGroups(Collection<List<OrgNode>> groups) {
		List<VectorFG> list = new ArrayList<VectorFG>();

		for (List<OrgNode> l : groups) {
			VectorFG fg = new VectorFG(l);
			list.add(fg);
		}
		return list;
	}

	/**
	 * Each non-null row of edges is one component, holding indices into getAllNodesList; null rows
	 * are skipped. With edges[0]={0,2}, edges[1]=null and edges[2]={1}, the result is one grouping
	 * [[n0,n2],[n1]].
	 */
	private List<List<List<OrgNode>>> constructGroups(GraphGeneration.BoolGraph components, MetaMatrix mm) {
		List<List<List<OrgNode>>> result = new ArrayList<List<List<OrgNode>>>();

		List<List<OrgNode>> list = new ArrayList<List<OrgNode>>();
		List<OrgNode> allNodes = mm.getAllNodesList();
		for (int i = 0; i < components.rows; i++) {
			if (components.edges[i] != null) { // a component
				List<OrgNode> currentList = new ArrayList<OrgNode>();
				for (int nodeIndex = 0; nodeIndex < components.edges[i].length; nodeIndex++) {
					currentList.add(allNodes.get(components.edges[i][nodeIndex]));
				}
				list.add(currentList);
			}
		}
		result.add(list);
		return result;
	}

	/**
	 * initialGroupMembership[i] is the group id of node i in getAllNodesList order, and groups
	 * appear in order of first occurrence. Membership {7,3,7} gives [[n0,n2],[n1]]. Every join
	 * node must already belong to a current group, otherwise findGroup returns null and addAll
	 * receives it.
	 */
	private static List<List<List<OrgNode>>> constructGroups(Algorithms.HierarchicalClusters clusters, MetaMatrix metaMatrix) {

		List<List<List<OrgNode>>> allGroups = new ArrayList<List<List<OrgNode>>>();

		// create initial grouping
		Map<Integer, List<OrgNode>> tempFastIndex = new HashMap<Integer, List<OrgNode>>();
		List<OrgNode> allNodes = metaMatrix.getAllNodesList();
		List<List<OrgNode>> initialGroups = new ArrayList<List<OrgNode>>();
		for (int index = 0; index < clusters.initialGroupMembership.length; index++) {
			OrgNode node = allNodes.get(index);
			int groupId = clusters.initialGroupMembership[index];
			List<OrgNode> groupList = tempFastIndex.get(groupId);
			if (groupList == null) {
				groupList = new ArrayList<OrgNode>();
				initialGroups.add(groupList);
				tempFastIndex.put(groupId, groupList);
			}
			groupList.add(node);
		}
		allGroups.add(initialGroups);

		List<List<OrgNode>> currentGroups = initialGroups;
		// now add the hierarchical join nodes to the groups
		for (int joinNodeIndex = 0; joinNodeIndex < clusters.sourceJoinNodes.length; joinNodeIndex++) {
			OrgNode sourceJoin = clusters.sourceJoinNodes[joinNodeIndex];
			OrgNode targetJoin = clusters.targetJoinNodes[joinNodeIndex];
			List<OrgNode> sourceGroup = findGroup(sourceJoin, currentGroups);
			List<OrgNode> targetGroup = findGroup(targetJoin, currentGroups);

			// create a combined group
			List<OrgNode> combinedGroup = new ArrayList<OrgNode>();
			combinedGroup.addAll(sourceGroup);
			combinedGroup.addAll(targetGroup);

			// replace the joined groups with the combined group in a copy of the current groups
			currentGroups = (List<List<OrgNode>>)((ArrayList<List<OrgNode>>) currentGroups).clone();
			currentGroups.remove(sourceGroup);
			currentGroups.remove(targetGroup);
			currentGroups.add(combinedGroup);

			// and add the copy of the list of all groups to the list of all times groups
			allGroups.add(currentGroups);
		}

		return allGroups;
	}

	/**
	 * Searches linearly, comparing nodes by identity, and returns the first group holding the
	 * node, or null if none does.
	 */
	private static List<OrgNode> findGroup(OrgNode sourceNode, List<List<OrgNode>> currentGroups) {
		for (List<OrgNode> groupList : currentGroups) {
			for (OrgNode groupNode : groupList) {
				if (groupNode == sourceNode) {
					return groupList;
				}
			}
		}
		return null;
	}

	protected void setDefaultBounds() {
		// Places the dialog at the screen origin with a size of 350 by 500.
		setBounds(0,0,350,500);
	}

}
