package edu.cmu.casos.OraUI.KeySetSubsystem.components.dateselector;

import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * A "Select Dates" tab listing dates, with its filter panel (simple or with filters) above the
 * grid.
 */
public class KeySetDateView extends JComponent {

	private final KeySetDateController keySetController;
	private final KeySetDateModel keySetModel;
	private final KeySetDateViewTab tab;

	/**
	 * Creates a view together with its controller
	 * @param isMultiRowSelectionEnabled
	 * @param items the dates to show
	 * @return the new view
	 */
	public static KeySetDateView createBasicView(boolean isMultiRowSelectionEnabled, List<Date> items) {
		return new KeySetDateView(isMultiRowSelectionEnabled, new KeySetDateController(items));
	}
	
	
	/**
	 * @param useSimpleSearchBox true for the plain search box, false for the filter panel
	 */
	public KeySetDateView(boolean useSimpleSearchBox, KeySetDateController keySetController) {
		this.keySetController = keySetController;
		this.keySetModel = keySetController.createKeySetModel();

		tab = new KeySetDateViewTab(this);
		tab.setGridFilterViewControl(new KeySetToggleableFilterPanel<KeySetDateItem>(useSimpleSearchBox));

		setLayout(new BorderLayout());
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("<html><b>Select Dates</b>", tab);
		add(WindowUtils.alignLeft(tabbedPane), BorderLayout.CENTER);
	}

	public KeySetDateModel getKeySetModel() {
		return keySetModel;
	}

	public KeySetDateController getKeySetController() {
		return keySetController;
	}

	/**
	 * Refills the model from the controller's dates and shows them.
	 */
	public void resetGrid() {
		if (tab.isInitialized()) {
			tab.updateGrid();
		} else {
			keySetController.populateKeySetModel(keySetModel);
			tab.initialize();
		}
	}
}
