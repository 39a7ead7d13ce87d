/*
 * Lists the node name problems that validateUniqueNodeNames finds across the merge components, and
 * lets the user merge each problem's nodes into a chosen target. Selecting a problem loads its
 * nodes into the key-set view, sorted by in-degree. Selecting a single node there fills the target
 * selector. Resolve merges every node of the selected problem into the node described by the
 * selector, then drops the problem and selects the next one. The list model is the shared state:
 * it is rebuilt by each validation, which populate and the Validate button trigger, and it shrinks
 * by one entry per resolution. The other command buttons visualize, auto-resolve or save the nodes
 * highlighted in the key-set view.
 */
package edu.cmu.casos.automap.changelist.gui;

import au.com.bytecode.opencsv.CSVWriter;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.ChangeListValidator.NodeCollectionProblem;
import edu.cmu.casos.automap.ChangelistUtils;
import edu.cmu.casos.algorithms.metamatrix.merge.MergeAlgorithm;
import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.automap.NodeInfo;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.NodeTypeStats;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.metamatrix.OrgNode;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the node name problems found in the merge components and lets
 * the user resolve each one by merging its nodes into a chosen target node.
 */
public class ValidateComponentNodeClassPanel extends AbstractChangeListPanel
{
	/**
	 * The list model is the only store of problems. Validation rebuilds it, and
	 * removeCurrentProblemAndSelectNext removes one entry at a time.
	 */
	private JList<NodeCollectionProblem> list = new JList<NodeCollectionProblem>();
	private DefaultListModel<NodeCollectionProblem> listModel = new DefaultListModel<NodeCollectionProblem>();
	private NodeClassSelectorPanel selectorPanel;
	/**
	 * Holds the selected problem's nodes. Its selection feeds the target selector as well as the
	 * visualize and save actions.
	 */
	private ChangeListKeySetNodeView keySetView = new ChangeListKeySetNodeView();
	private CommandPanel commandPanel;

	public ValidateComponentNodeClassPanel(ChangelistDialog dialog)
	{
		super(dialog);

		selectorPanel = new NodeClassSelectorPanel();
		commandPanel = new CommandPanel();

		configureList();

		selectorPanel.addResolveButtonActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				resolveCurrentProblem(selectorPanel.getSelectedNodeInfo());
			}
		});

		// Only single-node selections update the target. The collection variant is ignored, so
		// multi-selections leave the selector unchanged.
		keySetView.addKeySetSelectionListener(new IKeySetSelectionListener<OrgNode>()
		{

			@Override
			public void keySetSelectionPerformed(OrgNode key, boolean isSelected)
			{
				if (isSelected)
				{
					selectorPanel.initialize(key);
				}
			}

			@Override
			public void keySetSelectionPerformed(Collection<OrgNode> key, boolean isSelected) { }
		});

		// The problem list fills column 0 of the first row. Column 1 stacks the key-set view over
		// the selector panel.
		double size[][] =
		{
				{ TableLayout.PREFERRED,  TableLayout.FILL },    	// Columns
				{ TableLayout.FILL,  TableLayout.PREFERRED }   	// Rows
		};
		TableLayout layout = new TableLayout(size);
		layout.setHGap(5);

		JPanel panel = new JPanel(layout);
		panel.add(new JScrollPane(list), "0,0");
		panel.add(keySetView, "1,0");
		panel.add(selectorPanel, "1,1");
		add(panel, BorderLayout.CENTER);
		add(commandPanel, BorderLayout.SOUTH);
	}

	@Override
	public void populate()
	{
		validateNodeClass();
	}


	@Override
	void refresh() { }

	private void configureList()
	{
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		list.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Acts only on the final event of a selection gesture, so the key-set view is
				// rebuilt once per change.
				if (!e.getValueIsAdjusting())
				{
					int index = list.getSelectedIndex();
					// An index of -1, meaning no selection, empties the key-set view.
					if (index < listModel.getSize() && index >= 0)
					{
						NodeCollectionProblem problem = list.getSelectedValue();
						populateKeySetView(problem);
					}
					else
					{
						clearKeySetView();
					}

				}
			}
		});
		list.setModel(listModel);
	}

	private void clearKeySetView()
	{
		keySetView.getKeySetModel().removeAll();
	}
	private void populateKeySetView(NodeCollectionProblem problem)
	{
		keySetView.initialize(problem.getNodes(), dialog.getAllNodeInfo(), dialog.getMergeComponents());

		final NodeStats nodeInfo = dialog.getAllNodeInfo();
		// Without node stats, the view keeps the order that initialize gave it.
		if (nodeInfo != null)
		{
			// Highest in-degree first.
			keySetView.getKeySetModel().sort(new Comparator<OrgNode>()
			{
				@Override
				public int compare(OrgNode o1, OrgNode o2)
				{
					// Negating the difference sorts in descending order. In-degrees 3 and 7 give
					// -(3-7) = 4, so the node with in-degree 7 comes first.
					return -(nodeInfo.getInDegree(o1) - nodeInfo.getInDegree(o2));
				}
			});
		}
	}

	private void validateNodeClass()
	{
		ChangeListValidator changelistValidator = dialog.getChangelistValidator();
		try
		{
			// Merge components are recomputed before validation so the problems reflect the
			// current changelist.
			dialog.computeMergeComponents(true);
			listModel.clear();

			for (NodeCollectionProblem problem : changelistValidator.validateUniqueNodeNames(dialog.getChangelist(), dialog.getMergeComponents()))
			{
				listModel.addElement(problem);
			}
			if (listModel.getSize() > 0)
			{
				// Selecting index 0 drives the list listener, which fills the key-set view with
				// the first problem's nodes.
				list.setSelectedIndex(0);
			}
			else
			{
				keySetView.repaint();
				JOptionPane.showMessageDialog(this, "There are no node name problems.", "Success", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (Exception e)
		{
			// A failure is only printed. The list keeps whatever entries were added before it.
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the node stats associated
	 * with the dialog and repopulates the view with this new info.
	 */
	private void recomputeNodeInfo()
	{
		dialog.computeAllNodeInfo();
		// Passes the fresh stats to the view so its in-degree data reflects any merges made since.
		keySetView.setNodeInfo(dialog.getAllNodeInfo());
		keySetView.repaint();
	}


	private void autoResolve()
	{
		// The current problem is removed only on success, while the stats are recomputed either
		// way.
		if (autoResolve(getCurrentProblem()))
		{
			removeCurrentProblemAndSelectNext();
		}
		recomputeNodeInfo();
	}

	private void visualizeSelectedNodes()
	{
		// Expands the highlighted nodes to all nodes of their components before the induced
		// network is shown.
		dialog.visualizeInducedNetwork(dialog.getAllComponentNodes(getSelectedNodes()));
	}

	/**
	 * Returns true if the problem was auto-resolved and false if it
	 * was not. No problem is currently auto-resolved, so this always
	 * returns false.
	 */
	private boolean autoResolve(NodeCollectionProblem problem)
	{
		if (problem == null)
		{
			return false;
		}
		return false;
	}


	/**
	 * Runs through all problems and auto-resolves them, if possible,
	 * and then runs the validation again.
	 */
	private void autoResolveAll()
	{
		// Becomes true as soon as any problem is not auto-resolved. The entries themselves are not
		// removed in the loop; the revalidation below rebuilds the list instead.
		boolean problemRemain = false;
		for (int i = 0; i < listModel.getSize(); i++)
		{
			ChangeListValidator.NodesetComponentProblem problem =
					(ChangeListValidator.NodesetComponentProblem) listModel.get(i);
			if (!autoResolve(problem))
			{
				problemRemain = true;
			}
		}

		validateNodeClass();
		if (problemRemain)
		{
			JOptionPane.showMessageDialog(this, "Some components could not be auto resolved.",
					"Problems Remain", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private NodeCollectionProblem getCurrentProblem()
	{
		return list.getSelectedValue();
	}

	private void removeCurrentProblemAndSelectNext()
	{
		int index = list.getSelectedIndex();
		if (index < listModel.getSize())
		{
			listModel.remove(index);
		}

		// Defines where to place a new selection if the last item is selected.
		int newIndex = Math.min(listModel.getSize() - 1, index);
		// Example: with 3 entries and index 2 removed, min(1, 2) = 1 selects the new last entry.
		// With index 0 removed, min(1, 0) = 0 selects the entry that moved into its place.
		if (newIndex >= 0)
		{
			list.setSelectedIndex(newIndex);
		}
		list.repaint();
	}


	/**
	 * Does nothing when no problem is selected.
	 */
	private void resolveCurrentProblem(NodeInfo info)
	{
		NodeCollectionProblem currentProblem = getCurrentProblem();
		if (currentProblem == null)
		{
			return;
		}

		// One algorithm instance with these settings is reused for every node of the problem.
		MergeAlgorithm algorithm = new MergeAlgorithm();
		algorithm.setEdgeValueRule(EdgeValueRule.BINARY);
		algorithm.setCreateMergeAlias(false);
		algorithm.setKeepReducedForm(false);

		// The target node is looked up or created in the changelist's meta-matrix by nodeset id
		// and type name, so it may be new or already exist.
		OrgNode mergedNode = dialog.getChangelist()
				.getMetaMatrix()
				.getOrCreateNodeClass(info.nodesetId, info.nodesetType.getName())
				.getOrCreateNode(info.id);

		for (OrgNode node : currentProblem.getNodes())
		{
			try
			{
				// Each node is merged into the target on its own. A failure is printed and the
				// loop continues with the next node.
				algorithm.run(node, mergedNode, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// The problem is removed whether or not every merge succeeded. Node stats are not
		// recomputed here.
		removeCurrentProblemAndSelectNext();
	}

	protected void saveSelectedNodesToFile()
	{
		File file = dialog.promptForSaveFile();
		if (file != null)
		{
			try
			{
				CSVWriter writer = new CSVWriter(new FileWriter(file));
				// The header array is reused as the row buffer, and each row overwrites all three
				// cells. The third cell is set to null for every node.
				String[] targetLine = "Node Name,Current Node Classes,New Node Class".split(",");
				writer.writeNext(targetLine);

				for (OrgNode node : getSelectedNodes())
				{
					targetLine[0] = node.getId();
					targetLine[1] = ChangeList.getNodeClassString(node);
					targetLine[2] = null;
					writer.writeNext(targetLine);
				}
				writer.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private List<OrgNode> getSelectedNodes()
	{
		// Save and visualize act on the nodes highlighted in the key-set view, not on the problem
		// list.
		return keySetView.getSelectedItems();
	}


	/**
	 * Wraps a TargetNodeSelector with a Resolve button. The outer panel attaches the button's
	 * action and reads the selector's NodeInfo when it fires.
	 */
	class NodeClassSelectorPanel extends JPanel
	{
		private TargetNodeSelector targetNodeSelector;
		private JButton resolveButton;

		private final NodeTypeStats nodeStats = new NodeTypeStats();

		NodeClassSelectorPanel()
		{
			createControls();
			layoutControls();
		}
		public void addResolveButtonActionListener(ActionListener listener)
		{
			resolveButton.addActionListener(listener);
		}

		public NodeInfo getSelectedNodeInfo()
		{
			return targetNodeSelector.getNodeInfo();
		}

		void initialize(OrgNode node)
		{
			targetNodeSelector.initialize(node);
		}

		void createControls()
		{
			targetNodeSelector = new TargetNodeSelector();
			resolveButton = new JButton("Resolve");
		}

		void layoutControls()
		{
			double size[][] =
			{
					{ TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED},    	// Columns
					{ TableLayout.PREFERRED}   	// Rows
			};
			TableLayout layout = new TableLayout(size);
			layout.setHGap(5);
			this.setLayout(layout);

			// The third column of the layout is left empty.
			add(targetNodeSelector, "0,0");
			add(resolveButton, "1,0");
		}
	}

	/**
	 * Each button calls one method of the outer panel, so the buttons share its list and key-set
	 * state.
	 */
	private class CommandPanel extends ButtonPanel
	{
		CommandPanel()
		{

			JButton button;


			button = new JButton("Validate");
			button.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					validateNodeClass();
				}
			});
			addButton(button);

			button = new JButton("Visualize");
			button.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					visualizeSelectedNodes();
				}
			});
			addButton(button);

			button = new JButton("Auto Resolve");
			button.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					autoResolve();
				}
			});
			addButton(button);

			button = new JButton("Auto Resolve All");
			button.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					autoResolveAll();
				}
			});
			addButton(button);

			// The split button always opens its menu, whose only item saves the highlighted nodes
			// to a CSV file.
			SplitButton splitButton = new SplitButton("Selected Nodes");
			splitButton.setAlwaysDropdown(true);
			splitButton.addMenuItem(new AbstractAction("Save to file")
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					saveSelectedNodesToFile();
				}
			});
			splitButton.setMaximumSize(new Dimension(100, 30));
			addButton(splitButton);
		}
	}
}
