/*
 * Shows a list of OrgNodes as rows, each with the node's title and two combo boxes, and lets
 * callers set and read each row's selected indices. initialize rebuilds the whole panel: it clears
 * old content, sorts the given list, makes one NodeSettingsControl per node, wraps the rows in a
 * scroll pane and, for the one-argument constructor, adds a button strip. Every accessor walks
 * comboBoxList, so before the first initialize lookups return -1, null or an empty list and
 * setters do nothing. A level argument of 0 addresses each row's first combo box and any other
 * value its second. Listeners added through addActionListener are kept in the inherited
 * listenerList and called by actionPerformed.
 */
package edu.cmu.casos.beliefpropagation;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.AWTEvent;
import java.awt.Component;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.AbstractBorder;

public class ItemDegreeSelectorComponent extends JPanel {
    /**
     * Rows in display order; refilled on each initialize and handed out live by
     * getNodeSettingsControlList.
     */
    private final List<NodeSettingsControl> comboBoxList = new ArrayList<NodeSettingsControl>();
    /**
     * Set only when initialize builds a scroll pane and null until then, which setBorder checks.
     */
    private JScrollPane scrollPane;
    /**
     * "East" lays the rows out left to right and stacks the buttons top to bottom; any other
     * value, including "", gives the opposite axes.
     */
    private final String direction;
    private final boolean showButtons;
    private final JButton selectAllButton;
    private final JButton clearAllButton;

    /**
     * No buttons and the vertical layout, since "" never equals "East".
     */
    public ItemDegreeSelectorComponent() {
        this(false, "");
    }

    /**
     * Always shows the button strip; direction picks the axes as described for the field.
     */
    public ItemDegreeSelectorComponent(String direction) {
        this(true, direction);
    }


    private ItemDegreeSelectorComponent(boolean useButtons, String direction) {
        super();
        setOpaque(false);
        // BoxLayout must be built with the container it lays out, so it takes this panel as its
        // target.
        if ("East".equals(direction))
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        else
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.showButtons = useButtons;
        this.direction = direction;
        selectAllButton = new JButton("Select All");
        clearAllButton = new JButton("Un-Select All");
    }

    /**
     * Setting both minimum and maximum to 80x25 keeps BoxLayout from stretching or shrinking the
     * buttons. The button box runs across the panel's main axis, so with "East" the rows go
     * sideways and the two buttons stack. initialize calls this after adding the rows, so the
     * strip follows them after a 3-pixel gap.
     */
    private void createButtons() {
        selectAllButton.setMaximumSize(new Dimension(80, 25));
        selectAllButton.setMinimumSize(new Dimension(80, 25));
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
            }
        });

        clearAllButton.setMaximumSize(new Dimension(80, 25));
        clearAllButton.setMinimumSize(new Dimension(80, 25));
        clearAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
            }
        });

        Box buttonBox;

        if ("East".equals(direction))
            buttonBox = new Box(BoxLayout.Y_AXIS);
        else
            buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(selectAllButton);
        buttonBox.add(Box.createRigidArea(new Dimension(10, 10)));
        buttonBox.add(clearAllButton);
        WindowUtils.alignCenter(buttonBox);


        add(Box.createRigidArea(new Dimension(3, 3)));
        add(buttonBox);

    }

    public void initialize(List<OrgNode> items, String[] firstList, int socticOpinionLevel,
                           String[] secondList, int ideologyNodeLevel) {
        Parameters params = new Parameters();
        // Dropping earlier children first lets initialize be called again to replace the rows
        // instead of adding to them.
        removeAll();
        // If you modify any of the code below, beware of Swing threading
        // issues.

        // In short, if any user interaction happens (e.g., handling events)
        // that is in the middle of clearing out a control, Swing may throw
        // an exception.
        Box box = new Box(BoxLayout.Y_AXIS);
        // Collections.sort reorders the caller's list in place by OrgNode's natural order, so the
        // caller sees the new order and the rows follow it. A fresh Parameters has sortItems and
        // useScrollPane true, so both of these branches take their true side.
        if (params.sortItems)
            Collections.sort(items);
        // Cleared together with removeAll so the list holds exactly the rows now on screen.
        comboBoxList.clear();
        for (int i = 0; i < items.size(); i++) {
            OrgNode item = items.get(i);
            // The two level arguments become every row's starting selected indices; JComboBox
            // throws IllegalArgumentException for an index below -1 or not less than its list
            // length, e.g. level 3 with a three-entry list.
            NodeSettingsControl comboBoxItem = new NodeSettingsControl(item, firstList, socticOpinionLevel, secondList, ideologyNodeLevel);
            comboBoxItem.setOpaque(false);
            box.add(comboBoxItem);
            comboBoxList.add(comboBoxItem);
        }

        box.setAlignmentX(Component.LEFT_ALIGNMENT);
        if (params.useScrollPane) {
            scrollPane = new JScrollPane(box);
            WindowUtils.alignCenter(scrollPane);
            add(scrollPane);
        } else {
            add(box);
        }


        if (showButtons)
            createButtons();

    }

    /**
     * With a scroll pane the same border goes on it and on the panel; before initialize only the
     * panel gets it. This is an overload taking AbstractBorder, so a call whose argument is typed
     * as plain Border goes to JComponent.setBorder instead.
     */
    public void setBorder(AbstractBorder border) {
        if (scrollPane != null)
            scrollPane.setBorder(border);
        super.setBorder(border);
    }

    /**
     * Options read by initialize; each call builds a new instance, so only these field defaults
     * take effect.
     */
    public static class Parameters {
        public int defaultSelectionValue = 0;
        public boolean useScrollPane = true;
        public boolean sortItems = true;
    }

    /**
     * Sets the same index at the given level on every row, e.g. level 1 and selected 0 picks the
     * first entry of every second combo box.
     */
    public void setAllSelected(int level, int selected) {
        for (NodeSettingsControl comboBox : comboBoxList)
            comboBox.setSelection(level, selected);
    }

    /**
     * Only the rows and both their combo boxes change; super.setEnabled is not called, so the
     * outer panel's own enabled flag stays as it was.
     */
    public void setEnabled(boolean b) {
        for (NodeSettingsControl comboBox : comboBoxList) {
            comboBox.setEnabled(b);
            comboBox.susceptibleCombobox.setEnabled(b);
            comboBox.influentialCombobox.setEnabled(b);
        }
    }

    /**
     * Matches by equals against the row panel itself or against its OrgNode.
     */
    public void setSelectedDataItem(Object item, int index, int select) {
        // Every matching row is updated, not only the first.
        for (NodeSettingsControl checkBox : comboBoxList)
            if (checkBox.equals(item) || checkBox.getNode().equals(item))
                checkBox.setSelection(index, select);
    }

    /**
     * Titles are compared ignoring case, so "alpha" and "Alpha" hit the same rows; every match is
     * set.
     */
    public void setSelected(String text, int index, int select) {
        for (NodeSettingsControl checkBox : comboBoxList)
            if (checkBox.getText().equalsIgnoreCase(text))
                checkBox.setSelection(index, select);
    }

    /**
     * Returns the selected index of the first row matching by row or by node, or -1 when none
     * match; a matching row whose combo box has no selection also gives -1, so the two cases look
     * alike.
     */
    public int isSelectedDataItem(int index, Object item) {
        for (NodeSettingsControl checkBox : comboBoxList)
            if (checkBox.equals(item) || checkBox.getNode().equals(item))
                return checkBox.getSelection(index);
        return -1;
    }

    /**
     * Same as isSelectedDataItem but matches titles ignoring case; the first match wins.
     */
    public int isSelected(int index, String text) {
        for (NodeSettingsControl checkBox : comboBoxList)
            if (checkBox.getText().equalsIgnoreCase(text))
                return checkBox.getSelection(index);
        return -1;
    }

    /**
     * Collects titles, in row order, of rows whose combo box at that level shows the given index;
     * e.g. index 0 and selection 2 lists each row whose first combo box has its third entry
     * selected. Empty when none match.
     */
    public List<String> getSelectedItems(int index, int selection) {
        List<String> selectedForcehItems = new ArrayList<String>();
        for (NodeSettingsControl checkBox : comboBoxList)
            if (checkBox.getSelection(index) == selection)
                selectedForcehItems.add(checkBox.getText());
        return selectedForcehItems;
    }

    /**
     * The live list, so changes made through it affect later lookups until the next initialize
     * clears it.
     */
    public List<NodeSettingsControl> getNodeSettingsControlList() {
        return comboBoxList;
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    /**
     * Rebroadcasts as an ActionEvent with this panel as source, the incoming event's id and
     * command "selection". listenerList stores class/listener pairs, so the loop steps by two from
     * the end and calls listeners in reverse order of registration.
     */
    public void actionPerformed(AWTEvent awtEvent) {
        ActionEvent event = new ActionEvent(this, awtEvent.getID(), "selection");
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(event);
            }
        }
    }

    /**
     * Only rows that exist now get the listener; rows built by a later initialize do not.
     */
    public void addItemMouseListener(MouseListener l) {
        for (NodeSettingsControl comboBox : comboBoxList)
            comboBox.addMouseListener(l);
    }

    /**
     * Matches only the row panel itself, so an OrgNode argument gives null.
     */
    public NodeSettingsControl getCheckBox(Object node) {
        for (NodeSettingsControl comboBox : comboBoxList)
            if (comboBox.equals(node))
                return comboBox;
        return null;
    }

    /**
     * One row: a one-by-three GridLayout of equal cells holding the title label, the first combo
     * box and the second. As a non-static inner class, each row belongs to an outer panel
     * instance.
     */
    public class NodeSettingsControl extends JPanel {

        JComboBox susceptibleCombobox;
        JComboBox influentialCombobox;
        public String label;
        public OrgNode node;
        /**
         * These hold the lengths of the two option arrays as doubles, set once in the constructor,
         * not a selection.
         */
        public double susceptibleLevel;
        public double influentialLevel;


        public NodeSettingsControl(OrgNode treeNode, String[] firstList, int socticOpinionLevel, String[] secondList, int ideologyNodeLevel) {
            super();
            setLayout(new GridLayout(1, 3));


            Box leftBox = new Box(BoxLayout.LINE_AXIS);
            Box midBox = new Box(BoxLayout.LINE_AXIS);
            Box rightBox = new Box(BoxLayout.LINE_AXIS);

            add(leftBox);
            add(midBox);
            add(rightBox);

            this.label = treeNode.getTitle();
            leftBox.add(new JLabel(treeNode.getTitle()));

            this.node = treeNode;
            susceptibleCombobox = new JComboBox(firstList);
            susceptibleCombobox.setSelectedIndex(socticOpinionLevel);
            midBox.add(susceptibleCombobox);


            influentialCombobox = new JComboBox(secondList);
            influentialCombobox.setSelectedIndex(ideologyNodeLevel);
            rightBox.add(influentialCombobox);


            this.susceptibleLevel = firstList.length;
            this.influentialLevel = secondList.length;

        }


        // level 0 selects the susceptible combo box, any other level the influential one
        public void setSelection(int level, int selected) {
            if (level == 0)
                this.susceptibleCombobox.setSelectedIndex(selected);
            else
                this.influentialCombobox.setSelectedIndex(selected);
        }

        /**
         * Uses the same level rule as setSelection; returns -1 when the chosen combo box has no
         * selection.
         */
        public int getSelection(int level) {
            if (level == 0)
                return this.susceptibleCombobox.getSelectedIndex();
            else
                return this.influentialCombobox.getSelectedIndex();

        }

        public String getText() {
            return this.label;
        }

        public OrgNode getNode() {
            return this.node;
        }
    }
}
