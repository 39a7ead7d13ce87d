/*
 * A panel that lists the problems found when validating component deletes in the dialog's change
 * list. The key-set view beside the list shows the nodes of the selected problem. validateDeletes
 * recomputes merge components and node info on the dialog, asks the validator for problems, and
 * refills the list, selecting the first problem or reporting success. Buttons below re-validate,
 * visualize the selected component, mark or clear deletes on it, or auto-resolve every listed
 * problem by one of two methods. All state except the list is read from and written to the shared
 * dialog: its change list, merge components and node info.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.ChangeListValidator.DeleteComponentProblem;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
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

public class ValidateComponentDeletePanel extends JPanel {
	private final ChangelistDialog dialog;
	private JList list;
	private DefaultListModel listModel;
	private ChangeListKeySetNodeView keySetView;
	private CommandPanel commandPanel;

	
	ValidateComponentDeletePanel(ChangelistDialog dialog) {
		super(new BorderLayout());
		this.dialog = dialog;
		this.list = new JList();
		this.listModel = new DefaultListModel();
		this.keySetView = new ChangeListKeySetNodeView();
		this.commandPanel = new CommandPanel();
		
		configureList();
		TableLayout contentLayout = new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL},{TableLayout.FILL}});
		contentLayout.setHGap(5);
		JPanel contentPanel = new JPanel(contentLayout);
		contentPanel.add(new JScrollPane(list), "0,0");
		contentPanel.add(keySetView, "1,0");
		
		add(contentPanel, BorderLayout.CENTER);
		add(commandPanel, BorderLayout.SOUTH);
	}
	

	public void populate() {
		validateDeletes();
	}
	private void configureList() {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Events fired while the selection is still moving are skipped, so the key-set
				// view is rebuilt once per final selection.
				if (e.getValueIsAdjusting() == false) {
					int ndx = list.getSelectedIndex();
	
					// The index is -1 when the selection is cleared, for example by
					// listModel.clear() during validation, and the view is emptied then.
					if (ndx >= listModel.getSize() || ndx < 0) {
						clearKeySetView();
					} else {							
						DeleteComponentProblem problem = (DeleteComponentProblem) list.getSelectedValue();
						populateKeySetView(problem);
					}
				}
			}
		});
		list.setModel(listModel);
	}

	protected void clearKeySetView() {
		keySetView.getKeySetModel().removeAll();
	}

	private void populateKeySetView(DeleteComponentProblem problem) {
		// The node info and merge components come from the dialog's last computation in
		// validateDeletes, so the view matches the problems that computation produced.
		keySetView.initialize(problem.getNodes(), dialog.getAllNodeInfo(), dialog.getMergeComponents());
	}

	private void validateDeletes() {
		ChangeListValidator changelistValidator = this.dialog.getChangelistValidator();
		try {
			// Both computations must run before the validator call below, which reads their
			// results back through the dialog's getters.
			this.dialog.computeMergeComponents(false);
			
			this.dialog.computeAllNodeInfo();
			
			List<DeleteComponentProblem> problems = changelistValidator.validateComponentDeletes(this.dialog.getChangelist(), this.dialog.getAllNodeInfo(), this.dialog.getMergeComponents());
			// Clearing the model drops the selection and empties the key-set view through the
			// listener before the new problems are added.
			listModel.clear();
			for (DeleteComponentProblem problem : problems) {
				listModel.addElement(problem);
			}
			if (listModel.getSize() > 0) {
				// Selecting index 0 fires the selection listener, which fills the key-set view
				// with the first problem.
				list.setSelectedIndex(0);
			} else {
				keySetView.repaint();
				JOptionPane.showMessageDialog(this, "There are no problems.", "Success", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	/**
	 * A null problem counts as resolved. A missing sink, a sink not marked deleted, or a thrown
	 * exception counts as unresolved. Otherwise the result comes from resolveDeleted, which moves
	 * the delete mark onto the sink alone.
	 */
	private boolean autoResolveBasedOnSink(DeleteComponentProblem problem) {
		if (problem == null) return true;
		boolean success = false;
		//resolved if the sink node is marked as deleted
		OrgNode sink = problem.getSinkNode();
		if (sink == null) return false;
		try {
			success = ChangeList.isDeleteNode(sink) == true;			
			if (success) {
				success = resolveDeleted(problem);
			}
		} catch (Exception ex) {
			success = false;
		}
		
		return success;
	}

	
	private boolean autoResolveDeleteHasPrecedenceOverMerge() {
		this.convertDeletedSourceNodesToIsolates();
		return true;
	}
	
	
	/**
	 * With no selection the row is null and nothing changes, but true is still returned.
	 */
	private boolean resolveDeleted(DeleteComponentProblem row) {

		if (row == null) return true;
		OrgNode sinkNode = row.getSinkNode();
		if (sinkNode == null) {
			JOptionPane.showMessageDialog(this, "Could not resolve deleted because the sink node is null.", "Resolve Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		//clear all nodes
		for (OrgNode node : row.getNodes()) {			
			// Every node's mark is cleared first and only the sink is marked afterwards, so the
			// sink ends up deleted even when it was among the cleared nodes.
			ChangeList.clearNodeDeleted(node);
		}						
		//make sink node a delete.
		ChangeList.setNodeDeleted(sinkNode);
		
		// Only the key-set view is repainted. The problem stays listed until validation runs
		// again.
		this.refresh();
	
		return true;
	}

	private boolean resolveNotDeleted(DeleteComponentProblem row) {
		if (row == null) return true;

		//clear all nodes
		for (OrgNode node : row.getNodes()) {
			ChangeList.clearNodeDeleted(node);
		}

		this.refresh();
		
		return true;
	}
	
	private void refresh() {		
		this.keySetView.repaint();
	}
	
	private void convertDeletedSourceNodesToIsolates() {
		// The edges are copied before the loop, so removing them from the graph cannot disturb the
		// iteration.
		List<Edge> mergeEdges = new ArrayList<Edge>();
		this.dialog.getChangelist().getMergeEdges().forEach(mergeEdges::add);
		for (Edge mergeEdge : mergeEdges) {
			// Each edge gets its own try block, so an exception on one edge does not stop the rest
			// from being processed.
			try {
				boolean sourceIsDeleted = ChangeList.isDeleteNode(mergeEdge.getSourceNode());
				if (sourceIsDeleted) {
					mergeEdge.getGraph().removeEdge(mergeEdge);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}		
		}
	}
	

	/**
	 * toString returns the label, which the command panel uses as the menu item text.
	 */
	private enum AutoResolveMethod { 
		CONVERT_SOURCE_DELETES_TO_ISOLATES("Delete takes precedence over merge"),
		DELETE_COMPONENTS_WHOSE_SINK_IS_DELETED("Delete components whose sink is deleted");
		
		String label;
		private AutoResolveMethod(String label) {
			this.label = label;
		}
		
		@Override
		public String toString() { return this.label; }
	};
	/**
	 * Only the sink-based method can set the problems flag; the isolates method never reports
	 * leftovers. The loop reads listModel while resolving, and resolveDeleted only repaints, so
	 * the model does not change until validateDeletes runs below.
	 */
	private void autoResolveAll(AutoResolveMethod resolveMethod) {		
		boolean problems = false;
		if (AutoResolveMethod.CONVERT_SOURCE_DELETES_TO_ISOLATES == resolveMethod) {
			this.convertDeletedSourceNodesToIsolates();
			
		} else if (AutoResolveMethod.DELETE_COMPONENTS_WHOSE_SINK_IS_DELETED == resolveMethod) {
			//check whether the sink of each component is a delete node
			for (int i=0; i<this.listModel.getSize(); i++) {
				DeleteComponentProblem problem = (DeleteComponentProblem) this.listModel.get(i);
				boolean success = this.autoResolveBasedOnSink(problem);
				if (success == false) {
					problems = true;
				}
			}
		}
					
		//re-validate to show the remaining problems
		this.validateDeletes();
		
		if (problems) {
			JOptionPane.showMessageDialog(this, "Some components could not be auto resolved",
					"Problems Remain", JOptionPane.INFORMATION_MESSAGE);			
		}
	}
	
	/**
	 * With no selection an empty set is passed to the dialog.
	 */
	private void visualizeCurrentComponent() {
		Set<OrgNode> nodes = this.getCurrentComponentNodes();
		this.dialog.visualizeInducedNetwork(nodes);
	}
	
	private DeleteComponentProblem getCurrentProblem() {		
		Object obj = this.list.getSelectedValue();
		if (obj == null) return null;
		return (DeleteComponentProblem) obj;
	}
	
	
	@SuppressWarnings("unused")
	private List<Edge> getCurrentComponentEdges(Set<OrgNode> nodes) 
	{
		List<Edge> edges = new ArrayList<Edge>();
		for (Edge edge : this.dialog.getChangelist().getMetaMatrix().getAllEdges()) {
			OrgNode i = edge.getSourceNode();
			OrgNode j = edge.getTargetNode();
			if (nodes.contains(i) && nodes.contains(j)) {
				edges.add(edge);
			}			
		}
		return edges;
	}

	
	private Set<OrgNode> getCurrentComponentNodes() 
	{
		DeleteComponentProblem problem = this.getCurrentProblem();
		Set<OrgNode> nodes = new HashSet<OrgNode>();		
		if (problem != null) {
			nodes.addAll(problem.getNodes());
		}
		return nodes;
	}
	
	private class CommandPanel extends ButtonPanel {

		CommandPanel() {
			JButton validateButton = new JButton("Validate");
			validateButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					validateDeletes();
				}});
			this.addButton(validateButton);
			
			JButton visualize = new JButton("Visualize");
			visualize.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					visualizeCurrentComponent();
					
				}
			});
			this.addButton(visualize);

			SplitButton resolveButton = new SplitButton("Resolve...");
			resolveButton.setToolTipText("<html>Delete or not delete the component.");
			resolveButton.setAlwaysDropdown(true);
			AbstractAction action = new AbstractAction("Mark as Delete") {
				@Override
				public void actionPerformed(ActionEvent e) {
					// getCurrentProblem returns null with no selection, and both resolve methods
					// then return without changes.
					resolveDeleted(getCurrentProblem());
				}};
			resolveButton.addMenuItem(action);	
			
			AbstractAction notDeletedAction = new AbstractAction("Clear Delete") {
				@Override
				public void actionPerformed(ActionEvent e) {
					resolveNotDeleted(getCurrentProblem());
				}};
			resolveButton.addMenuItem(notDeletedAction);	
			resolveButton.setMaximumSize(new Dimension(100, 30));
			this.addButton(resolveButton);
							
			AbstractAction unMergeAction = new AbstractAction(AutoResolveMethod.CONVERT_SOURCE_DELETES_TO_ISOLATES.toString()) {

				@Override
				public void actionPerformed(ActionEvent e) {
					autoResolveAll(AutoResolveMethod.CONVERT_SOURCE_DELETES_TO_ISOLATES);					
				}};
			// The HTML line breaks split the tooltip text into three lines.
			unMergeAction.putValue(AbstractAction.SHORT_DESCRIPTION, "<html>If a source node is involved in a delete<br>then make the delete have precedence by<br>removing the merge but keeping the delete.");
			
			SplitButton autoResolveAllButton = new SplitButton("Auto Resolve All");
			autoResolveAllButton.setAlwaysDropdown(true);
			autoResolveAllButton.addMenuItem(unMergeAction);
			autoResolveAllButton.addMenuItem(new AbstractAction(AutoResolveMethod.DELETE_COMPONENTS_WHOSE_SINK_IS_DELETED.toString()) {

				@Override
				public void actionPerformed(ActionEvent e) {
					autoResolveAll(AutoResolveMethod.DELETE_COMPONENTS_WHOSE_SINK_IS_DELETED);
				}
			});
			autoResolveAllButton.setMaximumSize(new Dimension(100, 30));
			this.addButton(autoResolveAllButton);
		}

	}
}
