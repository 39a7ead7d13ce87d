/*
 * Base for matrix nodesets and graphs. It gives each element a property map tied to the shared
 * identity container and passes get-or-create, identity and value lookups straight to that map.
 */
package edu.cmu.casos.metamatrix.largescale;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Collection;

class LargeScaleMetaMatrixElement {
	//=== API ===
	final LargeScalePropertyMap propertyValuesMap;

	//=== LIFECYCLE ===
	LargeScaleMetaMatrixElement(LargeScalePropertyIdentityContainer container) {
		this.propertyValuesMap = new LargeScalePropertyMap(container);
	}

	//=== API ===
	public LargeScaleProperty getOrCreateProperty(IPropertyIdentity identity) {
		return propertyValuesMap.getOrCreateProperty(identity);
	}

	public Collection<IPropertyIdentity> getPropertyIdentities() {
		return propertyValuesMap.getPropertyIdentities();
	}
	public Collection<LargeScaleProperty> getPropertyValues() {
		return propertyValuesMap.getProperties();
	}
}
