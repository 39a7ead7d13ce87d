/*
 * A modal dialog for choosing the sink node. It lists the sink nodes taken from the parent
 * dialog's freshly computed node stats. Picking an entry copies that node into an editable
 * TargetNodeSelector. The dialog's validate listener rejects names that already belong to a
 * non-sink node. Callers must run populate before showing the dialog. getSelectedSinkNode then
 * turns whatever the selector holds into a node through the parent's validator. An inner panel
 * builds a similar name and nodeset editor without the generic and specific checkboxes.
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;

import info.clearthought.layout.TableLayout;

import java.awt.Dialog;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Allows manual selection of a sink node.
 */
public class SinkSelectorDialog extends OkayCancelDialog
{
	/**
	 * The parent supplies the changelist, node stats and validator, so the list and every check
	 * reflect the parent's current state.
	 */
	private final ChangelistDialog 	parent;
	private final ChangeListValidator validator;

	private final JList<OrgNode> 				sinkList = new JList<OrgNode>();
	private final DefaultListModel<OrgNode> 	sinkListModel = new DefaultListModel<OrgNode>();
	/**
	 * The selector's NodeInfo is what both validateCurrentSinkNode and getSelectedSinkNode read,
	 * so the user's edits after picking from the list are what count.
	 */
	private final TargetNodeSelector			sinkSelector = new TargetNodeSelector();

	/**
	 * Creates a new dialog using the passed dialog's {@link ChangeListValidator}
	 * to perform node validation. The parent's node stats are used to
	 * compute sink nodes for use in the list of sink nodes.
	 */
	SinkSelectorDialog(ChangelistDialog parent)
	{
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		this.parent = parent;
		this.validator = parent.getChangelistValidator();
		sinkSelector.setBorder(BorderFactory.createTitledBorder("Sink node:"));
		setTitle("Select Sink Node");
		configureList();
		// Registers validateCurrentSinkNode with the OkayCancelDialog base as this dialog's
		// validation step.
		super.setValidateListener(new ValidateListener()
		{
			@Override
			public boolean validate()
			{
				return validateCurrentSinkNode();
			}
		});

		setNorthComponent(new JLabel("<html>Choose an existing sink node from the list. "
				+ "It can be used directly, or modified below. An existing non-sink node cannot be used."));

		setCenterComponent(new JScrollPane(sinkList));
		setSouthComponent(sinkSelector);
		setBounds(0, 0, 350, 500);

	}
	private void configureList()
	{
		sinkList.setModel(sinkListModel);
		sinkList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sinkList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Clearing the model in populate can fire a change with index -1. Skipping that
				// case keeps the selector's last values instead of passing null to initialize.
				if (sinkList.getSelectedIndex() >= 0)
				{
					OrgNode node = sinkList.getSelectedValue();
					sinkSelector.initialize(node);
				}
			}
		});
	}
	public void populate()
	{
		// Node stats are recomputed first so the sink list matches the changelist as it is now.
		parent.computeAllNodeInfo();
		List<OrgNode> sinkNodes = parent.getAllNodeInfo().getSinkNodes();

		// Sorts the returned list in place by OrgNode's natural order before it is copied into the
		// model.
		Collections.sort(sinkNodes);
		sinkListModel.clear();
		for (OrgNode node : sinkNodes)
		{
			sinkListModel.addElement(node);
		}

		// Selecting index 0 fires the selection listener, so the selector starts filled with the
		// first sink node. With no sink nodes the selector keeps its previous contents.
		if (sinkListModel.getSize() > 0)
		{
			sinkList.setSelectedIndex(0);
		}
	}

	/**
	 * Returns false if the node specified cannot be a sink node because
	 * it already exists as a non-sink node.
	 */
	protected boolean validateCurrentSinkNode()
	{
		ChangeList changelist = parent.getChangelist();

		//
		// Verify that the node doesn't already exist
		// as a non-sink node.
		//
		if (!validator.isPotentialSinkNode(changelist, sinkSelector.getNodeInfo()))
		{
			JOptionPane.showMessageDialog(this,
					"<html>The node specified cannot be a sink node<br>because it does already exists as a non-sink node.",
					"Node Exists As Non-Sink Node", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	public OrgNode getSelectedSinkNode()
	{
		ChangeList changelist = parent.getChangelist();
		// The result follows whatever the user last typed in the selector, not just the list
		// entry, because the validator resolves the selector's fields.
		OrgNode node = validator.getOrCreateSinkNode(changelist, sinkSelector.getNodeInfo());
		return node;
	}


	/**
	 * A name and nodeset editor laid out like TargetNodeSelector. It has no meta-type checkboxes
	 * and leaves two nodeset types out of its choices.
	 */
	class SinkSelector extends JPanel
	{
		JTextField nodeId = new JTextField();
		JComboBox nodesetType;
		JTextField nodesetId = new JTextField();

		SinkSelector()
		{
			this.setBorder(new TitledBorder("Sink node:"));
			List<NodesetType> typesToUse = new ArrayList<NodesetType>();
			for (NodesetType type : NodesetType.values())
			{
				// FogGroups and MetaNodes are skipped, so they can never be chosen here.
				if (type == NodesetType.FogGroups || type == NodesetType.MetaNodes)
				{
					continue;
				}
				typesToUse.add(type);
			}

			nodesetType = new JComboBox(typesToUse.toArray());

			nodesetType.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						// Choosing a type overwrites the nodeset id with the type's lowercase enum
						// name; for example, FogGroups would give "foggroups".
						nodesetId.setText(getNodesetType().name().toLowerCase());
					}
				}
			});

			double size[][] =
			{
					{ TableLayout.PREFERRED,  TableLayout.PREFERRED, TableLayout.FILL},    	// Columns
					{ TableLayout.PREFERRED,  TableLayout.PREFERRED }   	// Rows
			};
			TableLayout layout = new TableLayout(size);
			layout.setHGap(5);
			layout.setVGap(5);
			this.setLayout(layout);

			this.add(new JLabel("Node Name:"), "0,0");
			// "1,0,2,0" spans columns 1 to 2 of row 0, so the name field stretches into the fill
			// column.
			this.add(nodeId, "1,0,2,0");

			this.add(new JLabel("Nodeset:"), "0,1");
			this.add(nodesetType, "1,1");
			this.add(nodesetId, "2,1");
		}

		public void initialize(OrgNode node)
		{
			nodeId.setText(node.getId());
			// Setting the type can fire the item listener, which overwrites the nodeset id. The
			// next line must come after it so the node's real container id wins.
			nodesetType.setSelectedItem(node.getContainer().getNodesetType());
			nodesetId.setText(node.getContainer().getId());
		}

		public String getNodeId() { return nodeId.getText(); }
		public NodesetType getNodesetType() { return (NodesetType) nodesetType.getSelectedItem();	}
		public String getNodesetId() { return nodesetId.getText(); }
	}

}
