/*
 * Shows a single summary line for a changelist, with isolate-node, merge-edge and total-node
 * counts, which the owning dialog refreshes through update().
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.automap.ChangeList;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ChangelistStatsPanel extends JPanel {

	private JLabel label = new JLabel();
	
	ChangelistStatsPanel() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		add(label, BorderLayout.NORTH);
	}
	
	/**
	 * Replaces the whole label text on each call, e.g. "Isolate nodes: 3, Merge edges: 10, Total
	 * nodes: 42".
	 */
	void update(ChangeList changelist) {
		StringBuilder sb = new StringBuilder();
		sb.append("Isolate nodes: "+changelist.getIsolateNodes().size());
		sb.append(", Merge edges: "+changelist.getMergeEdgeCount());
		sb.append(", Total nodes: "+changelist.getAllNodeCount());
		label.setText(sb.toString());
	}
}
