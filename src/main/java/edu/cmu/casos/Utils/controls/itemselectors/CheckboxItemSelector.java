/*
 * Supplies an ItemSelector whose rows are plain check boxes, each labelled with its item's
 * toString(). Checking or unchecking a box notifies that row's SelectionListeners with its item.
 * ItemSelector attaches one listener to every row, so each change is passed on to the listeners of
 * the whole selector.
 */
package edu.cmu.casos.Utils.controls.itemselectors;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class CheckboxItemSelector<Item extends Comparable<Item>> extends ItemSelector<Item> {

    /**
     * Calls the base no-argument constructor, so no Select All/Clear All panel is shown.
     */
    public CheckboxItemSelector()  {

    }

    /**
     * Construct an CheckboxItemSelector
     * @param selectorLocation the selector panel location (Valid East or South)
     */
    public CheckboxItemSelector(String selectorLocation) {
        super(selectorLocation);
    }

    /**
     * Override create ItemComponent to create a JCheckBox item
     * @param item
     * @return
     */
    @Override
    public ItemComponent<Item> createItemComponent(Item item) {
        return new CheckboxItem(item);
    }

    public class CheckboxItem extends JCheckBox implements ItemComponent<Item> {
        private Item item;

        /**
         * Creates a checkbox for a displaying item.
         * @param item The item
         */
        public CheckboxItem(Item item) {
            super(item.toString());
            this.item = item;
            // Swing fires item events only when the state actually changes, including programmatic
            // setSelected calls.
            this.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    fireSelectionEvent();
                }
            });
        }
        public Item getItem() { return item; }
        public void setItem(Item item) { this.item = item; }
        public void addSelectionListener(SelectionListener<Item> listener) {
            // Kept in the check box's own JComponent listener list, not in the selector's list.
            listenerList.add(SelectionListener.class, listener);
        }
        public void removeSelectionListener(SelectionListener<Item> listener) {
            listenerList.remove(SelectionListener.class, listener);
        }
        public JComponent getComponent() { return this; }

        public void fireSelectionEvent() {
            SelectionListener[] listeners = getListeners(SelectionListener.class);
            // Walks from last to first, so the most recently added listener hears first.
            for (int i=listeners.length-1; i >= 0; i--) {
                listeners[i].selectionChanged(getItem());
            }
        }


    }

}
