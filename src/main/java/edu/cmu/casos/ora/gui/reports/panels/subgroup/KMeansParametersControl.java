/*
 * Builds the tabbed Swing form that collects k-means subgroup parameters: group count and methods,
 * network data usage and weight, numeric attributes, and node-level measures. The no-argument
 * initialize() must run first, because it creates and lays out every tab panel and fills the panel
 * fields. initialize(analysisMode, nodesets, graphs) then stores the clustering context, which the
 * attribute and measure panels read when they rebuild their lists. getParameters copies the
 * current widget values into a KMeansParameters object, and validateValues checks that copy before
 * it is accepted.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.controls.VerticalFormPanel;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class KMeansParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {

	private final OraMeasuresModel oraMeasuresModel;
	/**
	 * Read only by MeasurePanel.update in meta-matrix mode, where ONE_MODE also admits
	 * square-input measures.
	 */
	private SelectDataPage.AnalysisMode analysisMode;
	private List<Nodeset> clusterNodesets; // all nodesets involved in the clustering (one or many, depending on type of analysis)
	/**
	 * Passed to MeasurePanel.initializeNetwork to test which measures can be computed on these
	 * graphs and which output to the clustered nodeset.
	 */
	private List<Graph> selectedGraphs;

	/**
	 * The panel fields are assigned by createTab during initialize(), and the accessors below use
	 * them without checks, so none of the accessors may be called before initialize().
	 */
	public GeneralPanel generalPanel;
	public NetworkPanel networkPanel;
	public AttributePanel attributePanel;
	public MeasurePanel measurePanel;
	protected final JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * Applied to each tab's content panel in addTab, giving a 5-pixel margin on every side.
	 */
	protected Border tabBorder = new EmptyBorder(5, 5, 5, 5);

	/**
	 * Panels
	 */
	interface ITabPanel {

		JPanel getPanel();

		void createControls();

		void configureLayout();

	}

	/**
	 * initialize walks Tab.values(), so the declaration order here is the order of the tabs on
	 * screen; title is the tab caption.
	 */
	enum Tab {

		GENERAL("General Parameters"),
		NETWORK("Network Data"),
		ATTRIBUTE("Attribute Data"),
		MEASURE("Measure Data");

		String title;

		Tab(String title) {
			this.title = title;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	public KMeansParametersControl(OraMeasuresModel oraMeasuresModel, SubgroupAlgorithm algorithm) {
		super(algorithm);
		this.oraMeasuresModel = oraMeasuresModel;
	}

	/**
	 * createControls must run before configureLayout, because the layout adds the components that
	 * createControls builds. Transparency is set after all tabs are added so that it reaches every
	 * nested control. configureListeners runs last as an overridable hook and does nothing here.
	 */
	public void initialize() {
		for (Tab tab : Tab.values()) {
			ITabPanel tabInstance = createTab(tab);
			if (tabInstance != null) {
				tabInstance.createControls();
				tabInstance.configureLayout();
				addTab(tab, tabInstance);
			}
		}

		add(tabbedPane, BorderLayout.NORTH);
		WindowUtils.setOpaqueRecursive(this, false);
		configureListeners();
	}

	protected void addTab(Tab tab, ITabPanel tabInstance) {
		// Make tab instances have an empty border
		JPanel tabPanel = tabInstance.getPanel();
		tabPanel.setBorder(tabBorder);
		// The tab shows the panel wrapped by WindowUtils.createNorthPanel, not the panel itself.
		tabbedPane.addTab(tab.title, WindowUtils.createNorthPanel(tabPanel));
	}

	/**
	 * Besides returning the panel, this stores it in the matching field. The protected create
	 * methods let a subclass supply its own panel types. The default branch returns null, and
	 * initialize skips that tab.
	 */
	protected ITabPanel createTab(Tab tab) {
		switch (tab) {
			case GENERAL:
				generalPanel = createGeneralPanel();
				return generalPanel;
			case NETWORK:
				networkPanel = createNetworkPanel();
				return networkPanel;
			case ATTRIBUTE:
				attributePanel = createAttributePanel();
				return attributePanel;
			case MEASURE:
				measurePanel = createMeasurePanel(oraMeasuresModel);
				return measurePanel;
			default: return null;
		}
	}

	protected GeneralPanel createGeneralPanel() {
		return new GeneralPanel();
	}

	protected NetworkPanel createNetworkPanel() {
		return new NetworkPanel();
	}

	protected AttributePanel createAttributePanel() {
		return new AttributePanel();
	}

	protected MeasurePanel createMeasurePanel(OraMeasuresModel oraMeasuresModel) {
		return new MeasurePanel(oraMeasuresModel);
	}

	protected void configureListeners() {

	}

	/**
	 * The context fields are assigned before the two updates because both updates read them. The
	 * measure panel branches on the nodeset count and the attribute panel iterates every nodeset.
	 */
	@Override
	public void initialize(SelectDataPage.AnalysisMode analysisMode, List<Nodeset> clusterNodesets, List<Graph> selectedGraphs) {
		this.analysisMode = analysisMode;
		this.clusterNodesets = clusterNodesets;
		this.selectedGraphs = selectedGraphs;

		attributePanel.update();
		measurePanel.update();
	}

	/**
	 * The combo box is filled from KMeansInitializeType.values(), so this cast holds for any
	 * selection.
	 */
	public KMeansInitializeType getInitializeType() {
		return (KMeansInitializeType) generalPanel.initializeType.getSelectedItem();
	}

	public KMeansClusterMethod getClusterMethod() {
		return (KMeansClusterMethod) generalPanel.clusterMethod.getSelectedItem();
	}

	public List<String> getAttributeIds() {
		return attributePanel.attributeSelector.getSelectedItems();
	}

	/**
	 * The spinner uses an integer model (default 3, range 1 to 1000), so its value is an Integer.
	 */
	public int getNumberOfGroups() {
		return (Integer) generalPanel.numberOfGroupsSpinner.getValue();
	}

	public void setNumberOfGroupsEnabled(boolean enabled) {
		generalPanel.numberOfGroupsSpinner.setEnabled(enabled);
	}

	public boolean isComputeOnMetaMatrix() {
		return measurePanel.computeOnMetaMatrix.isSelected();
	}

	public Collection<OraMeasure> getMeasures() {
		return measurePanel.measureSelector.getSelectedItems();
	}

	public DefaultReportStyle.KMeansParameters getParameters() {
		DefaultReportStyle.KMeansParameters values = new DefaultReportStyle.KMeansParameters();
		getParameters(values);
		return values;
	}

	/**
	 * Fills an object the caller supplies. attributeIds and measures are appended with addAll, so
	 * reusing an object that already has entries would accumulate them; getParameters() avoids
	 * this by starting from a new instance. The fully dense flag is always true and the
	 * nearest-neighbour flag always false, whatever the form shows.
	 */
	public void getParameters(DefaultReportStyle.KMeansParameters values) {
		values.numberOfGroups = getNumberOfGroups();
		values.initializeType = getInitializeType();
		values.clusterMethod = getClusterMethod();
		values.networkWeight = (Double) networkPanel.networkWeightSpinner.getValue();
		values.networkDataUsage = networkPanel.getNetworkDataUsage();
		values.useFullyDenseNetworkData = true;
		values.useNearestNeighborNetworkData = false;
		values.attributeIds.addAll(getAttributeIds());
		values.measures.addAll(getMeasures());
		values.computeMeasuresOnMetaMatrix = isComputeOnMetaMatrix();
	}

	/**
	 * Shows an error dialog and returns false in two cases: when no input source is selected, or
	 * when network data and attributes/measures are combined with a network weight of exactly 1.0.
	 * For example, DIRECT_FEATURE_SET with one measure and weight 1.0 is rejected and focus moves
	 * to the weight spinner. The same setup with weight 0.7 passes.
	 */
	@Override
	public boolean validateValues() {
		DefaultReportStyle.KMeansParameters values = getParameters();
		if (values.attributeIds.isEmpty() && values.measures.isEmpty() && values.networkDataUsage == KMeansNetworkDataUsage.NONE) {
			JOptionPane.showMessageDialog(this, "<html>Please select at least one form of input data:<ul><li>Network data<li>Attribute data<li>Measure data", "No Input Data", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The weight check applies only when both kinds of input are in use. With network data
		// alone, weight 1.0 is accepted.
		boolean networkDataUsed = values.networkDataUsage != KMeansNetworkDataUsage.NONE;
		boolean attrMeasuresUsed = (values.attributeIds.size() > 0 || values.measures.size() > 0);
		if (networkDataUsed && attrMeasuresUsed) {
			if (values.networkWeight == 1.0) {
				JOptionPane.showMessageDialog(
                        this,
						"<html>Network data and Attribute/Measure data are both to be used, but network data is weighted at 1.0 and attributes/measures at 0.0",
						"Attribute/Measures Have Zero Weight",
						JOptionPane.ERROR_MESSAGE);
				networkPanel.networkWeightSpinner.requestFocus();
				return false;
			}
		}

		return true;
	}

	/**
	 * Panels
	 */
	class GeneralPanel extends WindowUtils.VerticalBoxPanel implements ITabPanel {

		/**
		 * These initial instances are replaced in createControls, and configureLayout lays out the
		 * replacements.
		 */
		public JSpinner numberOfGroupsSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 1000, 1));
		public JComboBox<KMeansInitializeType> initializeType = new JComboBox<>(KMeansInitializeType.values());
		public JComboBox<KMeansClusterMethod> clusterMethod = new JComboBox<>(KMeansClusterMethod.values());

		@Override
		public JPanel getPanel() {
			return this;
		}

		@Override
		public void createControls() {
			numberOfGroupsSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 1000, 1));
			initializeType = new JComboBox<>(KMeansInitializeType.values());
			clusterMethod = new JComboBox<>(KMeansClusterMethod.values());
		}

		@Override
		public void setEnabled(boolean enabled) {
			numberOfGroupsSpinner.setEnabled(enabled);
			initializeType.setEnabled(enabled);
			clusterMethod.setEnabled(enabled);
		}

		@Override
		public void configureLayout() {
			VerticalFormPanel panel = new VerticalFormPanel(5);
			panel.add("Groups to find:", numberOfGroupsSpinner);
			panel.add("Initialize type:", initializeType);
			panel.add("Cluster method:", clusterMethod);
			alignLeft(panel);
		}
	}

	/**
	 * Chooses how network links feed the clustering through three radio buttons, and enables the
	 * weight spinner only when network data is used.
	 */
	class NetworkPanel extends WindowUtils.VerticalBoxPanel implements ITabPanel {

		JRadioButton noneButton = new JRadioButton(KMeansNetworkDataUsage.NONE.toString(), true);
		JRadioButton graphButton = new JRadioButton(KMeansNetworkDataUsage.INDIRECT_PEARSON_DISTANCE.toString(), false);
		JRadioButton featureSetButton = new JRadioButton(KMeansNetworkDataUsage.DIRECT_FEATURE_SET.toString(), false);
		private JSpinner networkWeightSpinner;

		@Override
		public void createControls() {
			noneButton = new JRadioButton(KMeansNetworkDataUsage.NONE.toString(), true);
			graphButton = new JRadioButton(KMeansNetworkDataUsage.INDIRECT_PEARSON_DISTANCE.toString(), false);
			featureSetButton = new JRadioButton(KMeansNetworkDataUsage.DIRECT_FEATURE_SET.toString(), false);
			// The weight ranges from 0.0 to 1.0 in steps of 0.1 and defaults to 1.0. The
			// remainder, 1 minus the weight, is the share that validateValues treats as belonging
			// to attributes/measures.
			networkWeightSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 1.0, 0.1));
			String tip = "<html>When using both network and attribute/measure data to <br>indicate the weight to give to network data when computing the weighted average.";
			networkWeightSpinner.setToolTipText(tip);
		}

		@Override
		public JPanel getPanel() {
			return this;
		}

		@Override
		public void setEnabled(boolean enabled) {
			noneButton.setEnabled(enabled);
			graphButton.setEnabled(enabled);
			featureSetButton.setEnabled(enabled);
			// The weight spinner is enabled from fireChange, depending on the selected usage
		}

		@Override
		public void configureLayout() {
			// Wires the button group and listeners before adding the buttons to the layout.
			configureButtons();

			alignLeft("Select the network data usage:");
			strut(5);
			alignLeft(10, noneButton);
			alignLeft(10, featureSetButton);
			alignLeft(10, graphButton);

			strut(10);
			alignLeft(10, "Network data weight:", networkWeightSpinner);
			// Starts disabled to match the default selection of the NONE button; fireChange
			// re-enables it later.
			networkWeightSpinner.setEnabled(false);
		}

		protected void configureButtons() {
			WindowUtils.createButtonGroup(noneButton, graphButton, featureSetButton);

			// One shared listener for all three buttons, so any change of usage goes through
			// fireChange.
			ActionListener buttonActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					fireChange();
				}
			};
			noneButton.addActionListener(buttonActionListener);
			graphButton.addActionListener(buttonActionListener);
			featureSetButton.addActionListener(buttonActionListener);
			noneButton.setToolTipText("<html>Do not use any network data link values.");
			graphButton.setToolTipText("<html>The network data will be used to measure affinity based on the Pearson correlation of rows.");
			featureSetButton.setToolTipText("<html>The network data will be used directly.");

		}

		/**
		 * Updates the spinner first, then tells every ChangeListener registered through
		 * addChangeListener, using this panel as the event source.
		 */
		protected void fireChange() {
			networkWeightSpinner.setEnabled(getNetworkDataUsage() != KMeansNetworkDataUsage.NONE);
			ChangeEvent event = new ChangeEvent(this);
			ChangeListener[] listeners = this.listenerList.getListeners(ChangeListener.class);
			for (ChangeListener listener : listeners) {
				listener.stateChanged(event);
			}
		}

		/**
		 * Checks the buttons in a fixed order and returns null only if none of them is selected.
		 */
		public KMeansNetworkDataUsage getNetworkDataUsage() {
			if (noneButton.isSelected()) return KMeansNetworkDataUsage.NONE;
			if (graphButton.isSelected()) return KMeansNetworkDataUsage.INDIRECT_PEARSON_DISTANCE;
			if (featureSetButton.isSelected()) return KMeansNetworkDataUsage.DIRECT_FEATURE_SET;
			return null;
		}

		public void addChangeListener(ChangeListener listener) {
			this.listenerList.add(ChangeListener.class, listener);
		}
	}

	/**
	 * Lists the numeric attributes of the clustered nodesets as checkboxes, or shows a notice when
	 * there are none.
	 */
	class AttributePanel extends JPanel implements ITabPanel {

		public CheckboxItemSelector<String> attributeSelector;
		public JLabel attributeLabel;

		@Override
		public JPanel getPanel() {
			return this;
		}

		@Override
		public void createControls() {
			attributeSelector = new CheckboxItemSelector<>();
			attributeLabel = new JLabel();
		}

		@Override
		public void setEnabled(boolean enabled) {
			attributeSelector.setEnabled(enabled);
			attributeLabel.setEnabled(enabled);
		}

		@Override
		public void configureLayout() {
			setLayout(new BorderLayout());
			attributeSelector.setBorder(null);
			WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
			p.alignLeft("<html>Only numeric attributes can be used; attribute values are taken from each node to be clustered. If there are multiple attribute values, then the first value is used. If a node has no attribute, then zero is used.");
			p.strut(10);
			p.alignLeft(attributeLabel);
			add(p, BorderLayout.NORTH);
			add(attributeSelector, BorderLayout.CENTER);
		}

		/**
		 * Collects, in nodeset order, the ids of NUMBER and CATEGORY_NUMBER attributes; text and
		 * other types are skipped. An id found on two nodesets is added once for each. With no
		 * ids, the label explains this and the selector is hidden.
		 */
		public void update() {
			List<String> ids = new ArrayList<>();
			for (Nodeset nodeset : clusterNodesets) {
				for (IPropertyIdentity attr : nodeset.getPropertyIdentities()) {
					if (attr.getType() == IPropertyIdentity.Type.CATEGORY_NUMBER || attr.getType() == IPropertyIdentity.Type.NUMBER) {
						ids.add(attr.getId());
					}
				}
			}
			if (ids.isEmpty()) {
				attributeLabel.setText("There are no numeric attributes.");
			} else {
				attributeLabel.setText("");
			}
			attributeSelector.setVisible(!ids.isEmpty() ? true : false);
			attributeSelector.initialize(ids, false);
		}
	}

	/**
	 * Lists the node-level measures the user can cluster on, filtered by whether measures are
	 * computed per network or on the meta-matrix.
	 */
	class MeasurePanel extends JPanel implements ITabPanel {

		final OraMeasuresModel oraMeasuresModel;
		WindowUtils.VerticalBoxPanel modePanel;
		JRadioButton computeOnSeparateNetworks;
		/**
		 * This initial button is replaced in createControls.
		 */
		JRadioButton computeOnMetaMatrix = new JRadioButton("Compute measures on the meta-matrix as a whole", false);
		CheckboxItemSelector<OraMeasure> measureSelector;
		/**
		 * Calls update whenever either mode button fires, so the measure list is rebuilt for the
		 * new mode.
		 */
		ActionListener buttonActionListener;

		MeasurePanel(OraMeasuresModel oraMeasuresModel) {
			super(new BorderLayout());
			this.oraMeasuresModel = oraMeasuresModel;
		}

		@Override
		public JPanel getPanel() {
			return this;
		}

		@Override
		public void createControls() {
			modePanel = new WindowUtils.VerticalBoxPanel();
			computeOnSeparateNetworks = new JRadioButton("Compute measures on the meta-network", true);
			computeOnMetaMatrix = new JRadioButton("Compute measures on the meta-matrix as a whole", false);
			measureSelector = new CheckboxItemSelector<>(ItemSelector.ButtonPanelLocation.BOTTOM.toString());
		}

		@Override
		public void setEnabled(boolean enabled) {
			computeOnMetaMatrix.setEnabled(enabled);
			computeOnSeparateNetworks.setEnabled(enabled);
			measureSelector.setEnabled(enabled);
		}

		@Override
		public void configureLayout() {
			measureSelector.setBorder(null);
			// modePanel is added here while still empty; update fills it.
			WindowUtils.createButtonGroup(computeOnMetaMatrix, computeOnSeparateNetworks);

			add(modePanel, BorderLayout.NORTH);
			add(measureSelector, BorderLayout.CENTER);

			buttonActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					update();
				}
			};
			computeOnSeparateNetworks.setToolTipText("<html>Compute measures in the usual way, treating the<br>networks as separate inputs to the measures.");
			computeOnMetaMatrix.setToolTipText("<html>Compute measures on the single network created by<br>combining all nodesets and networks.");
			computeOnMetaMatrix.addActionListener(buttonActionListener);
			computeOnSeparateNetworks.addActionListener(buttonActionListener);

		}

		/**
		 * Clears modePanel first so that repeated calls do not stack controls. With two nodesets,
		 * the explanation label is shown and meta-matrix mode is forced. With one nodeset, the
		 * user's choice decides, and the per-network branch uses the nodeset at index 0. An empty
		 * nodeset list also takes the meta-matrix path.
		 */
		public void update() {
			boolean single = clusterNodesets.size() == 1;

			// Update the mode panel, which chooses between analysis of the
			// whole meta-matrix and analysis of the individual graphs.
			// The choice is only offered when there is a single nodeset.
			modePanel.removeAll();

			// If there are many nodesets, then only the meta-matrix mode applies
			if (single) {
				modePanel.alignLeft(computeOnSeparateNetworks);
				modePanel.alignLeft(computeOnMetaMatrix);
			} else {
				modePanel.alignLeft("<html>Measures can only be computed on the single network constructed from combining all nodesets and networks. This is because multiple nodesets are being clustered together and measure values are only for a single nodeset.");
				// Forcing this selection makes isMetaMatrixMeasures true just below, so the
				// per-network branch never calls get(0) with several nodesets.
				computeOnMetaMatrix.setSelected(true);
			}
			modePanel.strut(10);
			WindowUtils.setOpaqueRecursive(modePanel, false);

			if (isMetaMatrixMeasures()) {
				// Have to restrict the types of measures when analyzing an n-mode x m-mode network
				boolean oneModeOnly = (analysisMode == SelectDataPage.AnalysisMode.ONE_MODE);
				initializeMetaMatrix(oneModeOnly);
			} else {
				Nodeset nodeset = clusterNodesets.get(0);
				initializeNetwork(nodeset, selectedGraphs);
			}
		}

		/**
		 * For one-mode analysis, keeps node-level measures that accept square or unrestricted
		 * input; otherwise keeps only those with unrestricted input.
		 */
		private void initializeMetaMatrix(boolean oneModeOnly) {
			// Show only the N-mode measures, or those that support general
			// input.
			List<OraMeasure> nodalAttrMeasures = new ArrayList<>();
			for (OraMeasure info : oraMeasuresModel.getNodeLevelMeasures()) {
				if (oneModeOnly) {
					if (info.isSquareInput() || info.isUnrestrictedInput()) nodalAttrMeasures.add(info);
				} else {
					if (info.isUnrestrictedInput()) nodalAttrMeasures.add(info);
				}
			}
			populateMeasures(nodalAttrMeasures);
		}

		/**
		 * Keeps a measure only if it can be computed on the graphs, lists "nodeLevel" among its
		 * output levels, and outputs to this nodeset. One-mode measures are tested against square
		 * graphs and two-mode measures against non-square graphs, one graph at a time; the first
		 * graph that matches is enough. Multi-mode measures are tested against all graphs at once.
		 */
		private void initializeNetwork(Nodeset nodeset, List<Graph> graphs) {
			// Show the node-level attribute (or N-mode) measures that are
			// supported by the nodeset.
			List<OraMeasure> nodalAttrMeasures = new ArrayList<>();
			for (OraMeasure info : oraMeasuresModel.getNodeLevelMeasures()) {
				// Note: we only want nodal attribute measures that can be computed
				// and whose outputs levels include output to a nodal attribute.
				boolean supported = info.canComputeMeasure(graphs);
				if (!supported) {
					continue;
				}

				boolean canOutputToNodalAttribute = info.getOutputLevels().contains("nodeLevel");
				if (!canOutputToNodalAttribute) {
					continue;
				}

				// Now check if the measure outputs to the nodeset.
				boolean found = false;

				// Filter the measures further depending on type
				if (info.isOneMode() || info.isTwoMode()) {
					// The graph list holds only the current graph on each pass, so each
					// output-nodeset check sees just that graph.
					List<Graph> nmodeGraphs = new ArrayList<>();
					for (Graph g : graphs) {
						nmodeGraphs.clear();
						nmodeGraphs.add(g);
						if (info.isOneMode()) {
							// One-mode
							//
							if (g.isSquare()) {
								Nodeset nodeNodeset = OraMeasure.computeOutputNodeset(info, nmodeGraphs);
								// This is an identity comparison, so the computed nodeset must be
								// the same Nodeset instance.
								if (nodeNodeset == nodeset) {
									found = true;
									break;
								}
							}
						} else if (info.isTwoMode() && !g.isSquare()) {
							// Two-mode
							//
							Nodeset nodeNodeset = OraMeasure.computeOutputNodeset(info, nmodeGraphs);
							if (nodeNodeset == nodeset) {
								found = true;
								break;
							}
						}
					}
					if (found) nodalAttrMeasures.add(info);

				}
				if (info.isMultiMode()) {
					// Multi-mode
					//
					Nodeset nodeNodeset = OraMeasure.computeOutputNodeset(info, graphs);
					if (nodeNodeset == nodeset) {
						nodalAttrMeasures.add(info);
					}
				}
			}
			populateMeasures(nodalAttrMeasures);
		}

		public boolean isMetaMatrixMeasures() {
			return computeOnMetaMatrix.isSelected();
		}

		/**
		 * Sorts the caller's list in place by toString, using case-sensitive String order. Sorting
		 * in the selector is turned off so this order is kept, and every measure starts unchecked.
		 */
		private void populateMeasures(List<OraMeasure> measures) {
			ItemSelector.Parameters parameters = new ItemSelector.Parameters();
			parameters.sortItems = false;
			parameters.useScrollPane = false;
			parameters.defaultSelectionValue = false;

			Collections.sort(
                    measures, new Comparator<OraMeasure>() {
                        @Override
                        public int compare(OraMeasure o1, OraMeasure o2) {
                            return o1.toString().compareTo(o2.toString());
                        }
                    });

			measureSelector.initialize(parameters, measures);
		}
	}
}
