/*
 * Shows one node's neighbors grouped by nodeset: one tab per nodeset holding a neighbor, each with
 * a sortable table of neighbor and edge strength. Neighbors in nodesets of type "FOG Groups" get
 * no tab. Each table comes from getNeighborTableByEntity, which filters the node's incident edges
 * by the other endpoint's nodeset id.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultRowSorter;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;

@SuppressWarnings("serial")
public class TabbedEntityComponent extends JTabbedPane {

	public TabbedEntityComponent() {
	}

	public TabbedEntityComponent(OrgNode node, int top) {
		// Records nodesets that already have a tab, so each gets exactly one even when several
		// neighbors share it; tabs appear in the order their first neighbor is met.
		Set<Nodeset> nodesets = new HashSet<Nodeset>();
		for (OrgNode neighbor : node.getNeighborNodes()) {
			Nodeset nodeset = neighbor.getContainer();
			if (nodeset.getType().equals("FOG Groups"))
				continue;
			if (!nodesets.contains(nodeset)) {
				nodesets.add(nodeset);
				JScrollPane pane = buildScrollPane(getNeighborTableByEntity(node, nodeset.getId(), top));
				addTab(nodeset.getId(), pane);
			}
		}
	}

	private JScrollPane buildScrollPane(JTable table) {
		// Shared wrapper for every tab's table.
		JScrollPane pane = new JScrollPane(table);
		pane.setAlignmentX(Component.LEFT_ALIGNMENT);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		pane.setBorder(new LineBorder(Color.gray));
		return pane;
	}

	/**
	 * Rows come from the incident edges whose other endpoint is in the nodeset with the given id, one row per edge: the other endpoint and
	 * the edge value. With no edges, a single "none" row with an empty strength is shown.
	 */
	public JTable getNeighborTableByEntity(OrgNode node, String id, int top) {
		Collection<Edge> edges = new ArrayList<Edge>();
		for (Edge edge : node.getIncidentEdges()) {
			// getAlter gives the endpoint other than node; each matching edge becomes its own row,
			// even when two edges reach the same neighbor.
			if (edge.getAlter(node).getContainer().getId().equals(id))
				edges.add(edge);
		}

		Object[][] rows = null;
		if (edges.size() == 0) {
			rows = new Object[1][2];
			rows[0][0] = "none";
		} else {
			rows = new Object[edges.size()][2];
			int row = 0;
			for (Edge edge : edges) {
				// Column 0 holds the neighbor node itself, which the table shows through its
				// toString.
				rows[row][0] = edge.getAlter(node);
				rows[row][1] = edge.getValue();
				row++;
			}
		}

		String[] columns = new String[] {"Neighbor", "Strength"};

		JTable table = new JTable(rows, columns);
		// The row sorter lets users sort by clicking a header; column 1 gets its own comparator so
		// strengths are compared as Float values instead of as text.
		table.setAutoCreateRowSorter(true);
		((DefaultRowSorter) table.getRowSorter()).setComparator(1, new Comparator<Float>() {
			@Override
			public int compare(Float o1, Float o2) {
				return  o1.compareTo(o2);
			}
		});
		return table;
	}

}
