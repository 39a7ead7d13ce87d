/*
 * Declares a named, typed property description, plus an enum of value kinds that can be parsed
 * from loosely written type names.
 */
package edu.cmu.casos.metamatrix.interfaces;

public interface IPropertyIdentity {
	public String getId();

	public void setId(String id);

	public Type getType();

	public void setType(Type type);

	public boolean isSingleValued();

	public void setSingleValued(boolean value);

	public enum Type {
		TEXT("Text", "text", "Any associated text.", false),
		CATEGORY_TEXT("Text Category", "categoryText", "A predefined collection of text values.", false),
		URI("URI", "URI", "A universal-resource-identifier link to additional information.", false),
		CATEGORY_NUMBER("Number Category", "categoryNumber", "A predefined collection of number values.", true),

		NUMBER("Number", "number", "A value that can have math operations done on it.", true),
		DATE("Date", "date", "A value that is time ordered.", false);

		private final String displayName;
		private final String tagName;
		private final String description;
		/**
		 * Set to true only for NUMBER and CATEGORY_NUMBER.
		 */
		private final boolean numerical;

		Type(String displayName, String tagName, String description, boolean numerical) {
			this.displayName = displayName;
			this.tagName = tagName;
			this.description = description;
			this.numerical = numerical;
		}

		public String getDisplayName() {
			return displayName;
		}

		public String getTagName() {
			return tagName;
		}

		public String getDescription() {
			return description;
		}

		public boolean isNumerical() {
			return numerical;
		}

		/**
		 * Returns the display name. Parse with the tag name rather than with this value:
		 * fromString("Text Category") matches no constant, tag or alias, so it falls through to
		 * TEXT.
		 */
		@Override
		public String toString() {
			return displayName;
		}
		
		/**
		 * Tries three matches in order: a constant name in any case, then a tag name, then a fixed
		 * alias list. For example, "number" matches NUMBER, "categoryNumber" matches the
		 * CATEGORY_NUMBER tag, "double" maps to NUMBER and "string" maps to CATEGORY_TEXT. Any
		 * other text gives TEXT.
		 */
		public static Type fromString(String value){
			try{
				return Type.valueOf(value.toUpperCase());
			} catch (Exception e) {
				// Not an enum constant name: try tag names, then common type aliases
				for(Type t:Type.values()){
					if(value.equalsIgnoreCase(t.getTagName()))
						return t;
				}
				if(value.equalsIgnoreCase("float")||value.equalsIgnoreCase("double")||value.equalsIgnoreCase("integer")||value.equalsIgnoreCase("continuous"))
					return NUMBER;
				else if(value.equalsIgnoreCase("string")||value.equalsIgnoreCase("categorical"))
					return CATEGORY_TEXT;
				else if(value.equalsIgnoreCase("date"))
					return DATE;
				
				return TEXT;
			}
		}
	}
}
