package edu.cmu.casos.gui.controls.itemselector;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Item selector that shows each item as a checkbox labelled with the item's toString().
 */
public class CheckboxItemSelector<Item> extends ItemSelector<Item> {

    public CheckboxItemSelector() {
        super();
    }

    /**
     * An orientation of "East", in any case, puts the select/clear buttons on the right; any other
     * value puts them at the bottom.
     */
    public CheckboxItemSelector(String orientation) {
        super(orientation);
    }

    @Override
    public CheckboxItem<Item> getItemComponent(Item item) {
        // covariant method override
        return (CheckboxItem<Item>) super.getItemComponent(item);
    }

    /**
     * Abstract method implementation that tells base class what subclass of ItemComponent to create.
     */
    @Override
    public ItemComponent<Item> createItemComponent(Item item) {
        return new CheckboxItem<Item>(item);
    }

    /**
     * Checkbox implementation for {@link CheckboxItemSelector} ItemComponent class.
     */
    public static class CheckboxItem<Item> extends AbstractItemComponent<Item, JCheckBox> {

        public CheckboxItem(Item item) {
            // The label comes from item.toString(), so a null item throws.
            super(item, new JCheckBox(item.toString()));
            // Programmatic changes through setSelected also reach this listener when the state
            // actually changes, so selector listeners are notified then too.
            this.component.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    fireSelectionEvent();
                }
            });

        }

        /**
         * For this widget, the text is displayed next to the checkbox.
         */
        public String getText() {
            return this.component.getText();
        }

        /**
         * For this widget, the text is displayed next to the checkbox.
         */
        public void setText(String text) {
            this.component.setText(text);
        }

        @Override
        public void setSelected(boolean selected) {
            this.component.setSelected(selected);
        }

        @Override
        public boolean isSelected() {
            return this.component.isSelected();
        }

    }
}
