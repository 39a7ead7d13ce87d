/*
 * Shows a one-line summary of a changelist's isolate, merge-edge and total node counts; the text
 * changes only when update is called.
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.automap.ChangeList;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ChangelistStatsPanel extends JPanel {
    private JLabel label;

    ChangelistStatsPanel() {
        super(new BorderLayout());

        label = new JLabel();

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        add(label, BorderLayout.NORTH);
    }


    /**
     * Counts are read fresh on each call, for example "Isolate nodes: 3, Merge edges: 10, Total
     * nodes: 42".
     */
    void update(ChangeList changelist) {
        StringBuilder sb = new StringBuilder();
        sb.append("Isolate nodes: " + changelist.getIsolateNodes().size());
        sb.append(", Merge edges: " + changelist.getMergeEdges().size());
        sb.append(", Total nodes: " + changelist.getAllNodesList().size());
        label.setText(sb.toString());
    }

}
