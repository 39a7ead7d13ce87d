package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.OraScriptFileWriter;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.GraphSelectorComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdom.Element;

/**
 * Panel for collecting information from the user to perform spatial patterns
 * for meta-matrix elements
 */
public class SpatialPatternsReportPanel extends AbstractReportPanel implements ActionListener {

    /**
     * Stores the gathered user info when "Finished" is invoked
     */
    public static class SpatialPatternsReportData extends OraReport.ReportData {

        /**
         * Filled by the outer panel's validateUserInput and read when the report element is built.
         */
        protected List<Graph> selectedGraph = new ArrayList<Graph>();
        protected List<String> selectedAttributes = new ArrayList<String>();
        protected Nodeset locationNodeset;
        protected Nodeset nonLocationNodeset;
        protected boolean returnLocationNetwork = true;

        public SpatialPatternsReportData() {
            this.reportID = "spatialPatterns";
        }

        @Override
        public Element createReportElement() {
            Element element = super.createReportElement();

            Element parameters = new Element("parameters");
            // The nodeset to analyze is written under the name "targetNodeset".
            parameters.addContent(OraScriptFileWriter.createParameterNodesetElement("locationNodeset", new DefaultReportStyle.ParameterNodeset(getLocationNodeset())));
            parameters.addContent(OraScriptFileWriter.createParameterNodesetElement("targetNodeset", new DefaultReportStyle.ParameterNodeset(getNonLocationNodeset())));

            // useLocationDistancesGraph() returns false in this class, so the distance graph is
            // written only when a subclass overrides it.
            if (useLocationDistancesGraph()) {
                parameters.addContent(OraScriptFileWriter.createGraphElement("locationDistanceGraph", getLocationDistanceGraph()));
            }

            // Only the first selected graph is written; nothing is written for an empty selection.
            if (!getSelectedGraphs().isEmpty()) {
                Graph attributeGraph = getSelectedGraphs().get(0);
                parameters.addContent(OraScriptFileWriter.createGraphElement("agentLocationGraph", attributeGraph));
            }
            // One targetAttribute element per selected attribute id; none are written when the
            // list is empty.
            for (String attributeId : selectedAttributes) {
                Element attributeElement = new Element("targetAttribute").setAttribute("id", attributeId);
                parameters.addContent(attributeElement);
            }

            if (doGroupLocations()) {
                Element locationGrouping = new Element("groupLocations");
                // The distance is written as text, for example 0.0f becomes "0.0".
                locationGrouping.setAttribute("distance", Float.toString(getGroupLocationsDistance()));
                parameters.addContent(locationGrouping);
            }

            // getReturnLocationNetwork() returns the stored checkbox state here, unless a subclass
            // overrides it.
            if (getReturnLocationNetwork()) {
                parameters.addContent(new Element("returnLocationNetwork"));
            }

            element.addContent(parameters);
            return element;
        }

        /**
         *
         * @return true to add the location network to the results
         */
        protected boolean getReturnLocationNetwork() {
            // These protected getters are override points; the defaults return the stored option,
            // never group locations and use no distance graph.
            return returnLocationNetwork;
        }

        protected float getGroupLocationsDistance() {
            return 0.0f;
        }

        /**
         * 
         * @return indicates whether or not locations will be grouped
         */
        protected boolean doGroupLocations() {
            return false;
        }

        protected String getNumberOfTopLinks() {
            return "10";
        }

        /**
         * Collects selected Graph such as Event-to-Location Network
         * @return list of graphs collected for the parameters element of Spatial Patterns Report
         */
        protected List<Graph> getSelectedGraphs() {
            return selectedGraph;
        }

        /**
         * Retrieves the graph that contains distances between locations
         * @return distance graph
         */
        protected Graph getLocationDistanceGraph() {
            return null;
        }

        /**
         * Does this option read distances from a graph?
         * 
         * @return option state
         */
        protected boolean useLocationDistancesGraph() {
            return false;
        }

        /**
         *
         * @return location component of the model
         */
        protected Nodeset getLocationNodeset() {
            return locationNodeset;
        }

        /**
         * 
         * @return nodeset to analyze
         */
        protected Nodeset getNonLocationNodeset() {
            return nonLocationNodeset;
        }
    }

    // Selectors for the location nodeset and the nodeset to analyze
    private JComboBox locationNodesetSelector;
    private JComboBox nonLocationNodesetSelector;
    // Stores the gathered user info when "Finished" is invoked
    protected final SpatialPatternsReportData reportData;
    // Selects the networks whose links mean 'is-located-at'
    private GraphSelectorComponent graphSelector;
    // Selects the attributes to analyze
    private CheckboxItemSelector<String> attributeSelector;
    // Option to add a meta-network with the calculated networks
    private JCheckBox returnLocationNetwork;
    private final String INSTRUCTIONS = "<html>Select location networks to analyze:";

    public SpatialPatternsReportPanel(OldWizardMainPanel wizardPanel, GenerateReportsDialog parentDialog) {
        super(wizardPanel, parentDialog);

        this.reportData = new SpatialPatternsReportData();
        createControls();
        layoutControls();
    }

    /**
     * Create the controls used by this panel
     */
    private void createControls() {
        this.locationNodesetSelector = new JComboBox();
        // Changing the location nodeset changes which networks link the two nodesets, so the
        // network list is rebuilt.
        locationNodesetSelector.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                populateGraphSelector();
            }
        });
        this.nonLocationNodesetSelector = new JComboBox();
        // Changing the nodeset to analyze affects both the applicable networks and the attributes
        // on offer.
        nonLocationNodesetSelector.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                populateGraphSelector();
                populateAttributesList(getNonLocationNodeset());
            }
        });
        this.attributeSelector = new CheckboxItemSelector<String>(BorderLayout.EAST);
        attributeSelector.setBorder(new EmptyBorder(0, 25, 0, 0));
        this.graphSelector = new GraphSelectorComponent();

        // Starts checked, so the calculated meta-network is added unless the user unticks it.
        returnLocationNetwork = new JCheckBox("<html>Add a meta-network with calculated networks", true);
    }

    /**
     * Layout the controls used by this panel
     */
    private void layoutControls() {

        Box mainControls = new Box(BoxLayout.Y_AXIS);
        mainControls.add(WindowUtils.alignLeft(INSTRUCTIONS));
        mainControls.add(Box.createVerticalStrut(15));

        mainControls.add(WindowUtils.alignLeft("<html>Select the location nodeset:"));
        mainControls.add(WindowUtils.alignLeft(locationNodesetSelector));
        mainControls.add(Box.createVerticalStrut(10));
        mainControls.add(WindowUtils.alignLeft("<html>Select the nodeset to analyze:"));
        mainControls.add(WindowUtils.alignLeft(nonLocationNodesetSelector));

        mainControls.add(Box.createVerticalStrut(10));
        mainControls.add(WindowUtils.alignLeft("<html>Select any network where links should mean 'is-located-at':"));
        mainControls.add(Box.createVerticalStrut(3));
        mainControls.add(WindowUtils.alignLeft(graphSelector));
        mainControls.add(Box.createVerticalStrut(15));
        mainControls.add(WindowUtils.alignLeft("<html>Choose any attributes whose spatial patterns you " +
                "want analyzed:"));
        mainControls.add(Box.createVerticalStrut(3));
        mainControls.add(WindowUtils.alignLeft(attributeSelector));
        mainControls.add(Box.createVerticalStrut(15));
        // Together with the previous strut this leaves a 30-pixel gap above the checkbox.
        mainControls.add(Box.createVerticalStrut(15));
        mainControls.add(WindowUtils.alignLeft(returnLocationNetwork));

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(mainControls, BorderLayout.NORTH);

        getContentPanel().add(WindowUtils.alignLeft(contentPanel), BorderLayout.CENTER);
    }

    /**
     * Refresh the controls used by this panel
     */
    @Override
    public void updatePanel() {
        super.updatePanel();

        // Setup the location-nodeset selector
        locationNodesetSelector.removeAllItems();
        for (Nodeset nodeset : getNodesetsToAnalyze()) {
            // Only nodesets whose type equals the Location type name, ignoring case, are offered
            // as location nodesets.
            if (nodeset.getType().equalsIgnoreCase(OrganizationFactory.NodesetType.Location.toString())) {
                locationNodesetSelector.addItem(nodeset);
            }
        }

        // Setup the non-location nodeset selector
        nonLocationNodesetSelector.removeAllItems();
        // Every analyzable nodeset is listed here, location ones included, so both boxes can hold
        // the same nodeset.
        for (Nodeset agentNodeset : getNodesetsToAnalyze()) {
            nonLocationNodesetSelector.addItem(agentNodeset);
        }

        // Clearing and refilling the boxes can fire the listeners while one box is still empty;
        // selecting index 0 afterwards triggers a rebuild with both lists complete.
        if (locationNodesetSelector.getItemCount() > 0) {
            locationNodesetSelector.setSelectedIndex(0);
        }

        if (nonLocationNodesetSelector.getItemCount() > 0) {
            nonLocationNodesetSelector.setSelectedIndex(0);
        }
    }

    /**
     * Rebuild the values for the attributes controls
     * 
     * @param nodeset Nodeset to use to retrieve attributes
     */
    public void populateAttributesList(Nodeset nodeset) {
        // The set removes names that appear under more than one property type, so the list order
        // is not fixed.
        Set<String> attributeNames = new HashSet<String>();
        if (nodeset != null) {
            attributeNames.addAll(nodeset.getNodePropertyNames(IPropertyIdentity.Type.CATEGORY_NUMBER));
            attributeNames.addAll(nodeset.getNodePropertyNames(IPropertyIdentity.Type.CATEGORY_TEXT));
            attributeNames.addAll(nodeset.getNodePropertyNames(IPropertyIdentity.Type.NUMBER));
        }

        attributeSelector.initialize(new ArrayList<String>(attributeNames));
    }

    /**
     * Returns the Location nodeset
     * 
     * @return location nodeset
     */
    public Nodeset getLocationNodeset() {
        return (Nodeset) locationNodesetSelector.getSelectedItem();
    }

    /**
     * Returns the nodeset to analyze
     * 
     * @return non-location nodeset
     */
    public Nodeset getNonLocationNodeset() {
        return (Nodeset) nonLocationNodesetSelector.getSelectedItem();
    }

    /**
     * Do the agent positions in use contain latitudes/longitude values? (do
     * they need to be converted to Euclidean coordinates?)
     * 
     * @return true - positions in latitudes/longitude values
     */
    private boolean isLatitudeLongitudeNodeset() {
        // Is using lat/lon positions?
        final Nodeset agentNodeset = getLocationNodeset();
        if (agentNodeset == null) {
            return false;
        }

        // Any of the agents in this nodeset using valid lat/lon positions?
        for (OrgNode agent : agentNodeset.getNodeList()) {
            if (GeometryUtilities.getOrgNodeLocation(agent) != null) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Update the graph selectors
     */
    private void populateGraphSelector() {
        // Gather applicable graphs
        final Nodeset locationNodeset = getLocationNodeset();
        final Nodeset nonLocationNodeset = getNonLocationNodeset();
        
        // When the same nodeset is picked in both boxes, the network selector is disabled; the
        // list below is still rebuilt.
        graphSelector.setEnabled(locationNodeset != nonLocationNodeset);
        List<Graph> applicableGraphs = new ArrayList<Graph>();

        if (locationNodeset != null) {
            for (Graph graph : locationNodeset.getMetaMatrix().getGraphList()) {
                // A network qualifies when it touches both chosen nodesets and its two ends have
                // different types, so a network from a nodeset to itself is excluded.
                if ((graph.getSourceNodeClass() == locationNodeset || graph.getTargetNodeClass() == locationNodeset) &&
                        (graph.getSourceNodeClass() == nonLocationNodeset || graph.getTargetNodeClass() == nonLocationNodeset)) {
                    if (graph.getSourceNodeClass().getType() != graph.getTargetNodeClass().getType()) {
                        applicableGraphs.add(graph);
                    }
                }
            }
        }
        graphSelector.initialize(applicableGraphs);
        // The selector's contents change size, so the layout is redone.
        graphSelector.revalidate();
    }

    public List<Graph> getSelectedGraphs() {
        return graphSelector.getSelectedGraphs();
    }

    /**
     * These options have no control on this panel and always return fixed values.
     */
    public boolean isUseLocationDistanceGraph() {
        return false;
    }

    public Graph getLocationDistanceGraph() {
        return null;
    }

    public boolean isGroupLocations() {
        return false;
    }

    public float getGroupLocationDistance() {
        return 0;
    }

    public boolean isReturnLocationNetwork() {
        return returnLocationNetwork.isSelected();
    }

    /**
     * Store the user's selections in the report data and check that a
     * location nodeset is selected
     */
    @Override
    protected boolean validateUserInput() {
        // The selections are copied before the check, so they are stored even when validation
        // fails.
        reportData.locationNodeset = (Nodeset) locationNodesetSelector.getSelectedItem();
        reportData.nonLocationNodeset = (Nodeset) nonLocationNodesetSelector.getSelectedItem();
        reportData.selectedAttributes = attributeSelector.getSelectedItems();
        reportData.selectedGraph = graphSelector.getSelectedGraphs();
        reportData.returnLocationNetwork = isReturnLocationNetwork();

        // Invalid location nodeset?
        Nodeset nodeset = getLocationNodeset();
        // Only a location nodeset is required; the network and attribute lists may be empty.
        if (nodeset == null) {
            showMessageDialog("No Location Nodeset", "<html>Please select a Location nodeset.");
            return false;
        }

        return true;
    }

    @Override
    public SpatialPatternsReportData getReportData() {
        return reportData;
    }
}
