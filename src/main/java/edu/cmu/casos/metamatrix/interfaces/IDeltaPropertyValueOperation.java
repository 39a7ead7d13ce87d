package edu.cmu.casos.metamatrix.interfaces;

/**
 * One operation and the value it applies to a property.
 */
public interface IDeltaPropertyValueOperation extends IDeltaElement {
	public Object getValue();
}
