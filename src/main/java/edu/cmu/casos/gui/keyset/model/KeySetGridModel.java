/*
 * Presents a KeySetModel as a grid in which each row is a visible item and each column is a
 * property identity supplied by the header model. Cell reads return the item's property values,
 * and cell writes store the new value in the model. A write that changes a value also flags its
 * column as dirty, so the header's filter dropdown knows to rebuild its value list. setHeaderModel
 * must run before any cell is read or written, because it provides the column identities and
 * allocates the dirty flags.
 */
package edu.cmu.casos.gui.keyset.model;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Arrays;
import java.util.EventListener;
import java.util.List;

import net.sf.jeppers.grid.AbstractGridModel;

public class KeySetGridModel<ItemType> extends AbstractGridModel {
    private final KeySetModel<ItemType> keySetModel;
    private final IGridModelEditableListener editableListener;
    private KeySetColumnHeaderGridModel<ItemType> headerGridModel;
    private Boolean[] dirtyColumn;

    public interface IGridModelEditableListener extends EventListener {
        public boolean isCellEditable(int rowIndex, int columnIndex);
    }

    /**
     * The default listener lets every cell be edited.
     */
    public KeySetGridModel(KeySetModel<ItemType> keySetModel) {
        this(keySetModel, new IGridModelEditableListener() {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return true;
            }
        });
    }

    public KeySetGridModel(KeySetModel<ItemType> keySetModel, IGridModelEditableListener editableListener) {
        this.keySetModel = keySetModel;
        this.editableListener = editableListener;
    }

    public void setHeaderModel(KeySetColumnHeaderGridModel<ItemType> headerGridModel) {
        this.headerGridModel = headerGridModel;
        // This sizes the dirty flags to the header's column count at this moment, with every flag
        // true, so each column's dropdown is built on first use.
        this.setColumnNames(this.headerGridModel.getColumnNames());
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Row numbers count visible items only, so row 0 is the first visible item, not the
        // model's first item.
        ItemType item = keySetModel.getVisibleElementAt(row);
        IPropertyIdentity identity = getColumnIdentity(column);
        return keySetModel.getPropertyValues(item, identity);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return editableListener.isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        IPropertyIdentity identity = headerGridModel.getColumnIdentity(column);
        ItemType element = keySetModel.getVisibleElementAt(row);

        String oldValue = keySetModel.getPropertyValue(element, identity);
        // The stored string is compared with value.toString(), so an old "5" and a new Integer 5
        // count as no change; if either side is null, the value is always written.
        if (oldValue != null && value != null && oldValue.equals(value.toString())) {
            // There is no change
        } else {
            // The dirty flag is consumed and cleared by the header model when it refreshes that
            // column's dropdown values.
            keySetModel.setPropertyValue(element, identity, value);

            // Since only one columns change at the time, we mark this column as dirty.
            dirtyColumn[column] = true;
        }
    }

    @Override
    public int getRowCount() {
        return keySetModel.getVisibleItemCount();
    }

    @Override
    public int getColumnCount() {
        if (headerGridModel == null) {
            // getColumnCount can be asked before the call to setHeaderModel
            return 0;
        }
        return headerGridModel.getColumnCount();
    }

    public KeySetModel<ItemType> getKeySetModel() {
        return keySetModel;
    }

    public IPropertyIdentity getColumnIdentity(int column) {
        return headerGridModel.getColumnIdentity(column);
    }

    public void setColumnNames(List<IPropertyIdentity> identityList) {

        // Any earlier flags are discarded, and every column starts as dirty.
        this.dirtyColumn = new Boolean[identityList.size()];

        Arrays.fill(this.dirtyColumn, true);
    }


    /**
     * Check if a column has changed and needs to be updated in the Filtering dropdown
     */
    public boolean isDirtyColumn(int column) {
        // Unlike the setter and the clearer below, this has no range check, so an index outside
        // the array throws ArrayIndexOutOfBoundsException.
        return this.dirtyColumn[column];
    }

    public void setDirtyColumn(int column) {
        // Indexes outside the array are ignored without any error.
        if (column >= 0 && column < this.dirtyColumn.length) {
            this.dirtyColumn[column] = true;
        }
    }

    public void clearDirtyColumn(int column) {
        if (column >= 0 && column < this.dirtyColumn.length) {
            this.dirtyColumn[column] = false;
        }
    }
}
