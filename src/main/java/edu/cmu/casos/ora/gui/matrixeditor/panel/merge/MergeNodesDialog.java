package edu.cmu.casos.ora.gui.matrixeditor.panel.merge;

import edu.cmu.casos.automap.ChangelistUtils;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Component;
import java.util.Collection;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * GUI for manually merging multiple node IDs into a single node ID.
 */
public class MergeNodesDialog extends MergeNodesAbstractDialog {

	private JLabel mainPanelInstructionsLabel;
	private JComboBox<String> mergeNodeIdControl;

	public MergeNodesDialog(Component parent) {
		super(parent);
		setTitle("Merge Nodes");
	}

	/**
	 * The instructions label, the combo items and the sink node selection are all refreshed on
	 * every showing, before the modal dialog blocks.
	 */
	public void setVisible(List<String> nodeIds) {

		mainPanelInstructionsLabel.setText("<html>" + nodeIds.size()
				+ " nodes have been selected to merge.");
		mainPanelInstructionsLabel.setToolTipText("<html>"
				+ StringUtils.concatenate("<br>", 10, nodeIds));
		
		ComboBoxUtils.populateAndSelect(mergeNodeIdControl, nodeIds);
		// This runs after populating so it can override the default selection with a sink node, if
		// a changelist finds one.
		selectSinkNodeAsMergeNode();
		super.setVisible();
	}

	protected boolean isValidControlState() {

		// The combo box is editable, so the selected item may be typed text that matches none of
		// the listed IDs. Empty input is rejected here.
		if (StringUtils.isEmpty(getMergeNodeId())) {
			JOptionPane.showMessageDialog(this, "Please select a merge Node ID.",
					"No Merge Node ID", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (!validateMergeTargetId(getMergeNodeId())) {
			return false;
		}

		return true;
	}

	/**
	 * Find a previous target node id. The changelist
	 * manager maps target node ids to changelist assignments. 
	 */
	protected String getMergeTargetId(String mergeTargetId) {
		// If there is no changelist manager, then we cannot ask if
		// the target node has been merged into something else.
		if (getChangelistManager() == null) {
			return null;
		}

		Collection<OrgNode> targets = getChangelistManager().getChangelist()
				.getTargetNodes(nodeset, mergeTargetId);
		if (targets == null || targets.isEmpty()) {
			return null;
		}

		// When several target nodes exist, only the first one from the collection's iterator is
		// reported.
		return targets.iterator().next().getId();
	}

	protected boolean validateMergeTargetId(String mergeTargetId) {
		// See if the target node id has a previous target merged into.
		String previousMergeTarget = getMergeTargetId(mergeTargetId);
		if (previousMergeTarget == null) {
			return true;
		}
		
		// The target node has been previously merged into a target. Ask
		// the user if the current target node should be merged into the previous merge target.
		StringBuilder b = new StringBuilder();
		b.append("<html>The target node ").append(mergeTargetId).append(
				" was previously merged into:");
		b.append("<b> ").append(previousMergeTarget).append("</b><br>");
		b.append("<br>Would you like to change to this merge name?");
		b.append("<br>Click Yes to merge into: ").append(previousMergeTarget);
		b.append("<br>Click No  to merge into: ").append(mergeTargetId);
		b.append("<br>Click Cancel to do nothing.");
		// A Yes answer replaces the selected ID with the earlier target and accepts it. A No
		// answer keeps the ID the user chose.
		int option = JOptionPane.showConfirmDialog(parent, b.toString(),
				"Target Node Already Merged", JOptionPane.YES_NO_CANCEL_OPTION);
		// Clicked cancel, do nothing.
		if (option == JOptionPane.CANCEL_OPTION) {
			return false;
		}
		// Clicked Yes button to change, merge into previous target merge id.
		else if (option == JOptionPane.YES_OPTION) {
			setMergeNodeId(previousMergeTarget);
			return true;
		}
		// Clicked No to keep the current target merge id.
		else if (option == JOptionPane.NO_OPTION) {
			return true;
		}

		// Dialog was closed without a choice.
		return false;
	}
	
	private void selectSinkNodeAsMergeNode() {
		if (getChangelistManager() == null) {
			return;
		}

		// The first sink node in combo order wins. If none is found, the earlier selection is left
		// unchanged.
		for (int i = 0; i < mergeNodeIdControl.getItemCount(); i++) {
			String nodeId = mergeNodeIdControl.getItemAt(i);
			OrgNode node = getChangelistManager().getChangelist().getNode(
					nodeset.getNodesetType(), nodeset.getId(), nodeId);
			if (node != null && ChangelistUtils.isSinkNode(node)) {
				mergeNodeIdControl.setSelectedIndex(i);
				return;
			}
		}
	}

	@Override
	protected JPanel createMainPanel() {
		mainPanelInstructionsLabel = new JLabel("");
		mergeNodeIdControl = new JComboBox<String>();
		mergeNodeIdControl.setEditable(true);
		
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft(mainPanelInstructionsLabel);
		panel.strut(10);
		panel.alignLeft("Enter or select a resulting merge node:");
		panel.strut(5);
		panel.alignLeft(mergeNodeIdControl);

		panel.strut(10);
		panel.alignLeft(createMergedNodeAliasControl);
		panel.alignLeft(createMergedNodeCountControl);
		
		// Making the panel and its children non-opaque lets the background behind them show
		// through.
		WindowUtils.setOpaqueRecursive(panel, false);
		return panel;
	}

	public String getMergeNodeId() {
		return (String) mergeNodeIdControl.getSelectedItem();
	}
	
	public void setMergeNodeId(String nodeId) {
		mergeNodeIdControl.setSelectedItem(nodeId);
	}
}
