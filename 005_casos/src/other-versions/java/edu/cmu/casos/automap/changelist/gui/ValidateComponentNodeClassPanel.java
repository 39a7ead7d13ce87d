/*
 * Lists the node class component problems that the changelist validator reports, and offers
 * several ways to resolve each one. Validate recomputes merge components and node info on the
 * owning dialog, fills the list, and selects the first problem. That selection fires the list
 * listener, which loads the problem's nodes into the key-set view and its node classes into the
 * selector combo box. Manual Resolve, Auto Resolve and Auto Resolve All each pass a chosen node
 * class to the validator's resolveComponentNodeClass. A resolved problem is removed from the list
 * and the next one is selected. The nodes selected in the key-set view can also be saved to a CSV
 * file.
 */
package edu.cmu.casos.automap.changelist.gui;

import au.com.bytecode.opencsv.CSVWriter;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.OraUI.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.ChangelistUtils;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.props.Clustering;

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
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel to show node class components for validation.
 */
@SuppressWarnings({"unchecked", "unused", "serial"})
public class ValidateComponentNodeClassPanel extends JPanel {
	// The owning dialog holds the shared state this panel reads and refreshes: the changelist, the
	// validator, the merge components and the node info.
	private final ChangelistDialog dialog;
	private JList list;
	// Holds NodeClassComponentProblem objects; validateNodeClass is the only code that refills it.
	private DefaultListModel listModel;
	// Its combo box is refilled with the node classes of whichever problem is selected.
	private NodeClassSelectorPanel selectorPanel;
	private ChangeListKeySetNodeView keySetView;
    private CommandPanel commandPanel;

	ValidateComponentNodeClassPanel(ChangelistDialog containerDialog) {
        super(new BorderLayout(0, 5));
		this.dialog = containerDialog;
		this.list = new JList();
		this.listModel = new DefaultListModel();
		this.keySetView = new ChangeListKeySetNodeView();
        this.selectorPanel = new NodeClassSelectorPanel();
        this.commandPanel = new CommandPanel();
		// The listener and model are installed here, before anything can fill the list, so each
		// later selection change refreshes both views.
		configureList();
		// The Resolve button applies the node class chosen in the combo box to the selected
		// problem.
		this.selectorPanel.addResolveButtonActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resolveCurrentProblem(selectorPanel.getSelectedNodeClass());
			}
		});
		// Columns come first, then rows: the problem list sits top left, the key-set view fills
		// the top right, and the selector sits below the key-set view.
		double[][] layout = {
				{TableLayout.PREFERRED, TableLayout.FILL},
				{TableLayout.FILL, TableLayout.PREFERRED}
		};
		TableLayout tableLayout = new TableLayout(layout);
		tableLayout.setHGap(5);
		JPanel p = new JPanel(tableLayout);
		p.add(new JScrollPane(this.list), "0,0");
		p.add(this.keySetView, "1,0");
		p.add(this.selectorPanel, "1, 1");
		add(p, BorderLayout.CENTER);
        add(this.commandPanel, BorderLayout.SOUTH);
	}

	public void populate() {

	}

	private void configureList() {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Waiting until adjusting stops means the views are rebuilt once per selection
				// change, not on every intermediate event.
				if (!e.getValueIsAdjusting()) {
					int index = list.getSelectedIndex();
					// The index is -1 when the selection is cleared, for example by
					// listModel.clear(), and that case empties the key-set view.
					if (index < listModel.getSize() && index >= 0) {
						ChangeListValidator.NodeClassComponentProblem problem =
								(ChangeListValidator.NodeClassComponentProblem) list.getSelectedValue();
						populateKeySetView(problem);
						selectorPanel.initialize(problem.getNodes());
					}
					else {
						clearKeySetView();
					}
				}
			}
		});
		list.setModel(listModel);
	}

	private void clearKeySetView() {
		keySetView.getKeySetModel().removeAll();
	}

	private void populateKeySetView(ChangeListValidator.NodeClassComponentProblem problem) {
		keySetView.initialize(problem.getNodes(), dialog.getAllNodeInfo(), dialog.getMergeComponents());
		final ChangeListValidator.AllNodeInfo nodeInfo = dialog.getAllNodeInfo();
		if (nodeInfo != null) {
			// Negating the difference sorts by descending in-degree: in-degrees 5 and 2 give -3,
			// so the node with 5 comes first. No sorting happens when node info is null.
			keySetView.getKeySetModel().sort(
					new Comparator<OrgNode>() {
						public int compare(OrgNode node1, OrgNode node2) {
							return -(nodeInfo.getInDegree(node1) - nodeInfo.getInDegree(node2));
				}
					});
		}
	}

	private void validateNodeClass() {
		final ChangeListValidator validator = dialog.getChangelistValidator();
		try {
			// Merge components and node info are recomputed before validating, because the
			// validator call below and the key-set view both read them from the dialog.
			dialog.computeMergeComponents(true);
			dialog.computeAllNodeInfo();
			// Clearing the model clears the selection, and through the listener the key-set view.
			listModel.clear();
			Clustering mergeComponents = dialog.getMergeComponents();
			for (Iterator<?> iterator = validator.validateComponentNodeClass(
					dialog.getChangelist(), dialog.getAllNodeInfo(), mergeComponents).iterator(); iterator.hasNext();) {
				ChangeListValidator.NodeClassComponentProblem problem = (ChangeListValidator.NodeClassComponentProblem) iterator.next();
				listModel.addElement(problem);
			}
			if (listModel.getSize() > 0) {
			// Selecting index 0 fires the listener, which shows the first problem.
			list.setSelectedIndex(0);
			}
			else {
				keySetView.repaint();
				JOptionPane.showMessageDialog(ValidateComponentNodeClassPanel.this,
						"There are no node class cluster problems.",
						"Success",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (Exception e) {
			// Exceptions are only printed, so the list may be left partly filled.
			e.printStackTrace();
		}
	}

	// Refreshes the dialog's node info and hands it to the key-set view so it shows statuses after
	// a resolve.
	private void recomputeNodeInfo() {
		dialog.computeAllNodeInfo();
		keySetView.setNodeInfo(dialog.getAllNodeInfo());
		keySetView.repaint();
	}

	private void autoResolve() {
		// The problem is removed only when auto resolve succeeded; node info is refreshed in both
		// cases.
		if (autoResolve(getCurrentProblem())) {
			removeCurrentProblemAndSelectNext();
		}
		recomputeNodeInfo();
	}

	// Returns false for a null problem, for a cluster whose first node is an isolate, and for a
	// problem with an empty frequency list; otherwise it picks a class and resolves the cluster.
	private boolean autoResolve(ChangeListValidator.NodeClassComponentProblem problem) {
		if (problem == null) {
			return false;
		}

		ChangeListValidator.AllNodeInfo nodeInfo = dialog.getAllNodeInfo();

		// If the cluster's first node is an isolate, then it is not possible to auto resolve.
	if (nodeInfo.getStatus(problem.getNodes().iterator().next()) == ChangeListValidator.NodeStatus.ISOLATE) {
		return false;
	}

		// If a cluster contains a sink node having a unique node class, then use that class.
		OrgNode selectedSinkNode = null;
		for (OrgNode node: problem.getNodes()) {
			if (nodeInfo.getStatus(node) == ChangeListValidator.NodeStatus.SINK) {
				selectedSinkNode = node;
			}
		}
		OrganizationFactory.NodesetType nodesetType = null;
		// The sink's class is used only when that node has exactly one non-null node class.
		if (selectedSinkNode != null && !ChangeList.hasMultipleNodeClasses(selectedSinkNode) && ChangeList.getNodeClass(selectedSinkNode) != null) {
			nodesetType = ChangeList.getNodeClass(selectedSinkNode);
		}
		else {
			// Otherwise, use the first node class in the frequency list.
			List<?> ncList = problem.getStats().getNodesetTypeFrequencies();
			if (ncList.isEmpty()) {
				return false;
			}
			nodesetType = (OrganizationFactory.NodesetType) ((ChangelistUtils.Count) ncList.get(0)).object;
		}
		if (nodesetType != null) {
			dialog.getChangelistValidator().resolveComponentNodeClass(problem.getNodes(), nodesetType);
		}
		return true;
	}

	/**
	 * Auto resolve every listed problem, then validate again.
	 */
	private void autoResolveAll() {
		// Stays true only if every autoResolve call returns true.
		boolean didResolveAll = true;
		// Nothing is removed during the loop, so the indices stay valid; the list is rebuilt
		// afterwards by validateNodeClass.
		for (int i = 0; i < listModel.getSize(); i++) {
			ChangeListValidator.NodeClassComponentProblem problem = (ChangeListValidator.NodeClassComponentProblem) listModel.get(i);
			boolean thisPass = autoResolve(problem);
			if (thisPass != true) {
				didResolveAll = false;
			}
		}
		// Revalidating rebuilds the list from scratch, so only the problems still present are
		// shown.
		validateNodeClass();
		if (!didResolveAll) {
			JOptionPane.showMessageDialog(this, "Some components could not be auto resolved.", "Problems Remain", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private class CommandPanel extends ButtonPanel {
        CommandPanel() {
            JButton button = new JButton("Validate");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    validateNodeClass();
                }
            });
            addButton(button);

            button = new JButton("Auto Resolve");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    autoResolve();
                }
            });
			addButton(button);

			button = new JButton("Auto Resolve All");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					autoResolveAll();
				}
			});
			addButton(button);

			// The split button always opens its menu, and its one menu item saves the selected
			// nodes to a file.
			SplitButton splitButton = new SplitButton("Selected Nodes");
			splitButton.setAlwaysDropdown(true);
			AbstractAction action = new AbstractAction("Save to file") {
				public void actionPerformed(ActionEvent e) {
					saveSelectedNodesToFile();
				}
			};
			splitButton.addMenuItem(action);
			splitButton.setMaximumSize(new Dimension(100, 30));
			addButton(splitButton);
		}
    }

    // Returns null when nothing is selected in the list.
    private ChangeListValidator.NodeClassComponentProblem getCurrentProblem() {
		Object selectedObject = list.getSelectedValue();
		if (selectedObject == null) {
			return null;
		}
		return (ChangeListValidator.NodeClassComponentProblem) selectedObject;
	}

	private void removeCurrentProblemAndSelectNext() {
		int index = list.getSelectedIndex();
		// Worked example: with three problems and index 2 selected, removing it leaves a size of
		// 2, and min(1, 2) selects index 1. Removing the only problem gives -1, so nothing is
		// selected.
		if (index >= 0 && index < listModel.getSize()) {
			listModel.remove(index);
		}
		index = Math.min(listModel.getSize() - 1, index);
		if (index >= 0) {
			list.setSelectedIndex(index);
		}
		list.repaint();
	}

	private void resolveCurrentProblem(OrganizationFactory.NodesetType nodesetType) {
		ChangeListValidator.NodeClassComponentProblem problem = getCurrentProblem();
		if (problem == null || nodesetType == null) {
			return;
		}
		// For an isolate cluster only the nodes selected in the key-set view are resolved, and the
		// problem stays listed.
		if (problem.isIsolateCluster()) {
			dialog.getChangelistValidator().resolveComponentNodeClass(
					keySetView.getSelectedItems(),
					nodesetType);
		}

		else {
			dialog.getChangelistValidator().resolveComponentNodeClass(problem.getNodes(), nodesetType);
			removeCurrentProblemAndSelectNext();
		}
	}

	/**
	 * Show a panel that allows user to select a node class and resolve.
	 */
	class NodeClassSelectorPanel extends JPanel {
		private JComboBox nodesetTypeSelector;
		private JButton resolveButton;
		/**
		 * Reused for every problem; each call to initialize recomputes it from that problem's
		 * nodes.
		 */
		private final ChangelistUtils.NodeTypeStats nodeStats = new ChangelistUtils.NodeTypeStats();

		NodeClassSelectorPanel() {
			createControls();
			layoutControls();
		}

		public void addResolveButtonActionListener(ActionListener listener) {
			resolveButton.addActionListener(listener);
		}

		public OrganizationFactory.NodesetType getSelectedNodeClass() {
			ChangelistUtils.Count nodesetTypeCount = (ChangelistUtils.Count) nodesetTypeSelector.getSelectedItem();
			if (nodesetTypeCount == null) {
				return null;
			}
			return (OrganizationFactory.NodesetType) nodesetTypeCount.object;
		}


		/**
		 * Fills the combo box with Count entries in frequency-list order; getSelectedNodeClass
		 * unwraps Count.object.
		 */
		void initialize(Collection<OrgNode> nodes) {
			nodeStats.computeAutomap(nodes, true);
			nodesetTypeSelector.removeAllItems();
			for (ChangelistUtils.Count nodesetTypeCount:  nodeStats.getNodesetTypeFrequencies()) {
				nodesetTypeSelector.addItem(nodesetTypeCount);
			}
		}

		void createControls() {
			nodesetTypeSelector = new JComboBox();
			resolveButton = new JButton("Resolve");
		}

		void layoutControls() {
			// Four columns: the label fills column 0, the combo box is in column 1, column 2 is
			// left empty, and the button is in column 3.
			double[][] layout = {
					{TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
					{TableLayout.PREFERRED}
			};
			TableLayout tableLayout = new TableLayout(layout);

			tableLayout.setHGap(5);
			setLayout(tableLayout);
			add(new JLabel("Node class: "), "0,0");
			add(nodesetTypeSelector, "1,0");
			add(resolveButton, "3,0");
		}
	}

	protected void saveSelectedNodesToFile() {
		File file = dialog.promptForSaveFile();
		// Nothing is written when the dialog returns no file.
		if (file != null) {
			try {
				CSVWriter writer = new CSVWriter(new FileWriter(file));
				// One array is reused for every row, since writeNext is called before it is
				// overwritten. A header row comes first, then one row per selected node, with no
				// value for the new class column.
				String[] line = new String[3];
				line[0] = "Node Name";
				line[1] = "Current Node Classes";
				line[2] = "New Node Class";
				writer.writeNext(line);
				for (OrgNode node: getSelectedNodes()) {
					line[0] = node.getId();
					line[1] = ChangeList.getNodeClassString(node);
					line[2] = null;
					writer.writeNext(line);
				}
				writer.close();

			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private List<OrgNode> getSelectedNodes() {
		List<OrgNode> nodes = keySetView.getSelectedItems();
		return nodes;
	}
}
