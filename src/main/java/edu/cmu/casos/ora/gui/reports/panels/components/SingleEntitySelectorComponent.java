/*
 * Two-row form for picking one node: a nodeset combo box and a filterable combo box of that
 * nodeset's node ids. Choosing a nodeset triggers an internal listener that refills the node list
 * in alphanumeric order and selects its first id. populate loads the nodesets with that listener
 * detached, then refreshes the node list once itself. getSelectedNode turns the chosen id back
 * into a node of the chosen nodeset.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.AlphanumStringComparator;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

public class SingleEntitySelectorComponent extends WindowUtils.VerticalFormPanel {

    private JComboBox<Nodeset> nodesetComboBox;
    private FilterComboBox<String> nodeComboBox;
    private ActionListener nodesetActionListener;

    public SingleEntitySelectorComponent() {
        super(5, 5, TableLayout.PREFERRED, TableLayout.FILL);

        createControls();
        layoutControls();
    }

    public void reset() {
        ComboBoxUtils.reset(nodesetComboBox);
        ComboBoxUtils.reset(nodeComboBox);
    }

    private void createControls() {
        nodesetComboBox = new JComboBox<>();

        // This listener is attached to the nodeset combo box only inside populate, so before the
        // first populate call the node list does not follow nodeset changes.
        nodesetActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateNodeComboBox();
            }
        };

        nodeComboBox = new FilterComboBox<>();
    }

    private void layoutControls() {
        super.addRow("Nodeset:", nodesetComboBox);
        super.addRow("Node:", nodeComboBox);
    }

    public void addNodesetChangeListener(ActionListener l) {
        this.nodesetComboBox.addActionListener(l);
    }

    /**
     * The list is emptied first, so it stays empty when no nodeset is selected. The ids are copied
     * before sorting, so the sort reorders the copy and not the nodeset's own collection.
     */
    private void updateNodeComboBox() {
        nodeComboBox.removeAllItems();
        Nodeset nodeset = getSelectedNodeset();
        if (nodeset != null) {
            List<String> nodeIds = new ArrayList<>(nodeset.getNodeIds());
            Collections.sort(nodeIds, new AlphanumStringComparator());
            nodeComboBox.addItems(nodeIds);
            nodeComboBox.setMaximumRowCount(25);
            nodeComboBox.setSelectedIndex(0);
        }
    }

    public Nodeset getSelectedNodeset() {
        return (Nodeset) nodesetComboBox.getSelectedItem();
    }

    /**
     * Returns null when either combo box has no selection.
     */
    public OrgNode getSelectedNode() {
        Nodeset nodeset = getSelectedNodeset();
        String id = nodeComboBox.getSelectedItem();
        if (nodeset != null && id != null) {
            return nodeset.getNode(id);
        } else {
            return null;
        }
    }

    /**
     * Expects a non-null node. The id is selected after the nodeset because the nodeset change
     * refills the node list, which would overwrite an id chosen earlier.
     */
    public void setSelectedNode(OrgNode node) {
        // this triggers an action event
        nodesetComboBox.setSelectedItem(node.getContainer());

        nodeComboBox.setSelectedItem(node.getId());
    }


    public void populate(MetaMatrix mm) {
        populate(mm.getNodesets());
    }

    /**
     * Sorts a copy, so the caller's list is left unchanged, and leaves out nodesets with no nodes.
     * The listener is detached while the items change and attached again before the explicit
     * refresh, so the node list is rebuilt once.
     */
    public void populate(List<Nodeset> nodesets) {
        nodesetComboBox.removeActionListener(nodesetActionListener);

        List<Nodeset> nodesetList = new ArrayList<>(nodesets);
        Collections.sort(nodesetList);

        nodesetComboBox.removeAllItems();
        for (Nodeset nodeset : nodesetList) {
            // skip nodesets that have no nodes
            if (nodeset.getSize() > 0) {
                nodesetComboBox.addItem(nodeset);
            }
        }
        if (nodesetComboBox.getItemCount() > 0) {
            nodesetComboBox.setSelectedIndex(0);
        }
        nodesetComboBox.addActionListener(nodesetActionListener);

        updateNodeComboBox();
    }
}
