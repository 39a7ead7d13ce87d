/*
 * Panel that shows every node of the dialog's change list in a node key-set view, with a button
 * strip below it. The inner command panel's buttons and its drop-down call back into the outer
 * panel, whose methods read the view's current selection, act on the change list or node state
 * through the dialog, and then repaint the view. The component commands depend on the dialog's
 * node info and component data, which the view only sees after Refresh or the two Compute buttons
 * pass the recomputed data in.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.OraUI.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.automap.AutomapChangeListValidator;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListAction;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ViewAllNodesPanel extends JPanel
{
	//	Parent containers
	private final ChangelistDialog dialog;

	//	Components
	private ChangeListKeySetNodeView keySetView;
	private CommandPanel commandPanel;

	//	Constructor
	ViewAllNodesPanel(ChangelistDialog dialog_)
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
	}

	/**
	 * Rebuilds the view from the change list's full node list plus the dialog's current node info
	 * and visualizer components; the busy cursor is cleared in the finally block so it resets even
	 * if initialization throws.
	 */
	public void refresh()
	{
		try
		{
			BusyCursor.set(dialog);
			keySetView.initialize(dialog.getChangelist().getAllNodesList(), dialog.getAllNodeInfo(),
								  dialog.getVisualizerComponents());
		}
		finally
		{
			BusyCursor.clear(dialog);
		}
	}

	protected void visualizeSelectedComponents()
	{
		dialog.visualizeInducedNetwork(getSelectedComponentNodes());
	}

	/**
	 * Selected rows are passed to the dialog, which expands them into a set of component nodes, so
	 * visualizing and combining act on whole components rather than only the selected rows.
	 */
	private Set<OrgNode> getSelectedComponentNodes()
	{
		return dialog.getAllComponentNodes(keySetView.getSelectedItems());
	}

	/**
	 * Merges the selected components into a single sink node that the user picks, then brings the
	 * dialog's derived data and the view up to date.
	 */
	protected void combineSelectedComponents()
	{
		//	Get the node list
		Set<OrgNode> list = getSelectedComponentNodes();

		//	Figure out the sink node
		dialog.computeAllNodeInfo();
		// Node info is recomputed before the prompt so the sink choice reflects the current state;
		// a null result, such as a cancelled prompt, skips the merge, but the update below still
		// runs.
		OrgNode sino = dialog.promptUserForSinkNode();

		//	Modify the change list
		if(sino != null)
		{
			ChangeListValidator clv = new AutomapChangeListValidator();
			try
			{
				// The validator edits the change list; a result other than NONE is shown as a
				// merge error, and any exception is caught and its message shown, so the view
				// update below runs in every case.
				ChangeListValidator.MergeProblemType error = clv.resolveComponent(dialog.getChangelist(), list, sino);
				if(error != ChangeListValidator.MergeProblemType.NONE)
				{
					String msg = "<html>There was an error merging the nodes:<br>" + error;
					JOptionPane.showMessageDialog(this, msg, "Merge Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			catch(Exception e)
			{
				String msg = "<html>There was an unexpected error:<br>" + e.getMessage();
				JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			}
		}

		//	Update the view
		dialog.computeAllNodeInfo();
		dialog.computeMergeComponents(false);
		keySetView.repaint();
	}

	protected void deleteSelectedNodes()
	{
		//	Remove nodes from the change list and the view
		List<OrgNode> nodes = keySetView.getSelectedItems();
		// Each selected node is removed from the change list and from the view's model in the same
		// pass, so the two stay in step.
		for(OrgNode node : nodes)
		{
			dialog.getChangelist().removeNode(node);
			keySetView.getKeySetModel().removeItem(node);
		}

		//	Repaint
		keySetView.repaint();
	}

	protected void setSelectedNodeAction()
	{
		//	Check for selection
		List<OrgNode> nodes = keySetView.getSelectedItems();
		// With no selection the method returns before any prompt is shown.
		if(nodes.isEmpty()) return;

		//	What action do we set
		Object values[] = ChangeListAction.values();
		// Offers every ChangeListAction value with NONE preselected; a null answer means the
		// prompt was closed without a choice.
		Object action = JOptionPane.showInputDialog(this, "Select an Action for the nodes:", "Select an Action",
													  JOptionPane.QUESTION_MESSAGE, null, values, ChangeListAction.NONE);
		if(action == null) return;

		//	Set the nodes action
		ChangeListAction newAction = (ChangeListAction) action;
		for(OrgNode n : nodes)
		{
			// Choosing NONE only clears the node's action; any other choice clears the old action
			// first and then sets the new one.
			if(newAction == ChangeListAction.NONE) ChangeList.clearNodeAction(n);
			else
			{
				ChangeList.clearNodeAction(n);
				ChangeList.setNodeAction(n, newAction);
			}
		}

		//	Repaint
		keySetView.repaint();
	}

	protected void setSelectedNodeClass()
	{
		//	Check for selection
		List<OrgNode> nodes = keySetView.getSelectedItems();
		if(nodes.isEmpty()) return;

		//	What class
		OrganizationFactory.NodesetType[] values = OrganizationFactory.NodesetType.values();
		// Offers every NodesetType value with Unknown preselected; a null answer ends the method
		// without changes.
		Object set = JOptionPane.showInputDialog(this, "Select a class for the nodes:", "Select Node Class",
												 JOptionPane.QUESTION_MESSAGE, null, values, OrganizationFactory.NodesetType.Unknown);
		if(set == null) return;

		OrganizationFactory.NodesetType nodeSet = (OrganizationFactory.NodesetType) set;
		for(OrgNode n : nodes)
		{
		}

		//	Repaint
		keySetView.repaint();
	}
	
	/**
	 * Button strip whose listeners call the outer panel's methods or the dialog directly; buttons
	 * are added left to right in the order they are built here.
	 */
	class CommandPanel extends ButtonPanel
	{
		CommandPanel()
		{
			//	Refresh Button
			JButton button = new JButton("Refresh");
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					refresh();
				}
			});
			addButton(button);

			//	Visualize Components
			button = new JButton("Visualize Components");
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					visualizeSelectedComponents();
				}
			});
			addButton(button);

			//	Combine components button
			button = new JButton("Combine Components");
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					combineSelectedComponents();
				}
			});
			addButton(button);

			//	Compute info
			button = new JButton("Compute Node Info");
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// Recomputes node info in the dialog and hands only the new statistics to the
					// view, without reloading its node list.
					dialog.computeAllNodeInfo();
					keySetView.setNodeInfo(dialog.getAllNodeInfo());
				}
			});
			addButton(button);
			
			//	Compute components
			button = new JButton("Compute Components");
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// Recomputes the components in the dialog and passes only the new clustering
					// to the view.
					dialog.computeVisualizerComponents();
					keySetView.setNodeComponents(dialog.getVisualizerComponents());
				}
			});
			addButton(button);
			
			//	Create split button for selecting node actions
			SplitButton splitButton = new SplitButton("Selected Nodes");
			// The split button is set to always drop down, and its two menu items run the action
			// and class commands on the selected nodes.
			splitButton.setAlwaysDropdown(true);
			splitButton.addMenuItem(new AbstractAction("Set Action")
			{
				public void actionPerformed(ActionEvent ae)
				{
					setSelectedNodeAction();
				}
			});
			splitButton.addMenuItem(new AbstractAction("Set Node Class")
			{
				public void actionPerformed(ActionEvent ae)
				{
					setSelectedNodeClass();
				}
			});
			splitButton.setMaximumSize(new Dimension(100, 30));
			addButton(splitButton);
		}
	}
}
