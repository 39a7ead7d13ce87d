/*
 * Wizard page in the meta-network union dialog that chooses which nodesets and networks go into
 * the union. Each time the page opens, its selector panel is refilled from the meta-networks
 * picked on the dialog's earlier page. `setUnionParameters` then writes the ids of the selected
 * nodesets and graphs into the union parameters.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodeclassAndNetworkSelectorPanel;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.oradll.UnionAlgorithms;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * A wizard page for selecting node classes and/or network to filter on 
 * a union of meta-networks.
 */
class SelectNodesAndNetworksPage extends MultiplePageCasosDialog.Page implements MetaMatrixUnionDialog.IUnionParameterPage
{
    private final MetaMatrixUnionDialog dialog;
    /**
     * Created in `createContentPanel`; `pageOpened` and the getters rely on that having happened
     * first.
     */
    private NodeclassAndNetworkSelectorPanel nodesAndNetworkSelectorPanel;

    public SelectNodesAndNetworksPage( MetaMatrixUnionDialog dialog )
    {
        this.dialog = dialog;
        setTitle( "Nodes and Networks" );
    }

    public List<Nodeset> getSelectedNodesets() 
    {
        return this.nodesAndNetworkSelectorPanel.getSelectedNodesets();
    }
    
    public List<Graph> getSelectedGraphs() 
    {
        return this.nodesAndNetworkSelectorPanel.getSelectedGraphs();
    }
    
    @Override
    protected void pageOpened()
    {
        // Re-initialised on every opening, so the choices always reflect the meta-networks
        // currently selected in the dialog.
        nodesAndNetworkSelectorPanel.initialize( dialog.getSelectedMetaMatrixList() );  
    }

    @Override
    protected JPanel createContentPanel()
    {
        nodesAndNetworkSelectorPanel = new NodeclassAndNetworkSelectorPanel();
        
        // Hide the option for creating separate meta-networks.
        nodesAndNetworkSelectorPanel.setCreateMetaMatrixVisible( false );
        
        return nodesAndNetworkSelectorPanel;
    }

    @Override
    public void setUnionParameters( UnionAlgorithms.UnionParameters unionParameters )
    {       
        // Nodesets
        unionParameters.nodesetIds = new ArrayList<String>();
        // Replaces any earlier id list instead of appending to it; no selection yields empty
        // lists, not null.
        for ( Nodeset nodesets : getSelectedNodesets() ) {
            unionParameters.nodesetIds.add( nodesets.getId() );
        }
        
        // Networks
        unionParameters.graphIds = new ArrayList<String>();
        for ( Graph graph : getSelectedGraphs() ) {
            unionParameters.graphIds.add( graph.getId() );
        }
    }

    @Override
    public boolean validateUnionParameters()
    {
        // Any selection, including an empty one, is accepted.
        return true;
    }
    
}
