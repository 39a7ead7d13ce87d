/*
 * Filters a network down to the motif instances (triads, cycles, chains, stars or cliques) found
 * in the current view, optionally keeping only those that touch nodes the user has listed.
 * getPanel builds the controls once: a motif selector, a nodeset selector that refills the node
 * picker, an add button that puts picked nodes into a check-box list backed by NodeListModel, and
 * remove buttons. applyFilter reads the chosen motif and the listed nodes, collects the nodes and
 * links of matching instances, maps them onto the original network and takes its submatrix.
 * getPanel must run before applyFilter, updateMetaNetwork or getFilterString, since they use
 * controls it creates.
 */
package edu.cmu.casos.visualizer.dialogs;

import com.jidesoft.swing.CheckBoxList;

import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.visualizer.Motifs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

public class SceneSelectorMotifsFilter extends SceneSelectorFilter {

	private JComboBox motifsCombo;
	private CheckBoxList checkBoxList;
	private NodeListModel model = new NodeListModel();
	private JPanel myPanel;
	private FilterComboBox nodeTitle;
	private JComboBox comboBoxA;
	private ActionListener comboListener;

	public SceneSelectorMotifsFilter(MetaMatrix meta) {
		super(meta);
		checkBoxList = new CheckBoxList(model);
		checkBoxList.setLayoutOrientation(CheckBoxList.VERTICAL);
		checkBoxList.setBackground((new JPanel()).getBackground()); // <-- this is a silly hack
	}

	public JPanel getPanel() {
		// The panel and its controls are built once and reused on later calls.
		if (myPanel != null) return myPanel;

		myPanel = new JPanel();
		List<String> comboItems = new ArrayList<String>();
		comboItems.add("All Nodesets");
		comboItems.addAll(currentMeta.getNodesetIds());
		comboBoxA = new JComboBox(comboItems.toArray());
		nodeTitle = new FilterComboBox();
		nodeTitle.setStrict(true);
		TreeSet<ComboEntry> nodeTitles = getTitles(currentMeta);
		nodeTitle.addItems(nodeTitles);

		motifsCombo = new JComboBox(Motif.values());

		// Picking "All Nodesets" lists titles from every nodeset; any other item is taken as a
		// nodeset id and lists only that nodeset's titles. The picker is emptied first so titles
		// from the previous choice do not remain.
		comboListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				String s = cb.getSelectedItem().toString();

				nodeTitle.removeAllItems();
				TreeSet<ComboEntry> nodeTitles;
				if (s.equalsIgnoreCase("All Nodesets")) {
					nodeTitles = getTitles(currentMeta);
				} else {
					nodeTitles = getTitles(currentMeta.getNodeset(s));
				}
				nodeTitle.addItems(nodeTitles);
			}
		};

		comboBoxA.addActionListener(comboListener);

		JButton addButton = new JButton("Add Node");
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Nothing happens if no node is picked; a node already in the list is skipped by
				// NodeListModel.addElement.
				ComboEntry a = (ComboEntry) nodeTitle.getSelectedItem();
				if (a == null) return;
				model.addElement(a.node);
			}
		});

		JButton removeButton = new JButton("Remove Selected");
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes the entries whose boxes are checked, then clears all checks.
				Object[] selected = checkBoxList.getCheckBoxListSelectedValues();
				model.removeTheseElement(selected);
				checkBoxList.selectNone();
			}
		});

		JButton removeAllButton = new JButton("Remove All");
		removeAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.removeAllElements();
				checkBoxList.selectNone();
			}
		});

		// Created here, which is why setParentDialog can only be called after getPanel.
		removeFilterButton = new JButton("Delete Filter");

		JScrollPane scrollPane = new JScrollPane(checkBoxList);

		myPanel.add(motifsCombo);
		myPanel.add(comboBoxA);
		myPanel.add(nodeTitle);
		myPanel.add(addButton);
		myPanel.add(scrollPane);
		myPanel.add(removeButton);
		myPanel.add(removeAllButton);
		myPanel.add(removeFilterButton);

		SpringLayout layout = new SpringLayout();
		myPanel.setLayout(layout);

		int PAD = 2; // padding
		layout.putConstraint(SpringLayout.NORTH, motifsCombo, PAD, SpringLayout.NORTH, myPanel);
		layout.putConstraint(SpringLayout.WEST, motifsCombo, PAD, SpringLayout.WEST, myPanel);
		layout.putConstraint(SpringLayout.EAST, motifsCombo, -PAD, SpringLayout.EAST, myPanel);
		// comboBoxA, nodeTitle and addButton share one row below motifsCombo; nodeTitle stretches
		// between the other two and matches comboBoxA's bottom edge.
		layout.putConstraint(SpringLayout.NORTH, comboBoxA, PAD*2+1, SpringLayout.SOUTH, motifsCombo);
		layout.putConstraint(SpringLayout.WEST, comboBoxA, PAD, SpringLayout.WEST, myPanel);
		layout.putConstraint(SpringLayout.NORTH, addButton, PAD*2+1, SpringLayout.SOUTH, motifsCombo);
		layout.putConstraint(SpringLayout.EAST, addButton, -PAD, SpringLayout.EAST, myPanel);
		layout.putConstraint(SpringLayout.NORTH, nodeTitle, PAD*2+1, SpringLayout.SOUTH, motifsCombo);
		layout.putConstraint(SpringLayout.SOUTH, nodeTitle, 0, SpringLayout.SOUTH, comboBoxA);
		layout.putConstraint(SpringLayout.WEST, nodeTitle, PAD, SpringLayout.EAST, comboBoxA);
		layout.putConstraint(SpringLayout.EAST, nodeTitle, -PAD, SpringLayout.WEST, addButton);

		layout.putConstraint(SpringLayout.NORTH, scrollPane, PAD*2, SpringLayout.SOUTH, nodeTitle);
		// Ties the list's south edge to its own north edge, fixing its height at 100 pixels.
		layout.putConstraint(SpringLayout.SOUTH, scrollPane, 100, SpringLayout.NORTH, scrollPane);
		layout.putConstraint(SpringLayout.WEST, scrollPane, PAD, SpringLayout.WEST, myPanel);
		layout.putConstraint(SpringLayout.EAST, scrollPane, -PAD, SpringLayout.EAST, myPanel);
		layout.putConstraint(SpringLayout.NORTH, removeButton, PAD, SpringLayout.SOUTH, scrollPane);
		layout.putConstraint(SpringLayout.WEST, removeButton, PAD, SpringLayout.WEST, myPanel);
		layout.putConstraint(SpringLayout.NORTH, removeAllButton, PAD, SpringLayout.SOUTH, scrollPane);
		layout.putConstraint(SpringLayout.EAST, removeAllButton, -PAD, SpringLayout.EAST, myPanel);

		// The delete button is pinned to the panel's bottom-right corner, not to the rows above
		// it.
		layout.putConstraint(SpringLayout.EAST, removeFilterButton, -PAD, SpringLayout.EAST, myPanel);
		layout.putConstraint(SpringLayout.SOUTH, removeFilterButton, -PAD, SpringLayout.SOUTH, myPanel);

		myPanel.setMinimumSize(new Dimension(400, 250));
		myPanel.setPreferredSize(myPanel.getMinimumSize());
		myPanel.setBorder(new TitledBorder("Filter: Motifs"));
		return myPanel;
	}

	/**
	 * Checks every ordered pair of the instance's nodes, including each node with itself, so links
	 * in both directions and self-loops are found. Three nodes mean nine getEdges calls.
	 */
	private List<Edge> getValidLinks(MetaMatrix orig, OrgNode[] nodes) {
		List<Edge> links = new ArrayList<Edge>();
		for (OrgNode n : nodes) {
			for (OrgNode n2: nodes) {
				links.addAll(orig.getEdges(n, n2));
			}
		}
		return links;
	}

	public MetaMatrix applyFilter(MetaMatrix orig, MetaMatrix currentView) {
		List<OrgNode> nodes = model.getNodes();
		Motif selectedMotif = (Motif) motifsCombo.getSelectedItem();
		// Motifs are searched in currentView, not orig; each array in the map's lists holds one
		// instance's nodes.
		Map<Integer, List<OrgNode[]>> motifs = selectedMotif.getMotifs(currentView);

		boolean isPartOf;

		Set<OrgNode> validNodes = new HashSet<OrgNode>();
		Set<Edge> validLinks = new HashSet<Edge>();
		for (Map.Entry<Integer, List<OrgNode[]>> e : motifs.entrySet()) {
			for (OrgNode[] l : e.getValue()) {
				isPartOf = false;
				// With no listed nodes, every instance is kept. Otherwise an instance is kept if
				// at least one of its nodes is listed. For example, listing only B keeps triad
				// {A,B,C} but drops {C,D,E}.
				if (nodes.size() > 0) {
					for (int i=0; i < l.length; i++) {
						if (nodes.contains(l[i])) {
							isPartOf = true;
						}
					}
				} else {
					isPartOf = true;
				}
				if (isPartOf) {
					validNodes.addAll(Arrays.asList(l));
					validLinks.addAll(getValidLinks(currentView, l));
				}
			}
		}

		List<OrgNode> killNodes = new ArrayList<OrgNode>();
		List<Edge> killLinks = new ArrayList<Edge>();

		// The nodes and links of currentView are looked up in orig, nodes by nodeset id plus node
		// id and links by graph id plus source and target ids. The submatrix is therefore built
		// from orig's own objects.
		for (OrgNode n : validNodes) {
			killNodes.add(orig.getNodeset(n.getContainer().getId()).getNode(n.getId()));
		}
		for (Edge e : validLinks) {
			killLinks.add(orig.getGraph(e.getContainer().getId()).getLink(e.getSourceId(), e.getTargetId()));
		}
		return MetaMatrix.getSubMatrix(orig, killNodes, killLinks);
	}

	/**
	 * The listener is detached while the nodeset list is refilled and reattached before index 0 is
	 * selected. That selection then reloads the node picker for "All Nodesets" in the new network.
	 * Listed nodes are cleared because they belong to the old network.
	 */
	public void updateMetaNetwork(MetaMatrix meta) {
		currentMeta = meta;

		comboBoxA.removeActionListener(comboListener);
		List<String> comboItems = new ArrayList<String>();
		comboItems.add("All Nodesets");
		comboItems.addAll(currentMeta.getNodesetIds());
		ComboBoxUtils.populate(comboBoxA, comboItems);
		comboBoxA.addActionListener(comboListener);
		comboBoxA.setSelectedIndex(0);
		model.removeAllElements();
	}

	/**
	 * Stand-alone demo that loads a DyNetML file and shows the panel in a frame. If loading fails,
	 * the panel is built on an empty MetaMatrix.
	 */
	public static void main(String[] args) {
		String file = "C:\\Documents and Settings\\sampleuser\\Desktop\\ORA - Sample Data\\ult_spider_man.xml";

		MetaMatrix meta = new MetaMatrix();
		try {
			meta = DynetmlImporter.readFileAsMetaMatrix(file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SceneSelectorMotifsFilter filter = new SceneSelectorMotifsFilter(meta);
		JFrame frame = new JFrame();
		frame.setLayout(new BorderLayout());
		frame.add(filter.getPanel(), BorderLayout.CENTER);
		frame.setSize(500, 500);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public String getFilterString() {
		Motif selectedMotif = (Motif) motifsCombo.getSelectedItem();
		// Gives, for example, "Triads filter with 2 selected nodes". The count is of listed nodes,
		// not checked ones.
		return selectedMotif.toString() + " filter with " + model.getNodes().size() + " selected nodes";
	}

	/**
	 * Keeps its own list of ListEntry items and overrides the read and write methods used here, so
	 * DefaultListModel's own storage stays empty. Each change fires contentsChanged over the whole
	 * range.
	 */
	private class NodeListModel extends DefaultListModel {
		private final List<ListEntry> items = new ArrayList<ListEntry>();

		public NodeListModel() {
			super();
		}

		public List<OrgNode> getNodes() {
			List<OrgNode> nodes = new ArrayList<OrgNode>();
			for (ListEntry e : items) {
				nodes.add(e.node);
			}
			return nodes;
		}

		/**
		 * An index at or past the end gives null instead of throwing.
		 */
		public Object getElementAt(int index) {
			if (index < items.size()) {
				return items.get(index);
			}
			return null;
		}

		public int getSize() {
			return items.size();
		}

		/**
		 * Compares by identity, so the same node object is never listed twice.
		 */
		private boolean doesListContain(OrgNode n) {
			for (ListEntry e : items) {
				if (e.node == n) {
					return true;
				}
			}
			return false;
		}

		public void addElement(Object obj) {
			// A non-OrgNode argument adds nothing but still fires a change event.
			if (obj instanceof OrgNode) {
				OrgNode n = (OrgNode) obj;
				if (doesListContain(n)) return;
				items.add(new ListEntry(n));
			}
			fireContentsChanged(this, 0, getSize());
		}

		public void removeAllElements() {
			items.clear();
			fireContentsChanged(this, 0, getSize());
		}

		/**
		 * Removal matches by identity, since ListEntry does not override equals. Only the same
		 * ListEntry objects the list obtained from getElementAt are removed.
		 */
		public void removeTheseElement(Object[] selected) {
			List<Object> temp = new ArrayList<Object>();
			for (int i=0; i < selected.length; i++) {
				temp.add(selected[i]);
			}

			for (Object o : temp) {
				items.remove(o);
			}
			fireContentsChanged(this, 0, getSize());
		}
	}

	/**
	 * Wraps a node for the list; its toString supplies the label shown in the check-box list.
	 */
	private class ListEntry {
		public OrgNode node;

		public ListEntry(OrgNode n) {
			node = n;
		}

		public String toString() {
			return node.toString();
		}
	}

	/**
	 * Each constant's toString is the label shown in motifsCombo. Its getMotifs delegates to the
	 * matching Motifs search on the given network and returns Integer keys mapped to lists of node
	 * arrays.
	 */
	protected enum Motif {
		Triads {
			@Override
			public String toString() {
				return "Triads";
			}

			@Override
			public Map<Integer, List<OrgNode[]>> getMotifs(MetaMatrix orig) {
				return Motifs.getTriads(orig);
			}
		},
		Cycles {
			public String toString() {
				return "Cycles";
			}

			@Override
			public Map<Integer, List<OrgNode[]>> getMotifs(MetaMatrix orig) {
				return Motifs.getCycles(orig, 10);
			}
		},
		LongChains {
			public String toString() {
				return "Long Chains";
			}

			@Override
			public Map<Integer, List<OrgNode[]>> getMotifs(MetaMatrix orig) {
				return Motifs.getChains(orig, 99);
			}
		},
		Stars {
			public String toString() {
				return "Stars";
			}

			@Override
			public Map<Integer, List<OrgNode[]>> getMotifs(MetaMatrix orig) {
				return Motifs.getStars(orig, 3, 99);
			}
		},
		AllToAllCliques {
			public String toString() {
				return "All to All Cliques";
			}
			@Override
			public Map<Integer, List<OrgNode[]>> getMotifs(MetaMatrix orig) {
				return Motifs.getCliques(orig, 99);
			}
		};

		public abstract String toString();
		public abstract Map<Integer, List<OrgNode[]>> getMotifs(MetaMatrix orig);
	}
}
