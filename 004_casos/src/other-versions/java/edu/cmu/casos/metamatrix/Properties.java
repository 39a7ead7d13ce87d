package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds property values keyed by identity objects taken from identityContainer. A lookup by name
 * resolves the name through the container first, so a name the container does not know never finds
 * a value.
 */
public class Properties {

	private final PropertyIdentityContainer	identityContainer;
	/**
	 * Keyed by the identity object itself, so renaming that object in the container keeps its
	 * values reachable under the new name.
	 */
	private final HashMap<IPropertyIdentity,Property>	valuesMap = new HashMap<IPropertyIdentity,Property>(3);

	/**
	 * Properties constructor comment.
	 * 
	 * @param identityContainer [IPropertyIdentityContainer]
	 */
	public Properties (PropertyIdentityContainer identityContainer) {

			// The container is shared, not copied, so renames and additions made through it are
			// seen by every holder of the same container.
			this.identityContainer = identityContainer;
	}
	
	/**
	 * Properties constructor comment.
	 * 
	 * @param properties [Properties]
	 */
	public Properties (Properties properties) {
	
		// Copy property identities from properties
		identityContainer = new PropertyIdentityContainer(properties.getIdentityContainer());
		
		// Copy property values from properties
		copyPropertyValues(properties);
	}
	
	/**
	 * Properties constructor comment.
	 * 
	 * @param identityContainer [IPropertyIdentityContainer]
	 * @param properties [Properties]
	 */
	public Properties (PropertyIdentityContainer identityContainer, Properties properties) {

			// The values are re-keyed against this container rather than the source's container.
			this.identityContainer = identityContainer;

			// Copy property values from properties
			copyPropertyValues(properties);
	}
	
	/**
	 * copyPropertyValues method comment.
	 * 
	 * Copies the values of all properties, using identities from this container.
	 * 
	 * @param properties [Properties]
	 */
	private void copyPropertyValues (Properties properties) {

			List<Property> list = properties.getPropertyList();
			for (Property property: list) {
				try {
					// The identity is resolved in this container by id, type and single-valued
					// flag. If one property fails, the error is printed and skipped, and the rest
					// are still copied.
					IPropertyIdentity identity = identityContainer.getOrCreateIdentity(property.getIdentity().getId(), property.getIdentity().getType(), property.getIdentity().isSingleValued());
					add(identity, property.getValues());
				} catch (Exception e) {
			         // The exception is printed and not rethrown, so the caller cannot tell that a
			         // property was dropped.
			         System.err.println(e);
				}
			}
	}

	/**
	 * add method comment.
	 * 
	 * Adds a value to the property, creating the property if needed.
	 * 
	 * @return Property
	 * @param identity IPropertyIdentity
	 * @param value String
	 */
	public Property add (IPropertyIdentity identity, String value) {

		Property property = null;
		
		try {
			// Throws when the container already holds a different identity with this id. The
			// exception is printed here, and the method then returns null.
			property = getOrCreateProperty(identity);
			property.addValue(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return property;
	}

	/**
	 * add method comment.
	 * 
	 * Adds a list of values to the property, creating the property if needed.
	 * 
	 * @return Property
	 * @param identity IPropertyIdentity
	 * @param values List<String>
	 */
	public Property add (IPropertyIdentity identity, List<String> values) {

		Property property = null;
		
		try {
			// Duplicate values are dropped by Property.addValue, and the existing order is kept.
			property = getOrCreateProperty(identity);
			property.addValues(values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return property;
	}

	/**
	 * add method comment.
	 * 
	 * Adds a new property with the specified value.
	 * 
	 * @return Property
	 * @param name String
	 * @param type String
	 * @param value String
	 */
	public Property add (String name, String type, String value) {

		Property property = null;

		try {
			// Identities created by this path are never single-valued. The type string is parsed
			// by Type.fromString.
			property = add(identityContainer.getOrCreateIdentity(name, IPropertyIdentity.Type.fromString(type), false), value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return property;
	}

	/**
	 * hasProperty method comment.
	 * 
	 * Returns true if the property exists.
	 * 
	 * @return boolean
	 * @param name String
	 */
	public boolean hasProperty (String name) {
		return (getProperty(name) != null);
	}
	
	/**
	 * isEmpty method comment.
	 * 
	 * @return boolean
	 */
	public boolean isEmpty () {
		return this.valuesMap.isEmpty();
	}

	/**
	 * getValue method comment.
	 * 
	 * Returns the value of the property that matches the name specified.
	 * 
	 * @return String
	 * @param name String
	 */
	public String getValue (String name) {

		String value = null;

		Property property = getProperty(name);
		if (property == null)
			value = null;
		else
			value = property.getValue();

		return value;
	}

	/**
	 * getValues method comment.
	 * 
	 * Returns the values of the property that matches the name specified.
	 * 
	 * @return List<String>
	 * @param name String
	 */
	public List<String> getValues (String name) {

		List<String> values;

		Property property = getProperty(name);
		if (property == null)
			values = null;
		else
			values = property.getValues();

		return values;
	}

	/**
	 * getPropertyList method comment.
	 * 
	 * Returns a List containing all properties.
	 * 
	 * @return List
	 */
	public List<Property> getPropertyList () {
		// The list is new but the Property objects are shared, so changing a returned property
		// changes this one.
		return new ArrayList<Property>(valuesMap.values());
	}

	/**
	 * getPropertiesNames method comment.
	 * 
	 * Returns a Set containing all property names.
	 * 
	 * @return Set
	 */
	public Set<String> getPropertiesNames () {
		
		Set<String> set = new HashSet<String>();

		for (Map.Entry<IPropertyIdentity, Property> entry : this.valuesMap.entrySet()) {
		    set.add(entry.getKey().getId());
		}

		return set;
	}

	/**
	 * getPropertiesNames method comment.
	 * 
	 * Returns a Set containing all property names with the specified type.
	 * 
	 * @param type IPropertyIdentity.Type
	 * @return Set<String>
	 */
	public Set<String> getPropertiesNames (IPropertyIdentity.Type type) {
		
		Set<String> set = new HashSet<String>();

		for (Map.Entry<IPropertyIdentity, Property> entry : this.valuesMap.entrySet()) {
			if (entry.getKey().getType() == type)
				set.add(entry.getKey().getId());
		}

		return set;
	}

	/**
	 * getProperty method comment.
	 * 
	 * Return the specified property or null if it doesn't exist.
	 * 
	 * @return Property
	 * @param name String
	 */
	public Property getProperty (String name) {
		// An unknown name gives a null identity, and the map lookup then yields null.
		return valuesMap.get(identityContainer.getPropertyIdentity(name));
	}

	/**
	 * renameProperty method comment.
	 * 
	 * Rename an existing property.
	 * 
	 * @param oldName String
	 * @param newName String
	 */
	public void renameProperty (String oldName, String newName) {

		try {
		
			// The identity object is renamed in place, so its values follow the new name. If the
			// new name already exists, nothing changes and no error reaches the caller.
			identityContainer.renameProperty(oldName, newName);
			
		} catch (Exception e) {
		}
	}

	/**
	 * deleteProperty method comment.
	 * 
	 * Removes the property for the name specified.
	 * 
	 * @param name String
	 */
	public Property deleteProperty (String name) {
		
		// Removes only the values. The identity stays in the container, so the name can still be
		// added again with the same type.
		return valuesMap.remove(identityContainer.getPropertyIdentity(name));
	}

	/**
	 * clear method comment.
	 */
	public void clear () {

		// Delete all values
		valuesMap.clear();
	}




	public PropertyIdentityContainer getIdentityContainer() {
		return this.identityContainer;
	}
	

	/** Private methods ************************************************************************************************************/

	/**
	 * getOrCreateProperty method comment.
	 * 
	 * @return Property
	 * @param identity IPropertyIdentity
	 */
	private Property getOrCreateProperty (IPropertyIdentity identity) {

		// An identity is accepted only if it equals the container's entry for the same id,
		// comparing id, type and single-valued flag. For example, a TEXT identity is rejected when
		// the container holds that id with another type.
		if ((identityContainer.getPropertyIdentity(identity.getId()) != null) && (! identityContainer.getPropertyIdentity(identity.getId()).equals(identity)))
			throw new IllegalArgumentException("Property identity is not from our container: " + identity.toString() + "; " + identityContainer.getPropertyIdentity(identity.getId()).toString());

		// An identity the container has not seen is adopted as it is, and not copied.
		if (identityContainer.getPropertyIdentity(identity.getId()) == null)
			identityContainer.addPropertyIdentity(identity);

		// Created on first use, so a property with no values can exist after its values are
		// removed.
		Property property = (Property)valuesMap.get(identity);
		if (property == null) {
			property = new Property(identity);
			valuesMap.put(identity, property);
		}

		return property;
	}

}
