/*
 * Table model with one filter row per network. Each row has a Filter? flag, a criteria, a
 * threshold value and a read-only summary of the network's link-value statistics. Rows start
 * unchecked with GREATER_THAN and value 1, and while a row is unchecked only its checkbox can be
 * edited. Choosing a criteria resets the value to the mean plus or minus one standard deviation.
 * Each edit fires an update so the table repaints the row or cell.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.dataimport.filter.EdgeWeightFilterFactory;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class GraphFilterTableModel extends AbstractTableModel {
    /**
     * Rows follow the iteration order of the constructor's collection; getItemList returns this
     * list itself, so callers see later edits.
     */
    private final List<Item> itemList = new ArrayList<Item>();

    public GraphFilterTableModel(final Collection<IncrementalGraphStatistics> graphs) {
        itemList.clear();
        for (IncrementalGraphStatistics graphStats : graphs) {
            itemList.add(new Item(graphStats));
        }
    }

    public List<Item> getItemList() {
        return itemList;
    }

    @Override
    public String getColumnName(int column) {
        return Columns.values()[column].toString();
    }

    /**
     * Column order is the declaration order, since every column index is compared against an
     * ordinal; reordering constants reorders the table.
     */
    enum Columns {
        CHECKBOX("Filter?", true),
        NAME("Network", false),
        CRITERIA("Filter criteria", true),
        CRITERIA_VALUE("Filter value", true),
        STATS("Link statistics", false);

        String label;
        /**
         * Honoured only on checked rows; the CHECKBOX column is editable either way.
         */
        boolean editable;

        Columns(String label, boolean editable) {
            this.label = label;
            this.editable = editable;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    @Override
    public int getRowCount() {
        return itemList.size();
    }

    @Override
    public int getColumnCount() {
        return Columns.values().length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Item item = itemList.get(rowIndex);
        if (Columns.CHECKBOX.ordinal() == columnIndex) {
            return item.selected;
        }
        else if (Columns.NAME.ordinal() == columnIndex) {
            return item.stats.getId();
        }
        else if (Columns.CRITERIA.ordinal() == columnIndex) {
            return item.criteria;
        }
        else if (Columns.CRITERIA_VALUE.ordinal() == columnIndex) {
            return item.criteriaValue;
        }
        else if (Columns.STATS.ordinal() == columnIndex) {
            return getStatisticsText(item.stats.getEdgeValueStatistics().getAll());
        }
        return null;
    }

    private String getStatisticsText(IncrementalStatistics stats) {
        // Binary-valued networks show a label instead of numbers.
        if (stats.isBinary()) {
            return "Binary valued";
        }
        String formattedValue = "";
        // Any exception stops the formatting, and the text built so far is returned, possibly
        // empty.
        try {
        formattedValue += "Mean: " + CasosNumberFormat.format(stats.getAverage());
        formattedValue += ", Stddev: " + CasosNumberFormat.format(stats.getStandardDev());
        formattedValue += ", Min: " + CasosNumberFormat.format(stats.getMin());
        formattedValue += ", Max: " + CasosNumberFormat.format(stats.getMax());
        }
        catch(Exception e){
        }
        return formattedValue;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        Item item = itemList.get(rowIndex);
        // Example: an unchecked row allows editing only the checkbox column; a checked row also
        // allows criteria and value, but never name or statistics.
        return columnIndex == Columns.CHECKBOX.ordinal()
                || (item.selected && Columns.values()[columnIndex].editable);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Item item = itemList.get(row);
        if(Columns.CHECKBOX.ordinal() == column) {
            // Parsing the text accepts the Boolean from the checkbox editor; the whole row
            // repaints so its other cells change their enabled look.
            item.selected = Boolean.parseBoolean(value.toString());
            fireTableRowsUpdated(row, row);
        } else if(Columns.CRITERIA.ordinal() == column) {
            // valueOf throws IllegalArgumentException unless the text is exactly a constant name.
            item.criteria = EdgeWeightFilterFactory.Criteria.valueOf(value.toString());
            // The default goes through setValueAt on the value column, so that cell fires its own
            // update.
            setDefaultCriteriaValue(item, row, column);
        }
        else if(Columns.CRITERIA_VALUE.ordinal() == column) {
            // getColumnClass reports Float for this column, which is what this cast expects from
            // the editor.
            item.criteriaValue = (Float) value;
            fireTableCellUpdated(row, column);
        }
    }

    // Default threshold is one standard deviation above or below the mean, depending on the criteria
    private void setDefaultCriteriaValue(Item item, int row, int column){

        IncrementalStatistics stats = item.stats.getEdgeValueStatistics().getAll();

        Float defaultValue = null;
        // Example: mean 3.0 and stddev 1.0 give 4.0 for the greater-than criteria and 2.0 for the
        // less-than ones; any other criteria leaves the value as it was.
        switch(item.criteria) {
            case GREATER_THAN:
            case GREATER_THAN_EQUALS:
                defaultValue = (float)(stats.getAverage() + stats.getStandardDev());
                break;
            case LESS_THAN:
            case LESS_THAN_EQUALS:
                defaultValue = (float)(stats.getAverage() - stats.getStandardDev());
                break;
        }
        if(defaultValue != null){
            setValueAt(defaultValue, row, Columns.CRITERIA_VALUE.ordinal());
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == Columns.CHECKBOX.ordinal()) {
            return Boolean.class;
        }
        if (columnIndex == Columns.CRITERIA_VALUE.ordinal()) {
            return Float.class;
        }
        return super.getColumnClass(columnIndex);
    }

    class Item {
        final IncrementalGraphStatistics stats;
        boolean selected = false;
        EdgeWeightFilterFactory.Criteria criteria = EdgeWeightFilterFactory.Criteria.GREATER_THAN;
        Float criteriaValue = 1f;

        Item(IncrementalGraphStatistics stats) {
            this.stats = stats;
        }
    }
}
