package edu.cmu.casos.gui.util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

/**
 * Utility class for dealing with data in a JComboBox.
 */
public class ComboBoxUtils {

    /**
     * A distinct String instance, so it can be told apart by identity from an equal "Select..."
     * string in the items.
     */
    public static final String SELECT_ITEM = new String("Select...");

    /**
     * The result always has SELECT_ITEM at index 0 followed by the items; null or empty input
     * gives a one-element array.
     */
    public static Object[] createSelectItems(Object[] items) {
        int length = items == null ? 0 : items.length;
        Object[] itemsWithSelect = new Object[length + 1];
        int i = 0;
        itemsWithSelect[i++] = SELECT_ITEM;
        for (int j = 0; j < length; j++) {
            itemsWithSelect[i++] = items[j];
        }

        return itemsWithSelect;
    }

    /**
     * Removes the combobox contents and repopulates it with the given items.
     */
    public static <T> int populate(JComboBox<T> comboBox, T[] items) {
        // Null items leave the combobox untouched and return 0, unlike the Iterable overload,
        // which clears it first.
        if (items == null) return 0;
        return populate(comboBox, Arrays.asList(items));
    }

    /**
     * Removes the combobox contents and repopulates it with the given items.
     */
    public static <T> int populate(JComboBox<T> comboBox, Iterable<T> items) {
        // remove existing items so we can populate it from scratch again.
        comboBox.removeAllItems();

        //Set max 20 but in fact, it will depend on how big the list is.
        comboBox.setMaximumRowCount(20);
        // Returns the number of items added, not counting anything already in the box.
        int count = 0;

        if (items != null) {
            for (T obj : items) {
                comboBox.addItem(obj);
                count++;
            }
        }

        return count;
    }

    /**
     * items must not be null. The count includes SELECT_ITEM, so it is always at least 1.
     */
    public static <T> int populateWithSelect(JComboBox<Object> comboBox, Iterable<T> items) {
        List<Object> itemsWithSelect = new ArrayList<Object>();
        itemsWithSelect.add(SELECT_ITEM);
        for (Object obj : items) {
            itemsWithSelect.add(obj);
        }

        return populate(comboBox, itemsWithSelect);
    }

    /**
     * Populates the combobox with a leading SELECT ITEM and enables it.
     */
    public static <T> void populateWithSelectEnabled(JComboBox<Object> comboBox, Iterable<T> items) {
        // The count always includes SELECT_ITEM, so the box ends up enabled even when items is
        // empty.
        int count = populateWithSelect(comboBox, items);
        // this is needed to enable the combobox
        comboBox.setEnabled(count > 0);
    }

    /**
     * Repopulates the combobox and reselects the previously selected item.
     */
    public static <T> int populateAndReselect(JComboBox<T> comboBox, Iterable<T> items) {
        // Read before populate, because removeAllItems clears the selection.
        Object item = comboBox.getSelectedItem();
        int count = populate(comboBox, items);

        //Select the item. 
        if (item != null) {
            // Has no effect if the old item is no longer in the list and the box is not editable.
            comboBox.setSelectedItem(item);
        }

        return count;
    }

    /**
     * Use this method when you just need to enable or disable the combobox
     */
    public static <T> int populateAndEnable(JComboBox<T> comboBox, Iterable<T> items) {
        int count = populate(comboBox, items);
        // this is needed to enable the combobox
        comboBox.setEnabled(count > 0);
        return count;
    }

    /**
     * Use this method when you need to populate the combobox and choose one of the items
     */
    public static <T> int populateAndSelect(JComboBox<T> comboBox, Iterable<T> items) {
        int count = populate(comboBox, items);
        // Selects the first item when there is one; an empty list selects nothing.
        safeSelectIndex(comboBox, 0);
        return count;
    }

    public static void reset(JComboBox<?> comboBox) {
        if (null != comboBox) {
            comboBox.removeAllItems();
            // Clears any text typed into the editor, which removeAllItems leaves in place.
            comboBox.getEditor().setItem("");
        }
    }
    
    /**
     * Out-of-range indexes, including any index on an empty box, are ignored rather than throwing.
     */
    public static void safeSelectIndex(JComboBox<?> comboBox, int i) {
        if (i >= 0 && i < comboBox.getItemCount()) {
            comboBox.setSelectedIndex(i);
        }
    }

    /**
     * This sets up an item listener for the combobox to change the tooltip depending on the itemevent. The combobox selected item has to implement @IToolTipProvider for this to work.
     *
     * @param comboBox
     */

    public static void initializeToolTips(final JComboBox<?> comboBox) {
        // Sets the tooltip for the current item now, because the listener only reacts to later
        // changes.
        Object selectedItem = comboBox.getSelectedItem();
        if (selectedItem instanceof IToolTipProvider) {
            comboBox.setToolTipText(((IToolTipProvider) selectedItem).getToolTipText());
        }
        comboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Items that do not implement IToolTipProvider leave the previous tooltip in
                    // place.
                    if (e.getItem() instanceof IToolTipProvider) {
                        IToolTipProvider item = (IToolTipProvider) e.getItem();
                        comboBox.setToolTipText(item.getToolTipText());
                    }
                }
            }
        });
    }

    /**
     * Creates a jcombobox where the toolTip of the combo box is dynamic, based on the selected item.
     */
    public static <T extends IToolTipProvider> JComboBox<T> createToolTipComboBox(T[] combos) {
        JComboBox<T> comboBox = new JComboBox<T>();
        ComboBoxUtils.populate(comboBox, combos);
        initializeToolTips(comboBox);
        return comboBox;
    }
}
