/*
 * Shows a DropdownData's items as a searchable two-column table of value and show checkbox, plus
 * one trailing "(blank)" row. Item checks are kept in a BitSet indexed by item position, and the
 * blank row's check in a separate boolean. The anonymous table model reads and writes those same
 * fields, so the table and the getters share one state. initialize creates the items, the bit set
 * and the sorter, so the other methods depend on it having run. Typing in the search bar replaces
 * the sorter's row filter with a case-insensitive regex on the value column.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.keyset.filter.WildcardGridFilter;
import edu.cmu.casos.gui.keyset.view.SearchBar;
import edu.cmu.casos.gui.util.TableUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A table that displays all selectable items as a separate row for easy searching.
 */
@SuppressWarnings("serial")
public class CategoricalSelectionTable extends JPanel {

    /**
     * Column ordinals double as model column indices, so the order of the constants is the column
     * order.
     */
    public enum Column {
        VALUE("Value", String.class),
        SELECT("Show", Boolean.class),;

        final Class<?> clazz;

        final String label;

        Column(String label, Class<?> clazz) {
            this.label = label;
            this.clazz = clazz;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private SearchBar searchBar;

    private JTable table = new JTable();

    private TableRowSorter<TableModel> sorter;

    private List<String> items;

    private BitSet itemSelectionState;

    /**
     * The row filter matches against this raw string, markup included.
     */
    private final String blankItem = "<html><b>(blank)";

    /**
     * The blank row's check lives here, not in the bit set, because the blank row has no item
     * index.
     */
    private boolean blankSelectedState = true;

    public CategoricalSelectionTable() {
        super(new BorderLayout(3, 3));

        searchBar = SearchBar.createWithIcon();
        // createWithIcon leaves typing detection off, so it is enabled here to filter as the user
        // types.
        searchBar.setDetectSearchTextTyping();
        searchBar.addEventListener(new SearchBar.EventListener() {
            public void searchChanged() {
                updateSearchFilter();
            }
        });
        add(searchBar, BorderLayout.NORTH);

        TableUtils.setDefaultSettings(table);

        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * Initialize the category selection based on some attribute data.
     * 
     * @param data
     */
    public void initialize(DropdownData data) {
        searchBar.clearSearchText();

        items = data.getItems();

        // Configure the selection state for the model.
        itemSelectionState = new BitSet(items.size());
        if (data.isAllSelected()) {
            // flip covers size(), which BitSet rounds up to a multiple of 64, so 3 items set bits
            // 0 through 63; only indices below items.size() are ever read.
            itemSelectionState.flip(0, itemSelectionState.size());
            blankSelectedState = true;
        } else {
            blankSelectedState = data.isBlankItemSelected();
            int i = 0;
            for (String item : items) {
                if (data.getSelectedItems().contains(item)) {
                    itemSelectionState.set(i);
                }
                i++;
            }
        }
        createModel();
    }

    /**
     * Check if all items are selected.
     * 
     * @return true if all items are selected.
     */
    public boolean isAllSelected() {
        // nextClearBit gives the first unchecked index; with 3 items and bits 0 to 2 set it
        // returns 3, which is at least 3, so the result is true if the blank row is also checked.
        return itemSelectionState.nextClearBit(0) >= items.size() && isBlankSelected();
    }

    /**
     * Return the list of selected items.
     * 
     * @return selected items.
     */
    public List<String> getSelectedItems() {
        // Returns the items list itself, not a copy; the blank row never appears in the result.
        if (isAllSelected()) return items;

        List<String> selectedItems = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            if (itemSelectionState.get(i)) {
                selectedItems.add(items.get(i));
            }
        }
        return selectedItems;
    }

    /**
     * Select all the items.
     * 
     * @param selected
     */
    public void selectAll(boolean selected) {
        // The model fires no change event, so revalidate and repaint are what redraw the
        // checkboxes.
        itemSelectionState.set(0, itemSelectionState.size(), selected);
        blankSelectedState = selected;
        revalidate();
        repaint();
    }

    /**
     * Toggle only the visible items based on the filtering from the table.
     */
    public void toggleVisible() {

        TableModel model = table.getModel();
        // Only rows that pass the current filter are visited, each converted to its model index;
        // each is inverted on its own, so checked and unchecked rows swap.
        for (int i = 0; i < table.getRowCount(); i++) {
            int row = table.convertRowIndexToModel(i);
            int col = Column.SELECT.ordinal();
            model.setValueAt(!(Boolean) model.getValueAt(row, col), row, col);
        }
        revalidate();
        repaint();
    }

    /**
     * Check if the blank item is selected.
     * 
     * @return true if the blank item is selected.
     */
    public boolean isBlankSelected() {
        return blankSelectedState;
    }

    /**
     * Filter the table based on the search string and options.
     */
    protected void updateSearchFilter() {
        // CONTAINS and OR are fixed here because this search bar shows no connector or operation
        // selector.
        String filterText = WildcardGridFilter.createRegexString(
                searchBar.getSearchText(),
                FilterFactory.MatchOperation.CONTAINS,
                FilterFactory.Connector.OR);

        // The "(?i)" prefix makes the match case-insensitive, and the filter looks only at the
        // value column.
        sorter.setRowFilter(RowFilter.regexFilter("(?i)" + filterText, Column.VALUE.ordinal()));
    }

    private void createModel() {
        TableModel model = new AbstractTableModel() {

            @Override
            public int getRowCount() {
                // The extra row, at index items.size(), is the blank row.
                return items.size() + 1;
            }

            @Override
            public int getColumnCount() {
                return Column.values().length;
            }

            @Override
            public String getColumnName(int column) {
                return Column.values()[column].toString();
            }

            @Override
            public Class<?> getColumnClass(int column) {
                return Column.values()[column].clazz;
            }

            @Override
            public Object getValueAt(int row, int column) {
                if (row == items.size()) {
                    if (column == Column.SELECT.ordinal()) return blankSelectedState;
                    else if (column == Column.VALUE.ordinal()) return blankItem;
                } else {
                    if (column == Column.SELECT.ordinal()) return itemSelectionState.get(row);
                    else if (column == Column.VALUE.ordinal()) return items.get(row);
                }
                // Reached only for a column index outside the two defined columns.
                return null;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Only the checkbox column is editable, so setValueAt receives a Boolean from the
                // table.
                return columnIndex == Column.SELECT.ordinal();
            }

            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                boolean value = (Boolean) aValue;
                // The last row maps to the blank flag, and every other row maps to its bit.
                if (rowIndex == items.size()) blankSelectedState = value;
                else itemSelectionState.set(rowIndex, value);
            }

        };
        table.setModel(model);

        // A new sorter is made on each initialize, so the previous row filter is dropped along
        // with it.
        sorter = new TableRowSorter<TableModel>(model);
        table.setRowSorter(sorter);
    }

}
