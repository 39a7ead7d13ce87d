/*
 * A property change that keeps its values as a list of value operations, each pairing a value with
 * the DynamicOperation applied to it. The property also carries its own operation, which
 * setOperation maps to NULL when given null. getValues rebuilds a plain String list in insertion
 * order, so it drops which operation came with each value.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaProperty;
import edu.cmu.casos.metamatrix.interfaces.IDeltaPropertyValueOperation;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Delta Properties are meant for strings only.
 * 
 *
 */
public class DeltaProperty extends Property implements IDeltaProperty	
{
	DynamicOperation operation = DynamicOperation.NULL;
	/**
	 * Entries stay in the order they were added, and duplicates are kept.
	 */
	List<IDeltaPropertyValueOperation> valueOperationList = new ArrayList<IDeltaPropertyValueOperation>(1);

	//------------------------------------------------------------------------
	// constructors
	//------------------------------------------------------------------------
	public DeltaProperty(IDeltaProperty copyProperty)
	{
		super(copyProperty.getIdentity());
		this.operation = copyProperty.getOperation();
		// The entries are copied into this property's own list, so later additions to either list
		// stay apart, though the entry objects are shared.
		this.valueOperationList.addAll(copyProperty.getValueOperationList());
	}

	public DeltaProperty(IPropertyIdentity identity)
	{
		super(identity);
	}
	
	//------------------------------------------------------------------------
	// IDeltaProperty methods
	//------------------------------------------------------------------------
	public DynamicOperation getOperation()
	{	return operation;
	}

	public void setOperation(DynamicOperation op)
	{	if (op == null)
		{	operation = DynamicOperation.NULL;
		}
		else
		{	operation = op;
		}
	}

	public void addValueOperation(IDeltaPropertyValueOperation valueOperation)
	{	valueOperationList.add(valueOperation);
	}

	public List<IDeltaPropertyValueOperation> getValueOperationList()
	{	return valueOperationList;		
	}

	public void clearValueOperationList()
	{	valueOperationList.clear();	
	}

	//------------------------------------------------------------------------
	// Property methods
	//------------------------------------------------------------------------
	@Override
	public void addValue(String value)
	{	
		System.err.println("Warning: Use addValueOperation instead for more precision");
		// Plain values are recorded as ADD operations, so callers of the inherited method still
		// produce a value operation.
		addValueOperation(new DeltaPropertyValueOperation(value, DynamicOperation.ADD));
	}

	@Override
	public List<String> getValues()
	{	
		List<String> valueList = new ArrayList<String>();
		for (IDeltaPropertyValueOperation valueOperation : valueOperationList)
		{
			// Each value must be a String; any other type throws ClassCastException here.
			valueList.add((String) valueOperation.getValue());
		}
		return valueList;
	}
}
