/*
 * Keeps a network of link changes between two DeltaNodesets, where each change is tagged with a
 * DynamicOperation. Link creation is handed to the containing DeltaMetaNetwork, which gets this
 * network and returns the resulting operation. The network's own operation is never set to null by
 * setOperation, which maps null to NULL. addLink upgrades a NULL operation to MODIFY once a link
 * carrying an operation arrives.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNetwork;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;

public class DeltaNetwork extends DefaultMetaNetworkFactory.DefaultNetwork implements IDeltaNetwork 
{
	//------------------------------------------------------------------------
	// constructors
	//------------------------------------------------------------------------

	public DeltaNetwork(IDeltaNetwork copyNetwork)
	{
		super(copyNetwork);
		operation = copyNetwork.getOperation();		
	}

	public DeltaNetwork(String id, IMetaNetwork container, DeltaNodeset source, DeltaNodeset target, DynamicOperation operation)
	{
		super(id, container, source, target);
		setOperation(operation);		
	}
	
	//------------------------------------------------------------------------
	// IDeltaNetwork methods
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

	public DynamicOperation createLink(String sourceId, String targetId, String properties, DynamicOperation operation)
	{
		return getContainer().createLink(this, sourceId, targetId, properties, operation);
	}

	//
	// Convenience methods
	//
	public DynamicOperation createLink(String sourceId, String targetId, float value)
	{
		// The value is passed in its Float string form, and the operation is always the
		// container's get-or-create operation.
		return getContainer().createLink(this, sourceId, targetId, Float.toString(value), getContainer().getGetOrCreateOperation());
	}

	public DynamicOperation createLink(INode sourceNode, INode targetNode, float value)
	{
		return createLink(sourceNode.getId(), targetNode.getId(), value);
	}

	/**
	 * Adds a Link to the DeltaNetwork.
	 * 
	 * @see edu.cmu.casos.metamatrix.interfaces.IMetaNetwork#addLink(edu.cmu.casos.metamatrix.interfaces.ILink)
	 */
	@Override
	public void addLink(ILink link)
	{
		super.addLink(link);
		//If the network has no operation yet and the added link has one,
		//then it should be treated as a modified delta Network.
		
		if (this.getOperation() == DynamicOperation.NULL && link.getOperation() != DynamicOperation.NULL)
		{
			setOperation(DynamicOperation.MODIFY);
		}
	}

	/**
	 * Increments a Link value by v. The Link is removed when the result is zero
	 * and created when it does not exist yet.
	 * 
	 * @param sourceNode
	 * @param targetNode
	 * @param v
	 * @return operation
	 */
	public DynamicOperation incrementLinkValue(INode sourceNode, INode targetNode, float v)
	{
		return incrementLinkValue(sourceNode.getId(), targetNode.getId(), v);
	}

	public DynamicOperation incrementLinkValue(String sourceNodeId, String targetNodeId, float v)
	{
		// A zero increment changes nothing, so no link is looked up or created and NULL is
		// returned.
		if (v == 0f)
		{
			return DynamicOperation.NULL;
		}

		DynamicOperation op = DynamicOperation.NULL;

		ILink oldLink = this.getLink(sourceNodeId, targetNodeId);
		float value;
		if (oldLink != null)
		{
			value = oldLink.getValue();
			float increment = value + v;
			// Example: an existing value 2.5 with v = -2.5 sums to 0, so the link is removed and
			// REMOVE is returned. A value 2 with v = 3 is set to 5 and setValue's operation is
			// returned. The test is exact float equality, so a sum that misses zero by rounding
			// keeps the link.
			if (increment == 0)
			{
				removeLink(oldLink);
				return DynamicOperation.REMOVE;
			}
			else
			{
				op = oldLink.setValue(value + v);
			}
		}
		else
		{
			// With no existing link, the increment itself becomes the new value and is created
			// through the container.
			op = this.createLink(sourceNodeId, targetNodeId, v);
		}
		return op;
	}

	//------------------------------------------------------------------------
	// java.lang.Object methods
	//------------------------------------------------------------------------
	@Override
	public String toString()
	{
		// An unnamed network is shown as "<source> x <target>" using the nodesets' own toString.
		if (getId().isEmpty())
		{
			return getSourceNodeset().toString() + " x " + getTargetNodeset().toString();			
		}
		else
		{
			return getId();
		}
	}

	public DeltaMetaNetwork getContainer()
	{	
		// The inherited container is cast, so it must be a DeltaMetaNetwork or a
		// ClassCastException follows.
		return (DeltaMetaNetwork) container;
	}
	
	@Override
	public Float getLinkValue(INode sourceNode, INode targetNode)
	{
		ILink link = getLink(sourceNode.getId(), targetNode.getId());
		// A missing link reads as 0 rather than null, which matches incrementLinkValue treating a
		// sum of 0 as no link.
		return (link == null) ? 0.0f : link.getValue();
	}
	
	@Override
	public DynamicOperation setLinkValue(INode sourceNode, INode targetNode, float value)
	{
		// Always returns NULL and leaves the links unchanged; values change through
		// incrementLinkValue or createLink.
		return DynamicOperation.NULL;
	}
	

	@Override
	public boolean removeLink(INode sourceNode, INode targetNode) {
		ILink link = getLink(sourceNode.getId(), targetNode.getId());
		// Returns false when no link joins the two nodes, and otherwise the result of removing
		// that link.
		return link != null ? removeLink(link) : false;
		
	}
	


}
