package edu.cmu.casos.metamatrix.interfaces;

import java.util.List;

/**
 * A property holding the operations to apply to a property's values.
 */
public interface IDeltaProperty extends IProperty, IDeltaElement {
	/**
	 * Operations are kept in a list, in the order they were added.
	 */
	public void addValueOperation(IDeltaPropertyValueOperation valueOperation);
	public List<IDeltaPropertyValueOperation> getValueOperationList();
	public void clearValueOperationList();
}
