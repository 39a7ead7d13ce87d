/*
 * A Swing panel that lists the node groups the validator's unique-name check reports within merge
 * components, and merges each group into one target node. Validation recomputes the dialog's merge
 * components, fills the list, and selects the first problem, which loads its nodes into the
 * key-set view sorted by in-degree. Clicking a node in that view seeds the selector panel, and its
 * Resolve button merges every node of the selected problem into the target the selector describes,
 * then removes the entry. Selected nodes can also be visualized with their whole components or
 * written to a CSV file.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;
import com.opencsv.CSVWriter;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeAlgorithm;
import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.NodeInfo;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.NodeTypeStats;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;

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

public class ValidateComponentNodesetPanel extends AbstractChangeListPanel {

	/**
	 * Generic typing lets the listener read the selected value without casting.
	 */
	private JList<ChangeListValidator.NodeCollectionProblem> list;
	private DefaultListModel<ChangeListValidator.NodeCollectionProblem> listModel;
	private NodesetSelectorPanel selectorPanel;
	private ChangeListKeySetNodeView keySetView;
	private CommandPanel commandPanel;

	public ValidateComponentNodesetPanel(final ChangelistDialog dialog) {
		super(dialog);
		list = new JList<>();
		listModel = new DefaultListModel<>();
		selectorPanel = new NodesetSelectorPanel();
		keySetView = new ChangeListKeySetNodeView();
		commandPanel = new CommandPanel();

		configureList();

		// Resolve works on whichever problem is selected in the list, using the target chosen in
		// the selector.
		selectorPanel.addResolveButtonActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				resolveCurrentProblem(selectorPanel.getSelectedNodeInfo());
			}
		});
		// Only single-node selections seed the selector; deselection and bulk events are ignored,
		// so the selector keeps the last node chosen.
		keySetView.addKeySetSelectionListener(new IKeySetSelectionListener<OrgNode>() {
			@Override
			public void keySetSelectionPerformed(OrgNode node, boolean selected) {
				if (selected) {
					selectorPanel.initialize(node);
				}
			}

			@Override
			public void keySetSelectionPerformed(Collection<OrgNode> nodes, boolean selected) {
			}
		});
		
		// Top row: the list and the key-set view, both filling the space. Bottom row: the selector
		// under the key-set view, with cell 0,1 left empty.
		TableLayout tableLayout = new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.FILL, TableLayout.PREFERRED}});
		tableLayout.setHGap(5);
		JPanel listKeySetPanel = new JPanel(tableLayout);
		listKeySetPanel.add(new JScrollPane(list), "0,0");
		listKeySetPanel.add(keySetView, "1,0");
		listKeySetPanel.add(selectorPanel, "1,1");
		
		add(listKeySetPanel, BorderLayout.CENTER);
		add(commandPanel, BorderLayout.SOUTH);
	}

	@Override
	public void populate() {
		validateNodeClass();
	}

	@Override
	void refresh() {
	}

	private void configureList() {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					int index = list.getSelectedIndex();
					// An index of -1, after a clear or deselect, empties the view instead of
					// reading a null problem.
					if (index < listModel.getSize() && index >= 0) {
						ChangeListValidator.NodeCollectionProblem problem = list.getSelectedValue();
						populateKeySetView(problem);
					} else {
						clearKeySetView();
					}
				}
			}
		});

		list.setModel(this.listModel);
	}

	private void clearKeySetView() {
		keySetView.getKeySetModel().removeAll();
	}

	private void populateKeySetView(ChangeListValidator.NodeCollectionProblem problem) {
		keySetView.initialize(problem.getNodes(), dialog.getAllNodeInfo(), dialog.getMergeComponents());

		final NodeStats nodeInfo = dialog.getAllNodeInfo();
		if (nodeInfo != null) {
			keySetView.getKeySetModel().sort(new Comparator<OrgNode>() {
				@Override
				public int compare(OrgNode o1, OrgNode o2) {
					return -((nodeInfo.getInDegree(o1) - nodeInfo.getInDegree(o2)));
				}
			});
		}
	}

	/**
	 * Only merge components are recomputed here; populateKeySetView reads whatever node stats the
	 * dialog already holds. Exceptions are printed and swallowed.
	 */
	private void validateNodeClass() {
		ChangeListValidator validator = dialog.getChangelistValidator();
		try {
			dialog.computeMergeComponents(true);
			listModel.clear();
			for (ChangeListValidator.NodeCollectionProblem problem : validator.validateUniqueNodeNames(dialog.getChangelist(), dialog.getMergeComponents())) {
				listModel.addElement(problem);
			}
			if (listModel.getSize() > 0) {
				list.setSelectedIndex(0);
			} else {
				keySetView.repaint();
				// The lowercased label gives the message "There are no nodeset id problems."
				JOptionPane.showMessageDialog(this, "There are no " + "Nodeset ID".toLowerCase() + " problems.", "Success", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void recomputeNodeInfo() {
		dialog.computeAllNodeInfo();
		keySetView.setNodeInfo(dialog.getAllNodeInfo());
		keySetView.repaint();
	}

	private void autoResolve() {
		// The entry is removed only when autoResolve(problem) reports success; node stats are
		// refreshed in any case.
		if (autoResolve(getCurrentProblem())) {
			removeCurrentProblemAndSelectNext();
		}
		recomputeNodeInfo();
	}

	private void visualizeSelectedNodes() {
		// The dialog expands the selected nodes to their full components before the induced
		// network is shown.
		dialog.visualizeInducedNetwork(dialog.getAllComponentNodes(this.getSelectedNodes()));
	}	

	private boolean autoResolve(ChangeListValidator.NodeCollectionProblem problem) {
		if (problem == null) {
			return false;
		}
		return false;
	}


	private void autoResolveAll() {
		boolean unresolvedComponentsRemain = false;
		for (int i = 0; i < listModel.getSize(); i++) {
			if (!autoResolve((ChangeListValidator.NodesetComponentProblem) listModel.get(i))) {
				unresolvedComponentsRemain = true;
			}
		}
		// The list is rebuilt from the validator afterwards, so its success message, if any,
		// appears before this summary.
		validateNodeClass();
		if (unresolvedComponentsRemain) {
			JOptionPane.showMessageDialog(this,
					"Some components could not be auto resolved.",
					"Problems Remain",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private ChangeListValidator.NodeCollectionProblem getCurrentProblem() {
		ChangeListValidator.NodeCollectionProblem problem = null;
		Object obj = this.list.getSelectedValue();
		if (obj != null) {
			problem = (ChangeListValidator.NodeCollectionProblem) obj;
		}
		return problem;
	}

	private void removeCurrentProblemAndSelectNext() {
		int index = list.getSelectedIndex();
		if (index < listModel.getSize()) {
			listModel.remove(index);
		}
		// With size 4 and index 3, the removal leaves 3 entries and min(2,3) = 2 selects the new
		// last one; an empty list gives -1 and nothing is selected.
		int nextIndex = Math.min(listModel.getSize() - 1, index);
		if (nextIndex >= 0) {
			list.setSelectedIndex(nextIndex);
		}
		list.repaint();
	}

	private void resolveCurrentProblem(NodeInfo nodeInfo) {
		ChangeListValidator.NodeCollectionProblem problem = getCurrentProblem();
		// With no problem selected, nothing is done.
		if (problem == null) {
			return;
		}

		// The merge combines edge values with the BINARY rule, creates no merge alias and does not
		// keep the reduced form.
		MergeAlgorithm mergeAlg = new MergeAlgorithm();
		mergeAlg.setEdgeValueRule(EdgeValueRule.BINARY);
		mergeAlg.setCreateMergeAlias(false);
		mergeAlg.setKeepReducedForm(false);

		// Looks up or creates the nodeset and the node from the selector's id and type, so
		// resolving can add a new nodeset or node to the meta-matrix.
		OrgNode targetNode = dialog.getChangelist().getMetaMatrix().getOrCreateNodeset(nodeInfo.nodesetId, nodeInfo.nodesetType.getName()).getOrCreateNode(nodeInfo.id);

		// Each node is merged into the target in turn; a failure is printed and the loop
		// continues, and the entry is removed afterwards either way.
		for (OrgNode node : problem.getNodes()) {
			try {
				mergeAlg.run(node, targetNode, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		removeCurrentProblemAndSelectNext();

	}

	protected void saveSelectedNodesToFile() {
		// A null file ends the method without writing anything.
		File file = dialog.promptForSaveFile();
		if (file != null) {
			try {
				CSVWriter writer = new CSVWriter(new FileWriter(file));
				// One array is reused for every row, since writeNext writes it out before the next
				// fill.
				String[] row = new String[3];
				row[0] = "Node ID";
				row[1] = "Current Nodeset Classes";
				row[2] = "New Nodeset Class";
				writer.writeNext(row);
				List<OrgNode> selectedNodes = this.getSelectedNodes();
				for (OrgNode node : selectedNodes) {
					row[0] = node.getId();
					row[1] = ChangeList.getNodeClassString(node);
					// The new-class column is left null for the user to fill in later.
					row[2] = null;
					writer.writeNext(row);
				}
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private List<OrgNode> getSelectedNodes() {
		// Reads the current key-set view selection.
		return this.keySetView.getSelectedItems();
	}

	/**
	 * Pairs a target-node selector with the Resolve button; initialize copies a clicked node into
	 * the selector, and getSelectedNodeInfo reads back the chosen target.
	 */
	class NodesetSelectorPanel extends JPanel {
		private TargetNodeSelector targetNodeSelector;
		private JButton resolveButton;
		private final NodeTypeStats nodeStats = new NodeTypeStats();

		NodesetSelectorPanel() {
			createControls();
			layoutControls();
		}

		public void addResolveButtonActionListener(ActionListener actionListener) {
			resolveButton.addActionListener(actionListener);
		}

		public NodeInfo getSelectedNodeInfo() {
			return targetNodeSelector.getNodeInfo();
		}

		void initialize(OrgNode node) {
			targetNodeSelector.initialize(node);
		}

		void createControls() {
			targetNodeSelector = new TargetNodeSelector();
			resolveButton = new JButton("Resolve");
		}

		void layoutControls() {
			// The selector fills column 0 and the button takes its preferred width in column 1.
			double[][] size = {
					{TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED},
					{TableLayout.PREFERRED}
			};
			TableLayout layout = new TableLayout(size);
			layout.setHGap(5);
			setLayout(layout);

			add(targetNodeSelector, "0,0");
			add(resolveButton, "1,0");
		}

	}

	private class CommandPanel extends ButtonPanel {
		CommandPanel() {
			JButton button = new JButton("Validate");
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					validateNodeClass();
				}
			});
			addButton(button);

			button = new JButton("Visualize");
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					visualizeSelectedNodes();
				}
			});
			addButton(button);

			button = new JButton("Auto Resolve");
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					autoResolve();
				}
			});
			addButton(button);

			button = new JButton("Auto Resolve All");
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					autoResolveAll();
				}
			});
			addButton(button);

			// The dropdown holds a single action, which saves the selected nodes to CSV.
			final SplitButton splitButton = new SplitButton("Selected Nodes");
			splitButton.setAlwaysDropdown(true);
			splitButton.addMenuItem(new AbstractAction("Save to file") {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveSelectedNodesToFile();
				}
			});
			splitButton.setMaximumSize(new Dimension(100, 30));
			addButton(splitButton);
		}
	}
}
