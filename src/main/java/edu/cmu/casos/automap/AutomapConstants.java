package edu.cmu.casos.automap;

import edu.cmu.casos.automap.conceptmap.StandardProperty;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/**
 * A collection of constants that are used within the Classification/Automap context.
 *
 */
public class AutomapConstants {

	public static final String EMPTY_STRING = StringUtils.EMPTY_STRING;
	
	/**
	 * Status values for node-level or meta-node Actions.
	 */
	public static final String ACTION = "action";
	
	public static boolean isNodeTypeProperty(String id) {
		return StandardProperty.NODE_TYPE.isMatchingId(id);
	}

	/**
	 * Status values for node-level or meta-node Types.
	 */
	public static enum MetaType {
		GENERIC("generic"),
		SPECIFIC("specific"),
		/**
		 * Empty label, so toString of NONE gives an empty string.
		 */
		NONE(EMPTY_STRING),
		CONFLICTED("conflicted"),
		UNRECOGNIZED("unrecognized");

		String label;

		/** Public constant for use with IPropertySet interface. */
		public static final String PROPERTY_ID = StandardProperty.NODE_TYPE.getId();
		/** Public constant for use with IPropertySet interface. */
		public static final IPropertyIdentity.Type PROPERTY_TYPE = StandardProperty.NODE_TYPE.getType();

		MetaType(String label) {
			this.label = label;
		}

		public String toString() {
			return label;
		}

		/**
		 * Only the first character is read, case-insensitively: "Generic", "g" and "gone" all give
		 * GENERIC; null or empty gives NONE.
		 */
		public static MetaType parseByFirstLetter(String label) {
			if ((label == null) || label.isEmpty()) {
				return NONE;
			}
			switch (AsciiLowercase.toLowerCase(label.charAt(0))) {
			case 'g':	return GENERIC;
			case 's':	return SPECIFIC;
			case 'c':	return CONFLICTED;
			default:	return UNRECOGNIZED;
			}
		}
	}

	/**
	 * MetaOntology status values (closely supersets/subsets {@link NodesetType}, but lookups are
	 * case-insensitive, empty values return NONE and unknown values return UNRECOGNIZED).
	 */
	public static enum MetaOntology {
		AGENT("agent"),
		ORGANIZATION("organization"),
		KNOWLEDGE("knowledge"),
		RESOURCE("resource"),
		TASK("task"),
		EVENT("event"),
		LOCATION("location"),
		BELIEF("belief"),
		/**
		 * Everything declared before NONE is a creatable class; validValues and canCreate depend
		 * on this order, so new real classes must go above NONE.
		 */
		ROLE("role"),
		/**
		 * Synthetic Node Classes.
		 */
		UNKNOWN("unknown"),
		NONE(EMPTY_STRING),
		UNRECOGNIZED("unrecognized"),
		DELETED("#delete");

		String label;

		MetaOntology(String label) {
			this.label = label;
		}
		
		public String toString() {
			return label;
		}
		
		/**
		 * Copies values()[0] through values()[NONE.ordinal() - 1], e.g. the ten classes AGENT
		 * through UNKNOWN.
		 */
		public static MetaOntology[] validValues() {
			MetaOntology[] validValues = new MetaOntology[NONE.ordinal()];
			for (int i = 0; i < NONE.ordinal(); i++) {
				validValues[i] = values()[i];
			}
			return validValues;
		}

		public boolean canCreate() {
			return (ordinal() < NONE.ordinal());
		}

		/**
		 * Matches the constant name ignoring case, not the label, so "Deleted" gives DELETED while
		 * "#delete" gives UNRECOGNIZED.
		 */
		public static MetaOntology parse(String str) {
			if ((str != null) && (!str.isEmpty())) {
				for (MetaOntology metaOntology : values()) {
					if (metaOntology.name().equalsIgnoreCase(str)) {
						return metaOntology;
					}
				}
				return UNRECOGNIZED;
			} else {
				return NONE;
			}
		}
		
		/**
		 * Get the equivalent MetaOntology status, returning UNRECOGNIZED if the name is unknown.
		 */
		public static MetaOntology parse(NodesetType nodesetType) {
			return parse(nodesetType.getName());
		}
		
		/**
		 * NONE maps to NodesetType.Unknown; every other constant goes through NodesetType.parse by
		 * its name.
		 */
		public NodesetType asNodesetType() {
			if ("NONE".equals(this.name())) {
				return NodesetType.Unknown;
			} else {
				return NodesetType.parse(this.name());
			}
		}
	}
}
