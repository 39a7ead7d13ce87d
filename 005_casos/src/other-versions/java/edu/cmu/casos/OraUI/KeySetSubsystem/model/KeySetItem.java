package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.List;
import java.util.Set;

/**
 * Wrapper for meta-network objects (e.g., agent, org, task) that can be selected/deselected (i.e., checkable)
 * 
 * @param <Type> the object type correspond to the wrapper class
 */
public abstract class KeySetItem <Type extends Comparable<Type>> implements Comparable<KeySetItem<Type>> {
	protected Type object;
	protected boolean isSelected;
	protected boolean isVisible;
	protected KeySetModel<KeySetItem<Type>> keySetModel;

	/**
	 * Items built without a model must receive one through setModel before a selection change
	 * fires an event, or setSelected dereferences a null model.
	 */
	public KeySetItem(Type object){
		this.object = object;
		// New items start selected and visible, so a fresh key set shows everything checked.
		isSelected = true;
		isVisible = true;
	}

	public KeySetItem(KeySetModel<KeySetItem<Type>> keySetModel, Type object){
		this.keySetModel = keySetModel;
		this.object = object;
		isSelected = true;
		isVisible = true;
	}
	
	/** 
	 * Return the value for a specified property of the object.
	 * @param propertyIdentity
	 */
	public abstract String getPropertyValue (IPropertyIdentity propertyIdentity);
	
	/**
	 * Returns the value(s) for a specified property on the object as as list to support multi-value (MV) properties.
	 * 
	 * @param propertyIdentity
	 * @param returnDotIfNull
	 */
	public abstract List<String> getPropertyValues (IPropertyIdentity propertyIdentity, boolean returnDotIfNull);
	

	/**
	 * Returns the set of values for the object.
	 */
	public abstract Set<String> getPropertyValues();
	
	/**
	 * Set the value for a specified property on the object.
	 * @param propertyIdentity
	 * @param value
	 */
	public abstract void setPropertyValue(IPropertyIdentity propertyIdentity, Object value);

	public Type getObject() {
		return object;
	}

	public void setModel(KeySetModel<KeySetItem<Type>> keySetModel) {
		this.keySetModel = keySetModel;
	}

	public void setSelected(boolean isSelected){
		setSelected(isSelected, true);
	}

	/**
	 * The event fires only when the state actually flips; setting the same value twice, or passing
	 * fireEvent false, notifies nobody.
	 */
	public void setSelected(boolean isSelected, boolean fireEvent){
		boolean bChange = (isSelected!=this.isSelected);
		this.isSelected = isSelected;
		if (bChange && fireEvent) {
			keySetModel.fireItemSelectionEvent(this);
		}

	}

	public boolean isSelected(){
		return isSelected;
	}
	
	public boolean isVisible(){
		return isVisible;
	}

	public void setVisible(boolean isVisible){
		this.isVisible = isVisible;
	}
	
	/**
	 * Ordering delegates entirely to the wrapped object, so items with equal objects compare as
	 * equal and a null object throws here.
	 */
	public int compareTo(KeySetItem<Type> o2) {
		return this.object.compareTo(o2.getObject());
	}

	public String toString(){
		return object.toString();
	}
}
