package edu.cmu.casos.draft.model;

import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaNetwork;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaNode;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaNodeClass;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaProperty;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaPropertyValueOperation;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.Operation;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.PropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.INodeClass;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A class to hold factory methods. Given old and new <code>MetaMatrix</code>
 * objects, it can calculate the difference and return a new containing delta
 * information in the form of a {@link DeltaMetaNetwork}.
 */
public class DeltaMetaNetworkFactory {
	private final static DeltaMetaNetworkFactory FACTORY = new DeltaMetaNetworkFactory();

	/**
	 * Create the <code>DeltaMetaNetworkFactory</code> instance.
	 */
	protected DeltaMetaNetworkFactory() {
	}

	/**
	 * Return the singleton.
	 *
	 * @return the <code>DeltaMetaNetworkFactory</code> singleton.
	 */
	public static DeltaMetaNetworkFactory getInstance() {
		return FACTORY;
	}

	/**
	 * Create a list of {@link DeltaInterfaces#IDeltaPropertyValueOperation} objects
	 * representing the differences between two lists of property values.
	 *
	 * @param oldValues
	 *            a list of values representing the first (old) set of values.
	 * @param newValues
	 *            a list of values representing the second (new) set of values.
	 * @return a list of {@link DeltaInterfaces#IDeltaPropertyValueOperation}
	 *         objects representing the difference between the two property values
	 *         sets.
	 */
	public static List<DeltaInterfaces.IDeltaPropertyValueOperation> createDeltaValueOperationList(
			List<String> oldValues, List<String> newValues) {
		List<DeltaInterfaces.IDeltaPropertyValueOperation> deltaOperationList = null;
		// Null or empty old values turn every new value into an ADD; if newValues is also null
		// this loop throws a NullPointerException, and if both are empty the loop never runs and
		// null is returned.
		if ((oldValues == null) || oldValues.isEmpty()) {
			for (String newValue : newValues) {
				if (deltaOperationList == null) {
					deltaOperationList = new ArrayList<DeltaInterfaces.IDeltaPropertyValueOperation>();
				}
				deltaOperationList
						.add(new DeltaPropertyValueOperation(newValue,
								Operation.ADD));
			}
		} else if ((newValues == null) || newValues.isEmpty()) {
			for (String oldValue : oldValues) {
				if (deltaOperationList == null) {
					deltaOperationList = new ArrayList<DeltaInterfaces.IDeltaPropertyValueOperation>();
				}
				deltaOperationList
						.add(new DeltaPropertyValueOperation(oldValue,
								Operation.REMOVE));
			}
		} else if (oldValues.isEmpty() && newValues.isEmpty()) {
			return null;
		} else if ((oldValues.size() == 1) && (newValues.size() == 1)) {
			// Here the comparison ignores case, while the set-based branch below compares exactly,
			// so "A" against "a" gives no operation here but a REMOVE plus an ADD once either list
			// holds two or more values.
			if (!oldValues.get(0).equalsIgnoreCase(newValues.get(0))) {
				deltaOperationList = new ArrayList<DeltaInterfaces.IDeltaPropertyValueOperation>();
				deltaOperationList
						.add(new DeltaPropertyValueOperation(newValues.get(0),
								Operation.MODIFY));
			}
		} else {
			deltaOperationList = new ArrayList<DeltaInterfaces.IDeltaPropertyValueOperation>();
			Set<String> oldValuesSet = new HashSet<String>(oldValues);
			Set<String> newValuesSet = new HashSet<String>(newValues);
			for (String value : oldValuesSet) {
				// Values present on both sides are taken out of the new set, so after this loop it
				// holds only the values to add.
				if (newValuesSet.contains(value))
					newValuesSet.remove(value);
				else {
					deltaOperationList
							.add(new DeltaPropertyValueOperation(value,
									Operation.REMOVE));
				}
			}
			for (String value : newValuesSet) {
				deltaOperationList.add(new DeltaPropertyValueOperation(value,
						Operation.ADD));
			}
		}

		// The result is null rather than an empty list when nothing differs or both inputs are
		// empty, so callers must check for null.
		return deltaOperationList;
	}

	/**
	 * Apply the given collection of {@link IDeltaProperty} operations to generate
	 * a new list of value.
	 *
	 * @param values
	 *            the values to model change.
	 * @param deltaProperty
	 *            the delta property object to apply.
	 * @return the new value list that is returned.
	 */
	public static List<String> applyDeltaProperty(List<String> values,
			DeltaProperty deltaProperty) {
		// The result is a fresh copy, so the caller's list is never changed.
		List<String> newValues = new ArrayList<String>();
		if (values != null) {
			newValues.addAll(values);
		}

		// Operations are applied in list order, and a later operation acts on the result of the
		// earlier ones.
		for (DeltaInterfaces.IDeltaPropertyValueOperation operation : deltaProperty
				.getValueOperationList()) {
			String value = (String) operation.getValue();
			if (operation.getOperation() == Operation.MODIFY) {
				// MODIFY replaces the first value only when the original list held exactly one
				// value; otherwise it is ignored.
				if ((values != null) && (values.size() == 1))
					newValues.set(0, value);
			} else if (operation.getOperation() == Operation.ADD) {
				// The duplicate check looks at the original values, not the growing result, so two
				// ADDs of the same new value both get appended.
				if (values != null && values.contains(value))
					continue;
				newValues.add(value);
			} else if (operation.getOperation() == Operation.REMOVE) {
				// An empty value on REMOVE clears all values; createModifyPropertyContainer
				// records a removed property this way, with the value "".
				if (value.isEmpty())
					newValues.clear();
				else {
					// Only the first matching occurrence is removed.
					newValues.remove(value);
				}
			}
		}
		return newValues;
	}

	/**
	 * An inner class to hold the concrete creation logic of the <code>IDeltaMetaNetwork</code>.
	 */
	public static class CreateForwardDelta {
		DeltaMetaNetwork delta;

		/**
		 * Create the delta object from the two above networks. The resulting delta is
		 * the change from the old network to the new network.
		 *
		 * @param network
		 *            the dynamic network the delta belongs to.
		 * @param oldNetwork
		 *            the original network.
		 * @param newNetwork
		 *            the new network.
		 * @throws Exception
		 *             if there is some serious model problem.
		 */
		public CreateForwardDelta(DynamicMetaNetwork network,
				MetaMatrix oldNetwork, MetaMatrix newNetwork) throws Exception {
			// The delta takes the id of the new network, since it describes the step that leads to
			// the new state.
			delta = new DeltaMetaNetwork(newNetwork.getId(), network);

			// Copy the date.
			Date date = newNetwork.getDate();
			if (date != null) {
				// The date is cloned so the delta does not share a mutable Date with the new
				// network.
				Date newDate = (Date) date.clone();
				delta.setDate(newDate);
			}

			// Node classes must be diffed before networks: createNetworks reads their REMOVE
			// operations to skip graphs whose node classes were dropped.
			createModifyPropertyContainer(delta, oldNetwork, newNetwork);
			createNodeClasses(oldNetwork, newNetwork);
			createNetworks(oldNetwork, newNetwork);
		}

		/**
		 * Return the delta property calculated.
		 *
		 * @return the calculated delta object.
		 */
		public DeltaMetaNetwork getDelta() {
			return delta;
		}

		private void createNetworks(MetaMatrix oldNetwork, MetaMatrix newNetwork)
				throws Exception {
			// First pass: every old graph becomes a REMOVE, a MODIFY, or is dropped when nothing
			// changed.
			for (Graph graph : oldNetwork.getGraphList()) {
				String id = graph.getId();
				String sourceId = graph.getSourceNodeClass().getId(), sourceType = graph
						.getSourceNodeClass().getType();
				String targetId = graph.getTargetNodeClass().getId(), targetType = graph
						.getTargetNodeClass().getType();
				boolean isDirected = graph.isDirected();
				DeltaNodeClass sourceNodeClass = delta.getNodeClass(sourceId);
				// A graph whose source or target node class is being removed is skipped, because
				// removing the node class already implies removing the graph.
				if ((sourceNodeClass != null)
						&& sourceNodeClass.getType().equalsIgnoreCase(
								sourceType)
						&& (sourceNodeClass.getOperation() == Operation.REMOVE))
					continue;
				DeltaNodeClass targetNodeClass = delta.getNodeClass(targetId);
				if ((targetNodeClass != null)
						&& targetNodeClass.getType().equalsIgnoreCase(
								targetType)
						&& (targetNodeClass.getOperation() == Operation.REMOVE))
					continue;
				// The network is created first with NULL so that property and link diffs can
				// attach to it; it is taken out again below if nothing changed.
				DeltaNetwork net = delta.createNetwork(id, sourceId,
						sourceType, targetId, targetType, isDirected,
						Operation.NULL);
				Graph newGraph = getExactMatch(graph, newNetwork);
				if (newGraph == null)
					net.setOperation(Operation.REMOVE);
				else {
					createModifyPropertyContainer(net, graph, newGraph);
					createDeltaLinkList(net, graph, newGraph);
					if ((net.getLinks().size() > 0)
							|| (net.getPropertyList().size() > 0)) {
						net.setOperation(Operation.MODIFY);
					}
				}
				// An unchanged graph is removed, although createNetwork may already have added
				// placeholder NULL node classes to the delta.
				if (net.getOperation() == Operation.NULL)
					delta.removeNetwork(net);
			}

			// Second pass: graphs with no exact match in the old network are added together with
			// all their links.
			for (Graph newGraph : newNetwork.getGraphList()) {
				Graph oldGraph = getExactMatch(newGraph, oldNetwork);
				if (oldGraph == null) {
					DeltaNetwork net = delta.createNetwork(newGraph.getId(),
							newGraph.getSourceNodeClass().getId(), newGraph
									.getSourceNodeClass().getType(), newGraph
									.getTargetNodeClass().getId(), newGraph
									.getTargetNodeClass().getType(),
							newGraph.isDirected(), Operation.ADD);
					for (Edge edge : newGraph.getLinks()) {
						delta.createLink(net,
								edge.getSourceId(), edge.getTargetId(),
								edge.getValueString(), Operation.ADD);
					}
				}
			}
		}

		private void createDeltaLinkList(DeltaNetwork net, Graph oldGraph,
				Graph newGraph) {
			DeltaNodeClass sourceNodeClass = net.getSourceNodeClass();
			DeltaNodeClass targetNodeClass = net.getTargetNodeClass();
			// Old links missing from the new graph become REMOVE, unless one of their endpoint
			// nodes is being removed, because the node removal already covers the link.
			for (Edge oldEdge : oldGraph.getLinks()) {
				String source = (oldEdge.getSourceId());
				String target = (oldEdge.getTargetId());
				Edge newEdge = getEdge(newGraph, source, target);
				if (newEdge == null) {
					DeltaNode sourceNode = sourceNodeClass.getNode(source);
					if ((sourceNode != null)
							&& (sourceNode.getOperation() == Operation.REMOVE))
						continue;
					DeltaNode targetNode = targetNodeClass.getNode(target);
					if ((targetNode != null)
							&& (targetNode.getOperation() == Operation.REMOVE))
						continue;

					// A removed link carries an empty value, so no weight is set on it.
					delta.createLink(net, source, target, "", Operation.REMOVE);
				} else {
					// This compares what getValue returns with !=, so if it is a boxed Float two
					// equal weights in separate objects still count as changed.
					if (oldEdge.getValue() != newEdge.getValue()) {
						delta.createLink(net, source, target,
								newEdge.getValueString(), Operation.MODIFY);
					}
				}
			}

			// Links found only in the new graph become ADD links carrying the new weight.
			for (Edge newEdge : newGraph.getLinks()) {
				String source = newEdge.getSourceId();
				String target = newEdge.getTargetId();
				Edge oldEdge = getEdge(oldGraph, source, target);
				if (oldEdge == null) {
					delta.createLink(net, source, target,
							newEdge.getValueString(), Operation.ADD);
				}
			}
		}

		/**
		 * Returns null when either endpoint node is missing from the graph's node classes, which
		 * callers treat the same as a missing link.
		 */
		private Edge getEdge(Graph graph, String sourceId, String targetId) {
			OrgNode sourceNode = graph.getSourceNodeClass().getNode(sourceId);
			if (sourceNode == null)
				return null;
			OrgNode targetNode = graph.getTargetNodeClass().getNode(targetId);
			if (targetNode == null)
				return null;
			return graph.getLink(sourceNode, targetNode);
		}

		/**
		 * A graph matches only when it has the same id and its source and target node classes are
		 * the very same objects found by id and type in the other network.
		 */
		private Graph getExactMatch(Graph graph, MetaMatrix newNetwork) {
			// Find nodeclasses
			Nodeset newSourceNodeClass = getExactMatch(
					graph.getSourceNodeClass(), newNetwork);
			if (newSourceNodeClass == null)
				return null;
			Nodeset newTargetNodeClass = getExactMatch(
					graph.getTargetNodeClass(), newNetwork);
			if (newTargetNodeClass == null)
				return null;

			// Should have same id as old one and same source and target classes
			Graph newGraph = newNetwork.getGraph(graph.getId());
			if (newGraph == null)
				return null;
			if (newGraph.getSourceNodeClass() != newSourceNodeClass)
				return null;
			if (newGraph.getTargetNodeClass() != newTargetNodeClass)
				return null;
			return newGraph;
		}

		/**
		 * Add the node class differences between the old and new networks to the
		 * delta.
		 *
		 * @param oldNetwork
		 *            the original network.
		 * @param newNetwork
		 *            the new network.
		 * @throws Exception
		 *             if two compared nodes or properties do not match.
		 */
		public void createNodeClasses(MetaMatrix oldNetwork,
				MetaMatrix newNetwork) throws Exception {
			// First pass: each old node class becomes a REMOVE, a MODIFY, or is left out when
			// nothing changed.
			for (Nodeset nodeClass : oldNetwork.getNodesets()) {
				// This object is built with the constructor and not with createNodeClass, so it
				// only joins the delta once it turns out to carry a change.
				DeltaNodeClass deltaNodeClass = new DeltaNodeClass(
						nodeClass.getId(), nodeClass.getType(), delta,
						Operation.NULL);
				Nodeset newNodeset = getExactMatch(nodeClass, newNetwork);
				if (newNodeset == null)
					deltaNodeClass.setOperation(Operation.REMOVE);
				else {
					createModifyPropertyContainer(deltaNodeClass, nodeClass,
							newNodeset);
					createDeltaNodeList(deltaNodeClass, nodeClass, newNodeset);
					if ((deltaNodeClass.getNodeList().size() > 0)
							|| (deltaNodeClass.getPropertyList().size() > 0)) {
						deltaNodeClass.setOperation(Operation.MODIFY);
					}
				}
				if (deltaNodeClass.getOperation() != Operation.NULL)
					delta.addNodeClass(deltaNodeClass);
			}

			// Second pass: node classes with no match by id and type are added along with all of
			// their nodes.
			for (Nodeset nodeset : newNetwork.getNodesets()) {
				Nodeset oldNodeset = getExactMatch(nodeset, oldNetwork);
				if (oldNodeset == null) {
					DeltaNodeClass deltaNodeClass = delta.createNodeClass(
							nodeset.getId(), nodeset.getType(), Operation.ADD);
					for (OrgNode node : nodeset.getNodeList()) {
						createAddNode(deltaNodeClass, node);
					}
				}
			}
		}

		/**
		 * Nodes are matched by id: missing nodes become REMOVE, new nodes become ADD, and nodes on
		 * both sides are diffed by title and properties.
		 */
		private void createDeltaNodeList(DeltaNodeClass deltaNodeClass,
				Nodeset oldNodeset, Nodeset newNodeset) throws Exception {
			for (OrgNode oldNode : oldNodeset.getNodeList()) {
				OrgNode newNode = newNodeset.getNode(oldNode.getId());
				if (newNode == null) {
					delta.createNode(deltaNodeClass, oldNode.getId(),
							oldNode.getTitle(), Operation.REMOVE);
				} else {
					DeltaNode deltaNode = createModifyNode(deltaNodeClass,
							oldNode, newNode);
					if (deltaNode != null)
						deltaNodeClass.addNode(deltaNode);
				}
			}

			for (OrgNode newNode : newNodeset.getNodeList()) {
				OrgNode oldNode = oldNodeset.getNode(newNode.getId());
				if (oldNode == null)
					createAddNode(deltaNodeClass, newNode);
			}
		}

		/**
		 * Returns null when the title (ignoring case) and the properties are unchanged, so the
		 * caller adds only nodes that changed.
		 */
		private DeltaNode createModifyNode(DeltaNodeClass deltaNodeClass,
				OrgNode oldNode, OrgNode newNode) throws Exception {
			if ((oldNode == null) || (newNode == null))
				throw new Exception("First or second OrgNode object is null.");
			if (!oldNode.getId().equalsIgnoreCase(newNode.getId()))
				throw new Exception("First and second OrgNode ids differ.");

			DeltaNode newDeltaNode = new DeltaNode(oldNode.getId(),
					deltaNodeClass, Operation.NULL);
			if (!oldNode.getTitle().equalsIgnoreCase(newNode.getTitle())) {
				newDeltaNode.setOperation(Operation.MODIFY);
				newDeltaNode.setTitle(newNode.getTitle());
			}

			// The property diff runs only when either node has properties, since with none on
			// either side there is nothing to compare.
			if (!oldNode.getPropertyList().isEmpty()
					|| !newNode.getPropertyList().isEmpty()) {
				createModifyPropertyContainer(newDeltaNode, oldNode, newNode);
				if (!newDeltaNode.getPropertyList().isEmpty())
					newDeltaNode.setOperation(Operation.MODIFY);
			}

			if (newDeltaNode.getOperation() == Operation.NULL)
				return null;

			return newDeltaNode;
		}

		private DeltaNode createAddNode(DeltaNodeClass deltaNodeClass,
				OrgNode newNode) {
			DeltaNode newDeltaNode = delta.createNode(deltaNodeClass,
					newNode.getId(), newNode.getTitle(), Operation.ADD);
			createAddPropertyContainer(newDeltaNode, newNode);
			return newDeltaNode;
		}

		/**
		 * A node class matches only when both the id and the type match, with case ignored in the
		 * type.
		 */
		private Nodeset getExactMatch(Nodeset nodeset, MetaMatrix metaNetwork) {
			Nodeset newNodeset = metaNetwork.getNodeset(nodeset.getId());

			if (newNodeset == null)
				return null;

			if (!nodeset.getType().equalsIgnoreCase(newNodeset.getType()))
				return null;

			return newNodeset;
		}

		private void createAddPropertyContainer(
				IPropertyContainer newPropertyContainer,
				PropertyContainer propertyContainer) {
			// Go through all properties and add
			for (edu.cmu.casos.metamatrix.Property newProperty : propertyContainer
					.getPropertyList()) {
				createAddProperty(newPropertyContainer, newProperty);
			}
		}

		/**
		 * Properties are matched by name: missing ones become a REMOVE with an empty value,
		 * matching ones are compared, and new ones become ADDs.
		 */
		private void createModifyPropertyContainer(
				IPropertyContainer deltaNetworkContainer,
				PropertyContainer oldPropertyContainer,
				PropertyContainer newPropertyContainer) throws Exception {
			for (edu.cmu.casos.metamatrix.Property oldProperty : oldPropertyContainer
					.getPropertyList()) {
				edu.cmu.casos.metamatrix.Property newProperty = newPropertyContainer
						.getProperty(oldProperty.getName());
				// Remove properties which are not in new, otherwise compare values
				if (newProperty == null) {
					delta.createProperty(deltaNetworkContainer, oldProperty.getName(),
							"", "", Operation.REMOVE);
				} else {
					createModifyProperty(deltaNetworkContainer, oldProperty,
							newProperty);
				}
			}

			for (edu.cmu.casos.metamatrix.Property newProperty : newPropertyContainer
					.getPropertyList()) {
				// Add properties which are not in old
				if (oldPropertyContainer.getProperty(newProperty.getName()) == null) {
					createAddProperty(deltaNetworkContainer, newProperty);
				}
			}
		}

		/**
		 * Every value becomes its own ADD operation on a single property.
		 */
		private void createAddProperty(
				IPropertyContainer deltaNetworkContainer,
				edu.cmu.casos.metamatrix.Property newProperty) {
			String name = newProperty.getName();
			String type = newProperty.getType();
			for (String value : newProperty.getValues()) {
				delta.createProperty(deltaNetworkContainer, name, type, value,
						DeltaInterfaces.Operation.ADD);
			}
		}

		/**
		 * Only the single value returned by getValue is compared, ignoring case; a difference
		 * becomes one MODIFY carrying the new value, and otherwise null is returned.
		 */
		private DeltaProperty createModifyProperty(
				IPropertyContainer deltaNetworkContainer,
				edu.cmu.casos.metamatrix.Property oldProperty,
				edu.cmu.casos.metamatrix.Property newProperty) throws Exception {
			if ((oldProperty == null) || (newProperty == null))
				throw new Exception(
						"First or second Property object is null.");
			if (!oldProperty.getName().equalsIgnoreCase(newProperty.getName()))
				throw new Exception("First and second Property ids differ.");
			DeltaProperty property = null;
			if (!oldProperty.getValue().equalsIgnoreCase(newProperty.getValue())) {
				String name = oldProperty.getName();
				String type = oldProperty.getType();
				String propValue = newProperty.getValue();
				property = delta.createProperty(deltaNetworkContainer, name, type,
						propValue, Operation.MODIFY);
			}
			return property;
		}
	}

	/**
	 * This is an interesting datastructure. Sometimes this is a <i>delta</i> or
	 * <code>Network</code>. Otherwise, this is a basic container of
	 * <code>NodeClass</code> objects and represents a <i>complete</i> state.
	 *
	 * Most methods are overrided here to only accept the <code>Delta</code> type for
	 * parameters.
	 */
	public static class DeltaMetaNetwork
			extends
			edu.cmu.casos.draft.model.DefaultMetaNetworkFactory.DefaultMetaNetwork<DeltaProperty, DeltaNode, DeltaNodeClass, DeltaLink, DeltaNetwork>
			implements
			DeltaInterfaces.IDeltaMetaNetwork<DeltaNode, DeltaNodeClass, DeltaLink, DeltaNetwork> {
		/**
		 * This operation is given to objects that the two-argument getOrCreate overrides create,
		 * so the caller decides how implicitly created elements are marked.
		 */
		private Operation getOrCreateOperation = Operation.NULL;

		/**
		 * Create a copy from the given parameter.
		 *
		 * @param original
		 *            the <code>Type</code> original version to copy.
		 */
		public DeltaMetaNetwork(
				DeltaInterfaces.IDeltaMetaNetwork<DeltaNode, DeltaNodeClass, DeltaLink, DeltaNetwork> original) {
			super(original);

			// The parent copy is cleared and rebuilt, so that every copied node class and network
			// points back at this container.
			clearNetworks();
			clearNodeClasses();

			for (DeltaNodeClass nodeClass : original.getNodeClassList()) {
				DeltaNodeClass newNodeClass = new DeltaNodeClass(nodeClass);
				newNodeClass.setContainer(this);
				for (IDeltaNode node : nodeClass.getNodeList()) {
					DeltaNode newNode = new DeltaNode(node);
					newNode.setContainer(newNodeClass);
					newNodeClass.addNode(newNode);
				}
				addNodeClass(newNodeClass);
			}

			for (DeltaNetwork network : original.getNetworkList()) {
				DeltaNetwork newNetwork = new DeltaNetwork(network);
				newNetwork.setContainer(this);
				// Links are created again here with NULL, but the DeltaLink constructor forces ADD
				// when either endpoint node is marked ADD.
				for (DeltaLink link: network.getLinks()) {
					newNetwork.createLink(link.getSourceId(),
							link.getTargetId(), Float.toString(link.getValue()), Operation.NULL);
				}
				addNetwork(newNetwork);
			}
		}

		public Operation getGetOrCreateOperation() {
			return getOrCreateOperation;
		}

		public void setGetOrCreateOperation(Operation getOrCreateOperation) {
			this.getOrCreateOperation = getOrCreateOperation;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean addNodeClass(DeltaNodeClass nodeClass) {
			assert nodeClass instanceof IDeltaNodeClass;
			return super.addNodeClass(nodeClass);
		}

		/**
		 * Create a new <i>complete</i> instance. A
		 * <code>IDynamicMetaNetworkElement</code> must be supplied to use as the
		 * delegate to ignore or check, add, and remove.
		 *
		 * @param id
		 *            the identity of the <code>MetaNetwork</code> object.
		 * @param elementDelegate
		 *            the element delegate.
		 */
		public DeltaMetaNetwork(String id,
				IDynamicMetaNetworkElement elementDelegate) {
			super(id, elementDelegate);
		}

		/**
		 * Provide a string that provides information on this object.
		 *
		 * @return a string representing this object.
		 */
		@Override
		public String toString() {
			String s = "";
			if (getId().isEmpty())
				s = MetaMatrixFactory.createDateString(getDate());
			else
				s = getId();
			return s;
		}

		@Override
		public Operation getOperation() {
			// A meta network as a whole has no operation, so null is returned and setOperation
			// throws.
			return null;
		}

		@Override
		public void setOperation(Operation operation) {
			throw new UnsupportedOperationException(
					"DeltaMetaNetworks do not have Operations");
		}

		public DeltaNetwork createNetwork(String id,
				DeltaNodeClass sourceNodeClass, DeltaNodeClass targetNodeClass,
				Operation operation) {
			DeltaNetwork newNetwork = new DeltaNetwork(id, this,
					sourceNodeClass, targetNodeClass, operation);
			addNetwork(newNetwork);
			return newNetwork;
		}

		public DeltaNetwork getOrCreateNetwork(String id,
				DeltaNodeClass sourceNodeClass, DeltaNodeClass targetNodeClass,
				Operation operation) {
			DeltaNetwork network = getNetwork(id);
			if (network == null) {
				network = createNetwork(id, sourceNodeClass, targetNodeClass,
						operation);
			}
			return network;
		}

		public DeltaNetwork createNetwork(String id, String sourceId,
				String sourceType, String targetId, String targetType,
				boolean directed, Operation operation) {
			DeltaNodeClass sourceNodeClass = getOrCreateNodeClass(sourceId,
					sourceType, Operation.NULL);
			DeltaNodeClass targetNodeClass = getOrCreateNodeClass(targetId,
					targetType, Operation.NULL);
			DeltaNetwork newNetwork = getOrCreateNetwork(id, sourceNodeClass,
					targetNodeClass, operation);
			newNetwork.setDirected(directed);

			return newNetwork;
		}

		/**
		 * An empty id means the node class is looked up by type instead of by id.
		 */
		public DeltaNodeClass getDeltaNodeClass(String id, String type) {
			DeltaNodeClass newNodeClass = null;
			INodeClass nodeClass = null;
			if (id.isEmpty())
				nodeClass = getNodeClassByType(type);
			else
				nodeClass = getNodeClass(id);

			if (nodeClass != null) {
				newNodeClass = (DeltaNodeClass) nodeClass;
			}
			return newNodeClass;
		}

		public DeltaNodeClass getOrCreateNodeClass(String id, String type,
				Operation operation) {
			DeltaNodeClass newNodeClass = getDeltaNodeClass(id, type);
			if (newNodeClass == null)
				newNodeClass = createNodeClass(id, type, operation);
			else if (newNodeClass.getOperation() == Operation.NULL)
				newNodeClass.setOperation(operation);
			return newNodeClass;
		}

		public DeltaNode getOrCreateNode(DeltaNodeClass nodeClass, String id,
				Operation operation) {
			DeltaNode node = nodeClass.getNode(id);
			if (node == null) {
				node = new DeltaNode(id, nodeClass, operation);
				nodeClass.addNode(node);
			} else if ((node.getOperation() == null)
					|| (node.getOperation() == Operation.NULL))
				node.setOperation(operation);
			return node;
		}

		/**
		 * The given operation is applied again through setOperation after the constructor has
		 * already set it.
		 */
		public DeltaNodeClass createNodeClass(String id, String type,
				Operation operation) {
			DeltaNodeClass newNodeClass = new DeltaNodeClass(id, type, this,
					operation);
			newNodeClass.setOperation(operation);
			addNodeClass(newNodeClass);
			return newNodeClass;
		}

		/**
		 * Endpoint nodes that do not yet exist are created with NULL, so a link can refer to nodes
		 * that have no change of their own.
		 */
		public DeltaLink createLink(DeltaNetwork network, String sourceId,
				String targetId, String value, Operation operation) {
			DeltaNodeClass sourceNodeClass = network.getSourceNodeClass();
			DeltaNode source = getOrCreateNode(sourceNodeClass, sourceId,
					Operation.NULL);
			DeltaNodeClass targetNodeClass = network.getTargetNodeClass();
			DeltaNode target = getOrCreateNode(targetNodeClass, targetId,
					Operation.NULL);
			return createLink(network, source, target, value, operation);
		}

		public DeltaLink createLink(DeltaNetwork network, DeltaNode source,
				DeltaNode target, String value, Operation operation) {
			DeltaLink addorsubtract = new DeltaLink(network, source, target,
					operation);
			// An empty value leaves the default weight; a value that is not a number makes this
			// return null, and the link is then never added to the network.
			if (!value.isEmpty()) {
				try {
					float f = Float.valueOf(value);
					addorsubtract.setValue(f);
				} catch (NumberFormatException nfe) {
					return null;
				}
			}

			network.addLink(addorsubtract);

			return addorsubtract;
		}

		/**
		 * Finds the property identity by name, or registers a new one, and reuses any existing
		 * property so value operations build up on it; the property itself is always marked
		 * MODIFY.
		 */
		public DeltaProperty createProperty(
				IPropertyContainer deltaNetworkContainer, String name,
				String type) {
			IPropertyIdentity identity = deltaNetworkContainer
					.getPropertyIdentityContainer().getPropertyIdentity(name);
			if (identity == null) {
				identity = new DefaultMetaNetworkFactory.DefaultPropertyIdentity(name, type);
				deltaNetworkContainer.getPropertyIdentityContainer()
						.addPropertyIdentity(identity);
			}

			DeltaProperty property = (DeltaProperty) deltaNetworkContainer
					.getProperty(identity);
			if (property == null) {
				property = new DeltaProperty(identity);
				deltaNetworkContainer.addProperty(property);
			}
			property.setOperation(DeltaInterfaces.Operation.MODIFY);
			return property;
		}

		/**
		 * Every call appends one more value operation, so repeated calls for the same name add to
		 * a single property.
		 */
		public DeltaProperty createProperty(
				IPropertyContainer deltaNetworkContainer, String name,
				String type, String propValue, Operation operation) {
			DeltaProperty property = createProperty(deltaNetworkContainer,
					name, type);

			property.addValueOperation(new DeltaPropertyValueOperation(
					propValue, operation));
			return property;
		}

		public DeltaNode createNode(DeltaNodeClass deltaNodeClass, String id,
				String title, Operation operation) {
			DeltaNode newDeltaNode = new DeltaNode(id, deltaNodeClass,
					operation);
			newDeltaNode.setTitle(title);
			deltaNodeClass.addNode(newDeltaNode);
			return newDeltaNode;
		}

		@Override
		public DeltaNetwork getOrCreateNetwork(String id,
				DeltaNodeClass sourceNodeClass, DeltaNodeClass targetNodeClass) {
			return getOrCreateNetwork(id, sourceNodeClass, targetNodeClass,
					getGetOrCreateOperation());
		}

		@Override
		public DeltaNodeClass getOrCreateNodeClass(String id, String type) {
			return getOrCreateNodeClass(id, type, getGetOrCreateOperation());
		}
	}

	/**
	 * A class for <i>delta</i> links.
	 */
	public static class DeltaLink
			extends
			edu.cmu.casos.draft.model.DefaultMetaNetworkFactory.DefaultLink<DeltaProperty, DeltaNode>
			implements DeltaInterfaces.IDeltaLink<DeltaNode> {
		Operation operation = Operation.NULL;

		/**
		 * Create a copy.
		 *
		 * @param container
		 *            the network housing the copy.
		 * @param original
		 *            the original link to copy.
		 */
		protected DeltaLink(DeltaNetwork container, DeltaLink original) {
			super(container, original);
			operation = original.getOperation();
		}

		/**
		 * Create an exact copy.
		 *
		 * @param original
		 *            the original copy.
		 */
		public DeltaLink(DeltaLink original) {
			super(original);
			operation = original.getOperation();
		}

		/**
		 * Create a new <i>delta</i> link.
		 *
		 * @param container
		 *            the container.
		 * @param source
		 *            the source node.
		 * @param target
		 *            the target node.
		 * @param operation
		 *            the delta operation to perform.
		 */
		public DeltaLink(IDeltaNetwork container, DeltaNode source,
				DeltaNode target, Operation operation) {
			this(container, source, target, DEFAULT_WEIGHT, operation);
		}

		/**
		 * Create a new <i>delta</i> link.
		 *
		 * @param container
		 *            the container.
		 * @param source
		 *            the source node.
		 * @param target
		 *            the target node.
		 * @param weight
		 *            the weight between the source and target nodes within the
		 *            container.
		 * @param operation
		 *            the delta operation to perform, replaced by ADD when either
		 *            node is being added.
		 */
		public DeltaLink(IDeltaNetwork container, DeltaNode source,
				DeltaNode target, Float weight, Operation operation) {
			super(container, source, target, weight);
			// A link to or from a node that is being added is always an ADD, whatever operation
			// was asked for.
			if ((source.getOperation() == Operation.ADD)
					|| (target.getOperation() == Operation.ADD))
				setOperation(Operation.ADD);
			else
				setOperation(operation);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Operation getOperation() {
			return operation;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setOperation(Operation operation) {
			// Null is stored as Operation.NULL, so getOperation never returns null.
			if (operation == null)
				this.operation = Operation.NULL;
			else
				this.operation = operation;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public DeltaNetwork getContainer() {
			return (DeltaNetwork) container;
		}
	}

	/**
	 * A delta based network. This will contain only operational information.
	 */
	public static class DeltaNetwork
			extends
			edu.cmu.casos.draft.model.DefaultMetaNetworkFactory.DefaultNetwork<DeltaProperty, DeltaNode, DeltaNodeClass, DeltaLink>
			implements IDeltaNetwork<DeltaNode, DeltaLink> {
		Operation operation = Operation.NULL;

		public DeltaNetwork(IDeltaNetwork network) {
			super(network);
			this.operation = network.getOperation();
		}

		/**
		 * Create an instance.
		 *
		 * @param id
		 *            the identity of this network.
		 * @param container
		 *            the container housing this object.
		 * @param sourceNodeClass
		 *            the source node class.
		 * @param targetNodeClass
		 *            the target node class.
		 * @param operation
		 *            the operation assocated with this object.
		 */
		public DeltaNetwork(
				String id,
				IMetaNetwork<DeltaNode, DeltaNodeClass, DeltaLink, DeltaNetwork> container,
				DeltaNodeClass sourceNodeClass, DeltaNodeClass targetNodeClass,
				Operation operation) {
			super(id, container, sourceNodeClass, targetNodeClass);
			setOperation(operation);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Operation getOperation() {
			return operation;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setOperation(Operation operation) {
			if (operation == null)
				this.operation = Operation.NULL;
			else
				this.operation = operation;
		}

		public DeltaLink createLink(String sourceId, String targetId, String value,
				Operation operation) {
			DeltaLink link = getContainer().createLink(this, sourceId, targetId,
					value, operation);

			return link;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public DeltaLink createLink(DeltaNode sourceNode, DeltaNode targetNode,
				float weight) {
			// The weight goes through a string because the container parses link values from
			// strings.
			String value = Float.toString(weight);

			DeltaLink link = getContainer().createLink(this,
					sourceNode.getId(), targetNode.getId(), value,
					getContainer().getGetOrCreateOperation());
			return link;
		}

		@Override
		public void addLink(DeltaLink link) {
			super.addLink(link);

			// Adding a link that carries a change moves a NULL network to MODIFY; an ADD or REMOVE
			// network keeps its operation.
			if ((getOperation() == Operation.NULL)
					&& (link.getOperation() != Operation.NULL))
				setOperation(Operation.MODIFY);
		}

		@Override
		public String toString() {
			if (getId().isEmpty())
				return getSourceNodeClass().toString() + " x "
						+ getTargetNodeClass().toString();
			return getId();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public DeltaMetaNetwork getContainer() {
			return (DeltaMetaNetwork) container;
		}

		/**
		 * The property identity methods of this class do nothing and return null.
		 */
		@Override
		public IPropertyIdentity getPropertyIdentity(String name) {
			return null;
		}

		@Override
		public IPropertyIdentity addPropertyIdentity(
				IPropertyIdentity propertyIdentity) {
			return null;
		}

		@Override
		public IPropertyIdentity getOrCreateIdentity(String name, IPropertyIdentity.Type type,
				boolean markedForSave) throws Exception {
			return null;
		}

		@Override
		public IPropertyIdentity removePropertyIdentity(String name) {
			return null;
		}

		@Override
		public Collection<IPropertyIdentity> getPropertyIdentities() {
			return null;
		}

		@Override
		public void clearPropertyIdentities() {
		}

		@Override
		public IPropertyIdentity renamePropertyIdentity(String oldName,
				String newName) throws Exception {
			return null;
		}
	}

	/**
	 * A class for expressing difference in {@link NodeClass} objects.
	 */
	public static class DeltaNodeClass
			extends
			edu.cmu.casos.draft.model.DefaultMetaNetworkFactory.DefaultNodeClass<DeltaProperty, DeltaNode>
			implements DeltaInterfaces.IDeltaNodeClass<DeltaNode> {
		protected Operation operation = Operation.NULL;

		/**
		 * Create a copy of the given original.
		 *
		 * @param original
		 *            the origianl object to copy.
		 */
		public DeltaNodeClass(DeltaInterfaces.IDeltaNodeClass<? extends INode> original) {
			super(original);
			operation = original.getOperation();
		}

		/**
		 * Create a new instance.
		 *
		 * @param id
		 *            the <code>id</code> for this object.
		 * @param type
		 *            the class type of this object.
		 * @param container
		 *            the container that houses this object.
		 * @param operation
		 *            the operation pertaining to this object.
		 */
		public DeltaNodeClass(
				String id,
				String type,
				IMetaNetwork<DeltaNode, DeltaNodeClass, DeltaLink, DeltaNetwork> container,
				Operation operation) {
			super(id, type, container);
			setOperation(operation);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Operation getOperation() {
			return operation;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setOperation(Operation operation) {
			if (operation == null)
				this.operation = Operation.NULL;
			else
				this.operation = operation;
		}

		@Override
		public String toString() {
			String name = "";
			if (getId().isEmpty())
				name = getType();
			else
				name = getId();

			return name + " : size " + getNodeList().size();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public DeltaMetaNetwork getContainer() {
			return (DeltaMetaNetwork) container;
		}

		/**
		 * Nodes created here take the container's getOrCreate operation.
		 */
		@Override
		public DeltaNode getOrCreateNode(String id) {
			DeltaNode node = getNode(id);
			if (node == null) {
				node = new DeltaNode(id, this,
						getContainer().getGetOrCreateOperation());
				addNode(node);
			}
			return node;
		}
	}

	/**
	 * A class for expressing {@link Node} object difference according to
	 * {@link DeltaInterfaces#IDeltaNode} API.
	 */
	public static class DeltaNode
			extends
			edu.cmu.casos.draft.model.DefaultMetaNetworkFactory.DefaultNode<DeltaProperty>
			implements IDeltaNode {
		Operation operation = Operation.NULL;

		/**
		 * Create an equivalent copy of the original.
		 *
		 * @param original
		 *            the original object to copy.
		 */
		public DeltaNode(IDeltaNode original) {
			super(original);
			operation = original.getOperation();
		}

		/**
		 * Create a new instance.
		 *
		 * @param id
		 *            the identity of the delta node.
		 * @param nodeClass
		 *            the delta node class housing this object.
		 * @param operation
		 *            the operation to perform.
		 */
		public DeltaNode(String id, DeltaNodeClass nodeClass, Operation operation) {
			super(id, nodeClass);
			setOperation(operation);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Operation getOperation() {
			return operation;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setOperation(Operation operation) {
			if (operation == null)
				this.operation = Operation.NULL;
			else
				this.operation = operation;
		}

		/**
		 * Return whether this node has neither a title nor any properties.
		 *
		 * @return true if the node carries no data.
		 */
		public boolean isEmpty() {
			// Checks the title field directly for null; an empty title does not count as empty.
			if ((title == null) && getPropertyList().isEmpty())
				return true;
			return false;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public DeltaNodeClass getContainer() {
			return (DeltaNodeClass) container;
		}
	}

	/**
	 * A class for expressing {@link Property} objects in terms of delta operations.
	 */
	public static class DeltaProperty
			extends
			edu.cmu.casos.draft.model.DefaultMetaNetworkFactory.DefaultProperty
			implements IDeltaProperty {
		Operation operation = Operation.NULL;
		/**
		 * Each property is an ordered list of value operations rather than plain values.
		 */
		List<IDeltaPropertyValueOperation> valueOperationList = new ArrayList<IDeltaPropertyValueOperation>(
				1);

		/**
		 * Create an empty instance.
		 */
		public DeltaProperty() {
		}

		/**
		 * Create an instance that is a copy of the given original one.
		 *
		 * @param original
		 *            the original object to copy.
		 */
		public DeltaProperty(IDeltaProperty original) {
			super(original.getIdentity());
			this.operation = original.getOperation();
			// The operations are shared with the original, not deep-copied.
			valueOperationList.addAll(original.getValueOperationList());
		}

		/**
		 * Create a new instance.
		 *
		 * @param identity
		 *            the identity of the delta property.
		 */
		public DeltaProperty(IPropertyIdentity identity) {
			super(identity);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Operation getOperation() {
			return operation;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setOperation(Operation operation) {
			if (operation == null)
				this.operation = Operation.NULL;
			else
				this.operation = operation;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void addValueOperation(IDeltaPropertyValueOperation operation) {
			valueOperationList.add(operation);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public List<IDeltaPropertyValueOperation> getValueOperationList() {
			return valueOperationList;
		}

		@Override
		public void clearValueOperationList() {
			valueOperationList.clear();
		}

		/**
		 * Add the value as a value to the list where the current value operation is
		 * {@link IDeltaPropertyValueOperation#ADD}.
		 *
		 * @param value
		 *            the value to add to the list.
		 */
		@Override
		public void addValue(String value) {
			System.err
					.println("Warning: Use addValueOperation instead for more precision");
			addValueOperation(new DeltaPropertyValueOperation(value,
					Operation.ADD));
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public List<String> getValues() {
			// Values are returned in operation order, whatever their operation, so removed values
			// appear too.
			List<String> values = new ArrayList<String>();
			for (IDeltaPropertyValueOperation valueOperation : valueOperationList) {
				values.add((String) valueOperation.getValue());
			}
			return values;
		}
	}

	/**
	 * An inner class mirroring the delta behavior for the {@link Property} class.
	 */
	public static class DeltaPropertyValueOperation implements
			IDeltaPropertyValueOperation {
		Object value = null;
		/**
		 * The field starts as null, but setOperation replaces a null argument with Operation.NULL;
		 * only the constructor can store null.
		 */
		Operation operation = null;

		/**
		 * Create an instance.
		 *
		 * @param value
		 *            the value for the property.
		 * @param operation
		 *            the operation to perform.
		 */
		public DeltaPropertyValueOperation(Object value, Operation operation) {
			super();
			this.value = value;
			this.operation = operation;
		}

		@Override
		public Operation getOperation() {
			return operation;
		}

		@Override
		public Object getValue() {
			return value;
		}

		@Override
		public void setOperation(Operation operation) {
			if(operation == null)
				this.operation = Operation.NULL;
			else
				this.operation = operation;
		}
	}
}
