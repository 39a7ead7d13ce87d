/*
 * Pairs one property value with the DynamicOperation applied to it, which is the unit
 * DeltaProperty stores.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaPropertyValueOperation;

public class DeltaPropertyValueOperation implements IDeltaPropertyValueOperation
{
	Object value;
	DynamicOperation operation;
	
	public DeltaPropertyValueOperation(Object value, DynamicOperation operation)
	{
		this.value = value;
		// The operation is stored as given, so unlike with setOperation, a null here stays null.
		this.operation = operation;
	}
	
	@Override
	public DynamicOperation getOperation() 
	{
		return operation;
	}

	@Override
	public Object getValue() 
	{
		return value;
	}

	@Override
	public void setOperation(DynamicOperation op) 
	{
		if (op == null)
		{	operation = DynamicOperation.NULL;
		}
		else
		{	operation = op;
		}
	}

}
