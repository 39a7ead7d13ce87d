package edu.cmu.casos.OraUI.KeySetSubsystem.components.dateselector;

import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridTabbedView;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridView;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Grid tab listing dates. Its model mirrors the parent view's settings and items.
 */
public class KeySetDateViewTab extends KeySetGridView<KeySetDateModel, KeySetDateController>{

	/**
	 * Is the column size set
	 * We need this workaround because the setDefaultColumnSizes method needs to be called
	 * after the columns have been created.
	 */
	protected boolean isDefaultSizeHeader = false;
	
	public KeySetDateViewTab(KeySetGridTabbedView<KeySetDateModel, KeySetDateController> parent) {
		super(parent);
	}
	

	public static KeySetDateViewTab createBasicTab(KeySetDateView parent, List<Date> items) {
		KeySetDateViewTab view = new KeySetDateViewTab(parent);
		KeySetDateController controller = new KeySetDateController(items);
	    view.setController(controller);
        controller.setKeySetGridView(view);
        
        return view;
	}
	
	
	@Override
	public List<IPropertyIdentity> getColumnNames() {
		return new ArrayList<IPropertyIdentity>(this.keySetModel.getPropertyNames()); 
	}


	@Override
	public void populateKeySetModel() {
		
		keySetModel.removeAll();
		// Selection settings are copied from the parent before items are added, so they apply to
		// every item.
		keySetModel.setSingleSelectionMode(parent.getKeySetModel().isSingleSelectionMode());
		
		// set the default selection mode
		keySetModel.setDefaultSelectionState(parent.getKeySetModel().getDefaultSelectionState());
		
		// register to track changes in selections
		keySetModel.addKeySetSelectionListener(this.parent);   

		for (KeySetDateItem item : this.parent.getKeySetModel().getKeySetItems()) {
			// The parent's item objects are added directly.
			this.keySetModel.addItem(item);
		}
		
		// make all dates visible
		keySetModel.setAllItemsVisible(true);
	}


@Override
protected void createControls() {
	super.createControls();

	// set up uses toggle selection when key is pressed
	keySetGrid.setToggleSelectionWithSpaceKeyPressedOnRow(true);

	// highlight selected rows
	keySetGrid.setHighlightSelectedRow(true);
}

protected void onSelectedRowChanged(int row) {
    // TODO implement if desired;    
}


@Override
public void paint(Graphics g) {
	super.paint(g);
	
	// The flag limits the sizing to the first paint.
	if (!isDefaultSizeHeader) {
		int numberColumns = getColumnNames().size();
		setDefaultColumnSizes(numberColumns);
		isDefaultSizeHeader = true;
	}		
}	
}
