package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import java.util.EventListener;

/**
 * Receives notice when items are added to a key-set model.
 */
public interface IKeySetModelListener extends EventListener {
  /**
   * Notification that a key set item was added to the model.
   * @param item the added item
   */
  public void createKeySetItem(Object item);

}
