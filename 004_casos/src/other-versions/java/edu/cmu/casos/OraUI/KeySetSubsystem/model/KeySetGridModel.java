/*
 * Exposes the key set model's visible items as grid rows and the header model's property
 * identities as columns, with each cell holding an item's value for that property. Cell edits
 * write back to the item only when the value really changes, and they flag the column dirty.
 * KeySetColumnHeaderGridModel reads that flag to know when its filter dropdown must be rebuilt.
 * setHeaderModel must be called before cells are read or written; until then the column count is
 * 0.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Arrays;
import java.util.List;

import net.sf.jeppers.grid.AbstractGridModel;

/**
 *
 * @param <KeySetModelType> Type of the key set model shown by the grid
 */

public class KeySetGridModel<KeySetModelType extends KeySetModel<?>> extends AbstractGridModel { 
    private KeySetModel<?> keySetModel;
    private KeySetColumnHeaderGridModel headerGridModel;
	private Boolean[] dirtyColumn;

    public KeySetGridModel(KeySetModelType model) {
        this.keySetModel = model;
    }

    public void setHeaderModel (KeySetColumnHeaderGridModel model) {
        this.headerGridModel = model;

        // The header's column names must already be set, since they size the dirty-flag array.
        setColumnNames(this.headerGridModel.getColumnNames());
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Row indexes count visible items only, so row 0 is the first item the current filter lets
        // through.
        return getValueByColumn(columnIndex, keySetModel.getVisibleElementAt(rowIndex));
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        IPropertyIdentity propId = headerGridModel.getColumnName(columnIndex);
        KeySetItem<?> keySetItem = keySetModel.getVisibleElementAt(rowIndex);

        // The comparison ignores case, so changing "Boston" to "boston" writes nothing and leaves
        // the column clean; a null current value always takes the new one.
        if (keySetItem.getPropertyValue(propId) == null
                || keySetItem.getPropertyValue(propId).equalsIgnoreCase(aValue.toString()) == false) {
        	keySetItem.setPropertyValue(propId, aValue);
        	// Marks the column so that its next filter dropdown lists the new value.
        	dirtyColumn[columnIndex] = true;
        }
    }

    @Override
    public int getRowCount() {
        return keySetModel.getVisibleItemCount();
    }

    @Override
    public int getColumnCount() {
        if (headerGridModel == null) {
            return 0;
        } else {
            return headerGridModel.getColumnCount();
        }
    }
    
    public KeySetModel<?> getKeySetModel() {
    		return keySetModel;    		
    }

	public KeySetColumnHeaderGridModel getHeaderGridModel () {
		return headerGridModel;
		
	}
	
	public void setColumnNames(List<IPropertyIdentity> columnNames) {
		// Only the count of names is used; every column starts clean.
		dirtyColumn = new Boolean[columnNames.size()];
		Arrays.fill(dirtyColumn, false);
	}

	public boolean isDirtyColumn(int columnIndex) {
		return dirtyColumn[columnIndex];
	}
	
	public void clearDirtyColumn(int columnIndex) {
		dirtyColumn[columnIndex] = false;
	}


    private Object getValueByColumn(int columnIndex, KeySetItem<?> keyItem) {
      IPropertyIdentity propId = headerGridModel.getColumnName(columnIndex);
      Object value = keyItem.getPropertyValue(propId);
      
      return value;
        
    }
}
