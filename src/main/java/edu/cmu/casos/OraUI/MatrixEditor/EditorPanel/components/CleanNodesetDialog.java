/*
 * Helps clean a node class by finding nodes whose ID or title lies within a chosen edit distance
 * of a selected node, then merging the checked ones into one node. setNodeset must be called
 * before use, because it hands the nodeset to the shared MergeNodes and fills the node combo box.
 * Changing the node, the match field or the distance recomputes a per-node distance array and
 * rebuilds the checkbox list from it. Scan walks forward to the next node that has a match, and
 * the dialog stays open after each merge so the user can keep going.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import com.jidesoft.swing.CheckBoxList;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.algorithms.MergeNodes;

import Jama.Matrix;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 
 * This dialog finds nodes whose IDs or titles are within an edit distance of a
 * selected node and merges the chosen ones.
 * 
 */
public class CleanNodesetDialog extends OkayCancelCasosDialog {
	
	static final String INSTRUCTIONS = "<html>Use this to find all nodes within the edit distance of the selected node. " 
		+ "An edit is a change of a single character.";
		
	/**
	 * Shared merge algorithm; it receives the same nodeset as this dialog and reports where to
	 * reposition the combo box after a merge.
	 */
	private final MergeNodes merger;
	private Nodeset nodeset;
	private final JComboBox singleNodeSelector;
	private ListCellRenderer listCellRenderer;
	private final JButton scanButton = new JButton("Scan");
	private final JComboBox matchComboBox = new JComboBox(Match.values());
	private LabeledSpinnerComponent editDistanceSpinner;		
	private final JCheckBox forwardMatchesOnly = new JCheckBox("Forward matches only", true);
	private NodeCheckBoxList nodeSelectorNew;
	private ListSelectionListener nodeSelectorListener;
	/**
	 * One entry per node in nodeset order: the edit distance to the selected node, or
	 * Integer.MAX_VALUE for nodes that were skipped or count as no match.
	 */
	private int[] minEditDistances;
	/**
	 * Kept in a field so populateControls and setSelectedWithoutEvents can detach and reattach
	 * this exact listener.
	 */
	private ActionListener singleNodeSelectorActionListener;
	
	public CleanNodesetDialog(OraController controller, MergeNodes merger) {
		super(null, true, controller.getPreferencesModel());
		singleNodeSelector = new JComboBox();
		setTitle("Clean Node Class");
		// Okay is relabelled Merge and can run many times, so the dialog must not close after it.
		setCloseAfterOkay(false);
		this.merger = merger;
		createControls();
		layoutControls();
	}
	
	public void setNodeset(Nodeset nodeset) {
		this.nodeset = nodeset;
		merger.setNodeset(nodeset);
		populateControls(0);	
	}
		
	private void createControls() {
		singleNodeSelectorActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateMinDistance();
			}	
		};
		// Shared by the combo box and the checkbox list, so both show the ID or the title
		// according to the current Match setting.
		listCellRenderer = new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (component instanceof JLabel) {
					((JLabel)component).setText(getNodeCompareValue((OrgNode)value));			
				}
				return component;
			}
		};
		singleNodeSelector.setRenderer(listCellRenderer);
		forwardMatchesOnly.setToolTipText("<html>Only scan for similar nodes after the selected node.");
		matchComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateMinDistance();
			}
		});
		editDistanceSpinner = new LabeledSpinnerComponent(" within distance:");
		// Distance starts at 1 and may be set from 1 to 99 in steps of 1.
		editDistanceSpinner.setModel(new SpinnerNumberModel(1, 1, 99, 1));
		editDistanceSpinner.getSpinner().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateMinDistance();
			}
		});
		scanButton.setToolTipText("<html>Search for nodes with similar IDs.");
		
		scanButton.addActionListener(BusyCursor.createListener(scanButton, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scan();
			}
		}));
				
		nodeSelectorNew = new NodeCheckBoxList();
		nodeSelectorNew.setCellRenderer(listCellRenderer);
		nodeSelectorListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				updateMergeButtonEnable();				
			}
			
		};
		nodeSelectorNew.getCheckBoxListSelectionModel().addListSelectionListener(nodeSelectorListener);
		setOkayButtonText("Merge");
		addOkayButtonListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A merge needs at least two checked nodes. A null result means the merge dialog
				// was cancelled, so the lists are left as they are.
				if (getSelectedNodes().size() > 1) {
					if (mergeSelectedNodes() != null) {
						// The nodeset has changed, so the combo box is rebuilt and placed at the
						// index MergeNodes reports for the merge.
						populateControls(merger.getLeastMergeNodeIndex());
						singleNodeSelector.requestFocus();
					}
				}
			}
		});
		setCancelButtonText("Close");
	}
	
	/**
	 * Starts at the node after the current selection and never wraps to the start, so choosing the
	 * last node always ends with the no-match message.
	 */
	private void scan() {
		int nodeIndex = singleNodeSelector.getSelectedIndex() + 1;
		boolean found = false;
		while (!found && nodeIndex < nodeset.size()) {
			OrgNode node = nodeset.getNode(nodeIndex++);
			computeMinEditDistances(node);
			// The candidate itself normally scores 0 and is listed, so a size above 1 means at
			// least one other node is within the distance.
			if (getMinDistanceNodes().size() > 1) {
				// Selecting through the listener would recompute the same distances again; the
				// list is displayed explicitly on the next line instead.
				setSelectedWithoutEvents(node);
				displayMinEditDistanceNodes();
				found = true;
			}
		}
		if (!found) {
			JOptionPane.showMessageDialog(this, "No nodes have any matches.", "No Matches Found", JOptionPane.INFORMATION_MESSAGE);
		}		
	}
	
	private void updateMinDistance() {
		computeMinEditDistances((OrgNode)singleNodeSelector.getSelectedItem());
		displayMinEditDistanceNodes();		
	}

	private void setSelectedWithoutEvents(OrgNode node) {
		singleNodeSelector.removeActionListener(singleNodeSelectorActionListener);
		singleNodeSelector.setSelectedItem(node);
		singleNodeSelector.addActionListener(singleNodeSelectorActionListener);
	}

	@SuppressWarnings("unchecked")
	private void populateControls(int selectedNodeIndex) {
		// Detached so that clearing, refilling and reselecting do not each trigger a
		// recomputation; a single updateMinDistance runs at the end.
		singleNodeSelector.removeActionListener(singleNodeSelectorActionListener);
		singleNodeSelector.removeAllItems();
		for (OrgNode orgNode : nodeset.getNodeList()) {
			((DefaultComboBoxModel)singleNodeSelector.getModel()).addElement(orgNode);
		}
		// Out-of-range indexes such as -1, or an index past the end of a shrunken nodeset, leave
		// the combo box on the model's own default selection.
		if (selectedNodeIndex >= 0 && selectedNodeIndex < singleNodeSelector.getItemCount()) {
			singleNodeSelector.setSelectedIndex(selectedNodeIndex);
		}
		singleNodeSelector.addActionListener(singleNodeSelectorActionListener);
		updateMinDistance();
		
		
		
	}

	/**
	 * Relies on minEditDistances having been computed for the current nodeset, because it indexes
	 * the array by every position up to nodeset.size().
	 */
	private List<OrgNode> getMinDistanceNodes() {
		List<OrgNode> nodes = new ArrayList<OrgNode>();
		if (minEditDistances == null) {
			return nodes;
		}
		int minEditDistance = getMinEditDistance();
		for (int i = 0; i < nodeset.size(); i++) {
			if (minEditDistances[i] <= minEditDistance) {
				nodes.add(nodeset.getNodeList().get(i));
			}
		}
		return nodes;
	}

	private void displayMinEditDistanceNodes() {
		List<OrgNode> nodes = getMinDistanceNodes();
		nodeSelectorNew.initialize(nodes);
		validate();
		repaint();		
	}
	
	private void computeMinEditDistances(OrgNode node) {
		// With forward matching, earlier nodes keep Integer.MAX_VALUE and so never appear in the
		// list.
		int start = isForwardMatchesOnly() ? nodeset.getNodeList().indexOf(node) : 0;		
		// With a null node, the array from the previous computation is left unchanged.
		if (null != node) {
			minEditDistances = new int[nodeset.size()];
			Arrays.fill(minEditDistances, Integer.MAX_VALUE);
			String nodeCompareValue = getNodeCompareValue(node);
			for (int i = start; i < minEditDistances.length; i++) {
				String c = getNodeCompareValue(nodeset.getNodeList().get(i));
				minEditDistances[i] = computeMinEditDistance(nodeCompareValue, c);
				// A distance equal to either string's length is discarded as no match, so a
				// 3-character value at distance 3 from the selected one is not listed.
				if (minEditDistances[i] ==  c.length()) {
					minEditDistances[i] = Integer.MAX_VALUE;
				}
				if (minEditDistances[i] == nodeCompareValue.length()) {
					minEditDistances[i] = Integer.MAX_VALUE;
				}
			}	
		}		
	}
	
	/**
	 * Returns null if the match choice is neither of the two cases.
	 */
	private String getNodeCompareValue(OrgNode node) {
		String value = null;
		
		switch (getMatch()) {
		case NODE_ID:
			value = node.getId();
			break;
		case NODE_TITLE:
			value = node.getTitle();					
			break;
		}
		return value;
	}
	
	private void layoutControls() {
		Box box2 = Box.createVerticalBox();
		box2.add(WindowUtils.alignLeft(INSTRUCTIONS));
		box2.add(Box.createVerticalStrut(5));
		
		// Two equal columns and two equal rows. The checkbox spans both columns of the second row.
		double[][] fill2 = {{.5,.5}, {.5,.5}};
		JPanel panel2 = new JPanel(new TableLayout(fill2));
		
		panel2.add(new LabeledComponent("Match:", matchComboBox), "0,0");
		panel2.add(editDistanceSpinner, "1,0");
		panel2.add(forwardMatchesOnly, "0,1,1,1");
		Border titledBorder = new TitledBorder("Criteria");
		panel2.setBorder(titledBorder);
		box2.add(WindowUtils.alignLeft(panel2));	
		box2.add(Box.createVerticalStrut(5));
		
		Box tempBox = Box.createHorizontalBox();
		tempBox.add(singleNodeSelector);
		tempBox.add(Box.createHorizontalStrut(3));
		tempBox.add(scanButton);
		box2.add(WindowUtils.alignLeft(tempBox));
		
		box2.add(Box.createVerticalStrut(3));
		setNorthComponent(box2);
		
		setCenterComponent(nodeSelectorNew);
	}

	private int getMinEditDistance() {
		return editDistanceSpinner.getValue();
	}

	private boolean isForwardMatchesOnly() {
		return forwardMatchesOnly.isSelected();
	}
	
	private Match getMatch() {
		return (Match)matchComboBox.getSelectedItem();
	}

	public List<OrgNode> getSelectedNodes() {
		List<OrgNode> nodes = new ArrayList<OrgNode>();
		Object [] selectedItems = nodeSelectorNew.getCheckBoxListSelectedValues();
		for (Object object : selectedItems) {
			nodes.add((OrgNode)object);
		}
		return nodes;
	}

	
	/**
	 * Substitution cost: free when the characters are equal and 1 otherwise.
	 */
	private int delta(char a, char b) {
		if (a == b) {
			return 0;
		}
		return 1;		
	}

	// Levenshtein edit distance between the two strings
	private int computeMinEditDistance(String a, String b) {
		int m = a.length();
		int n = b.length();
		// d(i, j) holds the cost of turning the first i characters of a into the first j
		// characters of b; a Jama Matrix stores these as doubles.
		Matrix d = new Matrix(m + 1, n + 1);
		
		for (int i = 0; i < m; i++) {
			d.set(i, 0, i);
		}
		for (int j = 0; j < n; j++) {
			d.set(0, j, j);
		}
		
		// Each cell takes the cheapest of substituting, deleting from a or inserting from b,
		// building on cells above and to the left that were already filled.
		for (int j = 1; j <= n; j++) {
			for (int i = 1; i <= m; i++) {
				double sub = d.get(i - 1, j - 1) + delta(a.charAt(i - 1), b.charAt(j - 1));
				double del = d.get(i - 1, j) + 1;
				double ins = d.get(i, j - 1) + 1;
				d.set(i, j, Math.min(Math.min(del, ins), sub));
			}
		}
		return (int)d.get(m, n);
	}
	
	private enum Match {		
		NODE_ID ("Node ID"), 
		NODE_TITLE ("Node Title");
		
		String label;
		
		Match (String l) {
			label = l;
		}
		
		/**
		 * The label is what the match combo box shows.
		 */
		public String toString() {
			return label;
		}
		
	}

	
	private void updateMergeButtonEnable() {
		setEnabledOkayButton(nodeSelectorNew.getCheckBoxListSelectedValues().length > 1);
	}
	
	private OrgNode mergeSelectedNodes() {
		// The merge dialog is modal; it collects the new node's ID and title and how edge weights
		// are combined for the checked nodes.
		MergedNodesDialog dialog = new MergedNodesDialog(CleanNodesetDialog.this, true);
		dialog.setVisible(getSelectedNodes());
		OrgNode result = null;
		if (dialog.isOkay()) {			
			merger.setEdgeWeightMethod(dialog.getCombineEdgeMethod());
			result = merger.merge(getSelectedNodes(), dialog.getNodeId());
			result.setTitle(dialog.getNodeTitle());
		}
		return result;
	}
	
	@Override 
	protected void setDefaultBounds() {
		setBounds(0, 0, 400, 500);
	}
	
	/**
	 * The checkbox list of candidate nodes. A click anywhere on a row toggles its check, not only
	 * a click on the box.
	 */
	@SuppressWarnings("unchecked")
	private class NodeCheckBoxList extends CheckBoxList {
		
		NodeCheckBoxList() {
			super();			
			setClickInCheckBoxOnly(false);
		}
				
		/**
		 * Every candidate starts checked. The listener is detached during selectAll so the Merge
		 * button is updated once afterward rather than per row.
		 */
		public void initialize(List<OrgNode> nodes) {
			DefaultListModel model = new DefaultListModel();
			for (OrgNode node : nodes) {
				model.addElement(node);
			}
			setModel(model);
			getCheckBoxListSelectionModel().removeListSelectionListener(nodeSelectorListener);
			selectAll();
			getCheckBoxListSelectionModel().addListSelectionListener(nodeSelectorListener);
			updateMergeButtonEnable();
		}
		
		public void setModel(ListModel model) {
			super.setModel(model);
			this.init();
		}

	}
	

}
