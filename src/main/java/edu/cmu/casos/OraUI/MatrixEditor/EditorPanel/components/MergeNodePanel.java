/*
 * Puts a filterable combo box of merge node ids and a Merge button side by side in one TableLayout
 * row. Owners seed the choices with setExistingTargetNodeIds, attach the merge action with
 * addMergeListener, and read the chosen id with getMergeNodeId when that action fires.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.Utils.controls.FilterComboBox;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/** GUI Panel for handling dialogs involving merge nodes in {@code MergeList} objects. */ 
class MergeNodePanel extends JPanel {
    final MergelistController controller;
    final FilterComboBox<String> mergeNodeIdSelector = new FilterComboBox<String>();
    final JButton mergeButton = new JButton("Merge");

    MergeNodePanel(final MergelistController controller) {
        super();
        this.controller = controller;
        // Column 0 takes all spare width for the combo box, while column 1 keeps the button at its
        // preferred size; the single row takes preferred height.
        final double f = TableLayout.FILL;
        final double s = TableLayout.PREFERRED;
        double[][] cs = {{f /*text field*/, s /*button*/}
                ,{s /*text field*/}
        };

        TableLayout layout = new TableLayout(cs);
        setLayout(layout);
        mergeNodeIdSelector.setStrict(false);
        add(mergeNodeIdSelector, "0, 0");
        add(mergeButton, "1, 0");
    }

    public void setExistingTargetNodeIds(List<String> nodeIds) {
        // Clearing first makes this a replace rather than an append, so calling it again does not
        // duplicate ids.
        mergeNodeIdSelector.removeAllItems();
        mergeNodeIdSelector.addItems(nodeIds);
    }

    public void addMergeListener(ActionListener mergeListener) {
        mergeButton.addActionListener(mergeListener);
    }

    public String getMergeNodeId() {
        // The id is handed back as is; whether it is usable is left to the controller's mergeNodes
        // checks.
        return mergeNodeIdSelector.getSelectedItem();
    }
}
