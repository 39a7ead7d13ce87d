/*
 * A Swing panel that lists the node-type conflicts the changelist validator finds inside merge
 * components and lets the user settle each one as GENERIC or SPECIFIC. Every validation run first
 * has the dialog recompute its merge components and node stats, then hands both to the validator
 * and fills the list with the problems it returns. Selecting a list entry loads that component's
 * nodes into the key-set view, sorted by in-degree. All resolving, whether manual, selected-only
 * or automatic, goes through the validator's resolveComponentNodeType using the dialog's node
 * stats, which this panel reads but never keeps.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.algorithms.Clustering;
import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.NodeStatus;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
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

public class ValidateComponentNodeTypePanel extends JPanel {
	/**
	 * Source of the changelist, validator, merge components and node stats; every read goes back
	 * to the dialog, so it sees whatever was computed last.
	 */
	private final ChangelistDialog dialog;
	private JList list;
	/**
	 * Holds only NodeTypeComponentProblem entries, because the selection listener and
	 * autoResolveAll cast each element to that type.
	 */
	private DefaultListModel listModel;
	private ChangeListKeySetNodeView keySetView;
	private CommandPanel commandPanel;
	
	ValidateComponentNodeTypePanel(ChangelistDialog dialog) {
		super(new BorderLayout());
		this.dialog = dialog;
		
		this.list = new JList();
		this.listModel = new DefaultListModel();
		this.keySetView = new ChangeListKeySetNodeView();
		this.commandPanel = new CommandPanel();
		
		configureList();
		
		// Two columns and one row: the list takes its preferred width and the key-set view fills
		// the rest.
		TableLayout tableLayout = new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.FILL}});
		tableLayout.setHGap(5);
		JPanel listKeySetPanel = new JPanel(tableLayout);
		listKeySetPanel.add(new JScrollPane(list), "0,0");
		listKeySetPanel.add(keySetView, "1,0");
		
		add(listKeySetPanel, BorderLayout.CENTER);
		add(commandPanel, BorderLayout.SOUTH);
	}

	/**
	 * Runs a full validation, so each call replaces the current list contents and selection.
	 */
	public void populate() {
		validateNodeType();
	}
	
	private void configureList() {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while a selection is still changing, so the key-set
				// view is rebuilt only once per change.
				if (!e.getValueIsAdjusting()) {
					int index = list.getSelectedIndex();
					// The index is -1 when the selection is cleared, for example after
					// listModel.clear(); the view is then emptied instead of casting a null value.
					if (index < listModel.getSize() && index >= 0) {
						ChangeListValidator.NodeTypeComponentProblem problem = (ChangeListValidator.NodeTypeComponentProblem)list.getSelectedValue();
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

	private void populateKeySetView(ChangeListValidator.NodeTypeComponentProblem problem) {
		// Replaces the view's contents with the problem's nodes and depends on merge components
		// and node stats already being computed by validateNodeType.
		keySetView.initialize(problem.getNodes(), dialog.getAllNodeInfo(), dialog.getMergeComponents());

		final NodeStats nodeInfo = dialog.getAllNodeInfo();
		if (nodeInfo != null) {
			// Sorts by in-degree, highest first: for in-degrees 7 and 3, compare returns -(7-3) =
			// -4, so the node with 7 comes first.
			keySetView.getKeySetModel().sort(new Comparator<OrgNode>() {
				@Override
				public int compare(OrgNode o1, OrgNode o2) {
					return -((nodeInfo.getInDegree(o1) - nodeInfo.getInDegree(o2)));
				}
			});
		}
	}

	/**
	 * Order matters: merge components (forced by true) and node stats are recomputed before the
	 * validator reads them. Any exception is printed and swallowed, so if one is thrown after the
	 * clear, the list is left empty or partly filled.
	 */
	private void validateNodeType() {
		ChangeListValidator validator = dialog.getChangelistValidator();
		try {
			dialog.computeMergeComponents(true);
			dialog.computeAllNodeInfo();
			listModel.clear();
			Clustering clusters = dialog.getMergeComponents();
			Collection<ChangeListValidator.NodeTypeComponentProblem> problems = validator.validateComponentNodeTypes(dialog.getChangelist(), dialog.getAllNodeInfo(), clusters);
			for (ChangeListValidator.NodeTypeComponentProblem problem : problems) {
				listModel.addElement(problem);
			}
			// Selecting index 0 fires the list listener, which fills the key-set view; if there
			// are no problems, the user gets a success message instead.
			if (listModel.getSize() > 0) {
				list.setSelectedIndex(0);
			} else {
				keySetView.repaint();
				JOptionPane.showMessageDialog(this, "There are no node type cluster problems.", "Success", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the node stats the key-set view shows after a resolve; the problem list itself is
	 * not revalidated here.
	 */
	private void recomputeNodeInfo() {
		dialog.computeAllNodeInfo();
		keySetView.setNodeInfo(dialog.getAllNodeInfo());
		keySetView.repaint();
	}

	/**
	 * Acts on the selected problem only; the entry stays in the list whatever the outcome, and
	 * node stats are recomputed even when nothing was resolved.
	 */
	private void autoResolve() {
		autoResolve(getCurrentProblem());
		recomputeNodeInfo();
	}

	/**
	 * Returns false when nothing is selected, when the component is an isolate, or when no type
	 * could be chosen.
	 */
	private boolean autoResolve(ChangeListValidator.NodeTypeComponentProblem problem) {
		boolean resolved = true;
		if (problem == null) {
			return false;
		}
		// Only the first node from the problem's iterator is checked, and an empty node collection
		// would make next() throw NoSuchElementException.
		if (dialog.getAllNodeInfo().getStatus(problem.getNodes().iterator().next()) == NodeStatus.ISOLATE) {
			// isolated components are never auto resolved
			return false;
		}
		AutomapConstants.MetaType chosenMetaType = AutomapConstants.MetaType.NONE;
		// Ties go to SPECIFIC: 2 specific against 5 generic picks GENERIC, while 3 against 3 picks
		// SPECIFIC.
		if (problem.getSpecificCount() < problem.getGenericCount()) {
			chosenMetaType = AutomapConstants.MetaType.GENERIC;
		} else if (problem.getSpecificCount() >= problem.getGenericCount()){
			chosenMetaType = AutomapConstants.MetaType.SPECIFIC;
		} else {
			OrgNode node = problem.getSinkNode();
			if (node == null) {
				return false;
			}
			if (ChangeList.hasMultipleNodeTypes(node)) {
				return false;
			}
			AutomapConstants.MetaType metaType = ChangeList.getNodeType(node);
			if (metaType != AutomapConstants.MetaType.NONE) {
				chosenMetaType = metaType;
			} else {
				resolved = false;
			}
		}

		if (chosenMetaType != AutomapConstants.MetaType.NONE) {
			resolveNodes(problem.getNodes(), chosenMetaType);
		} else {
			resolved = false;
		}
		
		return resolved;
	}

	/**
	 * Resolves a collection of nodes as a set.
	 *
	 * @param nodes				nodes to resolve
	 * @param newMetaType		new value of nodes in collection
	 * @return					true if successfully resolved
	 */
	private boolean resolveNodes(Collection<OrgNode> nodes, AutomapConstants.MetaType newMetaType) {
		// A validator exception becomes an error dialog and a false result; nothing already
		// applied is undone here.
		boolean resolved = true;
		ChangeListValidator validator = dialog.getChangelistValidator();
		try {
			validator.resolveComponentNodeType(dialog.getAllNodeInfo(), nodes, newMetaType);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this,
					"<html>Unexpected resolve error:<br>" + e.getMessage(),
					"Auto Resolve Failed",
					JOptionPane.ERROR_MESSAGE);
			resolved = false;
		}
		return resolved;
	}

	private void autoResolveAll() {
		boolean unresolvedComponentsRemain = false;
		// autoResolve(problem) does not change listModel, so this index walk stays stable while
		// problems are resolved.
		for (int i = 0; i < listModel.getSize(); i++) {
			if (!autoResolve((ChangeListValidator.NodeTypeComponentProblem) listModel.get(i))) {
				unresolvedComponentsRemain = true;
			}
		}
		// Rebuilds the list from the changelist so resolved components drop out; if none remain,
		// its success message appears before this summary.
		validateNodeType();
		if (unresolvedComponentsRemain) {
			JOptionPane.showMessageDialog(this,
					"Some components could not be auto resolved.",
					"Problems Remain",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void visualizeCurrentComponent() {
		// An empty set is passed when no problem is selected.
		dialog.visualizeInducedNetwork(getCurrentComponentNodes());
	}

	private ChangeListValidator.NodeTypeComponentProblem getCurrentProblem() {
		ChangeListValidator.NodeTypeComponentProblem problem = null;
		Object obj = this.list.getSelectedValue();
		if (obj != null) {
			problem = (ChangeListValidator.NodeTypeComponentProblem)obj;
		}
		return problem;
	}

	private Set<OrgNode> getCurrentComponentNodes() {
		ChangeListValidator.NodeTypeComponentProblem problem = getCurrentProblem();
		// A new set, so callers never alter the problem's own node collection, and duplicate nodes
		// collapse.
		Set<OrgNode> component = new HashSet<OrgNode>();
		if (problem != null) {
			component.addAll(problem.getNodes());
		}
		return component;
	}
	
	/**
	 * Resolves selected nodes using the GUI. If no nodes selected, then
	 * resolves all nodes in component.
	 *
	 * If the whole component was resolved, then the component is removed from
	 * the list.
	 *
	 * @param newMetaType	the new meta type of the nodes
	 */
	private void resolveComponentOrSelectedManual(AutomapConstants.MetaType newMetaType) {
		boolean resolveComponent = false;
		// Copied into a new list so that adding component nodes below does not touch the view's
		// selection.
		List<OrgNode> nodes = new ArrayList<OrgNode>(this.keySetView.getSelectedItems());
		if (nodes.isEmpty()) {
			resolveComponent = true;
			nodes.addAll(getCurrentComponentNodes());
		}

		boolean resolved = resolveNodes(nodes, newMetaType);

		// The entry is removed only when the whole component was resolved successfully; resolving
		// a partial selection keeps it listed.
		if (resolved && resolveComponent) {
			removeCurrentProblemAndSelectNext();
		}
		this.keySetView.repaint();
	}

	private void removeCurrentProblemAndSelectNext() {
		int index = list.getSelectedIndex();
		if (index < listModel.getSize()) {
			listModel.remove(index);
		}
		// After a removal, selection moves to the entry that slid into the same slot, or to the
		// new last one: with size 4 and index 3, the size becomes 3 and min(2,3) = 2. An emptied
		// list gives -1, so nothing is selected.
		int nextIndex = Math.min(listModel.getSize() - 1, index);
		if (nextIndex >= 0) {
			list.setSelectedIndex(nextIndex);
		}
		list.repaint();
	}

	/**
	 * Uses only the key-set selection and leaves the list entry in place; validator exceptions are
	 * not caught here and reach the Swing event handler.
	 */
	protected void resolveSelectedNodes(AutomapConstants.MetaType metaType) {
		NodeStats nodeStats = dialog.getAllNodeInfo();
		ChangeListValidator validator = dialog.getChangelistValidator();
		validator.resolveComponentNodeType(nodeStats, this.keySetView.getSelectedItems(), metaType);
	}


	private class CommandPanel extends ButtonPanel {
		CommandPanel() {
			JButton button = new JButton("Validate");
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					validateNodeType();
				}
			});
			addButton(button);
			
			button = new JButton("Visualize");
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					visualizeCurrentComponent();
				}
			});
			addButton(button);

			button = new JButton("Resolve Generic");
			button.setToolTipText("<html>Resolve the selected nodes as Generic.<br>" +
								"If no nodes are selected, then all component nodes are resolved.");
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					resolveComponentOrSelectedManual(AutomapConstants.MetaType.GENERIC);
				}
			});
			addButton(button);
			
			button = new JButton("Resolve Specific");
			button.setToolTipText("<html>Resolve the selected nodes as Specific.<br>" +
								"If no nodes are selected, then all component nodes are resolved.");
			button.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					resolveComponentOrSelectedManual(AutomapConstants.MetaType.SPECIFIC);
				}
			});
			addButton(button);

			// The menu resolves selected nodes only, with no fallback to the whole component,
			// unlike the two Resolve buttons above.
			final SplitButton splitButton = new SplitButton("Resolve Selected");
			splitButton.setAlwaysDropdown(true);
			splitButton.addMenuItem(new AbstractAction("Generic") {
				@Override
				public void actionPerformed(ActionEvent e) {
					resolveSelectedNodes(AutomapConstants.MetaType.GENERIC);
				}
			});
			splitButton.addMenuItem(new AbstractAction("Specific") {
				@Override
				public void actionPerformed(ActionEvent e) {
					resolveSelectedNodes(AutomapConstants.MetaType.SPECIFIC);
				}
			});
			splitButton.setMaximumSize(new Dimension(100, 30));
			addButton(splitButton);

			// Resolves just the selected problem using the majority rule in autoResolve(problem).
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
		}
	}
}
