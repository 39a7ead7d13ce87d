/*
 * Groups nodes by the value of a categorical node attribute, and lets the user pick which nodesets
 * supply the nodes and which networks link the groups. setMetaMatrix loads the nodeset and network
 * selector and fills the attribute combo box. Picking an attribute runs a listener that narrows
 * the selector to nodesets carrying that attribute, and to networks whose source and target
 * nodesets both carry it. getComponentInfo then splits the selected nodesets by attribute value.
 * getGroupLabel names each group as the attribute id, "=", and the value.
 */
package edu.cmu.casos.ora.gui.mainview.groupviewer;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.largescale.LargeScaleComponentInfo;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.mainview.partition.AttributePartitionInfo;
import edu.cmu.casos.ora.gui.mainview.partition.PropertyValueUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetAndNetworkSelectorPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Use a category property value to group nodes, and a network to connect them.
 */
public class AttributeAlgorithmPanel extends JPanel implements IAlgorithmPanel {
    private MetaMatrix metaMatrix;      // Metamatrix being operated on.
    private JComboBox<IPropertyIdentity> propertySelector;
    private NodesetAndNetworkSelectorPanel nodesetNetworkSelector;
    /**
     * Kept in a field so setMetaMatrix can detach and reattach the same listener instance around
     * the refill.
     */
    private ActionListener propertySelectorActionListener;   // used to temporarily remove action listener.

    public AttributeAlgorithmPanel() {
        createContentPanel();
    }

    @Override
    public void setMetaMatrix(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
        // Old child components are removed before initialize rebuilds the selector with every
        // nodeset and network of the new matrix. The attribute listener narrows it later.
        nodesetNetworkSelector.removeAll();
        nodesetNetworkSelector.initialize(this.metaMatrix);

        propertySelector.removeAllItems();

        if (metaMatrix != null) {
            // Temporarily remove action listener before contents of property combo box changes.
            propertySelector.removeActionListener(propertySelectorActionListener);
            // The list holds only category property identities found across all the matrix's
            // nodesets.
            ComboBoxUtils.populate(propertySelector, PropertyValueUtils.getCategoryPropertyIdentities(this.metaMatrix.getNodesets()));   // Populate with appropriate property values.
            propertySelector.addActionListener(propertySelectorActionListener);
            // The first entry is selected only after the listener is reattached, so this selection
            // is what filters the nodesets and networks for the first attribute.
            ComboBoxUtils.safeSelectIndex(propertySelector, 0);
        }
    }

    public IPropertyIdentity getSelectedPropertyIdentity() {
        return (IPropertyIdentity) this.propertySelector.getSelectedItem();
    }

    public boolean validateControlState() {
        // The combo box is empty when the matrix is null or has no categorical attributes, so this
        // check fails and the user is told to pick one.
        if (getSelectedPropertyIdentity() == null) {
            JOptionPane.showMessageDialog(this, "Please select an attribute.", "No Attribute Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        // Only the selector is reset; metaMatrix keeps its reference until the next setMetaMatrix.
        this.nodesetNetworkSelector.reset();
    }

    protected void createContentPanel() {
        setLayout(new BorderLayout(10, 10));
        this.propertySelector = new JComboBox<>();
        this.propertySelector.setToolTipText("<html>Choose an property by which to group nodes.<br>Only attributes with <b>categorical</b> text or number values are shown.");
        WindowUtils.VerticalBoxPanel northPanel = new WindowUtils.VerticalBoxPanel();
        northPanel.alignLeft("<html>Select an attribute:");
        northPanel.strut(5);
        northPanel.alignLeft(this.propertySelector);
        add(northPanel, BorderLayout.NORTH);

        this.nodesetNetworkSelector = new NodesetAndNetworkSelectorPanel();
        this.nodesetNetworkSelector.setCreateMetaMatrixVisible(false);
        this.nodesetNetworkSelector.setNodesetSelectorTitle("Create groups using nodesets:");
        this.nodesetNetworkSelector.setGraphSelectorTitle("Connect group nodes using networks:");
        add(this.nodesetNetworkSelector, BorderLayout.CENTER);

        // The listener is built here but attached only in setMetaMatrix, so attribute changes
        // start filtering only once a matrix exists.
        this.propertySelectorActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                populateNodesetNetwork(getSelectedPropertyIdentity());
            }
        };
    }

    /**
     * Runs in two passes: first it collects the qualifying nodesets, then the networks between
     * them. For example, if nodeset Agent has attribute "Role" and Location does not, an Agent x
     * Agent network is kept and an Agent x Location network is dropped.
     */
    protected void populateNodesetNetwork(IPropertyIdentity propertyIdentity) {
        this.nodesetNetworkSelector.initialize(new ArrayList<Nodeset>(), new ArrayList<Graph>());  // Initialize to empty lists, in case of early return.
        if (this.metaMatrix != null && propertyIdentity != null) {
            // Build up set of nodesets with the given property.
            Set<Nodeset> nodesetsWithProperty = new HashSet<>();
            for (Nodeset nodeset : this.metaMatrix.getNodesets()) {
                // A nodeset qualifies when it returns a non-null property for the attribute id.
                // Matching is by id, not by the identity object.
                if (nodeset.getNodeProperty(propertyIdentity.getId()) != null) {
                    nodesetsWithProperty.add(nodeset);
                }
            }

            // Build up set of networks where both nodesets have the given property.
            List<Graph> graphs = new ArrayList<>();
            for (Graph graph : this.metaMatrix.getGraphs()) {
                // Both ends must qualify. For a one-mode network, source and target are the same
                // nodeset, so one check in effect decides it.
                if (nodesetsWithProperty.contains(graph.getSourceNodeset()) && nodesetsWithProperty.contains(graph.getTargetNodeset())) {
                    graphs.add(graph);
                }
            }

            this.nodesetNetworkSelector.initialize(nodesetsWithProperty, graphs);
        }
    }

    public Component getPanel() {
        return this;
    }

    public LargeScaleComponentInfo getComponentInfo() {
        AttributePartitionInfo attributePartitionInfo = new AttributePartitionInfo();
        try {
            // Any exception from compute is printed and swallowed, so the method still returns the
            // partition info's componentInfo field.
            attributePartitionInfo.compute(this.metaMatrix, getSelectedPropertyIdentity(), getSelectedNodesets());   // Compute components whose members contain attribute value.
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributePartitionInfo.componentInfo;
    }

    private List<Nodeset> getSelectedNodesets() {
        return this.nodesetNetworkSelector.getSelectedNodesets();
    }

    @Override
    public List<Graph> getGroupGraphs() {
        return this.nodesetNetworkSelector.getSelectedGraphs();
    }

    @Override
    public List<Nodeset> getGroupNodesets() {
        return this.nodesetNetworkSelector.getSelectedNodesets();
    }

    public String getGroupLabel(LargeScaleComponentInfo componentInfo, Integer componentIndex) {
        // For example, attribute id "Role" with component 2 labelled "Leader" gives "Role=Leader".
        // This relies on an attribute being selected, which validateControlState checks.
        return getSelectedPropertyIdentity().getId() + "=" + componentInfo.componentToLabel[componentIndex];
    }
}
