package edu.cmu.casos.OraUI.KeySetSubsystem.components.dateselector;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.KeySetController;

import java.util.Date;
import java.util.List;

/**
 * Fills a date model with one item per date in the list.
 */
public class KeySetDateController extends KeySetController<KeySetDateModel> {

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
	
	@Override
	public KeySetDateModel createKeySetModel() {
		keySetModel = new KeySetDateModel();
		return keySetModel;
	}

	@Override
	public void populateKeySetModel(KeySetDateModel keySetModel) {
		// Clearing first keeps repeated calls from duplicating items.
		keySetModel.removeAll();
		
	    // In single selection mode, or when the default selection state is false, every item
	    // starts unselected. Otherwise items keep the state they were created with.
	    boolean defaultSelectionState = keySetModel.getDefaultSelectionState();
        for (Date element : dateList) {
            // create a date item for the model
            KeySetDateItem banItem = new KeySetDateItem(element);

            // if single mode selection, update selection flag
            if (keySetModel.isSingleSelectionMode()) {
                // if unselectMode then set selection to false
                banItem.setSelected(false, false);
            }

            // set the item's selection flag
            if (!defaultSelectionState) banItem.setSelected(false, false);
            keySetModel.addItem(banItem);
        }		
	}

	
}
