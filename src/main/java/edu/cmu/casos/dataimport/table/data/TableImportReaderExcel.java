package edu.cmu.casos.dataimport.table.data;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.table.reader.TableReaderExcel;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.metamatrix.MetaDate;

public class TableImportReaderExcel extends AbstractTableImportReaderWithText<TableReaderExcel> {

    public TableImportReaderExcel() {
        super(new TableReaderExcel());
    }

    /**
     * Get the column as a date.  If the text cannot be parsed as a date,
     * it is parsed as an Excel date value.
     *
     * @param column the date column to read.
     * @return the date, or null if it cannot be parsed.
     */
    @Override
    public MetaDate getAsDate(TableImportScript.DateColumn column) throws Exception {
        // Text date parsing is tried first; the Excel serial form is only a fallback.
        MetaDate metaDate = super.getAsDate(column);
        if (metaDate == null) {
            MetaDate date = MetaDate.createInstance(DateInfo.parseExcelDate(super.getAsString(column)));
            if (date != null) {
                // The Excel date is aggregated the same way the column's date info aggregates
                // parsed dates.
                metaDate = column.dateInfo.getAggregatedDate(date);
            }
        }

        return metaDate;
    }
}
