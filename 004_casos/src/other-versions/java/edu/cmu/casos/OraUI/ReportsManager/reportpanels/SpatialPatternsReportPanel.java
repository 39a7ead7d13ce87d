/*
 * Builds the options panel for the spatial patterns report and turns the choices into report
 * parameters. When a meta-network is chosen, onMetaMatrixSelection fills two class lists: the
 * location list holds only Location-type node classes, and the second list holds every class.
 * Changing either selection rebuilds the list of networks that link the two classes. Changing the
 * second class also rebuilds the attribute list from that class's properties. validateUserInput
 * copies the current selections into SpatialPatternsReportData, whose createReportElement writes
 * them as a "parameters" element for the report script.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.OraScriptFileWriter;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.GraphSelectorComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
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

public class SpatialPatternsReportPanel extends AbstractReportPanel implements ActionListener {
    /**
     * Both combo boxes hold Nodeset objects, so the getters below cast the selected item back to
     * Nodeset; either is null when its list is empty.
     */
    private JComboBox locationNodesetSelector, nonLocationNodesetSelector;
    /**
     * Created once in the constructor and refilled from the controls on each validateUserInput
     * call, so getReportData always returns this same instance.
     */
    protected final SpatialPatternsReportData reportData;
    private GraphSelectorComponent graphSelector;
    private CheckboxItemSelector<String> attributeSelector;
    private JCheckBox returnLocationNetwork;
    private final String INSTRUCTIONS = "<html>Select location networks to analyze:";

    public SpatialPatternsReportPanel(OldWizardMainPanel oldWizardMainPanel, GenerateReportsDialog generateReportsDialog) {
        super(oldWizardMainPanel, generateReportsDialog);
        reportData = new SpatialPatternsReportData();

        createControls();
        layoutControls();

    }

    /**
     * Create the appropriate GUI controls
     */
    private void createControls() {
        locationNodesetSelector = new JComboBox();
        // Adding the first item to an empty combo box or calling setSelectedIndex fires this
        // listener, so the network list follows every change of the location class.
        locationNodesetSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                populateGraphSelector();
            }
        });

        nonLocationNodesetSelector = new JComboBox();
        // This list drives two dependent controls, the candidate networks and the attribute
        // checkboxes, and both are rebuilt on each selection.
        nonLocationNodesetSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                populateGraphSelector();
                populateAttributesList(getNonLocationNodeset());
            }
        });

        attributeSelector = new CheckboxItemSelector("East");
        // The 25-pixel left inset indents the attribute checkboxes under their heading label.
        attributeSelector.setBorder(new EmptyBorder(0,25,0,0)); // Add a border to the left of this. The parameter is top, left, bottom, right.

        graphSelector = new GraphSelectorComponent();


        // Starts checked, matching the default of SpatialPatternsReportData.returnNetwork, so an
        // untouched panel and fresh report data agree.
        returnLocationNetwork = new JCheckBox("<html>Add a meta-network with calculated networks", true);


    }

    private void layoutControls() {
        // Stacks label, control and spacer groups vertically in the order the user fills them in;
        // the panel is then pinned to NORTH so extra height stays below the controls.
        Box controlsBox = new Box(BoxLayout.Y_AXIS);

        controlsBox.add(WindowUtils.alignLeft(INSTRUCTIONS));
        controlsBox.add(Box.createVerticalStrut(15));

        controlsBox.add(WindowUtils.alignLeft("<html>Select the location node class:"));
        controlsBox.add(WindowUtils.alignLeft(locationNodesetSelector));
        controlsBox.add(Box.createVerticalStrut(10));

        controlsBox.add(WindowUtils.alignLeft("<html>Select the node class to analyze:"));
        controlsBox.add(WindowUtils.alignLeft(nonLocationNodesetSelector));
        controlsBox.add(Box.createVerticalStrut(10));

        controlsBox.add(WindowUtils.alignLeft("<html>Select any network where links should mean 'is-located-at':"));
        controlsBox.add(Box.createVerticalStrut(3));
        controlsBox.add(WindowUtils.alignLeft(graphSelector));
        controlsBox.add(Box.createVerticalStrut(15));

        controlsBox.add(WindowUtils.alignLeft("<html>Choose any attributes whose spatial patterns you want analyzed:"));
        controlsBox.add(Box.createVerticalStrut(3));
        controlsBox.add(WindowUtils.alignLeft(attributeSelector));
        controlsBox.add(Box.createVerticalStrut(15));

        controlsBox.add(Box.createVerticalStrut(15));
        controlsBox.add(WindowUtils.alignLeft(returnLocationNetwork));

        JPanel controlsPanel = new JPanel();
        controlsPanel.setLayout(new BorderLayout());
        controlsPanel.add(controlsBox, BorderLayout.NORTH);

        getContentPanel().add(WindowUtils.alignLeft(controlsPanel), BorderLayout.CENTER);
    }

    @Override
    public void onMetaMatrixSelection() {
        MetaMatrix metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
        // With no meta-network the lists keep their previous contents.
        if (metaMatrix==null) return;

        // Find the location node classes and add them to the location list
        locationNodesetSelector.removeAllItems();
        for (Nodeset nodeset: metaMatrix.getNodesets())
            if (nodeset.getType().equalsIgnoreCase(OrganizationFactory.NodesetType.Location.toString()))
                locationNodesetSelector.addItem(nodeset);

        // Set up the nonlocation node class options
        nonLocationNodesetSelector.removeAllItems();
        for (Nodeset nodeset: metaMatrix.getNodesets())
            nonLocationNodesetSelector.addItem(nodeset);

        // setSelectedIndex fires the listener even when item 0 is already selected, so the network
        // list is rebuilt against the new meta-network.
        if (locationNodesetSelector.getItemCount()>0) {
            int newIndex = 0;
            locationNodesetSelector.setSelectedIndex(newIndex);
        }

        // Selecting index 0 also triggers populateAttributesList, so the attribute checkboxes
        // switch to the first class of the new meta-network.
        if (nonLocationNodesetSelector.getItemCount()>0) {
            nonLocationNodesetSelector.setSelectedIndex(0);
        }
    }

    public void populateAttributesList(Nodeset targetNodeset) {
        // A set merges names that appear under more than one property type, so each attribute gets
        // one checkbox; the order of a HashSet is not defined, so the checkbox order is not
        // either.
        Set<String> attributes = new HashSet<String>();

        // A null class, as when the list is empty, leaves the selector initialized with an empty
        // list.
        if (targetNodeset != null) {
            attributes.addAll(targetNodeset.getNodePropertyIdentityContainer().getPropertyNames(IPropertyIdentity.Type.CATEGORY_NUMBER));
            attributes.addAll(targetNodeset.getNodePropertyIdentityContainer().getPropertyNames(IPropertyIdentity.Type.CATEGORY_TEXT));
            attributes.addAll(targetNodeset.getNodePropertyIdentityContainer().getPropertyNames(IPropertyIdentity.Type.NUMBER));
        }

        attributeSelector.initialize(new ArrayList<String>(attributes));
    }

    public Nodeset getLocationNodeset() {
        return (Nodeset) locationNodesetSelector.getSelectedItem();
    }

    public Nodeset getNonLocationNodeset() {
        return (Nodeset) nonLocationNodesetSelector.getSelectedItem();
    }

    /**
     * Check whether there are any lat/lon locations in the selected location node class
     * @return whether or not there are any lat/lon locations
     */
    private boolean isLatitudeLongitudeNodeset() {
        // Returns true at the first node that has a geometry location; an empty or missing class
        // gives false.
        Nodeset locationNodeset = getLocationNodeset();
        if (locationNodeset == null)
            return false;
        // See if there is atleast one location
        for (OrgNode node :locationNodeset.getNodeList())
            if (GeometryUtilities.getOrgNodeLocation(node) != null)
                return true;

        return false;
    }

    /**
     * This will populate the graphSelector with all graphs that link the selected
     * location and nonLocation nodeClasses and whose source and target types differ
     */
    private void populateGraphSelector() {
        Nodeset locationNodeClass = getLocationNodeset();
        Nodeset nonLocationNodeClass = getNonLocationNodeset();

        // The graph selector is disabled while the same class is chosen in both lists.
        graphSelector.setEnabled(locationNodeClass != nonLocationNodeClass);

        // Build a list of graphs to show
        List<Graph> graphsToShow = new ArrayList<Graph>();
        // With no location class the selector is initialized with an empty list.
        if (locationNodeClass != null) {
            for (Graph graph : locationNodeClass.getMetaMatrix().getGraphList()) {
                // A network qualifies when one end is the location class and one end is the second
                // class. For example, with Location chosen first and Agent second, an Agent x
                // Location network is listed, but an Agent x Agent network is not.
                if (graph.getSourceNodeClass() == locationNodeClass || graph.getTargetNodeClass() == locationNodeClass)
                    if (graph.getSourceNodeClass() == nonLocationNodeClass || graph.getTargetNodeClass() == nonLocationNodeClass)
                        if (graph.getSourceNodeClass().getType() != graph.getTargetNodeClass().getType())
                            graphsToShow.add(graph);
            }
        }


        graphSelector.initialize(graphsToShow);
        // revalidate lets the layout resize after the number of listed networks has changed.
        graphSelector.revalidate();
    }

    public List<Graph> getSelectedGraphs() {
        return graphSelector.getSelectedGraphs();
    }

    /**
     * These fixed values turn off location grouping and the distance network for this panel.
     */
    public boolean isGroupLocations() {
        return false;
    }

    public float getGroupLocationDistance() {
        return 0;
    }

    public boolean isReturnLocationNetwork() {
        return returnLocationNetwork.isSelected();
    }

    public boolean isUseLocationDistanceGraph() {
        return false;
    }

    public Graph getLocationDistanceGraph() {
        return null;
    }

    @Override
    protected boolean validateUserInput() {
        // Copy selected objects into the report data
        reportData.locationNodeset = (Nodeset) locationNodesetSelector.getSelectedItem();
        reportData.nonLocationNodeset = (Nodeset) nonLocationNodesetSelector.getSelectedItem();
        reportData.selectedAttributes = attributeSelector.getSelectedItems();
        reportData.selectedGraph = graphSelector.getSelectedGraphs();
        reportData.returnNetwork = returnLocationNetwork.isSelected();

        // Only the location class is required; an empty network or attribute selection is
        // accepted.
        if (getLocationNodeset()==null) {
            showMessageDialog("No Location Node Class", "<html>Please select a Location node class.");
            return false;
        }

        return true;
    }

    @Override
    public SpatialPatternsReportData getReportData() {
        return reportData;
    }

    public static class SpatialPatternsReportData extends OraReport.ReportData {
        /**
         * Defaults are empty lists and true, so createReportElement works on data that was never
         * filled from the panel.
         */
        protected List<Graph> selectedGraph = new ArrayList<Graph>();
        protected List<String> selectedAttributes = new ArrayList<String>();
        protected Nodeset locationNodeset;
        protected Nodeset nonLocationNodeset;
        protected boolean returnNetwork = true;

        public SpatialPatternsReportData() {
            // The report ID names which report the script entry runs.
            reportID = "spatialPatterns";
        }

        @Override
        public Element createReportElement() {
            Element reportEl = super.createReportElement();

            // The braces only group the children added to paramsEl.
            Element paramsEl = new Element("parameters");
            {
                // Both nodeset parameters are written unconditionally, even when a class is null.
                paramsEl.addContent(OraScriptFileWriter.createParameterNodesetElement("locationNodeset", new DefaultReportStyle.ParameterNodeset(getLocationNodeset())));
                paramsEl.addContent(OraScriptFileWriter.createParameterNodesetElement("targetNodeset", new DefaultReportStyle.ParameterNodeset(getNonLocationNodeset())));
                // Off in this class, because useLocationDistancesGraph returns false unless a
                // subclass overrides it.
                if (useLocationDistancesGraph())
                    paramsEl.addContent(OraScriptFileWriter.createGraphElement("locationDistanceGraph", getLocationDistanceGraph()));
                // Only the first selected graph is written; nothing is written for an empty
                // selection.
                if (!getSelectedGraphs().isEmpty())
                    paramsEl.addContent(OraScriptFileWriter.createGraphElement("agentLocationGraph", getSelectedGraphs().get(0)));

                // One targetAttribute element per checked attribute, with the attribute name as
                // its id; no attributes checked means no such elements.
                for (String selectedAttribute : selectedAttributes) {
                    String id = selectedAttribute;
                    paramsEl.addContent(new Element("targetAttribute").setAttribute("id", id));
                }

                // The distance is written with Float.toString, so the default 0 would appear as
                // "0.0", but the element is left out unless doGroupLocations is overridden to
                // return true.
                if (doGroupLocations()) {
                    Element groupLocationsEl = new Element("groupLocations");
                    groupLocationsEl.setAttribute("distance", Float.toString(getGroupLocationsDistance()));
                    paramsEl.addContent(groupLocationsEl);
                }

                // This element is written when getReturnLocationNetwork returns true.
                if (getReturnLocationNetwork())
                    paramsEl.addContent(new Element("returnLocationNetwork"));
            }
            reportEl.addContent(paramsEl);

            return reportEl;
        }


        //
        //  Default data methods that might be overridden by sub classes
        //

        protected boolean getReturnLocationNetwork() {
            // Backed by the field that validateUserInput sets from the checkbox.
            return returnNetwork;
        }

        protected float getGroupLocationsDistance() {
            return 0;
        }

        protected boolean doGroupLocations() {
            return false;
        }

        protected String getNumberOfTopLinks() {
            // Not read by createReportElement.
            return "10";
        }

        protected List<Graph> getSelectedGraphs() {
            return selectedGraph;
        }

        protected Graph getLocationDistanceGraph() {
            return null;
        }

        protected boolean useLocationDistancesGraph() {
            return false;
        }

        protected Nodeset getLocationNodeset() {
            return locationNodeset;
        }

        protected Nodeset getNonLocationNodeset() {
            return nonLocationNodeset;
        }

    }
}
