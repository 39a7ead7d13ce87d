package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A named list of distinct values in insertion order. Properties sort by name only,
 * case-sensitive.
 */
public class Property implements Comparable<Property>, IProperty {

	private static final int INITIAL_VALUE_CAPACITY = 1;

	private final IPropertyIdentity identity;
	private final List<String> values = new ArrayList<String>(INITIAL_VALUE_CAPACITY);

	/**
	 * Property constructor comment.
	 * 
	 * @param identity [IPropertyIdentity]
	 */
	public Property(IPropertyIdentity identity) {
		this.identity	= identity;
	}

	/**
	 * Property constructor comment.
	 * 
	 * @param identity [IPropertyIdentity]
	 * @param value [String]
	 */
	public Property(IPropertyIdentity identity, String value) {
		this(identity);
		addValue(value);
	}

	/**
	 * Property constructor comment.
	 * 
	 * @param identity [IPropertyIdentity]
	 * @param property [Property]
	 */
	public Property(IPropertyIdentity identity, Property property) {
		this(identity);
		// The values are copied, but the identity is the one given, not the one from the other
		// property.
		for (String value: property.values) 
			addValue(new String(value));
	}
	
	/**
	 * getIdentity method comment.
	 * 
	 * @return IPropertyIdentity
	 */
	public IPropertyIdentity getIdentity() {
		return this.identity;
	}

	/**
	 * addValue method comment.
	 * 
	 * @param value String
	 */
	public void addValue(String value) {
		// Duplicates are dropped by equals, so adding "a" twice keeps a single "a".
		if (! this.values.contains(value))
			this.values.add(value);
	}
	
	/**
	 * getValues method comment.
	 * 
	 * @return List<String>
	 */
	public List<String> getValues() {
		// This is the live list, so callers that change it change the property.
		return this.values;
	}

	/**
	 * removeValue method comment.
	 * 
	 * @param value String
	 */
	public void removeValue(String value) {
		this.values.remove(value);
	}
	
	/**
	 * clearValues method comment.
	 */
	public void clearValues() {
		this.values.clear();
	}

	/**
	 * getName method comment.
	 * 
	 * @return String
	 */
	public String getName() {
		return this.identity.getId();
	}

	/**
	 * getType method comment.
	 * 
	 * @return String
	 */
	public String getType() {
		return this.identity.getType().getTagName();
	}

	/**
	 * isSingleValued method comment.
	 * 
	 * @return boolean
	 */
	public boolean isSingleValued() {
		return this.identity.isSingleValued();
	}

	public void setValue(String value) {
		// Clearing first leaves exactly one value, whatever was there before.
		clearValues();
		this.values.add(value);
	}

	public void addValues(Collection<? extends String> values) {
		for (String value: values)
			addValue(value);
	}

	/**
	 * getValue method comment.
	 * 
	 * Returns the first value that is not empty. If there are none, then it returns an empty string if there were any values at all.
	 * 
	 * @return String
	 */
	public String getValue() {

		// For example, ["", "x"] gives "x", ["", ""] gives "", and [] gives null.
		String value = null;

		for (String val: values) {
			if (! val.isEmpty()) {
				value = val;
				break;
			}
		}

		if (value == null && values.size() > 0)
			value = new String("");
		
		return value;
	}
	
	/**
	 * toString method comment.
	 * 
	 * @return String
	 */
	public String toString() {
		// With no values this prints "name:null".
		return identity.getId() + ":" + getValue();
	}




	@Override
	public int compareTo(Property property) {
		return getIdentity().getId().compareTo(property.getIdentity().getId());
	}

}
