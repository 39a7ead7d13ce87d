package edu.cmu.casos.metamatrix.interfaces;

/**
 * A property identity represents an identity of property in the system.
 * In addition to the name property, etc. we also have this extra meta-data about
 * a property so we have a more deep understanding of the property.
 *
 */
public interface IPropertyIdentity extends Comparable<IPropertyIdentity> {

	/**
	 * The "id" is the name of the property. This is a key to the identity (ties to
	 * to the node and edge properties.
	 * @return the id / name of the property.
	 */
	public String getId();
	
	/**
	 * The id of the property.  This is used not to be mistaken with the "name".
	 * @param id - the id of the property.
	 */
	public void setId(String id);
	
	/**
	 * Get the type of the property.
	 * @return the type of the property.
	 */
	public Type getType();
	
	/**
	 * Set the type of the property.
	 * @param type - the type of the property.
	 */
	public void setType(Type type);
	
	/**
	 * Return whether the value of the property may be a single value or an array of values.
	 * @return True if the property is single valued; false if the property is array / not single valued.
	 */
	public boolean isSingleValued();
	
	/**
	 * The property may be a single valued or an array / not single valued property. 
	 * Set the flag on what the property allows.
	 * @param singleValued
	 */
		
	public void setSingleValued(boolean singleValued);

	
	
	/**
	 * Each constant carries a display name, a tag name, a description and two flags. Only NUMBER
	 * and CATEGORY_NUMBER are numerical, and only CATEGORY_TEXT, URI and CATEGORY_NUMBER are
	 * categorical.
	 */
	public static enum Type {
		TEXT("Text", "text", "Any associated text.", false, false),
		CATEGORY_TEXT("Text Category", "categoryText", "A predefined collection of text values.", false, true),
		URI("URI", "URI", "A universal-resource-identifier link to additional information.", false, true),
		CATEGORY_NUMBER("Number Category", "categoryNumber", "A predefined collection of number values.", true, true),
		NUMBER("Number", "number", "A value that can have math operations done on it.", true, false),
		DATE("Date", "date", "A value that is time ordered.", false, false);
		
		private final String displayName;
		private final String tagName;
		private final String description;
		private final boolean numerical;
		private final boolean categorical;
		
		private Type(String name, String tag, String desc, boolean numerical, boolean categorical){
			this.displayName = name;
			this.tagName = tag;
			this.description = desc;
			this.numerical = numerical;
			this.categorical = categorical;
		}
		
		public String getDisplayName(){
			return this.displayName;
		}
		
		public String getTagName(){
			return this.tagName;
		}
		
		/** The class of the values a property of this type holds. */
		public Class<?> getDataClass(){
			return numerical ? Float.class : this == DATE ? edu.cmu.casos.metamatrix.MetaDate.class : String.class;
		}
		
		public String getDescription(){
			return this.description;
		}
		
		public boolean isNumerical(){
			return this.numerical;
		}
		
		public boolean isCategorical(){
			return this.categorical;
		}
		
		/**
		 * toString returns the display name, so printing a type shows "Text Category" and not
		 * CATEGORY_TEXT.
		 */
		public String toString(){
			return this.displayName;
		}
		
		/**
		 * Resolution order: the enum constant name first (case-insensitive), then a tag name, then
		 * fixed aliases, and finally TEXT. Unknown input never fails, but a null str throws
		 * NullPointerException from toUpperCase.
		 */
		public static Type fromString(String str){
			Type type;
			
			try {
				// valueOf is case-sensitive on constant names, so upper-casing lets "number" or
				// "Category_Text" match. "categoryText" upper-cases to "CATEGORYTEXT", which
				// misses and falls through to the tag lookup.
				type = Type.valueOf(str.toUpperCase());
			} catch (Exception ex){
				Type[] types = Type.values();
				for (int i = 0; i < types.length; i++) {
					if (str.equalsIgnoreCase(types[i].getTagName())){
						return types[i];
					}
				}
				// Aliases map common type words onto the enum. "float", "double", "integer" and
				// "continuous" become NUMBER, and "string" becomes CATEGORY_TEXT, not TEXT.
				if (str.equalsIgnoreCase("float") || str.equalsIgnoreCase("double") || str.equalsIgnoreCase("integer") || str.equalsIgnoreCase("continuous")) {
					type = Type.NUMBER;					
				} else if (str.equalsIgnoreCase("string") || str.equalsIgnoreCase("categorical")) {
					type = Type.CATEGORY_TEXT;
				} else if (str.equalsIgnoreCase("date")) {
					type = Type.DATE;
				} else {
					// Any unrecognised type name becomes TEXT instead of being rejected.
					type = Type.TEXT;
				}
			}
			
			return type;
		}
	}
}
