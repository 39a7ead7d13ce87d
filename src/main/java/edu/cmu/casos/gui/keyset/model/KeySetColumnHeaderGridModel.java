package edu.cmu.casos.gui.keyset.model;

import edu.cmu.casos.gui.keyset.filter.ColumnHeaderGridFilter;
import edu.cmu.casos.gui.keyset.filter.KeySetFilter;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.gui.keyset.view.dropdown.DropdownData;
import edu.cmu.casos.metamatrix.AlphanumStringComparator;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.sf.jeppers.grid.AbstractGridModel;

/**
 * Single-row header grid: each cell holds the dropdown filter state for its column.
 */
public class KeySetColumnHeaderGridModel<ItemType> extends AbstractGridModel {
    /**
     * The alphanumeric comparator sorts by number within text, such as "a2" before "a10".
     */
    private static final AlphanumStringComparator ALPHANUM_COMPARATOR = new AlphanumStringComparator();
    private final KeySetModel<ItemType> keySetModel;
    private final KeySetGridModel<ItemType> keySetGridModel;

    /**
     * The columns in the grid view. This is always single row.
     */
    private final List<IPropertyIdentity> columnNames = new ArrayList<IPropertyIdentity>();

    /**
     * Kept index-aligned with columnNames; setColumnNames rebuilds both together.
     */
    private final List<DropdownData> excelDropdownDataList = new ArrayList<DropdownData>();

    public KeySetColumnHeaderGridModel(KeySetGridView<ItemType> keySetGridView) {
        this.keySetGridModel = keySetGridView.getKeySetGridModel();
        this.keySetModel = keySetGridView.getKeySetModel();
    }

    public List<IPropertyIdentity> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<IPropertyIdentity> columnNames) {
        columnNames = new ArrayList<IPropertyIdentity>(columnNames);
        this.columnNames.clear();
        // Copies the list, so later changes to the caller's list do not affect this model.
        this.columnNames.addAll(columnNames);

        this.excelDropdownDataList.clear();
        for (IPropertyIdentity identity : columnNames) {
            // Rebuilding the list drops any earlier filter state.
            this.excelDropdownDataList.add(new DropdownData(identity));
        }
    }

    public void resetFilters() {
        for (DropdownData dropdownData : excelDropdownDataList) {
            dropdownData.clearFilter();
        }
    }

    /**
     * Get a filter object based on the filter string entered in the search textfield of the dropdown and the values
     * that are checked for the column.
     *
     * @return the filter, or null if the column has no filter
     */
    public KeySetFilter<ItemType> getFilter(int column) {
        DropdownData dropdownData = excelDropdownDataList.get(column);
        // A null result means this column adds no restriction.
        if (dropdownData.isEmptyFilter()) {
            return null;
        }

        return new ColumnHeaderGridFilter<ItemType>(keySetModel, getColumnIdentity(column), dropdownData);
    }

    /**
     * Return the sorted unique values of the given column.
     */
    private List<String> getUniqueColumnValues(int column) {
        // Unique values are sorted in parallel for large columns.
        String[] array = this.keySetModel.getPropertyValues(getColumnIdentity(column)).toArray(new String[0]);
        Arrays.parallelSort(array, ALPHANUM_COMPARATOR);
        return Arrays.asList(array);
    }

    /**
     * Refresh the checked values displayed in the dropdown if any item in the column is a new item or was changed.
     */
    public void initializeDropdownValues(int column) {
        DropdownData dropdownData = this.excelDropdownDataList.get(column);

        // Only when one value is changed in the grid, we update the dropdown
        if (keySetGridModel.isDirtyColumn(column)) {
            keySetGridModel.clearDirtyColumn(column);

            // The previous selection is saved before clear() wipes it.
            Set<String> previouslySelectedItems = new THashSet<>(dropdownData.getSelectedItems());
            boolean wasAllSelected = dropdownData.isAllSelected();
            boolean wasBlankSelected = dropdownData.isBlankItemSelected();

            // First clear the values and set the values to the unique values
            dropdownData.clear();
            dropdownData.setItems(getUniqueColumnValues(column));

            // Select what was selected before
            if (previouslySelectedItems.isEmpty() || wasAllSelected) {
                dropdownData.selectAll();
            } else {
                dropdownData.setSelectedItems(previouslySelectedItems);
                dropdownData.setBlankItemSelected(wasBlankSelected);
            }
        }
        dropdownData.setItemHistogram(keySetModel.getPropertyValueHistogram(getColumnIdentity(column), true));
        dropdownData.setItemStatistics(keySetModel.getPropertyValueStatistics(getColumnIdentity(column), true));
    }

    public IPropertyIdentity getColumnIdentity(int column) {
        // A negative index is not checked here; List.get throws for it.
        if (column >= columnNames.size()) {
            throw new IllegalArgumentException("Invalid column index = " + column);
        }
        return columnNames.get(column);
    }

    @Override
    public DropdownData getValueAt(int row, int column) {
        // Only row 0 is available, regardless the rows in the grid. This grid is always one row.
        return excelDropdownDataList.get(column);
    }

    public DropdownData getValueAt(int column) {
        // Only row 0 is available, regardless the rows in the grid. This grid is always one row.
        return getValueAt(0, column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Cells report editable so the dropdown editor can open; setValueAt ignores edits.
        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // NA
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount() {
        return this.columnNames.size();
    }
}
