/*
 * A scene-selector filter that keeps the "sphere of influence" around nodes the user picks. The
 * user picks a nodeset, then a node title, and presses Add to put nodes into a checkbox list, and
 * sets a radius with a spinner. getPanel builds the controls once and reuses them, and
 * updateMetaNetwork relies on it having run first, because the nodeset combo is created there.
 * applyFilter grows the sphere one step per radius unit, expanding only through agent nodes, and
 * returns the sub-matrix of the given matrix holding the reached nodes and edges. main loads a
 * DynetML file and shows the panel in a frame.
 */
package edu.cmu.casos.visualizer.dialogs;

import com.jidesoft.swing.CheckBoxList;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

public class SceneSelectorSphereFilter extends SceneSelectorFilter {

	private CheckBoxList checkBoxList;
	/**
	 * Holds the chosen nodes and also backs checkBoxList, so the list shows exactly what
	 * applyFilter will use.
	 */
	private NodeListModel model;

	private JPanel myPanel;
	private FilterComboBox nodeTitle;

	private JComboBox nodesetComboBox;
	/**
	 * Kept in a field so updateMetaNetwork can detach and re-attach the same listener while it
	 * refills the combo.
	 */
	private ActionListener comboListener;

	private LabeledSpinnerComponent spinner;

	public SceneSelectorSphereFilter(MetaMatrix currentMeta) {
		super(currentMeta);
		model = new NodeListModel();
		checkBoxList = new CheckBoxList(model);
		checkBoxList.setLayoutOrientation(CheckBoxList.VERTICAL);
		// The list takes the background of a fresh JPanel, so it matches the default panel colour
		// rather than the usual list background.
		checkBoxList.setBackground(new JPanel().getBackground());
	}

	@Override
	public JPanel getPanel() {
		// The panel is built only on the first call, and later calls return the same instance.
		if (myPanel != null) {
			return myPanel;
		}
		myPanel = new JPanel();

		List<String> nodesetIds = new ArrayList<String>();
		// "All Nodesets" is always index 0, and the listener below matches this exact text,
		// ignoring case, to choose the whole matrix.
		nodesetIds.add("All Nodesets");
		nodesetIds.addAll(currentMeta.getNodesetIds());
		nodesetComboBox = new JComboBox(nodesetIds.toArray());

		nodeTitle = new FilterComboBox();
		nodeTitle.setStrict(true);
		// The titles start with every node in the matrix, which matches the initial "All Nodesets"
		// selection.
		TreeSet titleSet = getTitles(currentMeta);
		nodeTitle.addItems(titleSet);
		comboListener = new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				JComboBox combo = (JComboBox) event.getSource();
				String nodesetId = combo.getSelectedItem().toString();

				// Each nodeset change clears the title choices and refills them from the chosen
				// nodeset, or from the whole matrix for the first entry.
				nodeTitle.removeAllItems();
				TreeSet titles;
				if (nodesetId.equalsIgnoreCase("All Nodesets")) {
					titles = getTitles(currentMeta);
				} else {
					Nodeset nodeset = currentMeta.getNodeset(nodesetId);
					titles = getTitles(nodeset);
				}
				nodeTitle.addItems(titles);
			}
		};
		nodesetComboBox.addActionListener(comboListener);

		JButton addButton = new JButton("Add Node");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				SceneSelectorFilter.ComboEntry selected = (SceneSelectorFilter.ComboEntry) nodeTitle.getSelectedItem();
				// The model ignores a node that is already listed, so pressing Add twice for the
				// same node keeps only one entry.
				model.addElement(selected.node);
			}
		});
		JButton removeSelectedButton = new JButton("Remove Selected");
		removeSelectedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// This removes the checked boxes, not the highlighted rows; the values are the
				// model's ListEntry objects, which removeTheseElement matches by identity.
				Object[] selectedList = checkBoxList.getCheckBoxListSelectedValues();
				model.removeTheseElement(selectedList);
				checkBoxList.selectNone();
			}
		});
		JButton removeAllButton = new JButton("Remove All");
		removeAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				model.removeAllElements();
				checkBoxList.selectNone();
			}
		});

		// removeFilterButton is an inherited field that is only created and placed here.
		removeFilterButton = new JButton("Delete Filter");
		JScrollPane scrollBox = new JScrollPane(checkBoxList);

		// The radius starts at 1, may range from 1 to 99, and steps by 1.
		SpinnerNumberModel numberModel = new SpinnerNumberModel(1, 1, 99, 1);
		spinner = new LabeledSpinnerComponent("Sphere of Influence radius:");
		spinner.getSpinner().setModel(numberModel);

		myPanel.add(nodesetComboBox);
		myPanel.add(nodeTitle);
		myPanel.add(addButton);
		myPanel.add(scrollBox);
		myPanel.add(removeSelectedButton);
		myPanel.add(removeAllButton);
		myPanel.add(spinner);
		myPanel.add(removeFilterButton);

		// Top row: the nodeset combo, then the title combo stretched between it and Add. Below
		// come the list, the two remove buttons, the spinner 15 px lower, and Delete Filter pinned
		// to the bottom-right corner.
		SpringLayout layout = new SpringLayout();
		myPanel.setLayout(layout);

		int pad = 2;

		layout.putConstraint(SpringLayout.NORTH, nodesetComboBox, pad, SpringLayout.NORTH, myPanel);
		layout.putConstraint(SpringLayout.WEST, nodesetComboBox, pad, SpringLayout.WEST, myPanel);

		layout.putConstraint(SpringLayout.NORTH, addButton, pad, SpringLayout.NORTH, myPanel);
		layout.putConstraint(SpringLayout.EAST, addButton, -pad, SpringLayout.EAST, myPanel);

		layout.putConstraint(SpringLayout.NORTH, nodeTitle, pad, SpringLayout.NORTH, myPanel);
		layout.putConstraint(SpringLayout.SOUTH, nodeTitle, 0, SpringLayout.SOUTH, nodesetComboBox);
		layout.putConstraint(SpringLayout.WEST, nodeTitle, pad, SpringLayout.EAST, nodesetComboBox);
		layout.putConstraint(SpringLayout.EAST, nodeTitle, -pad, SpringLayout.WEST, addButton);

		layout.putConstraint(SpringLayout.NORTH, scrollBox, pad * 2, SpringLayout.SOUTH, nodeTitle);
		// The list's bottom edge is tied to its own top edge, which fixes its height at 100 px
		// whatever the panel size.
		layout.putConstraint(SpringLayout.SOUTH, scrollBox, 100, SpringLayout.NORTH, scrollBox);
		layout.putConstraint(SpringLayout.WEST, scrollBox, pad, SpringLayout.WEST, myPanel);
		layout.putConstraint(SpringLayout.EAST, scrollBox, -pad, SpringLayout.EAST, myPanel);

		layout.putConstraint(SpringLayout.NORTH, removeSelectedButton, pad, SpringLayout.SOUTH, scrollBox);
		layout.putConstraint(SpringLayout.WEST, removeSelectedButton, pad, SpringLayout.WEST, myPanel);
		layout.putConstraint(SpringLayout.NORTH, removeAllButton, pad, SpringLayout.SOUTH, scrollBox);
		layout.putConstraint(SpringLayout.EAST, removeAllButton, -pad, SpringLayout.EAST, myPanel);

		layout.putConstraint(SpringLayout.NORTH, spinner, 15, SpringLayout.SOUTH, removeSelectedButton);
		layout.putConstraint(SpringLayout.WEST, spinner, pad, SpringLayout.WEST, myPanel);

		layout.putConstraint(SpringLayout.EAST, removeFilterButton, -pad, SpringLayout.EAST, myPanel);
		layout.putConstraint(SpringLayout.SOUTH, removeFilterButton, -pad, SpringLayout.SOUTH, myPanel);

		myPanel.setMinimumSize(new Dimension(400, 250));
		// The preferred size is set equal to the 400x250 minimum.
		myPanel.setPreferredSize(myPanel.getMinimumSize());
		myPanel.setBorder(new TitledBorder("Filter: Sphere of Influence"));
		return myPanel;
	}

	public MetaMatrix applyFilter(MetaMatrix currentMatrix, MetaMatrix productMatrix) {
		// The egos come from the list model, not from the checkbox state, so every listed node
		// counts whether or not it is checked.
		List<OrgNode> nodes = ((NodeListModel) checkBoxList.getModel()).getNodes();

		Set<OrgNode> stillToBeComputed = new HashSet<OrgNode>();
		stillToBeComputed.addAll(nodes);

		// With no nodes chosen, the result is an empty MetaMatrix.
		if (stillToBeComputed.size() == 0) {
			System.out.println("asdfasF");
			return new MetaMatrix();
		}

		// each pass grows the sphere by one step, adding the agents reached so far as new egos
		edu.cmu.casos.dll.Algorithms.SubMetaMatrix subMat = null;
		// Example: with radius 2 and ego A, pass 0 takes A's one-step ego network. Pass 1 adds the
		// agents found in pass 0 as egos and takes one step from all of them, so A's two-step
		// agent neighbourhood is reached.
		for (int i = 0; i < ((Integer) spinner.getSpinner().getValue()).intValue(); i++) {
			if (subMat != null) {
				for (int j = 0; j < subMat.nodes.size(); j++) {
					OrgNode node = subMat.nodes.get(j);
					// Only nodes whose container type is "agent" (ignoring case) become new egos;
					// other reached nodes appear in the result but are never expanded.
					if (node.getContainer().getType().equalsIgnoreCase( "agent")) {
						// The node is fetched from currentMatrix by its container and node ids, so
						// the set holds that matrix's own objects.
						stillToBeComputed.add(currentMatrix.getNodeset(node.getContainer().getId()).getNode(node.getId()));
					}
				}
			}
			// Every pass recomputes from the whole accumulated set at depth 1; toArray with a
			// one-slot array still returns all elements for larger sets.
			subMat = Algorithms.computeEgoSubNetworks(currentMatrix, stillToBeComputed.toArray(new OrgNode[1]), 1, false);
		}

		List<OrgNode> osNodes = new ArrayList<OrgNode>();
		List<Edge> osEdges = new ArrayList<Edge>();
		// subMat stays null only if the loop never ran, which needs a radius below the spinner's
		// minimum of 1.
		if (subMat == null) {
			return new MetaMatrix();
		}
		// The sub-network's nodes and edges are mapped back to currentMatrix objects by id before
		// getSubMatrix builds the result.
		for (int i = 0; i < subMat.nodes.size(); i++) {
			OrgNode node = subMat.nodes.get(i);
			osNodes.add( currentMatrix.getNodeset(node.getContainer().getId()).getNode(node.getId()));
		}
		for (int i = 0; i < subMat.edges.size(); i++) {
			Edge edge = subMat.edges.get(i);
			osEdges.add( currentMatrix.getGraph(edge.getContainer().getId()).getLink(edge.getSourceId(), edge.getTargetId()));
		}

		return MetaMatrix.getSubMatrix(currentMatrix, osNodes, osEdges);
	}

	@Override
	public void updateMetaNetwork(MetaMatrix newMatrix) {
		this.currentMeta = newMatrix;
		// The listener is detached while the items are replaced, so the refill does not trigger
		// title reloads. It is re-attached before index 0 is selected, so the titles can follow
		// the new matrix.
		nodesetComboBox.removeActionListener(comboListener);
		List<Object> nodesetIds = new ArrayList<Object>();
		nodesetIds.add("All Nodesets");
		nodesetIds.addAll(currentMeta.getNodesetIds());
		ComboBoxUtils.populate(nodesetComboBox, nodesetIds);
		nodesetComboBox.addActionListener(comboListener);
		nodesetComboBox.setSelectedIndex(0);

		// Chosen nodes belong to the previous matrix, so the list is emptied.
		model.removeAllElements();
	}

	public String getFilterString() {
		// The count is the number of listed nodes, whether or not they are checked.
		return "Sphere of Inluence filter with " + model.getNodes().size() + " selected nodes";
	}

	public static void main(String[] args) {
		String filePath = "C:\\Documents and Settings\\sampleuser\\Desktop\\ORA - Sample Data\\ult_spider_man.xml";
		MetaMatrix meta = new MetaMatrix();
		try {
			// If reading fails, the stack trace is printed and the empty MetaMatrix created above
			// is shown instead.
			meta = DynetmlImporter.readFileAsMetaMatrix(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SceneSelectorSphereFilter odf = new SceneSelectorSphereFilter(meta);
		javax.swing.JFrame tmp = new javax.swing.JFrame();
		tmp.setLayout(new BorderLayout());
		tmp.add(odf.getPanel(), BorderLayout.CENTER);
		tmp.setSize(500, 500);

		tmp.setVisible(true);

		tmp.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Extends DefaultListModel but keeps its own items list and overrides size, access, add and
	 * remove. The superclass storage stays empty, so only the overridden methods reflect the
	 * contents.
	 */
	private class NodeListModel extends DefaultListModel {

		private final List<ListEntry> items = new ArrayList<ListEntry>();

		public NodeListModel() {
			super();
		}

		public List<OrgNode> getNodes() {
			List<OrgNode> nodes = new ArrayList<OrgNode>();
			for (ListEntry entry : items) {
				nodes.add(entry.node);
			}
			return nodes;
		}

		public Object getElementAt(int index) {
			if (index < items.size()) {
				// Returns the ListEntry wrapper, whose toString gives the row label, and null for
				// an index past the end.
				return items.get(index);
			}
			return null;
		}

		public int getSize() {
			return items.size();
		}

		private boolean doesListContain(OrgNode node) {
			for (ListEntry item : items) {
				// Nodes are compared by identity, not equals, so only the same node object counts
				// as a duplicate.
				if (item.node == node) {
					return true;
				}
			}
			return false;
		}

		public void addElement(Object object) {
			// A non-OrgNode argument adds nothing but still fires a change event; a duplicate
			// returns early without any event.
			if (object instanceof OrgNode) {
				OrgNode node = (OrgNode) object;
				if (doesListContain(node)) {
					return;
				}
				items.add(new ListEntry(node));
			}
			// A contents-changed event over the whole range is fired, rather than an
			// interval-added event.
			fireContentsChanged(this, 0, getSize());
		}

		public void removeAllElements() {
			items.clear();
			fireContentsChanged(this, 0, getSize());
		}

		public void removeTheseElement(Object[] selectedList) {
			List<Object> objList = new ArrayList<Object>();
			for (int i = 0; i < selectedList.length; i++) {
				objList.add(selectedList[i]);
			}

			for (Object obj : objList) {
				// ListEntry does not override equals, so remove matches only the very entry
				// objects taken from this model.
				items.remove(obj);
			}

			fireContentsChanged(this, 0, getSize());
		}
	}

	/**
	 * Wraps a node so the list row shows the node's toString text; removal relies on the wrapper's
	 * identity.
	 */
	private class ListEntry {
		public OrgNode node;

		public ListEntry(OrgNode node) {
			this.node = node;
		}

		public String toString() {
			return node.toString();
		}
	}

}
