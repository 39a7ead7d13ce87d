/*
 * Builds a report-wizard page for analysing location networks. The user picks a Location nodeset,
 * decides whether distances come from latitude/longitude attributes or from a location-to-location
 * network, and chooses which networks joining locations to other node types to analyse. Other
 * options set how many top links to list, whether to group nearby locations, and whether to add a
 * result meta-network. updatePanel refills the nodeset selector and selects its first entry; the
 * selector's listener then refreshes the network list, the distance options and the distance
 * statistics. The nested distances control sends change events that recompute the statistics, and
 * the public getters expose every choice once validation has found a Location nodeset.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gis.statistics.LocationClusteringAlgorithm;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.GraphSelectorComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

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
 * Every control is a field because the listeners wired in createControls and the public getters
 * below read the same components long after construction.
 */
public class GeospatialAssessmentReportPanel extends AbstractReportPanel implements ActionListener {
    /**
     * Holds only nodesets of the Location type, refilled by updatePanel; its selection drives
     * every other control on the page.
     */
    private JComboBox<Nodeset> nodesetSelector;
    /**
     * Switches between computed distances and a supplied distance network, and sends change events
     * that recompute the statistics.
     */
    private LocationDistancesControl locationDistancesControl;
    
    private GraphSelectorComponent graphSelector;
    private LabeledSpinnerComponent numberTopEdgesSpinner;
    private JRadioButton noLocationGroupingButton;
    private JRadioButton locationGroupingButton;
    private JSpinner locationGroupingSpinner;
    private ButtonLabeledComponent<JRadioButton, JSpinner> locationGroupingControl;

    /**
     * Shows min, max, mean and standard deviation of the distances; it is hidden when computed
     * distances have no latitude/longitude to work from.
     */
    private StatsControl distanceStatsControl;

    private JCheckBox returnLocationNetwork;


    private final String INSTRUCTIONS = "<html>Select location networks to analyze:";

    /**
     * layoutControls adds the fields that createControls builds, so the two calls must run in this
     * order.
     */
    public GeospatialAssessmentReportPanel(OldWizardMainPanel container, GenerateReportsDialog parent) {
        super(container, parent);

        createControls();

        layoutControls();
    }

    @Override
    public void release() {
        super.release();
        // Both selectors are emptied only once graphSelector exists.
        if (graphSelector != null) {
            ComboBoxUtils.reset(nodesetSelector);

            graphSelector.reset();
        }
    }

    private void createControls() {
        nodesetSelector = new JComboBox();
        // Fires on each selection change, including the setSelectedIndex(0) in updatePanel, and it
        // can also fire with a null selection while items are removed; every step in the listener
        // handles a null nodeset.
        nodesetSelector.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The order matters: the distances control is repopulated before the statistics
                // are recomputed, so the statistics read the new nodeset's distance networks.
                populateGraphSelector();
                locationDistancesControl.populate(getLocationNodeset());
                populateDistanceStatistics();
            }

        });

        locationDistancesControl = new LocationDistancesControl();
        // Changing the distance source or the chosen distance network only recomputes statistics;
        // the network list and grouping choice are left as they are.
        locationDistancesControl.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                populateDistanceStatistics();
            }
        });
        
        graphSelector = new GraphSelectorComponent();

        numberTopEdgesSpinner = new LabeledSpinnerComponent("Number of links to list:");
        // Starts at 10 links, allows 1 to 10000, and steps by 1.
        numberTopEdgesSpinner.setModel(new SpinnerNumberModel(10, 1, 10000, 1));

        //location grouping
        noLocationGroupingButton = new JRadioButton("Do not group locations", true);
        locationGroupingButton = new JRadioButton("Group locations within this many miles: ");
        // The model holds Double miles from 0 to 100000 in steps of 1.0; getGroupLocationDistance
        // reads it through locationGroupingControl.
        locationGroupingSpinner = new JSpinner(new SpinnerNumberModel(1.0d, 0.0d, 100000d, 1.0d));
        locationGroupingControl = new ButtonLabeledComponent(locationGroupingButton, locationGroupingSpinner);

        // Not grouping is the default, and the shared group keeps exactly one of the two options
        // selected.
        ButtonGroup group = new ButtonGroup();
        group.add(noLocationGroupingButton);
        group.add(locationGroupingButton);

        distanceStatsControl = new StatsControl();

        returnLocationNetwork = new JCheckBox("<html>Add a meta-network with calculated networks", true);
    }

    private void layoutControls() {
        WindowUtils.VerticalBoxPanel content = new WindowUtils.VerticalBoxPanel(); 

        content.alignLeft(INSTRUCTIONS);
        content.strut(15);

        content.alignLeft("<html>Select the location nodeset:");
        content.alignLeft(nodesetSelector);
        
        content.strut(10);
        
        // location distances
        content.alignLeft("<html>Choose how to determine distances between locations:");
        content.strut(3);
        content.alignLeft(20, locationDistancesControl);

        content.strut(15);
        content.alignLeft("<html>Select the location networks to analyze:");
        content.strut(3);
        content.alignLeft(graphSelector);

        content.strut(15);
        content.alignLeft(numberTopEdgesSpinner);

        //location grouping
        content.strut(15);
        content.alignLeft("<html>Select how to group location nodes:");
        WindowUtils.VerticalBoxPanel groupingPanel = new WindowUtils.VerticalBoxPanel();
        groupingPanel.alignLeft(noLocationGroupingButton);
        groupingPanel.strut(5);
        groupingPanel.alignLeft(locationGroupingControl);
        // The statistics sit inside the grouping panel, indented 30 pixels on the left within a
        // panel that is itself indented 20.
        distanceStatsControl.setBorder(new EmptyBorder(10, 30, 0, 0));
        groupingPanel.add(WindowUtils.wrapLeft(distanceStatsControl));
        groupingPanel.setBorder(new EmptyBorder(10, 20, 0, 0));
        content.alignLeft(groupingPanel);

        //return location network
        content.strut(15);
        content.alignLeft(returnLocationNetwork);

        // Placing the content at NORTH of a BorderLayout keeps rows at their preferred height
        // instead of stretching them over the page.
        JPanel container = new JPanel();
        container.setLayout(new BorderLayout());
        container.add(content, BorderLayout.NORTH);

        getContentPanel().add(WindowUtils.alignLeft(container), BorderLayout.CENTER);
    }

    @Override
    public void updatePanel() {
        super.updatePanel();

        // Emptied on each update, so nodesets no longer selected in the dialog drop out of the
        // list.
        nodesetSelector.removeAllItems();
        
        for (Nodeset nodeset : getNodesetsToAnalyze()) {
            // The nodeset type is matched case-insensitively against the Location type name.
            if (nodeset.getType().equalsIgnoreCase(NodesetType.Location.toString())) {
                nodesetSelector.addItem(nodeset);
            }
        }

        // Clearing first resets the distance mode; selecting index 0 then fires the selector
        // listener, which repopulates everything for that nodeset.
        locationDistancesControl.clear();
        if (nodesetSelector.getItemCount() > 0) {
            nodesetSelector.setSelectedIndex(0);
        }
    }

    /**
     * Null when no Location nodeset is listed or selected.
     */
    public Nodeset getLocationNodeset() {
        return (Nodeset) nodesetSelector.getSelectedItem();
    }
    
    /**
     * Returns true as soon as one node has a location, so a nodeset mixing nodes with and without
     * coordinates counts as latitude/longitude; an empty or null nodeset gives false.
     */
    private boolean isLatitudeLongitudeNodeset() {
        Nodeset nodeset = getLocationNodeset();
        if (nodeset == null) {
            return false;
        }

        //search for a location with latitude and longitude location
        for (OrgNode node : (Iterable<OrgNode>) (Iterable) nodeset.getNodes()) {
            if (GeometryUtilities.getOrgNodeLocation(node) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Grouping and statistics are switched back on first, so a nodeset whose options were hidden
     * does not leave them hidden once a distance network is used.
     */
    private void populateDistanceStatistics() {
        //start with latitude/longitude options on
        locationGroupingButton.setEnabled(true);
        distanceStatsControl.setVisible(true);
        
        // Grouping and statistics are only offered for computed distances when at least one node
        // has a latitude/longitude location; a supplied distance network always shows statistics.
        if (locationDistancesControl.isComputeLocationDistances()) {
            boolean isLatLong = isLatitudeLongitudeNodeset();
            
            locationGroupingButton.setEnabled(isLatLong);
            distanceStatsControl.setVisible(isLatLong);
            if (isLatLong) {
                updateDistanceStatistics(getLocationNodeset());
            }
        } else {
            // With no distance network selected, no statistics are computed.
            Graph distanceGraph = locationDistancesControl.getLocationDistancesGraph();
            if (distanceGraph != null) {
                updateDistanceStatistics(distanceGraph);
            }
        }
    }

    /**
     * Candidates come from the location nodeset's own meta-network and are matched by identity
     * (==) on source or target nodeset.
     */
    private void populateGraphSelector() {
        Nodeset locations = getLocationNodeset();

        List<Graph> graphs = new ArrayList();
        if (locations != null) {
            for (Graph network : (List<Graph>) (List) locations.getMetaMatrix().getGraphs()) {
                if (network.getSourceNodeset() == locations || network.getTargetNodeset() == locations) {
                    // Only networks linking locations to a different node type are listed, which
                    // excludes location-to-location networks.
                    if (!network.getSourceNodeset().getType().equals(network.getTargetNodeset().getType())) {
                        graphs.add(network);
                    }
                }
            }
        }
        // Called even with an empty list, so a null nodeset leaves the selector empty.
        graphSelector.initialize(graphs);
    }

    /**
     * Example with 3 locations whose pairwise distances are 0, 4 and 6: the 0 is skipped, giving
     * min 4, max 6 and mean 5.
     */
    private void updateDistanceStatistics(Nodeset location) {
        // Distances are only computed for nodesets under 500 nodes, because the distance matrix
        // grows with the square of the count; larger nodesets leave the previous statistics text
        // on the label.
        if (location.size() < 500) {
            float[][] distances = LocationClusteringAlgorithm.distanceNetwork(location);

            int numLocations = distances.length;
            IncrementalStatistics stats = new IncrementalStatistics();
            // Only the upper triangle (j > i) is visited, so each pair is counted once; for 4
            // locations that is 6 pairs, not 16.
            for (int i = 0; i < numLocations; i++) {
                for (int j = i + 1; j < numLocations; j++) {
                    // Zero distances are left out, so locations sharing a position do not pull the
                    // minimum and mean toward zero.
                    if (distances[i][j] > 0) {
                        stats.add(distances[i][j]);
                    }
                }
            }
            distanceStatsControl.update(stats);
        }

        // The statistics text changes length, so the layout is recomputed and the panel redrawn.
        this.revalidate();
        this.repaint();
    }

    /**
     * Unlike the computed path, no size limit applies here; every link of the chosen network is
     * read.
     */
    private void updateDistanceStatistics(Graph network) {
        IncrementalStatistics stats = new IncrementalStatistics();
        // Every link value is taken as a distance in miles; nothing filters zero or negative
        // values here, unlike the computed path.
        for (Edge link : (Iterable<Edge>) (Iterable) network.getLinks()) {
            stats.add(link.getValue());
        }
        distanceStatsControl.update(stats);

        this.revalidate();
        this.repaint();
    }

    public List<Graph> getSelectedGraphs() {
        return graphSelector.getSelectedGraphs();
    }

    /**
     * Reads only the radio button; disabling it keeps whatever selection it had.
     */
    public boolean isGroupLocations() {
        return locationGroupingButton.isSelected();
    }

    public float getGroupLocationDistance() {
        // The spinner model holds Double values, so the cast holds; the value is narrowed to float
        // miles.
        return ((Double) locationGroupingControl.getComponent().getModel().getValue()).floatValue();
    }

    public boolean isReturnLocationNetwork() {
        return returnLocationNetwork.isSelected();
    }

    public int getNumberOfTopLinks() {
        return numberTopEdgesSpinner.getValue();
    }

    /**
     * True when the network option is selected; getLocationDistanceGraph then returns the network
     * chosen in its combo.
     */
    public boolean isUseLocationDistanceGraph() {
        return !locationDistancesControl.isComputeLocationDistances();
    }

    public Graph getLocationDistanceGraph() {
        return locationDistancesControl.getLocationDistancesGraph();
    }

    /**
     * Only the presence of a Location nodeset is checked; with none, the error dialog is shown and
     * Next or Finish stops.
     */
    @Override
    protected boolean validateUserInput() {
        Nodeset location = getLocationNodeset();
        
        if (location == null) {
            showMessageDialog("No Location Nodeset", "<html>Please select a Location nodeset.");
            return false;
        }

        return true;
    }

    /**
     * Pairs a compute-from-attributes option with a network option and its combo; an action on any
     * of the three notifies the change listeners.
     */
    private class LocationDistancesControl extends Box {
        private JRadioButton computeLocationDistancesButton = new JRadioButton("Compute distances from Latitude/Longitude node attributes", true);
        private ButtonLabeledComponent<JRadioButton, JComboBox> locationGraphControl;

        /**
         * Kept in registration order with no check for duplicates, so a listener added twice is
         * notified twice.
         */
        private final List<ChangeListener> changeListeners = new ArrayList();

        public LocationDistancesControl() {
            super(BoxLayout.Y_AXIS);
            
            // The network option starts unselected; the group below makes it exclusive with the
            // compute button.
            locationGraphControl = new ButtonLabeledComponent(new JRadioButton("Get distances from network:", false), new JComboBox());

            this.add(WindowUtils.alignLeft(computeLocationDistancesButton));
            this.add(Box.createVerticalStrut(3));
            this.add(WindowUtils.alignLeft(locationGraphControl));
            
            ButtonGroup group = new ButtonGroup();
            group.add(computeLocationDistancesButton);
            group.add(locationGraphControl.getButton());
            
            computeLocationDistancesButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    fireChangeEvent();
                }
            });

            locationGraphControl.getButton().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    fireChangeEvent();
                }
            });
            // Picking another network in the combo fires even while compute mode is selected,
            // which simply recomputes statistics for the current mode.
            locationGraphControl.getComponent().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    fireChangeEvent();
                }
            });

        }

        public void addChangeListener(ChangeListener listener) {
            changeListeners.add(listener);
        }

        /**
         * Always clears first, so a null location leaves compute mode selected and the combo
         * empty.
         */
        public void populate(Nodeset location) {
            clear();

            if (location != null) {
                // Only location-to-location networks can serve as distance sources; with none, the
                // network option is disabled and computing from attributes is forced.
                List<Graph> graphs = location.getContainer().getIncidentGraphs(location, location);
                locationGraphControl.setEnabled(!graphs.isEmpty());
                if (graphs.isEmpty()) {
                    computeLocationDistancesButton.setSelected(true);
                }

                ComboBoxUtils.populate(locationGraphControl.getComponent(), graphs);
            }
        }

        /**
         * setSelected does not fire the buttons' action listeners, so clearing raises no change
         * event; that is why the nodeset listener calls populateDistanceStatistics itself.
         */
        public void clear() {
            computeLocationDistancesButton.setSelected(true);
            ComboBoxUtils.reset(locationGraphControl.getComponent());
        }

        public boolean isComputeLocationDistances() {
            return computeLocationDistancesButton.isSelected();
        }

        public Graph getLocationDistancesGraph() {
            return (Graph) locationGraphControl.getComponent().getSelectedItem();
        }

        /**
         * Listeners are notified in the order they were added, synchronously on the calling
         * thread.
         */
        private void fireChangeEvent() {
            ChangeEvent event = new ChangeEvent(this);
            for (ChangeListener listener : changeListeners) {
                listener.stateChanged(event);
            }
        }
    }
    
    private class StatsControl extends Box {
        JLabel statsLabel = new JLabel();

        public StatsControl() {
            super(BoxLayout.Y_AXIS);

            this.add(WindowUtils.alignLeft("<html>Statistics on the distances (miles) between locations:"));
            this.add(Box.createVerticalStrut(5));
            this.add(WindowUtils.alignLeft(statsLabel));
        }

        public void update(IncrementalStatistics stats) {
            // If any statistic throws, for example when no values were added, the label is cleared
            // to an empty string instead of showing partial text.
            String text = "";
            try {
                // All four values go into one HTML string, so the label shows them on a single
                // line.
                text += "<html>Min: " + ToolkitString.format(stats.getMin(), 5, 2)
                        + ", Max: " + ToolkitString.format(stats.getMax(), 5, 2)
                        + ", Mean: " + ToolkitString.format(stats.getAverage(), 5, 2)
                        + ", Stddev: " + ToolkitString.format(stats.getStandardDev(), 5, 2);
            } catch (Exception ex) {
                
            }

            // Set after the try, so every call replaces the previous text, even with an empty
            // string.
            statsLabel.setText(text);
        }

    }

}
