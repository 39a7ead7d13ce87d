package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNodeset;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * {@link DefaultMetaNetworkFactory} is a factory containing a static concrete
 * classes for {@link IMetaNetwork}, {@link INetwork}, {@link INodeset},
 * {@link INode}, {@link ILink}, {@link IProperty}.
 * 
 * @see IPropertyIdentity
 * @see IPropertyIdentityContainer
 * @see IMetaNetwork
 * @see INetwork
 * @see INode
 * @see INodeset
 * @see IPropertyIdentityContainer
 * @see IPropertyIdentity
 * @see IPropertyContainer
 * @see IProperty
 * 
 */
public class DefaultMetaNetworkFactory {

	/**
	 * Holds nodesets and networks in insertion order; lookups by id or type scan these lists and
	 * return the first case-insensitive match.
	 */
	public static abstract class DefaultMetaNetwork<TNodeset extends IDeltaNodeset, TNetwork extends IDeltaNetwork> 
	extends DefaultPropertyElement implements IMetaNetwork, IPropertyIdentityContainer {
		/**
		 * This is a typed list of {@link INetwork}
		 */
		private final List<TNetwork> networkList = new ArrayList<TNetwork>();
		/**
		 * This is a typed list of {@link INodeset}
		 */
		private final List<TNodeset> nodesetList = new ArrayList<TNodeset>();
		/**
		 * Container of {@link IPropertyIdentity}
		 */
		private final PropertyIdentityContainer propertyIdentityContainer;
		/**
		 * Date associated with the container
		 */
		private MetaDate date;

		public DefaultMetaNetwork(IMetaNetwork metanetwork) {
			super(metanetwork);
			this.date = metanetwork.getDate();
			// Copies the source's property identities into a new container. The source's nodeset
			// and network lists are not copied, so a copy starts with none.
			this.propertyIdentityContainer = new PropertyIdentityContainer(metanetwork.getPropertyIdentityContainer());
		}

		public DefaultMetaNetwork(String id, IDynamicMetaNetworkPropertyElement container) {
			super(id, container);
			this.propertyIdentityContainer = new PropertyIdentityContainer();
		}

		public IPropertyIdentityContainer getPropertyIdentityContainer() {
			return this.propertyIdentityContainer;
		}

		protected boolean addNetwork(INetwork delta) {
			// Unchecked cast; a network of the wrong type is only detected later, when an element
			// is read as TNetwork.
			return this.networkList.add((TNetwork) delta);
		}

		protected boolean addNodeset(INodeset delta) {
			return this.nodesetList.add((TNodeset)delta);
		}

		@Override
		public void clearNetworks() {
			this.networkList.clear();
		}

		@Override
		public void clearNodesets() {
			this.nodesetList.clear();
		}

		@Override
		public List<TNetwork> getNetworks() {
			// Returns the live list, so callers that modify it change this metanetwork.
			return this.networkList;
		}

		@Override
		public List<TNodeset> getNodesets() {
			return this.nodesetList;
		}

		@Override
		public boolean removeNetwork(INetwork delta) {
			return this.networkList.remove(delta);
		}

		@Override
		public boolean removeNodeset(INodeset delta) {
			return this.nodesetList.remove(delta);
		}

		@Override
		public MetaDate getDate() {
			return date;
		}

		@Override
		public void setDate(Date date) {
			this.date = MetaDate.createInstance(date);
		}

		public void setDate(MetaDate date) {
			// Stores a clone so later changes to the caller's MetaDate do not affect this
			// container.
			this.date = (MetaDate) date.clone();
		}

		@Override
		public IPropertyIdentity addPropertyIdentity(IPropertyIdentity column) {
			return this.propertyIdentityContainer.addPropertyIdentity(column);
		}

		@Override
		public void clearPropertyIdentities() {
			this.propertyIdentityContainer.clearPropertyIdentities();
		}

		@Override
		public IPropertyIdentity getPropertyIdentity(String identity) {
			return this.propertyIdentityContainer.getPropertyIdentity(identity);
		}

		@Override
		public IPropertyIdentity removePropertyIdentity(String identity) {
			return this.propertyIdentityContainer.removePropertyIdentity(identity);
		}

		@Override
		public Collection<IPropertyIdentity> getPropertyIdentities() {
			return this.propertyIdentityContainer.getPropertyIdentities();
		}

		@Override
		public IPropertyIdentity getOrCreatePropertyIdentity(String id, IPropertyIdentity.Type type, boolean deleteable) throws Exception {
			return this.propertyIdentityContainer.getOrCreatePropertyIdentity(id, type, deleteable);
		}

		@Override
		public IPropertyIdentity changePropertyIdentity(String identityId, String newIdentity, IPropertyIdentity.Type newType, boolean newDeleteable) throws Exception {
			return this.propertyIdentityContainer.changePropertyIdentity(identityId, newIdentity, newType, newDeleteable);
		}

		@Override
		public TNodeset getNodeset(String id) {
			for ( TNodeset e: getNodesets()) {
				if ( e.getId().equalsIgnoreCase(id))
					return e;
			}
			return null;
		}

		public INodeset getNodesetByType(String type) {
			// An empty type never matches, even if a nodeset has an empty type. A null type
			// throws.
			if ( type.isEmpty()) return null;
			
			for ( INodeset e: getNodesets()){
				if ( e.getType().equalsIgnoreCase(type)) return e;
			}
			return null;
		}

		@Override
		public TNetwork getNetwork(String id) {
			for ( TNetwork e: getNetworks()) {
				if ( e.getId().equalsIgnoreCase(id)) 
					return e;
			}
			return null;
		}

		@Override
		public List<TNetwork> getNetworkByNodeset(INodeset nodeset) {
			List<TNetwork> list = new ArrayList<TNetwork>();
			for ( TNetwork e : this.networkList ){
				// A network whose source and target are the same nodeset is added once, not twice.
				if ( e.getSourceNodeset().equals(nodeset) ||
						e.getTargetNodeset().equals(nodeset))
					list.add(e);
			}
			return list;
		}
	}

	/**
	 * {@link DefaultNetwork} is a concrete implementation of
	 * {@link INetwork}.
	 * 
	 * @see INode
	 * @see INetwork
	 * @see IPropertyContainer
	 * @see DefaultPropertyContainer
	 */
	public static abstract class DefaultNetwork extends DefaultPropertyElement implements INetwork {
		/**
		 * NodeClass where the links start
		 */
		INodeset sourceClass;
		/**
		 * NodeClass where the links end
		 */
		INodeset targetClass;
		/**
		 * Links defining the {@link INetwork}
		 */
		List<ILink> list = new ArrayList<ILink>();
		boolean directed;

		public DefaultNetwork(INetwork delta) {
			super(delta);
			// The source's directed flag is applied just below, so this assignment has no lasting
			// effect.
			this.directed = false;
			this.sourceClass = delta.getSourceNodeset();
			this.targetClass = delta.getTargetNodeset();
			this.directed = delta.isDirected();
		}

		/**
		 * Create an undirected {@link INetwork} (directed is set to false). The source
		 * and target nodesets must have the same container as this network.
		 */
		public DefaultNetwork(String id, IMetaNetwork metaNetwork, INodeset sourceClass, INodeset targetClass) {
			super(id, metaNetwork);
			this.directed = false;
			this.setSourceClass(sourceClass);
			this.setTargetClass(targetClass);
			// Runs after super() has stored metaNetwork as the container, and compares by
			// reference.
			if ( sourceClass.getContainer() != this.getContainer() ||
					targetClass.getContainer() != this.getContainer())
				throw new IllegalArgumentException("A Network must have same container as source and target NodeClass objects");

		}				

		@Override
		public List<ILink> getLinks() {
			return this.list;
		}

		public INodeset getSourceNodeset() {
			return sourceClass;
		}

		public INodeset getTargetNodeset() {
			return targetClass;
		}

		public void addLink(ILink edge) {
			this.list.add(edge);
		}

		public void clearLinks() {
			this.list.clear();
		}

		public boolean isDirected() {
			return this.directed;
		}

		public void setDirected(boolean directed) {
			this.directed = directed;
		}

		public void setSourceClass(INodeset sourceClass) {
			this.sourceClass = sourceClass;
		}

		public void setTargetClass(INodeset targetClass) {
			this.targetClass = targetClass;
		}

		@Override
		public ILink getLink(String source, String target) {
			for ( ILink e : this.list) {
				if ( e.getSourceId().equalsIgnoreCase(source) &&
						e.getTargetId().equalsIgnoreCase(target)) return e;
			}
			return null;
		}

		public boolean removeLink(ILink e ){
			return this.list.remove(e);
		}
		
		@Override
		public DefaultMetaNetwork getContainer(){
			return (DefaultMetaNetwork) container;
		}
	}

	/**
	 * {@link DefaultLink} is a concrete edge used in an {@link INetwork}, which is
	 * part of a {@link IMetaNetwork}. It connects a source and a target {@link INode}
	 * and carries a float value, which defaults to {@link #DEFAULT_WEIGHT}.
	 * 
	 * Whether links are read as directed is a flag of the containing {@link INetwork}.
	 * 
	 * @see INetwork
	 * @see IPropertyContainer
	 * @see DefaultPropertyContainer
	 */
	public static class DefaultLink extends DefaultElement implements ILink {

		public  static float DEFAULT_WEIGHT = 1;
		private INode sourceNode;
		private INode targetNode;
		/**
		 * DEFAULT_WEIGHT is public and mutable, so changing it affects the weight of links created
		 * afterwards.
		 */
		private float weight =  DefaultLink.DEFAULT_WEIGHT;
		
		public DefaultLink(ILink link) {
			super(link);
			// Sets the container again from link.getContainer(), which super(link) has already
			// done.
			this.container = link.getContainer();
			this.sourceNode = link.getSourceNode();
			this.targetNode = link.getTargetNode();
			this.weight = link.getValue();
		}
		
		public DefaultLink(INetwork front, INode source, INode target) {
			this(front, source, target, DEFAULT_WEIGHT);
		}
		
		public DefaultLink(INetwork front, INode source, INode target, Float value) {
			super(front);
			this.sourceNode = source;
			this.targetNode = target;
			// The boxed value is unboxed here, so a null value throws NullPointerException.
			this.setValue(value);
		}

		/**
		 * Create a link in the <b>front</b> {@link INetwork} from {@link ILink} n.
		 * The source and target nodes are looked up by id in the source and target
		 * nodesets of the front.
		 */
		protected DefaultLink(INetwork front, ILink n) {
			// Nodes are looked up by id in front's nodesets. An id missing from front yields a
			// null node, which only fails later, in getSourceId() or getTargetId().
			this(front, front.getSourceNodeset().getNode(n.getSourceId()), front.getTargetNodeset().getNode(n.getTargetId()), n.getValue());
			// Sets the weight directly, after setValue has already stored the same value in the
			// constructor chain.
			this.weight = n.getValue();
		}

		/**
		 * Copy this link to the <b>front</b> {@link INetwork}.
		 * 
		 * @return copy of this link in <b>front</b>.
		 */
		public DefaultLink copyLinkToNetwork(INetwork front) {
			return new DefaultLink(front, this);
		}

		public INode getSourceNode() {
			return this.sourceNode;
		}

		public INode getTargetNode() {
			return this.targetNode;
		}

		public float getValue() {
			return this.weight;
		}

		/**
		 * Set the value of this link.
		 * @return MODIFY if the value changed, otherwise NULL
		 */
		public DynamicOperation setValue(float value) {
			// Exact float comparison: any change, however small, reports MODIFY.
			DynamicOperation op = (value != this.weight) ? DynamicOperation.MODIFY : DynamicOperation.NULL;
			this.weight = value;
			return op;
		}

		@Override
		public String getSourceId() {
			return this.getSourceNode().getId();
		}

		@Override
		public String getTargetId() {
			return this.getTargetNode().getId();
		}

		@Override
		public DefaultNetwork getContainer() {
			return (DefaultNetwork) this.container;
		}

		@Override
		public boolean contains(INode node) {
			return this.getSourceNode().equals(node) || this.getTargetNode().equals(node);
		}

		@Override
		public INode getAlter(INode node) {
			if (this.getSourceNode().equals(node)) return this.getTargetNode();
			if (this.getTargetNode().equals(node)) return this.getSourceNode();
			return null;
		}

		@Override
		public String getId() {
			// Links have no id. The id given in the copy constructor is kept in the field but
			// never returned.
			return null;
		}

		@Override
		public IDynamicMetaNetwork getDynamicMetaNetwork() {
			return null;
		}

		@Override
		public DynamicOperation getOperation() {
			return null;
		}
	}

	public static abstract class DefaultNodeset<T extends INode> extends DefaultPropertyElement implements INodeset {
		/**
		 * Type of the nodes in this nodeset.
		 */
		private String type = "";
		/**
		 * A list of {@link INode} which have the same type
		 */
		private final List<T> list = new ArrayList<T>(3);
		/**
		 * Container of {@link IPropertyIdentity}
		 */
		private final PropertyIdentityContainer nodeIdentityContainer;

		public DefaultNodeset(INodeset copyClass) {
			super(copyClass);
			// The identity container is built from the nodeset being copied, not from that
			// nodeset's own container.
			this.nodeIdentityContainer = new PropertyIdentityContainer(copyClass);
			this.type = copyClass.getType();
		}

		public DefaultNodeset(String id, String clazz, IMetaNetwork delta) {
			super(id, delta);
			this.nodeIdentityContainer = new PropertyIdentityContainer();
			setType(clazz);
		}


		public String getType() {
			return type;
		}


		public int size() {
			return this.list.size();
		}

		public boolean addNode(INode node) {
			assert !node.getId().isEmpty();
			// Unchecked cast; node ids are asserted non-empty only when assertions are enabled.
			return this.list.add((T)node);
		}

		public List<T> getNodes() {
			return this.list;
		}

		public void clearNodes() {
			this.list.clear();
		}

		public boolean removeNode(INode delta) {
			return this.list.remove(delta);
		}

		public void setType(String type) {
			this.type = type;
		}

		@Override
		public IPropertyIdentity addPropertyIdentity(IPropertyIdentity column) {
			return this.nodeIdentityContainer.addPropertyIdentity(column);
		}

		@Override
		public void clearPropertyIdentities() {
			this.nodeIdentityContainer.clearPropertyIdentities();
		}

		@Override
		public IPropertyIdentity removePropertyIdentity(String column) {
			return this.nodeIdentityContainer.removePropertyIdentity(column);
		}

		@Override
		public IPropertyIdentity getPropertyIdentity(String identity) {
			return this.nodeIdentityContainer.getPropertyIdentity(identity);
		}

		@Override
		public IPropertyIdentity getOrCreatePropertyIdentity(String id, IPropertyIdentity.Type type, boolean deleteable) throws Exception {
			return this.nodeIdentityContainer.getOrCreatePropertyIdentity(id, type, deleteable);
		}

		@Override
		public IPropertyIdentity changePropertyIdentity(String oldIdentityId, String newId, IPropertyIdentity.Type newType, boolean newDeleteable) throws Exception {
			return this.nodeIdentityContainer.changePropertyIdentity(oldIdentityId, newId, newType, newDeleteable);
		}

		@Override
		public INode getNode(String id) {
			for ( INode e: this.getNodes()) {
				if ( e.getId().equalsIgnoreCase(id)) return e;
			}
			return null;
		}

		@Override
		public DefaultMetaNetwork getContainer() {
			return (DefaultMetaNetwork) container;
		}

		@Override
		public Collection<IPropertyIdentity> getPropertyIdentities() {
			return this.nodeIdentityContainer.getPropertyIdentities();
		}
	}

	/**
	 * {@link DefaultNode} is a concrete implementation of {@link INode}.
	 * 
	 * @see INode
	 * @see DefaultPropertyContainer
	 */
	public static class DefaultNode extends DefaultPropertyElement implements INode {
		/**
		 * Optional title associated to this node. The default value is null.
		 */
		String title = null;

		public DefaultNode(INode delta ){
			super(delta);
			this.title = delta.getTitle();
		}
		
		public DefaultNode(String id, DefaultNodeset nodeClass){
			super(id, nodeClass);
		}
	
		@Override
		public IPropertyIdentityContainer getPropertyIdentityContainer() {
			// A node reads its property identities from its nodeset, so all nodes in a nodeset
			// share the same set.
			return (DefaultNodeset) this.container;
		}
	
		public String getTitle() {
			return title;
		}
	
		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public DefaultNodeset getContainer() {
			return (DefaultNodeset) this.container;
		}
	}

	/**
	 * {@link DefaultPropertyElement} is a concrete element that support properties.
	 * It has an id, a container and a {@link DynamicOperation} marker.
	 * 
	 * @see IPropertyContainer
	 * @see DefaultPropertyContainer
	 */
	public static class DefaultPropertyElement extends DefaultPropertyContainer implements IDynamicMetaNetworkPropertyElement {

		String id = "";

		IDynamicMetaNetworkPropertyElement container;

		DynamicOperation operation = DynamicOperation.NULL;

		public DefaultPropertyElement(IDynamicMetaNetworkPropertyElement source) {
			super(source);
			this.container = source.getContainer();
			this.id = source.getId();
		}

		public DefaultPropertyElement(String name, IDynamicMetaNetworkPropertyElement container) {
			super();
			this.container = container;
			this.id = name;
		}

		@Override
		public IDynamicMetaNetworkPropertyElement getContainer() {
			return container;
		}

		@Override
		public IDynamicMetaNetwork getDynamicMetaNetwork() {
			// Walks up the containers starting with this element; returns null if no ancestor is
			// an IDynamicMetaNetwork.
			IDynamicMetaNetworkElement container = this;
			while (container != null) {
				if (container instanceof IDynamicMetaNetwork) return (IDynamicMetaNetwork)container;
				container = container.getContainer();
			}
			return null;
		}

		@Override
		public IPropertyIdentityContainer getPropertyIdentityContainer() {
			// Returns null when the container is null.
			if (this.container instanceof IDynamicMetaNetworkPropertyElement)
				return this.container.getPropertyIdentityContainer();
			return null;
		}

		@Override
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setContainer(IDynamicMetaNetworkPropertyElement container) {
			this.container = container;
		}

		@Override
		public DynamicOperation getOperation() {
			return this.operation;
		}
	}

	/**
	 * {@link DefaultElement} is a concrete element that support a stub {@link DynamicOperation} marker.
	 * 
	 * This element has no properties, but used to denote a {@link DynamicOperation} marker.
	 * 
	 * @see IPropertyContainer
	 * @see DefaultPropertyContainer
	 */
	public static class DefaultElement implements IDynamicMetaNetworkElement {

		String id = "";

		IDynamicMetaNetworkElement container;

		DynamicOperation operation = DynamicOperation.NULL;

		public DefaultElement(IDynamicMetaNetworkElement source) {
			super();
			this.container = source.getContainer();
			this.id = source.getId();
		}

		public DefaultElement(String name, IDynamicMetaNetworkElement container) {
			super();
			this.container = container;
			this.id = name;
		}

		@Override
		public IDynamicMetaNetworkElement getContainer() {
			return container;
		}

		@Override
		public IDynamicMetaNetwork getDynamicMetaNetwork() {
			IDynamicMetaNetworkElement container = this;
			while (container != null) {
				if (container instanceof IDynamicMetaNetwork) return (IDynamicMetaNetwork)container;
				container = container.getContainer();
			}
			return null;
		}

		@Override
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setContainer(IDynamicMetaNetworkElement container) {
			this.container = container;
		}

		@Override
		public DynamicOperation getOperation() {
			return this.operation;
		}
	}

	/**
	 * {@link DefaultProperty} is a concrete implementation of {@link IProperty}.
	 * Property values are strings.
	 * 
	 * A property may hold several values, kept in insertion order;
	 * {@link #getValue()} returns the first one.
	 * 
	 * @see IPropertyContainer
	 * @see IPropertyIdentityContainer
	 */
	public static class DefaultProperty implements IProperty {

		List<String> values = new ArrayList<String>(1);

		private IPropertyIdentity identity = null;

		public DefaultProperty() {
			super();
		}

		public DefaultProperty(IPropertyIdentity identity) {
			super();
			this.identity = identity;
		}

		public List<String> getValues() {
			return this.values;
		}

		public void addValue(String value) {
			this.values.add(value);
		}

		public void clearValues() {
			this.values.clear();
		}

		@Override
		public void removeValue(String value) {
			this.values.remove(value);
		}

		@Override
		public IPropertyIdentity getIdentity() {
			return this.identity;
		}

		@Override
		public void setValue(String value) {
			this.clearValues();
			this.addValue(value);
		}

		@Override
		public String getName() {
			return this.identity.getId();
		}

		@Override
		public String getValue() {
			return this.values.isEmpty() ? null : this.values.get(0);
		}

		@Override
		public int size() {
			return this.values.size();
		}
	}

	/**
	 * {@link DefaultPropertyContainer} is a concrete implementation of {@link IPropertyContainer}.
	 * 
	 * This class provides a <i>default</i> implementation a container of {@link IProperty}.
	 * 
	 * Properties are kept in a {@link TreeMap} keyed by the id of their identity and
	 * ordered by {@link AsciiLowercase#STRING_COMPARATOR}.
	 *
	 * @see IPropertyContainer
	 * @see IPropertyIdentityContainer
	 */
	public static class DefaultPropertyContainer implements IPropertyContainer {

		/**
		 * Keys are compared through AsciiLowercase.STRING_COMPARATOR, so ids that this comparator
		 * treats as equal share one entry.
		 */
		Map<String, IProperty> map = new TreeMap<String, IProperty>(AsciiLowercase.STRING_COMPARATOR);

		public DefaultPropertyContainer() {
			super();
		}

		public DefaultPropertyContainer(IPropertyContainer source) {
			super();
			for (IProperty e : source.getProperties()) {
				// Copies references, so the source and this container share the same IProperty
				// objects. Properties with the same identity id collapse to one entry.
				map.put(e.getIdentity().getId(), e);
			}
		}

		@Override
		public IPropertyIdentityContainer getPropertyIdentityContainer() {
			return null;
		}

		@Override
		public List<IProperty> getProperties() {
			// Returns a snapshot; changes to the list do not reach the map.
			return new ArrayList<IProperty>(map.values());
		}

		@Override
		public void clearProperties() {
			this.map.clear();
		}

		@Override
		public IProperty getProperty(IPropertyIdentity identity) {
			return identity == null ? null : map.get(identity.getId());
		}

		@Override
		public IProperty removeProperty(IPropertyIdentity identity) {
			return identity == null ? null : map.remove(identity.getId());
		}

		@Override
		public IProperty getOrCreateProperty(IPropertyIdentity identity) {
			IProperty property = getProperty(identity);
			if (property == null) {
				// New properties are always DeltaProperty instances.
				property = new DeltaProperty(identity);
				map.put(identity.getId(), property);
			}
			return property;
		}

		@Override
		public IProperty getOrCreateProperty(String name, IPropertyIdentity.Type type, boolean deleteable) {
			// An existing entry under this name is returned as is, even if its type or deleteable
			// flag differs.
			IProperty property = map.get(name);
			if (property != null) return property;
			PropertyIdentity id = new PropertyIdentity(name, type, deleteable);
			return getOrCreateProperty(id);
		}

		@Override
		public boolean hasProperties() {
			return !map.isEmpty();
		}

		@Override
		public IProperty removeProperty(String identity) {
			return this.map.remove(identity);
		}

		@Override
		public IProperty addProperty(IPropertyIdentity identity, String value) {
			// Appends to any values already present; setValue on the property replaces them
			// instead.
			IProperty property = getOrCreateProperty(identity);
			property.addValue(value);
			return property;
		}

		@Override
		public IProperty getProperty(String name) {
			// Always returns null, so getPropertyValue and getPropertyValues by name also always
			// return null.
			return null;
		}

		@Override
		public String getPropertyValue(String identity) {
			IProperty property = getProperty(identity);
			return property == null ? null : property.getValue();
		}

		@Override
		public List<String> getPropertyValues(String identity) {
			IProperty property = getProperty(identity);
			return property == null ? null : property.getValues();
		}
	}
}
