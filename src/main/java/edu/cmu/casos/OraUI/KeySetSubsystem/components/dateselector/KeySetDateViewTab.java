package edu.cmu.casos.OraUI.KeySetSubsystem.components.dateselector;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridView;

import java.awt.Graphics;

/**
 * Grid tab listing dates. It shows the parent view's model, which the parent's controller fills.
 */
public class KeySetDateViewTab extends KeySetGridView<KeySetDateItem> {

	/**
	 * Is the column size set
	 * We need this workaround because the column sizes can only be set
	 * after the columns have been created.
	 */
	protected boolean isDefaultSizeHeader = false;

	private final KeySetDateView parent;
	
	public KeySetDateViewTab(KeySetDateView parent) {
		super(parent.getKeySetModel());
		this.parent = parent;
	}
	
	@Override
	protected KeySetModel<KeySetDateItem> createKeySetModel() {
		return new KeySetDateModel();
	}

	@Override
	protected void populateKeySetModel(KeySetModel<KeySetDateItem> model) {
		parent.getKeySetController().populateKeySetModel((KeySetDateModel) model);
	}

@Override
public void initialize() {
	super.initialize();

	// set up uses toggle selection when key is pressed
	keySetGrid.setToggleSelectionWithSpaceKeyPressedOnRow(true);

	// highlight selected rows
	keySetGrid.setHighlightFocusRow(true);
}


@Override
public void paint(Graphics g) {
	super.paint(g);
	
	// The flag limits the sizing to the first paint after the columns exist.
	if (!isDefaultSizeHeader && isInitialized()) {
		int numberColumns = getColumnNames().size();
		for (int i = 0; i < numberColumns; i++) {
			autoSizeColumnWidth(i);
		}
		isDefaultSizeHeader = true;
	}		
}	
}
