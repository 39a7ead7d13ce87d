/*
 * Groups nodes into connected components over the networks the user selects. setMetaMatrix loads
 * the matrix into a nodeset and network selector, and getComponentInfo hands the selected networks
 * to the component computation. The group nodesets come from the endpoints of the selected
 * networks, not from the nodeset selection, and each group is labelled "CC " followed by its size.
 */
package edu.cmu.casos.ora.gui.mainview.groupviewer;

import edu.cmu.casos.measures.largescale.LargeScaleComponentInfo;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.MetaNetworkComponentController;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetAndNetworkSelectorPanel;

import gnu.trove.set.hash.THashSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Use a network to place nodes into components.
 */
public class ComponentAlgorithmPanel extends JPanel implements IAlgorithmPanel {

    private MetaMatrix metaMatrix;
    private NodesetAndNetworkSelectorPanel nodesetNetworkSelector;

    public ComponentAlgorithmPanel() {
        createContentPanel();
    }

    public List<Graph> getSelectedGraphs() {
        return nodesetNetworkSelector.getSelectedGraphs();
    }

    @Override
    public boolean validateControlState() {
        // Only the network selection is checked. The nodeset selection is not used by
        // getComponentInfo or getGroupNodesets.
        if (getSelectedGraphs().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select at least one network.", "No Networks Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        this.nodesetNetworkSelector.reset();
    }

    protected void createContentPanel() {
        setLayout(new BorderLayout(10, 10));
        this.nodesetNetworkSelector = new NodesetAndNetworkSelectorPanel();
        this.nodesetNetworkSelector.setCreateMetaMatrixVisible(false);
        this.nodesetNetworkSelector.setNodesetSelectorTitle("Create components using nodesets:");
        this.nodesetNetworkSelector.setGraphSelectorTitle("Connect nodes into components using networks:");
        add(nodesetNetworkSelector, BorderLayout.CENTER);
    }

    public Component getPanel() {
        return this;
    }

    public void setMetaMatrix(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
        nodesetNetworkSelector.removeAll();
        nodesetNetworkSelector.initialize(this.metaMatrix);
    }

    public LargeScaleComponentInfo getComponentInfo() {
        // The metaMatrix stored by setMetaMatrix is passed along, so that method must have run
        // first.
        return MetaNetworkComponentController.computeComponents(metaMatrix, getSelectedGraphs());   // Compute components over the selected networks.
    }

    public Collection<Nodeset> getGroupNodesets() {
        // The set drops duplicates. For example, networks Agent x Agent and Agent x Task yield
        // {Agent, Task}.
        Set<Nodeset> result = new THashSet<>();
        for (Graph graph : getGroupGraphs()) {
            result.add(graph.getSourceNodeset());
            result.add(graph.getTargetNodeset());
        }
        return result;
    }

    @Override
    public List<Graph> getGroupGraphs() {
        return nodesetNetworkSelector.getSelectedGraphs();
    }

    public String getGroupLabel(LargeScaleComponentInfo componentInfo, Integer componentIndex) {
        // The label is built from the component's size, not its index, so two components of 12
        // nodes are both labelled "CC 12".
        return "CC " + componentInfo.componentToSize[componentIndex];
    }
}
