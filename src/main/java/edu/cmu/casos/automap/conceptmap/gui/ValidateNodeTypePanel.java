/*
 * Shows the concept-map nodes whose node type fails validation and lets the user resolve them. The
 * Validate button runs the dialog's validator over the concept map. It keeps only the nodes
 * flagged as having multiple new node types and loads them into the key-set view beside a
 * single-selection list. An empty problem map instead shows a success message. Resolving reads
 * node statistics from the owning ConceptMapDialog and hands node sets and a meta type to the
 * validator. It then recomputes node info and pushes it into the key-set view so the display
 * reflects the change.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import static edu.cmu.casos.automap.conceptmap.ConceptMapValidator.NodeTypeProblem.NODE_HAS_MULTIPLE_NEW_NODE_TYPES;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.NodeStatus;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator.MergeProblem;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator.NodeTypeComponentProblem;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator.NodeTypeProblem;
import edu.cmu.casos.automap.conceptmap.gui.keyset.ConceptMapKeySetNodeView;
import edu.cmu.casos.metamatrix.OrgNode;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ValidateNodeTypePanel extends JPanel {
	private final ConceptMapDialog dialog;
	/**
	 * Left-hand list backed by listModel; the entry selected here decides what the key-set view
	 * shows.
	 */
	private JList				  list;
	private DefaultListModel 	  listModel;
	/**
	 * Right-hand view of node keys, filled by validation results and by list selection, and
	 * refreshed after resolve actions.
	 */
	private ConceptMapKeySetNodeView keySetView;
	private CommandPanel commandPanel;

	ValidateNodeTypePanel(ConceptMapDialog dialog) {
		super(new BorderLayout());
		this.dialog    = dialog;
		list           = new JList();
		listModel      = new DefaultListModel();
		keySetView     = new ConceptMapKeySetNodeView();
		commandPanel   = new CommandPanel();

		configureList();

		// The list column takes its preferred width and the key-set view fills the rest, in a
		// single row that fills the height.
		double[][] cols = { { TableLayout.PREFERRED, TableLayout.FILL },
				{ TableLayout.FILL }};
		TableLayout layout = new TableLayout(cols);
		layout.setHGap(5);
		JPanel panel = new JPanel(layout);
		panel.add(new JScrollPane(list),  "0,0");
		panel.add(keySetView, "1,0");

		add(panel, BorderLayout.CENTER);
		add(commandPanel, BorderLayout.SOUTH);
	}

	/**
	 * Runs a fresh validation each time the dialog populates this panel.
	 */
	public void populate() {
		validateNodeTypes();
	}


	private void configureList() {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events fired while the selection is still changing, so
				// the view is rebuilt once per final selection.
				if (e.getValueIsAdjusting()) return;

				// -- Make sure we have an item selected
				int index = list.getSelectedIndex();
				// getSelectedIndex returns -1 when nothing is selected, and the upper bound
				// rejects an index past the model's end; either case empties the view.
				if (index >= listModel.getSize() || index < 0) {
					clearKeySetView();
				} else {
					populateKeySetView((MergeProblem) list.getSelectedValue());
				}
			}
		});
		list.setModel(listModel);
	}

	protected void clearKeySetView() {
		keySetView.getKeySetModel().removeAll();
	}

	/**
	 * Uses the node info, merge components and duplicate ids as the dialog last computed them, so
	 * the view is only as current as those computations.
	 */
	private void populateKeySetView(MergeProblem mergeProblem) {
		keySetView.initialize(
				mergeProblem.getNodes(),
				dialog.getAllNodeInfo(),
				dialog.getMergeComponents(),
				dialog.getDuplicatesNodeIds());
	}

	private void validateNodeTypes() {
		ConceptMapValidator validator = dialog.getValidator();

		try {
			// The success check below looks at the whole map, so a map holding only other problem
			// kinds still takes the else branch with an empty node list.
			Map<OrgNode, NodeTypeProblem> problemNodeIdMap = validator.validateNodeTypes(dialog.getConceptMap());

			List<OrgNode> problemNodeIds = new ArrayList<OrgNode> ();
			for (Map.Entry<OrgNode, NodeTypeProblem> mapEntry : problemNodeIdMap.entrySet()) {
				NodeTypeProblem nodeTypeProblem = mapEntry.getValue();
				if (nodeTypeProblem == NODE_HAS_MULTIPLE_NEW_NODE_TYPES) {
					problemNodeIds.add(mapEntry.getKey());
				}
			}

			if (problemNodeIdMap.size() == 0) {
				keySetView.repaint();
				JOptionPane.showMessageDialog(this, "There are no node type problems.", "Success", JOptionPane.INFORMATION_MESSAGE);
			} else {
				keySetView.initialize(problemNodeIds);
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Rebuilds the dialog's node statistics after node types changed, then gives them to the view;
	 * the repaint makes the new values visible.
	 */
	private void recomputeNodeInfo() {
		dialog.computeAllNodeInfo();
		keySetView.setNodeInfo(dialog.getAllNodeInfo());
		keySetView.repaint();
	}

	/**
	 * With nothing selected, the overload returns false at once, but node info is still
	 * recomputed.
	 */
	protected void autoResolve() {
		autoResolve(getCurrentNodeTypeProblem());
		recomputeNodeInfo();
	}

	/**
	 * Attempt to auto-resolve this component using the following rule:
	 * if there is a unique sink node, resolve the component's meta type
	 * based on its generic/specific counts.
	 *
	 * @param componentProblem
	 * @return false if the component has no unique sink node
	 */
	protected boolean autoResolve(final NodeTypeComponentProblem componentProblem) {
		if (componentProblem == null) return false;
		NodeStats nodeStats = dialog.getAllNodeInfo();

		// -- Scan to make sure we have exactly one sink
		OrgNode sinkNode = null;
		// The count comes from the dialog's node statuses; for example, two SINK nodes give
		// sinkCount 2 and the component is left untouched.
		int sinkCount = 0;
		for (OrgNode node : componentProblem.getNodes()) {
			if (nodeStats.getStatus(node) == NodeStatus.SINK) {
				sinkCount++;
				sinkNode = node;
			}
		}
		if (sinkCount != 1) return false;

		// -- Now decide what metaclass to use
		MetaType preferredMeta = MetaType.NONE;
		// With both counts zero the meta type stays NONE. Otherwise more generic than specific
		// yields GENERIC and a tie yields SPECIFIC; for example generic 3 and specific 3 gives
		// SPECIFIC, generic 1 and specific 2 gives SPECIFIC.
		if (componentProblem.getSpecificCount() > 0 || componentProblem.getGenericCount() > 0) {
			preferredMeta = (componentProblem.getGenericCount() > componentProblem.getSpecificCount())?
					MetaType.GENERIC:
						MetaType.SPECIFIC;
		}

		// Passes all of the component's nodes, not only the sink, together with the chosen meta
		// type.
		dialog.getValidator().resolveComponentNodeType(nodeStats, componentProblem.getNodes(), preferredMeta);

		return true;
	}

	/**
	 * Tries every entry even after a failure, so success ends false if any one entry lacked a
	 * unique sink; node info is recomputed once at the end rather than per entry.
	 */
	protected void autoResolveAll() {
		boolean success = true;
		for (int i = 0; i < listModel.getSize(); i++) {
			boolean resolved = autoResolve((NodeTypeComponentProblem)listModel.get(i));
			success = resolved && success;
		}

		// -- Report components that could not be resolved
		if (!success) {
			JOptionPane.showMessageDialog(this, "Some components could not be auto-resolved", "Problems Remain", JOptionPane.INFORMATION_MESSAGE);
		}
		recomputeNodeInfo();
	}

	/**
	 * Applies a user-chosen meta type to the nodes selected in the key-set view without the sink
	 * check, and unlike autoResolve does not recompute node info afterwards.
	 */
	protected void resolveSelectedNodes(final MetaType metaType) {
		NodeStats nodeStats = dialog.getAllNodeInfo();
		List nodes  = keySetView.getSelectedItems();
		dialog.getValidator().resolveComponentNodeType(nodeStats, nodes, metaType);
	}

	protected void visualizeCurrentComponent() {
		dialog.visualizeInducedNetwork(getCurrentComponentNodes());
	}

	/**
	 * Returns null when nothing is selected; a non-null selection is cast, so list entries must be
	 * NodeTypeComponentProblem instances.
	 */
	private NodeTypeComponentProblem getCurrentNodeTypeProblem() {
		Object obj = list.getSelectedValue();
		return obj == null? null: (NodeTypeComponentProblem) obj;
	}

	/**
	 * Builds a new set each call, empty when nothing is selected, so callers can modify it without
	 * touching the problem's own nodes.
	 */
	protected Set<OrgNode> getCurrentComponentNodes() {
		NodeTypeComponentProblem nodeTypeProblem = getCurrentNodeTypeProblem();
		Set<OrgNode> componentNodes = new HashSet<OrgNode> ();
		if (nodeTypeProblem != null) {
			componentNodes.addAll(nodeTypeProblem.getNodes());
		}
		return componentNodes;
	}


	/**
	 * Each button's listener calls the matching outer-panel method directly on the Swing event
	 * thread.
	 */
	private class CommandPanel extends ButtonPanel {
		CommandPanel() {
			JButton btn = new JButton("Validate Node Types");
			btn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					validateNodeTypes();
				}
			});
			this.addButton(btn);

			JButton visualizeBtn = new JButton("Visualize");
			visualizeBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					visualizeCurrentComponent();
				}
			});
			this.addButton(visualizeBtn);

			JButton autoResolveBtn = new JButton("Auto Resolve");
			autoResolveBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					autoResolve();
				}
			});
			this.addButton(autoResolveBtn);

			JButton autoResolveAllBtn = new JButton("Auto Resolve All");
			autoResolveAllBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					autoResolveAll();
				}
			});
			this.addButton(autoResolveAllBtn);
		}
	}

}
