/*
 * Dialog that steps through a nodeset one candidate node at a time and lists the nodes whose IDs
 * lie within a chosen edit distance of that candidate. The user can merge the checked nodes into
 * one ID or delete them. searchIndex and searchDirection hold the current candidate and the
 * walking direction. searchNext advances with wraparound, displayDuplicates runs
 * computeSimilarNodes and fills the checkbox list and merge-name combo, and refreshResults
 * redisplays after the spinner or a delete changes things. A successful merge moves on to the next
 * candidate in the last direction used.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.merge;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.swing.CheckBoxList;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeNodes;
import edu.cmu.casos.automap.ChangeListManager;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;

import Jama.Matrix;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DuplicateNodesDialog extends MergeNodesAbstractDialog {

	static final String INSTRUCTIONS =
		"<html>Search and merge nodes with similar Node IDs."
			+ " Similarity is measured by the number of edits"
			+ " to transform one Node ID to another.";

	/**
	 * The merger's parameters are reset from the dialog's merge options before each run.
	 */
	private final MergeNodes merger;

	private JSpinner editDistanceSpinner;
	private JLabel searchLabel;
	private JButton searchBackButton, searchNextButton;
	private JButton deleteNodesButton;
	private NodeCheckBoxList nodesSelector;
	private JComboBox<String> mergeNodeName;
	private ListSelectionListener nodeSelectorListener;

	/**
	 * Index of the node shown as candidate, or -1 when there is none; -1 makes the next search
	 * start by testing index 0.
	 */
	private int searchIndex = -1;
	/**
	 * The last direction used, reused after a merge and during refreshes.
	 */
	private Direction searchDirection = Direction.FORWARD;

	enum Direction {
		FORWARD,
		BACKWARD
	}

	public DuplicateNodesDialog(Component deflt, MergeNodes merger) {
		super(deflt);
		this.merger = merger;
		setTitle("Duplicate Nodes");
		// The dialog stays open after Merge so the user can continue through further candidates.
		setCloseAfterOkay(false);
		setBounds(0, 0, 450, 500);
	}

	public void initialize() {
		super.initialize();

		WindowUtils.VerticalBoxPanel instructionsPanel = new WindowUtils.VerticalBoxPanel();
		instructionsPanel.alignLeft(INSTRUCTIONS);
		instructionsPanel.strut(10);
		setNorthComponent(instructionsPanel);

		setOkayButtonText("Merge");
		addOkayButtonListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The search advances only when the merge reports success; on failure the current
				// list stays for another try.
				if (mergeSelectedNodes()) {
					searchNext(searchDirection);
				}
			}
		});

		setCancelButtonText("Close");

		setSouthStatusComponent(WindowUtils.wrapLeft(deleteNodesButton));
	}

	@Override
	protected boolean isValidControlState() {
		boolean valid = super.isValidControlState();
		if (!valid) {
			return false;
		}

		// This counts checked nodes, not every node in the list.
		if (getSelectedNodeIds().size() < 2) {
			JOptionPane.showMessageDialog(this, "Select at least two nodes to merge.", "No Nodes to Merge", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (StringUtils.isEmpty(getMergeNodeId())) {
			JOptionPane.showMessageDialog(this, "Please select a merged Node ID.", "No Merged Node ID", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	public void setVisible() {
		// Resetting makes each showing start from the first node; the first search is queued on
		// the Swing event thread instead of running before super.setVisible.
		searchIndex = -1;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				searchNext(searchDirection);
			}
		});
		super.setVisible();
	}

	/**
	 * With no current candidate this just searches. Otherwise it recomputes the current candidate,
	 * and if none of its duplicates remain it moves on only when messageIfEmpty is true. So a
	 * spinner change leaves an empty list in place, while a delete advances.
	 */
	private void refreshResults(boolean messageIfEmpty) {
		if (searchIndex == -1) {
			searchNext(searchDirection);
		} else {
			clearSearchResults();
			if (!displayDuplicates(searchIndex) && messageIfEmpty ) {
				searchNext(searchDirection);
			}
		}
	}

	private boolean searchNext(Direction direction) {
		searchDirection = direction;
		clearSearchResults();

		if (nodeset.size() == 0) {
			JOptionPane.showMessageDialog(this, "The nodeset contains no nodes.", "Empty Nodeset", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		// Starting from -1, node 0 is tested here, because the loop below moves before it tests.
		if (searchIndex == -1) {
			searchIndex = 0;
			if (displayDuplicates(searchIndex)) {
				return true;
			}
		}

		int currIndex = searchIndex;
		int endIndex = nodeset.size() - 1;
		// At most size steps are taken, which wraps back to the start index. For example, with 3
		// nodes and searchIndex 1 going forward it tests 2, 0, then 1; a hit back at 1 means no
		// other candidate had duplicates.
		for (int numSeen = 0; numSeen < nodeset.size(); numSeen++) {
			if (searchDirection == Direction.FORWARD) {
				searchIndex = searchIndex == endIndex ? 0 : searchIndex + 1;
			} else {
				searchIndex = searchIndex == 0 ? endIndex : searchIndex - 1;
			}

			if (displayDuplicates(searchIndex)) {
				if (searchIndex == currIndex) {
					JOptionPane.showMessageDialog(this, "<html>All nodes have been searched, and these are the only duplicates.",
							"Duplicates", JOptionPane.INFORMATION_MESSAGE);
				}
				return true;
			}
		}

		JOptionPane.showMessageDialog(this, "<html>No duplicates found within distance " + getSelectedMinEditDistance() + ".<br>" +
				"Increase the edit distance to search further.", "No Duplicates Found", JOptionPane.INFORMATION_MESSAGE);
		editDistanceSpinner.requestFocus();
		// Cleared so that the next search begins again at node 0.
		searchIndex = -1;
		return false;
	}

	private boolean displayDuplicates(int candidateIndex) {
		searchLabel.setText(nodeset.getNodeId(candidateIndex));
		boolean duplicateFound = false;
		try {
			BusyCursor.set(DuplicateNodesDialog.this);
			List<String> selectedNodes = computeSimilarNodes(candidateIndex);
			// A non-empty candidate ID matches itself at distance 0, so more than one entry is
			// needed before anything counts as a duplicate.
			if (selectedNodes.size() > 1) {
				displaySearchResults(selectedNodes);
				duplicateFound = true;
			}
		} finally {
			BusyCursor.clear(DuplicateNodesDialog.this);
		}
		return duplicateFound;
	}

	private void populateMergeNodeIds(List<String> nodeIds) {
		ComboBoxUtils.populate(mergeNodeName, nodeIds);
	}

	private void clearSearchResults() {
		searchLabel.setText("");
		nodesSelector.initialize(new ArrayList<String>());
		validate();
		repaint();
	}

	private void displaySearchResults(List<String> selectedNodes) {
		nodesSelector.initialize(selectedNodes);
		populateMergeNodeIds(selectedNodes);
		validate();
		repaint();
	}

	private List<String> computeSimilarNodes(int candidateIndex) {
		List<String> selectedNodes = new ArrayList<String>();
		String candidateName = nodeset.getNodeId(candidateIndex);
		// Only nodes from the candidate onward are compared, so each pair is found from its
		// earlier index. Searching from a later node does not list earlier look-alikes.
		for (int nodeIndex = candidateIndex; nodeIndex < nodeset.size(); nodeIndex++) {
			String nodeName = nodeset.getNodeId(nodeIndex);
			int minEditDistance = computeMinEditDistance(candidateName, nodeName);
			// A distance equal to the shorter ID's length counts as no match. "a" against "b"
			// gives 1, which equals the length 1, so they are never listed, even at search
			// distance 1.
			if (minEditDistance == Math.min(candidateName.length(), nodeName.length())) {
				minEditDistance = Integer.MAX_VALUE;	//no similarity
			}

			if (minEditDistance <= getSelectedMinEditDistance()) {
				selectedNodes.add(nodeset.getNodeId(nodeIndex));
			}
		}

		return selectedNodes;
	}

	protected JPanel createMainPanel() {
		createMainPanelControls();

		JPanel subListPanel = new JPanel(new BorderLayout(5,5));

		ButtonPanel searchPanel = new ButtonPanel();
		searchPanel.addButton(searchBackButton);
		searchPanel.addButton(searchNextButton);

		WindowUtils.VerticalBoxPanel backNextPanel = new WindowUtils.VerticalBoxPanel();
		backNextPanel.alignLeft("Search distance:",
			WindowUtils.wrapLeft(editDistanceSpinner),
			Box.createGlue(),
			searchPanel);
		backNextPanel.strut(5);
		backNextPanel.alignLeft("Analyzing:", searchLabel);

		subListPanel.add(backNextPanel, BorderLayout.NORTH);
		subListPanel.add(new JScrollPane(nodesSelector), BorderLayout.CENTER);

		WindowUtils.VerticalFormPanel formPanel = new WindowUtils.VerticalFormPanel(3, 3, TableLayout.PREFERRED, TableLayout.FILL);

		formPanel.addRow("Merge selected nodes into Node ID:", mergeNodeName);
		formPanel.strut(5);
		formPanel.addRowSpan(-2, createMergedNodeAliasControl);
		formPanel.addRowSpan(-2, createMergedNodeCountControl);

		subListPanel.add(formPanel, BorderLayout.SOUTH);

		deleteNodesButton.setToolTipText("<html>Delete the selected nodes.");
		deleteNodesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				deleteSelectedNodes();
			}
		});

		return subListPanel;
	}

	protected void createMainPanelControls() {
		deleteNodesButton = new JButton("Delete");
		// Search distance runs from 1 to 99 and starts at 1; every change redisplays the current
		// candidate.
		editDistanceSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
		editDistanceSpinner.setToolTipText("<html>Search for nodes within this distance of each other.<br>" +
				"This is the number of character changes to go from one to the other.");
		editDistanceSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				refreshResults(false);
			}
		});
		searchLabel = new JLabel();

		searchBackButton = new JButton("<<");
		searchBackButton.setToolTipText("<html>Search from Previous node for similar Node IDs.");
		searchBackButton.addActionListener(BusyCursor.createActionListener(searchBackButton, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				searchDirection = Direction.BACKWARD;
				searchNext(Direction.BACKWARD);
			}
		}));
		searchNextButton = new JButton(">>");
		searchNextButton.setToolTipText("<html>Search from Next node for similar Node IDs.");
		searchNextButton.addActionListener(BusyCursor.createActionListener(searchNextButton, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				searchNext(Direction.FORWARD);
			}
		}));

		nodesSelector = new NodeCheckBoxList();
		nodeSelectorListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				updateButtonEnable();

				List<String> selectedNodeIds = getSelectedNodeIds();
				populateMergeNodeIds(selectedNodeIds);
			}
		};
		nodesSelector.getCheckBoxListSelectionModel().addListSelectionListener(nodeSelectorListener);

		mergeNodeName = new JComboBox<String>();
		mergeNodeName.setEditable(true);
	}

	private class NodeCheckBoxList extends CheckBoxList {
		NodeCheckBoxList() {
			setClickInCheckBoxOnly(false);
		}

		public void initialize(List<String> nodeIds) {
			DefaultListModel<String> nodeListModel = new DefaultListModel<String>();
			for (String nodeId : nodeIds) {
				nodeListModel.addElement(nodeId);
			}
			setModel(nodeListModel);
			// The listener is detached while all entries are preselected, so the merge-name combo
			// is not repopulated on every selection event; the buttons are updated once
			// afterwards.
			getCheckBoxListSelectionModel().removeListSelectionListener(nodeSelectorListener);
			selectAll();
			getCheckBoxListSelectionModel().addListSelectionListener(nodeSelectorListener);
			updateButtonEnable();
		}
	}

	/***
	 * @return edit distance within which nodes are considered similar to the candidate.
	 */
	private int getSelectedMinEditDistance() {
		return (Integer)editDistanceSpinner.getValue();
	}

	/***
	 * @return selected nodes in the list
	 */
	private List<String> getSelectedNodeIds() {
		List<String> nodeIds = new ArrayList<String>();
		for (Object nodeId : nodesSelector.getCheckBoxListSelectedValues()) {
			nodeIds.add((String)nodeId);
		}
		return nodeIds;
	}

	/***
	 * Compute the minimum edit distance between two strings
	 * @param n String
	 * @param m String
	 * @return int
	 */
	private int computeMinEditDistance(String n, String m) {
		int w = n.length();
		int h = m.length();
		Matrix D = new Matrix(w+1, h+1);

		// The Jama Matrix starts filled with zeros, and these border loops stop one short of each
		// length, so D(w,0) and D(0,h) keep the value 0.
		for (int i=0; i < n.length(); i++) {
			D.set(i,0,i);
		}

		for (int j=0; j < m.length(); j++) {
			D.set(0,j,j);
		}

		// Each cell takes the cheapest of a diagonal step, which is free when the characters
		// match, a deletion from n, or a deletion from m.
		for (int i=1; i <= w; i++) {
			for (int j=1; j <= h; j++) {

				double contribDiagonal = D.get(i-1,j-1);
				int replace = n.charAt(i-1) == m.charAt(j-1) ? 0 : 1;
				contribDiagonal += replace;

				double deleteFromN = D.get(i-1,j) + 1.0;
				double deleteFromM = D.get(i,j-1) + 1.0;

				double minCost = Math.min(Math.min(deleteFromN, deleteFromM), contribDiagonal);

				D.set(i,j, minCost);
			}
		}
		int minEditDistance = (int)D.get(w,h);

		// The length gap is added only when n is the shorter string, so the result can depend on
		// argument order; computeSimilarNodes passes the candidate first. Traced for "cat" against
		// "cats", the table ends at 1 and the gap adds 1, giving 2.
		if (n.length() < m.length()) {
			minEditDistance += m.length() - n.length();
		}
		return minEditDistance;
	}

	private void updateButtonEnable() {
		// Delete needs at least one checked node, and Merge needs at least two.
		int numSelected = nodesSelector.getCheckBoxListSelectedValues().length;
		deleteNodesButton.setEnabled(numSelected > 0);
		setEnabledOkayButton(numSelected > 1);
	}

	private String getMergeNodeId() {
		// The combo is editable, so this is either an offered node ID or text the user typed.
		return mergeNodeName.getSelectedItem().toString();
	}

	/***
	 * @return true if nodes are merged, false if not
	 */
	private boolean mergeSelectedNodes() {
		boolean mergeResult = false;
		try {
			BusyCursor.set(this);
			merger.setMergeParameters(getMergeParameters());
			// Only checked nodes are merged; any exception is shown in a message and the method
			// reports false.
			mergeResult = merger.run(nodeset, getSelectedNodeIds(), getMergeNodeId());
		} catch (Exception exception) {
			JOptionPane.showMessageDialog(DuplicateNodesDialog.this, "<html>There was an unexpected merge error:<br>" + exception.getMessage(),
					"Merge Error",JOptionPane.ERROR_MESSAGE);
		} finally {
			BusyCursor.clear(DuplicateNodesDialog.this);
		}
		return mergeResult;
	}

	private void deleteSelectedNodes() {
		List<String> selectedNodes = getSelectedNodeIds();
		nodeset.removeNodes(selectedNodes);

		// If the candidate index now lies past the end, it is reset so the refresh starts again
		// from node 0.
		if (searchIndex >= nodeset.size()) {
			searchIndex = -1;		//no next delete or merge candidates
		}
		// Passing true lets the refresh move on when the current candidate has no duplicates left.
		refreshResults(true);

		searchNextButton.requestFocus();

		// Each deleted node is recorded only when a change list manager is present.
		ChangeListManager changeManager = DuplicateNodesDialog.super.getChangelistManager();
		if (changeManager != null) {
			for (String node : selectedNodes) {
				changeManager.addDelete(nodeset, node);
			}
		}
	}
}
