/*
 * Wraps each object in an item that carries its own checked flag. A single JCheckBox renderer
 * draws each item by copying that flag and the item's text onto itself for the cell being painted.
 */
package edu.cmu.casos.visualizer.drilldownwizard;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * A list whose items carry a check box each: the items, and the renderer that draws them.
 */
public class CheckListExample2 {
    /** One unchecked item for each object. */
    public static CheckableItem[] createData(Object[] objects) {
        // An empty input gives an empty array; every item starts unchecked.
        CheckableItem[] items = new CheckableItem[objects.length];
        for (int i = 0; i < objects.length; i++) {
            items[i] = new CheckableItem(objects[i]);
        }
        return items;
    }

    public static class CheckableItem {
        private final Object userObject;
        private boolean selected;

        public CheckableItem(Object userObject) {
            this.userObject = userObject;
        }

        public Object getUserObject() {
            return userObject;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * The renderer shows this text, so a null object shows as "null".
         */
        public String toString() {
            return String.valueOf(userObject);
        }
    }

    public static class CheckListRenderer extends JCheckBox implements ListCellRenderer {
        public CheckListRenderer() {
            setBackground(UIManager.getColor("List.textBackground"));
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            setEnabled(list.isEnabled());
            // The check state comes from the item, not from the list's selection, which is ignored
            // here. Any value that is not a CheckableItem fails the cast.
            setSelected(((CheckableItem) value).isSelected());
            setFont(list.getFont());
            setText(value.toString());
            // The same component is reused for every cell, so each call must set every shown
            // property.
            return this;
        }
    }
}
