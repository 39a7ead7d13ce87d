/*
 * Holds fixed label strings for the program name and for node, nodeset, network, attribute and
 * link fields. Singular and plural forms are separate constants, and the network ID label also has
 * a lowercase variant.
 */
package edu.cmu.casos;

public class CasosConstants {
	public static final String ORA_NAME = "ORA";

	public static final String NODE_ID = "Node ID";
	public static final String NODE_IDS = "Node IDs";
	public static final String NODE_TITLE = "Node Label";
	public static final String NODE_TITLES = "Node Labels";
	public static final String NODE_TYPE = "Node Type";

	public static final String NODESET_ID = "Nodeset ID";
	/**
	 * Nodeset type is labelled "Class", not "Type".
	 */
	public static final String NODESET_TYPE = "Nodeset Class";
	public static final String NODESET_TYPES = "Nodeset Classes";

	public static final String NETWORK_ID = "Network ID";
	public static final String NETWORK_IDS = "Network IDs";
	public static final String NETWORK_ID_LC = "network ID";

	public static final String ATTRIBUTE_ID = "Attribute ID";
	public static final String ATTRIBUTE_IDS = "Attribute IDs";
	public static final String ATTRIBUTE_TYPE = "Attribute Type";
	public static final String ATTRIBUTE_VALUE = "Attribute Value";

	public static final String LINK_VALUE = "Link Value";
	public static final String LINK_TYPE = "Link Type";
}
