/*
 * Collects the inputs for a spatial patterns report: a location nodeset, a nodeset to analyze, a
 * network linking the two, and the node attributes to examine. updatePanel refills both nodeset
 * combos and selects their first entries; those selection changes fire the combo listeners, which
 * rebuild the network list and, for the analyzed nodeset, the attribute checklist. The controls
 * thus drive each other through events rather than direct calls, and the getters return whatever
 * is selected when the report runs. validateUserInput requires only that both nodesets be chosen.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

/**
 * A report panel that displays the spatial pattern report panel.
 */
public class SpatialPatternsReportPanel extends AbstractReportPanel implements ActionListener {
    private JComboBox<Nodeset> locationNodesetSelector;
    private JComboBox<Nodeset> nonLocationNodesetSelector;
    private JComboBox<Graph> graphSelector;
    private CheckboxItemSelector<String> attributeSelector;
    private final String INSTRUCTIONS = "<html>Select location networks to analyze:";

    /**
     * The main constructor
     *
     * @param parent
     */
    public SpatialPatternsReportPanel(OldWizardMainPanel parent, GenerateReportsDialog dialog) {
        super(parent, dialog);
        createControls();
        layoutControls();
    }

    /**
     * Don't retain any data from this run
     */
    @Override
    public void release() {
        super.release();
        // attributeSelector is created in createControls together with the three combos, so this
        // one check decides whether all four are reset.
        if (attributeSelector != null) {
            ComboBoxUtils.reset(locationNodesetSelector);
            ComboBoxUtils.reset(nonLocationNodesetSelector);
            ComboBoxUtils.reset(graphSelector);
            attributeSelector.reset();
        }
    }

    private void createControls() {
        // the location nodeset selector is where agents are assigned to locations
        locationNodesetSelector = new JComboBox<>();
        // Every change of location nodeset, including those made by updatePanel, rebuilds the list
        // of linking networks.
        locationNodesetSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                populateGraphSelector();
            }
        });
        nonLocationNodesetSelector = new JComboBox<>();
        // Changing the analyzed nodeset refreshes both the linking networks and the attribute
        // checklist for that nodeset.
        nonLocationNodesetSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                populateGraphSelector();
                populateAttributesList(getNonLocationNodeset());
            }
        });

        attributeSelector = new CheckboxItemSelector<>(BorderLayout.EAST);
        attributeSelector.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));

        // a graph that assigns the location nodeset to the non-location nodeset ids
        graphSelector = new JComboBox<>();
    }

    private void layoutControls() {
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft(INSTRUCTIONS);
        panel.strut(15);

        panel.alignLeft("<html>Select the location nodeset:");
        panel.alignLeft(locationNodesetSelector);
        panel.strut(10);

        panel.alignLeft("<html>Select the nodeset to analyze:");
        panel.alignLeft(nonLocationNodesetSelector);
        panel.strut(10);

        panel.alignLeft("<html>Select the agent x location network to analyze:");
        panel.strut(3);
        panel.alignLeft(graphSelector);

        panel.strut(15);
        panel.alignLeft("<html>Choose any attributes whose spatial patterns you want analyzed:");
        panel.strut(3);
        panel.alignLeft(attributeSelector);

        getContentPanel().add(WindowUtils.createNorthPanel(panel), BorderLayout.CENTER);
    }

    /**
     * this gets called on panel display
     */
    @Override
    public void updatePanel() {
        super.updatePanel();
        locationNodesetSelector.removeAllItems();
        for (Nodeset set : getNodesetsToAnalyze()) {
            // Location nodesets are chosen by comparing their type string to the Location type
            // name, ignoring case; the analyzed-nodeset combo below receives every nodeset,
            // location ones included.
            if (set.getType().equalsIgnoreCase(NodesetType.Location.toString())) {
                locationNodesetSelector.addItem(set);
            }
        }
        ComboBoxUtils.populate(nonLocationNodesetSelector, getNodesetsToAnalyze());
        // select the first item to start
        if (locationNodesetSelector.getItemCount() > 0) {
            locationNodesetSelector.setSelectedIndex(0);
        }
        if (nonLocationNodesetSelector.getItemCount() > 0) {
            nonLocationNodesetSelector.setSelectedIndex(0);
        }
    }

    public void populateAttributesList(Nodeset nodeset) {
        // A set merges names across the three property types, so a name found under more than one
        // type is listed once; a null nodeset leaves the checklist empty.
        Set<String> attributes = new HashSet<>();
        if (nodeset != null) {
            attributes.addAll(nodeset.getNodePropertyNames(IPropertyIdentity.Type.CATEGORY_NUMBER));
            attributes.addAll(nodeset.getNodePropertyNames(IPropertyIdentity.Type.CATEGORY_TEXT));
            attributes.addAll(nodeset.getNodePropertyNames(IPropertyIdentity.Type.NUMBER));
        }
        attributeSelector.initialize(new ArrayList<>(attributes));
    }

    private void populateGraphSelector() {
        // The two nodesets are compared by identity; when both combos hold the same nodeset the
        // network combo is disabled, yet it is still filled below.
        Nodeset locSet = getLocationNodeset();
        Nodeset setOne = getNonLocationNodeset();
        // check for agents to locations
        graphSelector.setEnabled(locSet != setOne);
        List<Graph> compatibleGraphs = new ArrayList<>();
        if (locSet != null) {
            // The raw double cast turns the meta-network's graph list into a List<Graph> without
            // an element check.
            for (Graph graph : (List<Graph>) (List) locSet.getMetaMatrix().getGraphs()) {
                // A network qualifies when one end is the location nodeset, one end is the
                // analyzed nodeset, and its two ends differ in type; with locations L and agents
                // A, an A x L network passes, while an A x A network fails because neither end is
                // L.
                if ((graph.getSourceNodeset() == locSet || graph.getTargetNodeset() == locSet)
                        && (graph.getSourceNodeset() == setOne || graph.getTargetNodeset() == setOne)
                        && graph.getSourceNodeset().getType() != graph.getTargetNodeset().getType()) {
                    compatibleGraphs.add(graph);
                }
            }
        }
        ComboBoxUtils.populate(graphSelector, compatibleGraphs);
        // revalidate lets the layout resize the combo for its new contents.
        graphSelector.revalidate();
    }

    @Override
    protected boolean validateUserInput() {
        // Each nodeset getter returns null only when its combo has no selection, such as when no
        // nodeset of location type exists; the network and attributes are not required.
        if (this.getLocationNodeset() == null) {
            this.showMessageDialog("No Location Nodeset", "<html>Please select a Location nodeset.");
            return false;
        }
        if (this.getNonLocationNodeset() == null) {
            this.showMessageDialog("No Non-Location Nodeset", "<html>Please select a Location nodeset.");
            return false;
        }
        return true;
    }

    public Nodeset getLocationNodeset() {
        return (Nodeset) locationNodesetSelector.getSelectedItem();
    }

    public Nodeset getNonLocationNodeset() {
        return (Nodeset) nonLocationNodesetSelector.getSelectedItem();
    }

    public List<String> getAttributeIds() {
        return attributeSelector.getSelectedItems();
    }

    public Graph getAgentLocationGraph() {
        return (Graph) graphSelector.getSelectedItem();
    }
}
