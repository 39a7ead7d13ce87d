/*
 * Supplies generic default implementations of a meta-network model: a meta-network holds node
 * classes and networks, networks hold links between nodes of a source and a target node class, and
 * any element can carry properties. Every element class extends DefaultElement, which stores an id
 * and a parent container, and gets from DefaultPropertyContainer a map of properties keyed by
 * identity. Each getContainer override casts that parent to the type it expects. Each element
 * class has a copy constructor that takes an interface instance and another that builds from an id
 * and a parent. Property identities live in id-keyed DefaultPropertyIdentityContainer maps, held
 * by the meta-network and by each node class. Lookups of node classes, networks, nodes and links
 * scan lists linearly and compare ids case-insensitively.
 */
package edu.cmu.casos.draft.model;

import edu.cmu.casos.draft.model.interfaces.IDynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.INodeClass;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The outer class holds no state and serves only to group the static nested classes, which can be
 * used without an instance of it.
 */
public class DefaultMetaNetworkFactory {

	public DefaultMetaNetworkFactory() {
	}

	/**
	 * The top-level container. It keeps node classes and networks in insertion-ordered lists that
	 * allow duplicates, along with its own identity container and date.
	 */
	public static abstract class DefaultMetaNetwork<Property extends IProperty, Node extends INode, NodeClass extends INodeClass<Node>, Link extends ILink<Node>, Network extends INetwork<Node, Link>>
			extends DefaultElement<Property> implements
			IMetaNetwork<Node, NodeClass, Link, Network>,
			IPropertyIdentityContainer {

		private final List<NodeClass> nodeClassList = new ArrayList<NodeClass>();
		private final List<Network> networkList = new ArrayList<Network>();
		/**
		 * Networks and links reach this container through
		 * DefaultElement.getPropertyIdentityContainer, which walks up to this meta-network.
		 */
		DefaultPropertyIdentityContainer propertyIdentityContainer = new DefaultPropertyIdentityContainer();
		private MetaDate date;

		/**
		 * Only the date and the property identities are copied. The node-class and network lists
		 * start empty, so the caller must add copies itself.
		 */
		public DefaultMetaNetwork(IMetaNetwork network) {
			super(network);
			this.date = network.getDate();
			// The identity objects themselves are added, not clones, so both containers share the
			// same instances.
			propertyIdentityContainer.addPropertyIdentities(network
					.getPropertyIdentityContainer());
		}

		/**
		 * The date stays null until setDate is called.
		 */
		public DefaultMetaNetwork(String id,
				IDynamicMetaNetworkElement container) {
			super(id, container);
		}

		public IPropertyIdentityContainer getPropertyIdentityContainer() {
			return propertyIdentityContainer;
		}

		public boolean addNetwork(Network inn) {
			// There is no duplicate check; if a network is added twice, getNetwork returns the
			// first match.
			return networkList.add(inn);
		}

		public boolean addNodeClass(NodeClass inc) {
			return nodeClassList.add(inc);
		}

		public void clearNetworks() {
			networkList.clear();
		}

		public void clearNodeClasses() {
			nodeClassList.clear();
		}

		public List<Network> getNetworkList() {
			return networkList;
		}

		public List<NodeClass> getNodeClassList() {
			return nodeClassList;
		}

		public boolean removeNetwork(Network inn) {
			// List.remove drops only the first equal occurrence.
			return networkList.remove(inn);
		}

		public boolean removeNodeClass(NodeClass inc) {
			return nodeClassList.remove(inc);
		}

		public MetaDate getDate() {
			return date;
		}

		public void setDate(Date date) {
			// The incoming Date is wrapped as a MetaDate, so getDate returns a MetaDate, not the
			// original object.
			this.date = MetaDate.createInstance(date);
		}

		public IPropertyIdentity addPropertyIdentity(IPropertyIdentity identity) {
			return propertyIdentityContainer.addPropertyIdentity(identity);
		}

		public void clearPropertyIdentities() {
			propertyIdentityContainer.clearPropertyIdentities();
		}

		public IPropertyIdentity getPropertyIdentity(String id) {
			return propertyIdentityContainer.getPropertyIdentity(id);
		}

		public IPropertyIdentity removePropertyIdentity(String id) {
			return propertyIdentityContainer.removePropertyIdentity(id);
		}

		public Collection<IPropertyIdentity> getPropertyIdentities() {
			return propertyIdentityContainer.getPropertyIdentities();
		}

		public IPropertyIdentity getOrCreateIdentity(String name,
				IPropertyIdentity.Type type, boolean singleValued)
				throws Exception {
			return propertyIdentityContainer.getOrCreateIdentity(name, type,
					singleValued);
		}

		public IPropertyIdentity renamePropertyIdentity(String oldName,
				String newName) throws Exception {
			return propertyIdentityContainer.renamePropertyIdentity(oldName,
					newName);
		}

		public NodeClass getNodeClass(String id) {
			for (NodeClass nodeClass : getNodeClassList()) {
				// Returns the first case-insensitive match, so "Agent" finds a class with id
				// "agent". A null id never matches, so the method returns null.
				if (nodeClass.getId().equalsIgnoreCase(id)) {
					return nodeClass;
				}
			}
			return null;
		}

		public NodeClass getNodeClassByType(String type) {
			// An empty type returns null at once. A null type throws NullPointerException here, so
			// callers must pass a non-null string.
			if (type.isEmpty()) {
				return null;
			}
			for (NodeClass nodeClass : getNodeClassList()) {
				if (nodeClass.getType().equalsIgnoreCase(type)) {
					return nodeClass;
				}
			}
			return null;
		}

		public Network getNetwork(String id) {
			for (Network network : getNetworkList()) {
				if (network.getId().equalsIgnoreCase(id)) {
					return network;
				}
			}
			return null;
		}

		/**
		 * Returns a new list. A network whose source and target are both nodeClass is added only
		 * once because of the "or" test. Matching uses equals, not id comparison.
		 */
		public List<? extends Network> getNetworkByNodeClass(NodeClass nodeClass) {
			List<Network> networks = new ArrayList<Network>();
			for (Network network : networkList) {
				if (network.getSourceNodeClass().equals(nodeClass)
						|| network.getTargetNodeClass().equals(nodeClass)) {
					networks.add(network);
				}
			}
			return networks;
		}
	}

	public static abstract class DefaultNetwork<Property extends IProperty, Node extends INode, NodeClass extends INodeClass<Node>, Link extends ILink<Node>>
			extends DefaultElement<Property> implements INetwork<Node, Link> {
		/**
		 * Links are kept in insertion order, and duplicates are allowed.
		 */
		List<Link> list = new ArrayList<Link>();
		NodeClass sourceClass;
		NodeClass targetClass;
		/**
		 * Defaults to undirected when built from an id; only the copy constructor reads a value
		 * from another network.
		 */
		boolean directed = false;

		public DefaultNetwork(INetwork network) {
			super(network);
			// These are unchecked casts, so a source network with node classes of another type
			// fails only when they are used later.
			sourceClass = (NodeClass) network.getSourceNodeClass();
			targetClass = (NodeClass) network.getTargetNodeClass();
			directed = network.isDirected();
		}

		public DefaultNetwork(String id, IMetaNetwork container,
				NodeClass source, NodeClass target) {
			super(id, container);
			setSourceClass(source);
			setTargetClass(target);
			// Both node classes must have this network's container as their container, compared by
			// reference. Because getContainer casts to DefaultMetaNetwork, a container of any
			// other type throws ClassCastException here.
			if (source.getContainer() != getContainer()
					|| target.getContainer() != getContainer()) {
				throw new IllegalArgumentException(
						"A Network must have same container as source and target NodeClass objects");
			}
		}

		public List<Link> getLinks() {
			return list;
		}

		public NodeClass getSourceNodeClass() {
			return sourceClass;
		}

		public NodeClass getTargetNodeClass() {
			return targetClass;
		}

		public void addLink(Link link) {
			list.add(link);
		}

		public void clearLinks() {
			list.clear();
		}

		public boolean isDirected() {
			return directed;
		}

		public void setDirected(boolean directed) {
			this.directed = directed;
		}

		public void setSourceClass(NodeClass sourceClass) {
			this.sourceClass = sourceClass;
		}

		public void setTargetClass(NodeClass targetClass) {
			this.targetClass = targetClass;
		}

		public Link getLink(String sourceId, String targetId) {
			// Linear scan that returns the first link whose endpoint ids both match
			// case-insensitively, or null if none does.
			for (Link link : list) {
				if (link.getSourceId().equalsIgnoreCase(sourceId)
						&& link.getTargetId().equalsIgnoreCase(targetId)) {
					return link;
				}
			}
			return null;
		}

		public void removeLink(Link link) {
			list.remove(link);
		}

		public DefaultMetaNetwork getContainer() {
			return (DefaultMetaNetwork) container;
		}
	}

	public static class DefaultLink<Property extends IProperty, Node extends INode>
			extends DefaultElement<Property> implements ILink<Node> {

		/**
		 * This is public and not final, so reassigning it changes the starting weight of links
		 * created afterwards.
		 */
		public static float DEFAULT_WEIGHT = 1;
		private Node sourceNode;
		private Node targetNode;
		private float weight = DEFAULT_WEIGHT;

		/**
		 * The endpoints are looked up by id in the target network's node classes, so the copy
		 * points at that network's node objects; with DefaultNodeClass, a missing id gives a null
		 * endpoint. The container comes from link, through the DefaultElement copy constructor,
		 * not from network.
		 */
		protected DefaultLink(INetwork<Node, ? extends ILink<Node>> network,
				ILink<Node> link) {
			super(link);
			this.sourceNode = network.getSourceNodeClass().getNode(
					link.getSourceId());
			this.targetNode = network.getTargetNodeClass().getNode(
					link.getTargetId());
			weight = link.getValue();
		}

		/**
		 * The copy shares the original link's node objects and container.
		 */
		public DefaultLink(ILink<Node> link) {
			super(link);
			sourceNode = link.getSourceNode();
			targetNode = link.getTargetNode();
			weight = link.getValue();
		}

		public DefaultLink(
				INetwork<Node, ? extends ILink<Node>> sourceContainer,
				Node source, Node target) {
			this(sourceContainer, source, target, DEFAULT_WEIGHT);
		}

		public DefaultLink(
				INetwork<Node, ? extends ILink<Node>> sourceContainer,
				Node source, Node target, Float value) {
			// Links built this way get an empty id; they are identified by their endpoints.
			super("", sourceContainer);
			this.sourceNode = source;
			this.targetNode = target;
			// The boxed Float is unboxed here, so a null value throws NullPointerException.
			setValue(value);
		}

		public DefaultLink<Property, Node> copyLinkToNetwork(
				INetwork<Node, ? extends ILink<Node>> targetNetwork) {
			return new DefaultLink<Property, Node>(targetNetwork, this);
		}

		public Node getSourceNode() {
			return sourceNode;
		}

		public Node getTargetNode() {
			return targetNode;
		}

		public float getValue() {
			return weight;
		}

		public void setValue(float value) {
			this.weight = value;
		}

		public String getSourceId() {
			// Requires a non-null source node; the same applies to getTargetId.
			return getSourceNode().getId();
		}

		public String getTargetId() {
			return getTargetNode().getId();
		}

		public DefaultNetwork getContainer() {
			return (DefaultNetwork) container;
		}

		public boolean contains(Node node) {
			return (getSourceNode().equals(node) || getTargetNode().equals(
					node));
		}

		/**
		 * For a link a->b, getAlter(a) returns b, getAlter(b) returns a and getAlter(c) returns
		 * null. For a self-loop a->a, it returns a.
		 */
		public Node getAlter(Node node) {
			if (getSourceNode().equals(node)) {
				return getTargetNode();
			} else if (getTargetNode().equals(node)) {
				return getSourceNode();
			}
			return null;
		}
	}

	public static abstract class DefaultNodeClass<Property extends IProperty, Node extends INode>
			extends DefaultElement<Property> implements INodeClass<Node> {
		String type = "";
		/**
		 * Nodes are kept in insertion order, with a small initial capacity of 3; duplicates are
		 * allowed.
		 */
		List<Node> list = new ArrayList<Node>(3);
		/**
		 * This holds the identities for node properties. DefaultNode.getPropertyIdentityContainer
		 * returns the node class, so nodes use this container, not the meta-network's.
		 */
		DefaultPropertyIdentityContainer nodeIdentityContainer = new DefaultPropertyIdentityContainer();

		public DefaultNodeClass(INodeClass<? extends INode> nodeClass) {
			super(nodeClass);
			// Copies the source class's identity references and type; the node list starts empty.
			nodeIdentityContainer.addPropertyIdentities(nodeClass);
			this.type = nodeClass.getType();
		}

		public DefaultNodeClass(String id, String type, IMetaNetwork container) {
			super(id, container);
			setType(type);
		}

		public List<Node> getNodeList() {
			return list;
		}

		public String getType() {
			return type;
		}

		public boolean addNode(Node node) {
			// The assert runs only when assertions are enabled. The method always returns true and
			// accepts duplicates.
			assert (!node.getId().isEmpty());
			list.add(node);
			return true;
		}

		public void clearNodes() {
			list.clear();
		}

		public boolean removeNode(Node node) {
			return list.remove(node);
		}

		public void setType(String type) {
			this.type = type;
		}

		public IPropertyIdentity addPropertyIdentity(IPropertyIdentity identity) {
			return nodeIdentityContainer.addPropertyIdentity(identity);
		}

		public void clearPropertyIdentities() {
			nodeIdentityContainer.clearPropertyIdentities();
		}

		public IPropertyIdentity removePropertyIdentity(String id) {
			return nodeIdentityContainer.removePropertyIdentity(id);
		}

		public IPropertyIdentity getPropertyIdentity(String id) {
			return nodeIdentityContainer.getPropertyIdentity(id);
		}

		public IPropertyIdentity getOrCreateIdentity(String name,
				IPropertyIdentity.Type type, boolean singleValued)
				throws Exception {
			return nodeIdentityContainer.getOrCreateIdentity(name, type,
					singleValued);
		}

		public IPropertyIdentity renamePropertyIdentity(String oldName,
				String newName) throws Exception {
			return nodeIdentityContainer.renamePropertyIdentity(oldName,
					newName);
		}

		public Node getNode(String id) {
			for (Node node : getNodeList()) {
				// Returns the first node whose id matches case-insensitively; a null id matches
				// nothing.
				if (node.getId().equalsIgnoreCase(id)) {
					return node;
				}
			}
			return null;
		}

		public DefaultMetaNetwork getContainer() {
			return (DefaultMetaNetwork) container;
		}

		public Collection<IPropertyIdentity> getPropertyIdentities() {
			return nodeIdentityContainer.getPropertyIdentities();
		}
	}

	public static class DefaultNode<Property extends IProperty> extends
			DefaultElement<Property> implements INode {
		/**
		 * Stays null for nodes built from an id until setTitle is called.
		 */
		String title = null;

		public DefaultNode(INode node) {
			super(node);
			title = node.getTitle();
		}

		public DefaultNode(String id,
				DefaultNodeClass<Property, ? extends DefaultNode> owner) {
			super(id, owner);
		}

		public IPropertyIdentityContainer getPropertyIdentityContainer() {
			// Casts the container, so a node must be owned by a DefaultNodeClass or this throws
			// ClassCastException.
			return (DefaultNodeClass) container;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public DefaultNodeClass getContainer() {
			return (DefaultNodeClass) container;
		}
	}

	public static class DefaultElement<Property extends IProperty> extends
			DefaultPropertyContainer<Property> implements
			IDynamicMetaNetworkElement {
		String id = "";
		IDynamicMetaNetworkElement container;

		public DefaultElement(IDynamicMetaNetworkElement element) {
			super(element);
			this.container = element.getContainer();
			this.id = element.getId();
		}

		public DefaultElement(String id, IDynamicMetaNetworkElement container) {
			this.container = container;
			this.id = id;
		}

		public IDynamicMetaNetworkElement getContainer() {
			return container;
		}

		/**
		 * Walks up the container chain, starting with this element, and returns the first
		 * IDynamicMetaNetwork found, or null when the chain ends. For example: node, then node
		 * class, then meta-network.
		 */
		public IDynamicMetaNetwork getDynamicMetaNetwork() {
			IDynamicMetaNetworkElement element = this;
			while (element != null) {
				if (element instanceof IDynamicMetaNetwork) {
					return (IDynamicMetaNetwork) element;
				}
				element = element.getContainer();
			}
			return null;
		}

		public IPropertyIdentityContainer getPropertyIdentityContainer() {
			// The container's declared type makes this test false only when container is null, so
			// an element with no parent returns null.
			if (container instanceof IDynamicMetaNetworkElement) {
				return container.getPropertyIdentityContainer();
			}
			return null;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setContainer(IDynamicMetaNetworkElement container) {
			this.container = container;
		}
	}

	public static class DefaultProperty implements IProperty {
		/**
		 * A multi-valued list of strings, initially sized for one value.
		 */
		List<String> values = new ArrayList<String>(1);
		private IPropertyIdentity identity = null;

		public DefaultProperty() {
		}

		public DefaultProperty(IPropertyIdentity identity) {
			this.identity = identity;
		}

		public List<String> getValues() {
			return values;
		}

		public void addValue(String value) {
			values.add(value);
		}

		public void clearValues() {
			values.clear();
		}

		public void removeValue(String value) {
			// Removes only the first equal value.
			values.remove(value);
		}

		public IPropertyIdentity getIdentity() {
			return identity;
		}
	}

	public static class DefaultPropertyContainer<Property extends IProperty>
			implements IPropertyContainer {
		/**
		 * Keyed by identity, so adding a second property with the same identity replaces the
		 * first.
		 */
		Map<IPropertyIdentity, Property> map = new HashMap<IPropertyIdentity, Property>(
				3);

		public DefaultPropertyContainer() {
		}

		public DefaultPropertyContainer(IPropertyContainer container) {
			// Copies property references, not clones.
			for (IProperty property : container.getPropertyList()) {
				addProperty(property);
			}
		}

		public void addProperties(IPropertyContainer container) {
			for (IProperty property : container.getPropertyList()) {
				addProperty(property);
			}
		}

		public IPropertyIdentityContainer getPropertyIdentityContainer() {
			// The base container has no identity container; DefaultElement overrides this to ask
			// its parent.
			return null;
		}

		public List<Property> getPropertyList() {
			// Returns a snapshot list in HashMap iteration order. Changing the list does not
			// change the map.
			return new ArrayList<Property>(map.values());
		}

		public Property addProperty(IProperty property) {
			// The cast is unchecked because of erasure, so a property of the wrong class is stored
			// without error and fails only when it is read as Property.
			map.put(property.getIdentity(), (Property) property);
			return (Property) property;
		}

		public void clearProperties() {
			map.clear();
		}

		public IProperty getProperty(IPropertyIdentity identity) {
			return map.get(identity);
		}

		public IProperty removeProperty(IPropertyIdentity identity) {
			return map.remove(identity);
		}
	}

	public static class DefaultPropertyIdentityContainer extends
			AbstractPropertyIdentityContainer {
		/**
		 * Keys are identity ids compared case-sensitively, unlike the case-insensitive node and
		 * network lookups.
		 */
		Map<String, IPropertyIdentity> map = new HashMap<String, IPropertyIdentity>();

		public DefaultPropertyIdentityContainer(
				DefaultPropertyIdentityContainer copy) {
			// A shallow copy: a new map holding the same identity objects.
			this.map = new HashMap<String, IPropertyIdentity>(copy.map);
		}

		public DefaultPropertyIdentityContainer() {
		}

		public IPropertyIdentity addPropertyIdentity(
				IPropertyIdentity identity) {
			// Silently replaces any identity already stored under the same id.
			map.put(identity.getId(), identity);
			return identity;
		}

		public void clearPropertyIdentities() {
			map.clear();
		}

		public IPropertyIdentity removePropertyIdentity(String id) {
			return map.remove(id);
		}

		public IPropertyIdentity getPropertyIdentity(String id) {
			return map.get(id);
		}

		public void addPropertyIdentities(
				IPropertyIdentityContainer container) {
			for (IPropertyIdentity identity : container
					.getPropertyIdentities()) {
				addPropertyIdentity(identity);
			}
		}

		public Collection<IPropertyIdentity> getPropertyIdentities() {
			// Returns the map's live values view, so later additions and removals show through it.
			return map.values();
		}
	}

	public static abstract class AbstractPropertyIdentityContainer implements
			IPropertyIdentityContainer {
		public IPropertyIdentity getOrCreateIdentity(String name,
				String typeName, boolean singleValued) throws Exception {
			// Converts the name with Type.fromString and then applies the same checks as the typed
			// overload.
			IPropertyIdentity.Type type = IPropertyIdentity.Type
					.fromString(typeName);
			return getOrCreateIdentity(name, type, singleValued);
		}

		public IPropertyIdentity renamePropertyIdentity(String oldName,
				String newName) throws Exception {
			// The new name is checked before anything is removed, so a conflict leaves the
			// container unchanged. Renaming "x" to "x" also throws, because "x" already exists.
			if (getPropertyIdentity(newName) != null) {
				throw new Exception(
						"Cannot rename the attribute because the new name already exists.");
			}
			IPropertyIdentity attr = removePropertyIdentity(oldName);
			// If oldName is missing, the method returns null and changes nothing.
			if (attr != null) {
				attr.setId(newName);
				addPropertyIdentity(attr);
			}
			return attr;
		}

		public IPropertyIdentity getOrCreateIdentity(String name,
				IPropertyIdentity.Type type, boolean singleValued)
				throws Exception {
			IPropertyIdentity attr = getPropertyIdentity(name);
			if (attr == null) {
				attr = addPropertyIdentity(new PropertyIdentityContainer.PropertyIdentity(name, type,
						singleValued));
			} else {
				// Only numerical-ness is compared, so a request with another type of the same
				// numerical-ness returns the existing identity with its original type.
				if (type.isNumerical() != attr.getType().isNumerical()) {
					throw new Exception(
							"Property identity "
									+ name
									+ " could not be created with type "
									+ type
									+ " because it already exists as type "
									+ attr.getType() + ".");
				}
				// With DefaultPropertyIdentity, isSingleValued is always false, so asking for
				// singleValued true on an existing one of those throws.
				if (singleValued != attr.isSingleValued()) {
					throw new Exception(
							"Property identity "
									+ name
									+ " could not be created with singleValued "
									+ Boolean.toString(singleValued)
									+ " because it already exists as "
									+ Boolean.toString(attr.isSingleValued())
									+ ".");
				}
			}
			return attr;
		}
	}

	public static class DefaultPropertyIdentity implements IPropertyIdentity {
		String id;
		IPropertyIdentity.Type type;

		public DefaultPropertyIdentity() {
		}

		public DefaultPropertyIdentity(String id, String type) {
			this.id = id;
			setType(type);
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public IPropertyIdentity.Type getType() {
			return this.type;
		}

		public void setType(IPropertyIdentity.Type type) {
			this.type = type;
		}

		public void setType(String typeName) {
			this.type = IPropertyIdentity.Type.fromString(typeName);
		}

		public boolean isSingleValued() {
			// Always false; setSingleValued below ignores its argument, so this cannot change.
			return false;
		}

		public void setSingleValued(boolean singleValued) {
		}

		public String toString() {
			// Requires a type to be set. An instance built with the no-arg constructor has a null
			// type and throws NullPointerException here.
			return "DefaultPropertyIdentity: " + getId() + ", type: "
					+ getType().toString();
		}

		public int compareTo(IPropertyIdentity that) {
			// Orders by id using case-sensitive String.compareTo.
			return this.getId().compareTo(that.getId());
		}
	}
}
