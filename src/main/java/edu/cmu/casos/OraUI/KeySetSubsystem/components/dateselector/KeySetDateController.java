package edu.cmu.casos.OraUI.KeySetSubsystem.components.dateselector;

import java.util.Date;
import java.util.List;

/**
 * Fills a date model with one item per date in the list.
 */
public class KeySetDateController {

	/**
	 * List of the date elements
	 */
	private List<Date> dateList;
	
	/**
	 * Constructor
	 * @param dateList
	 */
	public KeySetDateController(List<Date> dateList) {
		this.dateList = dateList;
	}
	
	public List<Date> getDateList() {
		return dateList;
	}
	
	public void setDateList(List<Date> dateList) {
		this.dateList = dateList;
	}
	
	public KeySetDateModel createKeySetModel() {
		return new KeySetDateModel();
	}

	public void populateKeySetModel(KeySetDateModel keySetModel) {
		// Clearing first keeps repeated calls from duplicating items.
		keySetModel.removeAll();
		
	    // In single selection mode, or when the default selection state is false, every item
	    // starts unselected. Otherwise items start selected.
	    boolean defaultSelectionState = keySetModel.getDefaultSelectionState();
        for (Date element : dateList) {
            // create a date item for the model
            KeySetDateItem banItem = new KeySetDateItem(element);
            keySetModel.addItem(banItem);

            // set the item's selection flag
            if (defaultSelectionState && !keySetModel.isSingleSelectionMode()) {
                keySetModel.setSelected(banItem, true, false);
            }
        }		
	}

	
}
