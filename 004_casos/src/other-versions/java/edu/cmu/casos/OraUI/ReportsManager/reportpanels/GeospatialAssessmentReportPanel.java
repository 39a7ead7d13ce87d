/*
 * Builds a report wizard panel where the user picks a Location node class, where distances between
 * locations come from, which networks to analyze, how many top links to list, and whether to group
 * nearby locations. Choosing a node class refreshes the network list, the distance-network choices
 * and the distance statistics. Changing the distance source or the distance network refreshes only
 * the statistics, through a change listener. Statistics come either from pairwise distances
 * computed over the nodes' coordinates or from the link values of a chosen location-to-location
 * network. Public getters expose each selection, and validateUserInput only checks that a node
 * class is chosen.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.GraphSelectorComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.gis.statistics.LocationClusteringAlgorithm;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import softhema.system.toolkits.ToolkitString;

public class GeospatialAssessmentReportPanel extends AbstractReportPanel implements ActionListener {

	/**
	 * Holds only the Location-type nodesets of the current meta-network; it is refilled in
	 * onMetaMatrixSelection.
	 */
	private JComboBox nodesetSelector;
	private LocationDistancesControl locationDistancesControl;
	private GraphSelectorComponent graphSelector;
	private LabeledSpinnerComponent numberTopEdgesSpinner;
	private JRadioButton noLocationGroupingButton;
	private JRadioButton locationGroupingButton;
	private JSpinner locationGroupingSpinner;
	private ButtonLabeledComponent<JRadioButton, JSpinner> locationGroupingControl;
	private StatsControl distanceStatsControl;

	private JCheckBox returnLocationNetwork;

	/**
	 * Constructor
	 *
	 * @param mainPanel
	 * @param generateReportsDialog
	 */
	public GeospatialAssessmentReportPanel(OldWizardMainPanel mainPanel, GenerateReportsDialog generateReportsDialog) {
		super(mainPanel, generateReportsDialog);
		// createControls must run before layoutControls, because layout adds the fields that
		// createControls builds; reversing the two would add null components.
		createControls();
		layoutControls();
	}

	private void createControls() {
		nodesetSelector = new JComboBox();
		// The refresh order matters: the graph list, then the distance choices, then the
		// statistics, since populateDistanceStatistics reads the distance-source state that
		// populate has just reset.
		nodesetSelector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				populateGraphSelector();
				// locationDistancesControl is assigned after this listener is registered; that
				// works because the listener only runs later, when the selection changes.
				locationDistancesControl.populate(getLocationNodeset());
				populateDistanceStatistics();
			}
		});
		locationDistancesControl = new LocationDistancesControl();
		locationDistancesControl.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				populateDistanceStatistics();
			}
		});

		graphSelector = new GraphSelectorComponent();
		numberTopEdgesSpinner = new LabeledSpinnerComponent("Number of links to list:");
		// Defaults to 10 links, allowed from 1 to 10000 in steps of 1.
		numberTopEdgesSpinner.setModel(new SpinnerNumberModel(10, 1, 10000, 1));

		noLocationGroupingButton = new JRadioButton("Do not group locations", true);
		locationGroupingButton = new JRadioButton("Group locations within this many miles: ");
		// Float model with a default of 1 mile, a range of 0 to 100000 and steps of 1;
		// getGroupLocationDistance parses its value back to a float.
		locationGroupingSpinner = new JSpinner(new SpinnerNumberModel(1f, 0f, 100000f, 1f));
		locationGroupingControl = new ButtonLabeledComponent<JRadioButton, JSpinner>(locationGroupingButton, locationGroupingSpinner);
		// Makes the two grouping choices exclusive; "Do not group locations" starts selected.
		ButtonGroup bg = new ButtonGroup();
		bg.add(noLocationGroupingButton);
		bg.add(locationGroupingButton);
		distanceStatsControl = new StatsControl();

		returnLocationNetwork = new JCheckBox("<html>Add a meta-network with calculated networks", true);
	}

	private final String INSTRUCTIONS =
			"<html>Select location networks to analyze:";

	private void layoutControls() {
		JLabel instructionsLabel = WindowUtils.alignLeft(INSTRUCTIONS);
		Box contentBox = new Box(BoxLayout.Y_AXIS);
		contentBox.add(instructionsLabel);
		contentBox.add(Box.createVerticalStrut(15));
		contentBox.add(WindowUtils.alignLeft("<html>Select the location node class:"));
		contentBox.add(WindowUtils.alignLeft(nodesetSelector));
		contentBox.add(Box.createVerticalStrut(10));
		contentBox.add(WindowUtils.alignLeft("<html>Choose how to determine distances between locations:"));
		contentBox.add(Box.createVerticalStrut(3));
		locationDistancesControl.setBorder(new EmptyBorder(0, 20, 0, 0));
		contentBox.add(WindowUtils.alignLeft(locationDistancesControl));
		contentBox.add(Box.createVerticalStrut(15));
		contentBox.add(WindowUtils.alignLeft("<html>Select the location networks to analyze:"));
		contentBox.add(Box.createVerticalStrut(3));
		contentBox.add(WindowUtils.alignLeft(graphSelector));
		contentBox.add(Box.createVerticalStrut(15));
		contentBox.add(WindowUtils.alignLeft(numberTopEdgesSpinner));
		contentBox.add(Box.createVerticalStrut(15));

		contentBox.add(WindowUtils.alignLeft("<html>Select how to group location nodes:"));
		Box groupingBox = Box.createVerticalBox();
		groupingBox.add(WindowUtils.alignLeft(noLocationGroupingButton));
		groupingBox.add(Box.createVerticalStrut(5));
		groupingBox.add(WindowUtils.alignLeft(locationGroupingControl));
		distanceStatsControl.setBorder(new EmptyBorder(10, 30, 0, 0));
		// The statistics sit inside the grouping box, under the grouping radio buttons, and are
		// hidden or shown by populateDistanceStatistics.
		groupingBox.add(WindowUtils.wrapLeft(distanceStatsControl));
		groupingBox.setBorder(new EmptyBorder(10, 20, 0, 0));
		contentBox.add(WindowUtils.alignLeft(groupingBox));

		contentBox.add(Box.createVerticalStrut(15));
		contentBox.add(WindowUtils.alignLeft(returnLocationNetwork));

		JPanel binnedPanel = new JPanel();
		binnedPanel.setLayout(new BorderLayout());
		// Placing the column at NORTH keeps it at its preferred height at the top instead of
		// stretching it over the panel.
		binnedPanel.add(contentBox, BorderLayout.NORTH);

		getContentPanel().add(WindowUtils.alignLeft(binnedPanel), BorderLayout.CENTER);
	}

	/**
	 * Called when a new MetaMatrix file is selected
	 */
	@Override
	public void onMetaMatrixSelection() {
		final edu.cmu.casos.metamatrix.MetaMatrix mm = getGenerateReportsDialog().getReportMetaMatrix();
		// With no meta-network the combo and controls keep their previous contents.
		if (mm == null) {
			return;
		}

		// first populate the nodeset combo
		nodesetSelector.removeAllItems();
		for (Nodeset ns : mm.getNodesets()) {
			// The nodeset type is matched case-insensitively against the Location type name.
			if (ns.getType().equalsIgnoreCase(OrganizationFactory.NodesetType.Location.toString())) {
				nodesetSelector.addItem(ns);
			}
		}
		// Resets the distance source to computed coordinates and empties the distance-network
		// combo before any nodeset is chosen.
		locationDistancesControl.clear();
		if (nodesetSelector.getItemCount() > 0) {
			// setSelectedIndex fires the combo's action listener, which refreshes the graphs,
			// distance choices and statistics for the first Location nodeset.
			nodesetSelector.setSelectedIndex(0);
		}
	}

	// get currently selected location nodeset
	public Nodeset getLocationNodeset() {
		return (Nodeset)nodesetSelector.getSelectedItem();
	}

	// check if location nodes have lat/long attribs
	private boolean isLatitudeLongitudeNodeset() {
		// Returns true as soon as one node has a location, e.g. three nodes where only the third
		// has coordinates gives true; it returns false for a null nodeset or when no node has one.
		final Nodeset nodeset = getLocationNodeset();
		if (nodeset == null) {
			return false;
		}
		final List<OrgNode> locs = nodeset.getNodeList();
		for (OrgNode node : locs) {
			if (null != GeometryUtilities.getOrgNodeLocation(node)) {
				return true;
			}
		}
		return false;
	}

	private void populateDistanceStatistics() {
		// Grouping and statistics are first re-enabled, then disabled and hidden only in computed
		// mode when no node has coordinates, so switching to network mode always brings them back.
		locationGroupingButton.setEnabled(true);
		distanceStatsControl.setVisible(true);
		if (locationDistancesControl.isComputeLocationDistances()) {
			final boolean isLatLong = isLatitudeLongitudeNodeset();
			locationGroupingButton.setEnabled(isLatLong);
			distanceStatsControl.setVisible(isLatLong);
			if (isLatLong) {
				updateDistanceStatistics(getLocationNodeset());
			}
		} else {
			// Network mode takes the statistics from the selected distance network's link values.
			updateDistanceStatistics(locationDistancesControl.getLocationDistancesGraph());
		}
	}

	/**
	 * Returns true if we are doing location grouping
	 * @return
	 */
	public boolean isGroupLocations() {
		return locationGroupingButton.isSelected();
	}


	/**
	 * Find the graphs linking the place nodeset
	 */
	private void populateGraphSelector() {
		final Nodeset locationNodeset = getLocationNodeset();
		List<Graph> graphs = new ArrayList<Graph>();
		if (locationNodeset != null) {
			final edu.cmu.casos.metamatrix.MetaMatrix mm = locationNodeset.getMetaMatrix();
			for (Graph g : mm.getGraphList()) {
				// Keeps graphs that have the chosen location nodeset at either end, compared by
				// reference.
				if (g.getSourceNodeClass() == locationNodeset || g.getTargetNodeClass() == locationNodeset) {
					if (g.getSourceNodeClass().getType() != g.getTargetNodeClass().getType()) {
						graphs.add(g);
					}
				}
			}
		}
		graphSelector.initialize(graphs);
	}

	private void updateDistanceStatistics(Nodeset locationNodeset) {
		// Only the upper triangle, j greater than i, is read, one entry per pair: three locations
		// give the pairs (0,1), (0,2) and (1,2), so at most three values. Entries that are not
		// above zero are skipped.
		float[][] distances = LocationClusteringAlgorithm.distanceNetwork(locationNodeset);
		final int num = distances.length;
		Measures.RunningStatistics stats = new Measures.RunningStatistics();
		for (int i = 0; i < num; i++) {
			for (int j = i+1; j < num; j++) {
				if (distances[i][j] > 0) {
					stats.add(distances[i][j]);
				}
			}
		}
		distanceStatsControl.update(stats);
		// The label text changes length, so the layout is recomputed and redrawn.
		revalidate();
		repaint();
	}

	private void updateDistanceStatistics(Graph graph) {
		Measures.RunningStatistics stats = new Measures.RunningStatistics();
		// Every link value is counted, including zeros, unlike the computed matrix, which skips
		// them.
		for (Edge edge : graph.getLinks()) {
			stats.add(edge.getValue());
		}
		distanceStatsControl.update(stats);
		revalidate();
		repaint();
	}

	/**
	 * Returns list of selected graphs
	 * @return
	 */
	public List<Graph> getSelectedGraphs() {
		return graphSelector.getSelectedGraphs();
	}

	/**
	 * Returns true to add a meta-network with the calculated networks
	 * @return
	 */
	public boolean isReturnLocationNetwork() {
		return returnLocationNetwork.isSelected();
	}

	/**
	 * Returns the distance radius in miles to group locations within
	 * @return
	 */
	public float getGroupLocationDistance() {
		// The spinner model was built with float arguments, so its value is turned into a string
		// and parsed back as a float.
		return Float.parseFloat(locationGroupingControl.getComponent().getModel().getValue().toString());
	}

	/**
	 * Returns the number of top links the user requested
	 * @return
	 */
	public int getNumberOfTopLinks() {
		return numberTopEdgesSpinner.getValue();
	}

	/**
	 * Two exclusive distance sources: computed from coordinates, or taken from a network linking
	 * the location class to itself. Clicking either radio button or changing the network combo
	 * notifies the listeners.
	 */
	private class LocationDistancesControl extends Box {
		private JRadioButton computeLocationDistancesButton =
			new JRadioButton("Compute distances from Latitude/Longitude node attributes", true);
		private ButtonLabeledComponent<JRadioButton, JComboBox> locationGraphControl;

		public LocationDistancesControl() {
			super(BoxLayout.Y_AXIS);

			// The network option starts unselected; the computed option is the default.
			locationGraphControl =
				new ButtonLabeledComponent<JRadioButton, JComboBox>(new JRadioButton("Get distances from network:", false), new JComboBox());

			add(WindowUtils.alignLeft(computeLocationDistancesButton));
			add(Box.createVerticalStrut(3));
			add(WindowUtils.alignLeft(locationGraphControl));

			ButtonGroup bg = new ButtonGroup();
			bg.add(computeLocationDistancesButton);
			bg.add(locationGraphControl.getButton());

			computeLocationDistancesButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					fireChangeEvent();
				}
			});
			locationGraphControl.getButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					fireChangeEvent();
				}
			});
			locationGraphControl.getComponent().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					fireChangeEvent();
				}
			});
		}

		/** notified when the distance source or distance network changes */
		private final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

		public void addChangeListener(ChangeListener cl) {
			changeListeners.add(cl);
		}

		/**
		 * populate the location distances panel with graphs that link location nodeset
		 * @param locationNodeset
		 */
		public void populate(Nodeset locationNodeset) {
			// clear runs first, so after populate the computed option is always selected, even
			// when networks exist.
			clear();
			if (locationNodeset != null) {
				final edu.cmu.casos.metamatrix.MetaMatrix mm = locationNodeset.getContainer();
				// Only graphs whose source and target are both the location class count as
				// distance networks; with none, the network option is disabled.
				final List<Graph> graphs = mm.getGraphs(locationNodeset, locationNodeset);
				locationGraphControl.setEnabled(!graphs.isEmpty());
				if (graphs.isEmpty()) {
					computeLocationDistancesButton.setSelected(true);
				}
				locationGraphControl.getComponent().removeAllItems();
				for (Graph graph : graphs) {
					locationGraphControl.getComponent().addItem(graph);
				}
			}
		}

		public void clear() {
			computeLocationDistancesButton.setSelected(true);
			locationGraphControl.getComponent().removeAllItems();
		}

		public boolean isComputeLocationDistances() {
			return computeLocationDistancesButton.isSelected();
		}

		public Graph getLocationDistancesGraph() {
			return (Graph)locationGraphControl.getComponent().getSelectedItem();
		}

		/**
		 * Each listener is called synchronously, in registration order, on the event thread that
		 * fired the click.
		 */
		private void fireChangeEvent() {
			ChangeEvent e = new ChangeEvent(this);
			for (ChangeListener cl : changeListeners) {
				cl.stateChanged(e);
			}
		}
	}

	private class StatsControl extends Box {
		JLabel statsLabel = new JLabel();
		public StatsControl() {
			super(BoxLayout.Y_AXIS);
			add(WindowUtils.alignLeft("<html>Statistics on the distances (miles) between locations:"));
			add(Box.createVerticalStrut(5));
			add(WindowUtils.alignLeft(statsLabel));
		}

		public void update(Measures.RunningStatistics stats) {
			String label = "";
			// If any getter or format call throws, the exception is swallowed and the label is set
			// to empty text, so the old statistics are cleared rather than kept.
			try {
				label += "<html>Min: " + ToolkitString.format(stats.getMin(), 5, 2)
				+ ", Max: " + ToolkitString.format(stats.getMax(), 5, 2)
				+ ", Mean: " + ToolkitString.format(stats.getAverage(), 5, 2)
				+ ", Stddev: " + ToolkitString.format(stats.getStandardDev(), 5, 2);
			} catch (Exception e) {};
			statsLabel.setText(label);
		}
	}

	/**
	 * Validate the user selection.
	 */
	@Override
	protected boolean validateUserInput() {
		final Nodeset locationNodeset = getLocationNodeset();
		// Only the node class is checked; the networks and the distance source are not validated
		// here.
		if (null == locationNodeset) {
			showMessageDialog("No Location Node Class", "<html>Please select a Location node class.");
			return false;
		}
		return true;
	}

	/**
	 * Returns true if distances come from a selected network instead of latitude/longitude attributes
	 * @return
	 */
	public boolean isUseLocationDistanceGraph() {
		return !locationDistancesControl.isComputeLocationDistances();
	}

	/**
	 * Returns the graph providing distance between location nodes.
	 * @return
	 */
	public Graph getLocationDistanceGraph() {
		return locationDistancesControl.getLocationDistancesGraph();
	}

}
