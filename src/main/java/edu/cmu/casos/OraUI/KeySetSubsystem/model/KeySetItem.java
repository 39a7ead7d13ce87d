package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Set;

/**
 * This class represents an item in the grid model. This class is to be
 * used in conjunction with the KeySetGridModel.
 * 
 *
 */
public abstract class KeySetItem<Type extends Comparable<Type>> implements Comparable<KeySetItem<Type>> {
	/**
	 * Object assigned to this item
	 */
	protected Type object;
	
	/**
	 * True if this item has been selected
	 */
	protected boolean isSelected;
	
	/**
	 * True if this item is visible on the grid
	 */
	protected boolean isVisible;
	
	/**
	 * KeySetModel that is associated with this item
	 */
	protected KeySetModel<KeySetItem<Type>> keySetModel;

	/**
	 * Constructor
	 * 
	 * @param object Object assigned to this item; This object can then later be fetched
	 * by calling getObject().
	 */
	public KeySetItem(Type object) {
		this.object = object;
		// New items start selected and visible; the item has no model yet, so setSelected with
		// firing needs setModel first.
		this.isSelected = true;
		this.isVisible = true;
	}

	/**
	 * Constructor 
	 * @param keySetModel KeySetModel associated with this item
	 * @param object Object assigned to this item; This object can then later be fetched
	 * by calling getObject().
	 *   
	 * @see #getObject()
	 */
	public KeySetItem(KeySetModel<KeySetItem<Type>> keySetModel, Type object) {
		this.keySetModel = keySetModel;
		this.object = object;
		this.isSelected = true;
		this.isVisible = true;
	}

	/**
	 * Subclasses must implement this method; it returns the value of a property of this item.
	 * This method is used when displaying the grid and by the comparator that sorts the items. 
	 * 
	 * If the property does not exist for an item, this method should return the 
	 * empty string.
	 * 
	 * @param property Unique property that corresponds to a column
	 * @return String Property value
	 */
	public abstract String getPropertyValue(IPropertyIdentity property);

	/**
	 * Returns every value of this item; not used by the shown model code.
	 */
	public abstract Set<String> getPropertyValues();
	
	
	/**
	 * Subclasses must implement this method; it sets property values for this item.
	 * 
	 * @param property
	 * @param newValue
	 */
	public abstract void setPropertyValue(IPropertyIdentity property, Object newValue);

	/**
	 * Returns the object assigned when the item was created.
	 * 
	 * @return Type Object associated with this item
	 */
	public Type getObject() {
		return object;
	}
	
	/**
	 * Sets the model for the item. 
	 * 
	 * @param model 
	 */
	public void setModel(KeySetModel<KeySetItem<Type>> model) {
		this.keySetModel = model;
	}

	/**
	 * Specifies this item's selected state
	 * @param isSelected True if selected
	 */
	public void setSelected(boolean isSelected) {
		setSelected(isSelected, true);
	}
	
	/**
	 * Specifies this item's selected state. After all changes to items in a
	 * key set model have been made, a call to the fireItemSelectionEvent method should be done.
	 * 
	 * @param isSelected True if selected
	 * @param fireEvent If true, then method fireItemSelectionEvent is called
	 */
	public void setSelected(boolean isSelected, boolean fireEvent) {
		// Events fire only on a real change, so setting the same state again is silent.
		boolean isChanged = isSelected != this.isSelected;
		
		this.isSelected = isSelected;
		
		if (isChanged && fireEvent) {
			// Needs a model, which KeySetModel.addItem sets; an unattached item throws here.
			keySetModel.fireItemSelectionEvent(java.util.Collections.<KeySetItem<Type>>singletonList(this), isSelected);
		}
	}
	
	/**
	 * Returns true if the item has been selected
	 * 
	 * @return True if selected
	 */
	public boolean isSelected() {
		return isSelected;
	}
	
	/**
	 * Returns true if the item is currently visible
	 * 
	 * @return True if visible
	 */
	public boolean isVisible() {
		return isVisible;
	}
	
	/**
	 * Sets the visibility state for the current item
	 * 
	 * @param isVisible If true, item is visible
	 */
	public void setVisible(boolean isVisible) {
		// Does not update the model's visible-row cache; the model rebuilds it in applyFilter and
		// setAllItemsVisible.
		this.isVisible = isVisible;
	}
	
	/**
	 * Ordering follows the wrapped objects, not the property values; a null object throws.
	 */
	public int compareTo(KeySetItem<Type> item) {
        return this.object.compareTo(item.getObject());
    }
	
	public String toString() {
		return object.toString();
	}
	
}
