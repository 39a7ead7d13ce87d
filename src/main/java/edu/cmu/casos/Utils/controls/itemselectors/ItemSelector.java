/*
 * Provides the shared Swing panel that lists items as selectable rows, optionally with Select
 * All/Clear All buttons beside or below the list. Subclasses supply each row through
 * createItemComponent. initialize builds the rows, sorting the passed list in place and applying a
 * default selection if asked, then puts them in a list panel and lays out the selector. All rows
 * share one listener that passes their changes on to the selector's own SelectionListeners.
 * Queries walk the rows in order and match items by equals, so they find nothing until initialize
 * has run.
 */
package edu.cmu.casos.Utils.controls.itemselectors;

import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public abstract class ItemSelector<Item extends Comparable<Item>> extends JPanel {
    /**
     * Rows in display order; each initialize clears and refills it, and getItemComponentList hands
     * out this same list.
     */
    private final List<ItemComponent<Item>> itemComponentList = new ArrayList<ItemComponent<Item>>();
    private ButtonPanel buttonPanel;
    private JScrollPane scrollPane;
    private ListPanel listPanel;
    private ButtonPanelLocation buttonPanelLocation;

    public static enum ButtonPanelLocation { NOT_DISPLAYED, RIGHT, BOTTOM};

    /**
     * Construct an ItemSelector.
     */
    public ItemSelector() {
        // No button panel: the location becomes NOT_DISPLAYED.
        this(false, "");
    }

    /**
     * Construct an ItemSelector
     * @param selectorLocation the selector panel location (Valid "East" or "South")
     */
    public ItemSelector(String selectorLocation) {
        // Any string other than "East", compared ignoring case, puts the buttons at the bottom:
        // "east" gives RIGHT, while "South" or "West" gives BOTTOM.
        this(true, selectorLocation);
    }
    private ItemSelector(boolean showButtonPanel, String selectorLocation) {
        this.setOpaque(false);
        buttonPanelLocation = ButtonPanelLocation.NOT_DISPLAYED;
        if (showButtonPanel) {
            if (selectorLocation.equalsIgnoreCase("East")) {
                buttonPanelLocation = ButtonPanelLocation.RIGHT;
            } else {
                buttonPanelLocation = ButtonPanelLocation.BOTTOM;
            }
        }
        // Both panels are built once here and refilled by each initialize.
        buttonPanel = new ButtonPanel();
        listPanel = new ListPanel();
    }

    public ButtonPanelLocation getButtonPanelLocation() { return buttonPanelLocation; }
    /**
     * Takes effect at the next initialize, which rebuilds the button box and the layout.
     */
    public void setButtonPanelLocation(ButtonPanelLocation location) { buttonPanelLocation = location; }

    abstract public ItemComponent<Item> createItemComponent(Item item);

    public void addSelectionListener(SelectionListener<Item> listener) {
        listenerList.add(SelectionListener.class, listener);
    }

    public void removeSelectionListener(SelectionListener<Item> listener) {
        listenerList.remove(SelectionListener.class, listener);
    }

    protected void fireSelectionChangedEvent(Item item) {
        // Reverse order: the listener added last is notified first.
        SelectionListener[] listeners = listenerList.getListeners(SelectionListener.class);
        for (int i=listeners.length-1; i >= 0; i--) {
            listeners[i].selectionChanged(item);
        }
    }

    public void initialize(List<? extends Item> items) {
        // Default Parameters: all rows selected, list in a scroll pane, items sorted.
        initialize(new Parameters(), items);
    }

    public void initialize(List<? extends Item> items, boolean showCheckboxSelected) {
        Parameters parameters = new Parameters();
        parameters.defaultSelectionValue = showCheckboxSelected;
        initialize(parameters, items);
    }

    /**
     * Order matters: rows must exist before the list panel is filled, and both panels must be
     * filled before layoutControls places them.
     */
    public void initialize(Parameters parameters, List<? extends Item> items) {
        createItemComponentList(parameters, items);
        listPanel.initialize(parameters, itemComponentList);
        buttonPanel.initialize(buttonPanelLocation);
        layoutControls(parameters);
    }

    public List<Item> getItemList() {
        List<Item> selectables = new ArrayList<Item>();
        for (ItemComponent<Item> item : itemComponentList) {
            selectables.add(item.getItem());
        }
        return selectables;
    }

    public List<ItemComponent<Item>> getItemComponentList() { return itemComponentList; }

    public int getItemCount() {
        return itemComponentList.size();
    }

    protected void createItemComponentList(Parameters parameters, List<? extends Item> items) {
        itemComponentList.clear();

        if (parameters.sortItems) {
            // Sorts the caller's list in place by natural order, so it fails on a list that cannot
            // be modified; with sortItems false, rows follow the caller's order.
            Collections.sort(items);
        }

        // A single listener shared by all rows; it forwards whatever item the reporting row
        // passes.
        SelectionListener listener = new SelectionListener<Item>() {
            public void selectionChanged(Item selectable) {
                fireSelectionChangedEvent(selectable);
            }
        };

        for (Item item : items) {
            ItemComponent<Item> itemComponent = createItemComponent(item);
            // The default selection is applied before the shared listener is attached, so it
            // raises no event on the selector's listeners.
            itemComponent.setSelected(parameters.defaultSelectionValue);
            itemComponent.addSelectionListener(listener);
            itemComponentList.add(itemComponent);
        }
    }

    /**
     * Layout the controls within the item selector.  The layout is
     *		<Scroll Panel>
     *		----------------
     *		<Button Panel>
     *
     * @param parameters    layout parameters
     */
    protected void layoutControls(Parameters parameters) {
        layoutControls(parameters, this);
    }

    protected void layoutControls(Parameters parameters, JPanel panel) {
        // Clearing first lets repeated initialize calls replace the old layout instead of stacking
        // a second one.
        panel.removeAll();
        panel.setLayout(new BorderLayout());
        // RIGHT puts the buttons beside the list in a horizontal box; BOTTOM and NOT_DISPLAYED use
        // a vertical box with the buttons below.
        Box box = (buttonPanelLocation == ButtonPanelLocation.RIGHT) ? Box.createHorizontalBox() : Box.createVerticalBox();

        listPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        if (parameters.useScrollPane) {
            // Each layout creates a new scroll pane, so setScrollBorder affects only the pane
            // present when it is called.
            scrollPane = new JScrollPane(listPanel);
            WindowUtils.alignCenter(scrollPane);
            box.add(scrollPane);
        } else {
            box.add(listPanel);
        }

        // With NOT_DISPLAYED the button panel is filled but never added.
        if (buttonPanelLocation != ButtonPanelLocation.NOT_DISPLAYED) {
            box.add(buttonPanel);
        }
        panel.add(box, BorderLayout.CENTER);
    }

    public void setBorder(Border border) {
        // Applies the border to both the scroll pane and the panel itself; use setPanelBorder or
        // setScrollBorder for only one of them.
        setScrollBorder(border);
        setPanelBorder(border);
    }

    public void setPanelBorder(Border border) {
        super.setBorder(border);
    }

    public void setScrollBorder(Border border) {
        // There is no scroll pane before the first layout or when useScrollPane is false.
        if (scrollPane != null) {
            scrollPane.setBorder(border);
        }
    }

    /**
     * Selects or deselects all checkbox options depending on the boolean
     * @param selected  select or de-select all options
     */
    public void setAllSelected(boolean selected) {
        // Applied row by row; check-box rows fire one selection event for each row whose state
        // changes.
        for (ItemComponent<Item> item : itemComponentList) {
            item.setSelected(selected);
        }
    }

    public void setEnabled(boolean enable) {
        // Reaches rows through getComponent() and the buttons through ButtonPanel, leaving the
        // selector panel's own enabled flag unchanged.
        for (ItemComponent<Item> item : itemComponentList) {
            item.getComponent().setEnabled(enable);
        }
        buttonPanel.setEnabled(enable);
    }

    public void setEnabled(Item item, boolean enabled) {
        ItemComponent<Item> itemComponent = getItemComponent(item);
        if (itemComponent != null) {
            // Uses the row's own setEnabled, unlike the method above; unknown items are ignored.
            itemComponent.setEnabled(enabled);
        }
    }

    /**
     * Selects or deselects an item.
     *
     * @param item  select or de-select an item
     */
    public void setSelected(Item item, boolean b) {
        ItemComponent<Item> itemComponent = getItemComponent(item);
        if (itemComponent != null) {
            itemComponent.setSelected(b);
        }
    }

    public void setSelected(Collection<Item> items, boolean b) {
        // Items that have no row are skipped.
        for (Item item : items) {
            setSelected(item, b);
        }
    }

    /*
    * Returns whether a Item is selected.
    * @param item The item to check
    * @return Whether the item is selected or not
    */
    public boolean isSelected(Item item) {
        ItemComponent<Item> itemComponent = getItemComponent(item);
        if (itemComponent != null) {
            return itemComponent.isSelected();
        }
        // Unknown items count as unselected.
        return false;
    }

    public List<ItemComponent<Item>> getSelectedItemComponents() {
        List<ItemComponent<Item>> itemComponents = new ArrayList<ItemComponent<Item>>();
        for (ItemComponent<Item> itemComponent : itemComponentList) {
            // A row must be both checked and enabled; disabled rows are excluded even when
            // checked.
            if (itemComponent.isSelected() && itemComponent.isEnabled()) {
                itemComponents.add(itemComponent);
            }
        }
        return itemComponents;
    }

    /**
     * Get the list of selected items
     * @return
     */
    public List<Item> getSelectedItems() {
        List<Item> items = new ArrayList<Item>();
        for (ItemComponent<Item> itemComponent : getSelectedItemComponents()) {
            items.add(itemComponent.getItem());
        }
        return items;
    }

    /**
     * Get the list of selected items
     * @return list of strings corresponding to the selected items' toString()s.
     */
    public List<String> getSelectedItemsAsStringList() {
        List<String> itemsAsStrings = new ArrayList<String>();
        for (Item item : getSelectedItems()) {
            itemsAsStrings.add(item.toString());
        }
        return itemsAsStrings;
    }

    /**
     * Number of selected items
     * @return
     */
    public int getSelectedCount() {
        int selectedCount = 0;
        // Unlike getSelectedItemComponents, this counts checked rows whether or not they are
        // enabled: three checked rows with one disabled give 3 here but only 2 from
        // getSelectedItems().
        for (ItemComponent<Item> itemComponent : itemComponentList) {
            if (itemComponent.isSelected()) {
                selectedCount++;
            }
        }

        return selectedCount;
    }

    public ItemComponent<Item> getItemComponent(Item item) {
        for (ItemComponent<Item> itemComponent : itemComponentList) {
            // Linear scan by equals: with duplicates the first row wins, and null is returned when
            // nothing matches.
            if (itemComponent.getItem().equals(item)) {
                return itemComponent;
            }
        }
        return null;
    }

    /**
     * Options read by initialize; every option defaults to true.
     */
    public static class Parameters {
        public boolean defaultSelectionValue = true;
        public boolean useScrollPane = true;
        public boolean sortItems = true;

    }

    /**
     * What a row must offer: its item, its Swing component, selection and enabled state, and
     * listeners for selection changes.
     */
    public static interface ItemComponent<Item> {
        public Item getItem();
        public void setItem(Item item);
        public JComponent getComponent();
        public void setSelected(boolean selected);
        public boolean isSelected();
        public void setEnabled(boolean enable);
        public boolean isEnabled();
        public void addSelectionListener(SelectionListener<Item> listener);
        public void removeSelectionListener(SelectionListener<Item> listener);
    }

    public static interface SelectionListener<Item> extends EventListener {
        public void selectionChanged(Item item);
    }

    /**
     * Holds the row components for display.
     */
    private class ListPanel	extends JPanel
    {
        public ListPanel() {
            this.setLayout(new BorderLayout());
        }

        public void initialize(Parameters parameters, List<ItemComponent<Item>> items)
        {
            Box box = Box.createVerticalBox();
            this.removeAll();
            for (ItemComponent<Item> item : items) {
                box.add(item.getComponent());
            }

            // NORTH of a BorderLayout keeps the rows at their preferred heights at the top instead
            // of stretching them to fill spare space.
            this.add(box, BorderLayout.NORTH);
        }
    }

    public class ButtonPanel extends JPanel
    {
        JButton selectAllButton;
        JButton clearAllButton;
        /**
         * Used as both minimum and maximum size so the two buttons stay the same size inside a
         * box.
         */
        final Dimension ButtonSize = new Dimension(85,25);

        ButtonPanel()
        {
            this.setOpaque(false);
            createButtons();
        }

        public void setEnabled(boolean enabled)
        {
            selectAllButton.setEnabled(enabled);
            clearAllButton.setEnabled(enabled);
        }

        public void initialize(ButtonPanelLocation location) {
            // Clearing first stops a second initialize from adding the buttons twice.
            removeAll();

            Box box = null;
            Component buttonSeparator = null;
            // RIGHT stacks the buttons vertically; any other location lays them side by side; a
            // 3-pixel strut separates them either way.
            if (location == ButtonPanelLocation.RIGHT) {
                box = Box.createVerticalBox();
                WindowUtils.alignRight(box);
                buttonSeparator = Box.createVerticalStrut(3);
            } else {
                box = Box.createHorizontalBox();
                WindowUtils.alignCenter(box);
                buttonSeparator = Box.createHorizontalStrut(3);
            }

            box.add(selectAllButton);
            box.add(buttonSeparator);
            box.add(clearAllButton);
            this.add(box);

        }
        private void createButtons()
        {
            // Set All selected button
            selectAllButton = new JButton("Select All");
            selectAllButton.setMaximumSize(ButtonSize);
            selectAllButton.setMinimumSize(ButtonSize);
            selectAllButton.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // Calls the enclosing selector's setAllSelected, which changes every row.
                    setAllSelected(true);
                }
            } );
            selectAllButton.setMnemonic( 'A' );

            // Set all deselected button
            clearAllButton = new JButton("Clear All");
            clearAllButton.setMaximumSize(ButtonSize);
            clearAllButton.setMinimumSize(ButtonSize);
            clearAllButton.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    setAllSelected(false);
                }
            } );
        }
    }
}
