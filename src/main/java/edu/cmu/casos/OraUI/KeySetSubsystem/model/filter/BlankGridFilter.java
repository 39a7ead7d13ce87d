/*
 * Keeps only the items whose value for one property, read through the key set model, is null or an
 * empty string. It always reports itself as non-empty.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/**
 * This filter retain rows whose values are empty for the specified field
 */
public class BlankGridFilter<ItemType> extends KeySetFilter<ItemType> {

	private IPropertyIdentity propertyId;

	public BlankGridFilter(KeySetModel<ItemType> keysetModel, IPropertyIdentity propertyId) {
		super(keysetModel);
		this.propertyId = propertyId; 
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean accept(ItemType data) {
        String value = keysetModel.getPropertyValue(data, propertyId);
        
        // A missing value and an empty string count the same as blank.
        return value == null || value.isEmpty();
	}

}
