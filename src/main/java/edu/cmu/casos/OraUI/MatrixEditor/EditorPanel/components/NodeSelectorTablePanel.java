/*
 * Shows nodes in a table with one row per node, holding a BUTTON flag, the node id, and the
 * in-degree and out-degree that the MergelistController reports. addNodes fetches the stats for
 * all given ids in one controller call, and setNodes clears the table before adding.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.gui.controls.EnumTable;
import edu.cmu.casos.automap.MergeList;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** GUI Panel for selecting nodes merging nodes. */
class NodeSelectorTablePanel extends JPanel {

    /**
     * Column order of the table; the values passed to addRow follow this order.
     */
    enum Fields {BUTTON, NAME, IN_DEGREE, OUT_DEGREE}

    private EnumTable<Fields> table = new EnumTable<Fields>(Fields.class);


    private final MergelistController controller;

    public NodeSelectorTablePanel(MergelistController controller) {
        super(new BorderLayout());
        this.controller = controller;
        this.add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void addNodes(Collection<String> nodes) {
        List<MergeList.NodeStats> stats = controller.getNodeStats(nodes);
        for (MergeList.NodeStats stat : stats) {
            // Values go in Fields order: BUTTON starts as false, then NAME, IN_DEGREE and
            // OUT_DEGREE from the stats.
            table.addRow(false, stat.id, stat.inDegree, stat.outDegree);
        }
    }

    public void setNodes(Collection<String> nodes) {
        table.clear();
        addNodes(nodes);
    }

    public void removeNodes(Collection<String> nodeIds) {

    }

    public List<String> getSelectedNodes() {
        return null;
    }
}
