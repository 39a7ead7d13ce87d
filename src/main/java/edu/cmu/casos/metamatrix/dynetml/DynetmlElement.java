/*
 * Lists the DyNetML attribute and tag names, and each constant holds one or more XML names. Names
 * after the first are accepted aliases. The handler maps every name to its constant, but its
 * attribute lookups use only the first name.
 */
package edu.cmu.casos.metamatrix.dynetml;

public enum DynetmlElement {
	// Attributes
	ATTRIBUTE_TITLE("title"),
	ATTRIBUTE_ID("id"),
	ATTRIBUTE_TIMEPERIOD("timePeriod"),
	ATTRIBUTE_DATE("date"),
	ATTRIBUTE_TYPE("type"),
	ATTRIBUTE_SOURCETYPE("sourceType"),
	ATTRIBUTE_SOURCE("source"),
	ATTRIBUTE_TARGETTYPE("targetType"),
	ATTRIBUTE_TARGET("target"),
	ATTRIBUTE_ISDIRECTED("isDirected"),
	ATTRIBUTE_ALLOW_SELF_LOOPS("allowSelfLoops"),
	ATTRIBUTE_ISBINARY("isBinary"),
	ATTRIBUTE_DYNETML_UNDIRECTRED_COMPRESSED("dynetmlUndirectedCompressed"),
	ATTRIBUTE_NAME("name"),
	ATTRIBUTE_VALUE("value"),
	ATTRIBUTE_SINGLE_VALUED("singleValued"),

	// Tags
	TAG_DYNAMICMETANETWORK("DynamicMetaNetwork","DynamicNetwork"),
	/**
	 * Both "MetaNetwork" and "MetaMatrix" resolve to this constant in the handler's tag map, so
	 * either element starts a metanetwork.
	 */
	TAG_METANETWORK("MetaNetwork", "MetaMatrix"),
	TAG_PROPERTIES("properties"),
	TAG_PROPERTY_IDENTITY("propertyIdentity"), // the schema for a property
	TAG_PROPERTY_IDENTITIES("propertyIdentities"),
	TAG_MEASURES("measures"),
	TAG_PROPERTY("property"),
	TAG_SOURCES("sources"),
	/**
	 * ATTRIBUTE_SOURCE also holds "source". The handler fills its map in declaration order, so
	 * this later entry overwrites it and a "source" element resolves to TAG_SOURCE.
	 */
	TAG_SOURCE("source","document"),
	TAG_NODES("nodes"),
	TAG_NODESET("nodeset","nodeclass"),
	TAG_NODE("node"),
	TAG_NETWORKS("networks"),
	TAG_NETWORK("network", "graph"),
	TAG_LINK("link", "edge"),
	TAG_MEASURE("measure"),

	TAG_INPUT("input"),
	TAG_DELTA("Delta"),
	TAG_ADDPROPERTY("addProperty"),
	TAG_REMOVEPROPERTY("removeProperty"),
	TAG_MODIFYPROPERTY("modifyProperty"),
	TAG_ADDNODESET("addNodeset","addNodeclass"),
	TAG_REMOVENODESET("removeNodeset","removeNodeclass"),
	TAG_MODIFYNODESET("modifyNodeset","modifyNodeclass"),
	TAG_ADDNODE("addNode"),
	TAG_REMOVENODE("removeNode"),
	TAG_MODIFYNODE("modifyNode"),
	TAG_ADDNETWORK("addNetwork"),
	TAG_REMOVENETWORK("removeNetwork"),
	TAG_MODIFYNETWORK("modifyNetwork"),
	TAG_ADDLINK("addLink"),
	TAG_REMOVELINK("removeLink"),
	TAG_MODIFYLINK("modifyLink");

	private final String[] elementNames;

	/**
	 * Every constant passes at least one name, which getElementName relies on; an empty list would
	 * make it throw ArrayIndexOutOfBoundsException.
	 */
	DynetmlElement(String... elementNames) {
		this.elementNames = elementNames;
	}

	public String[] getElementNames() {
		return elementNames;
	}

	/**
	 * Returns the primary name, e.g. "nodeset" rather than "nodeclass"; the handler's attribute
	 * reads use this, so an alias is not matched there.
	 */
	public String getElementName(){
		return elementNames[0];
	}
}
