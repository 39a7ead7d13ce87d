/*
 * A node in a change set that carries the DynamicOperation that produced it inside a DeltaNodeset.
 * Its operation starts as NULL and setOperation maps null to NULL, while the copy constructor
 * takes the source node's operation as returned.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNode;

public class DeltaNode extends DefaultMetaNetworkFactory.DefaultNode implements IDeltaNode 
{
	DynamicOperation operation = DynamicOperation.NULL;

	//------------------------------------------------------------------------
	// constructors
	//------------------------------------------------------------------------
	/**
	 * Constructor for DeltaNode creation, that copies IDeltaNode.
	 * @param copyNode
	 */
	public DeltaNode(IDeltaNode copyNode)
	{
		super(copyNode);
		this.operation = copyNode.getOperation();		
	}

	/** 
	 * Constructor for DeltaNode creation, resulting from a DynamicOperation
	 * @param id
	 * @param container
	 * @param op
	 */
	public DeltaNode(String id, DeltaNodeset container, DynamicOperation op)
	{
		super(id, container);
		setOperation(op);
	}

	//------------------------------------------------------------------------
	// IDeltaNode methods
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

	public boolean isEmpty()
	{
		// A node with no title and no properties carries no attribute changes, only its identity
		// and operation.
		return (title == null && getProperties().isEmpty());
	}

	public DeltaNodeset getContainer()
	{	
		// The inherited container is cast, so the node must belong to a DeltaNodeset.
		return (DeltaNodeset) container;
	}


}
