/*
 * Lets the user pick which nodesets may be neighbors and which networks link egos to their
 * neighbors, using a shared nodeset-and-network selector. The selector is loaded from the dialog's
 * selected meta-networks only while the update flag is set; the dialog sets that flag whenever the
 * meta-network selection changes, and the flag is cleared after loading so the user's picks
 * survive page revisits. At apply time the dialog reads getSelectedGraphs as the neighbor-defining
 * networks. Validation keeps the user from leaving the page with no network selected.
 */
package edu.cmu.casos.ora.gui.mainview.egonet;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetAndNetworkSelectorPanel;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A page to select the nodesets to use as neighbor nodes and the networks that define
 * which nodes are neighbors of the ego nodes.
 *
 */
class EgoNeighborsPage extends AbstractEgoPage {
    private NodesetAndNetworkSelectorPanel nodesetAndNetworkSelectorPanel;

    public EgoNeighborsPage(EgoNetworkDialog dialog) {
        super(dialog, "Neighbor Nodes");
    }

    public void pageOpened() {
        // The flag starts true, so the first opening always loads the selector. Later it is set
        // again only by a change of meta-networks.
        if(isUpdateMetaNetworks()) {
            nodesetAndNetworkSelectorPanel.initialize(getDialog().getSelectedMetaMatrixList());
            setUpdateMetaNetworks(false);
        }
    }

    public boolean validateControlState() {
        // An empty network list would leave egos with no way to reach neighbors, so this blocks
        // moving on.
        if(getSelectedGraphs().isEmpty()) {
            String message = "Please select one or more networks to define neighbors.";
            JOptionPane.showMessageDialog(this, message, "No Networks Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    protected JPanel createContentPanel() {
        nodesetAndNetworkSelectorPanel = new NodesetAndNetworkSelectorPanel();
        // Hides the selector's meta-network creation control, because this page only picks from
        // existing data.
        nodesetAndNetworkSelectorPanel.setCreateMetaMatrixVisible(false);
        nodesetAndNetworkSelectorPanel.setNodesetSelectorTitle("Select the nodesets to use as neighbors:");
        nodesetAndNetworkSelectorPanel.setGraphSelectorTitle("Select the networks that define neighbors:");
        return WindowUtils.createBorderPanel(null, nodesetAndNetworkSelectorPanel, null);
    }

    /**
     * Loads the selector directly from the given meta-networks, bypassing the update flag.
     */
    public void initialize(List<MetaMatrix> metaMatrices) {
        nodesetAndNetworkSelectorPanel.initialize(metaMatrices);
    }

    public List<Nodeset> getSelectedNodesets() {
        return nodesetAndNetworkSelectorPanel.getSelectedNodesets();
    }

    public List<Graph> getSelectedGraphs() {
        return nodesetAndNetworkSelectorPanel.getSelectedGraphs();
    }

    public void release() {
        // The selector exists only after createContentPanel has run, so release may be called
        // before it is built.
        if(nodesetAndNetworkSelectorPanel != null) nodesetAndNetworkSelectorPanel.reset();
    }

    /**
     * Replaces the current network selection with exactly the given graphs.
     */
    public void select(List<Graph> graphs) {
        nodesetAndNetworkSelectorPanel.selectOnlyGraphs(graphs);
    }
}
