/*
 * Callback contract for model changes: a new element being created, or one property of an item
 * changing from an old value to a new one.
 */
package edu.cmu.casos.gui.keyset.model;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.EventListener;

/**
 * Listener for <b>Model Changes</b>.
 *
 * @see IKeySetModel
 */
public interface IKeySetModelListener<T> extends EventListener {

    public void createdNewItem(Object element);

    public void changedPropertyValue(T item, IPropertyIdentity propertyIdentity, Object oldValue, Object newValue);


}
