package edu.cmu.casos.OraUI.OverTimeWindow.components;

import com.jidesoft.swing.CheckBoxList;

import edu.cmu.casos.Utils.controls.FilteredList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** A Component that displays a list of checkboxes */
public class CheckboxListComponent<Item extends Comparable<Item>>
    extends JComponent {
    private final ItemList itemList;
    /**
     * When null, initialize sorts items by their natural order.
     */
    private Comparator<Item> itemComparator;

    /**
     * Constructor
     */
    public CheckboxListComponent() {
        // ItemList calls createCheckBoxList from this constructor. A subclass override therefore
        // runs before the subclass's own fields are initialized.
        itemList = new ItemList();
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(itemList);
        itemList.getModel().addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
            }

            public void intervalRemoved(ListDataEvent e) {
            }

            public void contentsChanged(ListDataEvent e) {
                // Checks are tracked by row index, so any content change would leave them on the
                // wrong items.
                uncheckAll(); // Because the indexes change
            }
        });
    }

    /** Get the item comparator */
    public Comparator<Item> getItemComparator() {
        return itemComparator;
    }

    /** Set the item comparator */
    public void setItemComparator(Comparator<Item> comparator) {
        this.itemComparator = comparator;
    }

    protected CheckBoxList createCheckBoxList() {
        return new CheckBoxList();
    }

    /** Clear the list */
    public void clear() {
        // Unchecks first so no checked indexes outlive the removed rows.
        uncheckAll();
        itemList.removeAllItems();
    }

    /** initialize with the list of given items */
    public void initialize(Collection<Item> items) {
        clear();
        // Sorts a copy, so the caller's collection is left unchanged. Any existing items and
        // checks are dropped first by clear().
        ArrayList<Item> sortedItemList = new ArrayList(items);
        if (itemComparator != null)
            Collections.sort(sortedItemList, itemComparator);
        else
            Collections.sort(sortedItemList);
        itemList.addItems(sortedItemList);
    }

    /** Add the given selection checkbox listener */
    public void addCheckSelectionListener(ListSelectionListener listener) {
        itemList.addListSelectionListener(listener);
    }

    /** Check all items */
    public void checkAll() {
        itemList.selectAll();
    }

    /** Uncheck all items */
    public void uncheckAll() {
        itemList.unselectAll();
    }

    /**
     * Get the items that are checked
     * @return the list of items that are checked.
     */
    public List<Item> getCheckedItems() {
        return itemList.getSelectedItems();
    }

    /** Get the checkbox state for items in the given event */
    public List<ItemCheckState> getCheckStateList(ListSelectionEvent event) {
        List<ItemCheckState> resultStates = new ArrayList();
        // The event range is inclusive at both ends and may include rows whose state did not
        // change.
        for (int i = event.getFirstIndex(); i <= event.getLastIndex(); i++)
            resultStates.add(
                new ItemCheckState((Item)itemList.getModel().getElementAt(i),
                                   itemList.isChecked(i)));
        return resultStates;
    }

    /** Check whether the item at the given index is checked or not */
    public boolean isChecked(int itemIndex) {
        return itemList.isChecked(itemIndex);
    }

    public JList getJList() {
        return itemList.getListControl();
    }

    /**
     * Enables or disables the inner list too, so the checkboxes follow this component's state.
     */
    public void setEnabled(boolean tf) {
        itemList.setEnabled(tf);
        super.setEnabled(tf);
    }

    /** The item list that holds the selection model */
    private class ItemList extends FilteredList<Item> {
        public ItemList() {
            super(CheckboxListComponent.this.createCheckBoxList());
        }

        /**
         * Listeners go on the checkbox selection model, so they react to checks rather than row
         * highlighting.
         */
        public void addListSelectionListener(ListSelectionListener listener) {
            ((CheckBoxList)getListControl()).getCheckBoxListSelectionModel().
                addListSelectionListener(listener);
        }

        public void selectAll() {
            ((CheckBoxList)getListControl()).selectAll();
        }

        public void unselectAll() {
            ((CheckBoxList)getListControl()).clearCheckBoxListSelection();
        }

        /**
         * Check whether the item at the given index is checked or not
         * @param itemIndex
         * @return true iff the item is checked
         */
        public boolean isChecked(int itemIndex) {
            return ((CheckBoxList)getListControl()).getCheckBoxListSelectionModel().
                isSelectedIndex(itemIndex);
        }

        /**
         * Get the list of items that are checked
         * @return the list of items that are checked.
         */
        public List<Item> getSelectedItems() {
            // Each value is cast to Item, so the list model must hold only Item instances.
            Object[] selectedItems = ((CheckBoxList)getListControl()).getCheckBoxListSelectedValues();
            List<Item> items = new ArrayList<Item>();
            for (int i = 0; i < selectedItems.length; i++) {
                items.add((Item)selectedItems[i]);
            }
            return items;
        }
    }

    /** Check state by index */
    public class ItemCheckState {
        private final Item item;
        private final boolean checked;

        ItemCheckState(Item item, boolean checked) {
            this.item = item;
            this.checked = checked;
        }

        public Item getItem() {
            return item;
        }

        public boolean isChecked() {
            return checked;
        }

    }
}
