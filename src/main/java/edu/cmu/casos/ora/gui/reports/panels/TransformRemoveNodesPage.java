/*
 * A wizard page where the user picks nodes to drop from each meta-network before reports run. The
 * node selector is created lazily. Until then, updatePanel and release do nothing and
 * getSelectedNodes returns an empty list. Once created, updatePanel fills the selector from the
 * dialog's nodesets to analyze.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedPanel;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public class TransformRemoveNodesPage extends PageListPanel.Page {
	// components
	private NodeSelectorTabbedPanel nodeGridSelector;
	private GenerateReportsDialog dialog;

	public TransformRemoveNodesPage(GenerateReportsDialog dialog) {
		super("Remove Nodes");
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel.Page#release()
	 */
	@Override
	public void release() {
		// The null check covers pages that were never shown, where lazyInitialize has not created
		// the selector.
		if (nodeGridSelector != null) {
			nodeGridSelector.reset();
		}
	}

	/* (non-Javadoc)
	 * @see edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel.Page#lazyInitialize()
	 */
	@Override
	public void lazyInitialize() {
		super.lazyInitialize();
		nodeGridSelector = new NodeSelectorTabbedPanel();
		
		setLayout(new BorderLayout());
		
		WindowUtils.VerticalBoxPanel north = new WindowUtils.VerticalBoxPanel();
		north.alignLeft("<html><b>Remove Nodes</b>: Select nodes to remove from each meta-network before generating reports. The nodes are <b>not</b> permanently removed.");
		north.strut(15);
		add(north, BorderLayout.NORTH);
		add(nodeGridSelector, BorderLayout.CENTER);
	}

	/* (non-Javadoc)
	 * @see edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel.Page#updatePanel()
	 */
	@Override
	public void updatePanel() {
		// Returns early before lazyInitialize, because there is no selector to fill yet.
		if (nodeGridSelector == null) {
			return;
		}

		// Re-initializing on each update picks up changes in the dialog's nodeset choice.
		nodeGridSelector.initialize(dialog.getNodesetsToAnalyze());
	}

	/* (non-Javadoc)
	 * @see edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel.Page#validateUserInput()
	 */
	@Override
	public boolean validateUserInput() {
		return true;
	}

	public List<OrgNode> getSelectedNodes() {
		// Returns a fresh empty list before initialization, so callers never receive null.
		return nodeGridSelector == null ? new ArrayList<OrgNode>() : nodeGridSelector.getSelectedNodes() ;
	}
}
