/*
 * Lets the user choose how rows of the attribute file map to nodes: by names in one chosen column,
 * or by row order matching the nodeset. The two radio buttons share a ButtonGroup, so selecting
 * either one clears the other. populate fills the column choices from a HeaderListModel. A caller
 * registers one listener that is added to both radios and the column combo, then reads isUseColumn
 * and getColumnIndex.
 */
package edu.cmu.casos.OraUI.importattributes;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;

import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

class NodeIdsComponent extends JComponent {

    private JRadioButton useNodeIdColumn;
    private JComboBox nodeIdCombobox;
    private ButtonLabeledComponent<JRadioButton, JComboBox> nodeColumnControl;
    private JRadioButton useRowOrder;

    public NodeIdsComponent() {
        useNodeIdColumn = new JRadioButton("Use this column for node names:", true);
        useNodeIdColumn.setSelected(true);
        nodeIdCombobox = new JComboBox();
        nodeColumnControl =
                new ButtonLabeledComponent(useNodeIdColumn, nodeIdCombobox);
        nodeColumnControl.setEnabled(true);
        useRowOrder = new JRadioButton("The rows are in the same order as the nodeset");

        ButtonGroup group = new ButtonGroup();
        group.add(useNodeIdColumn);
        group.add(useRowOrder);

        layoutControls();
    }

    public void addActionListener(ActionListener listener) {
        nodeIdCombobox.addActionListener(listener);
        useNodeIdColumn.addActionListener(listener);
        useRowOrder.addActionListener(listener);
    }

    /**
     * Refills the combo in header order and selects the first entry, so after a load the first
     * column is the default name column.
     */
    public void populate(HeaderListModel headerListModel) {
        nodeIdCombobox.removeAllItems();
        for (int i = 0; i < headerListModel.getHeaderList().size(); i++) {
            nodeIdCombobox.addItem(headerListModel.getHeaderList().get(i));
        }
        if (nodeIdCombobox.getItemCount() > 0) {
            nodeIdCombobox.setSelectedIndex(0);
        }
    }

    public boolean isUseColumn() {
        return useNodeIdColumn.isSelected();
    }

    /**
     * Gives the selected Header's ordinal rather than its combo position; returns -1 when row
     * order is chosen or the list is empty.
     */
    public int getColumnIndex() {
        int index = -1;
        if (isUseColumn() && nodeIdCombobox.getItemCount() > 0) {
            Header selectedHeader = (Header) nodeIdCombobox.getSelectedItem();
            index = selectedHeader.getOrdinal();
        }
        return index;
    }

    public boolean getUseRowOrder() {
        return useRowOrder.isSelected();
    }

    private void layoutControls() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        add(WindowUtils.wrapLeft(nodeColumnControl));
        add(Box.createVerticalStrut(5));
        add(WindowUtils.alignLeft(useRowOrder));
    }

}
