package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import java.util.Collection;
import java.util.EventListener;

/**
 * Selection-change callbacks for a key-set. There is one overload for a single item and one for
 * bulk changes, and both carry the same new state.
 */
public interface IKeySetSelectionListener<ItemType> extends EventListener
{
  /**
   * Notification that the selected state of IKeySet was updated.
   * @param item the KeySet item that has the new selection state
   * @param selected new selection state
   */
  public void keySetSelectionPerformed(ItemType item, boolean selected);

  /**
   * Notification that the selected state of IKeySet was updated.
   * @param items collection of KeySet items that have the new selection state
   * @param selected new selection state
   */
  public void keySetSelectionPerformed(Collection<ItemType> items, boolean selected);
}
