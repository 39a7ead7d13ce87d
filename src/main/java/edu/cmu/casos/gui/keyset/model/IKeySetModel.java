package edu.cmu.casos.gui.keyset.model;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Comparator;
import java.util.List;

/**
 * The KeySet Model that holds the data for one or more Keyset. From the domain's view, the KeySet Model behaves as one
 * keyset, but can hold multiple keyset, even in a multi-domain view.
 *
 * @param <Item> The item type, i.e. node, link etc.
 */
public interface IKeySetModel<Item> {
    /**
     * Ordered list of the properties the model exposes.
     */
    List<IPropertyIdentity> getPropertyIdentities();

    /**
     * Set the value of a certain property for the given item.
     *
     * @param item The item to set the property for
     * @param propertyIdentity The property to set the value for
     * @param value The value to the property
     */
    void setItemProperty(Item item, IPropertyIdentity propertyIdentity, Object value);

    /**
     * Get the value of a certain property for the given item
     *
     * @param item The item to get the property for
     * @param propertyIdentity The property
     * @return The value of the property
     */
    Object getItemProperty(Item item, IPropertyIdentity propertyIdentity);

    /**
     * The boolean reports whether the model changed.
     */
    boolean addItem(Item item);

    boolean removeItem(Item item);

    void removeAllItems();

    List<Item> getItems();

    void setSelected(Item item, boolean selected);

    /**
     * The item argument is kept in the signature; the flag decides the selection.
     */
    void setAllSelected(Item item, boolean filter);

    List<Item> getSelectedItems();

    /**
     * Changes the visibility state of the item.
     *
     * @param item The item to change the visibility state from.
     * @param visible True if the item should be visible, otherwise false if it should not be visible.
     */
    void setVisible(Item item, boolean visible);

    /**
     * Sets all items to be non-visible or visible.
     *
     * @param filter True to make all items visible, false to make them not visible
     */
    void setAllVisible(boolean filter);

    /**
     * Gets the list of only the visible items.
     */
    List<Item> getVisibleItems();

    /**
     * The comparator sets the order in which items are returned.
     */
    void setComparator(Comparator<Item> comparator);

    void addListener(IKeySetModelListener listener);

    void removeListener(IKeySetModelListener listener);
}
