/*
 * Shows a one-line summary of a concept map's isolate nodes, merge edges and total nodes in a
 * padded label; the text keeps its old value until the owner calls update with the current map.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import edu.cmu.casos.automap.conceptmap.ConceptMap;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ChangelistStatsPanel extends JPanel {
    private JLabel label = new JLabel();

    ChangelistStatsPanel() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        add(label, BorderLayout.NORTH);
    }

    void update(ConceptMap map) {
        StringBuilder sb = new StringBuilder();
        sb.append("Isolate nodes: " + map.getIsolateNodes().size());
        sb.append(", Merge edges: " + map.getMergeEdgeCount());
        sb.append(", Total nodes: " + map.getAllNodeCount());
        label.setText(sb.toString());
    }
}
