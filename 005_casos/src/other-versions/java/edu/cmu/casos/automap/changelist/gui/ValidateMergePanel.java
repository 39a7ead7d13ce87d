/*
 * Shows the merge problems that the dialog's changelist validator reports and lets the user
 * resolve them by hand or automatically. Selecting a problem loads its nodes into the key set
 * view, sorted by descending in-degree, and fills the sink selector's combo boxes from the nodes'
 * nodeset and node type counts. Selecting a single node in the view copies its id and types into
 * the sink selector. Every resolve path hands a node collection and a sink node to the validator's
 * resolveComponent, then recomputes the dialog's node info, removes the problem from the list, or
 * both. The list is filled only by validateMerges, so validation must run before any resolve
 * command has a problem to act on.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.UIelements.SwingWorkerProgressPane;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.automap.AutomapChangeListValidator;
import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.ChangeListValidator.MergeProblem;
import edu.cmu.casos.automap.ChangeListValidator.MergeProblemType;
import edu.cmu.casos.automap.ChangeListValidator.NodeStatus;
import edu.cmu.casos.automap.ChangelistUtils;
import edu.cmu.casos.automap.ChangelistUtils.Count;
import edu.cmu.casos.automap.ChangelistUtils.NodeTypeStats;
import edu.cmu.casos.automap.NodeIdCleaner;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds no merge data of its own: the changelist, validator, merge components and node info are
 * all read from the owning dialog each time they are needed.
 */
public class ValidateMergePanel extends JPanel {

	private final ChangelistDialog dialog;
	/**
	 * Single-selection list of MergeProblem objects; its selection drives the key set view and the
	 * resolve panel.
	 */
	private JList list;
	/**
	 * Backing model for the list, refilled by validateMerges and shrunk one problem at a time by
	 * removeCurrentProblemAndSelectNext.
	 */
	private DefaultListModel listModel;
	/**
	 * Shows the problem count, updated each time a problem is loaded into the key set view.
	 */
	private JLabel listStatus;
	/**
	 * Shows the nodes of the selected problem; its selection decides which nodes the Selected
	 * Nodes commands act on.
	 */
	private ChangeListKeySetNodeView keySetView;
	private CommandPanel commandPanel;
	/**
	 * Holds the sink selector used to resolve the whole current component into a typed sink node.
	 */
	private ResolvePanel resolvePanel;

	ValidateMergePanel(ChangelistDialog dialog) {
		super(new BorderLayout());

		this.dialog = dialog;
		list = new JList();
		listModel = new DefaultListModel();
		listStatus = new JLabel("Count:");
		keySetView = new ChangeListKeySetNodeView();
		commandPanel = new CommandPanel();
		resolvePanel = new ResolvePanel();
		// Only a single selected item is forwarded, so the sink selector follows the last node
		// clicked; deselection and set selections leave it unchanged.
		keySetView.addKeySetSelectionListener(new IKeySetSelectionListener<OrgNode>() {

			public void keySetSelectionPerformed(OrgNode originalNode, boolean isItemSelected) {
				if (isItemSelected) { resolvePanel.setNode(originalNode); }
			}

			// Do nothing for sets.
			public void keySetSelectionPerformed(Collection<OrgNode> collection, boolean b) {}
		});

		// The list's model and selection listener must be set before the list is put in its scroll
		// pane.
		configureList();

		list.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));


		// Lay out the list, the key set view and the resolve panel.
		double[][] tlExample = {{-2, -1}, {-1, -2, 5}};
		// In TableLayout -2 means preferred size and -1 means fill. The list column takes its
		// preferred width and the view column fills the rest, while the top row fills the height
		// above a preferred-height status row and a 5 pixel gap.
		TableLayout layout = new TableLayout(tlExample);
		layout.setHGap(5);
		JPanel tablePanel = new JPanel(layout);
		JScrollPane listScrollPane = new JScrollPane(list);
		tablePanel.add(listScrollPane, "0,0");
		tablePanel.add(listStatus, "0,1");
		tablePanel.add(keySetView, "1,0");
		tablePanel.add(resolvePanel, "1,1");

		add(tablePanel, BorderLayout.CENTER);
		add(commandPanel, BorderLayout.SOUTH);
	}

	public void populate() {
	}

	private void configureList() {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		list.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// Ignores intermediate events during a drag, so the key set view is
						// rebuilt once per final selection.
						if ( e.getValueIsAdjusting() ) { return; }
						int index = list.getSelectedIndex();

						// An index of -1 means no selection, and the view is then emptied.
						if (index < listModel.getSize() && index >= 0) {
							MergeProblem component = (MergeProblem) list.getSelectedValue();
							populateKeySetView(component);
						}
						else {
							clearKeySetView();
						}
					}
				}
		);

		list.setModel(listModel);
	}

	protected void clearKeySetView() {
		keySetView.getKeySetModel().removeAll();
	}

	/**
	 * Rebuilds the key set view for one problem and selects its first node, which fires the key
	 * set listener and loads that node into the sink selector.
	 */
	private void populateKeySetView(MergeProblem component) {
		ChangeListValidator.AllNodeInfo nodeInfo = dialog.getAllNodeInfo();
		keySetView.initialize(component.getNodes(), nodeInfo, dialog.getMergeComponents());
		// Without node info there are no in-degrees to sort by, and the nodes keep the order
		// initialize gave them.
		if (nodeInfo != null) {
			keySetView.getKeySetModel().sort(new Comparator<OrgNode>() {
				public int compare(OrgNode node1, OrgNode node2) {
					// The negated difference sorts by descending in-degree: in-degrees 1, 4 and 2
					// are shown as 4, 2, 1.
					return -(nodeInfo.getInDegree(node1) - nodeInfo.getInDegree(node2));
				}
			});
		}

		// Select the first node of the sorted key set.
		OrgNode selectNode = (OrgNode) keySetView.getKeySetModel().getKeySetItems().get(0);
		// Takes item 0 without checking, so this relies on each listed problem having at least one
		// node.
		keySetView.getKeySetModel().setSelected(selectNode, true);

		// Fills the nodeset and node type combo boxes from this problem's nodes.
		resolvePanel.populate(component.getNodes());

		listStatus.setText("Count: " + listModel.getSize());
	}

	/**
	 * Recomputes the merge components and node info, asks the validator for the current problems,
	 * and replaces the list contents with them.
	 */
	private void validateMerges() {
		ChangeListValidator validator = dialog.getChangelistValidator();
		try {
			BusyCursor.set(dialog);
			// These two calls must come before validateNodeMerges because it takes their results
			// as arguments.
			dialog.computeMergeComponents(false);
			dialog.computeAllNodeInfo();

			List<MergeProblem> problems =
					validator.validateNodeMerges(dialog.getChangelist(), dialog.getAllNodeInfo(), dialog.getMergeComponents());

			// Clearing first means problems resolved since the last run disappear instead of
			// piling up.
			listModel.clear();
			for (MergeProblem problem : problems) {
				listModel.addElement(problem);
			}

			if (listModel.getSize() > 0) {
				// Force a selection event.
				list.setSelectedIndex(0);
			}
			else {
				keySetView.repaint();
				JOptionPane.showMessageDialog (this, "There are no merge problems.", "Success", JOptionPane.INFORMATION_MESSAGE);
			}
		}catch (Exception e) {
			// Failures are only printed; the list is left as it was at the point of failure, and
			// the finally block still clears the busy cursor.
			e.printStackTrace();
			return;
		}
		finally {
			BusyCursor.clear(dialog);
		}
	}
	/**
	 * Refreshes only the in-degree and status data in the view; refresh() additionally reloads the
	 * merge components.
	 */
	private void recomputeNodeInfo() {
		dialog.computeAllNodeInfo();
		keySetView.setNodeInfo(dialog.getAllNodeInfo());
		keySetView.repaint();
	}

	/**
	 * Auto resolves the selected problem and, on success, drops it from the list and selects the
	 * next one. With nothing selected, the overload below returns true and the removal step does
	 * nothing because the selected index is -1.
	 */
	private boolean autoResolve() {
		if (autoResolve(this.getCurrentMergeProblem())) {
			recomputeNodeInfo();
			removeCurrentProblemAndSelectNext();
			return true;
		}
		else {
			JOptionPane.showMessageDialog (this, "The component could not be auto resolved.", "Problem Remains", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
	}

	/**
	 * Try each auto resolve strategy in turn on the given merge problem.
	 * Split node problems are not auto resolved.
	 */
	private boolean autoResolve(MergeProblem problem) {
		// A null problem counts as resolved, so autoResolveAll's count and the single-problem path
		// treat it as done.
		if (problem == null) { return true; }

		// Problems involving split nodes are always left for the user.
		if (problem.getType() == MergeProblemType.MULTIPLE_SPLIT_NODES ||
				problem.getType() == MergeProblemType.NON_SINK_SPLIT_NODE) {
			return false;
		}
		// Strategies run from the strictest test to the loosest, and the first one that succeeds
		// ends the search.
		if (autoResolveBasedOnSingleSink(problem)) { return true; }
		if (autoResolveBasedOnSameName(problem)) { return true; }

		// The size limits keep the in-degree guesses to small components: 7 nodes for the single
		// in-degree test and 6 for the sort-based pick.
		if (autoResolveSmallBySingleInDegree(problem, 7)) { return true; }
		if (autoResolveSmallByInDegreeAndUnderscoreCount(problem, 6)) { return true; }

		return false;
	}

	/**
	 * If there is a single in-degree > 1, then choose that node as the newly
	 * resolved node.
	 */
	private boolean autoResolveSmallBySingleInDegree(MergeProblem problem, int maxSize) {
		// Components larger than maxSize are skipped, so a 9-node component with maxSize 7 returns
		// false at once.
		if (problem.getNodes().size() > maxSize) { return false; }

		ChangeListValidator.AllNodeInfo nodeInfo = dialog.getAllNodeInfo();
		OrgNode newNode = null;
		int inDegreeCount = 0;
		// Counts the nodes with in-degree above 1 and remembers the last one found.
		for (OrgNode node : problem.getNodes()) {
			if (nodeInfo.getInDegree(node) > 1) {
				newNode = node;
				inDegreeCount++;
			}
		}

		// Requires exactly one such node: in-degrees 0, 2 and 1 pick the node with 2, while 3, 2
		// and 0 pick nothing and the next strategy is tried.
		if (inDegreeCount != 1) { newNode = null; }

		if (newNode != null) {
			ChangelistUtils.convertToSinkNode(newNode);
			resolveNodesToSink(problem.getNodes(), newNode);
		}

		return newNode != null;
	}

	/**
	 * Like {@link #autoResolveSmallBySingleInDegree} for small sets, pick the
	 * node with largest in-degree followed by the largest number of underscores.
	 */
	private boolean autoResolveSmallByInDegreeAndUnderscoreCount(MergeProblem problem, int maxSize) {
		// Always succeeds for a non-empty component within the size limit, which makes it the
		// fallback among the strategies.
		if (problem.getNodes().size() > maxSize) { return false; }
		if (problem.getNodes().isEmpty()) { return true; }

		// Orders by descending in-degree, then by descending underscore count in the id. For A(in
		// 3, no underscores), B(in 3, two underscores) and C(in 1), B sorts first and becomes the
		// sink.
		Comparator<OrgNode> nodeSort = new Comparator<OrgNode>() {
			public int compare(OrgNode o1, OrgNode o2) {
				int compare = dialog.getAllNodeInfo().getInDegree(o1) -
									dialog.getAllNodeInfo().getInDegree(o2);
				if (compare == 0) {
					compare = AutomapUtilities.getUnderscoreCount(o1.getId()) -
									AutomapUtilities.getUnderscoreCount(o2.getId());
				}
				return -compare;
			}
		};
		// Sorts the list that getNodes returns in place before taking its head.
		Collections.sort(problem.getNodes(), nodeSort);
		OrgNode resolveNode = (OrgNode) problem.getNodes().get(0);
		ChangelistUtils.convertToSinkNode(resolveNode);
		resolveNodesToSink(problem.getNodes(), resolveNode);

		return true;
	}

	/**
	 * Use the single existing sink node if there are no merge conflicted nodes,
	 * otherwise the single node whose in-degree is above half the component size.
	 */
	private boolean autoResolveBasedOnSingleSink(MergeProblem problem) {
		// Two tests are applied: exactly one existing SINK node and no MERGE_CONFLICTED nodes, or
		// else exactly one node whose in-degree exceeds half the component size.
		ChangeListValidator.AllNodeInfo nodeInfo = dialog.getAllNodeInfo();
		// Truncated to an int, so for 5 nodes this is 2 and a node needs in-degree 3 or more; for
		// 1 node it is 0.
		int requiredInDegree = (int)(0.5 * problem.getNodes().size());

		OrgNode newNode = null;
		OrgNode newSinkNode = null;
		int inDegreeCount =0;
		int splitCount = 0;
		int existingSinkCount = 0;
		for (OrgNode node : problem.getNodes()) {
			NodeStatus status = nodeInfo.getStatus(node);
			if (status == ChangeListValidator.NodeStatus.SINK) {
				existingSinkCount++;
				newSinkNode = node;
			}
			if (status == ChangeListValidator.NodeStatus.MERGE_CONFLICTED) {
				splitCount++;
			}
			if (nodeInfo.getInDegree(node) > requiredInDegree) {
				inDegreeCount++;
				newNode = node;
			}
		}

		// The existing-sink test takes precedence. If it fails, the in-degree candidate is used
		// only when it is unique.
		boolean didResolve = false;
		if (existingSinkCount == 1 && splitCount == 0) {
			newNode = newSinkNode;
			didResolve = true;
		}
		else if (newNode != null && inDegreeCount == 1) {
			didResolve = true;
		}

		if (didResolve) {
			ChangelistUtils.convertToSinkNode(newNode);
			resolveNodesToSink(problem.getNodes(), newNode);
		}

		return didResolve;
	}

	/**
	 * If the all the nodeIds when ignoring underscores are the same, pick
	 * the node with the most underscores as the sink node.
	 */
	private boolean autoResolveBasedOnSameName(MergeProblem problem) {
		// An empty component counts as resolved without creating any sink.
		if (problem.getNodes().isEmpty()) { return true; }

		boolean didResolve = false;
		// If all the nodes have the same name.
		if (AutomapUtilities.sameNodeIdsIgnoringUnderscores(problem.getNodes())) {
			// The sink id is the canonical form of the id of the node with the most underscores.
			// The sink node is fetched or created in that node's own nodeset type and container.
			OrgNode resolveNode = AutomapUtilities.getNodeWithMostUnderscores(problem.getNodes());
			if (resolveNode != null) {
				String newNodeId = new NodeIdCleaner().getCanonicalId(resolveNode.getId());
				OrgNode sinkNode =
						dialog.getChangelistValidator().getOrCreateSinkNode(dialog.getChangelist(), resolveNode.getContainer().getNodesetType(), resolveNode.getContainer().getId(), newNodeId);
				ChangelistUtils.convertToSinkNode(sinkNode);
				resolveNodesToSink(problem.getNodes(), sinkNode);
				didResolve = true;
			}
		}

		return didResolve;
	}

	/**
	 * Resolve the nodes in the given list into the given sink node.
	 * Shows an error message and returns false if the resolve fails.
	 */
	private boolean resolveNodesToSink(Collection<OrgNode> nodeList, OrgNode sinkNode) {
		// Folds a result other than NONE into the exception path, so every failure gets the same
		// error dialog and a false return.
		ChangeListValidator validator = dialog.getChangelistValidator();
		try {
			MergeProblemType result = validator.resolveComponent(dialog.getChangelist(), nodeList, sinkNode);

			if (result != MergeProblemType.NONE) {
				throw new Exception(result.toString());
			}
		}catch (Exception ex) {
			JOptionPane.showMessageDialog (this,
					"<html>Unexpected resolve error:<br>"
					+ ex.getMessage(),
					"Auto Resolve Failed", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}



	/**
	 * Resolves into a sink identified by nodeset type, container id and node id, then looks that
	 * node up in the changelist. Returns null if the resolve fails or the lookup finds nothing.
	 */
	private OrgNode resolveNodesToSink(Collection<OrgNode> nodes, OrganizationFactory.NodesetType nodesetType, String containerId,
			String sinkNodeId) {

		// Uses a newly built AutomapChangeListValidator, not the dialog's validator.
		ChangeListValidator validator = new AutomapChangeListValidator();
		OrgNode sinkNode = null;
		try {
			MergeProblemType result = validator.resolveComponent(dialog.getChangelist(), nodes, nodesetType, containerId, sinkNodeId);

			if (result != MergeProblemType.NONE) {
				throw new Exception(result.toString());
			}
			sinkNode = dialog.getChangelist().getNode(nodesetType, containerId, sinkNodeId);
		}catch (Exception ex) {
			JOptionPane.showMessageDialog (this,
					"<html>Unexpected resolve error:<br>"
					+ ex.getMessage(),
					"Auto Resolve Failed", JOptionPane.ERROR_MESSAGE);
		}
		return sinkNode;
	}

	/**
	 * Auto resolve all merge problems in the list.
	 */
	private void autoResolveAll() {
		// Compute the NodeInfo once before auto resolving.
		dialog.computeAllNodeInfo();

		// The work for the auto resolve should be in a non-EDT thread.
		SwingWorker autoworker = new SwingWorker<Integer, Void>() {
			// Runs in the worker thread and walks the list model in order, counting the problems
			// for which autoResolve returns true; it stops early once the worker is cancelled.
			@Override
			protected Integer doInBackground() throws Exception {
				int problemCount = 0;
				for (int i = 0; i < listModel.getSize() && !isCancelled(); i++) {
					// Progress is the percentage of problems already visited: i = 3 of 12 gives
					// 25.
					float progress = (float)i / (float)listModel.getSize();
					progress = 100.0f*progress;
					setProgress((int)progress);

					MergeProblem problem = (MergeProblem) listModel.get(i);
					if (autoResolve(problem)) {
						problemCount++;
					}
				}
				return problemCount;
			}
		};

		// The progress pane runs the worker, and its cancel state decides whether the results are
		// used below.
		SwingWorkerProgressPane spane = new SwingWorkerProgressPane(autoworker,
				dialog, "Auto-resolving...");
		spane.execute();

		// After a cancel, the list is left unrevalidated and no summary is shown.
		if (spane.isCanceled()) { return; }

		// Revalidation rebuilds the list, so resolved problems disappear and only the remaining
		// ones are listed.
		validateMerges();

		try {
			// newCount is the worker's count of problems it reported as resolved.
			int newCount = (Integer) autoworker.get();
			// oldCount is read after revalidation, so it counts the problems still unresolved; the
			// summary appears only when some remain.
			int oldCount = listModel.getSize();
			if (oldCount > 0) {
				JOptionPane.showMessageDialog (this,
						"<html>Some components could not be auto resolved.<br>"
						+ newCount + " problems resolved<br>"
						+ oldCount + " problems left un-resolved",
						"Problems Remain", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the dialog the selected problem's node set, which is empty when nothing is selected.
	 */
	private void visualizeCurrentComponent() {
		dialog.visualizeInducedNetwork(getCurrentComponentNodes());
	}

	/**
	 * Returns null when no problem is selected.
	 */
	private MergeProblem getCurrentMergeProblem() {
		Object selValue = list.getSelectedValue();
		return selValue == null ? null : (MergeProblem) selValue;
	}
	/**
	 * Copies the selected problem's nodes into a new HashSet, so callers get an empty set instead
	 * of null when nothing is selected.
	 */
	private Set<OrgNode> getCurrentComponentNodes() {
		MergeProblem problem = getCurrentMergeProblem();
		Set<OrgNode> nodes = new HashSet<OrgNode>();

		if (problem != null) {
			nodes.addAll(problem.getNodes());
		}

		return nodes;
	}

	/**
	 * These are the nodes selected in the key set view, not the nodes of the whole problem.
	 */
	private List<OrgNode> getSelectedNodes() {
		return keySetView.getSelectedItems();
	}
	/**
	 * Merges the view's selected nodes into a sink the user picks. The problem stays in the list,
	 * because only part of the component may have been resolved.
	 */
	private void resolveSelectedNodesToSink() {
		if (getSelectedNodes().isEmpty()) {
			JOptionPane.showMessageDialog (this,
					"No nodes are selected to resolve.",
					"Could Not Resolve", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// Cancelling the prompt, which gives null, leaves everything unchanged.
		OrgNode sinkNode = dialog.promptUserForSinkNode();
		if (sinkNode != null) {
			resolveNodesToSink(getSelectedNodes(), sinkNode);
			// Node info is recomputed before refresh so the view shows in-degrees and statuses
			// after the merge.
			dialog.computeAllNodeInfo();
			refresh();
		}
	}

	/**
	 * Reloads the merge components and node info from the dialog and repaints the view.
	 */
	private void refresh() {
		keySetView.setNodeComponents(dialog.getMergeComponents());
		keySetView.setNodeInfo(dialog.getAllNodeInfo());
		keySetView.repaint();
	}
	/**
	 * Turns each selected node into an isolate, then recomputes node info so the view reflects the
	 * change.
	 */
	private void resolveSelectedNodesToIsolates() {
		for (OrgNode node : getSelectedNodes()) {
			ChangelistUtils.convertToIsolateNode(node);
		}
		dialog.computeAllNodeInfo();
		refresh();
	}

	/**
	 * Only marks each selected node as split; node info and the problem list are not updated here.
	 */
	private void splitSelectedNodes() {
		for (OrgNode node : getSelectedNodes()) {
			ChangeList.setNodeSplit(node);
		}
	}

	/**
	 * Merges the whole current component, not just the selection, into the one selected node after
	 * turning it into a sink.
	 */
	private void resolveComponentToSelectedNode() {
		List<OrgNode> selected = getSelectedNodes();
		if (selected.size() != 1) {
			JOptionPane.showMessageDialog (this,
					"Exactly one node must be selected.",
					"Could Not Resolve", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		OrgNode sinkNode = selected.get(0);

		// Make the node a sink node.
		sinkNode = ChangelistUtils.convertToSinkNode(sinkNode);

		// The component's nodes are merged into the sink that convertToSinkNode returned, and the
		// problem is then dropped from the list.
		resolveNodesToSink(getCurrentComponentNodes(), sinkNode);
		removeCurrentProblemAndSelectNext();
	}

	/**
	 * Merges the component into a sink with the selected node's id but in the given nodeset type.
	 * The container id is that type's name in lower case.
	 */
	private void resolveComponentToSelectedNodeAs(OrganizationFactory.NodesetType sinkNodesetType) {
		List<OrgNode> selected = getSelectedNodes();
		if (selected.size() != 1) {
			JOptionPane.showMessageDialog (this,
					"Exactly one node must be selected.",
					"Could Not Resolve", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		OrgNode sinkNode = selected.get(0);
		// Checks first that no non-sink node already uses this id in that nodeset type, so the
		// resolve is never attempted in that case.
		boolean potentialSink = dialog.getChangelistValidator().isPotentialSinkNode(dialog.getChangelist(), sinkNodesetType,
					sinkNodesetType.name().toLowerCase(), sinkNode.getId());

		if (!potentialSink) {
			JOptionPane.showMessageDialog(this,
					"<html>Could not create the sink node.<br>It already exists as a non-sink node.",
					"Resolve Error", JOptionPane.ERROR_MESSAGE);
		}
		else {
			resolveNodesToSink(getCurrentComponentNodes(), sinkNodesetType,
					sinkNodesetType.name().toLowerCase(),
					sinkNode.getId());
			removeCurrentProblemAndSelectNext();
		}
	}

	/**
	 * Resolves the component into the sink typed in the sink selector and returns that sink, or
	 * null when it was refused.
	 */
	private OrgNode resolveComponentToSink(String newSinkNodeId, NodesetType newSinkNodesetType) {
		Set<OrgNode> nodes = getCurrentComponentNodes();
		OrgNode sinkNode = null;

		// The container id here is the nodeset type's getName(), so the lookup matches the
		// container used by getOrCreateSinkNode below.
		OrgNode existingSinkNode = dialog.getChangelist().getNode(newSinkNodesetType,
				newSinkNodesetType.getName(), newSinkNodeId);

		// An existing node with that id is reused only if it is part of this component; a node
		// outside it blocks the resolve.
		if (existingSinkNode != null && !nodes.contains(existingSinkNode)) {
			JOptionPane.showMessageDialog(this,
					"<html>Could not create the sink node.<br>It already exists as a non-sink node.",
					"Resolve Error", JOptionPane.ERROR_MESSAGE);
		}
		else {
			// The problem is dropped only when the resolve succeeds, but the sink is returned
			// either way, so the caller still sets its node type.
			sinkNode = dialog.getChangelistValidator().getOrCreateSinkNode(dialog.getChangelist(), newSinkNodesetType,
					newSinkNodesetType.getName(), newSinkNodeId);
			if (resolveNodesToSink(nodes, sinkNode)) {
				removeCurrentProblemAndSelectNext();
			}

		}
		return sinkNode;
	}

	/**
	 * Removes the selected problem and selects the one now at the same index, or the last one.
	 * Removing index 2 of 3 leaves 2 items, and min(1, 2) selects index 1. Emptying the list gives
	 * -1 and selects nothing.
	 */
	private void removeCurrentProblemAndSelectNext() {
		int index = list.getSelectedIndex();
		if (index >= 0 && index < listModel.getSize()) {
			listModel.remove(index);
		}
		// With no selection the index stays -1, so nothing is removed or selected.
		index = Math.min(listModel.getSize()-1, index);
		if (index >= 0) {
			list.setSelectedIndex(index);
		}
		list.repaint();
	}
	/**
	 * Passes the component's nodes to the dialog's resolve-later collection and moves on to the
	 * next problem.
	 */
	private void resolveLater() {
		dialog.addResolveLaterNodes(getCurrentComponentNodes());
		removeCurrentProblemAndSelectNext();
	}

	/**
	 * A panel that allows to user to chose which node to use as the
	 * sink as well as what node type the sink should have.
	 */
	class SinkSelectorPanel extends JPanel {
		/**
		 * Editable field for the sink node id; it is trimmed when read.
		 */
		private JTextField sinkNodeSelector;
		/**
		 * Its items are Count objects whose object field holds a NodesetType.
		 */
		private JComboBox nodesetTypeSelector;
		/**
		 * Its items are Count objects whose object field holds a MetaType.
		 */
		private JComboBox nodeTypeSelector;
		private JButton resolveButton;
		private ItemListener sinkNodeItemListener;
		/**
		 * Recomputed by initialize for each problem, and it supplies both combo boxes' items.
		 */
		private final NodeTypeStats nodeStats;
		/**
		 * The controls must exist before layout and configuration, hence the call order.
		 */
		SinkSelectorPanel() {
			nodeStats = new NodeTypeStats();
			createControls();
			layoutControls();
			configureControls();
		}

		public void addResolveButtonActionListener(ActionListener listener) {
			resolveButton.addActionListener(listener);
		}

		private void configureControls() {
			sinkNodeSelector.setEditable(true);
		}

		/**
		 * Copies a node's id, nodeset class and new node type into the three controls.
		 */
		protected void setSelectedNode(OrgNode node) {
			sinkNodeSelector.setText(node.getId());
			NodesetType nodesetType = ChangeList.getNodeClass(node);
			setSelectedNodesetType(nodesetType);
			setSelectedNodeType(ChangeList.getNewNodeType(node));
		}

		/**
		 * Surrounding whitespace is removed so it does not end up in the sink id.
		 */
		public String getSelectedNodeId() {
			return sinkNodeSelector.getText().trim();

		}
		/**
		 * Assumes an item is selected; with an empty combo box getSelectedItem returns null.
		 */
		public MetaType getSelectedNodeType() {
			return (MetaType) ((Count) nodeTypeSelector.getSelectedItem()).object;
		}
		/**
		 * Finds the first item whose object is the same MetaType by identity. If none matches, the
		 * index reaches the item count and the selection is left as it was.
		 */
		private void setSelectedNodeType(MetaType nodeType) {
			int newIndex;
			for (newIndex = 0; newIndex < nodeTypeSelector.getItemCount(); newIndex++) {
				if (nodeType == ((Count) nodeTypeSelector.getItemAt(newIndex)).object) {
					break;
				}
			}
			if (newIndex < nodeTypeSelector.getItemCount()) {
				nodeTypeSelector.setSelectedIndex(newIndex);
			}
		}
		public NodesetType getSelectedNodesetType() {
			return (NodesetType) ((Count) nodesetTypeSelector.getSelectedItem()).object;
		}
		/**
		 * Matches items by identity against the NodesetType; when no item matches, the current
		 * selection is kept.
		 */
		private void setSelectedNodesetType(NodesetType nodesetType) {

			int newIndex = 0;
			while (newIndex < nodesetTypeSelector.getItemCount()) {
				if (nodesetType == ((Count) nodesetTypeSelector.getItemAt(newIndex)).object) {
					break;
				}
				newIndex++;
			}

			if (newIndex < nodesetTypeSelector.getItemCount()) {
				nodesetTypeSelector.setSelectedIndex(newIndex);
			}
		}

		/**
		 * Replaces both combo boxes' items with the frequency counts computed for these nodes, in
		 * the order NodeTypeStats returns them.
		 */
		void initialize(Collection<OrgNode> nodes) {
			nodeStats.computeAutomap(nodes, false);

			nodesetTypeSelector.removeAllItems();
			for (Count count : nodeStats.getNodesetTypeFrequencies()) {
				nodesetTypeSelector.addItem(count);
			}

			nodeTypeSelector.removeAllItems();
			for (Count count : nodeStats.getNodeTypeFrequencies()) {
				nodeTypeSelector.addItem(count);
			}
		}

		void createControls() {
			sinkNodeSelector = new JTextField();
			nodesetTypeSelector = new JComboBox();
			nodeTypeSelector = new JComboBox();
			resolveButton = new JButton("Resolve");
		}

		void layoutControls() {
			// The id field fills the remaining width, while the two combo boxes and the button
			// take their preferred widths in one preferred-height row.
			double[][] size2 = {{-1, -2, -2, -2}, {-2}};
			TableLayout tableLayout = new TableLayout(size2);
			tableLayout.setHGap(5);
			setLayout(tableLayout);

			add(sinkNodeSelector, "0,0");
			add(nodesetTypeSelector, "1,0");
			add(nodeTypeSelector, "2,0");
			add(resolveButton, "3,0");
		}
	}

	/**
	 * Class that contains the panels to help resolve
	 * components.
	 */
	class ResolvePanel extends JPanel {
		/**
		 * Package-visible so the outer panel's node selection can be pushed into it through
		 * setNode.
		 */
		SinkSelectorPanel sinkSelectorPanel;

		ResolvePanel() {
			super(new BorderLayout());

			sinkSelectorPanel = new SinkSelectorPanel();

			add(sinkSelectorPanel, BorderLayout.NORTH);
			// On Resolve, the whole current component is merged into the typed sink, and the
			// chosen node type is set only when a sink was returned.
			sinkSelectorPanel.addResolveButtonActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					OrgNode sinkNode = resolveComponentToSink(sinkSelectorPanel.getSelectedNodeId(),
							sinkSelectorPanel.getSelectedNodesetType());
					if (sinkNode != null) {
						ChangeList.setNewNodeType(sinkNode, sinkSelectorPanel.getSelectedNodeType());
					}
				}
			});
		}

		/**
		 * Called for each newly selected problem to refresh the combo box choices.
		 */
		public void populate(List<OrgNode> nodes) {
			sinkSelectorPanel.initialize(nodes);
		}

		/**
		 * Called from the key set listener when a single node is selected.
		 */
		void setNode(OrgNode node) {
			sinkSelectorPanel.setSelectedNode(node);
		}
	}

	/**
	 * Panel that contains the commands buttons.
	 */
	private class CommandPanel extends ButtonPanel {

		/**
		 * Each button only delegates to an outer panel method, so the resolve logic lives in
		 * ValidateMergePanel.
		 */
		CommandPanel() {
			JButton button = new JButton("Validate");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					validateMerges();
				}
			});
			addButton(button);

			JButton visualButton = new JButton("Visualize");
			visualButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					visualizeCurrentComponent();
				}
			});
			addButton(visualButton);

			JButton laterButton = new JButton("Resolve Later");
			laterButton.setToolTipText("<html>Save this component to be resolved later." +
					"<br>This removes the component from the current changelist." +
					"<br>Use the Save Panel to save all resolve later components" +
					"<br>to a new changelist.");
			laterButton.addActionListener(new AbstractAction("Resolve later") {
				public void actionPerformed(ActionEvent e) {
					resolveLater();
				}
			});
			addButton(laterButton);

			// The drop-down's actions work on the nodes selected in the key set view, not on the
			// whole component.
			SplitButton nodesToUseButton = new SplitButton("Selected Nodes");
			nodesToUseButton.setAlwaysDropdown(true);
			nodesToUseButton.addMenuItem(new AbstractAction("Resolve to sink") {
				public void actionPerformed(ActionEvent e) {
					resolveSelectedNodesToSink();
				}
			});
			nodesToUseButton.addMenuItem(new AbstractAction("Convert to isolates") {
				public void actionPerformed(ActionEvent e) {
					resolveSelectedNodesToIsolates();
				}
			});
			nodesToUseButton.addMenuItem(new AbstractAction("Split to neighbors") {
				public void actionPerformed(ActionEvent e) {
					splitSelectedNodes();
				}
			});
			nodesToUseButton.setMaximumSize(new Dimension(100, 30));
			addButton(nodesToUseButton);

			// A plain click resolves only the selected problem, while the menu item runs the
			// background pass over the whole list.
			SplitButton autoResolveButton = new SplitButton("Auto Resolve");
			autoResolveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					autoResolve();
				}
			});
			autoResolveButton.addMenuItem(new AbstractAction("Auto Resolve All") {
				public void actionPerformed(ActionEvent ae) {
					autoResolveAll();
				}
			});
			autoResolveButton.setMaximumSize(new Dimension(100, 30));
			addButton(autoResolveButton);
		}
	}
}
