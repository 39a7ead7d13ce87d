/*
 * Radio-button group offering three ways to find the node that a file row applies to: a node ID
 * read from a chosen column, a node attribute compared with a chosen column, or the row order.
 * Radio-button actions and combo-box item changes are re-sent as ChangeEvents to listeners kept in
 * the panel's inherited listenerList. Combo listeners are detached while the column lists are
 * refilled, so refilling fires no changes. Getters turn the current selection into a
 * NodeMatchMethod and column indices. Two layouts show either every option or only the node-ID
 * column.
 */
package edu.cmu.casos.ora.gui.dataimport.attributes;

import edu.cmu.casos.dataimport.attributes.NodeMatchMethod;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A component used to collect information about how to match nodes for a set of attributes: by ID, by row order,
 * by attribute.
 */
public class NodeMatchMethodComponent extends WindowUtils.VerticalBoxPanel {
    private ButtonNodeColumnSelector nodeIdControl = new ButtonNodeColumnSelector("Match Node ID with file column");
    private NodePropertyControl nodePropertyControl = new NodePropertyControl();
    private JRadioButton rowOrderSelector = new JRadioButton("Nodes are in the same order as the file");
    /**
     * Watches the two column combo boxes, while actionListener watches the three radio buttons;
     * both only forward to fireChange().
     */
    private final ItemListener itemListener;
    private final ActionListener actionListener;

    public NodeMatchMethodComponent() {
        nodeIdControl.layoutControls();
        nodePropertyControl.layoutControls();

        ButtonGroup bg = new ButtonGroup();
        bg.add(nodeIdControl.button);
        bg.add(nodePropertyControl.button);
        bg.add(rowOrderSelector);
        // Node-ID matching starts selected. The ButtonGroup keeps at most one of the three buttons
        // selected.
        nodeIdControl.button.setSelected(true);

        itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                fireChange();
            }
        };
        actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireChange();
            }
        };
        addItemListeners();
        nodeIdControl.button.addActionListener(actionListener);
        nodePropertyControl.button.addActionListener(actionListener);
        rowOrderSelector.addActionListener(actionListener);

        // The component starts in the full three-option layout.
        layoutControlsAsMatchExisting();
    }

    private void addItemListeners() {
        nodeIdControl.headerCombobox.addItemListener(itemListener);
        nodePropertyControl.headerCombobox.addItemListener(itemListener);
    }

    private void removeItemListeners() {
        nodeIdControl.headerCombobox.removeItemListener(itemListener);
        nodePropertyControl.headerCombobox.removeItemListener(itemListener);
    }

    public void addChangeListener(ChangeListener l) {
        // Listeners are stored in the Swing EventListenerList inherited by the panel, keyed by
        // ChangeListener.class.
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    private void fireChange() {
        ChangeEvent e = new ChangeEvent(this);
        // getListeners returns an array copy, so a listener may remove itself while events are
        // being sent.
        for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
            l.stateChanged(e);
        }
    }

    public void populate(HeaderListModel headerListModel) {
        // Refilling the combo boxes changes their selection, which would otherwise send change
        // events before both lists are complete.
        removeItemListeners();
        nodeIdControl.populate(headerListModel);
        nodePropertyControl.populate(headerListModel);
        addItemListeners();
    }

    public void populate(Collection<String> ontologyList) {
        nodePropertyControl.populate(ontologyList);
    }

    public NodeMatchMethod getNodeMatchMethod() {
        if (nodeIdControl.isSelected()) {
            return NodeMatchMethod.NODE_ID;
        } else if (nodePropertyControl.isSelected()) {
            return NodeMatchMethod.NODE_PROPERTY;
        } else if (rowOrderSelector.isSelected()) {
            return NodeMatchMethod.NODE_INDEX;
        }
        // Reached only if no button in the group is selected.
        return null;
    }

    /**
     * Checks whether nodes are matched by node ID against a file column.
     */
    public boolean isUseColumn() {
        return getNodeMatchMethod() == NodeMatchMethod.NODE_ID;
    }

    /**
     * Returns -1 for row order and null when the selected mode's combo box is empty. For example,
     * attribute matching with the third column selected returns that header's ordinal.
     */
    public Integer getColumnIndexToMatch() {
        if (nodeIdControl.isSelected()) {
            return getNodeIdColumnIndex();
        } else if (nodePropertyControl.isSelected()) {
            return nodePropertyControl.getSelectedHeaderIndex();
        }
        return -1;
    }

    /**
     * Index of the column chosen for node IDs, or null if node ID matching is not selected.
     */
    public Integer getNodeIdColumnIndex() {
        return nodeIdControl.isSelected() ? this.nodeIdControl.getSelectedHeaderIndex() : null;

    }

    public String getNodePropertyId() {
        return nodePropertyControl.getPropertyId();
    }

    public Integer getNodePropertyColumnIndex() {
        // null unless attribute matching is selected, matching getNodeIdColumnIndex for node-ID
        // matching.
        return nodePropertyControl.isSelected() ? nodePropertyControl.getSelectedHeaderIndex() : null;
    }

    public boolean getUseRowOrder() {
        return rowOrderSelector.isSelected();
    }

    public void layoutControlsAsMatchExisting() {
        removeAll();

        // The text and visibility are restored because layoutControlsAsCreateNew hides the button.
        nodeIdControl.setButtonText("Match Node ID with file column");
        nodeIdControl.button.setVisible(true);

        alignLeft(nodeIdControl);
        strut(5);
        alignLeft(nodePropertyControl);
        strut(5);
        alignLeft(rowOrderSelector);
    }

    public void layoutControlsAsCreateNew() {
        removeAll();

        // Only the node ID column is shown, so node ID matching is selected before its button is
        // hidden.
        nodeIdControl.button.setSelected(true);
        nodeIdControl.button.setVisible(false);
        // wrapLeft keeps the lone node-ID control pinned to the left edge.
        alignLeft(WindowUtils.wrapLeft(nodeIdControl));
    }

    static class NodeColumnComboBox extends JComboBox<Header> {
        public Header getSelectedHeader() {
            return (Header) getSelectedItem();
        }

        public Integer getSelectedHeaderIndex() {
            // The column index is the header's ordinal. The result is null when nothing is
            // selected, for example when the header list is empty.
            return null == getSelectedHeader() ? null : getSelectedHeader().getOrdinal();
        }

        public void populate(HeaderListModel headerListModel) {
            // populateAndSelect fills the box with the model's headers and sets a selection.
            ComboBoxUtils.populateAndSelect(this, headerListModel.getHeaderList());
        }
    }

    static class ButtonNodeColumnSelector extends WindowUtils.VerticalBoxPanel {
        JRadioButton button;
        NodeColumnComboBox headerCombobox;

        ButtonNodeColumnSelector(String labelText) {
            button = new JRadioButton(labelText);
            headerCombobox = new NodeColumnComboBox();
        }

        public void setButtonText(String text) {
            button.setText(text);
        }

        public void layoutControls() {
            // The radio button and its column combo box sit on one row.
            alignLeft(button, headerCombobox);
            ButtonTriggerEnable.Create(button, headerCombobox);
        }

        public boolean isSelected() {
            return button.isSelected();
        }

        public Header getSelectedHeader() {
            return headerCombobox.getSelectedHeader();
        }

        public Integer getSelectedHeaderIndex() {
            return headerCombobox.getSelectedHeaderIndex();
        }

        public void populate(HeaderListModel headerListModel) {
            headerCombobox.populate(headerListModel);
        }
    }

    class NodePropertyControl extends ButtonNodeColumnSelector {
        JComboBox<String> propertyCombobox = new JComboBox<String>();

        NodePropertyControl() {
            // Only the label text differs from the node-ID selector; the column combo box and
            // button come from the superclass.
            super("Match node attribute");
        }

        public String getPropertyId() {
            return propertyCombobox.getSelectedItem().toString();
        }

        public void populate(Collection<String> ontologyList) {
            ComboBoxUtils.populate(propertyCombobox, ontologyList);
            // With an empty attribute list the radio button is disabled, so attribute matching
            // cannot be chosen without an attribute name to compare.
            button.setEnabled(!ontologyList.isEmpty());
        }

        public void layoutControls() {
            // The text between the two combo boxes makes the row read as one sentence: attribute,
            // then file column.
            alignLeft(button, propertyCombobox, " with the value from file column ", headerCombobox);
            ButtonTriggerEnable.Create(button, headerCombobox, propertyCombobox);
        }
    }
}
