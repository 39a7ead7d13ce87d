/*
 * A typed set of DeltaNodes that belongs to a DeltaMetaNetwork and is tagged with the
 * DynamicOperation applied to the set. getOrCreateNode reuses a node by id, or else makes one with
 * the container's get-or-create operation and adds it, so a later call with the same id returns
 * the same node.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNode;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNodeset;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;

import java.util.List;

public class DeltaNodeset extends DefaultMetaNetworkFactory.DefaultNodeset<IDeltaNode> implements IDeltaNodeset	
{
	//------------------------------------------------------------------------
	// constructors
	//------------------------------------------------------------------------
	public DeltaNodeset(IDeltaNodeset copySet)
	{
		super(copySet);
		this.operation = copySet.getOperation();		
	}

	public DeltaNodeset(String id, String type, IMetaNetwork container, DynamicOperation operation)
	{
		super(id, type, container);
		setOperation(operation);		
	}
	
	//------------------------------------------------------------------------
	// IDeltaNodeset methods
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

	public IDeltaNode getNode(String id)
	{
		// The cast relies on the set holding only IDeltaNode instances.
		return (IDeltaNode) super.getNode(id);		
	}

	public List<IDeltaNode> getNodes()
	{
		return super.getNodes();		
	}

	//------------------------------------------------------------------------
	// java.lang.Object methods
	//------------------------------------------------------------------------
	@Override
	public String toString()
	{	
		// Example: an unnamed set of type agent with 3 nodes prints "agent : size 3".
		return (getId().isEmpty() ? getType() : getId()) + " : size " + getNodes().size();		
	}

	public DeltaMetaNetwork getContainer()
	{	
		return (DeltaMetaNetwork) container;
	}
	
	public IDeltaNode getOrCreateNode(String nodeId)
	{
		IDeltaNode node = getNode(nodeId);
		if (node == null)
		{
			// The new node takes the containing DeltaMetaNetwork's get-or-create operation, so
			// that container must be set before this is called.
			node = new DeltaNode(nodeId, this, getContainer().getGetOrCreateOperation());
			this.addNode(node);
		}
		return node;
	}
}
