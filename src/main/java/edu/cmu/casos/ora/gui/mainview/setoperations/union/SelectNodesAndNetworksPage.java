/*
 * Builds the union dialog page where the user narrows the union to particular nodesets and
 * networks. Each time the page opens, the selector is refilled from the meta-networks the dialog
 * currently holds, so choices made on the earlier page take effect. setUnionParameters then turns
 * the selected objects into id lists on the parameters object.
 */
package edu.cmu.casos.ora.gui.mainview.setoperations.union;

import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetAndNetworkSelectorPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

class SelectNodesAndNetworksPage extends MultiplePageCasosDialog.Page implements MetaMatrixUnionDialog.IParameterPage
{
	private final MetaMatrixUnionDialog dialog;
	private NodesetAndNetworkSelectorPanel nodesAndNetworkSelectorPanel;
	
	public SelectNodesAndNetworksPage(MetaMatrixUnionDialog dialog)
	{
		this.dialog = dialog;
		setTitle("Nodes and Networks");
	}
	
	@Override
	public void release() 
	{
		// The panel exists only after createContentPanel, so release guards against a page that
		// was never shown.
		if (nodesAndNetworkSelectorPanel != null)
		{
			nodesAndNetworkSelectorPanel.reset();
		}
	}
	
	public List<Nodeset> getSelectedNodesets()
	{
		return nodesAndNetworkSelectorPanel.getSelectedNodesets();
	}

	public List<Graph> getSelectedGraphs()
	{
		return nodesAndNetworkSelectorPanel.getSelectedGraphs();
	}
	
	@Override
	protected void pageOpened()
	{
		// Re-initializing on every opening replaces earlier choices whenever the meta-network
		// selection may have changed.
		nodesAndNetworkSelectorPanel.initialize(dialog.getSelectedMetaMatrixList());
	}
	
	@Override
	protected JPanel createContentPanel() 
	{
		nodesAndNetworkSelectorPanel = new NodesetAndNetworkSelectorPanel();
		nodesAndNetworkSelectorPanel.setCreateMetaMatrixVisible(false);
		nodesAndNetworkSelectorPanel.setNodesetSelectorTitle("Nodesets to union:");
		nodesAndNetworkSelectorPanel.setGraphSelectorTitle("Networks to union:");
		
		return nodesAndNetworkSelectorPanel;
	}

	@Override
	public void setUnionParameters(UnionAlgorithms.UnionParameters parameters) 
	{
		// Fresh lists replace any ids already set, so repeated calls do not pile up entries; an
		// empty selection yields empty lists, not null.
		parameters.nodesetIds = new ArrayList<>();
		for (Nodeset nodeset : getSelectedNodesets())
		{
			parameters.nodesetIds.add(nodeset.getId());
		}
		
		parameters.graphIds = new ArrayList<>();
		for (Graph graph : getSelectedGraphs())
		{
			parameters.graphIds.add(graph.getId());
		}
	}

	@Override
	public boolean validateControlState() 
	{	
		// Any selection, including none, is accepted here.
		return true;
	}
}
