/*
 * Collects the settings for merging several nodes into one: an ID and a title, each picked from
 * the merged nodes or typed, the method for combining duplicate link weights, and whether to
 * record the old IDs as aliases. The caller reads the choices back through the getters after the
 * dialog closes. Choosing an ID from the list moves the title box to the same node's title.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class MergedNodesDialog extends OkayCancelDialog {
        /**
         * Nodes whose titles and IDs fill the two combo boxes, in list order.
         */
        private List<OrgNode> nodesToMerge;

    private JComboBox idControl;
    private JComboBox titleControl;
    private JComboBox edgeCombineMethodControl;
    private JCheckBox createMergedNodeAliasControl;

    public MergedNodesDialog(final List<OrgNode> nodesToMerge) {
        super(null, true);
        setTitle("Merge Nodes");

        this.nodesToMerge = nodesToMerge;

        createControls();
        layoutControls();

        setSize(new Dimension(300, 250));
    }

    private void createControls() {
        idControl = new JComboBox();
        idControl.setEditable(true);
        // Keeps the title in step with the ID: the n-th ID selects the n-th title because both
        // models are filled from the same list in the same order. A typed ID has index -1, so it
        // is copied into the title box as text.
        idControl.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final int index = idControl.getSelectedIndex();
                if (index >= 0 && index < titleControl.getItemCount()) {
                    titleControl.setSelectedIndex(index);
                } else {
                    titleControl.setSelectedItem(idControl.getSelectedItem());
                }
            }
        });

        titleControl = new JComboBox();
        titleControl.setEditable(true);

        // Every combine method is offered, with Sum preselected.
        edgeCombineMethodControl = new JComboBox(Measures.CombineEdgeMethod.values());
        edgeCombineMethodControl.setSelectedItem(Measures.CombineEdgeMethod.Sum);

        createMergedNodeAliasControl = new JCheckBox("Record node ids as an alias in the merged node?", true);

        // Titles are added before IDs. When the first ID enters the empty model it becomes the
        // selection, and if that fires the listener above, title index 0 already exists.
        for (final OrgNode node : nodesToMerge) {
            ((DefaultComboBoxModel) titleControl.getModel()).addElement(node.getTitle());
            ((DefaultComboBoxModel) idControl.getModel()).addElement(node.getId());
        }
    }

    private void layoutControls() {
        final Box vbox = Box.createVerticalBox();

        vbox.add(WindowUtils.alignLeft("<html>Select a node ID and title for the merged node."));
        vbox.add(Box.createVerticalStrut(5));
        vbox.add(WindowUtils.alignLeft("ID:"));
        vbox.add(WindowUtils.alignLeft(idControl));
        vbox.add(Box.createVerticalStrut(5));
        vbox.add(WindowUtils.alignLeft("Title:"));
        vbox.add(WindowUtils.alignLeft(titleControl));
        vbox.add(Box.createVerticalStrut(5));
        vbox.add(WindowUtils.alignLeft("Select how to combine duplicate link weights:"));
        vbox.add(WindowUtils.alignLeft(edgeCombineMethodControl));
        vbox.add(Box.createVerticalStrut(5));
        vbox.add(WindowUtils.alignLeft(createMergedNodeAliasControl));
        vbox.add(Box.createVerticalStrut(10));

        setNorthComponent(vbox);
    }

    /**
     * The combo box is editable, so this returns either a listed ID or whatever text was typed.
     */
    public String getNodeId() {
        return idControl.getSelectedItem().toString();
    }

    /**
     * Like getNodeId, this may be a typed title rather than one from the list.
     */
    public String getNodeTitle() {
        return titleControl.getSelectedItem().toString();
    }

    public Measures.CombineEdgeMethod getCombineEdgeMethod() {
        return (Measures.CombineEdgeMethod) edgeCombineMethodControl.getSelectedItem();
    }

    public boolean isCreateMergedNodeAliases() {
        return createMergedNodeAliasControl.isSelected();
    }
}
