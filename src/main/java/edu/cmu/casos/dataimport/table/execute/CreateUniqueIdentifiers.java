/*
 * Makes a column's cell value unique within that column when the column is marked makeUnique,
 * using one ColumnIdentifier per column created on first use. Each ColumnIdentifier counts values
 * in a histogram. A zero count keeps the raw value and any other count is appended, so a count of
 * 2 for "Bob" gives "Bob-2". The identifier is worked out once per row and reused for later calls
 * on that row.
 */
package edu.cmu.casos.dataimport.table.execute;

import edu.cmu.casos.dataimport.table.data.ITableImportReader;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.util.Histogram;

import java.util.HashMap;
import java.util.Map;

public class CreateUniqueIdentifiers {
    private final Map<TableImportScript.Column,ColumnIdentifier> columnToUniqueIdMap=new HashMap<TableImportScript.Column,ColumnIdentifier>();

    /**
     * For a unique column the passed value is ignored and the cell is re-read from the reader.
     */
    public String get(ITableImportReader tableImportReader, String value, TableImportScript.NodeColumn column) throws Exception {
        if (!column.makeUnique) return value;

        ColumnIdentifier uniqueId=columnToUniqueIdMap.get(column);
        if (uniqueId==null)
            uniqueId=createColumn(column);
        return uniqueId.get(tableImportReader,column);
    }

    private ColumnIdentifier createColumn(TableImportScript.Column column) {
        final ColumnIdentifier uniqueId=new ColumnIdentifier();
        columnToUniqueIdMap.put(column,uniqueId);
        return uniqueId;
    }

    class ColumnIdentifier {
        private final Histogram<String> histogram=new Histogram<String>(String.class);
        private int currentRow=0;
        private String currentUniqueId;

        public ColumnIdentifier() {

        }

        public String get(ITableImportReader tableImportReader, TableImportScript.Column column) throws Exception {
            final String value=tableImportReader.getAsString(column);
            // Only a change of row index updates the histogram, so repeated calls within one row
            // return the same identifier and count the value once.
            if (currentRow!=tableImportReader.getRowIndex()) {
                currentRow=tableImportReader.getRowIndex();
                currentUniqueId=createIdentifier(histogram,value);
            }
            return currentUniqueId;
        }

        private String createIdentifier(Histogram<String> histogram,String value) {
            final int count=histogram.increment(value);
            return count==0 ? value : value+"-"+count;
        }
    }
}
