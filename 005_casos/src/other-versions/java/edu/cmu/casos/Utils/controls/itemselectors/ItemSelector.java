/*
 * Shows a list of items, one Swing component per item built by the subclass's createItemComponent,
 * and lets callers read or change which items are selected. initialize must run before the
 * selector shows anything. It builds the component list (copied and optionally sorted), fills the
 * inner list panel, re-adds the Select All and Clear All buttons, and lays everything out,
 * optionally inside a scroll pane with the buttons to the right or below. Every item component
 * reports changes through one shared listener that re-fires them to this selector's
 * SelectionListeners. The per-item query methods scan itemComponentList in display order and match
 * items by equals.
 */
package edu.cmu.casos.Utils.controls.itemselectors;

import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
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
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Panel that lists items as selectable components, with optional buttons to select or clear all of them.
 */
public abstract class ItemSelector<Item extends Comparable<Item>> extends JPanel {
    /**
     * Holds one component per item in display order. It is rebuilt by each initialize and returned
     * directly by getItemComponentList, so outside edits change what the selector sees.
     */
    private final List<ItemComponent<Item>> itemComponentList = new ArrayList<ItemComponent<Item>>();
    /**
     * Created once in the constructor. Its buttons persist across initialize calls, which only
     * remove and re-add them.
     */
    private ButtonPanel buttonPanel;
    /**
     * A single scroll pane reused by every layout. It is final, so it is null only while the
     * superclass constructor runs (see setScrollBorder).
     */
    private final JScrollPane scrollPane = new JScrollPane();
    private ListPanel listPanel;
    /**
     * Read by initialize and layoutControls, so a change takes effect only on the next initialize.
     */
    private ButtonPanelLocation buttonPanelLocation;

    public ItemSelector() {
        // The no-argument form starts with the Select All and Clear All buttons not displayed.
        this(false, "");
    }

    /**
     * The string must not be null, since equalsIgnoreCase is called on it. "East" in any letter
     * case puts the buttons to the right of the list; any other value puts them below.
     */
    public ItemSelector(final String isDisplayButtonStr) {
        this(true, isDisplayButtonStr);
    }

    private ItemSelector(final boolean isDisplayButton, final String isDisplayButtonStr) {
        this.setOpaque(false);

        buttonPanelLocation = ButtonPanelLocation.NOT_DISPLAYED;

        if (isDisplayButton) {
            if (isDisplayButtonStr.equalsIgnoreCase("East")) {
                buttonPanelLocation = ButtonPanelLocation.RIGHT;
            } else {
                buttonPanelLocation = ButtonPanelLocation.BOTTOM;
            }
        }

        // Both panels are built even when the buttons are hidden, because initialize and
        // setEnabled use buttonPanel unconditionally.
        buttonPanel = new ButtonPanel();
        listPanel = new ListPanel();
    }

    public ButtonPanelLocation getButtonPanelLocation() {
        return buttonPanelLocation;
    }

    public void setButtonPanelLocation(final ButtonPanelLocation buttonPanelLocation) {
        this.buttonPanelLocation = buttonPanelLocation;
    }

    public abstract ItemComponent<Item> createItemComponent(Item item);

    public void addSelectionListener(final SelectionListener<Item> selectionListener) {
        listenerList.add(SelectionListener.class, selectionListener);
    }

    public void removeSelectionListener(final SelectionListener<Item> selectionListener) {
        listenerList.remove(SelectionListener.class, selectionListener);
    }

    protected void fireSelectionChangedEvent(final Item item) {
        final SelectionListener<Item>[] listeners = listenerList.getListeners(SelectionListener.class);

        // getListeners returns listeners in the order added and the loop walks backwards, so the
        // most recently added listener hears each change first.
        for (int i = listeners.length - 1; i >= 0; --i) {
            listeners[i].selectionChanged(item);
        }
    }

    /**
     * Initialize the selector with a new set of objects.
     */
    public void initialize(final Collection<? extends Item> objectCollection) {
        // Uses default Parameters: every item starts selected, the list scrolls and items are
        // sorted.
        initialize(new Parameters(), objectCollection);
    }

    public void initialize(final List<? extends Item> objectCollection, final boolean defaultSelectionValue) {
        final Parameters parameters = new Parameters();
        // Only the starting selection differs from the defaults; sorting and scrolling stay on.
        parameters.defaultSelectionValue = defaultSelectionValue;
        initialize(parameters, objectCollection);
    }

    public void initialize(final Parameters parameters, final Collection<? extends Item> objectCollection) {
        // Order matters: the component list must exist before listPanel adds its components, and
        // both panels must be refilled before layoutControls places them. Each call replaces
        // whatever a previous call built.
        createItemComponentList(parameters, objectCollection);
        listPanel.initialize(parameters, itemComponentList);
        buttonPanel.initialize(this.buttonPanelLocation);
        layoutControls(parameters);
    }

    public List<Item> getItemList() {
        final List<Item> items = new ArrayList<Item>();

        for (final ItemComponent<Item> itemComponent : itemComponentList) {
            items.add(itemComponent.getItem());
        }

        return items;
    }

    public List<ItemComponent<Item>> getItemComponentList() {
        return itemComponentList;
    }

    public int getItemCount() {
        return itemComponentList.size();
    }

    protected void createItemComponentList(final Parameters parameters, final Collection<? extends Item> objectCollection) {
        itemComponentList.clear();
        // Copying into a new list lets sorting happen without reordering the caller's collection.
        // Duplicate items each get their own component.
        final List<Item> list = new ArrayList<Item>(objectCollection);

        if (parameters.sortItems) {
            // Uses the natural order of Item through Comparable; for example, items C, A, B are
            // shown as A, B, C.
            Collections.sort(list);
        }

        // One listener shared by all components forwards each change, with the item that changed,
        // to this selector's listeners.
        final SelectionListener<Item> selectionListener = new SelectionListener<Item>() {
            public void selectionChanged(final Item item) {
                ItemSelector.this.fireSelectionChangedEvent(item);
            }
        };

        for (final Item item : list) {
            final ItemComponent<Item> itemComponent = createItemComponent(item);

            // The default selection is applied before the forwarding listener is attached, so it
            // is not reported to selector listeners.
            itemComponent.setSelected(parameters.defaultSelectionValue);
            itemComponent.addSelectionListener(selectionListener);

            itemComponentList.add(itemComponent);
        }
    }

    /**
     * Layout the selector controls.
     */
    protected void layoutControls(final Parameters parameters) {
        // Builds into this selector itself. The two-argument form lets the same controls be laid
        // into another panel.
        layoutControls(parameters, this);
    }

     /**
     * Layout the selector controls.
     */
    protected void layoutControls(final Parameters parameters, final JPanel panel) {
        /*
         * Create panels.
         */
        panel.removeAll();
        // The panel was just emptied, so repeated initialize calls replace the layout rather than
        // stacking it. A horizontal box puts the buttons beside the list when they go right;
        // otherwise a vertical box puts them underneath.
        panel.setLayout(new BorderLayout());
        final Box box = buttonPanelLocation == ButtonPanelLocation.RIGHT
                ? Box.createHorizontalBox() : Box.createVerticalBox();
        // Left alignment within the box.
        listPanel.setAlignmentX(0);

        // Optional scrollpane
        if (parameters.useScrollPane) {
            // The scroll pane holds only the list panel, so the list scrolls while the buttons
            // added after it stay in place.
            scrollPane.setViewportView(listPanel);
            WindowUtils.alignCenter(scrollPane);
            box.add(scrollPane);
        } else {
            box.add(listPanel);
        }

        if (buttonPanelLocation != ButtonPanelLocation.NOT_DISPLAYED) {
            if (buttonPanelLocation == ButtonPanelLocation.RIGHT) {
                // Add button panel in its own panel so that it does not scroll when the list does.
                box.add(Box.createHorizontalStrut(10));
                box.add(WindowUtils.wrapTop(buttonPanel));
            } else {
                box.add(WindowUtils.wrapTop(WindowUtils.wrapCenter(buttonPanel)));
            }
        }

        panel.add(WindowUtils.setOpaqueRecursive(box, false), BorderLayout.CENTER);
    }

    /**
     * Overrides JPanel's border setter to apply one border to both the scroll pane and the panel.
     * Use setPanelBorder or setScrollBorder to set only one of them.
     */
    public void setBorder(final Border border) {
        setScrollBorder(border);
        setPanelBorder(border);
    }

    public void setPanelBorder(final Border border) {
        super.setBorder(border);
    }

    public void setScrollBorder(final Border border) {
        // If setBorder is called from the superclass constructor, this class's field initializers
        // have not run yet and scrollPane is still null.
        if (scrollPane != null) {
            scrollPane.setBorder(border);
        }
    }

    /**
     * Change the selection status of all items at once.
     */
    public void setAllSelected(final boolean isSelected) {
        // Applies to every component, including disabled ones.
        for (final ItemComponent<Item> itemComponent : itemComponentList) {
            itemComponent.setSelected(isSelected);
        }
    }

    /**
     * Enables or disables each item's Swing component and both buttons together.
     */
    public void setEnabled(final boolean enabled) {
        for (final ItemComponent<Item> itemComponent : itemComponentList) {
            itemComponent.getComponent().setEnabled(enabled);
        }

        buttonPanel.setEnabled(enabled);
    }

    public void setEnabled(final Item item, final boolean isEnabled) {
        // Does nothing when no component holds an equal item.
        final ItemComponent<Item> itemComponent = getItemComponent(item);

        if (itemComponent != null) {
            itemComponent.setEnabled(isEnabled);
        }
    }

    public void setSelected(final Item item, final boolean isSelected) {
        final ItemComponent<Item> itemComponent = getItemComponent(item);

        if (itemComponent != null) {
            itemComponent.setSelected(isSelected);
        }
    }

    public void setSelected(final Collection<Item> items, final boolean isSelected) {
        // Items not shown in the selector are skipped silently.
        for (final Item item : items) {
            setSelected(item, isSelected);
        }
    }

    public boolean isSelected(final Item item) {
        final ItemComponent<Item> itemComponent = getItemComponent(item);

        if (itemComponent != null) {
            return itemComponent.isSelected();
        }
        // An item that is not in the selector reads as unselected.
        return false;
    }

    public List<ItemComponent<Item>> getSelectedItemComponents() {
        final List<ItemComponent<Item>> selectedComponents = new ArrayList<ItemComponent<Item>>();

        for (final ItemComponent<Item> itemComponent : itemComponentList) {
            // Disabled components are left out even when selected, so getSelectedItems and
            // getSelectedItemsAsStringList also leave them out.
            if (itemComponent.isSelected() && itemComponent.isEnabled()) {
                selectedComponents.add(itemComponent);
            }
        }

        return selectedComponents;
    }

    public List<Item> getSelectedItems() {
        final List<Item> selectedItems = new ArrayList<Item>();

        for (final ItemComponent<Item> itemComponent : getSelectedItemComponents()) {
            selectedItems.add(itemComponent.getItem());
        }

        return selectedItems;
    }

    public List<String> getSelectedItemsAsStringList() {
        final List<String> selectedItemsString = new ArrayList<String>();

        for (final Item item : getSelectedItems()) {
            selectedItemsString.add(item.toString());
        }

        return selectedItemsString;
    }

    /**
     * Unlike getSelectedItemComponents, this counts disabled selected components too. For example,
     * two selected items with one disabled give 2 here but a one-element list there.
     */
    public int getSelectedCount() {
        int selectedCount = 0;

        for (final ItemComponent<Item> itemComponent : itemComponentList) {
            if (itemComponent.isSelected()) {
                ++selectedCount;
            }
        }

        return selectedCount;
    }

    public ItemComponent<Item> getItemComponent(final Item item) {
        // Linear scan comparing with equals. With duplicate items, the first component in display
        // order wins; null means no match.
        for (final ItemComponent<Item> itemComponent : itemComponentList) {
            if (itemComponent.getItem().equals(item)) {
                return itemComponent;
            }
        }

        return null;
    }

    /////////////////////////////////////////////////////
    // INNER CLASSES
    /////////////////////////////////////////////////////
    public static class Parameters {
        /**
         * All three default to true: items start selected, the list sits in a scroll pane, and
         * items are sorted.
         */
        public boolean defaultSelectionValue = true;
        public boolean useScrollPane = true;
        public boolean sortItems = true;
    }

    /**
     * The contract createItemComponent must meet. The selector reads getItem for queries, adds
     * getComponent to the list panel, and registers one listener per component to relay selection
     * changes.
     */
    public interface ItemComponent<Item> {
        public Item getItem();

        public void setItem(Item item);

        public JComponent getComponent();

        public void setSelected(boolean isSelected);

        public boolean isSelected();

        public void setEnabled(boolean isEnabled);

        public boolean isEnabled();

        public void addSelectionListener(SelectionListener<Item> listener);

        public void removeSelectionListener(SelectionListener<Item> listener);
    }

    public interface SelectionListener<Item> extends EventListener {
        public void selectionChanged(Item item);
    }

    public enum ButtonPanelLocation {
        NOT_DISPLAYED, RIGHT, BOTTOM
    }

    /**
     * Holds the item components in a vertical box in the north region, so items stack at their
     * preferred height instead of spreading over a taller panel.
     */
    private class ListPanel extends JPanel {
        public ListPanel() {
            setLayout(new BorderLayout());
        }

        public void initialize(final Parameters parameters, final List<ItemComponent<Item>> itemComponentList) {
            final Box box = Box.createVerticalBox();

            this.removeAll();

            // Add components
            for (final ItemComponent<Item> itemComponent : itemComponentList) {
                box.add(itemComponent.getComponent());
            }

            this.add(box, BorderLayout.NORTH);
        }
    }

    /**
     * An inner (non-static) class, so its buttons can call the enclosing selector's
     * setAllSelected.
     */
    public class ButtonPanel extends com.jidesoft.dialog.ButtonPanel {
        JButton selectAllButton;
        JButton clearAllButton;

        ButtonPanel() {
            setOpaque(false);
            createButtons();
        }

        /**
         * Only toggles the two buttons.
         */
        public void setEnabled(final boolean enabled) {
            selectAllButton.setEnabled(enabled);
            clearAllButton.setEnabled(enabled);
        }

        public void initialize(final ButtonPanelLocation buttonPanelLocation) {
            // Removes and re-adds the buttons created once in the constructor, so repeated
            // initialize calls do not duplicate them. The buttons are aligned to the top when
            // placed right of the list and centered otherwise.
            this.removeAll();
            setAlignment((buttonPanelLocation == ButtonPanelLocation.RIGHT)
                    ? SwingConstants.TOP : SwingConstants.CENTER);
            addButton(selectAllButton);
            addButton(clearAllButton);
        }

        private void createButtons() {
            selectAllButton = new JButton("Select All");
            selectAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    setAllSelected(true);
                }
            });
            selectAllButton.setMnemonic('A');

            clearAllButton = new JButton("Clear All");
            clearAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    setAllSelected(false);
                }
            });
        }
    }
}
