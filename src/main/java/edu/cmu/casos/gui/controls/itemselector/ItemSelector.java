/*
 * Abstract panel that shows one selectable ItemComponent per item and reports selection changes. A
 * subclass supplies createItemComponent; initialize copies and optionally sorts the items, builds
 * and preselects a component for each, stacks them in ListPanel, configures the
 * select-all/clear-all button panel and lays everything out with the buttons right, below or
 * hidden. Every component feeds one shared SelectionListener that relays to the selector's own
 * listeners, and lookups by item scan itemComponentList with equals. Nothing is shown until
 * initialize runs, and the comparator and button location take effect only at the next initialize.
 */
package edu.cmu.casos.gui.controls.itemselector;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EventListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;

/**
 * @param <Item> Item type
 * @see edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector
 * @see edu.cmu.casos.gui.controls.itemselector.DynamicMetaMatrixItemSelector
 */
public abstract class ItemSelector<Item> extends JPanel {

    /**
     * The no-arg constructor gives NOT_DISPLAYED; the orientation constructor gives RIGHT or
     * BOTTOM.
     */
    public enum ButtonPanelLocation {NOT_DISPLAYED, RIGHT, BOTTOM}

    /**
     * Options for one initialize call; by default every item is preselected, the list is wrapped
     * in a scroll pane and items are sorted.
     */
    public static class Parameters {
        /** When initialized, should items be checked by default. */
        public boolean defaultSelectionValue = true;
        public boolean useScrollPane = true;
        public boolean sortItems = true;
    }

    /**
     * Selectable component that represents a single item.
     */
    public interface ItemComponent<Item> {
        Item getItem();

        void setItem(Item item);

        JComponent getComponent();

        void setSelected(boolean selected);

        boolean isSelected();

        void setEnabled(boolean enabled);

        boolean isEnabled();

        void addSelectionListener(SelectionListener<Item> listener);

        void removeSelectionListener(SelectionListener<Item> listener);
    }

    /**
     * Base implementation of {@link ItemComponent}.
     *
     * @param <Item>          Item type
     * @param <ComponentType> Component type that will be returned by getComponent().
     */
    public static abstract class AbstractItemComponent<Item, ComponentType extends JComponent> implements ItemComponent<Item> {
        /**
         * Both fields are protected so subclasses reach the widget directly; setEnabled and
         * isEnabled dereference component.
         */
        protected Item item;
        protected ComponentType component;
        /**
         * Each row keeps its own listener list, separate from the selector's.
         */
        protected EventListenerList listenerList = new EventListenerList();

        /**
         * Provide an implementation of createItemComponent() that can construct your component
         * type and pass in the results using the (Item, ComponentType) constructor.
         */
        public AbstractItemComponent(Item item) {
            // Leaves component null, so the subclass must assign it before enabled state is read
            // or set.
            this.item = item;
        }

        public AbstractItemComponent(Item item, ComponentType component) {
            this.item = item;
            this.component = component;
        }

        @Override
        public Item getItem() {
            return item;
        }

        @Override
        public void setItem(Item item) {
            this.item = item;
        }

        @Override
        public void addSelectionListener(SelectionListener<Item> listener) {
            listenerList.add(SelectionListener.class, listener);
        }

        @Override
        public void removeSelectionListener(SelectionListener<Item> listener) {
            listenerList.remove(SelectionListener.class, listener);
        }

        @Override
        public ComponentType getComponent() {
            return component;
        }

        @Override
        public void setEnabled(boolean bool) {
            component.setEnabled(bool);
        }

        @Override
        public boolean isEnabled() {
            return component.isEnabled();
        }

        /**
         * Walks listeners last-registered first, passing the current item; subclasses call it from
         * their widget's change events.
         */
        public void fireSelectionEvent() {
            SelectionListener[] listenerArray = listenerList.getListeners(SelectionListener.class);
            for (int i = listenerArray.length - 1; i >= 0; i--) {
                listenerArray[i].selectionChanged(getItem());
            }
        }
    }


    /**
     * Receives the item whose selection changed, not its new state; listeners query isSelected for
     * that.
     */
    public interface SelectionListener<Item> extends EventListener {
        void selectionChanged(Item item);
    }

    /**
     * Built once; layoutControls puts listPanel into it only when useScrollPane is set.
     */
    private final JScrollPane scrollPane = new JScrollPane();
    private ListPanel listPanel;
    /**
     * One component per item in display order; getItemComponentList returns this live list.
     */
    private final List<ItemComponent<Item>> itemComponentList = new ArrayList<>();
    private ItemSelectorButtonPanel buttonPanel;

    private ButtonPanelLocation buttonPanelLocation;

    /**
     * Once createItemComponentList picks a default, it stays set for later initialize calls.
     */
    private Comparator<Item> itemComparator; // used if you want to sort the list before it's placed into the display

    public ItemSelector() {
        this(false, "");
    }

    public ItemSelector(String orientation) {
        this(true, orientation);
    }

    /**
     * Orientation "East" in any case, e.g. "east", gives RIGHT; any other string, such as "South"
     * or "", gives BOTTOM; a null orientation with buttons throws NullPointerException. The button
     * and list panels are created in every case.
     */
    private ItemSelector(boolean useButtons, String orientation) {
        setOpaque(false);
        this.buttonPanelLocation = ButtonPanelLocation.NOT_DISPLAYED;

        if (useButtons) {
            if (orientation.equalsIgnoreCase("East")) {
                this.buttonPanelLocation = ButtonPanelLocation.RIGHT;
            } else {
                this.buttonPanelLocation = ButtonPanelLocation.BOTTOM;
            }
        }

        buttonPanel = new ItemSelectorButtonPanel(new ItemSelectorButtonPanel.ButtonEventListener() {
            @Override
            public void selectAll() {
                ItemSelector.this.setAllSelected(true);
            }

            @Override
            public void clearAll() {
                ItemSelector.this.setAllSelected(false);
            }
        });

        listPanel = new ListPanel();
    }

    public Comparator<Item> getItemComparator() {
        return itemComparator;
    }

    /**
     * @param comparator Item comparator for the list of items that are displayed to the user. If set, the items are sorted before being displayed
     */
    public void setItemComparator(Comparator<Item> comparator) {
        this.itemComparator = comparator;
    }

    /**
     * Reset the user interface.
     */
    public void reset() {
        // Drops every component without revalidating; the display is rebuilt only by the next
        // initialize.
        this.itemComponentList.clear();
        listPanel.removeAll();
    }

    public ButtonPanelLocation getButtonPanelLocation() {
        return buttonPanelLocation;
    }

    /**
     * Enable/disable the display of the button panel and specify where to place it.
     * Have to call initialize() before button panel location will take effect.
     *
     * @param buttonPanelLocation Enumerated value for where to put it or whether/not to use it.
     */
    public void setButtonPanelLocation(ButtonPanelLocation buttonPanelLocation) {
        this.buttonPanelLocation = buttonPanelLocation;
    }


    public abstract ItemComponent<Item> createItemComponent(Item item);

    /**
     * Adds a listener to be notified whenever there is a change to the selection state
     * of an item.
     */
    public void addSelectionListener(SelectionListener<Item> listener) {
        // listenerList is the one JComponent gives every Swing component.
        listenerList.add(SelectionListener.class, listener);
    }

    public void removeSelectionListener(SelectionListener<Item> listener) {
        listenerList.remove(SelectionListener.class, listener);
    }

    protected void fireSelectionChangedEvent(Item item) {
        SelectionListener[] listenerArray = listenerList.getListeners(SelectionListener.class);
        for (int i = listenerArray.length - 1; i >= 0; i--) {
            listenerArray[i].selectionChanged(item);
        }
    }


    public void initialize(Collection<? extends Item> itemList) {
        this.initialize(new Parameters(), itemList);
    }

    /**
     * The item must be present: for an unknown item getItemComponent returns null and this throws
     * NullPointerException.
     */
    public void setToolTip(Item item, String toolTip) {
        ItemComponent<Item> component = getItemComponent(item);
        component.getComponent().setToolTipText(toolTip);
    }

    public void initialize(Collection<? extends Item> itemList, boolean defaultChecked) {
        Parameters parameters = new Parameters();
        parameters.defaultSelectionValue = defaultChecked;
        this.initialize(parameters, itemList);
    }


    /**
     * Order matters: components must exist before ListPanel stacks them, and the list panel must
     * be filled before layoutControls places it.
     */
    public void initialize(Parameters parameters, Collection<? extends Item> itemList) {
        createItemComponentList(parameters, itemList);
        this.listPanel.initialize(parameters, itemComponentList);
        buttonPanel.initialize(this.buttonPanelLocation);
        layoutControls(parameters, this);
    }

    /**
     * Build a list of all of the items in this selector.
     */
    public List<Item> getItemList() {
        List<Item> result = new ArrayList<>();
        for (ItemComponent<Item> component : this.itemComponentList) {
            result.add(component.getItem());
        }
        return result;
    }

    /**
     * Changes made to this live list change what lookups and selection queries see, but not the
     * rows already displayed.
     */
    public List<ItemComponent<Item>> getItemComponentList() {
        return itemComponentList;
    }

    public int getItemCount() {
        return itemComponentList.size();
    }

    /**
     * Initialize the itemComponentList of ItemComponents
     */
    protected void createItemComponentList(Parameters parameters, Collection<? extends Item> itemList) {
        // Sorting a copy leaves the caller's collection in its order.
        this.itemComponentList.clear();
        List<Item> sortedItemList = new ArrayList<Item>(itemList);
        // The default comparator is chosen from the first item alone: if it is Comparable every
        // item goes through its compareTo, otherwise items sort by toString, where "Net10" comes
        // before "Net2" because '1' precedes '2'.
        if (parameters.sortItems && sortedItemList.size() > 0) {
            if (itemComparator == null) {
                // use comparable interface on the Items to sort them.
                if (sortedItemList.get(0) instanceof Comparable) {
                    itemComparator = new Comparator<Item>() {
                        @Override
                        public int compare(Item o1, Item o2) {
                            return ((Comparable) o1).compareTo(o2);
                        }
                    };
                } else {
                    itemComparator = new Comparator<Item>() {
                        @Override
                        public int compare(Item o1, Item o2) {
                            return o1.toString().compareTo(o2.toString());
                        }
                    };
                }
            }
            sortedItemList.sort(itemComparator);
        }

        // One listener shared by all rows forwards each row's change to this selector's listeners.
        final SelectionListener<Item> selectionListener = new SelectionListener<Item>() {
            @Override
            public void selectionChanged(Item item) {
                fireSelectionChangedEvent(item);
            }
        };

        for (Item item : sortedItemList) {
            ItemComponent<Item> component = createItemComponent(item);
            // Preselection runs before the listener is attached, so it does not notify the
            // selector's listeners.
            component.setSelected(parameters.defaultSelectionValue);
            component.addSelectionListener(selectionListener);
            itemComponentList.add(component);
        }
    }


    /**
     * Clears containerPanel and rebuilds it as a BorderLayout holding one form panel.
     */
    protected void layoutControls(Parameters parameters, JPanel containerPanel) {
        containerPanel.removeAll();
        containerPanel.setLayout(new BorderLayout());

        if (parameters.useScrollPane) {
            scrollPane.setViewportView(listPanel);
        }

        WindowUtils.VerticalFormPanel itemOptionPanel = null;
        // RIGHT puts list and buttons in one row; BOTTOM adds the buttons as a separate centered
        // row under the list; NOT_DISPLAYED adds only the list.
        if (this.buttonPanelLocation == ButtonPanelLocation.RIGHT) {
            // Items on the left, buttons to the right
            itemOptionPanel = new WindowUtils.VerticalFormPanel(5, 5, -1.0, -2.0);

            if (parameters.useScrollPane) {
                itemOptionPanel.addRowFill(scrollPane, buttonPanel);
            } else {
                itemOptionPanel.addRow(listPanel, buttonPanel);
            }
        } else if (this.buttonPanelLocation == ButtonPanelLocation.BOTTOM) {
            itemOptionPanel = new WindowUtils.VerticalFormPanel(5, 5, -1.0);

            // Items on top, buttons centered below
            if (parameters.useScrollPane) {
                itemOptionPanel.addRowFill(scrollPane);
            } else {
                itemOptionPanel.addRow(listPanel);
            }
            itemOptionPanel.addRowLocation(WindowUtils.VerticalFormPanel.Location.CENTER_TOP, buttonPanel);
        } else {
            // Items only, no buttons
            itemOptionPanel = new WindowUtils.VerticalFormPanel(0, 0, -1.0);

            if (parameters.useScrollPane) {
                itemOptionPanel.addRowFill(scrollPane);
            } else {
                itemOptionPanel.addRow(listPanel);
            }
        }
        // Non-opaque like this panel itself, so the container behind shows through.
        containerPanel.add(WindowUtils.setOpaqueRecursive(itemOptionPanel, false), BorderLayout.CENTER);
    }


    /**
     * Puts the same border on the scroll pane and on this panel.
     */
    public void setBorder(Border border) {
        setScrollBorder(border);
        setPanelBorder(border);
    }

    public void setPanelBorder(Border border) {
        // Calling setBorder here instead would recurse into the override above.
        super.setBorder(border);
    }

    public void setScrollBorder(Border border) {
        // The null check matters only if setBorder runs from the JPanel constructor, before field
        // initializers assign scrollPane.
        if (this.scrollPane != null) {
            this.scrollPane.setBorder(border);
        }
    }

    public void setAllSelected(boolean selected) {
        for (ItemComponent<Item> item : this.itemComponentList) {
            item.setSelected(selected);
        }
    }

    /**
     * Later rows added by ListPanel.initialize copy listPanel's enabled state set here.
     */
    public void setEnabled(boolean enabled) {
        for (ItemComponent<Item> item : this.itemComponentList) {
            item.getComponent().setEnabled(enabled);
        }
        listPanel.setEnabled(enabled);
        buttonPanel.setEnabled(enabled);
    }

    /**
     * Unknown items are ignored here and in setSelected; isSelected returns false for them.
     */
    public void setEnabled(Item item, boolean bool) {
        ItemComponent<Item> component = getItemComponent(item);
        if (component != null) {
            component.setEnabled(bool);
        }
    }

    public void setSelected(Item item, boolean selected) {
        ItemComponent<Item> component = getItemComponent(item);
        if (component != null) {
            component.setSelected(selected);
        }
    }

    public void setSelected(Collection<Item> itemList, boolean selected) {
        for (Item item : itemList) {
            setSelected(item, selected);
        }
    }

    public boolean isSelected(Item item) {
        ItemComponent<Item> component = getItemComponent(item);
        if (component != null) {
            return component.isSelected();
        }
        return false;
    }

    /**
     * A row counts only when it is both checked and enabled.
     */
    public List<ItemComponent<Item>> getSelectedItemComponents() {
        List<ItemComponent<Item>> list = new ArrayList<>();
        for (ItemComponent<Item> item : this.itemComponentList) {
            if (item.isSelected() && item.isEnabled()) {
                list.add(item);
            }
        }
        return list;
    }


    public List<Item> getSelectedItems() {
        List<Item> result = new ArrayList<>();
        for (ItemComponent<Item> component : getSelectedItemComponents()) {
            result.add(component.getItem());
        }
        return result;
    }

    public List<String> getSelectedItemsAsStringList() {
        List<String> result = new ArrayList<>();
        for (Item item : getSelectedItems()) {
            result.add(item.toString());
        }
        return result;
    }

    /**
     * Counts checked rows even when disabled: three checked rows, one disabled, give 3 here but
     * two items from getSelectedItems.
     */
    public int getSelectedCount() {
        int result = 0;
        for (ItemComponent<Item> item : this.itemComponentList) {
            if (item.isSelected()) {
                result++;
            }
        }
        return result;
    }

    /**
     * Linear scan with equals; the first match wins and null means not found.
     */
    public ItemComponent<Item> getItemComponent(Item item) {
        for (ItemComponent<Item> component : this.itemComponentList) {
            if (component.getItem().equals(item)) {
                return component;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Panel that contains the list of ItemComponents, arranged
     * vertically (top-to-bottom)
     */
    private class ListPanel extends JPanel {
        public ListPanel() {
            setLayout(new BorderLayout());
        }

        /**
         * Lay out the item components
         */
        public void initialize(Parameters parameters, List<ItemComponent<Item>> checkBoxList) {
            // Each row takes the panel's current enabled state, so a selector disabled before
            // initialize shows disabled rows.
            Box boxPanel = Box.createVerticalBox();
            this.removeAll();
            for (ItemComponent<Item> component : checkBoxList) {
                component.setEnabled(ListPanel.this.isEnabled());
                boxPanel.add(component.getComponent());
            }
            // NORTH keeps rows packed at the top instead of stretched over the panel's height.
            add(boxPanel, BorderLayout.NORTH);
        }
    }
}
