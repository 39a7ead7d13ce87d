/*
 * Supplies the row header of the key set grid, showing for each row whether the visible item at
 * that same index is selected. The row count follows the model's visible item count, so the rows
 * line up with KeySetGridModel. Replacing the model fires a grid change so that the header
 * redraws.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import net.sf.jeppers.grid.JGridHeader;
import net.sf.jeppers.grid.RulerModel;

public class KeySetRowHeaderGridModel extends JGridHeader.RowHeaderGridModel {
	private KeySetModel<?> keySetModel;
	
	public KeySetRowHeaderGridModel(KeySetModel<?> model, RulerModel rulerModel) {
		super(rulerModel);
		this.keySetModel = model;
	}
	
	public void setKeySetModel(KeySetModel<?> model) {
		this.keySetModel = model;
        
        super.fireGridModelChanged();
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
	    // Every column of a row gives the same Boolean, since columnIndex is not used.
	    return new Boolean(keySetModel.isVisibleRowSelected(rowIndex));
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	@Override
	public int getRowCount() {
	    return keySetModel.getVisibleItemCount();
	}
}
