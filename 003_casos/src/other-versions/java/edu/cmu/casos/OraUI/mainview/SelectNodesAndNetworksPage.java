/*
 * Lets the user choose nodesets and networks from the meta-networks picked on the union dialog's
 * first page, and turns the choices into id lists in the union parameters. The selector panel is
 * built in createContentPanel with meta-network creation hidden. It is reinitialized from the
 * dialog's current selection each time the page opens.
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

class SelectNodesAndNetworksPage extends MultiplePageCasosDialog.Page implements MetaMatrixUnionDialog.IUnionParameterPage {
	private final MetaMatrixUnionDialog dialog;
	private NodeclassAndNetworkSelectorPanel nodesAndNetworkSelectorPanel;

	public SelectNodesAndNetworksPage(final MetaMatrixUnionDialog dialog) {
		this.dialog = dialog;
		setTitle("Nodes and Networks");
	}

	public List<Nodeset> getSelectedNodesets() {
		return nodesAndNetworkSelectorPanel.getSelectedNodesets();
	}

	public List<Graph> getSelectedGraphs() {
		return nodesAndNetworkSelectorPanel.getSelectedGraphs();
	}

	@Override
	protected void pageOpened() {
		// Reinitializing on every open keeps the choices in step if the user went back and changed
		// the meta-network selection.
		nodesAndNetworkSelectorPanel.initialize(dialog.getSelectedMetaMatrixList());
	}

	@Override
	protected JPanel createContentPanel() {
		this.nodesAndNetworkSelectorPanel = new NodeclassAndNetworkSelectorPanel();
		this.nodesAndNetworkSelectorPanel.setCreateMetaMatrixVisible(false);
		this.nodesAndNetworkSelectorPanel.setNodesetSelectorTitle("Nodesets to union:");
		this.nodesAndNetworkSelectorPanel.setGraphSelectorTitle("Networks to union:");
		return this.nodesAndNetworkSelectorPanel;
	}

	/**
	 * Replaces any earlier nodesetIds and graphIds with new lists of the checked items' ids, so
	 * calling it twice never piles up duplicate entries.
	 */
	public void setUnionParameters(UnionAlgorithms.UnionParameters up) {
		up.nodesetIds = new ArrayList<String>();
		for (Nodeset ns : getSelectedNodesets()) {
			up.nodesetIds.add(ns.getId());
		}

		up.graphIds = new ArrayList<String>();
		for (Graph g : getSelectedGraphs()) {
			up.graphIds.add(g.getId());
		}
	}

	public boolean validateUnionParameters() {
		// Zero nodesets and graphs is a valid union.
		return true;
	}
}
