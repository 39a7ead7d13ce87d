/*
 * Holds string constants that name XML elements and attributes for networks, node classes, links,
 * properties, input sources and delta records. It also defines the NodesetType enum of node-class
 * kinds. Each kind pairs a display name with a short category label and a canonical flag. parse
 * maps a type name to a constant, and getCanonicalTypes lists the standard kinds.
 */
package edu.cmu.casos.metamatrix;

import java.util.ArrayList;
import java.util.List;

public class OrganizationFactory {
	
	public static final String directedDefault = "true";
	
	public static final String ATTRIBUTE_VERSION = "version";
	public static final String ATTRIBUTE_TITLE = "title";
	public static final String ATTRIBUTE_ID = "id";
	/**
	 * Two attribute names are defined for a time period: timePeriod and date.
	 */
	public static final String ATTRIBUTE_TIMEPERIOD_A = "timePeriod";
	public static final String ATTRIBUTE_TIMEPERIOD_B = "date";
	public static final String ATTRIBUTE_TYPE = "type";
	public static final String ATTRIBUTE_SOURCETYPE = "sourceType";
	public static final String ATTRIBUTE_SOURCE = "source";
	public static final String ATTRIBUTE_TARGETTYPE = "targetType";
	public static final String ATTRIBUTE_TARGET = "target";
	public static final String ATTRIBUTE_ISDIRECTED = "isDirected";
	public static final String ATTRIBUTE_ALLOW_SELF_LOOPS = "allowSelfLoops";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_VALUE = "value";
	public static final String ATTRIBUTE_SINGLE_VALUED = "singleValued";
	
	// Main XML document structure  
	public static final String TAG_DYNAMICNETWORK = "DynamicNetwork";
	public static final String TAG_DYNAMICMETANETWORK = "DynamicMetaNetwork";
	public static final String TAG_METAMATRIX = "MetaMatrix";
	public static final String TAG_METANETWORK = "MetaNetwork";

	// Node sections of MetaMatrix
	public static final String TAG_NODES = "nodes";
	public static final String TAG_NODESET = "nodeset";
	public static final String TAG_NODECLASS = "nodeclass";
	public static final String TAG_NODE = "node";
	
	// Links sections of MetaMatrix
	public static final String TAG_NETWORKS = "networks";
	public static final String TAG_GRAPH = "graph";
	public static final String TAG_NETWORK = "network";
	public static final String TAG_EDGE = "edge";
	public static final String TAG_LINK = "link";
	
	// Property sections of MetaMatrix; used for both nodes and links
	public static final String TAG_PROPERTIES = "properties";
	public static final String TAG_PROPERTY_IDENTITY = "propertyIdentity";
	public static final String TAG_PROPERTY_IDENTITIES = "propertyIdentities";
	public static final String TAG_MEASURES = "measures";	
	public static final String TAG_PROPERTY = "property";
	public static final String TAG_MEASURE = "measure";
	
	// Input section of the MetaMatrix
	public static final String TAG_INPUT = "input";
	public static final String TAG_DOCUMENT = "document";
	public static final String TAG_SOURCE = "source";
	public static final String TAG_DOCUMENTS = "documents";
	public static final String TAG_SOURCES = "sources";

	/*identifier for anonymization*/
	public static final String ANONYMIZED_ID = "anonymous-id";
	
	// Data structure for tracking changes in MetaMatrix deltas
	public static final String TAG_DELTA = "Delta";
	public static final String TAG_ADDPROPERTY = "addProperty";
	public static final String TAG_REMOVEPROPERTY = "removeProperty";
	public static final String TAG_MODIFYPROPERTY = "modifyProperty";
	public static final String TAG_ADDNODECLASS = "addNodeclass";
	public static final String TAG_REMOVENODECLASS = "removeNodeclass";
	public static final String TAG_MODIFYNODECLASS = "modifyNodeclass";
	public static final String TAG_ADDNODE = "addNode";
	public static final String TAG_REMOVENODE = "removeNode";
	public static final String TAG_MODIFYNODE = "modifyNode";
	public static final String TAG_ADDNETWORK = "addNetwork";
	public static final String TAG_REMOVENETWORK = "removeNetwork";
	public static final String TAG_MODIFYNETWORK = "modifyNetwork";
	public static final String TAG_ADDLINK = "addLink";
	public static final String TAG_REMOVELINK = "removeLink";
	public static final String TAG_MODIFYLINK = "modifyLink";
	

	/**
	 * Ten kinds are canonical; FogGroups, MetaNodes and Unknown are not.
	 */
	public enum NodesetType {
		Agent("Agent", "Who"),
		Organization("Organization", "Who"),
		Knowledge("Knowledge", "How"),
		Resource("Resource", "How"),
		Belief("Belief", "Why"),
		Event("Event", "What"),
		Task( "Task", "What"),
		Location("Location", "Where"),
		Role("Role", "Role"),
		Action("Action", "Action"),
		FogGroups("FOG Groups", "Who", false),
		MetaNodes("Meta Nodes", "Who", false),
		Unknown("Unknown", "Unknown" ,false);

		
		/**
		 * Display name used by toString, getName and parse. It can differ from the constant name,
		 * as with "FOG Groups".
		 */
		private final String name;
		/**
		 * Category label; several kinds share one, such as "Who" for Agent and Organization.
		 */
		private final String description;
		private final boolean canonical;

		/**
		 * Kinds built with this constructor are canonical.
		 */
		NodesetType(String name, String description) {
			this(name, description, true);
		}
		
		NodesetType(String name, String description, boolean isCanonical) {
			this.name = name;
			this.description = description;
			this.canonical = isCanonical;
		}
		
		@Override
		public String toString() {
			return name;
		}
		
		public String getName() {
			return name;
		}
		
		public String getDescription() {
			return this.description;
		}
		
		public boolean isCanonical() {
			return this.canonical;
		}
		
		public static NodesetType[] getCanonicalTypes() {
			return getCanonicalTypes(false);
		}
		
		/**
		 * Returns the canonical kinds in declaration order, Agent through Action. With
		 * includeUnknownType, Unknown is appended at the end, and because it is not canonical it
		 * appears only once.
		 */
		public static NodesetType[] getCanonicalTypes(boolean includeUnknownType) {
			NodesetType[] types = NodesetType.values();
			List<NodesetType> canonicalTypes = new ArrayList<NodesetType>();
			for (int i = 0; i < types.length; i++) {
				if (types[i].isCanonical()) {
					canonicalTypes.add(types[i]);
				}
			}
			if (includeUnknownType) {
				canonicalTypes.add(Unknown);
			}
			return canonicalTypes.toArray(new NodesetType[canonicalTypes.size()]);
		}

		/**
		 * Matches display names ignoring case, not constant names: "fog groups" gives FogGroups,
		 * but "FogGroups" gives Unknown. Null and any unmatched name also give Unknown, because
		 * the search starts from Unknown and stops at the first match.
		 */
		public static NodesetType parse(String nodesetTypeName) {
			NodesetType type = NodesetType.Unknown;

			NodesetType[] types = NodesetType.values();
			for (int i = 0; i < types.length; i++) {
				if (types[i].getName().equalsIgnoreCase(nodesetTypeName)) {
					type = types[i];
					break;
				}
			}

			return type;
		}
	}

}
