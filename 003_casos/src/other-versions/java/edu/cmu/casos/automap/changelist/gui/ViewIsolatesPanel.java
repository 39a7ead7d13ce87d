/*
 * Panel that lists the isolate nodes from the dialog's node statistics, with buttons to mark or
 * clear deletion and a drop-down to set the node type. populate computes node info first, then
 * fills the view with the isolates, the statistics and the dialog's merge components. Each command
 * reads the view's current selection, updates node state through ChangeList's static methods, and
 * repaints the view.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.OraUI.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ViewIsolatesPanel extends JPanel
{
	//	Parent containers
	private final ChangelistDialog dialog;

	//	Components
	private ChangeListKeySetNodeView keySetView;
	private CommandPanel commandPanel;

	//	Constructor
	ViewIsolatesPanel(ChangelistDialog dialog_)
	{
		super(new BorderLayout());

		//	Parents
		dialog = dialog_;

		//	Components
		keySetView = new ChangeListKeySetNodeView();
		commandPanel = new CommandPanel();

		//	Add components
		add(keySetView, BorderLayout.CENTER);
		add(commandPanel, BorderLayout.SOUTH);
	}

	//	Methods
	public void populate()
	{
		//	Make sure isolates have been computed
		dialog.computeAllNodeInfo();
		// computeAllNodeInfo runs first so the isolate list and statistics read here are current.
		NodeStats all = dialog.getAllNodeInfo();
		keySetView.initialize(all.getIsolateNodes(), all, dialog.getMergeComponents());
	}
	
	private List<OrgNode> getSelectedNodes()
	{
		return keySetView.getSelectedItems();
	}

	//	Command methods
	protected void setSelectedNodeType(AutomapConstants.MetaType type_)
	{
		List<OrgNode> nodes = getSelectedNodes();
		// For each selected node, NONE clears its type and SPECIFIC or GENERIC sets it; with an
		// empty selection only the repaint happens.
		for(OrgNode n : nodes)
		{
			//	Set the type
			if(type_ == AutomapConstants.MetaType.NONE) ChangeList.clearNodeType(n);
			else ChangeList.setNodeType(n, type_);
		}

		//	Redraw
		keySetView.repaint();
	}

	protected void clearSelectedDelete()
	{
		List<OrgNode> nodes = getSelectedNodes();
		// Clears the deleted mark on each selected node; with no selection nothing changes but the
		// repaint.
		for(OrgNode node : nodes) ChangeList.clearNodeDeleted(node);
		keySetView.repaint();
	}

	protected void markSelectedDelete()
	{
		List<OrgNode> nodes = getSelectedNodes();
		// Sets the deleted mark on each selected node, then repaints so the status is visible.
		for(OrgNode node : nodes) ChangeList.setNodeDeleted(node);
		keySetView.repaint();
	}

	/**
	 * Two buttons and a split button; each split-button menu item passes a fixed MetaType to
	 * setSelectedNodeType.
	 */
	class CommandPanel extends ButtonPanel
	{
		CommandPanel()
		{
			//	Delete button
			JButton button = new JButton("Mark As Delete");
			button.setToolTipText("<html>Mark the select nodes as deleted.");
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					markSelectedDelete();
				}
			});
			addButton(button);

			//	Clear delete
			button = new JButton("Clear Delete");
			button.setToolTipText("<html>Mark the nodes as not deleted.<br>They will then have no action.");
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					clearSelectedDelete();
				}
			});
			addButton(button);

			//	Create split button for selecting node actions
			SplitButton splitButton = new SplitButton("Set Node Type...");
			// The three actions map Specific, Generic and None to the matching MetaType values.
			AbstractAction setTypeSpecific = new AbstractAction("Specific")
			{
				public void actionPerformed(ActionEvent ae) { setSelectedNodeType(AutomapConstants.MetaType.SPECIFIC); }
			};
			AbstractAction setTypeGeneric = new AbstractAction("Generic")
			{
				public void actionPerformed(ActionEvent ae) { setSelectedNodeType(AutomapConstants.MetaType.GENERIC); }
			};
			AbstractAction setTypeNone = new AbstractAction("None")
			{
				public void actionPerformed(ActionEvent ae) { setSelectedNodeType(AutomapConstants.MetaType.NONE);  }
			};
			splitButton.setAlwaysDropdown(true);
			splitButton.setToolTipText("<html>Set the node type of the selected nodes.");
			splitButton.addMenuItem(setTypeSpecific);
			splitButton.addMenuItem(setTypeGeneric);
			splitButton.addMenuItem(setTypeNone);
			splitButton.setMaximumSize(new Dimension(100, 30));
			addButton(splitButton);
		}
	}
}
