/*
 * Declares the properties written onto each email node, pairing each with the property type its
 * value is stored as. All four attach to the EMAIL nodeset and report themselves as single-valued.
 */
package edu.cmu.casos.dataimport.email;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public enum EmailAttribute implements EnumUtility.IEnumAttribute {

	DATE(EmailNodeset.EMAIL, IPropertyIdentity.Type.DATE),
	SUBJECT(EmailNodeset.EMAIL, IPropertyIdentity.Type.TEXT),
	SENDER(EmailNodeset.EMAIL, IPropertyIdentity.Type.TEXT),	
	LANGUAGE(EmailNodeset.EMAIL, IPropertyIdentity.Type.CATEGORY_TEXT);
	
	final EmailNodeset nodeset;
	final IPropertyIdentity.Type type;
	final String propertyId;
	
	/**
	 * The three-argument form lets a constant override its property id. The two-argument form
	 * passes null, which makes the constant fall back to its own name.
	 */
	EmailAttribute(final EmailNodeset nodeset, final IPropertyIdentity.Type type, final String propertyId) {
		this.nodeset = nodeset;
		this.type = type;
		this.propertyId = propertyId;
	}
	
	EmailAttribute(final EmailNodeset nodeset, final IPropertyIdentity.Type type) {
		this(nodeset, type, null);
	}
	
	@Override
	public IPropertyIdentity.Type getType() {
		return type;
	}

	@Override
	public String getPropertyId() {
		// No constant supplies an explicit id, so every id is the constant name; SUBJECT, for
		// example, yields "SUBJECT", and toString returns the same text.
		return propertyId == null ? name() : propertyId;
	}

	@Override
	public EnumUtility.IEnumNodeset getNodeset() {
		return nodeset;
	}

	@Override
	public boolean isSingleValued() {
		return true;
	}
	
  public String toString() {
      return getPropertyId();
  }
}
