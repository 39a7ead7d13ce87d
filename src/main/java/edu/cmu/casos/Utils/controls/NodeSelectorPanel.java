/*
 * Wraps a node selector component for one nodeset. It can add a simple filter panel on top, and
 * the selector is told to use that panel for its grid. Callers pass a nodeset to initialize. They
 * then read the checked nodes back through the selector's key-set model, which also switches
 * between single and multiple selection.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetFilterViewControl;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetSimpleFilterPanel;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class NodeSelectorPanel extends JPanel {

	private final NodeSelectorComponent nodeSelector;
	private IKeySetFilterViewControl<OrgNode> filterControlPanel = null;

	public NodeSelectorPanel() {
		this(true);
	}

	/**
	 * With the filter off, filterControlPanel stays null and layoutControls leaves out the north
	 * panel.
	 */
	public NodeSelectorPanel(boolean isFilterEnabled) {
	    nodeSelector = new NodeSelectorComponent();
        if (isFilterEnabled) {
            filterControlPanel = new KeySetSimpleFilterPanel<OrgNode>();
            // The filter panel is registered with the selector before layout, so the selector and
            // layoutControls both use the same panel instance.
            nodeSelector.setGridFilterViewControl(filterControlPanel);
        }
        layoutControls();
	}
	
	private void layoutControls() {
		setLayout(new BorderLayout());
		if (filterControlPanel != null) {
			filterControlPanel.getPanel().setBorder(new EmptyBorder(3,3,3,3));
			add(filterControlPanel.getPanel(), BorderLayout.NORTH);
		}
		add(nodeSelector, BorderLayout.CENTER);
	}


	/**
	 * Initializing refills the key-set model from the new nodeset, so the previous selection is
	 * not reused.
	 */
	public void initialize(Nodeset nodeset) {
        // The nodeset is set first so that initialize works on the one just passed in.
        nodeSelector.setNodeset(nodeset);
        nodeSelector.initialize();
	}
	
	public void setSingleSelectionMode(boolean isSingleSelect) {
		nodeSelector.getKeySetModel().setSingleSelectionMode(isSingleSelect);
	}

	public List<OrgNode> getSelectedNodes() {
		return nodeSelector.getKeySetModel().getSelectedItems();
	}

}
