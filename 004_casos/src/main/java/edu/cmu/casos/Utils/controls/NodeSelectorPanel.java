package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetFilterControlView;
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
	private IKeySetFilterControlView filterControlPanel = null;

	public NodeSelectorPanel() {
		this(true);
	}

	/**
	 * The controller must be attached before the filter panel asks nodeSelector for its key-set
	 * controller. With the filter off, filterControlPanel stays null and layoutControls leaves out
	 * the north panel.
	 */
	public NodeSelectorPanel(boolean isFilterEnabled) {
	    nodeSelector = new NodeSelectorComponent();
		KeySetNodeController controller = new KeySetNodeController(nodeSelector);
        nodeSelector.setController(controller);
        if (isFilterEnabled) {
            filterControlPanel = new KeySetSimpleFilterPanel();
            filterControlPanel.setKeySetController(nodeSelector.getKeySetController());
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
	 * Clears the key-set model before initialize, so the selector builds a fresh model for the new
	 * nodeset instead of reusing the previous selection.
	 */
	public void initialize(Nodeset nodeset) {
        nodeSelector.setNodeset(nodeset);
        nodeSelector.setKeySetModel(null);
        nodeSelector.initialize();
	}
	
	/**
	 * Must be called after initialize, since it goes through the selector's key-set model.
	 */
	public void setSingleSelectionMode(boolean isSingleSelect) {
		nodeSelector.getKeySetModel().setSingleSelectionMode(isSingleSelect);
	}

	/**
	 * Every selected item's object is cast to OrgNode, so the model has to hold only node items.
	 */
	public List<OrgNode> getSelectedNodes() {
		List<OrgNode> nodeList = new ArrayList<OrgNode>();
		KeySetNodeModel m = (KeySetNodeModel) nodeSelector.getKeySetModel();
		List<KeySetNodeItem> selectedItems = m.getSelectedItems();
		for (KeySetNodeItem item : selectedItems) {
			nodeList.add((OrgNode) item.getObject());
		}
		return nodeList;
	}

}
