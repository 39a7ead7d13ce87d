/*
 * Defines what a property's identity exposes: an id, a value Type and a single-valued flag, with
 * ordering through Comparable. The nested Type enum gives each kind of value a display name, a
 * short tag name, a description and two flags marking numeric and categorical kinds. fromString
 * maps free-form type names from input onto these constants.
 */
package edu.cmu.casos.metamatrix.interfaces;

public interface IPropertyIdentity extends Comparable<IPropertyIdentity> {
	/**
	 * toString returns the display name, while fromString matches both the tag name and the
	 * display name. CATEGORY_NUMBER is the only constant that is both numerical and categorical.
	 */
	public enum Type {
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
		
		private Type(final String displayName, final String tagName, final String description, final boolean numerical, final boolean categorical) {
			this.displayName = displayName;
			this.tagName = tagName;
			this.description = description;
			this.numerical = numerical;
			this.categorical = categorical;
		}
		
		public String getDisplayName() {
			return this.displayName;
		}
		
		public String getTagName() {
			return this.tagName;
		}
		
		public String getDescription() {
			return this.description;
		}
		
		public boolean isNumerical() {
			return this.numerical;
		}
		
		public boolean isCategorical() {
			return this.categorical;
		}
		
		@Override
		public String toString() {
			return this.displayName;
		}

		/**
		 * Tries stages in order and the first match wins. It first tries the upper-cased constant
		 * name through valueOf and swallows any failure. Next it compares each tag name and
		 * display name, ignoring case, then a fixed set of aliases. For example, "Number Category"
		 * fails valueOf and then matches CATEGORY_NUMBER's display name, while "double" reaches
		 * the alias check and yields NUMBER.
		 */
		public static Type fromString(String tagName) {
			try {
				return Type.valueOf(tagName.toUpperCase());
			} catch (Exception e) {
			}
			for ( Type t : Type.values() ) {
				if ( tagName.equalsIgnoreCase(t.getTagName()) || tagName.equalsIgnoreCase(t.getDisplayName()) ) {
					return t;
				}
			}
			
			if (tagName.equalsIgnoreCase("float") ||
					tagName.equalsIgnoreCase("double") ||
					tagName.equalsIgnoreCase("integer") ||
					tagName.equalsIgnoreCase("continuous")) {
				return NUMBER;
			}
			if (tagName.equalsIgnoreCase("string") ||
					tagName.equalsIgnoreCase("categorical")) {
				return CATEGORY_TEXT;
			}				
			if (tagName.equalsIgnoreCase("date")) {
				return DATE;
			}				
			// Any unrecognised name, such as "xyz", falls back to plain text instead of failing.
			return Type.TEXT;		
		}
	};
	public String getId();
	public void setId(final String id);
	public Type getType();
	public void setType(final Type type);
	public boolean isSingleValued();
	public void setSingleValued(final boolean newSingleValued);
}
