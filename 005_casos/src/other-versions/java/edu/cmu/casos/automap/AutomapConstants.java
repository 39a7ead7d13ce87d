/*
 * Holds Automap's node types and node classes as enums. Each enum has a label, a parser, and for
 * classes, a conversion to metamatrix nodeset types.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public class AutomapConstants {
	public static final String EMPTY_STRING = "";

	/**
	 * Metatypes (nodetypes) in Automap
	 */
	public enum MetaType{
	    GENERIC("generic"),
	    SPECIFIC("specific"),
	    NONE(EMPTY_STRING),
	    CONFLICTED("conflicted"),
	    UNRECOGNIZED("unrecognized")
	    ;
	    
	    String label;
	    
	    MetaType(String label) {
	        this.label = label;
	    }
	    
	    @Override
	    public String toString() {
	        return label;
	    }
	       
	    /**
	     * Only the first character is read, and the test is case-sensitive: "spam" gives SPECIFIC
	     * and "Specific" gives UNRECOGNIZED.
	     */
	    public static MetaType parseByFirstLetter(String str) {
	        if (str == null || str.isEmpty())
	            return NONE;
	        if (str.charAt(0) == 's')
	            return SPECIFIC;
	        if (str.charAt(0) == 'g')
	            return GENERIC;
	        if (str.charAt(0) == 'c')
	        	return CONFLICTED;
	        return UNRECOGNIZED;
	    }
	    
	    public static final IPropertyIdentity.Type PROPERTY_TYPE = IPropertyIdentity.Type.CATEGORY_TEXT;
	    public static final String PROPERTY_ID = "Node Type";
	}    
	
	
	
	/**
	 * Meta-ontologies (node classes) in Automap
	 */
	public enum MetaOntology{
		AGENT("agent"),
		ORGANIZATION("organization"),
		KNOWLEDGE("knowledge"),
		RESOURCE("resource"),
		TASK("task"),
		EVENT("event"),
		LOCATION("location"),
		BELIEF("belief"),
		ROLE("role"),
		UNKNOWN("unknown"),
		NONE(""),
		UNRECOGNIZED("unrecognized"),
		DELETED("#delete")
	    ;
		
		String label;
		
		MetaOntology(String label) {
			this.label = label;
		}
		
		@Override
		public String toString() {
			return label;
		}
		
		/**
		 * Declaration order matters here. NONE has ordinal 10, so this returns the ten values
		 * AGENT through UNKNOWN, the same ones for which canCreate is true.
		 */
		public static MetaOntology[] validValues() {
			MetaOntology[] values = new MetaOntology[NONE.ordinal()];
			for (int i = 0; i < NONE.ordinal(); i++)
				values[i] = MetaOntology.values()[i];
			return values;
		}
		
		public boolean canCreate() {
			return ordinal() < NONE.ordinal();
		}
		
		/**
		 * Input is matched against constant names, not labels, ignoring case: "deleted" gives
		 * DELETED, while "#delete" gives UNRECOGNIZED.
		 */
		public static MetaOntology parse(String name) {
			if (name == null || name.isEmpty())
				return NONE;
			for (MetaOntology ontology : MetaOntology.values())
				if (ontology.name().equalsIgnoreCase(name))
					return ontology;
			return UNRECOGNIZED;
		}

		public static MetaOntology parse(NodesetType nodeclass) {
			return parse(nodeclass.getName());
		}
		
		public NodesetType asNodesetType() {
			// NONE maps straight to Unknown, and every other name goes through NodesetType.parse.
			if ("NONE".equals(name()))
				return NodesetType.Unknown;
			return NodesetType.parse(name());
		}
	}
	
}
