/*
 * Collects the settings for merging nodes: the merged node's ID and optional title, how link
 * values are combined, and whether the old names are kept as aliases. setVisible(list) refills the
 * ID and title combo boxes in parallel, so item i of each comes from the same node. An action
 * listener keeps the title in step with the chosen ID. The caller reads the result through the
 * getters after the dialog closes.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Dialog box for merging nodes.
 */
public class MergedNodesDialog extends OkayCancelDialog {
    private JComboBox idControl;
    private JComboBox titleControl;
    private JComboBox edgeCombineMethodControl;
    private JCheckBox createMergedNodeAliasControl;
    /**
     * When false, the title row is left out of the layout, but titleControl is still filled and
     * kept in step.
     */
    private boolean showNodeTitle;


    public MergedNodesDialog(Component centerOnComponent, boolean showNodeTitle) {
        super(null, true);

        this.showNodeTitle = showNodeTitle;
        setTitle("Merge Nodes");

        createControls();
        layoutControls();

        setLocationRelativeTo(centerOnComponent);
        pack();
    }

    /**
     * Each node's title is added before its ID. When the first ID is added, the model selects it
     * and the ID listener runs, so the title at index 0 must already exist for it to select.
     */
    public void setVisible( List<OrgNode> list) {
        // Refill the choices from the given nodes
        idControl.removeAllItems();
        titleControl.removeAllItems();
        for(OrgNode node : list)
        {
            ((DefaultComboBoxModel)titleControl.getModel()).addElement(node.getTitle());
            ((DefaultComboBoxModel)idControl.getModel()).addElement(node.getId());
        }

        setLocationRelativeTo(getParent());
        super.setVisible(true);
    }

    private void createControls() {
        idControl = new JComboBox();
        idControl.setEditable(true);
        // When ID changes, set Title.
        idControl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Selects the title at the same index as the selected ID; a typed ID that is not
                // in the list is copied into the editable title combo.
                int index = idControl.getSelectedIndex();
                if (index >= 0 && index < titleControl.getItemCount()) {
                    titleControl.setSelectedIndex(index);
                } else {
                    titleControl.setSelectedItem(idControl.getSelectedItem());
                }
            }
        });
        titleControl = new JComboBox();
        titleControl.setEditable(true);

        // Sum is preselected as the default way to combine link values.
        edgeCombineMethodControl = new JComboBox(Measures.CombineEdgeMethod.values());
        edgeCombineMethodControl.setSelectedItem(Measures.CombineEdgeMethod.Sum);

        createMergedNodeAliasControl = new JCheckBox("Store node names as an alias in the merged node", true);
    }

    private void layoutControls() {
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

        panel.alignLeft("Name of the merged node:");
        panel.strut(3);
        panel.alignLeft(idControl);
        panel.strut(10);
        if(showNodeTitle){
            panel.alignLeft("Title of the merged node:");
            panel.strut(3);
            panel.alignLeft(titleControl);
            panel.strut(10);
        }

        panel.strut(10);
        panel.alignLeft(new LabeledComponent("Combine link values method:", edgeCombineMethodControl));
        panel.strut(3);
        panel.alignLeft(createMergedNodeAliasControl);
        panel.strut(10);
        setNorthComponent(panel);
    }


    /**
     * Both combo boxes are editable, so the result may be text typed by the user instead of a
     * listed value.
     */
    public String getNodeId() {
        return idControl.getSelectedItem().toString();
    }

    public String getNodeTitle() {
        return titleControl.getSelectedItem().toString();
    }
    public Measures.CombineEdgeMethod getCombineEdgeMethod() {
        return (Measures.CombineEdgeMethod)edgeCombineMethodControl.getSelectedItem();
    }

    public boolean isCreateMergedNodeAliases() {
        return createMergedNodeAliasControl.isSelected();
    }


}
