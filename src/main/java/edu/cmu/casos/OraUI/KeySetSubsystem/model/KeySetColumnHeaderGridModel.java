/*
 * One-row grid model for the column header row of a key set grid, where each column cell is an
 * ExcelDropdown.Data listing the sorted values of one property from the key set model.
 * setColumnNames must run before any column is read, because it builds one dropdown entry per
 * column name at the same index. getValueAt rebuilds a column's dropdown values only when the body
 * KeySetGridModel has flagged that column dirty, and it keeps the user's earlier selection across
 * the rebuild. getFilter turns a column's non-empty dropdown selection into a
 * ColumnHeaderGridFilter for that property.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.ColumnHeaderGridFilter;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridView;
import edu.cmu.casos.OraUI.MatrixEditor.ExcelDropdown;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.jeppers.grid.AbstractGridModel;

public class KeySetColumnHeaderGridModel<ItemType> extends AbstractGridModel {
  /**
   * An alphanumeric comparator orders embedded numbers by value, so "item2" sorts before "item10".
   */
  private static final AlphanumComparator ALPHANUM_COMPARATOR = new AlphanumComparator(false);
  private final KeySetModel<ItemType> keySetModel;
  private final KeySetGridModel<ItemType> keySetGridModel;
  private final List<IPropertyIdentity> columnNames = new ArrayList<IPropertyIdentity>();
  private final List<ExcelDropdown.Data> excelDropdownDataList = new ArrayList<ExcelDropdown.Data>();

  /**
   * Both models come from the view, so the view must already hold its grid model and key set
   * model.
   */
  public KeySetColumnHeaderGridModel(KeySetGridView<ItemType> keySetGridView) {
    keySetGridModel = keySetGridView.getKeySetGridModel();
    keySetModel = keySetGridView.getKeySetModel();
  }

  /**
   * Note: doesn't return a clone, do not modify.
   * @return column names list, do not modify.
   */
  public List<IPropertyIdentity> getColumnNames() {
    return columnNames;
  }

  /**
   * Rebuilds the dropdown data in step with the names so that column indexes match; any earlier
   * filter selections are discarded.
   */
  public void setColumnNames(List<IPropertyIdentity> newColumnNames) {
    columnNames.clear();
    columnNames.addAll(newColumnNames);
    excelDropdownDataList.clear();
    for (IPropertyIdentity propertyIdentity : newColumnNames) {
      excelDropdownDataList.add(new ExcelDropdown.Data(propertyIdentity));
    }
  }

  public void resetFilters() {
    for (ExcelDropdown.Data excelDropdownData : excelDropdownDataList) {
      excelDropdownData.clearFilter();
    }
  }

  /**
   * Returns null when nothing is filtered in the column, so callers must skip null entries.
   */
  public KeySetFilter<ItemType> getFilter(int column) {
    ExcelDropdown.Data excelDropdownData = excelDropdownDataList.get(column);
    if (excelDropdownData.isEmptyFilter()) {
      return null;
    } else {
      return new ColumnHeaderGridFilter<ItemType>(keySetModel, getColumnName(column), excelDropdownData);
    }
  }

  /**
   * The values are copied into a new list so that sorting does not touch the collection returned
   * by the model.
   */
  private List<String> getUniqueColumnValues(int column) {
    final IPropertyIdentity propertyIdentity = getColumnName(column);
    List<String> uniqueColumnValues = new ArrayList<String>();
    uniqueColumnValues.addAll(keySetModel.getPropertyValues(propertyIdentity));
    Collections.sort(uniqueColumnValues, ALPHANUM_COMPARATOR);
    return uniqueColumnValues;
  }

  private boolean mustComputeFilterValues(int currentColumn) {
    return keySetGridModel.isDirtyColumn(currentColumn);
  }

  public void initializeDropdownValues(int column) {
    if (mustComputeFilterValues(column)) {
      // The flag is cleared before the rebuild, so later reads skip the work until a cell edit
      // flags the column again.
      keySetGridModel.clearDirtyColumn(column);

      ExcelDropdown.Data excelDropdownData = excelDropdownDataList.get(column);
      // save previous selected items before clearing
      Set<String> lastSelectedItems = new HashSet<String>(excelDropdownData.getSelectedItems());
      boolean allSelected = excelDropdownData.isAllSelected();
      excelDropdownData.clear();
      excelDropdownData.setItems(getUniqueColumnValues(column));
      // restore previous selected items
      if (lastSelectedItems.isEmpty() || allSelected) {
        excelDropdownData.selectAll();
      } else {
        excelDropdownData.setSelectedItems(lastSelectedItems);
      }
    }
  }


  public IPropertyIdentity getColumnName(int column) {
    // Only the upper bound is checked here; a negative index makes List.get throw
    // IndexOutOfBoundsException instead.
    if (column >= columnNames.size()) {
      throw new IllegalArgumentException("Invalid column index = " + column);
    }
    return columnNames.get(column);
  }

  // AbstractGridModel interface
  public int getRowCount() {
    return 1;
  }

  public int getColumnCount() {
    return columnNames.size();
  }

  /**
   * Reading a cell may recompute that column's dropdown values, so rendering the header refreshes
   * stale columns.
   */
  public ExcelDropdown.Data getValueAt(int row, int column) {
    initializeDropdownValues(column);
    return excelDropdownDataList.get(column);
  }

  public ExcelDropdown.Data getValueAt(int column) {
    return getValueAt(0, column);
  }

  /**
   * Writes are ignored; the header's state lives in the ExcelDropdown.Data objects that getValueAt
   * returns.
   */
  public void setValueAt(Object sourceValue, int row, int column) {
  }

  public boolean isCellEditable(int row, int column) {
    return true;
  }
}
