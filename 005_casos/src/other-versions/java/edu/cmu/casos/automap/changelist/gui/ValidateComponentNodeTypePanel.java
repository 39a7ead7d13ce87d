/*
 * Lists the node type component problems that the changelist validator reports, and shows the
 * selected problem's nodes in a key-set view sorted by in-degree. Validate recomputes merge
 * components and node info on the owning dialog, rebuilds the list, and selects the first problem,
 * which the list listener then displays. Resolution sets a GENERIC or SPECIFIC meta type through
 * the validator's resolveComponentNodeType. It applies either to the nodes selected in the key-set
 * view, to the whole component, or to a type chosen automatically from the problem's specific and
 * generic counts. The dialog also draws the current component as an induced network.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.OraUI.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.props.Clustering;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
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

/**
 * Panel to show node type components for validation.
 */
@SuppressWarnings({"unchecked", "unused", "serial"})
public class ValidateComponentNodeTypePanel extends JPanel {
	// Supplies the validator, the changelist, the merge components and the node info, all shared
	// with the dialog.
	private final ChangelistDialog dialog;
	private JList list;
	// Holds NodeTypeComponentProblem objects; validateNodeType clears and refills it.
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
		// A single row: the problem list at preferred width on the left, the key-set view filling
		// the rest.
		double[][] layout = {
				{TableLayout.PREFERRED, TableLayout.FILL},
				{TableLayout.FILL}
		};
		TableLayout tableLayout = new TableLayout(layout);
		tableLayout.setHGap(5);
		JPanel p = new JPanel(tableLayout);
		p.add(new JScrollPane(this.list), "0,0");
		p.add(this.keySetView, "1,0");
		add(p, BorderLayout.CENTER);
		add(this.commandPanel, BorderLayout.SOUTH);
	}

	public void populate() {

	}

	private void configureList() {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Reacts only once adjusting ends; an index of -1 after a clear empties the
				// key-set view.
				if (!e.getValueIsAdjusting()) {
					int index = list.getSelectedIndex();
					if (index < listModel.getSize() && index >= 0) {
						ChangeListValidator.NodeTypeComponentProblem problem =
								(ChangeListValidator.NodeTypeComponentProblem) list.getSelectedValue();
						populateKeySetView(problem);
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

	private void populateKeySetView(ChangeListValidator.NodeTypeComponentProblem problem) {
		keySetView.initialize(problem.getNodes(), dialog.getAllNodeInfo(), dialog.getMergeComponents());
		final ChangeListValidator.AllNodeInfo nodeInfo = dialog.getAllNodeInfo();
		if (nodeInfo != null) {
			// Sorts by descending in-degree: in-degrees 4 and 7 give 3, so the node with 7 comes
			// first.
			keySetView.getKeySetModel().sort(
					new Comparator<OrgNode>() {
						public int compare(OrgNode node1, OrgNode node2) {
							return -(nodeInfo.getInDegree(node1) - nodeInfo.getInDegree(node2));
						}
					});
		}
	}

	//////////
	// Commands
	//////////

	private void validateNodeType() {
		final ChangeListValidator validator = dialog.getChangelistValidator();
		try {
			// Refreshed first, because the validator call and the views read these values from the
			// dialog.
			dialog.computeMergeComponents(true);
			dialog.computeAllNodeInfo();
			listModel.clear();
			Clustering mergeComponents = dialog.getMergeComponents();
			for (Iterator<?> iterator = validator.validateComponentNodeTypes(
					dialog.getChangelist(), dialog.getAllNodeInfo(), mergeComponents).iterator(); iterator.hasNext();) {
				ChangeListValidator.NodeTypeComponentProblem problem = (ChangeListValidator.NodeTypeComponentProblem) iterator.next();
				listModel.addElement(problem);
			}
			if (listModel.getSize() > 0) {
				// Selecting index 0 triggers the listener, which shows the first problem.
				list.setSelectedIndex(0);
			}
			else {
				keySetView.repaint();
				JOptionPane.showMessageDialog(ValidateComponentNodeTypePanel.this,
						"There are no node type cluster problems.",
						"Success",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (Exception e) {
			// Exceptions are only printed, so the list may be left partly rebuilt.
			e.printStackTrace();
		}
	}

	// Pushes freshly computed node info into the key-set view so its statuses match after a
	// resolve.
	private void recomputeNodeInfo() {
		dialog.computeAllNodeInfo();
		keySetView.setNodeInfo(dialog.getAllNodeInfo());
		keySetView.repaint();
	}

	// The problem stays in the list even when it is resolved; only the node info is refreshed.
	private void autoResolve() {
		autoResolve(getCurrentProblem());
		recomputeNodeInfo();
	}

	/**
	 * Resolve a problem by its majority node type.  Fail if the cluster's first node is an isolate.
	 */
	private boolean autoResolve(ChangeListValidator.NodeTypeComponentProblem problem) {
		if (problem == null) {
			return false;
		}

		// If the cluster's first node is an isolate, then it is not possible to auto resolve.
		if (dialog.getAllNodeInfo().getStatus(problem.getNodes().iterator().next()) == ChangeListValidator.NodeStatus.ISOLATE) {
			return false;
		}

		// Ties go to SPECIFIC: 3 specific and 3 generic give SPECIFIC, while 2 specific and 5
		// generic give GENERIC.
		AutomapConstants.MetaType nodeType = AutomapConstants.MetaType.NONE;
		if (problem.getSpecificCount() >= problem.getGenericCount()) {
			nodeType = AutomapConstants.MetaType.SPECIFIC;
		}
		else if (problem.getSpecificCount() < problem.getGenericCount()) {
			nodeType = AutomapConstants.MetaType.GENERIC;
		}
		else {
			OrgNode selectedSinkNode = problem.getSinkNode();
			if (selectedSinkNode == null) {
				return false;
			}
			if (ChangeList.hasMultipleNewNodeTypes(selectedSinkNode)) {
				return false;
			}
			nodeType = ChangeList.getNewNodeType(selectedSinkNode);
			if (nodeType == AutomapConstants.MetaType.NONE) {
				return false;
			}
		}
		if (nodeType != AutomapConstants.MetaType.NONE) {
			resolveNodes(problem.getNodes(), nodeType);
			return true;
		}
		return false;
	}

	// Returns true when the validator call returns normally; on an exception it shows the message
	// in an HTML dialog and returns false.
	private boolean resolveNodes(Collection<OrgNode> nodes, AutomapConstants.MetaType nodeType) {
		final ChangeListValidator validator = dialog.getChangelistValidator();
		try {
			validator.resolveComponentNodeType(dialog.getAllNodeInfo(), nodes, nodeType);
			return true;
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(ValidateComponentNodeTypePanel.this,
					"<html>Unexpected resolve error:<br>" + e.getMessage(),
					"Auto Resolve Failed", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Auto resolve clusters in which there is a majority class
	 * When there is a tie, resolve as specific
	 */
	private void autoResolveAll() {
		// Stays true only if every problem's autoResolve returns true.
		boolean didResolveAll = true;
		// Nothing is removed from the model here, so the indices stay stable; validateNodeType
		// then rebuilds the list.
		for (int i = 0; i < listModel.getSize(); i++) {
			ChangeListValidator.NodeTypeComponentProblem problem = (ChangeListValidator.NodeTypeComponentProblem) listModel.get(i);
			boolean thisPass = autoResolve(problem);
			if (thisPass != true) {
				didResolveAll = false;
			}
		}
		validateNodeType();
		if (!didResolveAll) {
			JOptionPane.showMessageDialog(this, "Some components could not be auto resolved.", "Problems Remain", JOptionPane.INFORMATION_MESSAGE);
		}
	}


	/**
	 * Pop-up the current component for visualization
	 */
	private void visualizeCurrentComponent() {
		// When no problem is selected, an empty set is passed to the dialog.
		dialog.visualizeInducedNetwork(getCurrentComponentNodes());
	}

	// The Generic and Specific buttons act on the selection, or on the whole component when
	// nothing is selected. The split-button menu acts on the selected nodes only.
	private class CommandPanel extends ButtonPanel {
		CommandPanel() {
			JButton button;

			button = new JButton("Validate");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					validateNodeType();
				}
			});
			addButton(button);

			button = new JButton("Visualize");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					visualizeCurrentComponent();
				}
			});
			addButton(button);

			button = new JButton("Resolve Generic");
			button.setToolTipText("<html>Resolve the selected nodes as Generic.<br>If no nodes are selected, then all component nodes are resolved.");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					resolveComponentOrSelectedManual(AutomapConstants.MetaType.GENERIC);
				}
			});
			addButton(button);

			button = new JButton("Resolve Specific");
			button.setToolTipText("<html>Resolve the selected nodes as Specific.<br>If no nodes are selected, then all component nodes are resolved.");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					resolveComponentOrSelectedManual(AutomapConstants.MetaType.SPECIFIC);
				}
			});
			addButton(button);

			SplitButton splitButton = new SplitButton("Resolve Selected");
			splitButton.setAlwaysDropdown(true);
			splitButton.addMenuItem(new AbstractAction("Generic") {
				public void actionPerformed(ActionEvent e) {
					resolveSelectedNodes(AutomapConstants.MetaType.GENERIC);
				}
			});
			splitButton.addMenuItem(new AbstractAction("Specific") {
				public void actionPerformed(ActionEvent e) {
					resolveSelectedNodes(AutomapConstants.MetaType.SPECIFIC);
				}
			});
			splitButton.setMaximumSize(new Dimension(100, 30));
			addButton(splitButton);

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
		}
	}

	// Returns null when no problem is selected.
	private ChangeListValidator.NodeTypeComponentProblem getCurrentProblem() {
		Object selectedObject = list.getSelectedValue();
		if (selectedObject == null) {
			return null;
		}
		return (ChangeListValidator.NodeTypeComponentProblem) selectedObject;
	}

	/**
	 * Return all nodes in the current component.
	 * Return empty set if no component.
	 */
	private Set<OrgNode> getCurrentComponentNodes() {
		ChangeListValidator.NodeTypeComponentProblem problem = getCurrentProblem();
		// Returns a new set each call, so the caller can modify it without touching the problem.
		Set<OrgNode> nodes = new HashSet<OrgNode>();
		if (problem != null) {
			nodes.addAll(problem.getNodes());
		}
		return nodes;
	}

	/**
	 * If there are selected nodes, then resolve them.  
	 * Otherwise resolve all nodes in the current component.
	 * Remove current problem if all problem nodes are resolved.
	 */
	private void resolveComponentOrSelectedManual(AutomapConstants.MetaType nodeType) {
		boolean useComponent = false;
		// Copying the selection lets component nodes be added without changing the view's own
		// list.
		List<OrgNode> nodes = new ArrayList<OrgNode>(keySetView.getSelectedItems());
		if (nodes.isEmpty()) {
			nodes.addAll(getCurrentComponentNodes());
			useComponent = true;
		}
		// The problem is removed only when the whole component was resolved without error;
		// resolving a partial selection leaves it listed.
		if (resolveNodes(nodes, nodeType)) {
			if (useComponent) {
				removeCurrentProblemAndSelectNext();
			}
		}
		keySetView.repaint();
	}

	private void removeCurrentProblemAndSelectNext() {
		int index = list.getSelectedIndex();
		// Worked example: with two problems and index 1 selected, removal leaves a size of 1, and
		// min(0, 1) selects index 0. When nothing is selected the index stays -1 and no selection
		// is made.
		if (index >= 0 && index < listModel.getSize()) {
			listModel.remove(index);
		}
		index = Math.min(listModel.getSize() - 1, index);
		if (index >= 0) {
			list.setSelectedIndex(index);
		}
		list.repaint();
	}

	// Resolves only the key-set selection; it does not update the list or repaint the view.
	protected void resolveSelectedNodes(AutomapConstants.MetaType nodeType) {
		ChangeListValidator.AllNodeInfo allNodeInfo = dialog.getAllNodeInfo();
		dialog.getChangelistValidator().resolveComponentNodeType(allNodeInfo, keySetView.getSelectedItems(), nodeType);
	}
}
