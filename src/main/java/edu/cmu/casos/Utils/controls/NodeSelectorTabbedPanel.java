/*
 * Fills the panel with a node selector component that is given every nodeset of a meta-matrix, and
 * returns the nodes selected in it.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class NodeSelectorTabbedPanel extends JPanel {

	NodeSelectorTabbedComponent nodeSelector = null;

	public NodeSelectorTabbedPanel() {
		this(false);
	}

	public NodeSelectorTabbedPanel(boolean isFilterEnabled) {
		super();
		setLayout(new BorderLayout());
		nodeSelector = new NodeSelectorTabbedComponent();
		layoutControls();
	}

	private void layoutControls() {
		// Children are removed first so that a second layout pass does not add the selector twice.
		removeAll();
		if (nodeSelector != null) {
			add(nodeSelector, BorderLayout.CENTER);
		}
	}

	public void initialize(MetaMatrix metaMatrix) {
		// Nodesets are handed over before initialize, so the selector builds from this
		// meta-matrix.
		nodeSelector.setNodesets(metaMatrix.getNodesets());
		nodeSelector.initialize();

	}

	public void setDefaultFocus() {
		nodeSelector.requestFocusInWindow();
	}

	public void setSingleSelectionMode(boolean isSingleSelect) {
		nodeSelector.getKeySetModel().setSingleSelectionMode(isSingleSelect);
	}

	public List<OrgNode> getSelectedNodes() {
		// Selected nodes come from the component itself rather than straight from its key-set
		// model.
		return nodeSelector.getSelectedNodes();
	}

}
