/*
 * Backs the two-row column header of the key set grid: row 0 shows each column's property identity
 * and row 1 holds a dropdown filter list per column. Dropdowns start as one shared placeholder and
 * are built on demand from the key set model's property values, then rebuilt when the main grid
 * model marks that column dirty. The index selected in a column's dropdown becomes a KeySetFilter
 * through getFilter. setColumnNames must run before any per-column call, because columnNames
 * starts null and filterValues starts empty.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.BlankGridFilter;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.ExactGridFilter;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter;
import edu.cmu.casos.OraUI.MatrixEditor.DropdownCellRenderer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.jeppers.grid.AbstractGridModel;

public class KeySetColumnHeaderGridModel extends AbstractGridModel {
	/**
	 * Orders dropdown values by the text and number runs they contain, so "b2" comes before "b10".
	 */
	private static final AlphanumComparator ALPHANUM_COMPARATOR = new AlphanumComparator(false); 
	private final int FILTER_ROW = 1;
	
	private static final String SET_FILTER = "<set filter>";
	private static final String BLANK_FILTER = "[blank]";
	
	private final KeySetModel<?> keySetModel;
	private final KeySetGridModel<?> keySetGridModel;
	
	private List<IPropertyIdentity> columnNames;
	private List<DropdownCellRenderer.DropdownSelectionList> filterValues = new ArrayList<DropdownCellRenderer.DropdownSelectionList>();
	
	// this is a place holder for the dropdown list, the actual list is computed lazily
	final private DropdownCellRenderer.DropdownSelectionList emptyDropdownSelectionList;
	
	public KeySetColumnHeaderGridModel(KeySetGridModel<?> keySetGridModel, KeySetModel<?> keySetModel) {
		this.keySetGridModel = keySetGridModel; 
		this.keySetModel = keySetModel;
		
		emptyDropdownSelectionList = new DropdownCellRenderer.DropdownSelectionList();
		emptyDropdownSelectionList.add(SET_FILTER);
	}
	
	
	public List<IPropertyIdentity> getColumnNames() {
		
		return columnNames;
	}
	
	
	/**
	 * Each column gets the same placeholder instance, so filterValues.get(i) never returns null
	 * for a valid column.
	 */
	public void setColumnNames(List<IPropertyIdentity> columnNames) {
		
		this.columnNames = columnNames;
		
		// clear all previous filters 
		filterValues.clear();
		
		// add dummy filters for all columns to avoid future null checks
		for (int i = 0; i < columnNames.size(); i++) {
			filterValues.add(emptyDropdownSelectionList);
		}
	}
	
	
	/**
	 * Selects index 0 in every column, which is the "<set filter>" entry, so getFilter then
	 * returns null for each column.
	 */
	public void resetFilters() {
		int size = filterValues.size();
		
		for (int i=0; i<size; i++) {
			setValueAt(new Integer(0), FILTER_ROW, i);
		}
	}
	
	
	// returns the value of the currently selected index
	public String getFilterValue(int columnIndex) {
		int currentSelectionIndex = filterValues.get(columnIndex).getCurrentSelectionIndex();

		return filterValues.get(columnIndex).get(currentSelectionIndex);
	}
	
	
	/**
	 * Returns null when the column has no filter chosen, meaning the column does not restrict
	 * rows. "[blank]" maps to a BlankGridFilter and any other entry to an ExactGridFilter on that
	 * exact value.
	 */
	public KeySetFilter getFilter(int columnIndex) {
		String filterValue = getFilterValue(columnIndex);
		IPropertyIdentity columnName = getColumnName(columnIndex);
		
		if ((filterValue != null) && (filterValue.equals(SET_FILTER) == false)) {
			if (filterValue == BLANK_FILTER) {
				return new BlankGridFilter(columnName);
			} else {
				return new ExactGridFilter(getColumnName(columnIndex), filterValue);
			}
		}

		return null;
	}
	
	
	/**
	 * Values come from KeySetModel.getPropertyValues, which drops null and empty strings and keeps
	 * each distinct value once. For {"b10", "a", "b2"} this returns ["a", "b2", "b10"].
	 */
	private List<String> getUniqueColumnValues(int columnIndex) {
		IPropertyIdentity columnName = getColumnName(columnIndex);
	
		List<String> values = new ArrayList<String>();
		
		values.addAll(keySetModel.getPropertyValues(columnName));
		
		Collections.sort(values, ALPHANUM_COMPARATOR);
		
		return values;
	}
	
	
	/**
	 * True when the column still holds the placeholder or the main grid has edited a value in that
	 * column since its flags were last set.
	 */
	public boolean mustComputeFilterValues(int columnIndex) {
		return ((filterValues.get(columnIndex) == emptyDropdownSelectionList) || (keySetGridModel.isDirtyColumn(columnIndex)));
	}
	
	
	// dont compute the values unless they are requested
	public List<String> computeColumnFilterValues(int columnIndex) {
		// This may be the shared placeholder itself; it is not modified, a fresh list is built
		// below instead.
		List<String> filterValuesList = filterValues.get(columnIndex);
		
		// if nothing was loaded before
		if (mustComputeFilterValues(columnIndex)) {
			// start from a fresh, empty list
			filterValuesList = new ArrayList<String>();
			
			// The head entry is the "no filter" choice that index 0 and resetFilters rely on. With
			// the values above the list becomes ["<set filter>", "a", "b2", "b10", "[blank]"].
			filterValuesList.add(SET_FILTER);		
			
			// retrieve list of values
			filterValuesList.addAll(getUniqueColumnValues(columnIndex));
			
			filterValuesList.add(BLANK_FILTER);
			
			// have to replace the filter values
			DropdownCellRenderer.DropdownSelectionList newFilterList = new DropdownCellRenderer.DropdownSelectionList();
			newFilterList.addAll(filterValuesList);
			// A new selection list replaces the old one, so the shared placeholder and other
			// columns' lists stay unchanged.
			filterValues.set(columnIndex, newFilterList);
		}
		
		return filterValuesList;
	}
	
	
	public void setColumnFilterValues(List<String> values, int columnIndex) {
	}
	
	
	public IPropertyIdentity getColumnName(int columnIndex) {
		// Indexes at or past the column count fail here with a clear message; negative indexes
		// fail in List.get.
		if (columnIndex >= columnNames.size()) {
			throw new IllegalArgumentException("Invalid column index = " + columnIndex);
		}
		
		return columnNames.get(columnIndex);
	}

	
	@Override
	public Object getValueAt(int row, int column) {
		if (row == FILTER_ROW) {
			return filterValues.get(column);
		} else {
			return getColumnName(column);
		}
	}
	
	
	@Override
	public boolean isCellEditable(int row, int column) {
		// Only the filter row is editable; the property-name row is read-only.
		return (row == 0 ? false : true);
	}
	
	
	@Override
	public void setValueAt(Object aValue, int row, int column) {
		if (row == FILTER_ROW) {
			DropdownCellRenderer.DropdownSelectionList filters = filterValues.get(column);
			
			if (filters != null) {
				// The value must be a Number holding the dropdown index, as resetFilters passes;
				// other types throw ClassCastException.
				int index = ((Number)aValue).intValue();
				filters.setCurrentSelectionIndex(index);
			}
		}
	}
	
	
	@Override
	public int getRowCount() {
		return 2;
	}
	
	
	@Override
	public int getColumnCount() {
		return columnNames.size();
	}
}
