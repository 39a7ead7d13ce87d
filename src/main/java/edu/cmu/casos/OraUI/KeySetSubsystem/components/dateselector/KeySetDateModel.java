/*
 * Supplies the key-set grid with a fixed list of six date properties and forwards each value read
 * or write to the item's own getPropertyValue or setPropertyValue, so the model keeps no date
 * state of its own.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.dateselector;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of KeySetDateItem. The view uses this model to display dates in
 * the view.
 */
public class KeySetDateModel extends KeySetModel<KeySetDateItem> {

	@Override
	public List<IPropertyIdentity> getPropertyNames() {
		// A new list is built on each call, always in the order year, month, day, hours, minutes,
		// seconds.
		List<IPropertyIdentity> columnTitles = new ArrayList<IPropertyIdentity>();
		columnTitles.add(KeySetDateItem.YEAR);
		columnTitles.add(KeySetDateItem.MONTH);
		columnTitles.add(KeySetDateItem.DAY);
		columnTitles.add(KeySetDateItem.HOURS);
		columnTitles.add(KeySetDateItem.MINUTES);
		columnTitles.add(KeySetDateItem.SECONDS);
		
        return columnTitles;
	}  

	@Override
	public String getPropertyValue(KeySetDateItem item, IPropertyIdentity property) {
		return item.getPropertyValue(property);
	}

	@Override
	public void setPropertyValue(KeySetDateItem item, IPropertyIdentity property, Object newValue) {
		item.setPropertyValue(property, newValue);
	}
}
