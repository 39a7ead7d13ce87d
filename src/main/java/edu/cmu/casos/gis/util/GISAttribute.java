package edu.cmu.casos.gis.util;

/**
 * Represents a geographic attribute (feature) made of a GISAttributeType and
 * its sub-attributes.
 */
public class GISAttribute {
	/**
	 * The type of this attribute.
	 */
	public final GISAttributeType type;
	
	/**
	 * The sub-attributes.
	 */
	public final String [] attributes;
	
	/**
	 * The array is stored by reference, not copied.
	 */
	public GISAttribute( GISAttributeType type, String[] attributes ) {
		this.attributes = attributes;
		this.type = type;
	}
	
	
	@Override
	public String toString(){
		// Renders as Type(a, b, ...). A null or empty array gives just the type name.
		if ( this.attributes != null && this.attributes.length != 0){
			String name = this.type.toString() + "(";
			name += this.attributes[0];
			for (int i=1; i < this.attributes.length; i++){
				name += ", " + this.attributes[i];
			}
			name += ")";
			return name;
		}
		return this.type.toString();
	}
}
