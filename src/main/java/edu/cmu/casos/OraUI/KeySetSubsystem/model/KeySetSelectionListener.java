package edu.cmu.casos.OraUI.KeySetSubsystem.model;

/**
 * Provides a model listener for item selection events
 * 
 *
 */
public interface KeySetSelectionListener {
  	/**
  	 * Notifies that a change to the selection state of a key set item has been performed by the user
  	 * 
  	 * @param item Item which was selected. If all items were selected, the value is <code>null</code>.
  	 */
  	public void keySetSelectionPerformed (KeySetItem<?> item);
}
