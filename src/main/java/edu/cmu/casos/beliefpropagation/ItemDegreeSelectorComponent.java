/*
 * Shows one row per OrgNode, each with the node's title and two combo boxes, and lets callers set
 * and read the selected index of either box in each row. The panel stays empty until initialize
 * runs. initialize sorts the given nodes, builds a NodeSettingsControl for each one, keeps them in
 * comboBoxList, and adds a scroll pane and, when requested, a button box. Every later lookup or
 * update walks comboBoxList and matches rows by row or node equality, or by title ignoring case. A
 * type argument of 0 means the susceptible box; any other value means the influential box.
 */
package edu.cmu.casos.beliefpropagation;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.AbstractBorder;

/**
 * This is the basic item list with degree selection.
 */
@SuppressWarnings("serial")
public class ItemDegreeSelectorComponent extends JPanel {

    private final static int NONE = 0;
    private final boolean showButtons;

    /**
     * Build options for initialize. initialize creates a fresh instance on each call, so it always
     * uses the defaults declared here.
     */
    public static class Parameters {

        public int defaultSelectionValue = NONE;
        public boolean useScrollPane = true;
        public boolean sortItems = true;
    }

    /**
     * One row: a three-cell grid holding the node title, the susceptible combo box and the
     * influential combo box, in that order.
     */
    public class NodeSettingsControl extends JPanel {

        JComboBox susceptibleCombobox;
        JComboBox influentialCombobox;
        public String label;
        public OrgNode node;
        public double susceptibleLevel;
        public double influentialLevel;

        /**
         * Each default index must lie within its item array or be -1 for no selection. Otherwise
         * JComboBox.setSelectedIndex throws IllegalArgumentException, which stops initialize
         * partway through the rows.
         */
        public NodeSettingsControl(OrgNode n,
                String[] susceptibleItems, int susceptibleDefault,
                String[] influentialItems, int influentialDefault) {
            setLayout(new GridLayout(1, 3));
            Box a = new Box(BoxLayout.LINE_AXIS);
            Box b = new Box(BoxLayout.LINE_AXIS);
            Box c = new Box(BoxLayout.LINE_AXIS);
            this.add(a);
            this.add(b);
            this.add(c);

            label = n.getTitle();
            a.add(new JLabel(n.getTitle()));
            node = n;

            susceptibleCombobox = new JComboBox(susceptibleItems);
            susceptibleCombobox.setSelectedIndex(susceptibleDefault);
            b.add(susceptibleCombobox);

            influentialCombobox = new JComboBox(influentialItems);
            influentialCombobox.setSelectedIndex(influentialDefault);
            c.add(influentialCombobox);

            susceptibleLevel = susceptibleItems.length;
            influentialLevel = influentialItems.length;

        }

        /**
         * Type 0 targets the susceptible box and every other type targets the influential one.
         * value follows the same index rules as the constructor defaults.
         */
        public void setSelection(int type, int value) {
            if (type == 0) {
                susceptibleCombobox.setSelectedIndex(value);
            } else {
                influentialCombobox.setSelectedIndex(value);
            }
        }

        /**
         * Returns the selected index of the chosen box, or -1 when that box has no selection.
         */
        public int getSelection(int type) {

            if (type == 0) {
                return this.susceptibleCombobox.getSelectedIndex();
            } else {
                return this.influentialCombobox.getSelectedIndex();
            }

        }

        public String getText() {
            return label;
        }

        public OrgNode getNode() {
            return this.node;
        }
    }
    /**
     * Rows in the order they were built, which is the sorted node order. Each initialize call
     * rebuilds this list.
     */
    private final List<NodeSettingsControl> comboBoxList = new ArrayList<NodeSettingsControl>();
    /**
     * Stays null until initialize has built a scroll pane; setBorder checks for that.
     */
    private JScrollPane scrollPane;
    private final String direction;
    private final JButton selectAllButton;
    private final JButton clearAllButton;

    /**
     * No buttons and an empty direction, which gives the top-to-bottom layout.
     */
    public ItemDegreeSelectorComponent() {
        this(false, "");
    }

    public ItemDegreeSelectorComponent(String myDirection) {

        this(true, myDirection);

    }

    /**
     * The direction is compared by reference. Only the BorderLayout.EAST constant itself makes the
     * panel lay out left to right; any other value stacks it top to bottom.
     */
    private ItemDegreeSelectorComponent(boolean showButton, String myDirection) {

        this.setOpaque(false);
        if (myDirection == BorderLayout.EAST) {
            this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        } else {
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        }
        this.showButtons = showButton;
        this.direction = myDirection;
        selectAllButton = new JButton("Select All");
        clearAllButton = new JButton("Un-Select All");

    }

    /**
     * Adds a spacer and a box holding the two buttons. initialize calls this after adding the
     * rows, so the buttons come last.
     */
    private void createButtons() {
        selectAllButton.setMaximumSize(new Dimension(80, 25));
        selectAllButton.setMinimumSize(new Dimension(80, 25));
        selectAllButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            }
        });
        clearAllButton.setMaximumSize(new Dimension(80, 25));
        clearAllButton.setMinimumSize(new Dimension(80, 25));
        clearAllButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            }
        });
        int orient;
        // An EAST panel runs horizontally, so its buttons stack vertically beside the list.
        // Otherwise the panel is vertical and the buttons sit in a row beneath the list.
        if (direction == BorderLayout.EAST) {
            orient = BoxLayout.Y_AXIS;
        } else {
            orient = BoxLayout.X_AXIS;
        }
        Box buttonBox = new Box(orient);
        buttonBox.add(selectAllButton);
        buttonBox.add(Box.createRigidArea(new Dimension(10, 10)));
        buttonBox.add(clearAllButton);
        WindowUtils.alignCenter(buttonBox);
        add(Box.createRigidArea(new Dimension(3, 3)));
        add(buttonBox);

    }

    /**
     * Builds a JPanel with a list of items whose degrees can be selected by
     * using combo boxes, optionally in a scrolling pane and with buttons
     */
    public void initialize(List<OrgNode> nodeList, String[] susceptibleOptions, int defaultS, String[] influentialOptions, int defaultI) {

        // A new Parameters with its declared defaults, so the scroll-pane and sorting branches
        // below are taken on every call.
        Parameters parameters = new Parameters();

        // Clears the rows, scroll pane and buttons left by any earlier call, so initialize can be
        // repeated to rebuild the panel.
        removeAll();
        Box checkBoxBox = new Box(BoxLayout.Y_AXIS);



        if (parameters.sortItems) {
            // Sorts the caller's list in place by OrgNode's natural order. That order also becomes
            // the row order.
            Collections.sort(nodeList);
        }
        //
        // Build combo box controls
        //

        comboBoxList.clear();

        for (int i = 0; i < nodeList.size(); i++) {
            OrgNode item = nodeList.get(i);
            NodeSettingsControl comboc = new NodeSettingsControl(item, susceptibleOptions, defaultS, influentialOptions, defaultI);
            comboc.setOpaque(false);
            checkBoxBox.add(comboc);
            comboBoxList.add(comboc);
        }


        checkBoxBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);


        //
        // Add to scrolling pane
        //
        if (parameters.useScrollPane) {
            scrollPane = new JScrollPane(checkBoxBox);
            WindowUtils.alignCenter(scrollPane);
            add(scrollPane);
        } else {
            add(checkBoxBox);
        }
        if (showButtons) {
            createButtons();
        }

    }

    /**
     * Takes an AbstractBorder, so it overloads rather than overrides JComponent.setBorder(Border).
     * Only calls whose argument is typed AbstractBorder also set the scroll pane's border, and
     * before initialize only the panel's own border changes.
     */
    public void setBorder(AbstractBorder ab) {
        if (scrollPane != null) {
            scrollPane.setBorder(ab);
        }
        super.setBorder(ab);

    }
    
    /**
     * Sets the same index in the chosen box of every row. For example, type 1 with selection 0
     * moves every influential box to its first option.
     */
    public void setAllSelected(int type, int selection) {
        for (NodeSettingsControl checkBox : comboBoxList) {

            checkBox.setSelection(type, selection);

        }
    }

    /**
     * Enables or disables the row panels and their combo boxes.
     */
    public void setEnabled(boolean enabled) {
        // Affects only the rows built so far. Rows created by a later initialize start enabled
        // again.
        for (NodeSettingsControl checkBox : comboBoxList) {

            checkBox.setEnabled(enabled);
            checkBox.susceptibleCombobox.setEnabled(enabled);
            checkBox.influentialCombobox.setEnabled(enabled);

        }
    }

    /**
     * A row matches if equals() holds against the row itself or against its OrgNode.
     */
    public void setSelectedDataItem(Object dataObject, int type, int selection) {
        for (NodeSettingsControl checkBox : comboBoxList) {
            // Updates every matching row, not just the first.
            if (checkBox.equals(dataObject) || checkBox.getNode().equals(dataObject)) {
                checkBox.setSelection(type, selection);
            }
        }

    }
  

    /**
     * Compares titles ignoring case and updates every row with that title.
     */
    public void setSelected(String checkboxTextValue, int type, int selection) {
        for (NodeSettingsControl checkBox : comboBoxList) {
            if (checkBox.getText().equalsIgnoreCase(checkboxTextValue)) {
                checkBox.setSelection(type, selection);
            }
        }
    }

    /**
     * Returns the chosen box's index in the first matching row, or -1 when no row matches. That -1
     * is the same value a matching row returns when nothing is selected.
     */
    public int isSelectedDataItem(int type, Object dataObject) {

        for (NodeSettingsControl checkBox : comboBoxList) {
            if (checkBox.equals(dataObject) || checkBox.getNode().equals(dataObject)) {
                return checkBox.getSelection(type);
            }
        }
        return -1; // error, shouldn't get here. Need exceptions

    }

    /**
     * Same as isSelectedDataItem, but rows are matched by title ignoring case; the first matching
     * title wins.
     */
    public int isSelected(int type, String checkboxTextValue) {
        for (NodeSettingsControl checkBox : comboBoxList) {
            if (checkBox.getText().equalsIgnoreCase(checkboxTextValue)) {
                return checkBox.getSelection(type);
            }
        }
        return -1; // error, shouldn't get here. Need exceptions
    }

    /**
     * Collects the titles of rows whose chosen box shows index selection, in row order. For
     * example, type 0 and selection 2 lists every node whose susceptible box is on its third
     * option.
     */
    public List<String> getSelectedItems(int type, int selection) {
        List<String> selectedItems = new ArrayList<String>();
        for (NodeSettingsControl checkBox : comboBoxList) {
            if (checkBox.getSelection(type) == selection) {
                selectedItems.add(checkBox.getText());
            }
        }
        return selectedItems;
    }

    /**
     * Returns the internal list itself, so changes made by the caller change what the other
     * methods walk.
     */
    public List<NodeSettingsControl> getNodeSettingsControlList() {
        return comboBoxList;
    }

    // Support for ActionListener
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    // Pass along an ActionEvent to all registered ActionListeners.
    public void actionPerformed(AWTEvent event) {
        // Builds one event with this panel as its source, the incoming event's id and the command
        // "selection", and hands it to each ActionListener.
        ActionEvent actionEvent
                = new ActionEvent(this, event.getID(), "selection", 0, 0);

        // Get a list of ActionListeners and send them events
        Object[] listeners = listenerList.getListenerList();

        // The listener array holds class and listener pairs. Stepping back by two from the end
        // visits the listeners newest first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {

            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
            }
        }
    }

    /**
     * Attached only to the rows that exist now. Rows rebuilt by a later initialize do not carry
     * the listener.
     */
    public void addItemMouseListener(MouseListener listener) {
        for (NodeSettingsControl checkBox : comboBoxList) {
            checkBox.addMouseListener(listener);
        }
    }

    /**
     * Unlike the other lookups, this compares only against the row itself, not its node. Returns
     * null when no row matches.
     */
    public NodeSettingsControl getCheckBox(Object dataItem) {
        for (NodeSettingsControl checkBox : comboBoxList) {
            if (checkBox.equals(dataItem)) {
                return (checkBox);
            }
        }
        return null;
    }
}
