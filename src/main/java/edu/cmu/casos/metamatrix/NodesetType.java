package edu.cmu.casos.metamatrix;

import java.util.ArrayList;
import java.util.List;

/**
 * This enumeration defines the set of possible node set types and names.
 */
public enum NodesetType {
	Agent("Agent", "Who"),
	Organization("Organization", "Who"),
	Knowledge("Knowledge", "How"),
	Resource("Resource", "How"),
	Belief("Belief", "Why"),
	Event("Event", "What"),
	Task("Task", "What"),
	Location("Location", "Where"),
	Role("Role", "Role"),
	Action("Action", "Action"),
	/**
	 * FogGroups and MetaNodes pass false, so getCanonicalTypes leaves them out.
	 */
	FogGroups("FOG Groups", "Who", false),
	MetaNodes("Meta Nodes", "Who", false),
	/**
	 * Unknown is marked canonical, but getCanonicalTypes lists it only when asked for.
	 */
	Unknown("Unknown", "Unknown", true);

	private final String name;
	private final String description;
	private final boolean canonical;

	/**
	 * Types built with two arguments are canonical.
	 */
	NodesetType(String name, String description) {
		this(name, description, true);
	}

	NodesetType(String name, String description, boolean canonical) {
		this.name = name;
		this.description = description;
		this.canonical = canonical;
	}

	/**
	 * Returns the display name, such as "FOG Groups", rather than the constant name.
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Gets the name of the type
	 * 
	 * @return the name of the type
	 */
	public String getName() {
		return name;
	}

	/**
	 * A description of the type
	 * 
	 * @return the description of the type
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * This value is true if the type is one of the standard types listed in this enumeration. Example types that
	 * are not canonical types include FOG groups and meta nodes.
	 * @return true if the type is one of the standard types, as opposed to an additional types
	 * @see {@link NodesetType#getCanonicalTypes()}
	 */
	public boolean isCanonical() {
		return canonical;
	}

	/**
	 * Gets the set of canonical types as opposed to additional types
	 * @return the canonical types
	 */
	public static NodesetType[] getCanonicalTypes() {
		return getCanonicalTypes(false);
	}

	/**
	 * Gets the set of canonical types as opposed to additional types
	 * @param includeUnknown if this is true then the list includes {@link NodesetType#Unknown}. If it's false,
	 *        then the list does not include the unknown type.
	 * @return the canonical types
	 */
	public static NodesetType[] getCanonicalTypes(boolean includeUnknown) {
		// The result keeps declaration order.
		NodesetType[] types = NodesetType.values();
		List<NodesetType> result = new ArrayList<NodesetType>();
		for (int index = 0, size = types.length; index < size; ++index) {
			if (types[index].isCanonical() && types[index] != Unknown) {
				result.add(types[index]);
			}
		}
		// The loop above leaves Unknown out, so it is added here only when requested.
		if (includeUnknown) {
			result.add(Unknown);
		}
		return result.toArray(new NodesetType[result.size()]);
	}

	/**
	 * Parses the type by name
	 * @param name - the name of the type
	 * @return the type with that name or {@link NodesetType#Unknown} if the type is not recognized
	 */
	public static NodesetType parse(String name) {
		// Matches the display name ignoring case, not the constant name. For example, "fog groups"
		// gives FogGroups but "FogGroups" gives Unknown. A null name matches nothing and gives
		// Unknown.
		NodesetType result = Unknown;
		NodesetType[] types = NodesetType.values();
		for (int index = 0, size = types.length; index < size; ++index) {
			if (types[index].getName().equalsIgnoreCase(name)) {
				result = types[index];
				break;
			}
		}
		return result;
	}

}
