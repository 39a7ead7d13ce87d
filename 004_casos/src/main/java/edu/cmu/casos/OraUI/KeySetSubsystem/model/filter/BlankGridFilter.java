package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/**
 * This filter retain rows whose values are empty for the specified field
 */
public class BlankGridFilter extends KeySetFilter {

	/**
	 * Field whose value is tested; any property type works, since only the string form is checked.
	 */
	private IPropertyIdentity propertyId;

	public BlankGridFilter(IPropertyIdentity propertyId) {
		super("<find blanks>");
		this.propertyId = propertyId; 
	}

	@Override
	public boolean accept(KeySetItem<?> data) {
        String value = data.getPropertyValue(propertyId);
        
        // A missing value and an empty string both count as blank; a value of only spaces does
        // not.
        return value == null || value.isEmpty();
	}

}
