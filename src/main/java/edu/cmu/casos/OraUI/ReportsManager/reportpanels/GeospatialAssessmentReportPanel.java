package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.GraphSelectorComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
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

/**
 * Panel shown when the user selects a report option to generate a text-based report for location-related metrics.  
 *
 */
public class GeospatialAssessmentReportPanel extends AbstractReportPanel implements ActionListener {

	/** Control for selecting the location nodeset. */
	private JComboBox nodesetSelector;

	/** Stores the control which allows the user to either calculate the location distances, or select a network containing these values. */ 
	private LocationDistancesControl locationDistancesControl;

	/** Stores the control for selecting the graphs to use as the networks for location-based analysis. */
	private GraphSelectorComponent graphSelector;

	/** Allows the user to pick the number of network edges to include in the report. */
	private LabeledSpinnerComponent numberTopEdgesSpinner;
	
	/** Enables the option where location analysis is not applied. */
	private JRadioButton noLocationGroupingButton;

	/** Enables the option where location analysis includes grouping based on a distance threshold. */
	private JRadioButton locationGroupingButton;

	/** Control for selecting the location distance threshold to use when performing location analysis. */
	private JSpinner locationGroupingSpinner;
	
	/** Stores the button and spinner used to determine the distance threshold for location grouping. */
	private ButtonLabeledComponent<JRadioButton, JSpinner> locationGroupingControl;

	/** Stores stats on the calculated distances between location nodes. */
	private StatsControl distanceStatsControl;
	
	/** Indicates if the calculated location networks should be added as a new networklevel to the loaded metnet. */
	private JCheckBox returnLocationNetwork;
	
	/** The main instruction of this panel. */
	private final String INSTRUCTIONS = "<html>Select location networks to analyze:";

	/**
	 * Creates an instance of the Location Assessment Report Options Panel
	 * 
	 * @param wizardMainPanel the wizard panel this options panel belongs to
	 * @param parentWindow the window that is the parent to the Reports Option Dialog
	 */
	public GeospatialAssessmentReportPanel(OldWizardMainPanel wizardMainPanel, GenerateReportsDialog parentWindow) {
		super(wizardMainPanel, parentWindow);

		// create the UI components
		createControls();

		// layout the changes
		layoutControls();
	}

	/**
	 * Listeners are attached here before any items exist, so the population done later in
	 * updatePanel fires them.
	 */
	private void createControls()
	{
		// create the nodeset selector and detect when the selection changes
		nodesetSelector = new JComboBox();
		// When the location nodeset changes, the candidate networks, distance sources and
		// statistics are all rebuilt for it. This listener reads locationDistancesControl, which
		// is only assigned a few lines below; it works because no item is added to the combo box
		// before the constructor finishes.
		nodesetSelector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				populateGraphSelector();
				// populate runs before populateDistanceStatistics so the statistics read the new
				// nodeset's distance source and not the previous one.
				locationDistancesControl.populate(getLocationNodeset());
				populateDistanceStatistics();
			}
		});

		// create the control which allows the user to either have the distances computed from lat/lon values,
		// or to get these from a network
		locationDistancesControl = new LocationDistancesControl();
		locationDistancesControl.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {			
				populateDistanceStatistics();
			}
		});
		
		// create the graph selector
		graphSelector = new GraphSelectorComponent();

		// allow setting the # of edges to show in the final report
		numberTopEdgesSpinner = new LabeledSpinnerComponent("Number of links to list:");
		// Defaults to 10 links, allowing 1 to 10000 in steps of 1.
		numberTopEdgesSpinner.setModel(new SpinnerNumberModel(10, 1, 10000, 1));

		// create the buttons and spinners for location-based grouping
		noLocationGroupingButton = new JRadioButton("Do not group locations", true);
		locationGroupingButton = new JRadioButton("Group locations within this many miles: ");
		// The grouping threshold starts at 1.0 mile and ranges from 0.0 to 100000.0 in whole-mile
		// steps; 0.0 is allowed.
		locationGroupingSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 100000.0, 1.0));
		locationGroupingControl = new ButtonLabeledComponent<JRadioButton, JSpinner>(locationGroupingButton, locationGroupingSpinner);

		// group the buttons
		ButtonGroup locationGroupingButtons = new ButtonGroup();
		// Putting both buttons in one group makes "no grouping" and "group within N miles"
		// mutually exclusive, and "no grouping" starts selected.
		locationGroupingButtons.add(noLocationGroupingButton);
		locationGroupingButtons.add(locationGroupingButton);

		// create the stats control
		distanceStatsControl = new StatsControl();
		
		// create the check-box for returning the location metanetwork
		returnLocationNetwork = new JCheckBox("<html>Add a meta-network with calculated networks", true);
	}
	
	/**
	 * Layout the controls.
	 */
	private void layoutControls()
	{
		// create the container for all the controls
		Box controlBox = new Box(BoxLayout.Y_AXIS);

		//first line: the instructions
		controlBox.add(WindowUtils.alignLeft(INSTRUCTIONS));
		controlBox.add(Box.createVerticalStrut(15));
		
		// line to select the nodeset to analyze
		controlBox.add(WindowUtils.alignLeft("<html>Select the location nodeset:"));
		controlBox.add(WindowUtils.alignLeft(nodesetSelector));
		controlBox.add(Box.createVerticalStrut(10));

		// line to select how to get the distances between the location nodes
		controlBox.add(WindowUtils.alignLeft("<html>Choose how to determine distances between locations:"));
		controlBox.add(Box.createVerticalStrut(3));
		locationDistancesControl.setBorder(new EmptyBorder(0, 20, 0, 0));
		controlBox.add(WindowUtils.alignLeft(locationDistancesControl));
		controlBox.add(Box.createVerticalStrut(15));
				
		// line to select the incident bi-modal graphs
		controlBox.add(WindowUtils.alignLeft("<html>Select the location networks to analyze:"));
		controlBox.add(Box.createVerticalStrut(3));
		controlBox.add(WindowUtils.alignLeft(graphSelector));
		controlBox.add(Box.createVerticalStrut(15));
		
		// line to set the number of top links to list
		controlBox.add(WindowUtils.alignLeft(numberTopEdgesSpinner));
		controlBox.add(Box.createVerticalStrut(15));
		
		// group of controls for location-based grouping
		controlBox.add(WindowUtils.alignLeft("<html>Select how to group location nodes:"));
		
		Box groupLocationsBox = Box.createVerticalBox();
		groupLocationsBox.add(WindowUtils.alignLeft(noLocationGroupingButton));
		groupLocationsBox.add(Box.createVerticalStrut(5));
		groupLocationsBox.add(WindowUtils.alignLeft(locationGroupingControl));
		distanceStatsControl.setBorder(new EmptyBorder(10, 30, 0, 0));
		groupLocationsBox.add(WindowUtils.wrapLeft(distanceStatsControl));
		groupLocationsBox.setBorder(new EmptyBorder(10, 20, 0, 0));
		
		controlBox.add(WindowUtils.alignLeft(groupLocationsBox));
		controlBox.add(Box.createVerticalStrut(15));

		// line to add the returned location network
		controlBox.add(WindowUtils.alignLeft(returnLocationNetwork));
				
		// add the data panel
		JPanel locationPanel = new JPanel();
		locationPanel.setLayout(new BorderLayout());
		locationPanel.add(controlBox, BorderLayout.NORTH);

		// add to the dialog's panel
		getContentPanel().add(WindowUtils.alignLeft(locationPanel), BorderLayout.CENTER);
	}

	/**
	 * Runs each time the panel is shown. The combo box is refilled from scratch, and only nodesets
	 * whose type matches Location, ignoring case, are offered.
	 */
	@Override
	public void updatePanel() {
		// make sure the nodesets have been retrieved
		super.updatePanel();
		
		// populate the location-nodesets UI component. Select the first of them
		nodesetSelector.removeAllItems();
		// Each addItem can fire the combo box listener, so the dependent controls may be rebuilt
		// several times while the list fills.
		for (Nodeset nodeset : getNodesetsToAnalyze())
		{
			if (nodeset.getType().equalsIgnoreCase(OrganizationFactory.NodesetType.Location.toString()))
				nodesetSelector.addItem(nodeset);
		}
		
		// make sure the lat/long controls are reset (i.e. the user didn't have disabled 
		// the lat/long mode in a previous time that she clicked this tool)
		locationDistancesControl.clear();
		
		// at least one of them exists
		if (nodesetSelector.getItemCount() > 0)
			nodesetSelector.setSelectedIndex(0);
	}
	
	/**
	 * @return the location nodeset currently selected for analysis.
	 */
	public Nodeset getLocationNodeset()
	{
		// Returns null when no Location nodeset exists, and callers check for that.
		return (Nodeset)nodesetSelector.getSelectedItem();
	}

	/**
	 * @return true if the location nodeset has at least one node with latitude and longitude defined.
	 */
	private boolean isLatitudeLongitudeNodeset() {
		// A single node with a resolvable location is enough to treat the whole nodeset as having
		// coordinates.
		Nodeset nodeset = getLocationNodeset();
		// there's no nodeset selected - we'd need one
		if (nodeset == null)
			return false;
		
		// go through all nodes and check if one of them has Latitude and Longitude defined
		for (OrgNode node : nodeset.getNodeList())
			if (GeometryUtilities.getOrgNodeLocation(node) != null)
				return true;

		return false;
	}

	/**
	 * Makes the correct UI components visible, and calculates + displays the statistics
	 * for the location distances, i.e. for the nodeset / graph currently selected.
	 */
	private void populateDistanceStatistics() {

		// enable grouping by default
		locationGroupingButton.setEnabled(true);
		// Grouping and statistics are re-enabled first, so a state disabled for an earlier nodeset
		// without coordinates does not carry over.
		distanceStatsControl.setVisible(true);
		
		// In compute mode, grouping is available only when at least one node has a location. In
		// network mode, grouping stays enabled whatever the graph holds.
		if (locationDistancesControl.isComputeLocationDistances()) {
			// we'd use the lat/long property of the nodes to calculate distances between locations

			// first check if we have such nodes in this nodeset
			boolean isLatLongNodeset = isLatitudeLongitudeNodeset();

			// enable/disable split by distance feature
			locationGroupingButton.setEnabled(isLatLongNodeset);
			distanceStatsControl.setVisible(isLatLongNodeset);
			
			if (isLatLongNodeset)
				updateDistanceStatistics(getLocationNodeset());		
		}
		
		else {
			// we'd use the values in a graph; with none selected, no statistics are computed
			Graph distanceGraph = locationDistancesControl.getLocationDistancesGraph();
			if (distanceGraph != null)
				updateDistanceStatistics(distanceGraph);
		}
	}
	
	/**
	 * Iterates through the graphs and creates a list of bipartite graphs where one end is 
	 * the location nodeset selected.
	 */
	private void populateGraphSelector() {
		// Lists only graphs that have the selected nodeset on one side and nodesets of different
		// types on the two sides. For example, a Location-to-Agent graph is listed, but
		// Location-to-Location is not.
		Nodeset nodeset = getLocationNodeset();
		List<Graph> list = new ArrayList<Graph>();
		if (nodeset != null) {
			for (Graph graph : nodeset.getMetaMatrix().getGraphList()) {
				// Comparison is by reference, so the graph must use this exact Nodeset instance as
				// its source or target class.
				if (graph.getSourceNodeClass()!=nodeset && graph.getTargetNodeClass()!=nodeset)
					continue;
				// is it bipartite and it touches the nodeset selected
				if (!graph.getSourceNodeClass().getType().equals(graph.getTargetNodeClass().getType()))
					list.add(graph);
			}
		}
		graphSelector.initialize(list);
	}

	/**
	 * Calculates the distance between every node in the selected nodeset, and calculates and displays
	 * pertinent statistics.
	 * 
	 * @param nodeset whose nodes have Lat/Lon attributes that can be used for measuring Distances 
	 */
	private void updateDistanceStatistics(Nodeset nodeset)
	{
		// The pairwise distance matrix is computed only for fewer than 500 nodes. At 500 or more,
		// the label keeps whatever text it showed before.
		if (nodeset.size() < 500) {
			float [][] distances = LocationClusteringAlgorithm.distanceNetwork(nodeset);
			int targetNodeCount = distances.length;

			// gather the stats on distances
			Measures.RunningStatistics distanceStats = new Measures.RunningStatistics();

			// Only the upper triangle (j > i) is read, so each pair is counted once and the
			// diagonal is skipped.
			for (int i = 0; i < targetNodeCount; i++) {
				for (int j = i+1; j < targetNodeCount; j++) {
					// Zero distances are left out of the statistics, including pairs of nodes at
					// the same coordinates.
					if (distances[i][j] > 0)
						distanceStats.add(distances[i][j]);
				}
			}

			// populate the UI
			distanceStatsControl.update(distanceStats);
		}
		// Revalidation is needed because the statistics label text, and so its size, may have
		// changed.
		revalidate();
		repaint();
		
	}

	/**
	 * Calculates and displays statistics on the edge values of the given graph.
	 * 
	 * @param graph with edge values representing the distance between location nodes
	 */
	private void updateDistanceStatistics(Graph graph)
	{
		// gather the stats on distances
		Measures.RunningStatistics distanceStats = new Measures.RunningStatistics();
		// Every link value is treated as a distance, with no filtering; unlike the lat/lon path,
		// zero values are included.
		for (Edge e : graph.getLinks()) 
			distanceStats.add(e.getValue());

		// update the UI
		distanceStatsControl.update(distanceStats);
		revalidate();
		repaint();
	}

	/**
	 * @return the list of graphs that were selected for analysis.
	 */
	public List<Graph> getSelectedGraphs()
	{
		return graphSelector.getSelectedGraphs();
	}
	
	/**
	 * @return true if the geographical nodes should be grouped by the distance threshold specified.
	 */
	public boolean isGroupLocations()
	{
		return locationGroupingButton.isSelected();
	}
	
	/**
	 * @return the threshold distance (in miles) set for grouping Location nodes.
	 */
	public float getGroupLocationDistance()
	{
		// The spinner model value is a Number; it goes through its string form so that any Number
		// subtype converts to float.
		return Float.parseFloat(locationGroupingControl.getComponent().getModel().getValue().toString());
	}

	/**
	 * @return true if the location networks should be added a a new networklevel to the loaded metanetwork.
	 */
	public boolean isReturnLocationNetwork() {
		return returnLocationNetwork.isSelected();
	}
	
	/**
	 * @return the number of top links that should be listed.
	 */
	public int getNumberOfTopLinks()
	{
		// The value always lies within the 1 to 10000 range set by the spinner model.
		return numberTopEdgesSpinner.getValue();
	}

	/**
	 * @return true if the location distances aren't calculated, but taken from a particular graph.
	 */
	public boolean isUseLocationDistanceGraph() {
		return !locationDistancesControl.isComputeLocationDistances();
	}

	/**
	 * @return the graph containing the distances between the location nodes (used
	 * if {@link #isUseLocationDistanceGraph()} is true).
	 */
	public Graph getLocationDistanceGraph() {
		return locationDistancesControl.getLocationDistancesGraph();
	}
	

	/**
	 * Only the nodeset is checked; an empty graph selection, or no distance graph in network mode,
	 * passes this check.
	 */
	@Override
	protected boolean validateUserInput() {
		boolean isValid = true;
		// make sure a nodeset is selected
		if (getLocationNodeset() == null) {
			showMessageDialog("No Location Nodeset", "<html>Please select a Location nodeset.");
			isValid = false;
		}		
		
		return isValid;
	}

	/**
	 * Our repor option UI will stored info on how to find/calculate the nodes on a logical user choice.
	 * To wit, we want the user to be able to select a graph that represents the distances between the
	 * location nodes, or to let the distances be calculated on the fly, using a distance operation and
	 * Latitude + Longitude.
	 */
	private class LocationDistancesControl extends Box {
		
		/** Indicates that the user wants the distances computed on the fly. */
		private JRadioButton computeLocationDistancesButton;
		
		/** Indicates that the user wants the distances obtained from an existing graph. */ 
		private ButtonLabeledComponent<JRadioButton, JComboBox> locationGraphControl;
		
		/** All the listeners registered with this. */
		private final List<ChangeListener> changeListeners;
		
		/**
		 * The two distance sources are mutually exclusive radio buttons. Any change to either
		 * button, or to the graph choice, notifies the listeners added with addChangeListener.
		 */
		public LocationDistancesControl() {
			super(BoxLayout.Y_AXIS);

			// create the listeners array
			changeListeners = new ArrayList<ChangeListener>();
			
			// create the radio buttons
			computeLocationDistancesButton = new JRadioButton("Compute distances from Latitude/Longitude node attributes", true);
			// The network option starts unselected, and populate disables it when the nodeset has
			// no graph to itself.
			locationGraphControl = new ButtonLabeledComponent<JRadioButton, JComboBox>(new JRadioButton("Get distances from network:", false), new JComboBox());
			
			// layout the components
			add(WindowUtils.alignLeft(computeLocationDistancesButton));
			add(Box.createVerticalStrut(3));
			add(WindowUtils.alignLeft(locationGraphControl));
			
			// group the buttons
			ButtonGroup locationDistancesButtons = new ButtonGroup();
			locationDistancesButtons.add(computeLocationDistancesButton);
			locationDistancesButtons.add(locationGraphControl.getButton());
			
			// fire the event when tthe users selects the calc button
			computeLocationDistancesButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fireChangeEvent();
				}				
			});

			// fire the event when the users selects the get locations from graph button
			locationGraphControl.getButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fireChangeEvent();
				}				
			});

			// also fire when the graph selection changes
			locationGraphControl.getComponent().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fireChangeEvent();
				}				
			});
		}
		
		/**
		 * Adds a listeners that will receive changes.
		 */
		public void addChangeListener(ChangeListener listener) {
			changeListeners.add(listener);
		}
		
		/**
		 * Populates the graph selection component with the graphs from the given nodeset to itself.
		 * 
		 * @param nodeset
		 */
		public void populate(Nodeset nodeset) {
			// Resetting first selects compute mode, so a network choice never survives a change of
			// nodeset.
			clear();
			
			if (nodeset != null) {
				// search for the graphs attached to the nodeset
				List<Graph> graphs = nodeset.getContainer().getIncidentGraphs(nodeset, nodeset);
				
				// enable the graph selection option if there is a network here
				locationGraphControl.setEnabled(!graphs.isEmpty());
				// This is re-selected after clear already did so, which keeps compute mode
				// whenever the network option is disabled.
				if (graphs.isEmpty())
					computeLocationDistancesButton.setSelected(true);
				
				// populate the selection component
				locationGraphControl.getComponent().removeAllItems();
				
				// go through the graphs and add them to the UI
				for (Graph g : graphs)					
					locationGraphControl.getComponent().addItem(g);
			}
		}
		
		/**
		 * Resets the control to its initial state.
		 */
		public void clear() {
			computeLocationDistancesButton.setSelected(true);
			locationGraphControl.getComponent().removeAllItems();
		}
		
		/**
		 * @return true if the user wants to compute the distances from lat/lon of location nodes.
		 */
		public boolean isComputeLocationDistances() {
			return computeLocationDistancesButton.isSelected();
		}
		
		/**
		 * @return the graph to use to obtain the distances between the location nodes, if
		 * {@link #isComputeLocationDistances()} is false.
		 */
		public Graph getLocationDistancesGraph()
		{
			// Returns null when the combo box is empty.
			return (Graph)locationGraphControl.getComponent().getSelectedItem();
		}
		
		/**
		 * Fires the event to all the registered listeners.
		 */
		private void fireChangeEvent() {
			ChangeEvent event = new ChangeEvent(this);
			// Listeners are called synchronously, in the order they were added.
			for (ChangeListener l : changeListeners)
				l.stateChanged(event);
		}
	}
	
	/**
	 * Displays the location statistics, and allows the user to
	 * choose if they want to group locations.
	 */
	private class StatsControl extends Box {
		
		/** Stores the stats numbers. */
		JLabel statsLabel;
		
		public StatsControl() {
			super(BoxLayout.Y_AXIS);

			statsLabel = new JLabel();
			
			add(WindowUtils.alignLeft("<html>Statistics on the distances (miles) between locations:"));
			add(Box.createVerticalStrut(5));
			add(WindowUtils.alignLeft(statsLabel));
		}
		
		/**
		 * Updates the statistics label with the given values.
		 */
		public void update(Measures.RunningStatistics stats)
		{
			// If any statistic throws, for example when nothing was added, the label is cleared
			// instead of showing partial or stale values.
			String text = "";
			try {
				text += "<html>Min: " + ToolkitString.format(stats.getMin(), 5, 2) + 
						", Max: " + ToolkitString.format(stats.getMax(), 5, 2) + 
						", Mean: " + ToolkitString.format(stats.getAverage(), 5, 2) + 
						", Stddev: " + ToolkitString.format(stats.getStandardDev(), 5, 2);
			}
			catch (Exception e) {
				// nothing to do
			}				
			statsLabel.setText(text);
		}
	}

	// required by ActionListener; this panel does not react to actions itself
	@Override
	public void actionPerformed(ActionEvent e) {
	}

}
