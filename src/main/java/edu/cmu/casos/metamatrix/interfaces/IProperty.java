/*
 * Declares a named property keyed by an identity that holds a list of string values, with calls to
 * add, remove, clear, set and count them.
 */
package edu.cmu.casos.metamatrix.interfaces;

import java.util.List;

/**
 * Named property holding a list of string values.
 */
public interface IProperty {
	public IPropertyIdentity getIdentity();

	public void addValue(String value);

	public List<String> getValues();

	public void removeValue(String value);

	public void clearValues();
	public String getName();
	public void setValue(String value);
	public String getValue();
	public int size();
}
