package edu.cmu.casos.gui.keyset.model;

import java.util.Collection;
import java.util.EventListener;

/**
 * Listener for <b>Selection Changes</b>.
 *
 * @param <ItemType> The type of items
 */
public interface IKeySetSelectionListener<ItemType> extends EventListener {

    /**
     * Reports a change for a single item.
     */
    void keySetSelectionPerformed(ItemType item, boolean selected);

    /**
     * Reports one change for a batch of items at once.
     */
    void keySetSelectionPerformed(Collection<ItemType> items, boolean selected);
}
