package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.NodeInfo;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A GUI for specifying a node id, nodeset id and type, and meta-type as
 * the target of a merge operation.
 */
public class TargetNodeSelector extends JPanel
{
	private final JTextField nodeId = new JTextField();
	private final JComboBox<NodesetType> nodesetType;
	private final JCheckBox generic = new JCheckBox("Generic");
	private final JCheckBox specific = new JCheckBox("Specific");
	private final JTextField nodesetId = new JTextField();

	/**
	 * Creates a new selector control.
	 */
	public TargetNodeSelector()
	{
		// The combo holds only the canonical nodeset types; a node whose type is not in it leaves
		// the previous selection unchanged in initialize.
		this.nodesetType = new JComboBox<NodesetType>(NodesetType.getCanonicalTypes(true));
		nodesetType.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// Only the SELECTED half of a change is handled; a change also fires a DESELECTED
				// event for the old item.
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					// Picking a type overwrites any nodeset id typed by hand with the type name in
					// lower case.
					nodesetId.setText(getNodesetType().name().toLowerCase());
				}
			}
		});

		// Keep generic and specific mutually exclusive.
		ActionListener exclusiveListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Only user clicks fire action events; setSelected calls from initialize do not
				// come through here.
				if (e.getSource() == generic && generic.isSelected())
				{
					specific.setSelected(false);
				}
				if (e.getSource() == specific && specific.isSelected())
				{
					generic.setSelected(false);
				}
			}
		};
		generic.addActionListener(exclusiveListener);
		specific.addActionListener(exclusiveListener);

		double size[][] =
		{
				{ TableLayout.PREFERRED,  TableLayout.PREFERRED, TableLayout.FILL,
					TableLayout.PREFERRED },    	// Columns
					{ TableLayout.PREFERRED,  TableLayout.PREFERRED }   	// Rows
		};

		TableLayout layout = new TableLayout(size);
		layout.setHGap(5);
		layout.setVGap(5);
		this.setLayout(layout);
		this.add(new JLabel("Node Name:"), "0,0");
		this.add(nodeId, "1,0,2,0");
		this.add(new JLabel("Nodeset:"), "0,1");
		this.add(nodesetType, "1,1");
		this.add(nodesetId, "2,1");
		this.add(generic,  "3,0");
		this.add(specific, "3,1");
	}

	/**
	 * Causes the values in the dialog to match the passed node.
	 */
	public void initialize(OrgNode node)
	{
		nodeId.setText(node.getId());
		// Selecting the type fires the item listener, which sets a default nodeset id, so the real
		// id must be set after it.
		nodesetType.setSelectedItem(node.getContainer().getNodesetType());
		nodesetId.setText(node.getContainer().getId());
		// Both are cleared so that a meta type from an earlier node does not carry over.
		generic.setSelected(false);
		specific.setSelected(false);


		//
		// Look to see if the node is a meta node and if so if
		// it is specific or generic. Note that this only tells us
		// if the node already has a special form of meta terminology.
		//
		if (initializeMetaType(ChangeList.getNodeType(node)))
		{
			// Do nothing.
		}
		else if (initializeMetaType(ChangeList.getCurrentNodeType(node)))
		{
			// do nothing.
		}
	}
	/**
	 * Returns true only when a checkbox was set, so the caller can stop after the first meta type
	 * found.
	 */
	private boolean initializeMetaType(AutomapConstants.MetaType type)
	{
		if (type == MetaType.GENERIC)
		{
			generic.setSelected(true);
			return true;
		}
		else if (type == MetaType.SPECIFIC)
		{
			specific.setSelected(true);
			return true;
		}
		return false;
	}


	/**
	 * Returns a new NodeInfo on each call; text fields are passed as typed, including empty
	 * strings.
	 */
	public NodeInfo getNodeInfo()
	{
		NodeInfo info = new NodeInfo();

		info.id = getNodeId();
		info.nodesetId = getNodesetId();
		info.nodesetType = getNodesetType();
		info.metaType = MetaType.NONE;

		// Generic wins if both are set, though the listener keeps them exclusive.
		if (generic.isSelected())
		{
			info.metaType = MetaType.GENERIC;
		}
		else if (specific.isSelected())
		{
			info.metaType = MetaType.SPECIFIC;
		}
		return info;
	}

	public String getNodeId() { return nodeId.getText(); }
	public NodesetType getNodesetType() { return (NodesetType) nodesetType.getSelectedItem();	}
	public String getNodesetId() { return nodesetId.getText(); }
}
