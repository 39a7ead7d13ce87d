/*
 * Grid model for the body of a key set grid: rows are the items currently visible in the
 * KeySetModel, and columns are the property identities held by the header model. Cell reads and
 * writes go through the key set model's property values, and whether a cell can be edited is left
 * to the listener given to the constructor. It also keeps a dirty flag per column, which the
 * header model checks to decide when to rebuild that column's dropdown values. setHeaderModel must
 * be called before any cell access, because it sets the header and sizes the flag array.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Arrays;
import java.util.EventListener;
import java.util.List;

import net.sf.jeppers.grid.AbstractGridModel;

public class KeySetGridModel<ItemType> extends AbstractGridModel {
  private final KeySetModel<ItemType> keySetModel;
  private final IGridModelEditableListener editableListener;
  private KeySetColumnHeaderGridModel<ItemType> headerGridModel;
  /**
   * One flag per column; true means the header must recompute that column's dropdown values. It
   * stays null until setColumnNames runs.
   */
  private Boolean[] dirtyColumn;

  public interface IGridModelEditableListener extends EventListener {
    public boolean isCellEditable(int row, int column);
  }

  public KeySetGridModel(KeySetModel<ItemType> keySetModel, IGridModelEditableListener editableListener) {
    this.keySetModel = keySetModel;
    this.editableListener = editableListener;
  }

  public void setHeaderModel(KeySetColumnHeaderGridModel<ItemType> headerGridModel) {
    this.headerGridModel = headerGridModel;
    // The flag array is sized from the header's names at this moment, so the header's
    // setColumnNames must run first.
    setColumnNames(headerGridModel.getColumnNames());
  }

  // AbstractGridModel interface
  public Object getValueAt(int row, int column) {
    // The row is an index into the visible items only, not into all items.
    return getValueByColumn(column, keySetModel.getVisibleElementAt(row));
  }


  public boolean isCellEditable(int row, int column) {
    return editableListener.isCellEditable(row, column);
  }

  public void setValueAt(Object sourceValue, int row, int column) {
    final IPropertyIdentity keySetColumnName = headerGridModel.getColumnName(column);
    final ItemType item = keySetModel.getVisibleElementAt(row);
    
    // compare this to check to make sure updating actually needs to happen or if updating would be redundant
   	String previousValue = keySetModel.getPropertyValue(item, keySetColumnName);
   	// Case-insensitive check: writing "abc" over "ABC" is skipped, so the stored text keeps its
   	// old case and the column is not flagged dirty.
   	if (previousValue != null && previousValue.equalsIgnoreCase(sourceValue.toString())) {
   		return;
   	}
    keySetModel.setPropertyValue(item, keySetColumnName, sourceValue);
    // Flags the column so that the header's next getValueAt rebuilds that column's filter values
    // to include the new value.
    dirtyColumn[column] = true;
  }

  public int getRowCount() {
    return keySetModel.getVisibleItemCount();
  }

  public int getColumnCount() {
    // Reports zero columns until a header model is set.
    return (headerGridModel == null) ? 0 : headerGridModel.getColumnCount();
  }

  public KeySetModel<ItemType> getKeySetModel() {
    return keySetModel;
  }

  public KeySetColumnHeaderGridModel<ItemType> getHeaderGridModel() {
    return headerGridModel;
  }

  public void setColumnNames(List<IPropertyIdentity> columnNames)  {
    // A new array with every flag true makes each column compute its dropdown values on first use.
    dirtyColumn = new Boolean[columnNames.size()];
    Arrays.fill(dirtyColumn, true);
  }

  public boolean isDirtyColumn(int column) {
    return dirtyColumn[column];
  }

  public void setDirtyColumn(int column) {
    dirtyColumn[column] = true;
  }

  public void clearDirtyColumn(int column) {
    dirtyColumn[column] = false;
  }


  private Object getValueByColumn(int column, ItemType item) {
    IPropertyIdentity keySetColumnName = headerGridModel.getColumnName(column);
    return keySetModel.getPropertyValue(item, keySetColumnName);
  }

}
