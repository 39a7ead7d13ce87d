/*
 * Provides the first Subgroup report page, where the user picks the nodesets to group and the
 * networks that define the groups. lazyInitialize builds the selector panel, updatePanel refills
 * it with the dialog's nodesets and graphs, and the getters read its selections. The selector
 * exists only after lazyInitialize, so the getters and validateUserInput depend on that call
 * having run first.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetAndNetworkSelectorPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Data selection panel used in the Subgroup Report dialog.
 */
public class SubgroupSelectDataPage extends PageListPanel.Page  {

	private final GenerateReportsDialog dialog;
	private NodesetAndNetworkSelectorPanel	multiModeSelectorPanel;

	@Override
	public boolean validateUserInput() {
		// Blocks leaving the page while no nodeset is chosen and shows an error dialog over the
		// report dialog; the selected networks are not checked.
		List<Nodeset> selectedNodesets = getSelectedNodesets();
		if (selectedNodesets.isEmpty()) {
			JOptionPane.showMessageDialog(this.dialog, "Please select at least one nodeset to group.", "No Nodesets Selected", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	@Override
	public void lazyInitialize() {
		super.lazyInitialize();
		this.multiModeSelectorPanel = new NodesetAndNetworkSelectorPanel();
		this.multiModeSelectorPanel.setNodesetSelectorTitle("Group these nodes together:");
		this.multiModeSelectorPanel.setGraphSelectorTitle("Networks to define the groups:");
		this.multiModeSelectorPanel.setFullyIncidentGraphs(false);
		this.multiModeSelectorPanel.setCreateMetaMatrixVisible(true);

		this.setLayout(new BorderLayout());
		this.add(this.multiModeSelectorPanel, BorderLayout.CENTER);
	}

	/**
	 * Call when reselecting this dialog page in order to refresh any new nodeset/graph.
	 */
	public void updatePanel() {
		// The null check lets updatePanel and release be called before lazyInitialize without
		// effect.
		if (this.multiModeSelectorPanel != null)	{
			this.multiModeSelectorPanel.initialize(this.dialog.getNodesetsToAnalyze(), this.dialog.getGraphsToAnalyze());
		}
	}

	public void release() {
		if (this.multiModeSelectorPanel != null) { this.multiModeSelectorPanel.reset(); }
	}

	public List<Nodeset> getSelectedNodesets() {
		return this.multiModeSelectorPanel.getSelectedNodesets();
	}

	public List<Graph> getSelectedGraphs() {
		return this.multiModeSelectorPanel.getSelectedGraphs();
	}

	/**
	 * Nodesets touched by the selected networks; the data panel checks whether they all lie within
	 * getSelectedNodesets to choose the analysis mode.
	 */
	public List<Nodeset> getIncidentNodesets() {
		return this.multiModeSelectorPanel.getIncidentNodesets();
	}

	public SubgroupSelectDataPage(GenerateReportsDialog dialog) {
		super("Groups to locate");
		this.dialog = dialog;
	}
}
