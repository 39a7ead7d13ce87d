/*
 * Holds one time slice of changes as a meta network of delta nodesets, delta networks and delta
 * links, each tagged with a DynamicOperation telling whether it is added, removed, modified or
 * unchanged (NULL). Builders look items up by id and create them only when absent; an existing
 * nodeset or node still at NULL takes the operation passed in. Links go through createLink, which
 * first fetches or creates both endpoint nodes, so a link can pull in nodes marked NULL. The
 * getOrCreateOperation field supplies the operation for the inherited getOrCreate calls that take
 * none.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNode;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNodeset;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public class DeltaMetaNetwork extends DefaultMetaNetworkFactory.DefaultMetaNetwork<DeltaNodeset,DeltaNetwork> implements IDeltaMetaNetwork {

	/**
	 * Operation given to nodesets and networks made through the operation-less getOrCreateNodeset
	 * and getOrCreateNetwork overloads; it starts as NULL, so such items count as unchanged until
	 * a caller sets another value.
	 */
	private DynamicOperation getOrCreateOperation = DynamicOperation.NULL;
	
	public DynamicOperation getGetOrCreateOperation() {
		return getOrCreateOperation;
	}

	public void setGetOrCreateOperation(DynamicOperation getOrCreateOperation) {
		this.getOrCreateOperation = getOrCreateOperation;
	}

	/**
	 * This creates a new delta network by copying the properties of the given
	 * delta meta network into a new object. It also copies the nodesets with
	 * their nodes and the networks with their links.
	 */
	public DeltaMetaNetwork(IDeltaMetaNetwork mm) {
		super(mm);
		
		// Clearing after the super constructor lets the loops below rebuild every nodeset and
		// network as new delta objects whose container is this meta network.
		clearNetworks();
		clearNodesets();

		//this adds new deltanodesets and deltanodes
		for (IDeltaNodeset oldNodeset : mm.getNodesets()) {
			DeltaNodeset newNodeset = new DeltaNodeset(oldNodeset);
			newNodeset.setContainer(this);
			for (IDeltaNode oldNode : oldNodeset.getNodes()) {
				DeltaNode newNode = new DeltaNode(oldNode);
				newNode.setContainer(newNodeset);
				newNodeset.addNode(newNode);
			}
			this.addNodeset(newNodeset);
		}

		// this adds new DeltaNetworks & DeltaLinks
		for (IDeltaNetwork oldNetwork : mm.getNetworks()) {
			DeltaNetwork newNetwork = new DeltaNetwork(oldNetwork);
			newNetwork.setContainer(this);
			for (ILink link : oldNetwork.getLinks()) {
				// Link values pass through a string, so 2.5f is given as "2.5". Every copied link
				// keeps the operation of its source link.
				newNetwork.createLink(link.getSourceId(), link.getTargetId(), 
						Float.toString(link.getValue()),
						(link instanceof DeltaLink) ? ((DeltaLink)link).getOperation() : DynamicOperation.NULL);
			}
			this.addNetwork(newNetwork);
		}
	}	
	
	public DeltaMetaNetwork(String timeId, IDynamicMetaNetworkPropertyElement parent) {
		super(timeId, parent);
	}
	
	public String toString() {
		// A delta with an empty id is shown by its date string instead.
		return this.getId().isEmpty() ? MetaDateUtils.createDateString(this.getDate()) : this.getId();
	}
	
	public DynamicOperation getOperation() {
		return null;
	}
	
	public void setOperation(DynamicOperation operation) {
		throw new UnsupportedOperationException("DeltaMetaNetworks do not have Operations");
	}
	
	/**
	 * Always makes and registers a new network without checking for an existing id; callers that
	 * may repeat an id use getOrCreateNetwork.
	 */
	public DeltaNetwork createNetwork(String id, DeltaNodeset sourceNodeset, DeltaNodeset targetNodeset,
			DynamicOperation oper) {
		DeltaNetwork deltaNetwork = new DeltaNetwork(id, this, 
				sourceNodeset, targetNodeset, oper);
		
		addNetwork(deltaNetwork);
		return deltaNetwork;
	}

	/**
	 * Both nodesets come through getOrCreateNodeClass with NULL, so existing ones keep their
	 * operation and missing ones are made unchanged; a network with this id is reused, and the
	 * directed flag is overwritten in either case.
	 */
	public DeltaNetwork createNetwork(String id, String sourceId, 
			String sourceType, String targetId, String targetType, 
			boolean isDirected, DynamicOperation oper) {
		DeltaNodeset sourceNodeset = getOrCreateNodeClass(sourceId, 
				sourceType, DynamicOperation.NULL);
		DeltaNodeset targetNodeset = getOrCreateNodeClass(targetId, 
				targetType, DynamicOperation.NULL);
		DeltaNetwork deltaNetwork = getOrCreateNetwork(id, 
				sourceNodeset, targetNodeset, oper);
		
		deltaNetwork.setDirected(isDirected);
		return deltaNetwork;
	}
	
	/**
	 * An empty id means lookup by type alone, so id "" with type "agent" returns the nodeset of
	 * that type; otherwise the type is ignored. Returns null when nothing matches.
	 */
	public DeltaNodeset getDeltaNodeClass(String id, String type) {
		INodeset nodeset = null;
		if (id.isEmpty())
			nodeset = this.getNodesetByType(type);
		else
			nodeset = this.getNodeset(id);
		
		return (nodeset == null) ? null : (DeltaNodeset)nodeset;
	}
	
	public DeltaNodeset getOrCreateNodeClass(String id, String type, DynamicOperation operation) {
		DeltaNodeset deltaNodeset = getDeltaNodeClass(id, type);
		
		if (deltaNodeset == null) 
			deltaNodeset = createNodeClass(id, type, operation);
		else if (deltaNodeset.getOperation() == DynamicOperation.NULL) {
			deltaNodeset.setOperation(operation);
        }
		return deltaNodeset;
	}
	
	public DeltaNode getOrCreateNode(DeltaNodeset nodeset, String id, 
			DynamicOperation oper) {
		DeltaNode deltaNode = (DeltaNode)nodeset.getNode(id);
		// A node already present with a null or NULL operation adopts oper, so a node made earlier
		// by createLink can later take a real operation; one with a real operation keeps it.
		if (deltaNode == null) {
			deltaNode = new DeltaNode(id, nodeset, oper);
			nodeset.addNode(deltaNode);
        } else if (deltaNode.getOperation() == null || 
        		deltaNode.getOperation() == DynamicOperation.NULL) {
			deltaNode.setOperation(oper);
        }
		return deltaNode;
	}

	public DeltaNodeset createNodeClass(String id, String type, DynamicOperation operation) {
		DeltaNodeset deltaNodeset = new DeltaNodeset(id, type, this, operation);
		deltaNodeset.setOperation(operation);
		addNodeset(deltaNodeset);
		return deltaNodeset;
	}

	/**
	 * Endpoints are fetched or created with NULL, so linking to a node id the delta lacks adds
	 * that node as unchanged rather than as added.
	 */
	public DynamicOperation createLink(DeltaNetwork deltaNetwork, String sourceId, 
			String targetId, String value, DynamicOperation oper) {
		DeltaNodeset sourceNodeset = (DeltaNodeset)deltaNetwork.getSourceNodeset();
		DeltaNode sourceNode = getOrCreateNode(sourceNodeset, sourceId, DynamicOperation.NULL);
		
		DeltaNodeset targetNodeset = (DeltaNodeset)deltaNetwork.getTargetNodeset();
		DeltaNode targetNode = getOrCreateNode(targetNodeset, targetId, DynamicOperation.NULL);
		
		return createLink(deltaNetwork, sourceNode, targetNode, value, oper); 
	}

	public DynamicOperation createLink(DeltaNetwork deltaNetwork, 
			DeltaNode sourceNode, DeltaNode targetNode,
			String value, DynamicOperation operation) {
		DeltaLink link = new DeltaLink(deltaNetwork, sourceNode, targetNode, operation);
		// An empty value leaves the link's default value. A value that is not a float, such as
		// "n/a", returns NULL and the link is not added; otherwise the result is ADD whatever
		// operation the link carries.
		if (!value.isEmpty()) {
			try {
				link.setValue(Float.valueOf(value));
			}
			catch (NumberFormatException e) {
				return DynamicOperation.NULL;
			}
		}
		deltaNetwork.addLink(link);
		return DynamicOperation.ADD;
	}
	
	public DeltaProperty createProperty(IPropertyContainer propertyContainer, String id,
			IPropertyIdentity.Type valueType, boolean isList) {
		// An existing identity with this id is reused with its own type and list flag, so
		// valueType and isList only matter the first time an id is seen.
		IPropertyIdentity propertyIdentity = propertyContainer.getPropertyIdentityContainer().getPropertyIdentity(id);
		if (propertyIdentity == null) {
			propertyIdentity = new PropertyIdentity(id, valueType, isList);
			propertyContainer.getPropertyIdentityContainer().addPropertyIdentity(propertyIdentity);
		}
		
		DeltaProperty deltaProperty = (DeltaProperty)propertyContainer.getOrCreateProperty(propertyIdentity);
		// Every property reached through here is marked MODIFY, even when the caller records an
		// ADD or REMOVE; that distinction lives in the value operations added by the overload
		// below.
		deltaProperty.setOperation(DynamicOperation.MODIFY);
		return deltaProperty;
	}
	
	public DeltaProperty createProperty(IPropertyContainer propertyContainer, 
			String id, IPropertyIdentity.Type valueType, String value, DynamicOperation operation) {
		DeltaProperty deltaProperty = createProperty(propertyContainer, id, valueType, false);
		
		DeltaPropertyValueOperation op = new DeltaPropertyValueOperation(value, operation);
		deltaProperty.addValueOperation(op);
		return deltaProperty;
	}
	
	public DeltaNode createNode(DeltaNodeset nodeset, String id, String title, DynamicOperation oper){
		DeltaNode newNode = new DeltaNode( id, nodeset, oper );
		newNode.setTitle( title );
		nodeset.addNode( newNode );
		return newNode;
	}

	public DeltaNetwork getOrCreateNetwork(String id, INodeset sourceNodeset,
			INodeset targetNodeset) {
		return getOrCreateNetwork( id, sourceNodeset, targetNodeset, getGetOrCreateOperation() );
	}
	
	@SuppressWarnings("unchecked")
	public DeltaNetwork getOrCreateNetwork(String id, INodeset sourceNodeset,
			INodeset targetNodeset, DynamicOperation operation) {
		// An existing network with this id is returned as is, even if its nodesets differ from
		// those passed; only a new network needs the arguments to be DeltaNodesets, for the casts
		// below.
		DeltaNetwork deltaNetwork = getNetwork(id);
		
		if (deltaNetwork == null) {
			deltaNetwork = createNetwork(id, (DeltaNodeset)sourceNodeset, 
					(DeltaNodeset)targetNodeset, operation);
		}
		return deltaNetwork;
	}
	
	@Override
	public DeltaNodeset getOrCreateNodeset(String id, String type) {
		return getOrCreateNodeClass( id, type, getGetOrCreateOperation() );
	}

	
}
