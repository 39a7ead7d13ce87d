/*
 * Computes the forward delta between two meta matrix snapshots and replays recorded property
 * changes onto value lists. ForwardDelta fills a DeltaMetaNetwork in a fixed order: top-level
 * properties, then nodesets with their nodes, then networks with their links, tagging each item
 * ADD, REMOVE or MODIFY or dropping it when nothing changed. Nodesets and graphs are matched
 * across snapshots by id plus case-insensitive type, nodes by id and links by their endpoint ids.
 * The static helpers turn two value lists into value operations and apply such operations to a
 * list.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaPropertyValueOperation;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DeltaMetaNetworkFactory {
	
	public static class ForwardDelta {
		
		DeltaMetaNetwork delta;
		
		public ForwardDelta(DynamicMetaNetwork target /*new*/, 
				MetaMatrix source /*t0*/, MetaMatrix target2 /*t1*/) throws Exception {
			// The delta takes target2's id and has target as parent; a null date on target2 leaves
			// the delta's own date untouched.
			delta = new DeltaMetaNetwork(target2.getId(), target);           //create the delta metanetwork
			MetaDate date = target2.getDate();
			if (date != null)
				delta.setDate(date);
			createModifyPropertyContainer(delta, source, target2);      //create modify delta properties for the delta metanetwork
			// Nodesets must be built before networks, because createNetworks and
			// createDeltaLinkList read the REMOVE marks that this step puts on nodesets and nodes.
			createNodeClasses(source, target2);                        //create delta nodesets
			createNetworks(source, target2);                           //create delta networks and links
		}
	
		public DeltaMetaNetwork getDelta() {
			return delta;
		}
		
		/**
		 * Two passes: each old graph is compared with its exact match in the new snapshot, then
		 * each new graph with no exact match in the old one is added whole, its edges becoming ADD
		 * links.
		 */
		private void createNetworks(MetaMatrix oldMN, MetaMatrix newMN) throws Exception {
			
			for (Graph firstGraph : oldMN.getGraphs()) {
				
				String graphId = firstGraph.getId();                   //use graph; get id from graph
				
				String sourceNodesetId = firstGraph.getSourceNodeset().getId();   //get source nodeclass
				String sourceNodesetType = firstGraph.getSourceNodeset().getType();
				
				String targetNodesetId = firstGraph.getTargetNodeset().getId();   //get target nodeclass
				String targetNodesetType = firstGraph.getTargetNodeset().getType();
				
				boolean isDirected = firstGraph.isDirected();
				
				// Graphs whose source or target nodeset the delta already marks REMOVE are
				// skipped, so no network entry is recorded for them.
				DeltaNodeset sourceNodeset = delta.getNodeset(sourceNodesetId);
				if (sourceNodeset != null && sourceNodeset.getType().equalsIgnoreCase(sourceNodesetType) 
						&& sourceNodeset.getOperation() == DynamicOperation.REMOVE) continue;
				
				DeltaNodeset targetNodeset = delta.getNodeset(targetNodesetId);
				if (targetNodeset != null && targetNodeset.getType().equalsIgnoreCase(targetNodesetType)
						&& targetNodeset.getOperation() == DynamicOperation.REMOVE) continue;
				
				//create a delta network based on the graph
				DeltaNetwork deltaNetwork = delta.createNetwork(graphId, sourceNodesetId, sourceNodesetType, 
						targetNodesetId, targetNodesetType, isDirected, DynamicOperation.NULL);
				
				// The network was just made as NULL, and its nodesets fetched or created in the
				// delta; a nodeset that createNodeClasses left out as unchanged is created there
				// with the NULL operation.
				Graph secondGraph = getExactMatch(firstGraph, newMN);
				if (secondGraph == null) {
					deltaNetwork.setOperation(DynamicOperation.REMOVE);
				}
				else {
					createModifyPropertyContainer(deltaNetwork, firstGraph, secondGraph);
					createDeltaLinkList(deltaNetwork, firstGraph, secondGraph);
					
					// Any delta link or property makes the network MODIFY; with neither it stays
					// NULL and is removed from the delta just below.
					if (deltaNetwork.getLinks().size() > 0 || deltaNetwork.getProperties().size() > 0) {
						deltaNetwork.setOperation(DynamicOperation.MODIFY);
					}
				}
				
				if (deltaNetwork.getOperation() == DynamicOperation.NULL) {
					delta.removeNetwork(deltaNetwork);
				}
			}
			
			//add networks
			for (Graph secondGraph : newMN.getGraphs()) {
				if (getExactMatch(secondGraph, oldMN) == null) {
					//create the new delta network
					DeltaNetwork deltaNetwork = delta.createNetwork(secondGraph.getId(), 
											secondGraph.getSourceNodeset().getId(), 
											secondGraph.getSourceNodeset().getType(), 
											secondGraph.getTargetNodeset().getId(), 
											secondGraph.getTargetNodeset().getType(), 
											secondGraph.isDirected(), DynamicOperation.ADD);

					//add edges
					for (Edge edge : secondGraph.getLinks()) {
						delta.createLink(deltaNetwork, 
								edge.getSourceId(), edge.getTargetId(), 
								edge.getValueString(), DynamicOperation.ADD);
					}
				}
			}
		}
			
		/**
		 * An old link absent from the new graph becomes a REMOVE link with an empty value, one in
		 * both graphs with a different value becomes MODIFY with the new value, and a new-only
		 * link becomes ADD; each createLink also ensures its endpoint nodes exist in the delta.
		 */
		private void createDeltaLinkList(DeltaNetwork deltaNetwork, 
				Graph firstGraph, Graph secondGraph) {
			
			DeltaNodeset sourceNodeset = (DeltaNodeset)deltaNetwork.getSourceNodeset();
			DeltaNodeset targetNodeset = (DeltaNodeset)deltaNetwork.getTargetNodeset();
			
			String sourceId;
			String targetId;
			
			//add modify and remove edges
			for (Edge edge1 : firstGraph.getLinks()) {
				sourceId = edge1.getSourceId(); 
				targetId = edge1.getTargetId();
				
				Edge edge = getEdge(secondGraph, sourceId, targetId);
				if (edge == null) {
					DeltaNode node = (DeltaNode)sourceNodeset.getNode(sourceId);
					// A vanished link whose source or target node the delta already marks REMOVE
					// is not recorded separately.
					if (node != null && node.getOperation() == DynamicOperation.REMOVE) continue;
					
					node = (DeltaNode)targetNodeset.getNode(targetId);
					if (node != null && node.getOperation() == DynamicOperation.REMOVE) continue;
					
					delta.createLink(deltaNetwork, sourceId, targetId, "", DynamicOperation.REMOVE);
				}
				else {
					if (edge1.getValue() != edge.getValue())
						delta.createLink(deltaNetwork, sourceId, 
								targetId, edge.getValueString(), DynamicOperation.MODIFY);
				}
			}
			
			//add add edges
			for (Edge edge2 : secondGraph.getLinks()) {
				sourceId = edge2.getSourceId(); targetId = edge2.getTargetId();
				if (getEdge(firstGraph, sourceId, targetId) == null) {
					delta.createLink(deltaNetwork, sourceId, targetId, 
							edge2.getValueString(), DynamicOperation.ADD);
				}
			}
		}
		
		/**
		 * Returns null when either id is not a node of the graph's own nodesets, before the graph
		 * is asked for the link.
		 */
		private Edge getEdge(Graph graph, String sourceId, String targetId){
			OrgNode sourceNode = graph.getSourceNodeset().getNode(sourceId);
			if (sourceNode == null) return null;
			OrgNode targetNode = graph.getTargetNodeset().getNode(targetId);
			if (targetNode == null) return null;
			return graph.getLink(sourceNode, targetNode); //returns an edge, not a link
		}
		
		/**
		 * A graph matches only when the target holds a graph of the same id whose source and
		 * target nodesets are the very objects found by id and type, so a graph re-pointed to
		 * other nodesets counts as removed and re-added.
		 */
		private Graph getExactMatch(Graph graph, MetaMatrix target){
			Nodeset firstObject = getExactMatch(graph.getSourceNodeset(), target);
			if (firstObject == null) return null;
			
			Nodeset secondObject = getExactMatch(graph.getTargetNodeset(), target);
			if (secondObject == null) return null;
			
			Graph secondNetwork = target.getGraph(graph.getId());
			if (secondNetwork == null) return null;
			
			if (secondNetwork.getSourceNodeset() != firstObject)
				return null;
			if (secondNetwork.getTargetNodeset() != secondObject)
				return null;
			return secondNetwork;
		}
		
		/**
		 * Old nodesets become REMOVE with no exact match, MODIFY when they hold any node or
		 * property change, and are left out otherwise; new-only nodesets become ADD with every
		 * node added as ADD along with its properties.
		 */
		public void createNodeClasses(MetaMatrix source, MetaMatrix target2) throws Exception {

			for (Nodeset firstNodeset : source.getNodesets()){
				DeltaNodeset deltaNodeset = new DeltaNodeset(firstNodeset.getId(), 
						firstNodeset.getType(), delta, DynamicOperation.NULL);
				
				Nodeset secondNodeset = getExactMatch(firstNodeset, target2);
				if (secondNodeset == null) {
					deltaNodeset.setOperation(DynamicOperation.REMOVE);
				}
				else {
					createModifyPropertyContainer(deltaNodeset, firstNodeset, secondNodeset);
					createDeltaNodeList(deltaNodeset, firstNodeset, secondNodeset);
				
					if (deltaNodeset.getNodes().size() > 0 
							|| deltaNodeset.getProperties().size() > 0) {
						deltaNodeset.setOperation(DynamicOperation.MODIFY);
					}
				}

				if (deltaNodeset.getOperation() != DynamicOperation.NULL)
					delta.addNodeset(deltaNodeset);
			}
			
			// add the new nodesets
			for (Nodeset secondNodeset : target2.getNodesets()) {
				if (getExactMatch(secondNodeset, source) == null) {
					DeltaNodeset deltaNodeset = delta.createNodeClass(secondNodeset.getId(), 
							secondNodeset.getType(), DynamicOperation.ADD);

					for (OrgNode node : secondNodeset.getNodes()) {
						createAddNode(deltaNodeset, node);
					}
				}
			}
		}
		
		/**
		 * For example first {a, b} and second {b, c} give REMOVE a with its old title, a MODIFY b
		 * only if its title or properties changed, and ADD c.
		 */
		private void createDeltaNodeList(DeltaNodeset deltaNodeset, Nodeset first, Nodeset second) throws Exception{
			DeltaNode modNode;
			
			//add modify and remove nodes
			for (OrgNode firstNode : first.getNodes()) {
				OrgNode secondNode = second.getNode(firstNode.getId());
				if (secondNode == null) {
					// if the first node is not in the second nodeclass, we
					// set it as removed
					delta.createNode(deltaNodeset, firstNode.getId(), firstNode.getTitle(), 
											DynamicOperation.REMOVE);
					
				}
				else {
					modNode = createModifyNode(deltaNodeset, firstNode, secondNode);
					if (modNode != null) deltaNodeset.addNode(modNode);
				}
			}
			
			//add new nodes
			for (OrgNode secondNode : second.getNodes()) {
				OrgNode firstNode = first.getNode(secondNode.getId());
				if (firstNode == null) {
					createAddNode(deltaNodeset, secondNode);
				}
			}
		}
		
		/**
		 * Titles compare ignoring case, so "Node A" against "node a" is no change. Properties are
		 * compared only when either side has some; null is returned when nothing changed, and the
		 * caller then adds nothing.
		 */
		private DeltaNode createModifyNode(DeltaNodeset containerNodeset, OrgNode firstNode, OrgNode secondNode) throws Exception{
			if (firstNode == null || secondNode == null) throw new Exception("First or second OrgNode object is null.");
			if (!firstNode.getId().equalsIgnoreCase(secondNode.getId()))
				throw new Exception("First and second OrgNode ids differ.");
			
			DeltaNode deltaNode = new DeltaNode(firstNode.getId(), 
					containerNodeset, DynamicOperation.NULL);
			
			if (!firstNode.getTitle().equalsIgnoreCase(secondNode.getTitle())) {
				deltaNode.setOperation(DynamicOperation.MODIFY);
				deltaNode.setTitle(secondNode.getTitle());
			}
			
			if (!firstNode.getProperties().isEmpty() || !secondNode.getProperties().isEmpty()) {
				createModifyPropertyContainer(deltaNode, firstNode, secondNode);
				if (!deltaNode.getProperties().isEmpty())
					deltaNode.setOperation(DynamicOperation.MODIFY);
			}
			
			if (deltaNode.getOperation() == DynamicOperation.NULL)
				return null;
			else
				return deltaNode;
		}
		
		private DeltaNode createAddNode(DeltaNodeset containerNodeset, OrgNode node){
			DeltaNode deltaNode = delta.createNode(containerNodeset, node.getId(), 
					node.getTitle(), DynamicOperation.ADD);
			
			createAddPropertyContainer(deltaNode, node);
			return deltaNode;
		}

		/**
		 * Matches by id first, then requires equal types ignoring case; a same-id nodeset of
		 * another type counts as no match.
		 */
		private Nodeset getExactMatch(Nodeset nodeset, MetaMatrix target2) {
			Nodeset possibleMatch = target2.getNodeset(nodeset.getId());
			
			if (possibleMatch == null) return null;
			return nodeset.getType().equalsIgnoreCase(possibleMatch.getType()) ? possibleMatch : null;
		}
		
		private void createAddPropertyContainer(IPropertyContainer deltaObject, IPropertyContainer addPropertyContainer){
			for (IProperty prop : addPropertyContainer.getProperties()) {
				createAddProperty(deltaObject, prop);
			}
		}
		
		/**
		 * A property missing from second is recorded as REMOVE with a null type and empty value,
		 * which applyDeltaProperty treats as clearing every value; shared properties go through
		 * createModifyProperty and second-only ones are added value by value.
		 */
		private void createModifyPropertyContainer(IPropertyContainer deltaObject, 
				IPropertyContainer first, IPropertyContainer second) throws Exception{
			for (IProperty prop1 : first.getProperties()) {
				IProperty prop2 = second.getProperty(prop1.getName());
				if (prop2 == null) {
					delta.createProperty(deltaObject, prop1.getName(), null, "", DynamicOperation.REMOVE);
				}
				else {
					createModifyProperty(deltaObject, prop1, prop2);
				}
			}

			for (IProperty prop2 : second.getProperties()) {
				IProperty prop1 = first.getProperty(prop2.getName());
				if (prop1 == null) {
					createAddProperty(deltaObject, prop2);
				}
			}
		}
		
		private void createAddProperty(IPropertyContainer deltaObject, IProperty prop) {
			for (String firstValue : prop.getValues()) {
				delta.createProperty(deltaObject, prop.getName(), prop.getIdentity().getType(), 
						firstValue, DynamicOperation.ADD);
			}
		}

		private DeltaProperty createModifyProperty(IPropertyContainer paramContainer,
				IProperty firstProperty, IProperty secondProperty) throws Exception{
			
			if (firstProperty == null || secondProperty == null) 
				throw new Exception("First or second Property object is null.");
			
			if (!firstProperty.getName().equalsIgnoreCase(secondProperty.getName()))
				throw new Exception("First and second Property ids differ.");
			
			// This is of the form delta.createProperty(container, id, valueType, value, operation)
			DeltaProperty deltaProperty = null;
			// Only the values from getValue are compared, ignoring case; a difference records the
			// second value as MODIFY, and otherwise null is returned and nothing is written.
			if (!firstProperty.getValue().equalsIgnoreCase(secondProperty.getValue())) {
				String id = firstProperty.getName();
				IPropertyIdentity.Type valueType = firstProperty.getIdentity().getType();
				String value = secondProperty.getValue();
				deltaProperty = delta.createProperty(paramContainer, id, valueType, value, DynamicOperation.MODIFY);
			}
			return deltaProperty;
		}
	}
	
	public static List<IDeltaPropertyValueOperation> createDeltaValueOperationList(
			List<String> values1, List<String> values2) {
		List<IDeltaPropertyValueOperation> deltaOperations = null;

		// Null or empty values1 yields ADD for each entry of values2, or null when values2 is null
		// or empty; empty values2 yields REMOVE for each entry of values1. Two single values give
		// one MODIFY when they differ ignoring case, else null.
		if (values1 == null || values1.isEmpty()) {
			if (values2 == null)
				return null;
			for (String value2 : values2) {
				if (deltaOperations == null)
					deltaOperations = new ArrayList<IDeltaPropertyValueOperation>();
				deltaOperations.add(new DeltaPropertyValueOperation(value2, DynamicOperation.ADD));
			}
			return deltaOperations;
		}
		
		if (values2 == null || values2.isEmpty()) {
			for (String value2 : values1) {
				if (deltaOperations == null)
					deltaOperations = new ArrayList<IDeltaPropertyValueOperation>();
				deltaOperations.add(new DeltaPropertyValueOperation(value2, DynamicOperation.REMOVE));
			}
			return deltaOperations;
		}
 		
		if (values1.isEmpty() && values2.isEmpty()) {
			return null;
		}
		else if (values1.size() == 1 && values2.size() == 1) {
			if (!values1.get(0).equalsIgnoreCase(values2.get(0))) {
				deltaOperations = new ArrayList<IDeltaPropertyValueOperation>();
				deltaOperations.add(new DeltaPropertyValueOperation(values2.get(0), 
						DynamicOperation.MODIFY));
			}
		}
		else {
			// Other sizes are compared as sets, so duplicates collapse and matching is
			// case-sensitive; values1 [a, b] and values2 [b, c] give REMOVE a and ADD c, in hash
			// set order rather than list order.
			deltaOperations = new ArrayList<IDeltaPropertyValueOperation>();

			HashSet<String> value1set = new HashSet<String>(values1);
			HashSet<String> value2set = new HashSet<String>(values2);
			
			// check for remove operations
			for (String string : value1set) {
				if (value2set.contains(string)) {
					// remove the value from set2
					value2set.remove(string);
				}
				else {
					deltaOperations.add(new DeltaPropertyValueOperation(string, DynamicOperation.REMOVE));
				}
			}
			
			// the remaining items in value2set should be ADDed operations
			for (String string : value2set) {
				deltaOperations.add(new DeltaPropertyValueOperation(string, DynamicOperation.ADD));
			}
		}
		return deltaOperations;
	}

	/**
	 * Works on a copy of values, which may be null, and replays the operations in order. MODIFY
	 * applies only when the input has exactly one value, so [x] with MODIFY y gives [y]; ADD skips
	 * a value the input already holds; REMOVE drops the first equal value.
	 */
	public static List<String> applyDeltaProperty(List<String> values, DeltaProperty property) {
		List<String> newValues = new ArrayList<String>();

		if (values != null)
			newValues.addAll(values);
		
		for (IDeltaPropertyValueOperation op : property.getValueOperationList()) {
			String operValue = (String)op.getValue();
			
			if (op.getOperation() == DynamicOperation.MODIFY) {
				// modify op's are only applied to single values
				if (values != null && values.size() == 1) {
						newValues.set(0, operValue);
				}
			}
			else if (op.getOperation() == DynamicOperation.ADD) {
				if (values == null || !values.contains(operValue)) {
					newValues.add(operValue);
				}
			}
			else if (op.getOperation() == DynamicOperation.REMOVE) {
				// a blank value removes all values
				if (operValue.isEmpty())
					newValues.clear();
				else
					newValues.remove(operValue);
			}
		}
		return newValues;
	}
	
}
