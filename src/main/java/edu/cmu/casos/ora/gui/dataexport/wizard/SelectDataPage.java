/*
 * Wizard page for an export dialog that lets the user pick which nodesets and networks of the
 * chosen meta-networks to export, keeping all selection state in one
 * NodesetAndNetworkSelectorPanel. The dialog fills the panel through initialize, reads the choice
 * back through getSelectedNodesets and getSelectedGraphs, and can narrow it with select; release
 * resets the panel.
 */
package edu.cmu.casos.ora.gui.dataexport.wizard;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetAndNetworkSelectorPanel;

import java.util.List;

import javax.swing.JPanel;

public class SelectDataPage extends MultiplePageCasosDialog.Page {
	private final NodesetAndNetworkSelectorPanel multiModeSelectorPanel = new NodesetAndNetworkSelectorPanel();
	
	public SelectDataPage(DataExportDialog dialog) {
		super();
		setTitle("Filter Data");
		// Hides the panel's create-meta-matrix control, so this page only filters data that
		// already exists.
		multiModeSelectorPanel.setCreateMetaMatrixVisible(false);
	}

    protected JPanel createContentPanel() {
        return WindowUtils.createBorderPanel(null, multiModeSelectorPanel, null);
    }

	public void initialize(List<MetaMatrix> metamatrices) {
		multiModeSelectorPanel.initialize(metamatrices);
	}

	public List<Nodeset> getSelectedNodesets() {
		return multiModeSelectorPanel.getSelectedNodesets();
	}

	public List<Graph> getSelectedGraphs() {
		return multiModeSelectorPanel.getSelectedGraphs();
	}

	@Override
	public void release() {
		multiModeSelectorPanel.reset();
	}

	public void select(List<Graph> graphs) {
		// Replaces the current selection so that only the given graphs stay selected.
		multiModeSelectorPanel.selectOnlyGraphs(graphs);
	}

}
