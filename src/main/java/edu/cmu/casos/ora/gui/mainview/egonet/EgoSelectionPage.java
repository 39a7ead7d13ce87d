/*
 * Lets the user choose ego nodes from the nodesets of all selected meta-networks. When the update
 * flag is set, the page asks the dialog for the combined meta-network (computed once and cached
 * there), loads its nodesets into the node selector, and clears the flag. The chosen nodes become
 * the egos, and the apply page uses their count. Validation requires at least one.
 */
package edu.cmu.casos.ora.gui.mainview.egonet;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedComponent;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The tasks for this page are:
 * <ol>
 * <li>To combine all the keysets of all the meta-networks into one</li>
 * <li>Allow selection of ego nodes.</li>
 * </ol>
 *
 */
class EgoSelectionPage extends AbstractEgoPage {
    private NodeSelectorTabbedComponent nodeSelector;

    public EgoSelectionPage(EgoNetworkDialog dialog) {
        super(dialog, "Ego Nodes");
    }

    public void release() {
        if(nodeSelector != null) nodeSelector.reset();
    }

    public void pageOpened() {
        if(isUpdateMetaNetworks()) {
            // With one meta-network selected this is that meta-network itself; with several, their
            // union is computed once and cached until the selection changes.
            MetaMatrix metaMatrixUnion = getDialog().getMetaMatrixUnion();
            nodeSelector.setNodesets(metaMatrixUnion.getNodesets());
            nodeSelector.initialize();
            // Filters are reset so that filters from an earlier set of nodesets do not hide nodes
            // in the new set.
            nodeSelector.resetFilters();
            setUpdateMetaNetworks(false);
        }
    }

    public boolean validateControlState() {
        // Require 1 or more ego nodes
        if(getEgoNodes().isEmpty()) {
            String message = "Please select one or more ego nodes.";
            JOptionPane.showMessageDialog(this, message, "No Ego Nodes Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    protected JPanel createContentPanel() {
        nodeSelector = new NodeSelectorTabbedComponent();
        return nodeSelector;
    }

    /**
     * The dialog uses this both as the ego array at apply time and as the ego count given to the
     * options page.
     */
    public List<OrgNode> getEgoNodes() {
        return nodeSelector.getSelectedNodes();
    }
}
