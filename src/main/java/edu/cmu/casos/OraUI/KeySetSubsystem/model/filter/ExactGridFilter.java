package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/**
 * A filter that exactly matches the filter string value against the
 * a field in a key set row.    
 *
 */
public class ExactGridFilter<ItemType> extends KeySetFilter<ItemType> {

   private final String filterString;
   private IPropertyIdentity propertyId;
   private Float filterValue = null;
   
    public ExactGridFilter(KeySetModel<ItemType> keysetModel, IPropertyIdentity propertyId, String filterString) {
        super(keysetModel);
        this.filterString = filterString;
        this.propertyId = propertyId;
        // Numerical properties parse the filter string once here, so a non-numeric string throws
        // NumberFormatException when the filter is built.
        if (this.propertyId.getType().isNumerical()) {
            filterValue = Float.valueOf(filterString);
        }
    }

    public boolean isEmpty() {
        return filterString.isEmpty();
    }

    public boolean accept(ItemType data) {

        String propertyValue = keysetModel.getPropertyValue(data, propertyId);
        if (propertyValue == null) {
            return false;
        }
        
        if (filterValue != null) {
            // Compared as floats, so "5" matches "5.0"; a non-numeric row value throws here.
            return Float.valueOf(propertyValue).floatValue() == filterValue.floatValue();
        }
        
        // Non-numerical values match only when they equal the filter string exactly.
        return propertyValue.equals(filterString);
    }
}
