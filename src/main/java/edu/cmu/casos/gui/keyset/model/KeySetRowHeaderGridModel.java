package edu.cmu.casos.gui.keyset.model;

import net.sf.jeppers.grid.JGridHeader;
import net.sf.jeppers.grid.RulerModel;

/**
 * Displays currently selected states for loaded network rows.
 */
public class KeySetRowHeaderGridModel  extends JGridHeader.RowHeaderGridModel{
	private KeySetModel<?> keySetModel;

	/**
	 * Init grid header.
	 * @param keyGridModel to associate
	 */
	public KeySetRowHeaderGridModel(KeySetModel<?> keyGridModel, RulerModel rulerModel) {
		super(rulerModel);
		// Row indexes passed to this model refer to the visible items of the key set model, not to
		// all loaded items.
		this.keySetModel    = keyGridModel;
	}
	
	public void setKeySetModel(KeySetModel<?> model){
		this.keySetModel = model;		
		// This notifies the header so it repaints against the new model's visible rows.
		super.fireGridModelChanged();
	}

	/**
	 * Displays selection checkbox and row label if needed.
	 *
	 * @return true for an entry that is checked
	 */
	public Object getValueAt(int row, int column) {
		// mirrors table selection model
		return new Boolean(keySetModel.isVisibleRowSelected(row));
	}

	/**
	 * The check box only shows selection. Selection changes must go through KeySetModel.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}

	/**
	 * Number of visible rows, just like real model.
	 *
	 * @return number of rows
	 */
	public int getRowCount() {
		// This matches the main grid's row count so header rows line up with the visible items.
		return keySetModel.getVisibleItemCount();
	}

} // end KeySetRowHeaderGridModel
