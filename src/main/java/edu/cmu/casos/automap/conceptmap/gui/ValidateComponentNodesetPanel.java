/*
 * Lists groups of concept-map nodes that the validator reports as node ID problems, and lets the
 * user resolve each group. Validation fills the list model with the largest groups first.
 * Selecting a group loads its nodes into the key-set view, sorted by descending in-degree, and
 * selecting a node there seeds the target selector. Resolve merges every node of the selected
 * group into the chosen target, while auto-resolve deletes one qualifying node from two-node
 * groups. The command panel at the bottom triggers validation, visualization, auto-resolve and
 * export.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeAlgorithm;
import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.NodeInfo;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.NodeTypeStats;
import edu.cmu.casos.automap.conceptmap.ConceptMapUtils;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator.NodeCollectionProblem;
import edu.cmu.casos.automap.conceptmap.ConceptPropertyUtils;
import edu.cmu.casos.automap.conceptmap.gui.keyset.ConceptMapKeySetNodeView;
import edu.cmu.casos.automap.thesaurus.ThesaurusColumn;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

public class ValidateComponentNodesetPanel extends AbstractConceptMapPanel {

	/**
	 * Shows the problems held in listModel, which configureList installs as its model; the buttons
	 * and the save routine read listModel directly.
	 */
	private JList<NodeCollectionProblem> list = new JList<NodeCollectionProblem>();
	private DefaultListModel<NodeCollectionProblem> listModel = new DefaultListModel<NodeCollectionProblem>();

	/**
	 * Holds the target-node chooser and the Resolve button, whose clicks go to
	 * resolveCurrentProblem.
	 */
	private NodesetSelectorPanel selectorPanel;
	/**
	 * Shows the nodes of the selected problem; selecting one of them sets the default target in
	 * selectorPanel.
	 */
	private ConceptMapKeySetNodeView keySetView = new ConceptMapKeySetNodeView();
	private CommandPanel commandPanel;

	public ValidateComponentNodesetPanel(ConceptMapDialog conceptMapDialog) {
		super(conceptMapDialog);

		this.selectorPanel = new NodesetSelectorPanel();
		this.commandPanel = new CommandPanel();
		configureList();

		selectorPanel.addResolveButtonActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The target is read when the button is clicked, so it reflects whatever the
				// selector holds at that moment.
				resolveCurrentProblem(selectorPanel.getSelectedNodeInfo());
			}
		});
		keySetView.addKeySetSelectionListener(new IKeySetSelectionListener<OrgNode>() {
			@Override
			public void keySetSelectionPerformed(OrgNode node, boolean isSelected) {
				// Only selections matter; a deselection leaves the selector on the last node
				// chosen.
				if (isSelected) {
					selectorPanel.initialize(node);
				}
			}

			// Selections of several items at once are ignored.
			@Override
			public void keySetSelectionPerformed(Collection<OrgNode> items, boolean isSelected) {

			}
		});

		// Layout
		double[][] size = { { TableLayout.PREFERRED, -1 }, // Columns
				{ -1, TableLayout.PREFERRED } }; // Rows

		// The problem list takes column 0 at preferred width, and column 1 fills the rest with the
		// key-set view above the selector; -1 is TableLayout's fill size. Cell 0,1 stays empty.
		TableLayout tableLayout = new TableLayout(size);
		tableLayout.setHGap(5);
		JPanel top = new JPanel(tableLayout);
		top.add(new JScrollPane(list), "0,0");
		top.add(keySetView, "1,0");
		top.add(selectorPanel, "1,1");
		add(top, BorderLayout.CENTER);
		add(commandPanel, BorderLayout.SOUTH);

	}

	@Override
	public void populate() {
		// Every populate call reruns the full validation and rebuilds the list.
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
				// Intermediate events while a selection is still being dragged are skipped.
				if (!e.getValueIsAdjusting()) {
					int index = list.getSelectedIndex();
					// The index is -1 when the selection is cleared, for example when the model is
					// emptied, and then the key-set view is emptied too.
					if (index < listModel.getSize() && index >= 0) {
						NodeCollectionProblem problem = list.getSelectedValue();
						populateKeySetView(problem);
					} else
						clearKeySetView();
				}
			}
		});

		list.setModel(listModel);
	}

	private void clearKeySetView() {
		keySetView.getKeySetModel().removeAll();
	}

	private void populateKeySetView(NodeCollectionProblem problem) {
		// The view gets the problem's nodes along with the dialog's node stats, merge components
		// and duplicate IDs.
		keySetView.initialize(problem.getNodes(), dialog.getAllNodeInfo(), dialog.getMergeComponents(), dialog.getDuplicatesNodeIds());
		/*
		 * Sort by indegree
		 *
		 */
		final NodeStats nodeInfo = dialog.getAllNodeInfo();

		if (nodeInfo != null) {

			keySetView.getKeySetModel().sort(new Comparator<OrgNode>() {

				@Override
				public int compare(OrgNode o1, OrgNode o2) {
					// Negating the difference sorts by descending in-degree: for in-degrees 5 and
					// 2 this gives -(5-2) = -3, so the node with 5 comes first.
					return -(nodeInfo.getInDegree(o1) - nodeInfo.getInDegree(o2));
				}
			});

		}
	}

	/**
	 * Updates the list of possible problems in a Concept Map.
	 */
	private void validateNodeClass() {
		ConceptMapValidator validator = dialog.getValidator();

		try {
			// Merge components are recomputed first because the validator checks names against
			// them.
			dialog.computeMergeComponents(true);

			List<NodeCollectionProblem> problems = validator.validateUniqueNodeNames(dialog.getConceptMap(), dialog.getMergeComponents());

			problems.sort(new Comparator<NodeCollectionProblem>() {

				@Override
				public int compare(NodeCollectionProblem o1, NodeCollectionProblem o2) {
					// Larger groups come first: a 4-node group against a 2-node group gives -(4-2)
					// = -2.
					return -(o1.getNodes().size() - o2.getNodes().size());
				}
			});

			// Clearing the model drops the selection, which the list listener answers by emptying
			// the key-set view.
			this.listModel.clear();
			for (NodeCollectionProblem recommendation : problems) {
				this.listModel.addElement(recommendation);
			}

			if (this.listModel.getSize() > 0) {
				// Selecting the first entry fires the list listener, which loads that problem into
				// the key-set view.
				this.list.setSelectedIndex(0);
			} else {
				keySetView.repaint();
				// With no problems left, only a message is shown.
				JOptionPane.showMessageDialog(this, "There are no Node ID problems.", "Success", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			// Any failure is only printed. If it happens before the model is cleared, the old list
			// stays on screen.
			e.printStackTrace();
		}
	}

	private void recomputeNodeInfo() {
		// Stats are recomputed after a removal so the in-degrees shown in the view match the
		// edited map.
		dialog.computeAllNodeInfo();
		keySetView.setNodeInfo(dialog.getAllNodeInfo());
		keySetView.repaint();
	}

	private void autoResolve() {
		// The problem leaves the list only when resolved, but node stats are refreshed either way.
		if (autoResolve(getCurrentProblem())) {
			removeCurrentProblemAndSelectNext();
		}
		recomputeNodeInfo();
	}

	private void visualizeSelectedNodes() {
		// The selected nodes are widened to every node in their merge components before the
		// induced network is shown.
		dialog.visualizeInducedNetwork(dialog.getAllComponentNodes(getSelectedNodes()));
	}

	/**
	 * Attempt to resolve the problem.
	 *
	 * @param problem
	 *            The problem whose nodes are analyzed

	 * @return true when the problem has been resolved
	 */
	private boolean autoResolve(NodeCollectionProblem problem) {

		if (problem == null)
			return false;
		// Only pairs are handled. If one node of a pair sits in an Unknown nodeset and has
		// in-degree 0, it is deleted and one node remains. When both qualify, only the first in
		// iteration order is removed.
		if (problem.getNodes().size() == 2) {

			for (OrgNode node : problem.getNodes()) {
				int inDegree = ConceptMapUtils.getInDegree(node);
				if (node.getContainer().getNodesetType() == NodesetType.Unknown && 0 == inDegree) {
					getConceptMap().removeNode(node);
					return true;
				}
			}
		}
		return false;
	}

	private void autoResolveAll() {
		boolean resolveFailed = false; // assume success

		// Entries are not removed inside the loop, so the indexes stay valid; validateNodeClass
		// then rebuilds the list from the edited map.
		for (int i = 0; i < listModel.getSize(); i++) {
			NodeCollectionProblem recommendation = listModel.get(i);
			if (!autoResolve(recommendation))
				resolveFailed = true;
		}

		validateNodeClass();

		// Shown when any group could not be resolved, even if others were.
		if (resolveFailed)
			JOptionPane.showMessageDialog(this, "Some components could not be auto resolved.", "Problems Remain", JOptionPane.INFORMATION_MESSAGE);

	}

	private NodeCollectionProblem getCurrentProblem() {
		return list.getSelectedValue();
	}

	private void removeCurrentProblemAndSelectNext() {
		// Remove from model and select next item. If last item deleted, select
		// the new last item.
		int selectedIndex = list.getSelectedIndex();
		if (selectedIndex < listModel.getSize())
			listModel.remove(selectedIndex);

		// Example: with 3 items and index 2 removed, the size becomes 2 and min(1, 2) selects
		// index 1, the new last item. Removing the only item gives -1, so nothing is selected.
		int newIndex = Math.min(listModel.getSize() - 1, selectedIndex);
		if (newIndex >= 0)
			list.setSelectedIndex(newIndex);

		list.repaint();
	}

	/**
	 * Resolve the selected NodeCollectionProblem by merging all of its nodes
	 * into the target node.
	 *
	 * @param targetNodeInfo
	 *            The node to merge into; it is created if it does not exist.
	 */
	private void resolveCurrentProblem(NodeInfo targetNodeInfo) {

		// With no problem selected this is null, and nothing is done. The resolve button does not
		// check the selection first.
		NodeCollectionProblem problem = getCurrentProblem();
		if (problem == null) {
			return;
		}

		// For each node, merge into the target node
		MergeAlgorithm merger = new MergeAlgorithm();
		// Merged edges take binary values, and the merge neither keeps an alias nor a reduced form
		// of the tail nodes.
		merger.setEdgeValueRule(EdgeValueRule.BINARY);
		merger.setCreateMergeAlias(false);
		merger.setKeepReducedForm(false);

		MetaMatrix mm = dialog.getConceptMap().getMetaMatrix();
		// The nodeset and the node are each looked up by ID or created, so the target may be new
		// in a new nodeset.
		Nodeset ons = mm.getOrCreateNodeset(targetNodeInfo.nodesetId, targetNodeInfo.nodesetType.getName());

		OrgNode targetNode = ons.getOrCreateNode(targetNodeInfo.id);
		for (OrgNode tailNode : problem.getNodes()) {
			try {
				// Each problem node is merged into the target in turn; a failed merge is printed
				// and the loop goes on.
				merger.run(tailNode, targetNode, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The problem is dropped from the list even if some merges failed, and node stats are not
		// recomputed here.
		this.removeCurrentProblemAndSelectNext();
	}

	protected void saveSelectedNodesToFile() {
		dialog.promptForSaveFile("Save Selected Nodes");
	}

	private List<OrgNode> getSelectedNodes() {
		return keySetView.getSelectedItems();
	}

	private void saveProblems(String filename, DefaultListModel<NodeCollectionProblem> problems, boolean includeHeader) throws IOException
	{
		FileOutputStream stream = new FileOutputStream(filename);
		// The file is written as UTF-8; closing the writer in finally also closes the underlying
		// stream.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF8"));

		try {
			if (includeHeader) {
				int count = 0;
				// The header row lists every ThesaurusColumn value, separated by tabs.
				for (ThesaurusColumn col : ThesaurusColumn.values()) {
					if (count++ > 0)
						writer.append('\t');
					writer.write(col.toString());
				}
				writer.newLine();
			}

			for (int i = 0; i < problems.getSize(); i++) {
				NodeCollectionProblem problem = problems.get(i);

				Set<NodesetType> nodesetTypes = new HashSet<NodesetType>();
				String nodeId = null;
				String metaType = "";
				for (OrgNode n : problem.getNodes()) {
					// nodeId ends as the last node's ID, and stays null, written as "null", for a
					// problem with no nodes.
					nodeId = n.getId();
					nodesetTypes.add(n.getContainer().getNodesetType());
					AutomapConstants.MetaType nodeCreationType = ConceptPropertyUtils.getNodeType(n);
					// Use the last node that has a metatype entry
					if (nodeCreationType == AutomapConstants.MetaType.GENERIC || nodeCreationType == AutomapConstants.MetaType.SPECIFIC)
						metaType = nodeCreationType.toString();
				}

				String nodesetNames = "";
				// Types are joined with commas in HashSet order, so their order in the file is not
				// fixed.
				for (NodesetType type : nodesetTypes) {
					if (!nodesetNames.isEmpty())
						nodesetNames += ",";
					nodesetNames += type.toString();
				}

				// Without a header, each row holds only the node ID.
				if (includeHeader)
					writer.write(nodeId + "\t" + nodesetNames + "\t" + metaType);
				else
					writer.write(nodeId);
				writer.newLine();
			}

		} finally {
			writer.close();
		}
	}

	class NodesetSelectorPanel extends JPanel {
		private TargetNodeSelector targetNodeSelector;
		private JButton resolveButton;
		private final NodeTypeStats nodeStats = new NodeTypeStats();

		NodesetSelectorPanel() {
			createControls();
			layoutControls();
		}

		public void addResolveButtonActionListener(ActionListener l) {
			this.resolveButton.addActionListener(l);
		}

		public NodeInfo getSelectedNodeInfo() {
			return this.targetNodeSelector.getNodeInfo();
		}

		void initialize(OrgNode node) {
			// The chosen node becomes the default merge target.
			this.targetNodeSelector.initialize(node);

		}

		void createControls() {
			targetNodeSelector = new TargetNodeSelector();
			resolveButton = new JButton("Resolve");
		}

		void layoutControls() {
			// The selector fills column 0 and the Resolve button takes column 1; the third column
			// stays empty.
			double[][] size = { { TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED }, // Columns
					{ TableLayout.PREFERRED } }; // Rows

			TableLayout tableLayout = new TableLayout(size);
			tableLayout.setHGap(5);
			setLayout(tableLayout);
			add(targetNodeSelector, "0,0");
			add(resolveButton, "1,0");

		}

	}

	/**
	 * The buttons at the bottom of the dialog
	 *
	 *
	 */
	private class CommandPanel extends ButtonPanel {
		/**
		 * Each button delegates to a method of the enclosing panel, so all of them act on the
		 * shared list model and key-set view.
		 */
		CommandPanel() {
			JButton btnValidate = new JButton("Validate");
			btnValidate.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					validateNodeClass();
				}
			});
			addButton(btnValidate);

			JButton btnVisualize = new JButton("Visualize");
			btnVisualize.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					visualizeSelectedNodes();
				}
			});
			addButton(btnVisualize);

			JButton autoResolveButton = new JButton("Auto Resolve");
			autoResolveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					autoResolve();
				}
			});
			addButton(autoResolveButton);

			JButton autoResolveAllButton = new JButton("Auto Resolve All");
			autoResolveAllButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					autoResolveAll();
				}
			});
			addButton(autoResolveAllButton);
			
			JButton exportProblemList = new JButton("Save Problems");
			exportProblemList.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// A cancelled prompt returns null and nothing is written; the export
						// always includes the header, and I/O errors are only printed.
						File file = dialog.promptForSaveFile("Save Problems");
						if (file != null)
							saveProblems(file.getAbsolutePath(), listModel, true);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			});
			addButton(exportProblemList);

			// Save selected nodes to a file
			SplitButton splitNodesButton = new SplitButton("Selected Nodes");
			// The button always opens its menu, whose single item saves the selected nodes.
			splitNodesButton.setAlwaysDropdown(true);
			splitNodesButton.addMenuItem(new AbstractAction("Save to file") {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveSelectedNodesToFile();
				}
			});
			splitNodesButton.setMaximumSize(new Dimension(100, 30));
			addButton(splitNodesButton);

		}
	}

}
