package edu.cmu.casos.OraUI.KeySetSubsystem.components.dateselector;

import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridTabbedView;

import java.util.Date;
import java.util.List;

public class KeySetDateView extends KeySetGridTabbedView<KeySetDateModel, KeySetDateController>{

	/**
	 * Creates a view together with its controller
	 * @param isMultiRowSelectionEnabled
	 * @param items the dates to show
	 * @return the new view
	 */
	public static KeySetDateView createBasicView(boolean isMultiRowSelectionEnabled, List<Date> items) {
		// The view and its controller hold references to each other.
		KeySetDateView view = new KeySetDateView(isMultiRowSelectionEnabled);
        KeySetDateController controller = new KeySetDateController(items);
		view.setController(controller);

        controller.setKeySetGridView(view);
        
        return view;
	}
	
	
	public KeySetDateView(boolean isMultiRowSelectionEnabled) {
		super(isMultiRowSelectionEnabled);
		
	}

	@Override
	public void createTabs() {
		// The tab gets its own controller built from the same date list.
		KeySetDateViewTab view = KeySetDateViewTab.createBasicTab(this, this.getKeySetController().getDateList());
        view.initialize();
        tabbedPane.addTab("<html><b>Select Dates</b>", view);
	}		
}
